package quavelin.Reader.Camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import quavelin.Reader.BaseLuminanceSource;
import quavelin.Reader.PlanarYUVLuminanceSource;
import quavelin.Reader.QuavelinStorage;

/**
 * Owns the camera: opens it on a preview surface, runs the preview and hands one preview frame
 * at a time to whoever asked for it.
 */
public final class CameraManager {

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 480;
	private static final int MAX_FRAME_HEIGHT = 360;

	private static CameraManager cameraManager;

	private Context context;
	private Camera camera;
	private Camera.Size previewSize;
	private Rect framingRect;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	/**
	 * One-shot: the frame goes to the handler that asked for it, then nobody until the next request.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {
			Handler handler = previewHandler;
			previewHandler = null;
			if (handler != null) {
				handler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
			}
		}
	};

	private CameraManager() {
	}

	/**
	 * Each scanner screen passes itself; the one manager serves the latest.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		cameraManager.context = context;
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				throw new IOException(e.toString());
			}
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			previewSize = camera.getParameters().getPreviewSize();
			// The flash icon shows the stored flag, so the torch follows it.
			if (context instanceof Activity && QuavelinStorage.get((Activity) context).flashEnabled()) {
				enableTorch(true);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * The next preview frame is sent to handler as message, with arg1/arg2 the frame's width and
	 * height and obj its NV21 bytes.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void enableTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes != null && modes.contains(mode)) {
				parameters.setFlashMode(mode);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * The area to aim at, in screen pixels: three quarters of the screen, within bounds, centred.
	 * Null while the camera is closed.
	 */
	public Rect getFramingRect() {
		if (framingRect == null && camera != null) {
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			int width = Math.max(MIN_FRAME_WIDTH, Math.min(MAX_FRAME_WIDTH, screen.widthPixels * 3 / 4));
			int height = Math.max(MIN_FRAME_HEIGHT, Math.min(MAX_FRAME_HEIGHT, screen.heightPixels * 3 / 4));
			int left = (screen.widthPixels - width) / 2;
			int top = (screen.heightPixels - height) / 2;
			framingRect = new Rect(left, top, left + width, top + height);
		}
		return framingRect;
	}

	/**
	 * Wraps a preview frame, cropped to the framing rect mapped from screen to preview pixels.
	 */
	public BaseLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = new Rect(getFramingRect());
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		rect.left = Math.max(0, rect.left * width / screen.widthPixels);
		rect.right = Math.min(width, rect.right * width / screen.widthPixels);
		rect.top = Math.max(0, rect.top * height / screen.heightPixels);
		rect.bottom = Math.min(height, rect.bottom * height / screen.heightPixels);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
	}

}
