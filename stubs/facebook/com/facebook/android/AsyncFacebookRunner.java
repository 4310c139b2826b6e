package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: runs a graph request of the Facebook
 * stand-in on its own thread and hands the answer to the listener.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		/** The answer's JSON text. */
		void onComplete(String response);

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath, parameters, httpMethod));
				} catch (Exception e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
				}
			}
		}.start();
	}
}
