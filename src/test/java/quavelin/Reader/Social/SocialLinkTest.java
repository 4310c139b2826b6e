/*
 * Links Twitter and Facebook from a freshly registered profile. The Twitter test walks the whole
 * round trip: the profile starts TwitterLogin with an authorize address, the test fetches that
 * page and takes the callback link from it, hands the link to the login web view's client, and
 * passes the login's result back to the profile. Each link ends with the linked flag and the token
 * in QuavelinStorage and the account name on the service.
 */
package quavelin.Reader.Social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static quavelin.Reader.Social.SocialSteps.register;
import static quavelin.Reader.Social.SocialSteps.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import stub.AccountService;
import stub.TwitterService;
import stub.WebService;

/** Linking Twitter and Facebook from the profile. */
@RunWith(RobolectricTestRunner.class)
public class SocialLinkTest {

	private WebService ws;

	@Before
	public void setUp() {
		ws = SocialSteps.fresh();
	}

	@Test
	public void twitterLinkGoesThroughTwitterLogin() throws Exception {
		try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, register("neo", "neo@example.org", "pw1")).setup()) {
			ProfileActivity profile = c.get();
			profile.findViewById(R.id.btntw).performClick();
			AtomicReference<Intent> started = new AtomicReference<Intent>();
			// getNextStartedActivity hands out each intent only once, so compareAndSet keeps the
			// first non-null one; while the reference is still null, the get check keeps waitFor
			// waiting.
			waitFor(() -> started.compareAndSet(null, shadowOf(profile).getNextStartedActivity()) && started.get() != null);
			assertEquals(TwitterLogin.class.getName(), started.get().getComponent().getClassName());

			// the user approves on the authorize page, which sends the web view to the callback
			String authUrl = started.get().getStringExtra("auth_url");
			String page;
			try (InputStream in = new URL(authUrl).openStream()) {
				page = new String(in.readAllBytes());
			}
			// The greedy leading match means the last href on the page is the one kept.
			String callback = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
			Intent result;
			try (ActivityController<TwitterLogin> t = Robolectric.buildActivity(TwitterLogin.class, started.get()).setup()) {
				// The web view is the first child of the content view.
				WebView web = (WebView) ((ViewGroup) t.get().findViewById(android.R.id.content)).getChildAt(0);
				assertEquals(authUrl, shadowOf(web).getLastLoadedUrl());
				// Loading the callback through the client must finish the login with RESULT_OK and
				// a result intent.
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
				assertEquals(Activity.RESULT_OK, shadowOf(t.get()).getResultCode());
				result = shadowOf(t.get()).getResultIntent();
			}

			// Delivers that result to the profile as the answer to its request.
			shadowOf(profile).receiveResult(started.get(), Activity.RESULT_OK, result);
			waitFor(() -> QuavelinStorage.get(profile).getProperty(QuavelinStorage.twitter_linked).equals("1"));
			AccountService.Account account = ws.accounts.byEmail("neo@example.org");
			assertEquals(TwitterService.SCREEN_NAME, account.twitterName);
			assertEquals(account.twitterToken, QuavelinStorage.get(profile).getProperty(QuavelinStorage.twitter_token));
		}
	}

	@Test
	public void facebookLink() throws Exception {
		try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, register("neo", "neo@example.org", "pw1")).setup()) {
			c.get().findViewById(R.id.btnfb).performClick();
			// The Facebook link finishes after the click returns; waitFor runs the looper until
			// the flag is stored.
			waitFor(() -> QuavelinStorage.get(c.get()).getProperty(QuavelinStorage.facebook_linked).equals("1"));
			assertEquals("Neo Anderson", ws.accounts.byEmail("neo@example.org").facebookName);
			assertEquals(FacebookUtility.mFacebook.getAccessToken(), QuavelinStorage.get(c.get()).getProperty(QuavelinStorage.facebook_token));
		}
	}
}
