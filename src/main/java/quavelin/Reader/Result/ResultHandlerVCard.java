/*
 * Reads a vCard block into single contact fields for display, bookmarking and adding a contact.
 * parse takes the formatted name, falling back to the structured name, plus the first phone number
 * and email. Single fields such as note, address, organisation, title and URL are read, and null
 * results become "". getDisplay prints the non-empty fields and action passes them to addContact.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;
import quavelin.Reader.StringTools;

public class ResultHandlerVCard extends ResultHandler {

	String phoneNumber;
	String email;
	String name;
	String note;
	String address;
	String birthday;
	String title;
	String org;
	String url;

	public ResultHandlerVCard(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.VCARD;
	}
	
	public ResultHandlerVCard(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.VCARD;
	}

	@Override
	public boolean isLeftText() {
		return true;
	}

	@Override
	protected void parse(String rawText) {
		// Anything that does not start with BEGIN:VCARD leaves all fields unset.
		if (rawText == null || !rawText.startsWith("BEGIN:VCARD")) {
			return;
		}
		String[] names = StringTools.matchVCardPrefixedField("FN",rawText,true);
		if (names == null) {
			// When no FN field is found, the N field is used instead and passed through
			// formatNames before its first entry is taken.
			names = StringTools.matchVCardPrefixedField("N", rawText, true);
			StringTools.formatNames(names);
		}
		// Multi-valued fields keep only their first entry; a missing or empty result becomes "".
		if (names != null && names.length > 0) {
			name = names[0];
		} else {
			name = "";
		}

		String[] phoneNumbers = StringTools.matchVCardPrefixedField("TEL",rawText,true);
		if (phoneNumbers != null && phoneNumbers.length > 0) {
			phoneNumber = phoneNumbers[0];
		} else {
			phoneNumber = "";
		}
		

		String[] emails = StringTools.matchVCardPrefixedField("EMAIL", rawText,true);
		if (emails != null && emails.length > 0) {
			email = emails[0];
		} else {
			email = "";
		}

		note = normalizeNullString(StringTools.matchSingleVCardPrefixedField("NOTE",rawText,false));
		address = normalizeNullString(StringTools.matchSingleVCardPrefixedField("ADR",rawText,true));
		// The address is formatted after it is read and then normalised again, so the field ends
		// as "" when formatAddress yields null.
		address = normalizeNullString(StringTools.formatAddress(address));
		org = normalizeNullString(StringTools.matchSingleVCardPrefixedField("ORG",rawText,true));
		
		birthday = StringTools.matchSingleVCardPrefixedField("BDAY",rawText,true);
		// A birthday is kept only when it passes the eight-digit check, such as 12345678. Any
		// other value found becomes "", and a missing one stays null.
		if (birthday != null && !StringTools.isStringOfDigits(birthday, 8)) {
			birthday = "";
		}
		
		title = normalizeNullString(StringTools.matchSingleVCardPrefixedField("TITLE",rawText,true));
		url = normalizeNullString(StringTools.matchSingleVCardPrefixedField("URL",rawText,true));		
	}
	
	private String normalizeNullString(String str) {
		return str == null ? "" : str;
	}

	@Override
	public void action() {
		addContact(new String[] { name }, new String[] { phoneNumber },
				new String[] { email }, note, address, url, "");
	}

	@Override
	public String getDisplay() {
		String res = "";
		
		if (name.compareTo("") != 0) {
			res += activity.getString(R.string.c_Name) + ": " + name + "\n";
		}
		
		if (phoneNumber.compareTo("") != 0) {
			res += activity.getString(R.string.c_Phone) + ": " + phoneNumber + "\n";
		}
		
		if (email.compareTo("") != 0) {
			res += activity.getString(R.string.c_Email) + ": " + email + "\n";
		}
		
		if (url.compareTo("") != 0) {
			res += activity.getString(R.string.c_Url) + ": " + url + "\n";
		}
		
		if (address.compareTo("") != 0) {
			res += activity.getString(R.string.c_Address) + ": " + address + "\n";
		}
		
		if (note.compareTo("") != 0) {
			res += activity.getString(R.string.c_Note) + ": " + note + "\n";
		}
		
		return res;
	}
	
	@Override
	public String getBookmarkDisplay(){
		return name + " " + phoneNumber;
	}
}
