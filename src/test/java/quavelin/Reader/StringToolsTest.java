/*
 * Feeds StringTools literal MECARD-style and vCard strings and checks each field it extracts,
 * along with its name, address, digit and replace helpers.
 */
package quavelin.Reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringToolsTest {

	@Test
	public void prefixedFields() {
		// In this card '\;' is a literal semicolon and '\\' a literal backslash (the Java literal
		// doubles each backslash). An empty 'EMAIL:' gives "", while a prefix that is absent gives
		// null.
		String card = "MECARD:N:A\\;B;TEL:1;TEL:2;NOTE:x\\\\y;URL:http://u.org;EMAIL:;;";
		assertEquals("A;B", StringTools.matchSinglePrefixedField("N:", card));
		assertArrayEquals(new String[] { "1", "2" }, StringTools.matchPrefixedField("TEL:", card));
		assertEquals("x\\y", StringTools.matchSinglePrefixedField("NOTE:", card));
		assertEquals("http://u.org", StringTools.matchSinglePrefixedField("URL:", card));
		assertEquals("", StringTools.matchSinglePrefixedField("EMAIL:", card));
		// only at the start of a field
		assertNull(StringTools.matchSinglePrefixedField("L:", card));
		assertNull(StringTools.matchPrefixedField("ADR:", card));
		// Here 'S:' follows a colon rather than a semicolon and still counts as a field start; a
		// final field needs no closing ';'.
		assertEquals("end", StringTools.matchSinglePrefixedField("S:", "WIFI:S:end"));
	}

	@Test
	public void vCardFields() {
		// TEL matches both 'TEL;TYPE=CELL' and the lowercase 'tel', and the URL continued on a
		// line starting with a space is joined into 'long'. An empty EMAIL gives null here, unlike
		// the MECARD case, and with false the NOTE keeps its outer spaces while '\,' still becomes
		// ','.
		String card = "BEGIN:VCARD\r\nN:Doe;John\r\nNOTE: a\\, b \r\nTEL;TYPE=CELL:+1 2\r\ntel:3\r\n"
				+ "EMAIL:\r\nURL:http://x.org/lo\r\n ng\r\nEND:VCARD";
		assertArrayEquals(new String[] { "+1 2", "3" }, StringTools.matchVCardPrefixedField("TEL", card, true));
		assertEquals("Doe;John", StringTools.matchSingleVCardPrefixedField("N", card, true));
		assertEquals(" a, b ", StringTools.matchSingleVCardPrefixedField("NOTE", card, false));
		assertEquals("http://x.org/long", StringTools.matchSingleVCardPrefixedField("URL", card, true));
		assertNull(StringTools.matchVCardPrefixedField("EMAIL", card, true));
		assertNull(StringTools.matchSingleVCardPrefixedField("FN", card, true));
	}

	@Test
	public void namesAddressesDigitsReplace() {
		String[] names = { "Doe;John;Paul;Dr;Jr", "Solo" };
		// Rewrites the array in place: 'Doe;John;Paul;Dr;Jr' becomes 'Dr John Paul Doe Jr', while
		// 'Solo', which has no ';', stays as is, and a null array is accepted.
		StringTools.formatNames(names);
		assertArrayEquals(new String[] { "Dr John Paul Doe Jr", "Solo" }, names);
		StringTools.formatNames(null);
		// Empty parts are dropped and the rest are joined with ', '.
		assertEquals("1 Main St, Paris, France", StringTools.formatAddress(";;1 Main St;Paris;;;France"));
		assertNull(StringTools.formatAddress(null));
		// True only for exactly that many characters, all digits.
		assertTrue(StringTools.isStringOfDigits("19700101", 8));
		assertFalse(StringTools.isStringOfDigits("1970-01-01", 8));
		assertFalse(StringTools.isStringOfDigits("1234567", 8));
		assertEquals("Doe John", StringTools.replace("Doe,John", ",", " "));
	}
}
