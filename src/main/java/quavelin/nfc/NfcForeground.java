package quavelin.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

/**
 * NFC foreground dispatch for one activity: while on, tags are delivered to that activity
 * (onNewIntent) instead of other apps. Does nothing on devices without an NFC adapter.
 */
public class NfcForeground {

	private final Activity activity;

	private NfcForeground(Activity activity) {
		this.activity = activity;
	}

	/** A light wrapper around the activity; build one whenever needed. */
	public static NfcForeground get(Activity activity) {
		return new NfcForeground(activity);
	}

	/** Turns foreground dispatch on; call from onResume. */
	public void addListener() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null) {
			return;
		}
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The NFC service fills in the tag, so the pending intent must be mutable from S on
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, flags), null, null);
	}

	/** Turns foreground dispatch off; call from onPause. */
	public void removeListener() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null) {
			return;
		}
		adapter.disableForegroundDispatch(activity);
	}
}
