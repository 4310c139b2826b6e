package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Util: reads a graph answer. */
public final class Util {

	/** The answer as JSON; an answer carrying an error throws it. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
