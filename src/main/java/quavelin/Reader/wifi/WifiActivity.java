package quavelin.Reader.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import quavelin.Reader.R;

/**
 * Joins the Wi-Fi network given by the extras WIFI_SSID, WIFI_TYPE (WEP, WPA or nopass) and
 * WIFI_PASSWORD, tells the user, and closes. It has no screen of its own.
 */
public class WifiActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String ssid = extras == null ? null : extras.getString("WIFI_SSID");
		String type = extras == null ? null : extras.getString("WIFI_TYPE");
		String password = extras == null ? null : extras.getString("WIFI_PASSWORD");

		boolean ok = ssid != null && ssid.length() > 0 && connect(ssid, type, password);
		Toast.makeText(this, ok ? R.string.wifi_connecting : R.string.wifi_connect_failed,
				Toast.LENGTH_LONG).show();
		finish();
	}

	private boolean connect(String ssid, String type, String password) {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return false;
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);

		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quote(ssid);
		if (password == null)
			password = "";
		if ("WEP".equalsIgnoreCase(type)) {
			// Hex keys of 10, 26 or 58 digits are given as they are, others quoted
			config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
					? password : quote(password);
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if ("WPA".equalsIgnoreCase(type)) {
			// A 64-digit hex key is given as it is, a pass phrase quoted
			config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : quote(password);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		int networkId = wifiManager.addNetwork(config);
		return networkId != -1 && wifiManager.enableNetwork(networkId, true);
	}

	private static String quote(String s) {
		return "\"" + s + "\"";
	}
}
