package quavelin.Reader;

/**
 * Class which contains constants for Intent messages used to start a scan.
 */

public final class Intents {
	private Intents() {
	}

	/**
	 * Barcode Scanner-related intent messages.
	 */
	public static final class Scan {
		/**
		 * Activity action when scanning a barcode.
		 */
		public static final String ACTION = "quavelin.Reader.SCAN";
		/**
		 * Extra names. Their values are concatenated into the decode mode in the order EAN13,
		 * DATAMATRIX, QRCODE.
		 */
		public static final String EAN13 = "EAN13";
		public static final String DATAMATRIX = "DATAMATRIX";
		public static final String QRCODE = "QRCODE";
		public static final String ID = "ID";

		private Scan() {
		}
	}
}
