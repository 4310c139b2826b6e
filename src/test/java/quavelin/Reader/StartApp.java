/*
 * Walks the app's start without asserting anything: the splash, then home, then the first-run GPS
 * dialog if it shows, then the scanner if home started it, printing each screen's name. The home
 * screen is drawn to a PNG before the dialog is handled. Controllers are torn down in the reverse
 * order of opening.
 */
package quavelin.Reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: launches SplashActivity under Robolectric with the web-service stand-in running,
 * follows the screens a user reaches (splash, home, the first-run GPS question, the scanner), prints
 * each one and saves a picture of the home screen as target/home.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Fresh.start();
		System.out.println("web-service stand-in on 127.0.0.1:" + stub.WebService.PORT);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		System.out.println("screen: " + splash.get().getClass().getSimpleName());
		// 1.3 s on the main looper clock lets the splash's delayed start of home run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		ActivityController<QuavelinMainActivity> home = Robolectric.buildActivity(QuavelinMainActivity.class, next).setup();
		System.out.println("screen: " + home.get().getClass().getSimpleName());
		// Saved before the dialog is answered.
		save(home.get(), new File("target/home.png"));
		AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
		if (gps != null && gps.isShowing()) {
			System.out.println("dialog: " + shadowOf(gps).getTitle());
			// Unlike the scan tests, this run accepts the GPS question.
			gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		Intent scan = shadowOf(home.get()).getNextStartedActivity();
		// Home may start nothing, so the scanner step is optional.
		if (scan != null) {
			ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
			System.out.println("screen: " + capture.get().getClass().getSimpleName());
			capture.pause().stop().destroy();
		}
		home.pause().stop().destroy();
		splash.pause().stop().destroy();
		System.out.println("home screen saved to target/home.png");
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// An exact 480 by 800 measure and layout give the views their size before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect; the target directory must
			// already exist.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
