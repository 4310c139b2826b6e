package quavelin.Reader.decoder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs one zxing reader over a greyscale image (one byte per pixel, row by row).
 */
final class Decoding {

	private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	static {
		HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	private Decoding() {
	}

	/**
	 * Returns the decoded text, or "" when the reader finds no code.
	 */
	static String decode(Reader reader, byte[] grey, int width, int height) {
		// A greyscale image is exactly the Y plane zxing's planar source reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
		} catch (ReaderException e) {
			return "";
		} finally {
			reader.reset();
		}
	}

}
