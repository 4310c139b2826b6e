package quavelin.Reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import java.time.Year;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** About and help. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

	@Before
	public void setUp() {
		Fresh.start();
	}

	@Test
	public void aboutShowsCopyrightYearAndOpensHelpPage() {
		try (ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup()) {
			AboutActivity about = c.get();
			assertEquals(about.getString(R.string.copyright) + Year.now().getValue(),
					((TextView) about.findViewById(R.id.lblcopyright)).getText().toString());
			about.findViewById(R.id.helpBtn).performClick();
			Intent help = shadowOf(about).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
			assertEquals("http://help.example/", help.getStringExtra("url"));
		}
	}

	/**
	 * Builds and tears down a new help screen on each call, so a device model changed between
	 * calls is read again when the text is set.
	 */
	private static String helpText() {
		try (ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup()) {
			return ((TextView) c.get().findViewById(R.id.lblhelp)).getText().toString();
		}
	}

	@Test
	public void helpTextWarnsOnListedModels() {
		String text = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.label_help_text);
		String bug = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.firmware_bug);
		assertEquals(text, helpText());
		// Once Build.MODEL is changed, the next help screen must show the warning, a blank line
		// and then the usual text.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "SGH-T939 Behold II");
		assertEquals(bug + "\n\n" + text, helpText());
	}
}
