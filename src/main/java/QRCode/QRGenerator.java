package QRCode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Hashtable;

import quavelin.Encoder.BarcodeFormat;
import quavelin.Encoder.BitMatrix;
import quavelin.Encoder.EncodeHintType;
import quavelin.Encoder.QRCodeWriter;
import quavelin.Encoder.WriterException;

/**
 * Draws QR codes as bitmaps, black on white.
 */
public final class QRGenerator {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private QRGenerator() {
	}

	/**
	 * Returns a square bitmap of the QR code for text, as wide as the screen's short side (the
	 * zoom view shows it at full width; the caption strip is drawn under it at that width).
	 * Returns null when the text cannot be encoded (too long).
	 */
	public static Bitmap getQRCodeBitmap(String text) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int size = Math.min(dm.widthPixels, dm.heightPixels);

		Hashtable<EncodeHintType, Object> hints = null;
		if (!isLatin1(text)) {
			hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		}
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			Log.w("QR CODE", "Couldn't encode QR code: " + e.getMessage());
			return null;
		}

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	// QR byte mode defaults to ISO-8859-1; other text needs UTF-8.
	private static boolean isLatin1(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xFF) {
				return false;
			}
		}
		return true;
	}
}
