package quavelin.Reader.C2DM;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import quavelin.Reader.Prefs;

/**
 * Talks to Google's C2DM service (the Google services framework) for this app. The registration id
 * it sends back arrives at C2DMReceiver, which keeps it in Prefs.
 */
public class C2DMessaging {

	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String REGISTRATION_ID = "deviceRegistrationID";

	/**
	 * Asks the C2DM service for a registration id; the answer comes as a REGISTRATION broadcast.
	 */
	public static void register(Context context, String sender) {
		Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
		registrationIntent.setPackage(GSF_PACKAGE);
		// The pending intent names this app to the service
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra("sender", sender);
		context.startService(registrationIntent);
	}

	/**
	 * The stored registration id, "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return Prefs.get(context).getString(REGISTRATION_ID, "");
	}
}
