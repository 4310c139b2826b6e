/*
 * Decodes camera frames on its own looper thread. run() prepares a Looper and installs a handler
 * that takes decode and quit messages. decode turns the frame into greyscale bytes through
 * CameraManager's luminance source, then tries EAN, QR and Data Matrix in that order, running each
 * only if enabled and stopping at the first non-empty result. It posts decode_succeeded with
 * [text, type], or decode_failed, to CaptureActivity's handler. getHandler returns null until
 * run() has created the handler.
 */
package quavelin.Reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import quavelin.Reader.Camera.CameraManager;
import quavelin.Reader.decoder.Datamatrix;
import quavelin.Reader.decoder.Ean;
import quavelin.Reader.decoder.Qr;

final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CaptureActivity activity;
	private Handler handler;
	private final Ean eanReader;
	private final Qr qrReader;
	private final Datamatrix datamatrixReader;
	/**
	 * These flags are read from QuavelinStorage once, at construction, so a settings change does
	 * not reach a thread that is already running.
	 */
	private final boolean eanEnabled;
	private final boolean qrEnabled;
	private final boolean dmEnabled;

	DecodeThread(CaptureActivity activity, String decodeMode) {
		this.activity = activity;
		qrEnabled = QuavelinStorage.get(activity).qrEnabled();
		eanEnabled = QuavelinStorage.get(activity).eanEnabled();
		dmEnabled = QuavelinStorage.get(activity).dmEnabled();
		datamatrixReader = new Datamatrix();
		eanReader = new Ean();
		qrReader = new Qr();
	}

	Handler getHandler() {
		return handler;
	}

	@Override
	public void run() {
		// Looper.prepare must come before the Handler is created on this thread, or the handler
		// has no looper to bind to.
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case R.id.decode:
					// The frame bytes travel in obj, with the width in arg1 and the height in
					// arg2.
					decode((byte[]) message.obj, message.arg1, message.arg2);
					break;
				case R.id.quit:
					// Quitting the looper makes Looper.loop return, so run() ends and the thread
					// stops.
					Looper.myLooper().quit();
					break;
				}
			}
		};
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		String result = "";
		String bctype = "";
		boolean success = false;
		String msg[] = { "", "" };
		BaseLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		byte[] img;
		try {
			img = source.getRgbGreyscaleByteArray();

			if (eanEnabled) {
				result = eanReader.decode(img, source.getWidth(), source.getHeight());
			} else {
				result = "";
			}
			// An empty string means the reader found nothing. For example, an EAN pass that
			// returns "" falls through to the QR reader.
			if (result.compareTo("") != 0) {// EAN13 OK
				success = true;
				bctype = "EAN13";
			} else {
				if (qrEnabled) {
					result = qrReader.decode(img, source.getWidth(), source.getHeight());
				} else {
					result = "";
				}
				if (result.compareTo("") != 0) {// QRcode OK
					success = true;
					bctype = "QR";
				} else {
					if (dmEnabled) {
						result = datamatrixReader.decode(img, source.getWidth(), source.getHeight());
					} else {
						result = "";
					}
					if (result.compareTo("") != 0) {
						success = true;
						bctype = "DATAMATRIX";
					}
				}
			}
		} catch (Exception e) {
		}

		if (success) {
			msg[0] = result;
			msg[1] = bctype;

			
			// The two-element array goes in obj, holding the decoded text and its type name:
			// EAN13, QR or DATAMATRIX.
			Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, msg);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
			message.sendToTarget();
		}
	}

}
