package tools;

import android.app.Activity;
import android.webkit.WebView;

/** The user agent string of the device's web view, read once. */
public class UserAgent {

	private static UserAgent userAgent;
	private Activity activity;
	private String agent;

	public static UserAgent get(Activity activity) {
		if (userAgent == null) {
			userAgent = new UserAgent();
		}
		if (userAgent.agent == null) {
			userAgent.activity = activity;
		}
		return userAgent;
	}

	public String getUserAgent() {
		if (agent == null) {
			agent = new WebView(activity).getSettings().getUserAgentString();
			// keep no activity once the string is known
			activity = null;
		}
		return agent;
	}
}
