package quavelin.Reader.decoder;

import com.google.zxing.datamatrix.DataMatrixReader;

/**
 * Finds a Data Matrix code in a greyscale frame.
 */
public final class Datamatrix {

	private final DataMatrixReader reader = new DataMatrixReader();

	public String decode(byte[] grey, int width, int height) {
		return Decoding.decode(reader, grey, width, height);
	}

}
