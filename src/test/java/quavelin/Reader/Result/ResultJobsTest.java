/*
 * Robolectric tests open ResultActivity on a scanned code and check the text it shows and the
 * Intent its action button starts for each kind of code: URL, DATAMATRIX number, phone, SMS,
 * email, contact cards, place, Wi-Fi, bookmark and OTP. open() builds the screen from the "result"
 * and "bctype" extras, setting the in-app browser preference before the screen is created. act()
 * opens a QR result, checks the shown text, presses the action button, closes the screen and
 * returns the started Intent, so one test can run it more than once.
 */
package quavelin.Reader.Result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import quavelin.Reader.BrowserActivity;
import quavelin.Reader.Consts;
import quavelin.Reader.Fresh;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.Bookmark.BookmarkItem;
import quavelin.Reader.wifi.WifiActivity;

/** The result screen shows each kind of code and its action button does the job. */
@RunWith(RobolectricTestRunner.class)
public class ResultJobsTest {

	/**
	 * These hold the screen the current test opened; act() closes its own, and the other tests
	 * close theirs explicitly.
	 */
	private ActivityController<ResultActivity> controller;
	private ResultActivity activity;

	@Before
	public void setUp() {
		Fresh.start();
	}

	private ResultActivity open(String result, String bctype, boolean inAppBrowser) {
		Intent intent = new Intent().putExtra("result", result).putExtra("bctype", bctype);
		controller = Robolectric.buildActivity(ResultActivity.class, intent);
		// The preference is stored before setup() so the screen reads it when it is created.
		QuavelinStorage.get(controller.get()).setQuavelinBrowserEnabled(inAppBrowser);
		activity = controller.setup().get();
		return activity;
	}

	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private String shown() {
		return ((TextView) activity.findViewById(R.id.lblResult)).getText().toString();
	}

	/** Opens text as a QR result, checks the text shown, presses the action button. */
	private Intent act(String text, String display) {
		open(text, "QR", false);
		assertEquals(display, shown());
		activity.findViewById(R.id.btnAction).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Closing here lets act() be called again in the same test.
		controller.close();
		return next;
	}

	@Test
	public void urlOpensInAppBrowserOrViewer() {
		// With the in-app browser on, the link goes to BrowserActivity; act() below opens it with
		// the preference off and gets an ACTION_VIEW instead.
		open("http://example.org", "QR", true);
		assertEquals("http://example.org", shown());
		activity.findViewById(R.id.btnAction).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://example.org", next.getStringExtra("url"));
		controller.close();

		next = act("http://example.org", "http://example.org");
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://example.org", next.getDataString());
	}

