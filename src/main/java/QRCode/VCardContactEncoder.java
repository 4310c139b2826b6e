package QRCode;

import java.util.Collection;
import java.util.Collections;

/**
 * Builds the vCard text of a contact and the text shown for it. Null and empty values are left
 * out; vCard values are escaped, shown values are not.
 */
public final class VCardContactEncoder {

	private static final char TERMINATOR = '\n';

	/** vCard 3.0 text escaping: backslash, comma and semicolon get a backslash, a new line becomes \n. */
	private static final Formatter VCARD_FIELD = new Formatter() {
		public String format(String str) {
			StringBuilder sb = new StringBuilder(str.length() + 8);
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c == '\\' || c == ',' || c == ';') {
					sb.append('\\').append(c);
				} else if (c == '\n') {
					sb.append("\\n");
				} else if (c != '\r') {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	};

	/**
	 * Returns {vCard text, display text}. The display text is "" when every value is empty.
	 */
	public String[] encode(Collection<String> names, String organization, Collection<String> addresses,
			Collection<String> phones, Collection<String> emails, String url, String note) {
		StringBuilder vcard = new StringBuilder(100);
		StringBuilder display = new StringBuilder(100);
		vcard.append("BEGIN:VCARD").append(TERMINATOR);
		vcard.append("VERSION:3.0").append(TERMINATOR);
		appendAll(vcard, display, "FN", names);
		appendAll(vcard, display, "ORG", Collections.singleton(organization));
		appendAll(vcard, display, "ADR", addresses);
		appendAll(vcard, display, "TEL", phones);
		appendAll(vcard, display, "EMAIL", emails);
		appendAll(vcard, display, "URL", Collections.singleton(url));
		appendAll(vcard, display, "NOTE", Collections.singleton(note));
		vcard.append("END:VCARD").append(TERMINATOR);
		return new String[] { vcard.toString(), display.toString().trim() };
	}

	private static void appendAll(StringBuilder vcard, StringBuilder display, String prefix,
			Collection<String> values) {
		if (values == null) {
			return;
		}
		for (String value : values) {
			if (value == null) {
				continue;
			}
			value = value.trim();
			if (value.length() == 0) {
				continue;
			}
			vcard.append(prefix).append(':').append(VCARD_FIELD.format(value)).append(TERMINATOR);
			display.append(value).append(TERMINATOR);
		}
	}
}
