/*
 * Checks that bookmark changes made on the device reach the stub web service's account. It also
 * checks that logging in leaves the device and the account holding the same bookmarks, both local
 * and remote ones. The tests read the storage singleton and the account's server-side list
 * directly, polling with SocialSteps.waitFor while the app syncs in the background. The second
 * test instead calls the sync method itself on the test thread.
 */
package quavelin.Reader.Bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quavelin.Reader.Social.SocialSteps.click;
import static quavelin.Reader.Social.SocialSteps.register;
import static quavelin.Reader.Social.SocialSteps.type;
import static quavelin.Reader.Social.SocialSteps.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;
import quavelin.Reader.Social.LoginActivity;
import quavelin.Reader.Social.SocialSteps;
import stub.AccountService;
import stub.WebService;
import tools.Json;

/** Bookmarks follow the account to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {

	private WebService ws;

	@Before
	public void setUp() {
		ws = SocialSteps.fresh();
	}

	/**
	 * The screen reads the row position from the menu info, so this item carries an
	 * AdapterContextMenuInfo for the given position.
	 */
	private static RoboMenuItem menu(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	private static void add(QuavelinStorage storage, String display, String url) {
		storage.add(StringParserFactory.URL, display, url, "", "QR_CODE", "", "", "", "", QuavelinStorage.TB_BOOKMARK, true);
	}

	@Test
	public void changesReachTheServerAndALoginReplacesTheLocalList() throws Exception {
		register("neo", "neo@example.org", "pw1");
		// the account's first sync ends before bookmarks are added, so its wipe can't take them
		FutureTask<Void> synced = new FutureTask<Void>(() -> null);
		// The serial executor runs tasks one at a time in submission order. This no-op can
		// therefore finish only after every task queued before it, and waiting on it, with a 15 s
		// limit, orders the adds after that first sync.
		AsyncTask.SERIAL_EXECUTOR.execute(synced);
		synced.get(15, TimeUnit.SECONDS);
		AccountService.Account account = ws.accounts.byEmail("neo@example.org");
		// The account's live server-side list; each polling lambda reads it again, so nothing
		// needs fetching.
		List<Map<String, String>> server = account.bookmarks;
		QuavelinStorage storage = QuavelinStorage.get(null);
		add(storage, "One", "http://one.example.org/");
		add(storage, "Two", "http://two.example.org/");
		waitFor(() -> server.size() == 2);

		Intent list = new Intent().putExtra("table", QuavelinStorage.TB_BOOKMARK);
		try (ActivityController<BookmarkActivity> c = Robolectric.buildActivity(BookmarkActivity.class, list).setup()) {
			BookmarkActivity a = c.get();
			a.onContextItemSelected(menu(BookmarkActivity.CONTEXTMENU_RENAMEITEM, 0));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("Renamed");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> server.stream().anyMatch(b -> b.get("display").equals("Renamed")));
			a.onContextItemSelected(menu(BookmarkActivity.CONTEXTMENU_DELETEITEM, 0));
			// Deleting row 0 must leave one server entry that isn't the renamed one, so the
			// renamed bookmark was the one at position 0.
			waitFor(() -> server.size() == 1 && !server.get(0).get("display").equals("Renamed"));
			// Delete-all must also empty the server list, not only the local table.
			a.onContextItemSelected(menu(BookmarkActivity.CONTEXTMENU_DELETEALLITEM, 0));
			waitFor(() -> server.isEmpty());
		}

		// logged out, a bookmark is kept locally; another device adds one to the account
		storage.setProperty(QuavelinStorage.lynkeeid, "");
		add(storage, "Local", "http://local.example.org/");
		// Calls the service directly with the account's lynkeeid, so this bookmark lands on the
		// account without passing through this device's storage.
		Json.get().executeJson(Consts.QUAVELIN_WS_URL + "send_bookmark.php?lynkeeid=" + account.lynkeeid
				+ "&tagtype=URL&bctype=QR_CODE&display=Elsewhere&data=http%3A%2F%2Felsewhere.example.org%2F&date=2012-1-2+10%3A0%3A0");
		try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
			type(c.get(), R.id.edEmail, "neo@example.org");
			type(c.get(), R.id.edPassword, "pw1");
			click(c.get(), R.id.btnLogin);
			// The login must both upload Local and fetch Elsewhere, leaving two bookmarks on each
			// side. The loop then matches every local item with a server entry of the same date
			// and display.
			waitFor(() -> storage.getList(QuavelinStorage.TB_BOOKMARK).length == 2 && server.size() == 2);
			for (BookmarkItem item : storage.getList(QuavelinStorage.TB_BOOKMARK)) {
				assertTrue(server.stream().anyMatch(b -> b.get("date").equals(item.getDate()) && b.get("display").equals(item.getDisplay())));
			}
		}
	}

	@Test
	public void aBookmarkTheServerRefusesStaysLocal() {
		// the account was made on another device; this one kept a bookmark while logged out
		Json.get().executeJson(Consts.QUAVELIN_WS_URL + "registermail.php?nick=neo&email=neo%40example.org&password=pw1");
		try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
			QuavelinStorage storage = QuavelinStorage.get(c.get());
			add(storage, "Local", "http://local.example.org/");
			// Storing the account's id by hand ties the device to that account without running the
			// login screen.
			storage.setProperty(QuavelinStorage.lynkeeid, ws.accounts.byEmail("neo@example.org").lynkeeid);
			// With failSends set to 1 on the stub's accounts, the sync below must still leave
			// Local as the first local bookmark.
			ws.accounts.failSends = 1;
			// Runs on the test thread, so the sync has finished when the assertion runs and no
			// polling is needed.
			new BookmarkGetThread(c.get()).synchro_getBookmark();
			assertEquals("Local", storage.getList(QuavelinStorage.TB_BOOKMARK)[0].getDisplay());
		}
	}
}
