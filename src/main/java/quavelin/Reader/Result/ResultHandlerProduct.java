/*
 * Handles a scanned product code by keeping the raw text unchanged. parse does nothing, display
 * and bookmark show the text, and action opens it with type 1, with auto-open allowed.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.StringParserFactory;

public class ResultHandlerProduct extends ResultHandler {
	

	public ResultHandlerProduct(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.PRODUCT;
	}
	
	public ResultHandlerProduct(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.PRODUCT;
	}
	
	

	@Override
	protected void parse(String rawdata) {

	}

	@Override
	public boolean canUseAutoOpen() {
		return true;
	}
	

	@Override
	public void action() {
		openURL(data,1);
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
