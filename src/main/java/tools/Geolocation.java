/*
 * Gives the device position as "latitude,longitude", or "" when there is no activity, the GPS
 * setting is off, no fix is known or location permission is missing. The first successful request
 * also registers the listener on every enabled provider, so the last fix keeps updating until
 * endGPS.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import quavelin.Reader.QuavelinStorage;

/**
 * "latitude,longitude" of the device when the GPS setting is on, else "".
 * While asked, it listens for location updates (so the fix stays fresh) until endGPS().
 */
public class Geolocation {

	private static Geolocation geolocation;
	private Activity activity;
	private LocationManager manager;
	private Location last;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			last = location;
		}
	};

	public static Geolocation get(Activity activity) {
		if (geolocation == null) {
			geolocation = new Geolocation();
		}
		if (activity != null) {
			geolocation.activity = activity;
		}
		return geolocation;
	}

	public String getGeolocation() {
		if (activity == null || !QuavelinStorage.get(activity).gpsEnabled()) {
			return "";
		}
		try {
			LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			// Starts from the listener's last fix and keeps whichever is newest by fix time among
			// the enabled providers' last known locations.
			Location best = last;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			// Updates are registered only once until endGPS clears manager: every 60 s or 100 m,
			// delivered on the main looper.
			if (manager == null) {
				for (String provider : lm.getProviders(true)) {
					lm.requestLocationUpdates(provider, 60000, 100, listener, Looper.getMainLooper());
				}
				manager = lm;
			}
			if (best != null) {
				return best.getLatitude() + "," + best.getLongitude();
			}
		} catch (SecurityException e) {
			// no location permission
		}
		return "";
	}

	public void endGPS() {
		if (manager != null) {
			manager.removeUpdates(listener);
			manager = null;
		}
	}
}
