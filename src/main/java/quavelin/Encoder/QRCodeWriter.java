/*
 * Adapts the zxing core QR writer to this package's types. The format is checked, the two
 * supported hints are copied into a zxing hint map, and zxing does the encoding. Its matrix is
 * then copied module by module into a quavelin BitMatrix, and a zxing WriterException is rethrown
 * as this package's WriterException.
 */
package quavelin.Encoder;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Writes QR codes: the encoding is done by com.google.zxing:core, the result is handed back as a
 * quavelin.Encoder.BitMatrix. Hints: CHARACTER_SET (a charset name) and ERROR_CORRECTION (L, M, Q, H
 * or a zxing ErrorCorrectionLevel).
 */
public final class QRCodeWriter implements Writer {

	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
			throws WriterException {
		// Null hints leave the zxing hint map empty, so zxing's own defaults apply.
		return encode(contents, format, width, height, null);
	}

	@SuppressWarnings("rawtypes")
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Hashtable hints) throws WriterException {
		if (format != BarcodeFormat.QR_CODE) {
			throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
		}
		Map<com.google.zxing.EncodeHintType, Object> zhints =
				new EnumMap<com.google.zxing.EncodeHintType, Object>(com.google.zxing.EncodeHintType.class);
		// Hint keys other than these two are ignored, and the values of these two are passed to
		// zxing unchanged.
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
				zhints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, hints.get(EncodeHintType.CHARACTER_SET));
			}
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				zhints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, hints.get(EncodeHintType.ERROR_CORRECTION));
			}
		}
		com.google.zxing.common.BitMatrix zmatrix;
		try {
			zmatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(contents,
					com.google.zxing.BarcodeFormat.QR_CODE, width, height, zhints);
		} catch (com.google.zxing.WriterException e) {
			// Only the message is carried into the new exception.
			throw new WriterException(e.getMessage());
		}
		// The copy takes zxing's dimensions, and callers read these back. Only dark modules need
		// setting, since a new BitMatrix starts with every module light.
		BitMatrix matrix = new BitMatrix(zmatrix.getWidth(), zmatrix.getHeight());
		for (int y = 0; y < zmatrix.getHeight(); y++) {
			for (int x = 0; x < zmatrix.getWidth(); x++) {
				if (zmatrix.get(x, y)) {
					matrix.set(x, y);
				}
			}
		}
		return matrix;
	}
}
