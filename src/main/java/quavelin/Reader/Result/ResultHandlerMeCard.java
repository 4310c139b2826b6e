/*
 * Reads a MECARD contact string into separate fields for display, bookmarking and adding a
 * contact. parse pulls each field by its prefix and turns absent ones into empty strings.
 * getDisplay prints only the non-empty fields, and action hands name, phone, email, note, address
 * and URL to addContact. Fields are set only when the text starts with MECARD: or mecard:.
 */
package quavelin.Reader.Result;

import android.app.Activity;

import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;
import quavelin.Reader.StringTools;

public class ResultHandlerMeCard extends ResultHandler {
	private String mail;
	private String tel;
	private String tel_av;
	private String name;
	private String bday;
	private String note;
	private String adr;
	private String url;
	private String nickname;

	public ResultHandlerMeCard(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.MECARD;
	}
	
	public ResultHandlerMeCard(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.MECARD;
	}
	

	@Override
	protected void parse(String rawdata) {
		// Only these two spellings of the prefix are accepted; any other text leaves every field
		// unset.
		if (rawdata.startsWith("MECARD:") || rawdata.startsWith("mecard:")) {
			name = StringTools.matchSinglePrefixedField("N:",rawdata);
			// Each missing field becomes "" rather than null, which getDisplay relies on when it
			// calls compareTo on each field.
			if (name == null) {
				name = "";
			}
			
			tel = StringTools.matchSinglePrefixedField("TEL:",rawdata);
			if (tel == null) {
				tel = "";
			}
			
			tel_av = StringTools.matchSinglePrefixedField("TEL-AV:",rawdata);
			if (tel_av == null) {
				tel_av = "";
			}
			
			mail = StringTools.matchSinglePrefixedField("EMAIL:",rawdata);
			if (mail == null) {
				mail = "";
			}
			
			note = StringTools.matchSinglePrefixedField("NOTE:",rawdata);
			if (note == null) {
				note = "";
			}
			
			bday = StringTools.matchSinglePrefixedField("BDAY:",rawdata);
			if (bday == null) {
				bday = "";
			}
			
			adr = StringTools.matchSinglePrefixedField("ADR:",rawdata);			
			if (adr == null) {
				adr = "";
			}
			
			url = StringTools.matchSinglePrefixedField("URL:",rawdata);
			if (url == null) {
				url = "";
			}
			
			nickname = StringTools.matchSinglePrefixedField("NICKNAME:",rawdata);
			if (nickname == null) {
				nickname = "";
			}
			
			// Commas that separate name parts or address parts become spaces, so "Doe,John"
			// displays as "Doe John".
			name = StringTools.replace(name,",", " ");			
			adr = StringTools.replace(adr,",", " ");
		}
	}

	@Override
	public void action() {
		// Name, phone and email each go in as a one-element array, and the last argument is passed
		// empty.
		addContact(new String[] { name }, new String[] { tel },
				new String[] { mail }, note, adr, url, "");
	}

	@Override
	public boolean isLeftText() {
		return true;
	}

	@Override
	public String getDisplay() {
		// A line is added only for a non-empty field, as "label: value" ending in a newline, so a
		// card with only a name yields one line.
		String res = "";

		if (name.compareTo("") != 0) {
			res += activity.getString(R.string.c_Name) + ": " + name + "\n";
		}

		if (tel.compareTo("") != 0) {
			res += activity.getString(R.string.c_Phone) + ": " + tel + "\n";
		}

		if (mail.compareTo("") != 0) {
			res += activity.getString(R.string.c_Email) + ": " + mail + "\n";
		}

		if (url.compareTo("") != 0) {
			res += activity.getString(R.string.c_Url) + ": " + url + "\n";
		}

		if (adr.compareTo("") != 0) {
			res += activity.getString(R.string.c_Address) + ": " + adr + "\n";
		}

		if (note.compareTo("") != 0) {
			res += activity.getString(R.string.c_Note) + ": " + note + "\n";
		}

		return res;
	}
	
	@Override
	public String getBookmarkDisplay(){
		return name + " " + tel ;
	}

}
