/*
 * Runs the account screens against the web service that Fresh.start returns; its records sit in
 * ws.accounts and its request log in ws.requests. Each test registers through SocialSteps.register
 * and then checks three sides: what the screens show or toast, what QuavelinStorage holds locally,
 * and what the service recorded. That includes checking that no password ever shows up in the
 * logged requests.
 */
package quavelin.Reader.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static quavelin.Reader.Social.SocialSteps.click;
import static quavelin.Reader.Social.SocialSteps.register;
import static quavelin.Reader.Social.SocialSteps.text;
import static quavelin.Reader.Social.SocialSteps.type;
import static quavelin.Reader.Social.SocialSteps.waitFor;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import stub.AccountService;
import stub.WebService;

/** Create an account, profile, logout and log in, change nick and password (the home button: HomeTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Replaced in setUp, so each test sees only its own accounts and requests.
	 */
	private WebService ws;

	@Before
	public void setUp() {
		ws = SocialSteps.fresh();
	}

	private static String stored(Activity a, String key) {
		return QuavelinStorage.get(a).getProperty(key);
	}

	@Test
	public void createAccountShowsProfileAndRefusesTheSameEmail() throws Exception {
		// register starts from LoginActivity and returns the intent the create-account screen
		// started.
		Intent profile = register("neo", "neo@example.org", "pw1");
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// passwords go in the request body, never in a URL
		assertEquals("pw1", ws.accounts.byEmail("neo@example.org").password);
		// The service received "pw1", yet the text of the request log does not contain it.
		assertFalse(ws.requests.toString().contains("pw1"));
		try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, profile).setup()) {
			assertEquals("neo", text(c.get(), R.id.edProfileNick));
			assertEquals("neo@example.org", text(c.get(), R.id.edProfileEmail));
			// The locally stored id must match the one the service gave the account.
			assertEquals(ws.accounts.byEmail("neo@example.org").lynkeeid, stored(c.get(), QuavelinStorage.lynkeeid));

			// Registering the same email again starts nothing, so register returns null, and a
			// toast says the account exists.
			assertNull(register("neo2", "neo@example.org", "pw2"));
			assertEquals(c.get().getString(R.string.account_exists), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void logoutOpensLoginAndLoggingInBringsTheProfileBack() throws Exception {
		// Declared outside the block so the intent outlives the closed profile controller.
		Intent login;
		try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, register("neo", "neo@example.org", "pw1")).setup()) {
			login = click(c.get(), R.id.btnlogout);
			// Logging out leaves both stored values as empty strings.
			assertEquals("", stored(c.get(), QuavelinStorage.lynkeeid));
			assertEquals("", stored(c.get(), QuavelinStorage.nick));
		}
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, login).setup()) {
			type(c.get(), R.id.edEmail, "neo@example.org");
			type(c.get(), R.id.edPassword, "wrong");
			// A wrong password starts no screen.
			assertNull(click(c.get(), R.id.btnLogin));
			assertEquals(c.get().getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());

			// The email typed above stays in its field; only the password is replaced.
			type(c.get(), R.id.edPassword, "pw1");
			assertEquals(ProfileActivity.class.getName(), click(c.get(), R.id.btnLogin).getComponent().getClassName());
			assertEquals("neo", stored(c.get(), QuavelinStorage.nick));
			assertEquals(ws.accounts.byEmail("neo@example.org").lynkeeid, stored(c.get(), QuavelinStorage.lynkeeid));
			assertFalse(ws.requests.toString().contains("pw1"));
		}
	}

	@Test
	public void changeNickAndPassword() throws Exception {
		try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, register("neo", "neo@example.org", "pw1")).setup()) {
			// Fetched before the changes; the asserts below read this same record after the
			// service has updated it.
			AccountService.Account account = ws.accounts.byEmail("neo@example.org");
			type(c.get(), R.id.edProfileNick, "trinity");
			click(c.get(), R.id.btnchangenick);
			// The change finishes after the click returns, so waitFor runs the looper until
			// storage holds the new nick.
			waitFor(() -> "trinity".equals(stored(c.get(), QuavelinStorage.nick)));
			assertEquals("trinity", account.nick);

			type(c.get(), R.id.edOldPassword, "nope");
			type(c.get(), R.id.edNewPassword, "pw2");
			click(c.get(), R.id.btnchange);
			waitFor(() -> c.get().getString(R.string.incorrect_password).equals(ShadowToast.getTextOfLatestToast()));
			// A wrong old password leaves the service's password unchanged.
			assertEquals("pw1", account.password);

			// The new password field still holds "pw2" from the failed try.
			type(c.get(), R.id.edOldPassword, "pw1");
			click(c.get(), R.id.btnchange);
			waitFor(() -> c.get().getString(R.string.update_successfull).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("pw2", account.password);
			assertFalse(ws.requests.toString().contains("pw2"));
		}
	}
}
