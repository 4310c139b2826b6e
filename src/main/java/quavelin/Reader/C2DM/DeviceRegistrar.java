/*
 * Reports this device's push registration id to a relay server over HTTP, on a new background
 * thread, to register or unregister it. Both public entry points do nothing when PhoneTools
 * reports no active connection, and both go through makeRequest. makeRequest builds one GET URL
 * from the task path plus device, app and locale fields and sends it through Json. Unregistering
 * also clears the stored registration id and account name from the shared preferences once the
 * request ends, whether or not it failed.
 */
package quavelin.Reader.C2DM;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Locale;

import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.PhoneTools;
import quavelin.Reader.Prefs;
import quavelin.Reader.R;

import org.json.JSONObject;

import tools.Json;

public class DeviceRegistrar {

	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = 2;
	public static final int UNREGISTERED_STATUS = 3;
	public static final int ERROR_STATUS = 4;
	public static final String SENDER_ID = "push.sender@mail.example";

	public static final String STATUS_EXTRA = "Status";
	private static final String TAG = "DeviceRegistrar";

	private static final String SERVER_PATH = "http://relay.example/PushServer";
	/**
	 * Both paths already end in a query string, so the parameters built in makeRequest start with
	 * '&' and are appended directly.
	 */
	private static final String REGISTER_PATH = SERVER_PATH + "/c2dm.php?task=register";
	private static final String UNREGISTER_PATH = SERVER_PATH + "/c2dm.php?task=unregister";

	/**
	 * Registers the device on the server in a background thread, if a
	 * connection is active.
	 */
	public static void registerWithServer(final Context context, final String deviceRegistrationID) {
		// Without a connection the call returns at once; the registration is not queued or
		// retried.
		if (PhoneTools.isConnectionActive(context))
		{
			new Thread(new Runnable() {
				public void run() {
					try {
						makeRequest(context, deviceRegistrationID, REGISTER_PATH);
					} catch (Exception e) {
						// Failures are only logged, so the caller never learns whether the server
						// accepted the id.
						Log.w(TAG, "Registration error " + e.getMessage());
					}
				}
			}).start();
		}
	}

	/**
	 * Unregisters the device on the server in a background thread, if a
	 * connection is active, then removes the stored registration id and
	 * account name from the shared preferences.
	 */
	public static void unregisterWithServer(final Context context, final String deviceRegistrationID)
	{
		if (PhoneTools.isConnectionActive(context))
		{
			new Thread(new Runnable() {
				public void run() {
					try
					{
						makeRequest(context, deviceRegistrationID, UNREGISTER_PATH);
					} catch (Exception e) {
						Log.w(TAG, "Unregistration error " + e.getMessage());
					}finally
					{
						// This runs in finally, so the local registration is dropped even when the
						// request throws; it is skipped entirely when no connection was active at
						// the start.
						SharedPreferences settings = Prefs.get(context);
						SharedPreferences.Editor editor = settings.edit();
						editor.remove("deviceRegistrationID");
						editor.remove("accountName");
						// commit() writes synchronously, which is acceptable here because this
						// code runs on the background thread.
						editor.commit();
					}
				}
			}).start();
		}

	}

	/**
	 * Sends the device data to the server as query parameters of the given URL.
	 * 
	 * @param urlPath
	 *            request address.
	 * @throws Exception
	 *             propagated from the request.
	 */
	private static JSONObject makeRequest(Context context, String deviceRegistrationID, String urlPath) throws Exception {
		QuavelinStorage storage = QuavelinStorage.get(null);
		String lynkeeid = storage.getProperty(QuavelinStorage.lynkeeid);
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Only the device name and model are URL-encoded, through the one-argument
		// URLEncoder.encode, which uses the platform default charset; for example, BRAND "acme"
		// and DEVICE "tab 1" become devicename=acme+tab+1. The other values go in as they are, and
		// pushbadge, pushalert, pushsound and clientid are sent empty.
		String params = "&appname=quavelin&appversion=" + context.getString(R.string.version) + "&deviceuid=" + android_id + "&devicetoken=" + deviceRegistrationID + "&devicename=" + URLEncoder.encode(Build.BRAND + " " + Build.DEVICE) + "&devicemodel=" + URLEncoder.encode(android.os.Build.MODEL) + "&deviceversion=" + android.os.Build.VERSION.SDK + "&pushbadge=&pushalert=&pushsound=&clientid=&lynkeeid=" + lynkeeid + "&lang=" + DeviceRegistrar.getLang();
		String url = urlPath + params;
		// The parsed reply is returned, but both callers above ignore it.
		JSONObject json = Json.get().executeJson(url);
		return json;
	}
	static final  String getLang()
	{
		// Only the bare language code of the default locale is returned, such as "fr", without any
		// country part.
		String iLang = Locale.getDefault().getLanguage();
		return iLang;
	}
	static boolean isTablet(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// The size sits in the low bits of screenLayout beside other flags. ANDing with
		// SIZE_XLARGE (4) keeps a single bit, and among the size values 1 to 4 only XLARGE has it
		// set, so a LARGE screen (3) is not counted as a tablet.
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}


}
