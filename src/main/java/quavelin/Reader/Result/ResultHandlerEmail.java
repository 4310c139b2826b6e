/*
 * Reads an email from smtp:, MATMSG: or mailto: text, in either letter case, into recipient,
 * subject and body, which the action passes to sendEmail and the display methods join. Text with
 * none of these prefixes leaves all three null.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.StringParserFactory;
import quavelin.Reader.StringTools;

public class ResultHandlerEmail extends ResultHandler {

	private String eTO ;
	private String eSubject;
	private String eBody;

	public ResultHandlerEmail(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.EMAIL;
	}

	public ResultHandlerEmail(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.EMAIL;
	}
	protected void parse(String rawdata) {

		if (rawdata.startsWith("smtp:")||rawdata.startsWith("SMTP:")) {

			String temp = rawdata.substring("smtp:".length());

			int index = temp.indexOf(":");
			if (index == -1)
				eTO = "";
			else
				eTO = temp.substring(0, index);

			temp = temp.substring(index + 1, temp.length());

			index = temp.indexOf(":");
			if (index == -1) {
				eSubject = "";
				eBody = temp;
			} else {
				eSubject = temp.substring(0, index);
				eBody = temp.substring((index + 1), temp.length());

			}
		} else if (rawdata.startsWith("matmsg:")||rawdata.startsWith("MATMSG:")) {

			String[] mailTo = StringTools.matchPrefixedField("TO:", rawdata);
			// Only the first TO value is used, with one leading space removed.
			String mail = mailTo[0];

			if (mail.startsWith(" "))
				mail = mail.substring(1, mail.length());
			eTO = mail;
			eSubject = StringTools.matchSinglePrefixedField("SUB:", rawdata);
			eBody = StringTools.matchSinglePrefixedField("BODY:", rawdata);

		} else if (rawdata.startsWith("mailto:")||rawdata.startsWith("MAILTO:")) {
			String temp = rawdata.substring("mailto:".length());
			// The address ends at a ';' or at the '?' of a query such as ?subject=
			int index = temp.replace('?', ';').indexOf(";");
			if (index == -1)
				eTO = temp;
			else
				eTO = temp.substring(0, index);

			eSubject = "";
			eBody = "";
		}

	}

	public void action() {
		sendEmail(eTO, eSubject, eBody);
	}

	/* Process text */
	public String getDisplay() {
		return eTO + "\n" + eSubject + "\n" + eBody ;
	}
	public String getBookmarkDisplay() {
		return eTO + " " + eSubject;
	}

}
