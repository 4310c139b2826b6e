/*
 * Home screen that routes the app. onCreate reads the launch extras, runs any push action, counts
 * the launch and builds the menu. It may then start scanning, showing a GPS question or a firmware
 * warning first, and it handles C2DM registration. Each menu button opens one screen through an
 * explicit intent. The static handler is rebuilt on every onResume, and CaptureActivity posts scan
 * results to it. It is null until this activity has resumed once.
 */
package quavelin.Reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import quavelin.Reader.Bookmark.BookmarkActivity;
import quavelin.Reader.C2DM.C2DMActions;
import quavelin.Reader.C2DM.C2DMessaging;
import quavelin.Reader.C2DM.DeviceRegistrar;
import quavelin.Reader.QRCode.ChooseQRActivity;
import quavelin.Reader.Social.LoginActivity;
import quavelin.Reader.Social.ProfileActivity;

import tools.AppRater;
import tools.Utils;

public class QuavelinMainActivity extends Activity {
	/**
	 * Static so CaptureActivity can post to it without a reference to this activity; each onResume
	 * replaces it.
	 */
	private static QuavelinMainActivityHandler handler = null;
	/**
	 * Matched against Build.MODEL with a case-sensitive contains, both here and in HelpActivity.
	 */
	public final static String[] BUGGY_MODEL_SUBSTRINGS = { "Behold II", "Pulse" };
	
	private boolean startCam = false;
	private boolean push = false;
	private String push_data = ""; 
	private String push_type = "";
	private String push_url = "";

