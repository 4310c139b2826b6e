package quavelin.Reader;

/**
 * Bundle keys for the contact data that is turned into a QR code.
 */
public final class Contents {
	private Contents() {
	}

	/** Keys of a contact's phone numbers, in the order they are read. */
	public static final String[] PHONE_KEYS = { "phone", "secondary_phone", "tertiary_phone" };

	/** Keys of a contact's email addresses, in the order they are read. */
	public static final String[] EMAIL_KEYS = { "email", "secondary_email", "tertiary_email" };
}
