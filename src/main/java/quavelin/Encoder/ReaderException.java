package quavelin.Encoder;

/**
 * The general exception class throw when something goes wrong during decoding
 * of a barcode. This includes, but is not limited to, failing checksums /
 * error correction algorithms, being unable to locate finder timing patterns,
 * and so on.
 */
public abstract class ReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	ReaderException() {
	}

	// Stack traces are never filled in
	@Override
	public final Throwable fillInStackTrace() {
		return null;
	}
}
