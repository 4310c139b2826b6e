/*
 * Drives the typed-code screen of TypeCodeActivity. search() types a code, clicks OK and returns
 * the next started intent, which is then checked for a too-short code, a 13-digit code opening
 * ProductActivity as EAN13, and a short tag opening BrowserActivity. setUp clears the static
 * storage and activity fields of QuavelinStorage by reflection, so each test binds a new storage
 * to its own activity.
 */
package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import quavelin.Reader.Product.ProductActivity;

@RunWith(RobolectricTestRunner.class)
public class TypeCodeTest {

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(QuavelinStorage.class, "storage", null);
		ReflectionHelpers.setStaticField(QuavelinStorage.class, "activity", null);
	}

	private Intent search(String code) {
		try (ActivityController<TypeCodeActivity> c = Robolectric.buildActivity(TypeCodeActivity.class).setup()) {
			((EditText) c.get().findViewById(R.id.edtypecode)).setText(code);
			c.get().findViewById(R.id.btnOk).performClick();
			// The intent is recorded before the controller closes; it is null when nothing was
			// started, as the short-code test expects.
			return shadowOf(c.get()).getNextStartedActivity();
		}
	}

	@Test
	public void voiceWithoutRecognizerOrMarketShowsAToast() {
		// With activity checking on, a start that no installed activity resolves throws instead of
		// silently passing. So the voice button, and then the dialog's positive button, both reach
		// the failure toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		try (ActivityController<TypeCodeActivity> c = Robolectric.buildActivity(TypeCodeActivity.class).setup()) {
			c.get().findViewById(R.id.btnVoice).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs what is posted to the main thread so the toast exists before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c.get().getString(R.string.intent_failed), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shortCodeShowsInvalidCodeToast() {
		// '12' starts no activity and leaves the Invalid_code toast as the latest one.
		assertNull(search("12"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Invalid_code), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void codeOpensProductPageAsEan13() {
		Intent next = search("3017620422003");
		assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3017620422003", next.getStringExtra("result"));
		assertEquals("EAN13", next.getStringExtra("bctype"));
	}

	@Test
	public void shorttagOpensBrowser() {
		Intent next = search("lw123");
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		// The URL carries a lang parameter between the shorttag host and the trailing shorttag
		// parameter.
		assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith("http://shorttag.example/?&lang="));
		assertTrue(next.getStringExtra("url").endsWith("&shorttag=lw123"));
	}
}
