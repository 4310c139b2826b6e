package quavelin.Encoder;

/**
 * <p>
 * Thrown when a barcode was successfully detected and decoded, but was not
 * returned because its format is unsupported in the context it was requested.
 */
public final class FormatException extends ReaderException {

	private static final long serialVersionUID = 1L;

	private FormatException() {
	}

	private static final FormatException instance = new FormatException();

	public static FormatException getFormatInstance() {
		return instance;
	}

}
