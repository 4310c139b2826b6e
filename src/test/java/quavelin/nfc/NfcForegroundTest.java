/*
 * Checks that CaptureActivity turns on NFC foreground dispatch when it resumes, with a
 * PendingIntent aimed back at itself, and turns it off on pause. It also checks that on a device
 * without NFC hardware there is no adapter and the lifecycle still completes.
 */
package quavelin.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import quavelin.Reader.CaptureActivity;
import quavelin.Reader.Fresh;

@RunWith(RobolectricTestRunner.class)
public class NfcForegroundTest {

	@Before
	public void setUp() {
		// fresh singletons and WebService.get().reset()
		Fresh.start();
	}

	@Test
	public void scannerDispatchesNfcWhileResumed() {
		// a device with NFC
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		try (ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup()) {
			// The shadow records the activities that enabled and disabled foreground dispatch and
			// the PendingIntent given; getSavedIntent reads the Intent inside it.
			ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(c.get()));
			assertSame(c.get(), nfc.getEnabledActivity());
			assertNull(nfc.getDisabledActivity());
			// Because the dispatch intent targets CaptureActivity, a tag read while scanning
			// returns to the same screen.
			assertEquals(CaptureActivity.class.getName(), shadowOf(nfc.getIntent()).getSavedIntent().getComponent().getClassName());
			c.pause();
			// Pausing is what disables dispatch, recorded against the same activity.
			assertSame(c.get(), nfc.getDisabledActivity());
		}
	}

	@Test
	public void nothingWithoutAdapter() {
		// a device without NFC
		ShadowNfcAdapter.setNfcHardwareExists(false);
		try (ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup()) {
			// Passes only if setup and pause run without an adapter and without throwing.
			c.pause();
			assertNull(NfcAdapter.getDefaultAdapter(c.get()));
		}
	}
}
