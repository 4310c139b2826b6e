package com.facebook.android;

/** Stand-in for the Facebook SDK's FacebookError: an error the service answered. */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
