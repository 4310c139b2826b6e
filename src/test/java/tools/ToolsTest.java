/*
 * Tests the tools helpers against the stub WebService and Robolectric shadows. It covers fetching
 * and parsing with Json under ISO or UTF-8 decoding, ImageLoader applying a finished image only to
 * a view whose tag still holds its URL, Geolocation depending on the GPS setting in
 * QuavelinStorage, and AppRater prompting after enough launches. setUp calls Fresh.start before
 * each test and adds the tools.test.example route once.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import quavelin.Reader.Fresh;
import quavelin.Reader.QuavelinStorage;
import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private static final String HOST = "http://tools.test.example/";
	// a 1x1 PNG
	private static final byte[] PNG = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
	/**
	 * Static, so only the first setUp registers the route and later ones skip it.
	 */
	private static boolean routed;

	@Before
	public void setUp() {
		WebService ws = Fresh.start();
		if (!routed) {
			routed = true;
			// Answers /ok with JSON whose name is 'é' in UTF-8, /text with a non-JSON string,
			// paths starting with /img with the PNG, and returns null for all other paths.
			ws.route("tools.test.example", "/", req -> {
				if (req.path.equals("/ok")) {
					return new WebService.Response(200, "application/json",
						"{\"status\":\"OK\",\"name\":\"\u00e9\"}".getBytes(StandardCharsets.UTF_8));
				}
				if (req.path.equals("/text")) {
					return "not json";
				}
				return req.path.startsWith("/img") ? PNG : null;
			});
		}
	}

	@Test
	public void jsonParsesTheAnswerElseNull() throws Exception {
		assertEquals("OK", Json.get().executeJson(HOST + "ok").getString("status"));
		// read as ISO unless UTF8 is set
		assertEquals("\u00c3\u00a9", Json.get().executeJson(HOST + "ok").getString("name"));
		Json.get().setEncoding(Json.UTF8);
		assertEquals("\u00e9", Json.get().executeJson(HOST + "ok").getString("name"));
		// Restored so the UTF-8 setting does not carry over to later uses of Json.get().
		Json.get().setEncoding(Json.ISO);

		// Text that isn't JSON, a path the handler doesn't serve, and a port where nothing listens
		// all give null instead of throwing.
		assertNull(Json.get().executeJson(HOST + "text"));
		assertNull(Json.get().executeJson(HOST + "missing"));
		assertNull(Json.get().executeJson("http://localhost:1/"));
	}

	@Test
	public void imageIsSetOnlyWhileTheTagHoldsItsUrl() throws Exception {
		try (ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup()) {
			Activity a = c.get();
			ImageLoader loader = new ImageLoader(a);
			ImageView moved = new ImageView(a);
			// moved's tag holds img1's URL when its load is requested, then is changed before the
			// load can finish.
			moved.setTag(HOST + "img1");
			loader.DisplayImage(HOST + "img1", a, moved);
			moved.setTag("another row");
			// loads run one after the other, so once kept has its image, moved's has come too
			ImageView kept = new ImageView(a);
			kept.setTag(HOST + "img2");
			loader.DisplayImage(HOST + "img2", a, kept);
			// Waits up to 200 rounds of 20 ms (about four seconds), idling the main looper each
			// round so an image posted back to the UI thread gets applied.
			for (int i = 0; i < 200 && kept.getDrawable() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(kept.getDrawable());
			assertNull(moved.getDrawable());
		}
	}

	@Test
	public void geolocationOnlyWhenTheGpsSettingIsOn() {
		try (ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup()) {
			Activity a = c.get();
			LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
			ShadowLocationManager shadow = shadowOf(lm);
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			loc.setLatitude(48.85);
			loc.setLongitude(2.35);
			loc.setTime(System.currentTimeMillis());
			shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);

			QuavelinStorage.get(a).setGpsEnabled(true);
			// With GPS on, the known fix 48.85, 2.35 is formatted as '48.85,2.35', and a location
			// listener stays registered until endGPS removes it.
			assertEquals("48.85,2.35", Geolocation.get(a).getGeolocation());
			assertTrue(shadow.getLocationUpdateListeners().size() > 0);
			Geolocation.get(a).endGPS();
			assertTrue(shadow.getLocationUpdateListeners().isEmpty());

			QuavelinStorage.get(a).setGpsEnabled(false);
			// With the setting off the result is empty even though a fix is known.
			assertEquals("", Geolocation.get(a).getGeolocation());
		}
	}

	@Test
	public void raterAsksPastTheThresholdUntilNever() {
		try (ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup()) {
			Activity a = c.get();
			// The first launch stores its date and a count in the 'apprater' preferences, which
			// the next line backdates.
			AppRater.app_launched(a);
			// first launch long ago: only the launch count holds it back
			a.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("date_firstlaunch", 1).commit();
			for (int i = 2; i < 7; i++) {
				AppRater.app_launched(a);
			}
			// Launches 2 to 6 bring the count to 6 without a dialog; the seventh call shows one,
			// so seven launches pass the threshold.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			AppRater.app_launched(a);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());

			// The negative button is the 'never' choice: the next launch creates no dialog, so the
			// latest dialog stays the same object.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AppRater.app_launched(a);
			assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
