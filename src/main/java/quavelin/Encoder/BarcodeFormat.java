package quavelin.Encoder;

/**
 * The barcode formats a Writer can be asked for. Only QR codes are generated here.
 */
public enum BarcodeFormat {

	/** QR Code 2D barcode format. */
	QR_CODE
}
