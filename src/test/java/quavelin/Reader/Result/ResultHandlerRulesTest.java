/*
 * Pins the parse rules of each ResultHandler, looked up by tag through ResultHandlerFactory: the
 * URL and auto-open flag, bookmark labels, place, Wi-Fi, bookmark and contact fields, and the OTP
 * code for fixed input. Tables of inputs are checked case by case, with the input as the failure
 * message.
 */
package quavelin.Reader.Result;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quavelin.Reader.Fresh;

/** The handlers' parse rules, read as the QR screens read them: on a ResultActivity never started. */
@RunWith(RobolectricTestRunner.class)
public class ResultHandlerRulesTest {

	@Before
	public void setUp() {
		Fresh.start();
	}

	private static ResultHandler handler(String tag, String data) {
		return new ResultHandlerFactory(new ResultActivity(), tag, data).getInterface();
	}

	private static String bookmark(String tag, String data) {
		return handler(tag, data).getBookmarkDisplay();
	}

	@Test
	public void urlRules() {
		String[][] cases = { // input, url, forced open
				{ "12345", "12345", "true" },
				{ "www.x.org", "http://www.x.org", "false" },
				{ "shop.example.com/x", "http://shop.example.com/x", "false" },
				{ "URLTO:http://a.org", "http://a.org", "false" },
				{ "ftp://a.org", "ftp://a.org", "false" },
				{ "hello", "hello", "true" },
				{ "http://shortlink.example/ab", "http://shortlink.example/ab", "true" } };
		for (String[] c : cases) {
			ResultHandler h = handler("URL", c[0]);
			assertEquals(c[1], h.getUrl());
			assertEquals(c[0], Boolean.parseBoolean(c[2]), h.forceAutoOpen());
		}
	}

	@Test
	public void messageRules() {
		// The email label is address, space, subject, so a missing subject leaves a trailing
		// space.
		assertEquals("a@b.org Sub", bookmark("EMAIL", "smtp:a@b.org:Sub:Body"));
		assertEquals("a@b.org ", bookmark("EMAIL", "mailto:a@b.org;x"));
		assertEquals("a@b.org ", bookmark("EMAIL", "mailto:a@b.org?subject=Hi"));
		assertEquals("a@b.org Hi", bookmark("EMAIL", "MATMSG:TO: a@b.org;SUB:Hi;;"));
		assertEquals("555 Hi:there", bookmark("SMS", "smsto:555:Hi:there"));
		// With no number the SMS label starts with a space before the message.
		assertEquals(" Hi", bookmark("SMS", "smsto:Hi"));
		assertEquals("123", bookmark("CALL", "tel:123"));
	}

	@Test
	public void placeWifiAndBookmarkRules() {
		ResultHandler geo = handler("GEOLOC", "GEO:1.5,2.5");
		assertEquals("Lat: 1.5 Long: 2.5", geo.getBookmarkDisplay());
		assertEquals("https://maps.google.com/maps?q=1.5,2.5", geo.getUrl());
		// A single coordinate is used for both latitude and longitude.
		assertEquals("Lat: 1.5 Long: 1.5", bookmark("GEOLOC", "geo:1.5"));

		// The backslash escapes the ';' inside the SSID, which comes back unescaped.
		ResultHandlerWifi wifi = (ResultHandlerWifi) handler("WIFI", "WIFI:T:WEP;S:my\\;net;P:x;;");
		assertEquals("my;net", wifi.getSsid());
		assertEquals("x", wifi.getPassword());
		assertEquals("my;net [WEP]", wifi.getBookmarkDisplay());
		// Lowercase "wifi:" with no T field gives an empty type in the brackets.
		assertEquals(" []", bookmark("WIFI", "wifi:S:a;;"));

		assertEquals("T u", bookmark("BOOKMARK", "mebkm:TITLE:T;URL:u;;"));
		// A mixed-case "MeBkm" prefix yields "null null"; the same is pinned for "MeCard" below.
		assertEquals("null null", bookmark("BOOKMARK", "MeBkm:TITLE:T;;"));
	}

	@Test
	public void contactRules() {
		assertEquals("Doe John 1", bookmark("MECARD", "MECARD:N:Doe,John;TEL:1;;"));
		assertEquals("null null", bookmark("MECARD", "MeCard:N:x;;"));
		// The vCard N field is family;given;additional;prefix, giving "Dr John Doe"; FN wins over
		// N and only the first TEL is used.
		assertEquals("Dr John Doe 1", bookmark("VCARD", "BEGIN:VCARD\r\nN:Doe;John;;Dr;\r\nTEL:1\r\nEND:VCARD"));
		assertEquals("Ann 2", bookmark("VCARD", "BEGIN:VCARD\nFN:Ann\nN:B;C\nTEL;CELL:2\nTEL:3\nEND:VCARD"));
	}

	@Test
	public void otpCodeForFixedInput() {
		ResultHandlerOtp otp = (ResultHandlerOtp) handler("OTP", "OTP:xyz");
		// A fixed password always gives this code, so any change to the generator shows up here.
		assertEquals("70 - 6d - 74 - 73 - 37", otp.GenerateCode("abcdef"));
	}
}
