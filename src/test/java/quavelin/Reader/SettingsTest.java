/*
 * Opens the settings screen and checks four things: each toggle writes through to QuavelinStorage,
 * the three code types can never all be off, the language buttons act as a single choice and
 * change the locale, and the phone and SIM labels show the last seven digits of their IDs.
 */
package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Assigned inside the test before checked or click runs; both helpers read their views from
	 * it.
	 */
	private SettingsActivity settings;

	@Before
	public void setUp() {
		Fresh.start();
	}

	private boolean checked(int id) {
		return ((ToggleButton) settings.findViewById(id)).isChecked();
	}

	private void click(int... ids) {
		for (int id : ids) {
			settings.findViewById(id).performClick();
		}
	}

	@Test
	public void togglesPersistCodeTypesKeepOneLanguageAndIdsShow() {
		// The IDs are set on the shadow telephony service before the screen is built, so the
		// screen can read them when it is created.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("354000001234567");
		shadowOf(tm).setSimSerialNumber("8933000009876543");
		try (ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup()) {
			settings = c.get();
			QuavelinStorage s = QuavelinStorage.get(settings);
			// "354000001234567" shows as "1234567", its last seven characters.
			assertEquals("1234567", ((TextView) settings.findViewById(R.id.lblPhoneID)).getText().toString());
			assertEquals("9876543", ((TextView) settings.findViewById(R.id.lblSimID)).getText().toString());

			// LinkedHashMap keeps the listed order, so the buttons are clicked in that order; each
			// id maps to the storage getter it should flip.
			Map<Integer, BooleanSupplier> toggles = new LinkedHashMap<>();
			toggles.put(R.id.btnAutoOpenUrl, s::autoOpenUrlEnabled);
			toggles.put(R.id.btnCamera, s::autoOpenCameraEnabled);
			toggles.put(R.id.btnSound, s::soundEnabled);
			toggles.put(R.id.btnVibrate, s::vibrateEnabled);
			toggles.put(R.id.btnFlash, s::flashEnabled);
			toggles.put(R.id.btnNotification, s::NotificationEnabled);
			toggles.put(R.id.btnQuavelinBrowser, s::quavelinBrowserEnabled);
			toggles.put(R.id.btnGPS, s::gpsEnabled);
			toggles.put(R.id.btnPreviewUrl, s::previewEnabled);
			for (Map.Entry<Integer, BooleanSupplier> t : toggles.entrySet()) {
				// Reading the value first makes the check hold whatever the fresh default is.
				boolean before = t.getValue().getAsBoolean();
				assertEquals(before, checked(t.getKey()));
				click(t.getKey());
				assertEquals(!before, t.getValue().getAsBoolean());
			}

			// DM (or QR) turning the last type off turns DM and QR back on, EAN13 stays off
			click(R.id.btnEAN13, R.id.btnQRCode, R.id.btnDatamatrix);
			assertFalse(s.eanEnabled());
			assertTrue(s.qrEnabled() && s.dmEnabled() && checked(R.id.btnQRCode) && checked(R.id.btnDatamatrix));
			// QR and DM start on here. Turning DM off leaves only QR, and turning QR off would
			// leave none, so QR and DM come back on while EAN13 stays off.
			click(R.id.btnDatamatrix, R.id.btnQRCode);
			assertFalse(s.eanEnabled());
			assertTrue(s.qrEnabled() && s.dmEnabled());
			// EAN13 turning the last one off turns all three back on
			click(R.id.btnEAN13, R.id.btnQRCode, R.id.btnDatamatrix, R.id.btnEAN13);
			assertTrue(s.eanEnabled() && s.qrEnabled() && s.dmEnabled() && checked(R.id.btnEAN13));

			click(R.id.btnFR);
			assertTrue(s.frEnabled() && checked(R.id.btnFR));
			assertFalse(checked(R.id.btnEn) || checked(R.id.btnDE) || checked(R.id.btnIT));
			// Both the default locale and the activity's configuration switch to French.
			assertEquals("fr", Locale.getDefault().getLanguage());
			assertEquals("fr", settings.getResources().getConfiguration().locale.getLanguage());
			click(R.id.btnDE);
			assertTrue(s.deEnabled());
			assertEquals("de", Locale.getDefault().getLanguage());
		}
	}
}
