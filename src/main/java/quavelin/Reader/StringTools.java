package quavelin.Reader;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fields of scanned texts: "KEY:value;" fields (MECARD, MEBKM, MATMSG, WIFI) and vCard
 * lines, and makes vCard names and addresses readable.
 */
public class StringTools {

	/**
	 * First value of a "KEY:value;" field, or null when there is none.
	 */
	public static String matchSinglePrefixedField(String prefix, String rawText) {
		String[] values = matchPrefixedField(prefix, rawText);
		return values == null ? null : values[0];
	}

	/**
	 * Every value of the "KEY:value;" fields named prefix (e.g. "TEL:"), or null when there is none.
	 * A field starts after ':' or ';'; its value ends at an unescaped ';' or at the end, and a
	 * backslash keeps the next character as it is ("\;" gives ";").
	 */
	public static String[] matchPrefixedField(String prefix, String rawText) {
		if (rawText == null)
			return null;
		List<String> values = new ArrayList<String>();
		int max = rawText.length();
		int i = 0;
		while ((i = rawText.indexOf(prefix, i)) >= 0) {
			char before = i > 0 ? rawText.charAt(i - 1) : ';';
			if ((before != ':' && before != ';') || isEscaped(rawText, i - 1)) {
				i++;
				continue;
			}
			StringBuilder value = new StringBuilder();
			int j = i + prefix.length();
			for (; j < max; j++) {
				char c = rawText.charAt(j);
				if (c == '\\' && j + 1 < max) {
					value.append(rawText.charAt(++j));
				} else if (c == ';') {
					break;
				} else {
					value.append(c);
				}
			}
			values.add(value.toString());
			i = j;
		}
		return values.isEmpty() ? null : values.toArray(new String[values.size()]);
	}

	// True when the character at i follows an odd number of backslashes
	private static boolean isEscaped(String text, int i) {
		int n = 0;
		while (i - 1 - n >= 0 && text.charAt(i - 1 - n) == '\\')
			n++;
		return n % 2 == 1;
	}

	public static String matchSingleVCardPrefixedField(String prefix, String rawText, boolean trim) {
		String[] values = matchVCardPrefixedField(prefix, rawText, trim);
		return values == null ? null : values[0];
	}

	/**
	 * Values of the vCard lines named prefix ("TEL:..." or "TEL;TYPE=CELL:..."), folded lines
	 * joined, escapes undone; empty values are skipped. Null when there is none.
	 */
	public static String[] matchVCardPrefixedField(String prefix, String rawText, boolean trim) {
		if (rawText == null)
			return null;
		String unfolded = rawText.replaceAll("\r\n|\r", "\n").replaceAll("\n[ \t]", "");
		List<String> values = new ArrayList<String>();
		int n = prefix.length();
		for (String line : unfolded.split("\n")) {
			if (line.length() <= n || !line.regionMatches(true, 0, prefix, 0, n))
				continue;
			char next = line.charAt(n);
			int colon = line.indexOf(':', n);
			if ((next != ':' && next != ';') || colon < 0)
				continue;
			String value = unescape(line.substring(colon + 1));
			if (trim)
				value = value.trim();
			if (value.length() > 0)
				values.add(value);
		}
		return values.isEmpty() ? null : values.toArray(new String[values.size()]);
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char e = s.charAt(++i);
				sb.append(e == 'n' || e == 'N' ? '\n' : e);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Rewrites structured names "Last;First;Middle;Prefix;Suffix" in place as
	 * "Prefix First Middle Last Suffix", leaving out empty parts.
	 */
	public static void formatNames(String[] names) {
		if (names == null)
			return;
		int[] order = { 3, 1, 2, 0, 4 };
		for (int i = 0; i < names.length; i++) {
			String[] parts = names[i].split(";", -1);
			StringBuilder sb = new StringBuilder();
			for (int k : order) {
				if (k < parts.length && parts[k].trim().length() > 0) {
					if (sb.length() > 0)
						sb.append(' ');
					sb.append(parts[k].trim());
				}
			}
			names[i] = sb.toString();
		}
	}

	/**
	 * Joins the non-empty parts of an ADR value ("box;ext;street;city;region;code;country") with ", ".
	 */
	public static String formatAddress(String address) {
		if (address == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String part : address.split(";")) {
			if (part.trim().length() > 0) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * True when s is exactly length digits.
	 */
	public static boolean isStringOfDigits(String s, int length) {
		if (s == null || s.length() != length)
			return false;
		for (int i = 0; i < length; i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}
}
