/*
 * Registers a new account: it reads nickname, email and password from three fields, sends them
 * with the phone ID to the registration web service on a worker thread, and handles the JSON reply
 * back on the UI thread. On status OK, storeProfile saves the returned profile fields into
 * QuavelinStorage, and launchProfile starts a bookmark fetch and opens ProfileActivity.
 * ACCOUNT_EXISTS gets its own toast, while any other status, a null reply or an exception gets a
 * connection-error toast. A progress dialog held in a field is shown on each create click, and
 * closeWait dismisses it. The scan and home buttons, when the layout has them, close this screen
 * and start another activity.
 */
package quavelin.Reader.Social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import quavelin.Reader.Bookmark.BookmarkGetThread;
import quavelin.Reader.CaptureActivity;
import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.PhoneTools;
import quavelin.Reader.R;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;
import tools.Utils;

public class CreateAccountActivity extends Activity {
	
	private EditText edNick;
	private EditText edEmail;
	private EditText edPassword;

	/**
	 * Registration endpoint; the form fields are not added to it here but passed to executeJson on
	 * their own.
	 */
	public String url_lklogin = Consts.QUAVELIN_WS_URL + "registermail.php?";	

	/**
	 * Null until the first create click, which is why closeWait checks it before dismissing.
	 */
	private ProgressDialog 	progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	//applicate language predefined for Quavelin in order to ensure right resources
        QuavelinStorage.get(this).setCurrentLanguage();

        //call the right ui for this activity
        setContentView(R.layout.account_create); 
        
