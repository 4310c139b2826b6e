/*
 * Handles the two C2DM broadcasts. A registration answer updates the stored id in Prefs and
 * reports a new id through DeviceRegistrar. A push becomes a notification that, when tapped, opens
 * QuavelinMainActivity with C2DM_ENABLED set and the push's data, type and URL extras copied.
 * Broadcasts with any other action are ignored.
 */
package quavelin.Reader.C2DM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import quavelin.Reader.Consts;
import quavelin.Reader.Prefs;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.R;

/**
 * Receives the C2DM REGISTRATION answer (stores the id and sends it to the push server) and the
 * pushes themselves (shown as a notification that opens QuavelinMainActivity with the push extras).
 */
public class C2DMReceiver extends BroadcastReceiver {

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			showNotification(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		// An unregistered answer wins over any id in the same intent. An answer with neither
		// extra, such as an error reply, changes nothing.
		if (intent.getStringExtra("unregistered") != null) {
			// The service dropped this device: forget the id
			Prefs.get(context).edit().remove(C2DMessaging.REGISTRATION_ID).commit();
		} else if (registrationId != null) {
			// commit writes synchronously, so the id is stored before it is sent to the server.
			Prefs.get(context).edit().putString(C2DMessaging.REGISTRATION_ID, registrationId).commit();
			DeviceRegistrar.registerWithServer(context, registrationId);
		}
	}

	private void showNotification(Context context, Intent intent) {
		Intent open = new Intent(context, QuavelinMainActivity.class);
		// A receiver's context has no task of its own, so starting an activity from it needs a new
		// task.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra(Consts.C2DM_ENABLED, true);
		open.putExtra(Consts.C2DM_DATA, intent.getStringExtra(Consts.C2DM_DATA));
		open.putExtra(Consts.C2DM_TYPE, intent.getStringExtra(Consts.C2DM_TYPE));
		open.putExtra(Consts.C2DM_URL, intent.getStringExtra(Consts.C2DM_URL));
		// With request code 0 and FLAG_UPDATE_CURRENT, every push reuses one pending intent and
		// overwrites its extras with the latest push's.
		PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification must name a channel. Creating an existing channel again is
		// allowed, so it is done on every push.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.scanning0)
			.setContentTitle(intent.getStringExtra(Consts.C2DM_TITLE))
			.setContentText(intent.getStringExtra(Consts.C2DM_MESSAGE))
			.setContentIntent(pending)
			.setAutoCancel(true);
		// The fixed id replaces the previous notification, so only the latest push is shown.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
