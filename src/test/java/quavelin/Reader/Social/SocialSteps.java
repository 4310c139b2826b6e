package quavelin.Reader.Social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import quavelin.Reader.Fresh;
import quavelin.Reader.R;
import stub.WebService;

/** Steps the account, share and bookmark tests share. */
public final class SocialSteps {

	private SocialSteps() {
	}

	/** A fresh install and stand-in (pom.xml points twitter4j at the stand-in). */
	public static WebService fresh() {
		return Fresh.start();
	}

	/** Runs the main looper until cond holds (background work posts to it), failing after 15 s. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		boolean done = cond.getAsBoolean();
		for (int i = 0; i < 750 && !done; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			done = cond.getAsBoolean();
		}
		assertTrue(done);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and gives the activity it started, if any. */
	public static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Registers through LoginActivity's create-account button; gives the intent that followed (the profile). */
	public static Intent register(String nick, String email, String password) throws InterruptedException {
		Intent create;
		try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
			create = click(c.get(), R.id.btnCreateAccount);
		}
		try (ActivityController<CreateAccountActivity> c = Robolectric.buildActivity(CreateAccountActivity.class, create).setup()) {
			type(c.get(), R.id.edNick, nick);
			type(c.get(), R.id.edEmail, email);
			type(c.get(), R.id.edPassword, password);
			c.get().findViewById(R.id.btncreate).performClick();
			// the request runs off the main thread: the click returns with the wait dialog up, the answer closes it
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			return shadowOf(c.get()).getNextStartedActivity();
		}
	}
}
