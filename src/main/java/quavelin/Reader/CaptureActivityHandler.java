package quavelin.Reader;

import android.os.Handler;
import android.os.Message;

import quavelin.Reader.Camera.CameraManager;

/**
 * The scanner's handler on the main thread. It starts the decode thread and the preview, asks
 * the camera for one frame at a time for that thread, and passes a decoded result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;

	/**
	 * With scan false the preview runs but no frame is asked for.
	 */
	CaptureActivityHandler(CaptureActivity activity, String decodeMode, boolean scan) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeMode);
		decodeThread.start();
		// Frames go to the thread's handler, which exists once its run() has built it.
		while (decodeThread.getHandler() == null) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
		CameraManager.get().startPreview();
		if (scan) {
			requestFrame();
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode_succeeded:
			activity.handleDecode((String[]) message.obj);
			break;
		case R.id.decode_failed:
			activity.animateScan();
			requestFrame();
			break;
		}
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		activity.drawViewfinder();
	}

	/**
	 * Stops the preview and the decode thread, and drops answers still queued.
	 */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

}
