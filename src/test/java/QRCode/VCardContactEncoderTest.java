/*
 * Checks, under Robolectric, the two strings VCardContactEncoder.encode returns: the vCard 3.0
 * text first, and the readable display text second.
 */
package QRCode;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCardContactEncoderTest {

	@Test
	public void skipsEmptyValuesAndEscapesVCardText() {
		String[] r = new VCardContactEncoder().encode(Arrays.asList("Ann Lee", null, ""), null,
				Collections.singleton("1 Main St, Springfield"), Arrays.asList("+33 1 23", null, " "),
				Arrays.asList("ann@example.org"), "", "a;b\\c\nd");
		// Null, empty and blank values are left out; the comma, the semicolon and the backslash
		// get a backslash, and a newline becomes \n.
		assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nADR:1 Main St\\, Springfield\nTEL:+33 1 23\n"
				+ "EMAIL:ann@example.org\nNOTE:a\\;b\\\\c\\nd\nEND:VCARD\n", r[0]);
		// The display text keeps the raw values unescaped, one per line.
		assertEquals("Ann Lee\n1 Main St, Springfield\n+33 1 23\nann@example.org\na;b\\c\nd", r[1]);
	}

	@Test
	public void noValuesGiveAnEmptyDisplay() {
		String[] r = new VCardContactEncoder().encode(Collections.singleton((String) null), null,
				Collections.singleton((String) null), Arrays.asList((String) null, null),
				Collections.<String>emptyList(), null, null);
		// With nothing to encode, only the BEGIN, VERSION and END lines remain.
		assertEquals("BEGIN:VCARD\nVERSION:3.0\nEND:VCARD\n", r[0]);
		assertEquals("", r[1]);
	}
}
