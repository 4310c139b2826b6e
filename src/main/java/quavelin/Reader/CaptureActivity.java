/*
 * Runs the camera scanning screen and keeps the camera, the decode handler and the result hand-off
 * in step. Camera setup waits for the preview surface: onResume opens the camera at once if a
 * surface already exists, and otherwise surfaceCreated opens it. initCamera opens the driver
 * through CameraManager and creates a CaptureActivityHandler once. handleDecode receives the
 * decoded text and type, plays a beep and vibrates, finishes, and posts the result to
 * QuavelinMainActivity's static handler. onPause stops the handler, nulls it and closes the
 * driver, so every resume starts with a fresh handler. The torch on/off state lives in
 * QuavelinStorage.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

import quavelin.Reader.Camera.CameraManager;
import quavelin.nfc.NfcForeground;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Created only in initCamera when null, and quit and nulled in onPause; DecodeThread posts its
	 * results to it through getHandler.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Built from three extras joined by ";"; a missing extra concatenates as the text null, so a
	 * bare scan intent gives "null;null;null".
	 */
	private String decodeMode;
	private boolean vibrate;
	/**
	 * Holds the decoded text at index 0 and the barcode type at index 1; handleDecode replaces the
	 * whole array with the one the decoder produced.
	 */
	private String[] lastResult = { "", "" };
	private ImageView imScanning;
	private int indexscanimage = 0;
	private ImageView imScanBack;
	private ImageView flashbtn;

	/* Button listener */
	private final OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			// Gives a 50 ms buzz before closing, but only when vibration is enabled in settings.
			if (vibrate) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(50);
			}
			finish();
		}
	};

	/* Button listener */
	private final OnClickListener typecodebtnListener = new OnClickListener() {
		public void onClick(View v) {
			// finish() only marks this screen to close, so the startActivity call below still
			// opens TypeCodeActivity.
			finish();
			Intent view = new Intent(android.content.Intent.ACTION_VIEW);
			view.setClassName(CaptureActivity.this, TypeCodeActivity.class.getName());
			startActivity(view);
		}
	};

	private final OnClickListener flashbtnListener = new OnClickListener() {
		public void onClick(View v) {
			// The stored flag is the source of truth, and each click flips the torch, the icon and
			// the stored value together.
			if (QuavelinStorage.get(CaptureActivity.this).flashEnabled()) {
				CameraManager.get().enableTorch(false);
				flashbtn.setImageResource(R.drawable.bulboff);
				QuavelinStorage.get(CaptureActivity.this).setFlashEnabled(false);
			} else {
				CameraManager.get().enableTorch(true);
				flashbtn.setImageResource(R.drawable.bulb);
				QuavelinStorage.get(CaptureActivity.this).setFlashEnabled(true);
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);
		// Must run before any CameraManager.get() call in initCamera or the flash listener.
		CameraManager.init(this);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		imScanBack = (ImageView) findViewById(R.id.imscanBack);
		imScanBack.setOnClickListener(backListener);

		imScanning = (ImageView) findViewById(R.id.imScanning);
		imScanning.setImageResource(R.drawable.scanning0);

		lastResult[0] = "";
		handler = null;
		hasSurface = false;

		ImageView typecodebtn = (ImageView) findViewById(R.id.typecodeBtn);
		typecodebtn.setOnClickListener(typecodebtnListener);
		flashbtn = (ImageView) findViewById(R.id.flashBtn);
		flashbtn.setOnClickListener(flashbtnListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface kept across a pause lets the camera open immediately; otherwise surfaceCreated
		// does it once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
			initFlashIcon();
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what camera preview needs on early Android releases.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		Intent intent = getIntent();
		String action = intent == null ? null : intent.getAction();
		// A SCAN action sets decodeMode and clears the status; any other action leaves decodeMode
		// unchanged. A missing intent or action nulls it and resets only if no result is stored.
		if (intent != null && action != null) {
			if (action.equals(Intents.Scan.ACTION)) {
				decodeMode = intent.getStringExtra(Intents.Scan.EAN13) + ";" + intent.getStringExtra(Intents.Scan.DATAMATRIX) + ";"
						+ intent.getStringExtra(Intents.Scan.QRCODE);
				resetStatusView();
			}
		} else {
			decodeMode = null;
			if (lastResult[0] == "") {
				resetStatusView();
			}
		}

		// Loads the beep that playBeepSoundAndVibrate plays.
		SoundManager.get(this).loadSound(R.raw.utopiacr);
		vibrate = QuavelinStorage.get(this).vibrateEnabled();
		
		
		// Ajout foreground NFC
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD) {
			NfcForeground.get(this).addListener();
		}
	}

	private void initFlashIcon() {
		boolean hasflash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (hasflash) {
			if (QuavelinStorage.get(this).flashEnabled()) {
				flashbtn.setImageResource(R.drawable.bulb);
			} else {
				flashbtn.setImageResource(R.drawable.bulboff);
			}
		} else {
			((LinearLayout) findViewById(R.id.layflash)).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Suppression foreground NFC
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD) {
			NfcForeground.get(this).removeListener();
		}
		
		// The handler is stopped and dropped before the driver is closed, so the next initCamera
		// builds a new one on the reopened camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ishandle = false;
		// Back cancels the scan and closes; focus and camera keys are consumed and do nothing; any
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			ishandle = true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			ishandle = true;
		}
		if (!ishandle) {
			ishandle = super.onKeyDown(keyCode, event);
		}
		return ishandle;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
			initFlashIcon();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera itself is released in onPause.
		hasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void handleDecode(String[] result) {
		lastResult = result;
		playBeepSoundAndVibrate();
		handleDecodeInternally(result);
	}

	private void handleDecodeInternally(String[] result) {
		// The result goes through the main activity's static handler, which exists only once
		// QuavelinMainActivity has resumed. The message is sent after finish().
		finish();
		Message message = Message.obtain(QuavelinMainActivity.getHandler(), R.id.return_scan_result, result);
		message.sendToTarget();
	}

	/**
	 * Plays beep sound and vibration when scan is successful
	 */
	private void playBeepSoundAndVibrate() {
		SoundManager.get(this).playSound();
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(PhoneTools.VIBRATE_DURATION);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			// If the driver fails to open, no handler is created, so no decoding starts on this
			// resume.
			return;
		}

		if (handler == null) {
			// The flag is true while lastResult[0] still holds the empty literal set by onCreate
			// or resetStatusView.
			handler = new CaptureActivityHandler(this, decodeMode, lastResult[0] == "" ? true : false);
		}
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult[0] = "";
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void animateScan() {
		// Flips between two frames: index 0 shows scanning0 and moves to 1, and index 1 shows
		// scanning1 and goes back to 0.
		if (indexscanimage == 0) {
			imScanning.setImageResource(R.drawable.scanning0);
			indexscanimage++;
		} else {
			imScanning.setImageResource(R.drawable.scanning1);
			indexscanimage = 0;
		}
	}
	
	
	

}
