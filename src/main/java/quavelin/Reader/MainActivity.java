/*
 * Shows the home screen of image buttons, each of which plays the loaded sound and opens another
 * screen, and can go straight to the camera scanner when started with a "startCam" extra. onCreate
 * reads that extra, relaxes the main-thread StrictMode policy on newer releases and builds the
 * layout through init. onResume rebuilds the layout, installs a new MainActivityHandler bound to
 * this instance in the static field that getHandler exposes, and loads the sound the buttons play.
 * Before the scanner opens on the startCam path, QuavelinStorage flags can show a GPS question or
 * a firmware warning for matching device models.
 */
package quavelin.Reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import quavelin.Reader.Bookmark.BookmarkActivity;
import quavelin.Reader.Social.LoginActivity;
import quavelin.Reader.Social.ProfileActivity;

import tools.AppRater;

public class MainActivity extends Activity {
	/**
	 * Holds the handler made by the most recent onResume and stays null until the first onResume
	 * runs, so callers of getHandler must expect null.
	 */
	private static MainActivityHandler handler = null;
	/**
	 * Taken from the launching intent's "startCam" extra; it stays false when the intent has no
	 * extras.
	 */
	private boolean startCam=false;
 
	public static Handler getHandler() {
	return handler;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    startCam = extras.getBoolean("startCam");
		}
		
