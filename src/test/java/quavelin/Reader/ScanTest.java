/*
 * Drives the scanner end to end under Robolectric. It opens the splash, home and capture screens
 * in turn, builds NV21 camera frames that hold a barcode drawn by zxing, and pushes them through
 * the shadow camera's preview callback until the capture screen finishes. It then follows the
 * intents home starts, to check that the decoded text and format reach the right screen and, for
 * QR, that a history row is written. Each activity opened goes through start so tearDown can close
 * it. openScanner must run before offer, and offer before afterSplashTag.
 */
package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import quavelin.Reader.Bookmark.BookmarkItem;
import quavelin.Reader.Camera.CameraManager;
import quavelin.Reader.Product.ProductActivity;

/**
 * The scanner decodes preview frames (drawn with zxing's writers) and hands the result on to
 * SplashTagActivity, then ResultActivity or ProductActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * Controllers in the order they were opened; tearDown walks the list backwards so each screen
	 * closes before the one that opened it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private QuavelinMainActivity home;
	/**
	 * Set by openScanner; offer polls its isFinishing to tell when a frame was decoded.
	 */
	private CaptureActivity capture;

	@Before
	public void setUp() {
		Fresh.start();
		// the host has a camera
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	@After
	public void tearDown() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).close();
		}
	}

	@Test
	public void qrFrameEndsInResultWithHistoryRow() throws Exception {
		openScanner(true);
		// Gives up to 10 s of repeated frames; the call returns true only once the capture screen
		// finishes on a result.
		assertTrue(offer(code("http://example.org/a", BarcodeFormat.QR_CODE, 200, 200), 10000));
		Activity result = start(quavelin.Reader.Result.ResultActivity.class,
				afterSplashTag(quavelin.Reader.Result.ResultActivity.class, "http://example.org/a", "QR"));
		assertEquals("http://example.org/a", ((TextView) result.findViewById(R.id.lblResult)).getText().toString());
		// History is read through home's storage; after a fresh start the one scan must leave
		// exactly one row.
		BookmarkItem[] rows = QuavelinStorage.get(home).getList(QuavelinStorage.TB_HISTORIC);
		assertEquals(1, rows.length);
		assertEquals("http://example.org/a", rows[0].getData());
	}

	@Test
	public void eanFrameEndsInProduct() throws Exception {
		openScanner(true);
		// A 300 by 120 matrix suits the wide one-dimensional EAN-13; if the writer keeps that
		// size, code centres it at x 170, y 180 in the 640 by 480 frame.
		assertTrue(offer(code("3017620422003", BarcodeFormat.EAN_13, 300, 120), 10000));
		// the product page itself (its background loads) is ProductActivityTest's
		Intent product = afterSplashTag(ProductActivity.class, "3017620422003", "EAN13");
		assertEquals("EAN13", product.getStringExtra("bctype"));
	}

	@Test
	public void dataMatrixFrameEndsInResult() throws Exception {
		openScanner(true);
		assertTrue(offer(code("HELLO DM", BarcodeFormat.DATA_MATRIX, 200, 200), 10000));
		Activity result = start(quavelin.Reader.Result.ResultActivity.class,
				afterSplashTag(quavelin.Reader.Result.ResultActivity.class, "HELLO DM", "DATAMATRIX"));
		assertEquals("HELLO DM", ((TextView) result.findViewById(R.id.lblResult)).getText().toString());
	}

	/** A blank frame gives nothing; the scanner stays and takes the next frame. */
	@Test
	public void blankFrameAsksForNextFrame() throws Exception {
		openScanner(true);
		// One second with no code must leave the scanner open, so false here is the expected
		// outcome.
		assertFalse(offer(blank(), 1000));
		assertTrue(offer(code("http://example.org/a", BarcodeFormat.QR_CODE, 200, 200), 10000));
	}

	/** With QR off the QR frames are not decoded, while the other formats still are. */
	@Test
	public void qrOffInSettingsIsNotDecoded() throws Exception {
		openScanner(false);
		// With the QR type off, 1.5 s of QR frames must not finish the scanner.
		assertFalse(offer(code("http://example.org/a", BarcodeFormat.QR_CODE, 200, 200), 1500));
		assertTrue(offer(code("HELLO DM", BarcodeFormat.DATA_MATRIX, 200, 200), 10000));
		// The Data Matrix result is read from the intent home started, the same intent that
		// afterSplashTag checks in the other tests.
		assertEquals("HELLO DM", shadowOf(home).getNextStartedActivity().getStringExtra("result"));
	}

	/** Splash, home (first-run GPS question answered), scanner with its preview surface created. */
	private void openScanner(boolean qr) throws Exception {
		Activity splash = start(SplashActivity.class, null);
		// Advances the main looper clock by 1.3 s so the splash's delayed start of home has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		home = start(QuavelinMainActivity.class, shadowOf(splash).getNextStartedActivity());
		AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog only shows on a fresh install; after the click, the looper is idled so the
		// click's handler runs.
		if (gps != null && gps.isShowing()) {
			gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		// Written before CaptureActivity is built, so the scanner created below sees the chosen QR
		// setting.
		QuavelinStorage.get(home).setQrEnabled(qr);
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		capture = start(CaptureActivity.class, scan);
		// The test hands over the preview view's holder itself, so the scanner begins as if its
		// surface were ready.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
	}

	/** Offers the frame to the camera until the scanner closes on a result, or ms pass. */
	private boolean offer(byte[] frame, long ms) throws Exception {
		// The camera sits in CameraManager's private field camera; reflection fetches it from the
		// singleton so frames can go through its shadow.
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		long end = System.currentTimeMillis() + ms;
		// Each round pushes the frame, sleeps 10 ms so work on other threads can run, then runs
		// what they posted to the main looper; a budget of 1000 ms allows about a hundred rounds.
		while (!capture.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(camera).invokePreviewCallback(frame);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// One more idle delivers anything posted after the last check, such as the start of the
		// next screen.
		ShadowLooper.idleMainLooper();
		return capture.isFinishing();
	}

	/** The home handler opens SplashTagActivity, which asks for the given screen after 400 ms. */
	private Intent afterSplashTag(Class<? extends Activity> screen, String result, String bctype) {
		// This is the intent home started after the decode; it must name SplashTagActivity and
		// carry the text and the format.
		Intent tag = shadowOf(home).getNextStartedActivity();
		assertEquals(SplashTagActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals(result, tag.getStringExtra("result"));
		assertEquals(bctype, tag.getStringExtra("bctype"));
		Activity splashTag = start(SplashTagActivity.class, tag);
		// 400 ms on the main looper clock lets the splash tag's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent next = shadowOf(splashTag).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(result, next.getStringExtra("result"));
		return next;
	}

	private <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup takes the activity through create, start and resume; the controller is kept for
		// tearDown.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** NV21 640x480: the Y plane holds the code (black on white), then 128 for U and V. */
	private static byte[] code(String text, BarcodeFormat format, int w, int h) throws Exception {
		// The placement below uses the matrix's own width and height, not w and h.
		BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
		byte[] nv21 = blank();
		// Of the 460800 bytes, the first 307200 are the Y plane and become white; the chroma after
		// them stays at 128 from blank.
		Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
		// Centres the code: a 200 by 200 matrix starts at x 220, y 140, so its top-left module
		// lands at index 140 * 640 + 220 = 89820.
		int ox = (640 - m.getWidth()) / 2, oy = (480 - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					// Each set module becomes black luminance; the row stride is the frame width
					// of 640.
					nv21[(oy + y) * 640 + ox + x] = 0;
				}
			}
		}
		return nv21;
	}

	private static byte[] blank() {
		// 640 * 480 Y bytes plus half as many chroma bytes make 460800 in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 128 everywhere is a flat mid-grey with neutral colour, which holds no code.
		Arrays.fill(nv21, (byte) 128);
		return nv21;
	}
}
