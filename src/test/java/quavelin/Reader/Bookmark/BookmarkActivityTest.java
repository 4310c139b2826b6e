/*
 * Exercises the list screen for the history, bookmark and QR tables. A helper opens the screen
 * with an intent naming the table, writes rows into the storage singleton and pauses and resumes
 * the screen so it reloads them. Other helpers read a row's display text, fire a context-menu item
 * at a position and answer the latest text dialog. The tests check table switching, row order,
 * what a tap starts and each context-menu action, against both the adapter and the storage.
 */
package quavelin.Reader.Bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quavelin.Reader.Consts;
import quavelin.Reader.Fresh;
import quavelin.Reader.QRCode.ShowQRActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.Social.ShareActivity;
import quavelin.Reader.SplashTagActivity;
import quavelin.Reader.StringParserFactory;

/** The bookmark, history and QR lists. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

	/**
	 * Set by open and read by every other helper, so those helpers work only after open has run in
	 * the same test.
	 */
	private BookmarkActivity screen;

	@Before
	public void setUp() {
		Fresh.start();
	}

	/** Opens the screen on table (null: the default), with rows {table, tag, display, data, date, product name} added. */
	private ActivityController<BookmarkActivity> open(String table, String[]... rows) {
		Intent intent = new Intent().setClassName("quavelin.Reader", BookmarkActivity.class.getName());
		if (table != null) {
			intent.putExtra("table", table);
		}
		ActivityController<BookmarkActivity> c = Robolectric.buildActivity(BookmarkActivity.class, intent).setup();
		screen = c.get();
		for (String[] r : rows) {
			// Reorders the row array into the storage's parameter order: tag type, display, data
			// and date, then a fixed barcode type, the product name, three empty fields, the table
			// and false.
			QuavelinStorage.get(screen).add(r[1], r[2], r[3], r[4], "QR", r[5], "", "", "", r[0], false);
		}
		// The rows are written after setup, so this pause and resume is what makes the list show
		// them.
		c.pause().resume();
		return c;
	}

	private ListView list() {
		return screen.findViewById(R.id.listBookmark);
	}

	private String title() {
		return ((TextView) screen.findViewById(R.id.lbltitle)).getText().toString();
	}

	private String shown(int position) {
		// Asks the adapter for a fresh row view rather than a laid-out child, so any position can
		// be read without measuring the list.
		View row = list().getAdapter().getView(position, null, list());
		return ((TextView) row.findViewById(R.id.lblDisplay)).getText().toString();
	}

	private Intent menu(int item, int position) {
		// The screen takes the row position from the menu info, so a RoboMenuItem subclass hands
		// it an AdapterContextMenuInfo holding the wanted position. The assertion requires the
		// screen to report the item as handled. Returns the activity the item started, or null if
		// it started none.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		assertTrue(screen.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		}));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Types text into the latest dialog's field and presses yes. */
	private void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is a group whose first child is the text field; passing null
		// keeps whatever text the screen put there.
		EditText input = (EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
		if (text != null) {
			input.setText(text);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper after the click, so work queued by the yes handler runs before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The stamps in these rows place URL newest, then PRODUCT, then TEXT; MARK is the only row in
	 * the bookmark table.
	 */
	private static final String[] TEXT = { QuavelinStorage.TB_HISTORIC, StringParserFactory.TEXT, "hello", "hello", "2024-01-01 10:00:01", "" };
	private static final String[] URL = { QuavelinStorage.TB_HISTORIC, StringParserFactory.URL, "site", "http://site.example/", "2024-01-01 10:00:03", "" };
	private static final String[] PRODUCT = { QuavelinStorage.TB_HISTORIC, StringParserFactory.PRODUCT, "3017620422003", "3017620422003", "2024-01-01 10:00:02", "Spread" };
	private static final String[] MARK = { QuavelinStorage.TB_BOOKMARK, StringParserFactory.URL, "mark", "http://mark.example/", "2024-01-01 10:00:04", "" };

	@Test
	public void listsSwitchAndOpenItems() {
		try (ActivityController<BookmarkActivity> c = open(null, TEXT, URL, MARK)) {
			assertEquals(screen.getString(R.string.Historic_main), title());
			assertEquals(2, list().getAdapter().getCount());
			assertEquals("site", shown(0));
			screen.findViewById(R.id.btnBookmark).performClick();
			assertEquals(screen.getString(R.string.Bookmark_main), title());
			assertEquals(1, list().getAdapter().getCount());
			assertEquals("mark", shown(0));
			screen.findViewById(R.id.btnHistoric).performClick();
			assertEquals(2, list().getAdapter().getCount());
			// Position 1 is TEXT, because URL's later stamp puts URL first. The tap hands TEXT's
			// data and barcode type to the tag screen and closes the list.
			list().performItemClick(null, 1, 1);
			Intent open = shadowOf(screen).getNextStartedActivity();
			assertEquals(SplashTagActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("hello", open.getStringExtra("result"));
			assertEquals("QR", open.getStringExtra("bctype"));
			assertTrue(screen.isFinishing());
		}
		String[] qr = { QuavelinStorage.TB_QR, StringParserFactory.TEXT, "my code", "qr text", "2024-01-01 10:00:05", "" };
		try (ActivityController<BookmarkActivity> c = open(QuavelinStorage.TB_QR, qr)) {
			assertEquals(screen.getString(R.string.QR_Codes), title());
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.laymyscans).getVisibility());
			list().performItemClick(null, 0, 0);
			Intent show = shadowOf(screen).getNextStartedActivity();
			assertEquals(ShowQRActivity.class.getName(), show.getComponent().getClassName());
			assertEquals("qr text", show.getStringExtra("data"));
			assertTrue(show.getBooleanExtra("hidehome", false));
		}
	}

	/** Adds a row that the storage stamps itself, with the local clock made to read hh:mm:00 now. */
	private void addAt(int hour, int minute, String display) {
		long day = 24 * 3600 * 1000L;
		// Picks a zone offset that makes the current instant read hh:mm:00.5 locally, leaving 500
		// ms before the seconds change. Example: at 20:00:00.000 UTC with 09:59 wanted, 35,940,000
		// + 500 − 72,000,000 = −36,059,500 ms. Java's % keeps that value negative and within a
		// day, so the clock reads 20:00 − 10:00:59.5 = 09:59:00.5.
		long offset = ((hour * 60L + minute) * 60000L + 500 - System.currentTimeMillis() % day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
		QuavelinStorage.get(screen).add(StringParserFactory.TEXT, display, display, "", "QR", "", "", "", "", QuavelinStorage.TB_HISTORIC, false);
	}

	@Test
	public void rowsAreListedNewestFirstWhateverTheTimeOfDay() {
		// The default zone is process-wide, so it is saved here and restored in finally even when
		// an assertion fails.
		TimeZone zone = TimeZone.getDefault();
		try (ActivityController<BookmarkActivity> c = open(null)) {
			addAt(14, 30, "14:30");
			addAt(14, 5, "14:05");
			addAt(10, 1, "10:01");
			addAt(9, 59, "09:59");
			// The rows are inserted with falling clock times. The expected order therefore follows
			// the stamps, with 10:01 before 09:59 across the hour change, and the storage's own
			// list must match the adapter.
			c.pause().resume();
			String[] order = { "14:30", "14:05", "10:01", "09:59" };
			for (int i = 0; i < order.length; i++) {
				assertEquals(order[i], shown(i));
				assertEquals(order[i], QuavelinStorage.get(screen).getList(QuavelinStorage.TB_HISTORIC)[i].getDisplay());
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void contextMenuSharesShowsQrRenamesDeletesAndSaves() {
		try (ActivityController<BookmarkActivity> c = open(null, TEXT, URL, PRODUCT)) {
			// rows newest first: URL, PRODUCT, TEXT
			Intent share = menu(BookmarkActivity.CONTEXTMENU_SHAREITEM, 0);
			assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
			assertEquals("http://site.example/", share.getStringExtra(Consts.URL));
			share = menu(BookmarkActivity.CONTEXTMENU_SHAREITEM, 1);
			assertEquals("Spread", share.getStringExtra(Consts.PROD_NAME));
			assertEquals(null, menu(BookmarkActivity.CONTEXTMENU_SHAREITEM, 2));
			assertEquals(screen.getString(R.string.notsharable), ShadowToast.getTextOfLatestToast());

			Intent qr = menu(BookmarkActivity.CONTEXTMENU_QRITEM, 2);
			assertEquals(ShowQRActivity.class.getName(), qr.getComponent().getClassName());
			assertEquals("hello", qr.getStringExtra("data"));

			// Renaming row 2 (TEXT) must change both the shown display and the stored one at the
			// same index.
			menu(BookmarkActivity.CONTEXTMENU_RENAMEITEM, 2);
			answer("greeting");
			assertEquals("greeting", shown(2));
			assertEquals("greeting", QuavelinStorage.get(screen).getList(QuavelinStorage.TB_HISTORIC)[2].getDisplay());

			// Deleting row 0 removes URL, so PRODUCT moves to the top; delete-all, though given
			// position 0, then empties the whole history table.
			menu(BookmarkActivity.CONTEXTMENU_DELETEITEM, 0);
			assertEquals(2, list().getAdapter().getCount());
			assertEquals("3017620422003", shown(0));
			menu(BookmarkActivity.CONTEXTMENU_DELETEALLITEM, 0);
			assertEquals(0, list().getAdapter().getCount());
			assertEquals(0, QuavelinStorage.get(screen).getList(QuavelinStorage.TB_HISTORIC).length);
		}
		String[] qr = { QuavelinStorage.TB_QR, StringParserFactory.TEXT, "My code!", "qr text", "2024-01-01 10:00:05", "" };
		try (ActivityController<BookmarkActivity> c = open(QuavelinStorage.TB_QR, qr)) {
			// With the default name kept, the space and the '!' in "My code!" each become an
			// underscore, giving My_code_.png under quavelin/QRCodes on external storage.
			menu(BookmarkActivity.CONTEXTMENU_SAVETOFILE, 0);
			answer(null);
			File png = new File(Environment.getExternalStorageDirectory(), "quavelin/QRCodes/My_code_.png");
			assertTrue(png.isFile() && png.length() > 0);
			assertEquals(screen.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
		}
	}
}
