package quavelin.Reader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public class PhoneTools {

	/**
	 * How long to vibrate for in ms.
	 */
	  public static final long VIBRATE_DURATION = 200L;
	  /**
	   * How loud to play a beep, on a scale from 0.0 to 1.0.
	   */
	  public static final float BEEP_VOLUME = 0.10f;	
	
	/**
	 * True if either the mobile or the Wi-Fi network is connected or in the middle of connecting.
	 */
	public static boolean isConnectionActive (Activity activity) {
	    ConnectivityManager connManager = (ConnectivityManager) activity.
	            getSystemService(Context.CONNECTIVITY_SERVICE);
	    // A device without a mobile radio (or without Wi-Fi) has no network info for that type.
	    return ((connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) || 
	    		(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()));
	}
	
	public static boolean isConnectionActive (Context ctx) {
	    ConnectivityManager connManager = (ConnectivityManager) ctx.
	            getSystemService (Context.CONNECTIVITY_SERVICE);
	    // A device without a mobile radio (or without Wi-Fi) has no network info for that type.
	    return ((connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) || 
	    		(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()));
	}
	
	/**
	 * Returns the last 7 characters of the device id, e.g. "123456789012345" gives "9012345".
	 * Shorter ids and any exception give "".
	 */
	public static String getPhoneID(Activity activity) {
		String strPhoneID = "";
		
		try {
	        TelephonyManager  mTelephonyMgr =(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE); 
	        String deviceId=mTelephonyMgr.getDeviceId(); 
	        if (deviceId.length()>=7)
	        	strPhoneID = deviceId.substring(deviceId.length()-7, deviceId.length());
	        else
	        	strPhoneID = "";
		}
		catch (Exception e) {
			
		}
		
		return strPhoneID;
	}
	
	/**
	 * Returns the last 7 characters of the SIM serial; a serial shorter than 7 characters or any
	 * exception gives "".
	 */
	public static String getSimID(Activity activity) {
		String strSimID = "";
		try {
			TelephonyManager  mTelephonyMgr =(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			String simSerial=mTelephonyMgr.getSimSerialNumber();
			if (simSerial.length()>=7)
				strSimID = simSerial.substring(simSerial.length()-7, simSerial.length());
			else
				strSimID = "";
		}
		catch(Exception e) {
			
		}
		return strSimID;
	}
	

}
