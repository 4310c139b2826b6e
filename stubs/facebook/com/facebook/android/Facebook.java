package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's Facebook class (a sign-in service): its one user signs in
 * at once when asked, and the graph requests the app makes ("me", posting to "me/feed") are answered
 * here, in the process, with no network.
 */
public class Facebook {

	/** The login dialog's outcome. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	// The stand-in's user
	static final String USER_ID = "100000000000042";
	static final String FIRST_NAME = "Neo";
	static final String LAST_NAME = "Anderson";

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private final List<String> feed = new ArrayList<String>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** The user signs in and grants the permissions: a new token, as the login dialog hands back. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "|" + USER_ID + "|" + Long.toHexString(System.nanoTime());
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Nothing to finish here: authorize completes without another activity. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/** Answers a graph request as the Graph API would (JSON text). */
	String request(String graphPath, Bundle params, String httpMethod) throws JSONException {
		JSONObject js = new JSONObject();
		if (accessToken == null || accessToken.equals("")) {
			js.put("error", new JSONObject().put("type", "OAuthException").put("message", "An active access token must be used"));
		} else if (graphPath.equals("me")) {
			js.put("id", USER_ID).put("first_name", FIRST_NAME).put("last_name", LAST_NAME).put("name", FIRST_NAME + " " + LAST_NAME);
		} else if (graphPath.equals("me/feed") && "POST".equals(httpMethod)) {
			synchronized (feed) {
				feed.add(params.getString("message"));
				js.put("id", USER_ID + "_" + feed.size());
			}
		} else {
			js.put("error", new JSONObject().put("type", "GraphMethodException").put("message", "Unsupported request"));
		}
		return js.toString();
	}
}