		// Above Gingerbread the thread policy is replaced with one that permits everything, so
		// disk and network calls on the main thread are not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
		}
		
		AppRater.app_launched(this);  
		// init sets the content view before any dialog below is shown, so the dialogs appear over
		// the home screen.
		init();
		
		if (startCam) { 
			 final QuavelinStorage store=QuavelinStorage.get(this);
			 // With auto-open off, a startCam request leaves the user on the home screen.
			 if (!store.autoOpenCameraEnabled()) {
				 return;
			 }
			 // Either answer stores the GPS choice, closes the dialog and opens the scanner; on
			 // this path the firmware check is not made.
			 if (store.showGpsEnabled()) {
				 // An empty FrameLayout is the dialog's content view, so the dialog shows only its
				 // title and two buttons.
				 FrameLayout fl = new FrameLayout(this); 
				 new AlertDialog.Builder(this).setView(fl)
					.setTitle(getString(R.string.activate_gps))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int which) {
									store.setGpsEnabled(true);
									d.dismiss();
									startCamera();
								}
					}).setNegativeButton(getString(R.string.No),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int which) {
									store.setGpsEnabled(false);
									d.dismiss();
									startCamera();
								}
					}).create().show();
				 // The flag is cleared right after show and before any answer, so the question
				 // appears at most once even if the dialog is dismissed without a choice.
				 store.setShowGpsEnabled(false);
			 }
			 else {
				 // On a matching model with the warning still enabled, only the warning appears
				 // and the scanner is not opened; pressing OK turns the warning off, so the next
				 // startCam launch goes straight to the scanner.
				 if (hasFirmwareError()) {
					 showFirmwareErrorDevice();
				 }
				 else {
					 startCamera();
				 }
			 }

		}

	}
	
	/**
	 * The class name makes the intent explicit, so CaptureActivity is started, and the
	 * "quavelin.Reader.SCAN" action string travels with it.
	 */
	public void startCamera() {
		Intent intent = new Intent("quavelin.Reader.SCAN");
		intent.setClassName(this, CaptureActivity.class.getName());
		startActivity(intent);
	}
	
	/**
	 * Same launch as startCamera, preceded by the sound loaded in onResume.
	 */
	private final View.OnClickListener scanListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(MainActivity.this).playSound();
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(MainActivity.this, CaptureActivity.class.getName());
			startActivity(intent);
		}
	};
	
	/**
	 * The settings, bookmark, about, type-code and help listeners share one pattern: play the
	 * sound, then open the named activity with an ACTION_VIEW intent.
	 */
	private final View.OnClickListener settingbtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(MainActivity.this).playSound();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(MainActivity.this, SettingsActivity.class.getName());
			startActivity(intent);
		}
	};
	
	private final View.OnClickListener bookmarkbtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(MainActivity.this).playSound();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(MainActivity.this, BookmarkActivity.class.getName());
			startActivity(intent);
		}
	};
	
	private final View.OnClickListener aboutbtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(MainActivity.this).playSound();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(MainActivity.this, AboutActivity.class.getName());
			startActivity(intent);
		}
	};
	
	private final View.OnClickListener typecodebtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(MainActivity.this).playSound();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(MainActivity.this, TypeCodeActivity.class.getName());
			startActivity(intent);
		}
	};
	
	private final View.OnClickListener invitbtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(MainActivity.this).playSound();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// An empty stored id sends the user to LoginActivity; any other value opens
			// ProfileActivity.
			if (QuavelinStorage.get(MainActivity.this).getProperty(QuavelinStorage.lynkeeid).equals(""))
				intent.setClassName(MainActivity.this, LoginActivity.class.getName());
			else
				intent.setClassName(MainActivity.this, ProfileActivity.class.getName());
			startActivity(intent);
		}
	};
	
	private final View.OnClickListener helpListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(MainActivity.this).playSound();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(MainActivity.this, HelpActivity.class.getName());
			startActivity(intent);
		}
	};
 

 
	/**
	 * Applies the stored language before inflating R.layout.main, so the inflated text follows it;
	 * each call inflates a fresh layout and reattaches all seven listeners, which is why onResume
	 * can call it again and still get working buttons.
	 */
	public void init() {
		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.main);
	 	
		ImageView scanbtn=(ImageView)findViewById(R.id.scanBtn);
		scanbtn.setOnClickListener(scanListener);
		ImageView settingbtn=(ImageView)findViewById(R.id.settingsBtn);
		settingbtn.setOnClickListener(settingbtnListener); 
		ImageView bookmarkbtn=(ImageView)findViewById(R.id.bookmarkBtn);
		bookmarkbtn.setOnClickListener(bookmarkbtnListener); 
		ImageView aboutbtn=(ImageView)findViewById(R.id.aboutBtn);
		aboutbtn.setOnClickListener(aboutbtnListener); 
		ImageView typecodebtn=(ImageView)findViewById(R.id.typecodeBtn);
		typecodebtn.setOnClickListener(typecodebtnListener); 
		ImageView invitbtn=(ImageView)findViewById(R.id.invitBtn);
		invitbtn.setOnClickListener(invitbtnListener); 
		ImageView helpbtn=(ImageView)findViewById(R.id.helpBtn);
		helpbtn.setOnClickListener(helpListener); 
		
	}
	
	@Override
	protected void onResume() { 
		super.onResume(); 
		init();
		// Each resume replaces the static handler with one bound to this instance, so getHandler
		// stops returning the handler of any earlier MainActivity.
		handler = new MainActivityHandler(this);
		// Loads the sound that every button listener plays.
		SoundManager.get(this).loadSound(R.raw.main);
	}
	
	/**
	 * Pressing OK on the firmware warning clears the stored flag, after which hasFirmwareError
	 * returns false for every model.
	 */
	private final DialogInterface.OnClickListener groupsListener
	  = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
		  QuavelinStorage.get(MainActivity.this).setShowFirmwareEnabled(false);
		}
	};
	
	private void showFirmwareErrorDevice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.firmware_bug);
		builder.setPositiveButton(R.string.button_ok, groupsListener);
		builder.create().show();
	}
	
	/**
	 * Returns true only when Build.MODEL contains one of the listed substrings and the stored
	 * warning flag is on; for example, a model string containing "Pulse" with the flag on gives
	 * true, and a null model gives false.
	 */
	private boolean hasFirmwareError() {
		boolean check=false;
		String model=Build.MODEL;
	    if (model != null) {
	      for (String substring : BUGGY_MODEL_SUBSTRINGS) {
	        if (model.contains(substring) && QuavelinStorage.get(this).showFirmwareEnabled()) {
	         check=true;
	        }
	      }
	    }
	    
		return check;
	}
	
	 // Device models that get the firmware bug warning
	  public static final String[] BUGGY_MODEL_SUBSTRINGS = {"Behold II", "Pulse"};
}
