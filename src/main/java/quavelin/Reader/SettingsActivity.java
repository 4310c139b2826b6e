/*
 * Builds the settings screen from values read out of QuavelinStorage and wires each control back
 * to it. init runs from both onCreate and onResume, so the layout is inflated again and every view
 * field is reassigned each time the screen resumes; the listeners reach the views only through
 * these fields. Plain toggles use checked-change listeners that are attached after their stored
 * value is applied. Barcode-type and language buttons use click listeners that can correct their
 * group before saving. Language clicks store the choice and then call refresh, and the
 * notification toggle also registers or unregisters the device for push messages.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import quavelin.Reader.C2DM.C2DMessaging;
import quavelin.Reader.C2DM.DeviceRegistrar;

import tools.Utils;

/**
 * Settings screen. Every toggle writes straight to QuavelinStorage when it changes, so there is no
 * separate save step.
 */
public class SettingsActivity extends Activity
{
	/**
	 * btnEAN13, btnQR and btnDM form the barcode-type group; the click listeners below re-check
	 * buttons whenever a click would leave all three off.
	 */
	private ToggleButton btnEAN13;
	private ToggleButton btnQR;
	private ToggleButton btnDM;
	/**
	 * btnEN to btnIT act as a single-choice group: each click listener checks its own button and
	 * clears the other three.
	 */
	private ToggleButton btnEN;
	private ToggleButton btnFR;
	private ToggleButton btnDE;
	private ToggleButton btnIT;
	/**
	 * Both labels are filled from PhoneTools each time init runs and are not edited on this
	 * screen.
	 */
	private TextView lblPhoneid;
	private TextView lblSimid;
	private ToggleButton btnAutoOpenUrl;
	private ToggleButton btnAutoOpenCamera;
	private ToggleButton btnSound;
	private ToggleButton btnVibrate;
	private ToggleButton btnFlash;
	private ToggleButton btnNotification;
	private ToggleButton btnQuavelinBrowser;
	private ToggleButton btnGPS;
	private ToggleButton btnPreview;
	
	
	/**
	 * Each of these two image buttons shows its own panel and hides the other one.
	 */
	private ImageView languagebtn;
	private View languagelayout;
	private ImageView systeminfobtn;
	private View systeminfolayout;
	
