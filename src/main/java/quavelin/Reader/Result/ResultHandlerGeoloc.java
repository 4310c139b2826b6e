/*
 * Turns a scanned location string into a latitude/longitude pair and a map search URL. parse
 * strips an optional geo: prefix, builds url from what remains and splits it at the first comma.
 * action opens that url with type 0, and the display methods print the two coordinates.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;

public class ResultHandlerGeoloc extends ResultHandler {

	String latlong;
	String url;
	String latitude;
	String longitude;
	int type;

	public ResultHandlerGeoloc(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.GEOLOC;
	}
	
	public ResultHandlerGeoloc(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.GEOLOC;
	}
	

	@Override
	public boolean canUseAutoOpen() {
		return false;
	}
	

	@Override
	public boolean forceAutoOpen() {
		return false;
	}

	@Override
	public boolean showWebView() {
		return true;
	}
	
	@Override
	public boolean isLeftText(){
		return true;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected void parse(String rawdata) {
		// Lowercasing first lets the prefix test also match "GEO:", and the rest of the text keeps
		// that lowercase form in url and in both coordinates.
		String low = rawdata.toLowerCase();
		if (low.startsWith("geo:")) {
			latlong = low.substring(4);		
		} else {
			latlong = low;			
		}		
		url = "https://maps.google.com/maps?q=" + latlong ;	
		type = 0;
		
		// Splits at the first comma only, so "geo:48.85,2.35" gives latitude "48.85" and longitude
		// "2.35", while "1,2,3" leaves "2,3" as longitude.
		int index = latlong.indexOf(",");
		// Without a comma the whole text is copied into both coordinates.
		if (index == -1) {
			latitude = latlong;
			longitude = latlong;
		} else {
			latitude = latlong.substring(0,index);
			longitude = latlong.substring(index + 1,latlong.length());
		}
		
		
	}

	@Override
	public void action() {
		openURL(url,type);
	}
	
	@Override
	public String getDisplay(){
		return activity.getString(R.string.latitude) + " : " + latitude + "\n" + activity.getString(R.string.longitude) + " : " + longitude;
	}

	@Override
	public String getBookmarkDisplay(){
		return "Lat: " + latitude + " Long: " + longitude;
	}
}
