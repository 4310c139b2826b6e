package tools.Base64;

/**
 * Base64 encoding, handed on to java.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
