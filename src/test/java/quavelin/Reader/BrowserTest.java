/*
 * Opens the in-app browser through an intent url extra and drives it through Robolectric's WebView
 * shadow. The first test checks the password setting, the geolocation prompt's dialog, and the
 * toast shown when no app can take a link or when a page fails. The second test walks the bar
 * buttons, history moves, bookmarking, sharing, opening outside and dialing from a link. It reads
 * each result from the shadow, the storage or the next started activity.
 */
package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import quavelin.Reader.Bookmark.BookmarkItem;
import quavelin.Reader.Social.ShareActivity;

/** The in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	private static final String PAGE = "http://www.site.example/page";
	private static final String NEXT = "http://www.site.example/next";

	@Before
	public void setUp() {
		Fresh.start();
	}

	@Test
	public void asksForLocationSavesNoPasswordAndWarnsWhenNoAppOpensALink() {
		// Makes Robolectric refuse activity starts that no installed activity resolves, so the
		// links below find no app to open them.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent start = new Intent().setClassName("quavelin.Reader", BrowserActivity.class.getName()).putExtra("url", PAGE);
		try (ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, start).setup()) {
			WebView web = c.get().findViewById(R.id.webview);
			ShadowWebView shadow = shadowOf(web);
			assertFalse(web.getSettings().getSavePassword());
			Boolean[] allowed = new Boolean[1];
			// The callback records the allow flag, which stays null until the dialog is answered;
			// the browser must ask before granting or refusing.
			shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> allowed[0] = allow);
			assertNull(allowed[0]);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Boolean.FALSE, allowed[0]);
			// a video link and a page that fails to load, with no app to open them
			assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "rtsp://media.example/clip"));
			assertEquals(c.get().getString(R.string.intent_failed), ShadowToast.getTextOfLatestToast());
			// Cleared so that the next assertion can only pass on a toast raised by the load
			// error.
			ShadowToast.reset();
			shadow.getWebViewClient().onReceivedError(web, -2, "down", NEXT);
			assertEquals(c.get().getString(R.string.intent_failed), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void browsesBookmarksSharesAndHandsOut() {
		Intent start = new Intent().setClassName("quavelin.Reader", BrowserActivity.class.getName()).putExtra("url", PAGE);
		try (ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, start).setup()) {
			BrowserActivity b = c.get();
			WebView web = b.findViewById(R.id.webview);
			ShadowWebView shadow = shadowOf(web);
			EditText edUrl = b.findViewById(R.id.edUrl);
			View urlBar = b.findViewById(R.id.layUrlBar);
			View laybar = b.findViewById(R.id.laybar);
			assertEquals(PAGE, shadow.getLastLoadedUrl());
			assertEquals(PAGE, edUrl.getText().toString());
			shadow.pushEntryToHistory(PAGE); // the host's web engine keeps the history

			// the menu key shows the URL and button bars, the URL button hides and shows them
			b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertEquals(View.VISIBLE, laybar.getVisibility());
			assertEquals(View.VISIBLE, urlBar.getVisibility());
			// The URL button toggles. From shown, it makes the URL bar invisible and removes the
			// button bar, and the next click shows the URL bar again.
			b.findViewById(R.id.btnDisplayUrl).performClick();
			assertEquals(View.INVISIBLE, urlBar.getVisibility());
			assertEquals(View.GONE, laybar.getVisibility());

			// go, back, forward, refresh
			b.findViewById(R.id.btnDisplayUrl).performClick();
			assertEquals(View.VISIBLE, urlBar.getVisibility());
			edUrl.setText(NEXT);
			// Go loads the typed address and hides the URL bar once more.
			b.findViewById(R.id.btnGoUrl).performClick();
			assertEquals(NEXT, web.getUrl());
			assertEquals(View.INVISIBLE, urlBar.getVisibility());
			// Pushing NEXT after PAGE gives back and forward two entries to move between.
			shadow.pushEntryToHistory(NEXT);
			b.findViewById(R.id.btnBackpage).performClick();
			assertEquals(PAGE, web.getUrl());
			b.findViewById(R.id.btnNextpage).performClick();
			assertEquals(NEXT, web.getUrl());
			b.findViewById(R.id.btnRefreshpage).performClick();
			// Refresh reloads the current page instead of loading it by address; the shadow counts
			// the reload.
			assertEquals(1, shadow.getReloadInvocations());

			// bookmark the page
			b.findViewById(R.id.btnAddpage).performClick();
			// The bookmark stores the page now shown, NEXT, not the starting PAGE, tagged as a
			// URL, and it is the only bookmark row.
			BookmarkItem[] rows = QuavelinStorage.get(b).getList(QuavelinStorage.TB_BOOKMARK);
			assertEquals(1, rows.length);
			assertEquals(NEXT, rows[0].getData());
			assertEquals(StringParserFactory.URL, rows[0].getTagType());
			assertEquals(b.getString(R.string.Bookmark_added), ShadowToast.getTextOfLatestToast());

			// share, open outside, a tel: link
			b.findViewById(R.id.btnSharepage).performClick();
			Intent share = shadowOf(b).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
			assertEquals(NEXT, share.getStringExtra(Consts.URL));
			b.findViewById(R.id.btnbrowser).performClick();
			Intent outside = shadowOf(b).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals(NEXT, outside.getDataString());
			// The browser handles a wtai link itself: the digits after the semicolon become a tel:
			// URI for the dialer, and true keeps the WebView from loading it.
			assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "wtai://wp/mc;0612345678"));
			Intent dial = shadowOf(b).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:0612345678", dial.getDataString());
		}
	}
}
