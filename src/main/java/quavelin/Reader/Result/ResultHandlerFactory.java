package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.StringParserFactory;

public class ResultHandlerFactory {
	//ResultHandler Interface
	ResultHandler resulthandler;

	public ResultHandlerFactory(Activity aResult, String tag, String data) {
		// compareTo returning 0 means an exact, case-sensitive match; a null tag throws here.
		if (tag.compareTo(StringParserFactory.BOOKMARK) == 0) {
			resulthandler = new ResultHandlerBookmark(aResult, data);
		} else if (tag.compareTo(StringParserFactory.CALL) == 0) {
			resulthandler = new ResultHandlerCall(aResult, data);
		} else if (tag.compareTo(StringParserFactory.COPYRIGHT) == 0) {
			resulthandler = new ResultHandlerText(aResult, data);
		} else if (tag.compareTo(StringParserFactory.WIFI) == 0) {
			resulthandler = new ResultHandlerWifi(aResult, data);
		} else if (tag.compareTo(StringParserFactory.EMAIL) == 0) {
			resulthandler = new ResultHandlerEmail(aResult, data);
		} else if (tag.compareTo(StringParserFactory.IMAGE) == 0) {
			resulthandler = new ResultHandlerText(aResult, data);
		} else if (tag.compareTo(StringParserFactory.MECARD) == 0) {
			resulthandler = new ResultHandlerMeCard(aResult, data);
		} else if (tag.compareTo(StringParserFactory.OTP) == 0) {
			resulthandler = new ResultHandlerOtp(aResult, data);
		} else if (tag.compareTo(StringParserFactory.PRODUCT) == 0) {
			resulthandler = new ResultHandlerProduct(aResult, data);
		} else if (tag.compareTo(StringParserFactory.SHORTCODE) == 0) {
			resulthandler = new ResultHandlerText(aResult, data);
		} else if (tag.compareTo(StringParserFactory.SMS) == 0) {

			resulthandler = new ResultHandlerSMS(aResult, data);
		} else if (tag.compareTo(StringParserFactory.TEXT) == 0) {
			resulthandler = new ResultHandlerText(aResult, data);
		} else if (tag.compareTo(StringParserFactory.URL) == 0) {
			resulthandler = new ResultHandlerUrl(aResult, data);
		} else if (tag.compareTo(StringParserFactory.VCARD) == 0) {
			resulthandler = new ResultHandlerVCard(aResult, data);
		} else if (tag.compareTo(StringParserFactory.GEOLOC) == 0) {
			resulthandler = new ResultHandlerGeoloc(aResult, data);

		}
		// If the tag matches none of the constants, resulthandler stays null and this call throws
		// a NullPointerException.
		resulthandler.parse(data);
	}
	
	public ResultHandler getInterface(){
		return resulthandler;
	}
}
