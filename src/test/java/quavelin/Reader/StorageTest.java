/*
 * Runs QuavelinStorage against a real SQLite file inside a Robolectric activity. It covers the
 * default settings and their setters, history rows (dropping duplicates, order, rename, delete),
 * and opening a database that has no product columns. It also checks that a bookmark uploaded to
 * the stub WebService carries the last known GPS fix. setUp calls Fresh.start before each test and
 * keeps the WebService it returns, whose request log and accounts the upload test reads.
 */
package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quavelin.Reader.Bookmark.BookmarkItem;
import stub.WebService;

/** QuavelinStorage's rules, and a bookmark sent while logged in carries the location. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Read by sent() through its requests list and by the upload test through its accounts.
	 */
	private WebService ws;

	@Before
	public void setUp() {
		ws = Fresh.start();
	}

	/**
	 * Adds a TEXT row of barcode type QR with empty product fields, passing false as the last
	 * argument where the upload test passes true.
	 */
	private static void add(QuavelinStorage s, String table, String display, String data, String date) {
		s.add(StringParserFactory.TEXT, display, data, date, "QR", "", "", "", "", table, false);
	}

	@Test
	public void defaultsFlagsAndRows() {
		// Builds and resumes a plain Activity; try-with-resources closes the controller when the
		// test ends.
		try (ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup()) {
			QuavelinStorage s = QuavelinStorage.get(c.get());
			// A new database reads every flag as true except flash and auto-open-URL, and an empty
			// lynkeeid.
			assertTrue(s.eanEnabled() && s.qrEnabled() && s.dmEnabled() && s.soundEnabled() && s.vibrateEnabled());
			assertTrue(s.gpsEnabled() && s.autoOpenCameraEnabled() && s.NotificationEnabled() && s.quavelinBrowserEnabled());
			assertTrue(s.showFirmwareEnabled() && s.showGpsEnabled() && s.previewEnabled() && s.enEnabled());
			assertFalse(s.flashEnabled() || s.autoOpenUrlEnabled());
			assertEquals("", s.getProperty(QuavelinStorage.lynkeeid));

			// Each setter takes effect at once: the next getter reads the new value.
			s.setFlashEnabled(true);
			s.setQrEnabled(false);
			s.setShowGpsEnabled(false);
			assertTrue(s.flashEnabled());
			assertFalse(s.qrEnabled() || s.showGpsEnabled());
			// A nick containing '&' and a non-ASCII letter reads back unchanged.
			s.setProperty(QuavelinStorage.nick, "Zoé & co");
			assertEquals("Zoé & co", s.getProperty(QuavelinStorage.nick));

			// The data 'x=1&y=2' is checked verbatim on rows[2] below.
			add(s, QuavelinStorage.TB_HISTORIC, "a & b", "x=1&y=2", "2024-01-01 10:00:01");
			add(s, QuavelinStorage.TB_HISTORIC, "second", "two", "2024-01-01 10:00:02");
			// the same data at the same second is kept once; another second is a new row
			add(s, QuavelinStorage.TB_HISTORIC, "again", "two", "2024-01-01 10:00:02");
			add(s, QuavelinStorage.TB_HISTORIC, "later", "two", "2024-01-01 10:00:03");
			// Three rows are expected: 'again' has the same data and second as 'second' and is
			// dropped, while 'later' differs by one second. The last row added comes first and 'a
			// & b' comes last.
			BookmarkItem[] rows = s.getList(QuavelinStorage.TB_HISTORIC);
			assertEquals(3, rows.length);
			assertEquals("later", rows[0].getDisplay());
			assertEquals("a & b", rows[2].getDisplay());
			assertEquals("x=1&y=2", rows[2].getData());
			// The bookmark table is separate, so history rows don't show up there.
			assertEquals(0, s.getList(QuavelinStorage.TB_BOOKMARK).length);

			// rename goes by row id, and the renamed row keeps its place at index 2.
			s.rename("My item", rows[2].getid(), QuavelinStorage.TB_HISTORIC);
			assertEquals("My item", s.getList(QuavelinStorage.TB_HISTORIC)[2].getDisplay());
			// Deleting 'later' by id leaves 'second' first, so of the duplicate pair the first row
			// added was the one kept.
			s.delete(rows[0].getid(), QuavelinStorage.TB_HISTORIC);
			assertEquals("second", s.getList(QuavelinStorage.TB_HISTORIC)[0].getDisplay());
			s.deleteAll(QuavelinStorage.TB_HISTORIC);
			assertEquals(0, s.getList(QuavelinStorage.TB_HISTORIC).length);
		}
	}

	@Test
	public void olderDatabaseGetsProductColumnsAndKeepsItsSettings() {
		try (ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup()) {
			// a database from before the product columns, whose settings lack the auto-open key
			SQLiteDatabase old = c.get().openOrCreateDatabase("quavelinDB", 0, null);
			// Builds tbBookmarks with only the six original columns in the same quavelinDB file
			// that QuavelinStorage opens next.
			old.execSQL("CREATE TABLE tbBookmarks (ID integer primary key autoincrement, TagType text not null,"
					+ " Display text not null, Data text not null, BcType text not null, Bookmarkdate date not null)");
			old.execSQL("INSERT INTO tbBookmarks (TagType, Display, Data, BcType, Bookmarkdate)"
					+ " VALUES ('TEXT', 'old', 'kept', 'QR', '2020-01-01 10:00:00')");
			// The settings table holds only the lynkeeid key, with an empty value, so every other
			// setting is missing.
			old.execSQL("CREATE TABLE tbSettings (ID integer primary key autoincrement, Property text not null, Value text not null)");
			old.execSQL("INSERT INTO tbSettings (Property, Value) VALUES ('" + QuavelinStorage.lynkeeid + "', '')");
			// Opening the storage on this file must keep the old row and give it an empty product
			// name.
			QuavelinStorage s = QuavelinStorage.get(c.get());
			BookmarkItem[] rows = s.getList(QuavelinStorage.TB_BOOKMARK);
			assertEquals("kept", rows[0].getData());
			assertEquals("", rows[0].getProduct_name());
			// the missing key reads its default each time, an empty one is not written again
			assertFalse(s.autoOpenUrlEnabled() || s.autoOpenUrlEnabled());
			for (int i = 0; i < 3; i++) {
				assertEquals("", s.getProperty(QuavelinStorage.lynkeeid));
			}
			// Counted through the test's own handle on the same file: one row after three reads.
			assertEquals(1, DatabaseUtils.queryNumEntries(old, "tbSettings", "Property=?", new String[] { QuavelinStorage.lynkeeid }));
			// a reset writes the defaults again
			s.setFlashEnabled(true);
			s.resetSettings();
			// The reset moves flash back to false and leaves ean true, so defaults come back in
			// both directions.
			assertFalse(s.flashEnabled());
			assertTrue(s.eanEnabled());
		}
	}

	/**
	 * Polls the request log up to 200 times, 25 ms apart (about five seconds), because the upload
	 * may finish after add returns. Returns the first send_bookmark.php URL containing data;
	 * otherwise the test fails.
	 */
	private String sent(String data) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			synchronized (ws) {
				for (String u : ws.requests) {
					if (u.contains("send_bookmark.php") && u.contains(data)) {
						return u;
					}
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("not sent: " + data);
	}

	@Test
	public void bookmarkAddedWhileLoggedInCarriesLocation() throws Exception {
		// Registers an account through the stub's registermail.php over a plain URL connection, as
		// a client would.
		try (InputStream in = new URL("http://decode.scanservice.example/_ws/registermail.php?nick=Ann&email=ann@mail.example&password=pw")
				.openStream()) {
			in.readAllBytes();
		}
		// This account's lynkeeid, set as a property below, is the logged-in state the uploads
		// use.
		String id = ws.accounts.byEmail("ann@mail.example").lynkeeid;
		try (ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup()) {
			// Without the fine-location permission the app could not read the fix set below.
			shadowOf(c.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(48.5);
			here.setLongitude(2.25);
			here.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			QuavelinStorage s = QuavelinStorage.get(c.get());
			s.setProperty(QuavelinStorage.lynkeeid, id);
			// With true as the last argument and a lynkeeid set, the bookmark is uploaded. The URL
			// must end in '&coord=48.5%2C2.25', which is the fix as 'lat,lng' with the comma
			// encoded as %2C.
			s.add(StringParserFactory.URL, "site", "http://site.example/", "", "QR", "", "", "", "", QuavelinStorage.TB_BOOKMARK, true);
			assertTrue(sent("site.example").endsWith("&coord=48.5%2C2.25"));
			// With the GPS setting off, the coord parameter is still sent but is empty.
			s.setGpsEnabled(false);
			s.add(StringParserFactory.URL, "other", "http://other.example/", "", "QR", "", "", "", "", QuavelinStorage.TB_BOOKMARK, true);
			assertTrue(sent("other.example").endsWith("&coord="));
			// AccountService appends bookmarks with a new date and data in arrival order, so the
			// first one sent sits at index 0.
			assertEquals("http://site.example/", ws.accounts.byEmail("ann@mail.example").bookmarks.get(0).get("data"));
		}
	}
}