		//allow to have net access in UIThread
    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
    	      // permitAll lifts every thread-policy check for the UI thread, not only the network
    	      // one.
    	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	      StrictMode.setThreadPolicy(policy);
    	}        

        ImageView btncreate = (ImageView) findViewById(R.id.btncreate);
        btncreate.setOnClickListener(btncreateListener);

        edNick = (EditText) findViewById(R.id.edNick);
        edEmail = (EditText) findViewById(R.id.edEmail);
        edPassword = (EditText) findViewById(R.id.edPassword);
        
        /**
    	 * SCAN BAR CODE
    	 * un listener pour detecter un clique sur le bouton btnScan
    	 */

        ImageView btnScan = (ImageView) findViewById(R.id.btnScan);
        
        // The scan and home buttons may be absent from the layout, so a listener is attached only
        // when findViewById returns a view.
        if (btnScan !=null) {
	        btnScan.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	    			finish();
	    			
	    			//relaunch intent with new action
	    			Intent intent = new Intent("quavelin.Reader.SCAN");
	    			intent.setClassName(CreateAccountActivity.this, CaptureActivity.class.getName());
	    			startActivity(intent);
	            }
	        });
        }
        
        /**
    	 * HOME
    	 * un listener pour detecter un clique sur le bouton btnHome
    	 */

        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        
        if (btnHome !=null) {
	        btnHome.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	    			finish();
	    			
	    			//relaunch intent with new action
	    			Intent intent = new Intent("quavelin.Reader.SCAN");
	    			// The action string is the same as the scan button's, but setClassName names
	    			// the class, so QuavelinMainActivity is what opens.
	    			intent.setClassName(CreateAccountActivity.this, QuavelinMainActivity.class.getName());
	    			startActivity(intent);
	            }
	        });
        }
        

    }
    
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Drops drawables from the view tree under RootView as the activity is destroyed.
	    Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

    private final View.OnClickListener btncreateListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	        	
        	progressDialog = new ProgressDialog(v.getContext());
        	progressDialog.setMessage(getString(R.string.registering_your_account));
        	progressDialog.show();
        	
        	String nick = edNick.getText().toString();
        	String mail = edEmail.getText().toString();
        	String pwd = edPassword.getText().toString();

        	//call ws to create the account (the password goes in the POST body, not the URL)
			String form = "nick="+ Uri.encode(nick)+"&email="+ Uri.encode(mail)+"&password="+ Uri.encode(pwd)+"&pid="+PhoneTools.getPhoneID(CreateAccountActivity.this);
			// the request runs off the main thread; its answer is handled back on it
			new Thread() { public void run() {
			// Blocks only this worker thread; a null result falls through to the connection-error
			// branch below.
			final JSONObject js = Json.get().executeJson(url_lklogin, form);
			// Dialogs, toasts and starting activities are UI work, so the reply is handed back to
			// the main thread.
			runOnUiThread(new Runnable() { public void run() {
          	if (js != null) {
          		try {
	          		// A reply without "status" throws here and is caught below as a connection
	          		// error.
	          		String status = js.getString("status");
	      			
	      			//monitor the status
	      			if (status.equals("OK")) {
	      				storeProfile(js);
	      			} else {
	      				if (status.equals("ACCOUNT_EXISTS")) {
	      					// false dismisses the dialog without the generic error, because the
	      					// specific account-exists toast follows.
	      					closeWait(false);
	      					Toast.makeText(getApplicationContext(), getString(R.string.account_exists), Toast.LENGTH_LONG).show();
	      				} else {
		          			//close the progress dialog
		          			closeWait(true);
	      				}
	      			} 
          		} catch (Exception e) {
          			//close the progress dialog
          			closeWait(true);
          		}
          	} else {
      			//close the progress dialog
      			closeWait(true);
          	}
			}});
			}}.start();
        }

    };

    
    /**
     * Checks null and status again before reading ten fields. If any field is missing, getString
     * throws before the first setProperty, so nothing is stored, the exception is only printed and
     * launchProfile is not reached.
     */
    public void storeProfile(JSONObject js) {
		try {
      		if (js != null) {
      			String status = js.getString("status");
      			
      			//monitor the status
      			if (status.equals("OK")) {
      				String lynkeeid = js.getString("lynkeeid");
      				String image_profile = js.getString("image_profile");
      				String email = js.getString("email");
      				// Html.fromHtml turns HTML entities in the nick, such as &amp;, into plain
      				// characters before it is stored.
      				String nick = Html.fromHtml(js.getString("nick")).toString();
      				String facebook_linked = js.getString("facebook_linked");
      				String facebook_id = js.getString("facebook_id");
      				String facebook_token = js.getString("facebook_token");
      				String twitter_linked = js.getString("twitter_linked");
      				String twitter_token = js.getString("twitter_token");
      				String twitter_token_secret = js.getString("twitter_token_secret");
      				
					// Every value, the linked flags included, is stored as a string under its own
					// QuavelinStorage key.
					QuavelinStorage.get(this).setProperty(QuavelinStorage.lynkeeid, lynkeeid);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.email, email);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.image_profile, image_profile);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.nick, nick);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_linked, facebook_linked);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_id, facebook_id);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_token, facebook_token);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_linked, twitter_linked);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_token, twitter_token);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_token_secret, twitter_token_secret);
					
					launchProfile();
      		}
	  		}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Dismisses the dialog before finish so the dialog does not outlive the activity that owns it.
     */
    public void launchProfile() {
    	//retrieve the last bookmarks
		new BookmarkGetThread(this).execute();
		
    	//close the progress dialog
		closeWait(false);
		
		//close this activity
		finish();
		
		//relaunch intent with new action
		Intent intent = new Intent("quavelin.Reader.SCAN");
		// The explicit class name, not the action string, picks ProfileActivity.
		intent.setClassName(this, ProfileActivity.class.getName());
		startActivity(intent);
    }

    /**
     * true adds the generic Connection_Error toast after dismissing; false only dismisses.
     */
    private void closeWait(boolean closeAndToastError) {
    	//close the progress dialog
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	
    	if (closeAndToastError) {
    		// Uses the application context so the toast does not depend on this activity, which
    		// may already be finishing.
    		Toast.makeText(getApplicationContext(), getString(R.string.Connection_Error), Toast.LENGTH_LONG).show();
    	}
    	
    }
    


}
