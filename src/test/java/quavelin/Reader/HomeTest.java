/*
 * Builds the home screen, clicks each button and reads the class of the activity each click
 * starts. The profile button is checked three ways: it leads to login or to the profile depending
 * on whether an account id is stored, and it refuses with a toast when no network is connected.
 */
package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import quavelin.Reader.Bookmark.BookmarkActivity;
import quavelin.Reader.QRCode.ChooseQRActivity;
import quavelin.Reader.Social.LoginActivity;
import quavelin.Reader.Social.ProfileActivity;

/** Each home button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		Fresh.start();
	}

	/**
	 * Reads the component of the next started activity, so it fails with a NullPointerException if
	 * the click started nothing; it is used only where a start is expected.
	 */
	private static String click(QuavelinMainActivity home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void everyButtonOpensItsScreen() {
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class).setup()) {
			QuavelinMainActivity home = c.get();
			// Setup must start nothing on its own, so each later result comes from its click.
			assertNull(shadowOf(home).getNextStartedActivity());
			// the home screen binds no type-a-code button, so it shows none
			assertFalse(home.findViewById(R.id.typecodeBtn).isShown());
			assertEquals(CaptureActivity.class.getName(), click(home, R.id.scanBtn));
			assertEquals(SettingsActivity.class.getName(), click(home, R.id.settingsBtn));
			assertEquals(BookmarkActivity.class.getName(), click(home, R.id.bookmarkBtn));
			assertEquals(AboutActivity.class.getName(), click(home, R.id.aboutBtn));
			assertEquals(ChooseQRActivity.class.getName(), click(home, R.id.qrcodeBtn));
			assertEquals(HelpActivity.class.getName(), click(home, R.id.helpBtn));
			// profile: login without an account, the profile with one, a toast offline
			assertEquals(LoginActivity.class.getName(), click(home, R.id.invitBtn));
			// Storing an account id switches the profile button from the login screen to the
			// profile screen.
			QuavelinStorage.get(home).setProperty(QuavelinStorage.lynkeeid, "100");
			assertEquals(ProfileActivity.class.getName(), click(home, R.id.invitBtn));
			ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
			// With mobile data absent and Wi-Fi connected, the profile still opens, so one
			// connected network is enough.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(ProfileActivity.class.getName(), click(home, R.id.invitBtn));
			// With both networks reported disconnected, the click must start nothing and show the
			// connection-failed toast.
			for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
				shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
						true, NetworkInfo.State.DISCONNECTED));
			}
			home.findViewById(R.id.invitBtn).performClick();
			assertNull(shadowOf(home).getNextStartedActivity());
			assertEquals(home.getString(R.string.wifi_connect_failed), ShadowToast.getTextOfLatestToast());
		}
	}
}