	/**
	 * Each of these simple listeners passes the new state to the matching QuavelinStorage setter.
	 * They only see changes made after init has applied the stored value, because init attaches
	 * them afterwards.
	 */
	private final CompoundButton.OnCheckedChangeListener btnAutoOpenUrlListener = new CompoundButton.OnCheckedChangeListener() {
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			QuavelinStorage.get(SettingsActivity.this).setAutoOpenUrlEnabled(isChecked);
		  }
		};
	
	private final CompoundButton.OnCheckedChangeListener btnAutoOpenCameraListener = new CompoundButton.OnCheckedChangeListener() {
	      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		      QuavelinStorage.get(SettingsActivity.this).setAutoOpenCameraEnabled(isChecked);
	      }
	    };

	private final CompoundButton.OnCheckedChangeListener btnSoundListener = new CompoundButton.OnCheckedChangeListener() {
	      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		      QuavelinStorage.get(SettingsActivity.this).setSoundEnabled(isChecked);
	      }
	    };
	    
	private final CompoundButton.OnCheckedChangeListener btnVibrateListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	      QuavelinStorage.get(SettingsActivity.this).setVibrateEnabled(isChecked);
      }
    };

	private final CompoundButton.OnCheckedChangeListener btnFlashListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	      QuavelinStorage.get(SettingsActivity.this).setFlashEnabled(isChecked);
      }
    };
	
	/**
	 * The flag is stored first, and then the push-messaging work runs, which depends on whether a
	 * registration ID is already held.
	 */
	private final CompoundButton.OnCheckedChangeListener btnNotificationListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	  QuavelinStorage.get(SettingsActivity.this).setNotificationEnabled(isChecked);
        if (isChecked) {
          // automatically register when checking the button
          // if the device's registration ID hasn't been saved, initiate the registration process
          String regId = C2DMessaging.getRegistrationId(SettingsActivity.this);
          // A null or empty ID means no registration is held, so a new registration is started
          // with the sender account; otherwise the known ID is sent to the server again.
          if ((regId == null) || "".equals(regId)) {
            C2DMessaging.register(SettingsActivity.this, "c2dm.sender@mail.example");
          }
          // Device is already registered, send its ID to the server
          else {
            DeviceRegistrar.registerWithServer(SettingsActivity.this, regId);
          }
        }
        else {
          // Removing the notification on the app, upon unchecking the button
          // Retrieve a registration ID for the device
          String regId = C2DMessaging.getRegistrationId(SettingsActivity.this);
          // Ensure the application has a registration ID
          if (!("".equals(regId)) && null != regId) {
            // Unregister the registration ID on the server
            DeviceRegistrar.unregisterWithServer(SettingsActivity.this, regId);
          }
        }
      }
    };

    
    private final CompoundButton.OnCheckedChangeListener btnQuavelinBrowserListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	  QuavelinStorage.get(SettingsActivity.this).setQuavelinBrowserEnabled(isChecked);
      }
    };
    
    private final CompoundButton.OnCheckedChangeListener btnGPSListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	  QuavelinStorage.get(SettingsActivity.this).setGpsEnabled(isChecked);
      }
    };

    private final CompoundButton.OnCheckedChangeListener btnPreviewListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	  QuavelinStorage.get(SettingsActivity.this).setPreviewEnabled(isChecked);
      }
    };
	    
	/**
	 * INVISIBLE is used rather than GONE, so once either button has been pressed the hidden panel
	 * keeps its space in the layout.
	 */
	private final android.view.View.OnClickListener languagebtnListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
          languagelayout.setVisibility(View.VISIBLE);
          systeminfolayout.setVisibility(View.INVISIBLE);
      }
    };
    
	private final android.view.View.OnClickListener systeminfobtnListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
      	languagelayout.setVisibility(View.INVISIBLE);
          systeminfolayout.setVisibility(View.VISIBLE);
      }
    };
    
	/**
	 * A ToggleButton flips its own state before onClick runs. Setting all four here undoes that
	 * flip when the current language is clicked again, so one language stays checked. setChecked
	 * does not call click listeners, so this does not recurse.
	 */
	private final android.view.View.OnClickListener langtoogleENListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
    	btnEN.setChecked(true);
    	btnFR.setChecked(false);
    	btnDE.setChecked(false);
    	btnIT.setChecked(false);
		// The choice is stored before refresh so the rebuilt screen picks it up.
		QuavelinStorage.get(SettingsActivity.this).setEnEnabled();
		refresh();
      }
    };

	private final android.view.View.OnClickListener langtoogleFRListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
    	btnEN.setChecked(false);
    	btnFR.setChecked(true);
    	btnDE.setChecked(false);
    	btnIT.setChecked(false);
		QuavelinStorage.get(SettingsActivity.this).setFrEnabled();
		refresh();
      }
    };

	private final android.view.View.OnClickListener langtoogleDEListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
    	btnEN.setChecked(false);
    	btnFR.setChecked(false);
    	btnDE.setChecked(true);
    	btnIT.setChecked(false);
		QuavelinStorage.get(SettingsActivity.this).setDeEnabled();
		refresh();
      }
    };

	private final android.view.View.OnClickListener langtoogleITListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
    	btnEN.setChecked(false);
    	btnFR.setChecked(false);
    	btnDE.setChecked(false);
    	btnIT.setChecked(true);
		QuavelinStorage.get(SettingsActivity.this).setItEnabled();
		refresh();
      }
    };
    
    /**
     * The click has already flipped the button. If that left all three types off, for example when
     * only EAN was on and EAN is clicked, all three are turned back on before saving.
     */
    private final android.view.View.OnClickListener codetoogleEANListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
    	if(!btnEAN13.isChecked() && !btnDM.isChecked() && !btnQR.isChecked()){
    		btnDM.setChecked(true);
    		btnQR.setChecked(true);
    		btnEAN13.setChecked(true);
    	}
    	storeCodeChange();
      }
    };
    
    /**
     * Unlike the EAN listener, this guard restores only DM and QR: if only DM was on and DM is
     * clicked, the result is DM and QR on and EAN off.
     */
    private final android.view.View.OnClickListener codetoogleDMListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
          if(!btnEAN13.isChecked() && !btnDM.isChecked() && !btnQR.isChecked()){
        		btnDM.setChecked(true);
        		btnQR.setChecked(true);
        	}
        	storeCodeChange();
        }
      };
      
      private final android.view.View.OnClickListener codetoogleQRListener = new android.view.View.OnClickListener() {
          public void onClick(View v) {
            if(!btnEAN13.isChecked() && !btnDM.isChecked() && !btnQR.isChecked()){
          		btnDM.setChecked(true);
          		btnQR.setChecked(true);
          	}
          	storeCodeChange();
          }
        };
    
	// / Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
		// Both panels start out GONE and take no space until one of the image buttons is pressed.
		languagelayout.setVisibility(View.GONE);
		systeminfolayout.setVisibility(View.GONE);
	}
	
    @Override
    protected void onDestroy() {
      super.onDestroy();
	  // This runs after super.onDestroy: the root view is passed to Utils.unbindDrawables and then
	  // a garbage collection is requested.
	  Utils.unbindDrawables(findViewById(R.id.RootView));
      System.gc();
    }    
	
	public void init() {
		// This is called before setContentView, so whatever it applies is in place when the layout
		// is inflated.
		QuavelinStorage.get(this).setCurrentLanguage();		
		setContentView(R.layout.settings);

		languagebtn = (ImageView) findViewById(R.id.languageBtn);
		languagebtn.setOnClickListener(languagebtnListener);
		languagelayout = findViewById(R.id.languageLayout);
		systeminfobtn = (ImageView) findViewById(R.id.sytemInfoBtn);
		systeminfobtn.setOnClickListener(systeminfobtnListener);
		systeminfolayout = findViewById(R.id.systemInfoLayout);
		
		btnEAN13 = (ToggleButton) findViewById(R.id.btnEAN13);	
		btnQR = (ToggleButton) findViewById(R.id.btnQRCode);
		btnDM = (ToggleButton) findViewById(R.id.btnDatamatrix);
		btnEAN13.setOnClickListener(codetoogleEANListener);
		btnQR.setOnClickListener(codetoogleQRListener);
		btnDM.setOnClickListener(codetoogleDMListener);
		// These setChecked calls do not fire the click listeners, so loading the stored values
		// writes nothing back.
		btnEAN13.setChecked(QuavelinStorage.get(this).eanEnabled());
		btnQR.setChecked(QuavelinStorage.get(this).qrEnabled());
		btnDM.setChecked(QuavelinStorage.get(this).dmEnabled());
		
		btnEN = (ToggleButton) findViewById(R.id.btnEn);	
		btnFR = (ToggleButton) findViewById(R.id.btnFR);
		btnDE = (ToggleButton) findViewById(R.id.btnDE);
		btnIT = (ToggleButton) findViewById(R.id.btnIT);
		btnEN.setOnClickListener(langtoogleENListener);
		btnFR.setOnClickListener(langtoogleFRListener);
		btnDE.setOnClickListener(langtoogleDEListener);
		btnIT.setOnClickListener(langtoogleITListener);
		// Each language button shows its own stored flag; nothing here enforces that only one is
		// checked.
		btnFR.setChecked(QuavelinStorage.get(this).frEnabled());
		btnEN.setChecked(QuavelinStorage.get(this).enEnabled());
		btnIT.setChecked(QuavelinStorage.get(this).itEnabled());
		btnDE.setChecked(QuavelinStorage.get(this).deEnabled());
				
		lblPhoneid = (TextView) findViewById(R.id.lblPhoneID);
		lblPhoneid.setText(PhoneTools.getPhoneID(this));
		lblSimid = (TextView) findViewById(R.id.lblSimID);
		lblSimid.setText(PhoneTools.getSimID(this));
		
		btnAutoOpenUrl = (ToggleButton) findViewById(R.id.btnAutoOpenUrl);	
		// The value is applied before the listener is attached, so loading does not call the
		// setter. The same order is used for every toggle below. It matters most for
		// btnNotification, whose listener would otherwise contact the server or start a
		// registration on each init.
		btnAutoOpenUrl.setChecked(QuavelinStorage.get(this).autoOpenUrlEnabled());
		btnAutoOpenUrl.setOnCheckedChangeListener(btnAutoOpenUrlListener);

		btnAutoOpenCamera = (ToggleButton) findViewById(R.id.btnCamera);	
		btnAutoOpenCamera.setChecked(QuavelinStorage.get(this).autoOpenCameraEnabled());
		btnAutoOpenCamera.setOnCheckedChangeListener(btnAutoOpenCameraListener);
	    
		btnSound = (ToggleButton) findViewById(R.id.btnSound);	
		btnSound.setChecked(QuavelinStorage.get(this).soundEnabled());
		btnSound.setOnCheckedChangeListener(btnSoundListener);
		btnVibrate = (ToggleButton) findViewById(R.id.btnVibrate);	
		btnVibrate.setChecked(QuavelinStorage.get(this).vibrateEnabled());
		btnVibrate.setOnCheckedChangeListener(btnVibrateListener);
		btnFlash = (ToggleButton) findViewById(R.id.btnFlash);	
		btnFlash.setChecked(QuavelinStorage.get(this).flashEnabled());
		btnFlash.setOnCheckedChangeListener(btnFlashListener);
		btnNotification = (ToggleButton) findViewById(R.id.btnNotification);	
		btnNotification.setChecked(QuavelinStorage.get(this).NotificationEnabled());
		btnNotification.setOnCheckedChangeListener(btnNotificationListener);
		LinearLayout layNotification = (LinearLayout) findViewById(R.id.layNotif);
		// The notification row is hidden on platform versions older than FROYO; its toggle is
		// still bound but cannot be reached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			layNotification.setVisibility(View.GONE);
		}	    
		
		btnQuavelinBrowser = (ToggleButton) findViewById(R.id.btnQuavelinBrowser);	
		btnQuavelinBrowser.setChecked(QuavelinStorage.get(this).quavelinBrowserEnabled());
		btnQuavelinBrowser.setOnCheckedChangeListener(btnQuavelinBrowserListener);
		
		btnGPS = (ToggleButton) findViewById(R.id.btnGPS);	
		btnGPS.setChecked(QuavelinStorage.get(this).gpsEnabled());
		btnGPS.setOnCheckedChangeListener(btnGPSListener);
		
		btnPreview = (ToggleButton) findViewById(R.id.btnPreviewUrl);	
		btnPreview.setChecked(QuavelinStorage.get(this).previewEnabled());
		btnPreview.setOnCheckedChangeListener(btnPreviewListener);
		
	    ImageView header = (ImageView) findViewById(R.id.home);
	    // Closes settings and opens the main activity by explicit class name, with the custom SCAN
	    // action as the intent action.
	    header.setOnClickListener(new android.view.View.OnClickListener() {
	      public void onClick(View v) {
	    	finish();
	  	    Intent i = new Intent("quavelin.Reader.SCAN");
            i.setClassName(SettingsActivity.this, QuavelinMainActivity.class.getName());
            startActivity(i);
	      }
	    });
	}
	
    @Override
    protected void onResume() {
      super.onResume();
  		// Re-runs the whole setup so the controls reflect storage again after the screen returns
  		// to the foreground; this also inflates a fresh layout.
  		init();
    }
    
    /**
     * Asking for landscape and then portrait forces orientation changes, so the screen is
     * rebuilt with the new language. It also leaves the activity locked to portrait.
     */
    private void refresh(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
	/**
	 * All three flags are written on every click, after any guard has re-checked buttons, so the
	 * stored set matches the buttons as shown.
	 */
	private final void storeCodeChange() {
		QuavelinStorage.get(this).setEanEnabled(btnEAN13.isChecked());
		QuavelinStorage.get(this).setQrEnabled(btnQR.isChecked());
		QuavelinStorage.get(this).setDmEnabled(btnDM.isChecked());	
	}

}
