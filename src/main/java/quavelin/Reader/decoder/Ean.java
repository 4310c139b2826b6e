package quavelin.Reader.decoder;

import com.google.zxing.oned.EAN13Reader;

/**
 * Finds an EAN-13 code in a greyscale frame.
 */
public final class Ean {

	private final EAN13Reader reader = new EAN13Reader();

	public String decode(byte[] grey, int width, int height) {
		return Decoding.decode(reader, grey, width, height);
	}

}
