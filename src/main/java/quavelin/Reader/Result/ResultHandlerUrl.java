/*
 * Normalises a scanned string into a URL to open and picks the type passed to openURL.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.StringParserFactory;

public class ResultHandlerUrl extends ResultHandler {

	/**
	 * Set to 1 when the text is a number or matches no URL shape, and 0 otherwise; forceAutoOpen
	 * also returns true for type 1.
	 */
	int type;
	String url;

	public ResultHandlerUrl(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.URL;
	}
	
	public ResultHandlerUrl(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.URL;
	}

	@Override
	public boolean canUseAutoOpen() {
		return true;
	}

	@Override
	public boolean forceAutoOpen() {
		return url.contains("http://shortlink.example") || type == 1;
	}

	@Override
	public boolean showWebView() {
		return true;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected void parse(String rawdata) {

		try {

			// Text that Double.parseDouble accepts, such as "12345", is kept as is with type 1.
			Double.parseDouble(rawdata);
			url = rawdata;
			type = 1;

		} catch (Exception e1) {

			type = 0;

			String low = rawdata.toLowerCase();
			if (low.startsWith("http://")) {
				url = rawdata;
				
			} else if (low.startsWith("https://")) {
				url = rawdata;
				
			} else if (low.startsWith("urlto:")) {
				url = rawdata.substring(6);
			} else if (low.startsWith("url:")) {
				url = rawdata.substring(4);
			} else if (low.startsWith("www.")) {
				url = "http://" + rawdata;
			} else if (low.startsWith("market://")) {
				url = rawdata;
			} else if (this.isComplexURL(low)) {
				url = "http://" + rawdata;				
			} else if (this.isKindOfURL(low)){
				url = rawdata;
			} else {
				url = rawdata;
				type = 1;				
			}
		}
	}
	
	private boolean isComplexURL(String low) {
		boolean res = false;
		
		// Les fragments d'url
		String[] parts = low.split("/");
		// Only the host part before the first slash is split on dots. "m.example.com/x" has three
		// parts ending in "com", so it counts, while "example.com" has two and does not.
		parts = parts[0].split("\\.");
		if (parts.length == 3) {
			if (parts[2].length() <= 3){
				res = true;
			}
		}
		
		return res;
	}
	
	private boolean isKindOfURL(String low) {
		return low.contains("://");
	}

	@Override
	public void action() {
		openURL(url,type);
	}

	@Override
	public String getDisplay() {
		return url;
	}

	@Override
	public String getBookmarkDisplay() {
		return url;
	}
}
