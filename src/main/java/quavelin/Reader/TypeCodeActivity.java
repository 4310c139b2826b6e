/*
 * Screen for typing a code or dictating it, then opening the matching result screen. init builds
 * the views and runs from both onCreate and onResume. A voice result or saved text is first stored
 * in result and then copied into the text box by the next init. After a voice result, init also
 * schedules executeSearch through a Handler 1.5 s later. executeSearch opens BrowserActivity for
 * codes starting with "lw" and ProductActivity for anything else.
 */
package quavelin.Reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import quavelin.Reader.Product.ProductActivity;
import quavelin.Reader.Result.ResultHandler;

import tools.ShowToast;

public class TypeCodeActivity extends Activity {
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 6660;
	private static final int EXECUTE_SEARCH = 0;
    private ImageView speakButton;
    private EditText edCode;
    private ImageView btnOK;
    private boolean isInstalled;
    /**
     * Text waiting to be copied into edCode by init; it is set from a voice result or from
     * restored state.
     */
    private String result;
    /**
     * Set by a voice result so the next init starts a search unprompted; it is cleared once the
     * delayed search has run.
     */
    private boolean autosearch;

    /**
     * Confirming the market dialog opens the store listing for a voice search package; if no app
     * can open it, a short toast appears instead.
     */
    private final DialogInterface.OnClickListener marketoklistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Uri packageUri = Uri.parse("market://details?id=com.google.android.voicesearch.x");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(packageUri);
            try {
            	startActivity(intent);
            } catch (ActivityNotFoundException e) {
            	Toast.makeText(TypeCodeActivity.this, R.string.intent_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };
   
    private final OnClickListener speakListener = new OnClickListener() {
        public void onClick(View v) {
            if (isInstalled == true) {
                startVoiceRecognitionActivity();
            }
            else {
                showMarketAdvice();
            }
        }
    };

    private final OnClickListener findListener = new OnClickListener() {
        public void onClick(View v) {
        	String prod = edCode.getText().toString();
			// Anything shorter than three characters, empty text included, gets a warning toast;
			// "123" or longer goes to executeSearch.
			if (prod.compareTo("") ==0 || prod.length() < 3) {
            	ShowToast.show(TypeCodeActivity.this,ShowToast.Warning,getString(R.string.Invalid_code));
            }
			else {
				executeSearch(); 
            }
        }
    };

    /**
     * Receives the delayed EXECUTE_SEARCH message from init, so the search runs after the
     * recognised text is on screen; clearing autosearch stops later init calls from scheduling it
     * again.
     */
    private Handler executeSearchHandler = new Handler() {
    	public void handleMessage(Message mesg) {
    		switch (mesg.what) {
    			case EXECUTE_SEARCH:
    				executeSearch(); 
    				autosearch = false;
    				break;
    		}
    		super.handleMessage(mesg);
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs again from onResume, so the first start builds the layout twice.
        init();
    }
    
    public void init() {
    	QuavelinStorage.get(this).setCurrentLanguage();    
        setContentView(R.layout.entercode);

        speakButton = (ImageView) findViewById(R.id.btnVoice);
        LinearLayout layvoice = (LinearLayout) findViewById(R.id.layVoice);
        edCode  = (EditText) findViewById(R.id.edtypecode);
        btnOK = (ImageView) findViewById(R.id.btnOk);
        btnOK.setClickable(true);
        btnOK.setOnClickListener(findListener);
        btnOK.requestFocus();
        
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        isInstalled = activities.size() != 0;
        speakButton.setOnClickListener(speakListener);
        // The voice row is hidden only when there is no recognizer and the SDK level is at most
        // CUPCAKE; on later levels a tap without a recognizer shows the market dialog instead.
        if (isInstalled == false && Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.CUPCAKE) {
            layvoice.setVisibility(View.GONE);
        }
        // result is set by onActivityResult or onRestoreInstanceState, and both run before
        // onResume, so the init call made there picks it up.
        if (result != null) {
        	edCode.setText(result);
        	edCode.refreshDrawableState();
        	if (autosearch) {
        		Message msg = new Message();
        		msg.what = EXECUTE_SEARCH;
        		executeSearchHandler.sendMessageDelayed(msg, 1500);
        	}
        }

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The typed text is saved under "result" and read back into the result field, so a
    	// recreated screen shows it again.
    	outState.putString("result", edCode.getText().toString());
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	result = savedInstanceState.getString("result");
    }

    private void showMarketAdvice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.market_voice_search);
        builder.setPositiveButton(R.string.button_ok,marketoklistener);
        builder.setNegativeButton(R.string.No,null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Voice_search_description));
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // Only a successful recognition counts; the first, best-ranked match replaces result,
        // while a cancel leaves it unchanged.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            result = matches.get(0);
            autosearch = true;
            
        }    
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
    	// Back finishes the activity and consumes the key; other keys get the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) { 
    		this.finish();
    		rc = true;
    	}
		else {
			rc = super.onKeyDown(keyCode, event);
		}
    	return rc;	
	}

    private void executeSearch() {
    	String action = "quavelin.Reader.SCAN";
    	String prod = edCode.getText().toString();
        // The prefix test is case-sensitive: "lw12" opens the short-tag page, while "LW12" goes to
        // ProductActivity.
        if (prod.startsWith("lw")) {
        	// utiliser BrowserActivity
        	ResultHandler resultHandler = new ResultHandler(this, prod);
        	String url = "http://shorttag.example/?&lang="+resultHandler.getLang()+"&pid=" + PhoneTools.getPhoneID(this)+"&ver="+this.getString(R.string.version);
        	url+="&shorttag="+Uri.encode(prod)  ;
        	Intent intent = new Intent(action);
        	intent.setClassName(this, BrowserActivity.class.getName());
        	intent.putExtra("url", url);
        	try {
           		this.startActivity(intent);
           	} catch (ActivityNotFoundException e) {
           		AlertDialog.Builder builder = new AlertDialog.Builder(this);
           		builder.setTitle(this.getString(R.string.app_name));
          		builder.setMessage(this.getString(R.string.intent_failed));
          		builder.setPositiveButton(R.string.button_ok, null);
    			builder.show();
           	}
        }
        else {
			// utiliser ProductActivity
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("result", prod);
			// Any text without the "lw" prefix is sent as an EAN13 product code, whatever its
			// content.
			intent.putExtra("bctype", "EAN13");
			intent.setClassName(this, ProductActivity.class.getName());
			this.startActivity(intent);
        }
	}

  @Override
  protected void onResume() {
	super.onResume();
	// Re-running init re-inflates the layout, which is what copies a pending result into the new
	// text box and may schedule the automatic search.
	init();
  }


}
