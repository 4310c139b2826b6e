/*
 * Handles phone-call codes: the text shown and bookmarked is the data after its first four
 * characters, and the action dials the lowercased raw data.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.StringParserFactory;

public class ResultHandlerCall extends ResultHandler {
	String phone;

	public ResultHandlerCall(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.CALL;

	}

	public ResultHandlerCall(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.CALL;
	}

	@Override
	protected void parse(String rawData) {
		// Uses the data field, not rawData; for "tel:+123" phone is "+123", and data shorter than
		// four characters throws.
		phone = data.substring(4);
	}

	public void action() {
		dialPhoneFromUri(data.toLowerCase());

	}

	/* Process text */
	@Override
	public String getDisplay() {
		return phone;
	}

	public String getBookmarkDisplay() {
		return phone;
	}

}
