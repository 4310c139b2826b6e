package com.facebook.android;

/** Stand-in for the Facebook SDK's DialogError: the login dialog failed to load. */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
