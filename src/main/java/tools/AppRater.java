/*
 * Decides on each launch whether to ask for a rating, keeping its state in the apprater
 * SharedPreferences: a launch count, the first launch time and a never-again flag. app_launched
 * bumps the count and shows the dialog once both thresholds are met. The dialog's buttons then
 * either set the flag, or go through later to reset the count and the start time.
 */
package tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import quavelin.Reader.R;

/**
 * Counts launches; once the app has been used long enough, asks the user to rate it on the market.
 * "Later" starts the count again, "never" and "rate" stop asking.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String PREFS = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		// The count includes this launch; the first launch time is stored once and then kept until
		// later resets it.
		long count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		long first = prefs.getLong(FIRST_LAUNCH, 0);
		if (first == 0) {
			first = System.currentTimeMillis();
		}
		prefs.edit().putLong(LAUNCH_COUNT, count).putLong(FIRST_LAUNCH, first).commit();

		// Example: with launches over several days, the prompt first shows on the 7th launch,
		// provided 3 days (259,200,000 ms) have passed since the first; otherwise on the first
		// launch after both hold. It then shows on every launch until a button is chosen.
		if (count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= first + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		String name = context.getString(R.string.app_name);
		new AlertDialog.Builder(context)
			.setTitle("Rate " + name)
			.setMessage("If you enjoy using " + name + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate " + name, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is saved before leaving for the market, so the prompt stops even
					// when no market app can open.
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
					} catch (ActivityNotFoundException e) {
						// no market on this device
					}
					dialog.dismiss();
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					later(prefs);
					dialog.dismiss();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					dialog.dismiss();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Dismissing the dialog with back counts as remind me later.
					later(prefs);
				}
			})
			.show();
	}

	/** Counting starts again from this launch. */
	private static void later(SharedPreferences prefs) {
		prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).commit();
	}
}
