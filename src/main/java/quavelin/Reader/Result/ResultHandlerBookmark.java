/*
 * Handles MEBKM bookmark codes: parse pulls the TITLE: and URL: fields, the action opens the URL
 * and saves it as a browser bookmark, and the display methods join title and url.
 */
package quavelin.Reader.Result;

import android.app.Activity;
import android.provider.Browser;

import quavelin.Reader.StringParserFactory;
import quavelin.Reader.StringTools;

public class ResultHandlerBookmark extends ResultHandler {
	private String title;
	private String url;

	/**
	 * The factory passes an Activity-typed reference, so this constructor is the one it uses.
	 */
	public ResultHandlerBookmark(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.BOOKMARK;
	}

	public ResultHandlerBookmark(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.BOOKMARK;
	}

	@Override
	protected void parse(String rawdata) {
		// Only these two prefixes are read; otherwise title and url stay null and the display text
		// becomes "null" on both lines.
		if (rawdata.startsWith("MEBKM:") || rawdata.startsWith("mebkm:")) {
			title = StringTools.matchSinglePrefixedField("TITLE:", rawdata);
			url = StringTools.matchSinglePrefixedField("URL:", rawdata);
		}
	}

	public void action() {
		openURL(url, 0);
		Browser.saveBookmark(activity, title, url);
	}

	public String getDisplay() {
		return title + "\n" + url;
	}

	public String getBookmarkDisplay() {
		return title + " " + url;
	}

}
