/*
 * Treats the scan as plain text: it is displayed and bookmarked as is, and action offers it for
 * sharing.
 */
package quavelin.Reader.Result;

import android.app.Activity;
import android.content.Intent;

import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;

public class ResultHandlerText extends ResultHandler {
	

	public ResultHandlerText(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.TEXT;
	}
	
	public ResultHandlerText(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.TEXT;
	}
	
	

	@Override
	protected void parse(String rawdata) {

	}

	@Override
	public void action() {
		// Builds an ACTION_SEND intent with the app name as subject and the raw text as body, then
		// shows it through a chooser titled with the email label string.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, data);
		activity.startActivity(Intent.createChooser(intent,activity.getString(R.string.c_Email)));
	}
	
	@Override
	public String getDisplay(){
		return data;	
	}

	@Override
	public String getBookmarkDisplay(){
		return data;	
	}
}
