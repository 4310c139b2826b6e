package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the Facebook SDK examples' SessionStore: a saved session in the preferences. */
public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String token = prefs.getString(TOKEN, null);
		if (token == null) {
			return false;
		}
		session.setAccessToken(token);
		return session.isSessionValid();
	}
}
