/*
 * Reads a WIFI: network string into SSID, password and encryption type and hands them to
 * WifiActivity. parse fills the three fields by prefix. action calls wifiConnect, which reads them
 * back through the getters into intent extras and launches the intent. The display methods show
 * the SSID and the type.
 */
package quavelin.Reader.Result;

import android.app.Activity;
import android.content.Intent;

import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;
import quavelin.Reader.StringTools;
import quavelin.Reader.wifi.WifiActivity;

public class ResultHandlerWifi extends ResultHandler {

	public String getSsid() {
		return ssid;
	}

	public String getNetworkEncryption() {
		return networkEncryption;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * These start as "", which is what getDisplay prints when the text lacks the WIFI: prefix and
	 * parse returns early.
	 */
	private String ssid = "";
	private String password = "";
	private String networkEncryption = "";

	public ResultHandlerWifi(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.WIFI;
	}
	
	public ResultHandlerWifi(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.WIFI;
	}

	

	@Override
	protected void parse(String rawdata) {
		
		if (rawdata == null || !rawdata.startsWith("WIFI:")) {
			return;
		}
		

		ssid = StringTools.matchSinglePrefixedField("S:", rawdata);
		password = StringTools.matchSinglePrefixedField("P:", rawdata);
		networkEncryption = StringTools.matchSinglePrefixedField("T:", rawdata);
		
	}

	@Override
	public void action() {			
		wifiConnect();				
	}
	
	final void wifiConnect() {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setClassName targets WifiActivity in this app directly, and the three values travel as
		// string extras under the keys set below.
		intent.setClassName(activity, WifiActivity.class.getName());
		intent.putExtra("WIFI_SSID", this.getSsid());
		intent.putExtra("WIFI_TYPE", this.getNetworkEncryption());
		intent.putExtra("WIFI_PASSWORD", this.getPassword());
		launchIntent(intent);
	}
	
	@Override
	public String getDisplay(){
		return activity.getString(R.string.wifi_ssid_label) + "\n" + ssid + "\n" + activity.getString(R.string.wifi_type_label) + "\n" + networkEncryption + "\n";
	}
	
	@Override
	public String getBookmarkDisplay(){
		return ssid + " [" + networkEncryption + "]" ;
	}

}
