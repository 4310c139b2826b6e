/*
 * Robolectric tests for the QR creation screens, in native graphics mode so each rendered bitmap
 * holds real pixels that decode() reads back with ZXing. Text, URL and contact inputs each lead to
 * ShowQRActivity through the Intent they start, and the shown image is decoded to prove the
 * encoded content. Other tests check saving into the TB_QR table, reopening a saved code from the
 * bookmark list, and sharing the code as a PNG file. Fresh.start() runs before each test so
 * storage and web stub state from earlier tests is not seen.
 */
package quavelin.Reader.QRCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import quavelin.Reader.Bookmark.BookmarkActivity;
import quavelin.Reader.Fresh;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.Result.ResultHandler;
import quavelin.Reader.Result.ResultHandlerFactory;
import quavelin.Reader.StringParserFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateQRTest {

	@Before
	public void setUp() {
		Fresh.start(); // clears the app's singletons, then stub.WebService.get().reset()
	}

	private static Intent clickNext(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String decode(Bitmap b) throws Exception {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		// getPixels copies the ARGB pixels row by row, with a stride of w, into the w*h array.
		b.getPixels(px, 0, w, 0, 0, w, h);
		// The luminance source turns pixels into grey levels, HybridBinarizer picks black and
		// white, and MultiFormatReader throws when no code is found, which fails the calling test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, px)))).getText();
	}

	private static String shownCode(Intent show) throws Exception {
		// The screen is closed before the decoded text is returned.
		try (ActivityController<ShowQRActivity> c = Robolectric.buildActivity(ShowQRActivity.class, show).setup()) {
			ImageView img = c.get().findViewById(R.id.qrcode);
			return decode(((BitmapDrawable) img.getDrawable()).getBitmap());
		}
	}

	private static Intent showIntent() {
		// "data" is what gets encoded, "type" selects the text parser, and "display" is the label
		// shown and saved.
		return new Intent().putExtra("data", "Hello QR").putExtra("type", StringParserFactory.TEXT)
				.putExtra("display", "Hello QR");
	}

	@Test
	public void textIsShownAsDecodableQrAndSaved() throws Exception {
		// "otp:abc" checks that text shaped like an OTP code is still encoded literally on this
		// screen.
		String[] texts = { "Hello QR", "otp:abc" };
		for (int i = 0; i < texts.length; i++) {
			Intent show;
			// The input screen is closed before the QR screen is built from the Intent it started.
			try (ActivityController<TextQRActivity> c = Robolectric.buildActivity(TextQRActivity.class).setup()) {
				((TextView) c.get().findViewById(R.id.edText)).setText(texts[i]);
				show = clickNext(c.get(), R.id.btnGenerate);
			}
			assertEquals(ShowQRActivity.class.getName(), show.getComponent().getClassName());
			try (ActivityController<ShowQRActivity> c = Robolectric.buildActivity(ShowQRActivity.class, show).setup()) {
				ImageView img = c.get().findViewById(R.id.qrcode);
				assertEquals(texts[i], decode(((BitmapDrawable) img.getDrawable()).getBitmap()));
				c.get().findViewById(R.id.btnSave).performClick();
				// Each save adds one row, so after pass i the table holds i + 1 codes.
				assertEquals(i + 1, QuavelinStorage.get(c.get()).getList(QuavelinStorage.TB_QR).length);
			}
		}
	}

	@Test
	public void urlSkipsEmptyAndEncodesOnButtonAndEnter() {
		try (ActivityController<UrlQRActivity> c = Robolectric.buildActivity(UrlQRActivity.class).setup()) {
			UrlQRActivity a = c.get();
			TextView ed = a.findViewById(R.id.edText);
			for (String s : new String[] { "", "http://" }) {
				ed.setText(s);
				assertNull(clickNext(a, R.id.btnGenerate));
			}
			ed.setText("http://example.org");
			assertEquals("http://example.org", clickNext(a, R.id.btnGenerate).getStringExtra("data"));
			// Enter on the field starts the same screen as the button, with the URL type.
			ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals("http://example.org", i.getStringExtra("data"));
			assertEquals(StringParserFactory.URL, i.getStringExtra("type"));
		}
	}

	@Test
	public void savedQrIsListedAndOpensAgain() {
		try (ActivityController<ShowQRActivity> c = Robolectric.buildActivity(ShowQRActivity.class, showIntent()).setup()) {
			// The code is saved and its screen closed before the list is opened on the TB_QR table
			// named by "table".
			c.get().findViewById(R.id.btnSave).performClick();
		}
		Intent list = new Intent().putExtra("table", QuavelinStorage.TB_QR);
		try (ActivityController<BookmarkActivity> c = Robolectric.buildActivity(BookmarkActivity.class, list).setup()) {
			ListView lv = c.get().findViewById(R.id.listBookmark);
			assertEquals(1, lv.getAdapter().getCount());
			TextView row = lv.getAdapter().getView(0, null, lv).findViewById(R.id.lblDisplay);
			assertEquals("Hello QR", row.getText().toString());
			// Clicking the row reopens the QR screen with the saved data.
			lv.performItemClick(null, 0, 0);
			Intent again = shadowOf(c.get()).getNextStartedActivity();
			assertEquals(ShowQRActivity.class.getName(), again.getComponent().getClassName());
			assertEquals("Hello QR", again.getStringExtra("data"));
		}
	}

	@Test
	public void shareWritesPngAndSendsIt() throws Exception {
		try (ActivityController<ShowQRActivity> c = Robolectric.buildActivity(ShowQRActivity.class, showIntent()).setup()) {
			// The share button starts a chooser; the ACTION_SEND it wraps sits under EXTRA_INTENT.
			Intent send = clickNext(c.get(), R.id.btnShare).getParcelableExtra(Intent.EXTRA_INTENT);
			// The file name comes from the display text with its space turned into an underscore.
			File f = new File(Environment.getExternalStorageDirectory(), "quavelin/QRCodes/Hello_QR.png");
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(f.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			// Decoding the written file proves the PNG holds the same code.
			assertEquals("Hello QR", decode(BitmapFactory.decodeFile(f.getPath())));
		}
	}

	@Test
	public void pickedContactIsShownAsVCard() throws Exception {
		// Registering the provider under the contacts authority makes the screen's contact queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		try (ActivityController<ChooseQRActivity> c = Robolectric.buildActivity(ChooseQRActivity.class).setup()) {
			ChooseQRActivity a = c.get();
			Intent pick = clickNext(a, R.id.btnqrcontact);
			// The picker result points at contact 7 of the provider below.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
			Intent show = shadowOf(a).getNextStartedActivity();
			assertEquals(StringParserFactory.VCARD, show.getStringExtra("type"));
			String vcard = show.getStringExtra("data");
			ResultHandler h = new ResultHandlerFactory(a, StringParserFactory.VCARD, vcard).getInterface();
			// The bookmark label is the name followed by the first of the two phones.
			assertEquals("Ann Lee +33 1 23", h.getBookmarkDisplay());
			assertTrue(h.getDisplay().contains("ann@example.org"));
			// The rendered code decodes back to the exact vCard text.
			assertEquals(vcard, shownCode(show));
		}
	}

	/** Stands in for the phone's contacts: contact 7 with two phones, an email and an address. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			// Queries are routed by the last path segment: "7" is the contact itself, and the
			// others must filter on contact_id=7 or the assert fails.
			String seg = uri.getLastPathSegment();
			if (seg.equals("7"))
				return rows(new String[] { "_id", "display_name", "has_phone_number" }, "7", "Ann Lee", 1);
			assertEquals("contact_id=7", sel);
			if (seg.equals("phones"))
				return rows(new String[] { "data1" }, "+33 1 23", "555 0100");
			// Any segment other than "phones" or "emails" gets the postal address row.
			return rows(new String[] { "data1" }, seg.equals("emails") ? "ann@example.org" : "1 Main St\nSpringfield");
		}

		private static MatrixCursor rows(String[] cols, Object... values) {
			MatrixCursor m = new MatrixCursor(cols);
			// Values are cut into rows of cols.length each: three columns with three values give
			// one row, and one column with two values gives two rows.
			for (int i = 0; i < values.length; i += cols.length)
				m.addRow(java.util.Arrays.copyOfRange(values, i, i + cols.length));
			return m;
		}

		/**
		 * The write and type methods do nothing, since the tests only read contacts.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
