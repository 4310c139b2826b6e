/*
 * Drives the push-message flow through broadcasts and the stub web service. Launch asks the C2DM
 * framework for a registration, and a registration broadcast stores the id and sends it to the
 * server. Turning notifications off in settings unregisters and clears the id. A received message
 * posts a notification whose intent, replayed into the home screen, opens a URL or the market
 * page. Background sends to the service are awaited by polling.
 */
package quavelin.Reader.C2DM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import quavelin.Reader.BrowserActivity;
import quavelin.Reader.Consts;
import quavelin.Reader.Fresh;
import quavelin.Reader.Prefs;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.R;
import quavelin.Reader.SettingsActivity;
import quavelin.Reader.SplashActivity;
import stub.PushService;
import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class C2DMTest {

	private Application app;

	@Before
	public void setUp() {
		// fresh singletons and WebService.get().reset()
		Fresh.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void launchWithNotificationsOnSendsRegisterRequest() {
		try (ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup()) {
			// Advances the looper by the splash's 1.2 s so it hands over the home screen's intent.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			Intent main = shadowOf(splash.get()).getNextStartedActivity();
			try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class, main).setup()) {
				// The register request is read from the application's started services, and its
				// app extra must be present.
				Intent reg = shadowOf(app).getNextStartedService();
				assertEquals("com.google.android.c2dm.intent.REGISTER", reg.getAction());
				assertEquals("com.google.android.gsf", reg.getPackage());
				assertEquals("push.sender@example.com", reg.getStringExtra("sender"));
				assertTrue(reg.getParcelableExtra("app") != null);
			}
		}
	}

	@Test
	public void registrationStoresIdAndSendsItToServer() throws Exception {
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class).setup()) {
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "abc123"));
			// Idling the main looper delivers the broadcast to the app's receiver before the id is
			// read back.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("abc123", C2DMessaging.getRegistrationId(app));
			PushService push = WebService.get().push;
			waitFor(() -> push.devices.contains("abc123"));
			// The first recorded call must be the register task.
			assertEquals("register", push.calls.get(0).task);
		}
	}

	@Test
	public void notificationsOffUnregistersAndForgetsId() throws Exception {
		WebService.get().push.devices.add("abc123");
		// With a stored id and the device already known to the server, the toggle starts checked
		// and the unregister has a device to remove.
		Prefs.get(app).edit().putString("deviceRegistrationID", "abc123").commit();
		try (ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup()) {
			ToggleButton btn = c.get().findViewById(R.id.btnNotification);
			assertTrue(btn.isChecked());
			btn.setChecked(false);
			// Unchecking must end with getRegistrationId returning an empty string, an unregister
			// call recorded and no devices left on the server.
			waitFor(() -> "".equals(C2DMessaging.getRegistrationId(app)));
			PushService push = WebService.get().push;
			assertEquals("unregister", push.calls.get(0).task);
			assertTrue(push.devices.isEmpty());
		}
	}

	@Test
	public void urlPushOpensTheUrl() {
		Intent started = openPush("2");
		assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://example.org/promo", started.getStringExtra("url"));
	}

	@Test
	public void updatePushOpensMarketPage() {
		Intent started = openPush("1");
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=quavelin.Reader", started.getDataString());
	}

	/** Plays a push, checks its notification, starts its intent; gives what the home screen started. */
	private Intent openPush(String type) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(Consts.C2DM_TITLE, "Promo")
				.putExtra(Consts.C2DM_MESSAGE, "New offer").putExtra(Consts.C2DM_TYPE, type)
				.putExtra(Consts.C2DM_URL, "http://example.org/promo"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Promo", shadowOf(n).getContentTitle());
		assertEquals("New offer", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The saved intent is replayed into a new home screen, whose next started activity is
		// where the push leads.
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class, open).setup()) {
			return shadowOf(c.get()).getNextStartedActivity();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, so a condition has about 5 s to hold before the
		// final assertion fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
