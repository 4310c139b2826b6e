/*
 * Splits a scanned SMS string into a number and message text and sends them through sendSMS.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;

public class ResultHandlerSMS extends ResultHandler {

	private String content;
	private String number;


	public ResultHandlerSMS(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.SMS;
	}
	
	public ResultHandlerSMS(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.SMS;
	}
	

	@Override
	protected void parse(String rawdata) {
		// The first six characters are dropped, and in the rest the first colon separates number
		// from message, so "555:hi:there" gives number "555" and content "hi:there". With no
		// colon, number is empty and everything is message.
		String temp = rawdata.substring(6);
		int index = temp.indexOf(":");
		if (index != -1) {
			number = temp.substring(0,index);
			content = temp.substring(index + 1,temp.length());
		} else {
			number = "";
			content = temp;
		}
	}

	@Override
	public void action() {
		sendSMS(number, content);
	}
	
	@Override
	public String getDisplay(){
		return activity.getString(R.string.c_Phone) + "\n" + number + "\n" + activity.getString(R.string.Message) + "\n" + content + "\n" ;
	}
	
	@Override
	public String getBookmarkDisplay(){
		return number + " " + content;
	}

}
