package com.facebook.android;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK examples' BaseRequestListener: logs the failures, leaves the
 * answer to the subclass.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onComplete(String response, Object state) {
	}

	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", e.toString());
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e("Facebook", e.toString());
	}

	public void onIOException(IOException e, Object state) {
		Log.e("Facebook", e.toString());
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e("Facebook", e.toString());
	}
}