	@Test
	public void numericDataMatrixAutoOpensDecodeServiceUrl() {
		// A numeric DATAMATRIX code is sent straight to the decode service and the screen finishes
		// without waiting for a tap.
		open("12345", "DATAMATRIX", false);
		assertTrue(activity.isFinishing());
		String url = shadowOf(activity).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith(Consts.QUAVELIN_WS_URL + "?client=lynkee&"));
		// The link carries the symbology as symbo and ends with the code as the url parameter.
		assertTrue(url, url.contains("&symbo=DATAMATRIX&") && url.endsWith("&url=12345"));
		controller.close();
	}

	@Test
	public void callDials() {
		Intent next = act("tel:+33123456789", "+33123456789");
		assertEquals(Intent.ACTION_DIAL, next.getAction());
		assertEquals("tel:+33123456789", next.getDataString());
	}

	@Test
	public void smsComposes() {
		// Each label and value is on its own line, each followed by a newline.
		Intent next = act("smsto:555:Hi there", s(R.string.c_Phone) + "\n555\n" + s(R.string.Message) + "\nHi there\n");
		assertEquals(Intent.ACTION_SENDTO, next.getAction());
		assertEquals("smsto:555", next.getDataString());
		assertEquals("Hi there", next.getStringExtra("sms_body"));
	}

	@Test
	public void emailComposes() {
		// A mailto with no subject or body shows the address followed by two empty lines.
		Intent next = act("mailto:a@b.org", "a@b.org\n\n");
		assertEquals("mailto:a@b.org", next.getDataString());
		next = act("MATMSG:TO:a@b.org;SUB:Hi;BODY:Yo;;", "a@b.org\nHi\nYo");
		assertEquals(Intent.ACTION_SENDTO, next.getAction());
		assertEquals("mailto:a@b.org", next.getDataString());
		assertEquals("Hi", next.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Yo", next.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void meCardAndVCardAddContact() {
		Intent next = act("MECARD:N:Doe,John;TEL:123;EMAIL:j@d.org;;",
				s(R.string.c_Name) + ": Doe John\n" + s(R.string.c_Phone) + ": 123\n" + s(R.string.c_Email) + ": j@d.org\n");
		assertEquals(Intent.ACTION_INSERT, next.getAction());
		assertEquals("Doe John", next.getStringExtra(Insert.NAME));
		assertEquals("123", next.getStringExtra(Insert.PHONE));
		assertEquals("j@d.org", next.getStringExtra(Insert.EMAIL));

		// The ADR parts are joined with ", " and the empty ones skipped: ";;1 Main
		// St;Paris;;75001;France" becomes "1 Main St, Paris, 75001, France".
		next = act("BEGIN:VCARD\nVERSION:3.0\nFN:John Doe\nTEL;TYPE=CELL:555\nEMAIL:j@d.org\n"
				+ "ADR:;;1 Main St;Paris;;75001;France\nEND:VCARD",
				s(R.string.c_Name) + ": John Doe\n" + s(R.string.c_Phone) + ": 555\n" + s(R.string.c_Email)
				+ ": j@d.org\n" + s(R.string.c_Address) + ": 1 Main St, Paris, 75001, France\n");
		assertEquals(Intent.ACTION_INSERT, next.getAction());
		assertEquals("John Doe", next.getStringExtra(Insert.NAME));
		assertEquals("555", next.getStringExtra(Insert.PHONE));
		assertEquals("j@d.org", next.getStringExtra(Insert.EMAIL));
		assertEquals("1 Main St, Paris, 75001, France", next.getStringExtra(Insert.POSTAL));
	}

	@Test
	public void geoShowsPositionAndOpensMap() {
		Intent next = act("geo:48.85,2.35", s(R.string.latitude) + " : 48.85\n" + s(R.string.longitude) + " : 2.35");
		assertEquals("https://maps.google.com/maps?q=48.85,2.35", next.getDataString());
	}

	@Test
	public void wifiJoinsNetwork() {
		// The shown text holds the SSID and type but not the password.
		Intent next = act("WIFI:S:home;T:WPA;P:secret;;", s(R.string.wifi_ssid_label) + "\nhome\n" + s(R.string.wifi_type_label) + "\nWPA\n");
		assertEquals(WifiActivity.class.getName(), next.getComponent().getClassName());
		try (ActivityController<WifiActivity> c = Robolectric.buildActivity(WifiActivity.class, next).setup()) {
			WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
			// WifiConfiguration keeps text SSIDs and keys inside double quotes.
			assertEquals("\"home\"", config.SSID);
			assertEquals("\"secret\"", config.preSharedKey);
			assertEquals(s(R.string.wifi_connecting), ShadowToast.getTextOfLatestToast());
			assertTrue(c.get().isFinishing());
		}
	}

	@Test
	public void meBookmarkOpens() {
		Intent next = act("MEBKM:TITLE:Ex;URL:http://example.org;;", "Ex\nhttp://example.org");
		assertEquals("http://example.org", next.getDataString());
	}

	@Test
	public void otpShowsCodeOrAsksForPassword() {
		open("otp:abc", "QR", false);
		// An OTP code shows the password row instead of acting right away.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layMobilkee).getVisibility());
		EditText password = (EditText) activity.findViewById(R.id.edMobilkee);
		// A three-character password is refused with the fill_password toast, while six characters
		// are accepted.
		password.setText("123");
		activity.findViewById(R.id.btnAction).performClick();
		assertEquals(s(R.string.fill_password), ShadowToast.getTextOfLatestToast());

		password.setText("123456");
		activity.findViewById(R.id.btnAction).performClick();
		// The generated code replaces the result text and the password row is hidden.
		assertEquals("6d - 67 - 35 - 43 - 58", shown());
		assertEquals(View.GONE, activity.findViewById(R.id.layMobilkee).getVisibility());
		controller.close();
	}

	@Test
	public void addBookmarkStoresRow() {
		open("tel:555", "QR", false);
		activity.findViewById(R.id.btnAddBookmark).performClick();
		// Runs what the click posted to the main looper before the bookmark table is read.
		ShadowLooper.idleMainLooper();
		BookmarkItem[] rows = QuavelinStorage.get(activity).getList(QuavelinStorage.TB_BOOKMARK);
		assertEquals(1, rows.length);
		// The row keeps the shown number as its label and the raw scanned text as its data.
		assertEquals("555", rows[0].getDisplay());
		assertEquals("tel:555", rows[0].getData());
		controller.close();
	}
}
