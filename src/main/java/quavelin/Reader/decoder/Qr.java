package quavelin.Reader.decoder;

import com.google.zxing.qrcode.QRCodeReader;

/**
 * Finds a QR code in a greyscale frame.
 */
public final class Qr {

	private final QRCodeReader reader = new QRCodeReader();

	public String decode(byte[] grey, int width, int height) {
		return Decoding.decode(reader, grey, width, height);
	}

}