	public static Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A missing key reads as false, so camera auto-start and push handling are both off by
			// default.
			startCam = extras.getBoolean("startCam");
			push = extras.getBoolean(Consts.C2DM_ENABLED);
			if (push)
			{
				push_data = extras.getString(Consts.C2DM_DATA);
				push_type = extras.getString(Consts.C2DM_TYPE);
				push_url = extras.getString(Consts.C2DM_URL);

				// A push action runs before the layout is built; a finish() inside launchAction
				// does not stop the rest of onCreate.
				launchAction(push_data, push_type, push_url);
			}

		}
		/* Update the number of launch times of the application */
		AppRater.app_launched(this);
		
		
		init();

		if (startCam && QuavelinStorage.get(this).autoOpenCameraEnabled()) {
			final QuavelinStorage store = QuavelinStorage.get(this);
			// With the GPS prompt off, a warned model gets the firmware dialog instead of the
			// camera. With it on, either answer stores the choice and starts the camera, and this
			// path skips the firmware check.
			if (store.showGpsEnabled()==false) {
				if (hasFirmwareError()) {
					showFirmwareErrorDevice();
				} else {
					startCamera();
				}
			} else {
				FrameLayout fl = new FrameLayout(this);
				new AlertDialog.Builder(this).setView(fl).setTitle(getString(R.string.activate_gps))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						store.setGpsEnabled(true);
						d.dismiss();
						startCamera();
					}
				}).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						store.setGpsEnabled(false);
						d.dismiss();
						startCamera();
					}
				}).create().show();
				// show() does not wait for an answer, so the prompt is turned off at once and
				// appears on only one launch.
				store.setShowGpsEnabled(false);
			}
		}

		
		// Push registration is limited to FROYO and later, and it only runs when startCam is set
		// and notifications are enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (startCam && QuavelinStorage.get(this).NotificationEnabled()) 
			{
				String regId = C2DMessaging.getRegistrationId(this);
				// A null or empty id starts a new registration; an existing id is sent to the
				// server again.
				if (regId == null || "".equals(regId)) {
					//C2DM not yet registered
					C2DMessaging.register(this, "push.sender@example.com");
				} else {
					//Already registered
					DeviceRegistrar.registerWithServer(this, regId);
				}
			}
		}

	}

	/**
	 * Launch the different possible actions of Push Notifications
	 */
	private void launchAction(String data, String type, String url) {
		// Type "1" starts the update and closes this screen, type "2" opens the URL, and any other
		// type does nothing.
		if (type.equals("1")){ //update
			C2DMActions.LaunchUpdate(this);
			this.finish();
		}
		if (type.equals("2")){ //url
			C2DMActions.LaunchWeb(this, url);
		}

	}

	public void startCamera()
	{
		// The action matches Intents.Scan.ACTION, so CaptureActivity takes its scan branch; with
		// no extras its decodeMode becomes "null;null;null".
		Intent view = new Intent("quavelin.Reader.SCAN");
		view.setClassName(QuavelinMainActivity.this, CaptureActivity.class.getName());
		startActivity(view);
	}
	/* Button listener */
	private final OnClickListener scanListener = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(QuavelinMainActivity.this).playSound();
			Intent view = new Intent("quavelin.Reader.SCAN");
			view.setClassName(QuavelinMainActivity.this, CaptureActivity.class.getName());
			startActivity(view);
		}
	};

	private final OnClickListener settingbtnListener = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(QuavelinMainActivity.this).playSound();
			Intent view = new Intent(android.content.Intent.ACTION_VIEW);
			view.setClassName(QuavelinMainActivity.this, SettingsActivity.class.getName());
			startActivity(view);
		}
	};

	private final OnClickListener bookmarkbtnListener = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(QuavelinMainActivity.this).playSound();
			Intent view = new Intent(android.content.Intent.ACTION_VIEW);
			view.setClassName(QuavelinMainActivity.this, BookmarkActivity.class.getName());
			startActivity(view);
		}
	};

	private final OnClickListener aboutbtnListener = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(QuavelinMainActivity.this).playSound();
			Intent view = new Intent(android.content.Intent.ACTION_VIEW);
			view.setClassName(QuavelinMainActivity.this, AboutActivity.class.getName());
			startActivity(view);
		}
	};

	private final OnClickListener qrcodesbtnListener = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(QuavelinMainActivity.this).playSound();
			Intent view = new Intent(android.content.Intent.ACTION_VIEW);
			view.setClassName(QuavelinMainActivity.this, ChooseQRActivity.class.getName());
			startActivity(view);
		}
	};

	private final OnClickListener profilebtnListener = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(QuavelinMainActivity.this).playSound();
			// With no connection a toast is shown; otherwise an empty stored id leads to login and
			// any other value to the profile.
			if (PhoneTools.isConnectionActive(QuavelinMainActivity.this)) {
				Intent view = new Intent(android.content.Intent.ACTION_VIEW);
				if (QuavelinStorage.get(QuavelinMainActivity.this).getProperty(QuavelinStorage.lynkeeid).equals("")) {
					view.setClassName(QuavelinMainActivity.this, LoginActivity.class.getName());
				} else {
					view.setClassName(QuavelinMainActivity.this, ProfileActivity.class.getName());
				}
				startActivity(view);
			} else {
				Toast.makeText(QuavelinMainActivity.this, R.string.wifi_connect_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	private final OnClickListener helpListener = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(QuavelinMainActivity.this).playSound();
			Intent view = new Intent(android.content.Intent.ACTION_VIEW);

			view.setClassName(QuavelinMainActivity.this, HelpActivity.class.getName());
			startActivity(view);
		}
	};
	
	private final DialogInterface.OnClickListener groupsListener = new DialogInterface.OnClickListener() {
        @Override
		public void onClick(DialogInterface dialogInterface, int i) {
        	// Pressing OK turns off the stored flag, so hasFirmwareError returns false from then
        	// on and the warning stops.
        	QuavelinStorage.get(QuavelinMainActivity.this).setShowFirmwareEnabled(false);
        }
	};

	/**
	 * Runs from both onCreate and onResume, so the layout is inflated again and every listener is
	 * rebound on each resume.
	 */
	public void init() {
		QuavelinStorage.get(this).setCurrentLanguage();
		
		setContentView(R.layout.main);
		// Buttons
		ImageView scanbtn = (ImageView) this.findViewById(R.id.scanBtn);
		scanbtn.setOnClickListener(scanListener);
		ImageView settingbtn = (ImageView) this.findViewById(R.id.settingsBtn);
		settingbtn.setOnClickListener(settingbtnListener);
		ImageView bookmarkbtn = (ImageView) this.findViewById(R.id.bookmarkBtn);
		bookmarkbtn.setOnClickListener(bookmarkbtnListener);
		ImageView aboutbtn = (ImageView) this.findViewById(R.id.aboutBtn);
		aboutbtn.setOnClickListener(aboutbtnListener);
		ImageView qrcodesbtn = (ImageView) this.findViewById(R.id.qrcodeBtn);
		qrcodesbtn.setOnClickListener(qrcodesbtnListener);
		ImageView invitbtn = (ImageView) this.findViewById(R.id.invitBtn);
		// The invit button is bound to profilebtnListener, so it opens login or profile, not
		// InvitActivity.
		invitbtn.setOnClickListener(profilebtnListener);
		ImageView helpbtn = (ImageView) this.findViewById(R.id.helpBtn);
		helpbtn.setOnClickListener(helpListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		// Created after init so results posted by CaptureActivity find this resumed instance.
		handler = new QuavelinMainActivityHandler(this);

		SoundManager.get(this).loadSound(R.raw.main);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
	
	private void showFirmwareErrorDevice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.firmware_bug);
        builder.setPositiveButton(R.string.button_ok, groupsListener);
        builder.create().show();
	}
	
	private boolean hasFirmwareError() {
		boolean res = false;
		String model = Build.MODEL;
		if (model != null) {
			for (String buggyModelSubstring : BUGGY_MODEL_SUBSTRINGS) {
				// A model string such as "Pulse Mini" gives true only while the firmware warning
				// is still enabled.
				if (model.contains(buggyModelSubstring) && QuavelinStorage.get(this).showFirmwareEnabled()) {
					res = true;
				}
			}
		}
		return res;
	}
	
}
