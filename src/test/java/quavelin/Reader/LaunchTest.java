/*
 * Plays the app's launch path. The splash must start nothing until 1.2 s have passed, and nothing
 * at all once destroyed. The home screen built from its intent asks the GPS question on the first
 * run. On later runs it opens the scanner, shows the firmware warning for a listed model, or stays
 * when camera auto-open is off. Choices are set and read through the storage singleton, which
 * Fresh.start clears.
 */
package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The splash opens the home screen, which asks the GPS question once and opens the scanner. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		Fresh.start();
	}

	/** The intent the splash hands on after its 1.2 s. */
	private Intent splash() {
		try (ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup()) {
			// Nothing is started at setup; only idling the looper by the full delay starts the
			// home screen and finishes the splash.
			assertNull(shadowOf(c.get()).getNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			assertTrue(c.get().isFinishing());
			return shadowOf(c.get()).getNextStartedActivity();
		}
	}

	@Test
	public void leavingTheSplashOpensNothingLater() {
		try (ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup()) {
			// The splash is destroyed before its delay ends, and the delay passing afterwards must
			// not start the home screen.
			c.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			assertNull(shadowOf(c.get()).getNextStartedActivity());
		}
	}

	/** Runs the home screen from the splash's intent, answers the GPS question, returns the stored choice. */
	private boolean firstRun(int button) {
		Intent home = splash();
		assertEquals(QuavelinMainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("startCam", false));
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class, home).setup()) {
			QuavelinStorage store = QuavelinStorage.get(c.get());
			// Sets the stored GPS choice to the opposite of what the button should store, so the
			// returned value proves the button wrote it: true before no, false before yes.
			store.setGpsEnabled(button == AlertDialog.BUTTON_NEGATIVE);
			AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(c.get().getString(R.string.activate_gps), shadowOf(gps).getTitle());
			// As soon as the dialog is shown, the question already counts as asked, before any
			// answer.
			assertFalse(store.showGpsEnabled());
			gps.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(CaptureActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
			return store.gpsEnabled();
		}
	}

	@Test
	public void firstRunAsksGpsThenEitherAnswerOpensScanner() {
		assertTrue(firstRun(AlertDialog.BUTTON_POSITIVE));
		// Clears the storage so that the second first run asks the question again.
		Fresh.start();
		assertFalse(firstRun(AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void laterRunsOpenScannerOrWarnOrStayHome() {
		Intent home = splash();
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class, home).setup()) {
			// Turning the show flag off makes the following builds skip the GPS question.
			QuavelinStorage.get(c.get()).setShowGpsEnabled(false);
		}
		// later run: scanner straight away
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class, home).setup()) {
			assertEquals(CaptureActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		}
		// listed model: firmware warning instead, OK turns it off
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-I7500 Pulse");
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class, home).setup()) {
			assertNull(shadowOf(c.get()).getNextStartedActivity());
			AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(c.get().getString(R.string.firmware_bug), shadowOf(warn).getMessage());
			warn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// OK clears the firmware-warning flag; auto-open is then switched off for the next
			// build.
			assertFalse(QuavelinStorage.get(c.get()).showFirmwareEnabled());
			QuavelinStorage.get(c.get()).setAutoOpenCameraEnabled(false);
		}
		// auto-open camera off: the home screen stays
		try (ActivityController<QuavelinMainActivity> c = Robolectric.buildActivity(QuavelinMainActivity.class, home).setup()) {
			// With auto-open off, the screen starts nothing and keeps running.
			assertNull(shadowOf(c.get()).getNextStartedActivity());
			assertFalse(c.get().isFinishing());
		}
	}
}
