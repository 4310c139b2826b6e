/*
 * Declares a single-method contract that turns one string into another.
 */
package QRCode;

interface Formatter {
	public String format(String str);
}
