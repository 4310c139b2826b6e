package quavelin.Encoder;

/**
 * EncodeHintType are options to specify to the EncodeFactory to tell it how it
 * should come to its encode decisions.
 */
public final class EncodeHintType {

	private EncodeHintType() {
	}

	/** Specifies what degree of error correction to use, for example in QR Codes. * */
	public static final EncodeHintType ERROR_CORRECTION = new EncodeHintType();

	/** Specifies what character encoding to use where applicable. * */
	public static final EncodeHintType CHARACTER_SET = new EncodeHintType();
}
