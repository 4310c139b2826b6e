/*
 * Shows the signed-in user's account profile, lets the user edit the nick, email and password, and
 * links or unlinks Facebook and Twitter. Values kept in QuavelinStorage are the shared state: init
 * draws the screen from them, and storeProfile writes them from successful web-service replies and
 * then reruns init on the UI thread. Facebook login goes through SessionEvents to authListener,
 * then requestUserData and requestListener. Twitter login goes through TwitterConnectThead, a
 * login activity, onActivityResult and TwitterRegisterThead. The profile picture is downloaded in
 * loadPictureThread and posted to the static handler.
 */
package quavelin.Reader.Social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionEvents.AuthListener;
import com.facebook.android.SessionEvents.LogoutListener;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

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

import twitter4j.ProfileImage;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class ProfileActivity extends Activity {

	private ImageView imgProfile;
	private EditText edProfileEmail;
	private EditText edProfileNick;
	private EditText edOldPassword;
	private EditText edNewPassword;
	private LinearLayout laypwd;
	
	private ImageView imgfbStatus;
	private ImageView imgfbflash;
	private TextView lblfbstatus;
	private TextView lblfbstatus2;
	private ImageView btnfb;
	private ImageView imgtwStatus;
	private ImageView imgtwflash;
	private TextView lbltwstatus;
	private TextView lbltwstatus2;
	/**
	 * Set in onActivityResult from the authenticated Twitter account and read through the getters
	 * by TwitterRegisterThead when it builds the link request.
	 */
	private String twitter_name;
	private long twitter_id;
	private String twitter_img;

	private ImageView btntw;

	private Context context;

	private ProgressDialog progressDialog;
	
	 /**
	  * url_fblogin and url_twlogin end with "?", so the first parameter appended is written
	  * without a leading "&".
	  */
	 private String url_fblogin = Consts.QUAVELIN_WS_URL+"linkfb.php?";
	 public String url_twlogin = Consts.QUAVELIN_WS_URL+"linktw.php?";
	 /**
	  * Ends in "email=", so the encoded email is appended directly and the other fields follow as
	  * "&name=value" pairs.
	  */
	 public String url_change = Consts.QUAVELIN_WS_URL+"set_account.php?email=";
     /**
      * Has no query part; the password form is passed to executeJson as a separate argument.
      */
     public String url_changepwd = Consts.QUAVELIN_WS_URL+"change_pwd.php";
     /**
      * Request code passed to Facebook authorize in btnFbListener.
      */
     static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 8888;	
	 /**
	  * twitter and requestToken must survive from connectTwitter until onActivityResult, because
	  * the verifier returned by the login activity is exchanged against this same request token.
	  */
	 private Twitter twitter = null;
	 private RequestToken requestToken = null;
	 /**
	  * Static, and replaced on every onCreate, so getHandler returns the handler of the most
	  * recently created instance.
	  */
	 private static Handler handler;
	 /**
	  * Facebook permissions requested in the authorize call of btnFbListener.
	  */
	 String [] permissions = new String [] {"offline_access", "user_about_me", "user_activities", "user_birthday", "user_hometown", "user_groups", "user_status", 
 			"user_interests", "user_location", "user_website", "user_checkins","publish_stream"};

	 


	/**
	 * Returns twitter_id as decimal text, which is "0" until onActivityResult has stored an id.
	 */
	public String get_twitter_id() {
		String res="0";
		try {
			res=String.valueOf(twitter_id);
		} catch (Exception ex) {}
		return res;
	}
	public String get_twitter_img() {
		return twitter_img;
	}

	public String get_twitter_name() {
		return twitter_name;
	}

	public static Handler getHandler() {
		return handler;
	}

	private final OnClickListener btnlogoutListener=new OnClickListener() {
		public void onClick(View v) {
			logout();
		}
	};


    private final OnClickListener btnchangepwdListener=new OnClickListener() {
        public void onClick(View v) {

            // Uri.encode percent-encodes reserved characters so a password such as "a&b" is sent
            // as "a%26b" and can't split the form into extra fields.
            String oldpwd=Uri.encode(edOldPassword.getText().toString());
            String newpwd=Uri.encode(edNewPassword.getText().toString());

            String form="oldpwd="+oldpwd+
                    "&newpwd="+newpwd+
                    "&lynkeeid="+QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.lynkeeid);
            // the request runs off the main thread; its answer is handled back on it
            new Thread() { public void run() {
            // Runs on the worker thread. The reply is read only inside runOnUiThread, because the
            // Toast calls must run on the main thread.
            final JSONObject js=Json.get().executeJson(url_changepwd, form);
            runOnUiThread(new Runnable() { public void run() {
            // A null reply shows nothing. A status other than "OK" reports a wrong password. A
            // reply without a "status" key throws JSONException, which shows the connection error.
            if (js!=null) {
                try {
                    if (js.getString("status").equals("OK")) {
                        Toast.makeText(getApplicationContext(),getString(R.string.update_successfull), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),getString(R.string.incorrect_password), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),getString(R.string.Connection_Error), Toast.LENGTH_LONG).show();
                }
            }
            }});
            }}.start();
        }
    };

	private final OnClickListener btnchangenickListener=new OnClickListener() {
		public void onClick(View v) {

			String email=Uri.encode(edProfileEmail.getText().toString());
			String nick=Uri.encode(edProfileNick.getText().toString());
			
			String url=url_change+
				  email+
				  "&nick="+nick+
				  "&lynkeeid="+QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.lynkeeid);
			// the request runs off the main thread; its answer is handled back on it
			new Thread() { public void run() {
			final JSONObject js=Json.get().executeJson(url);
			runOnUiThread(new Runnable() { public void run() {
			if (js!=null) {
				try {
					if (js.getString("status").equals("OK")) {
						Toast.makeText(getApplicationContext(),getString(R.string.update_successfull), Toast.LENGTH_LONG).show();
						// The reply carries the whole account, so storeProfile overwrites every
						// stored field and redraws the screen.
						storeProfile(js);
					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.Connection_Error), Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(),getString(R.string.Connection_Error), Toast.LENGTH_LONG).show();
				}
			}
			}});
			}}.start();
		}
	};

	private final OnClickListener btnTwListener=new OnClickListener() {
		public void onClick(View v) {
			// A stored flag of "1" means the click unlinks Twitter; any other value, including ""
			// after logout, starts the connect flow.
			if (QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.twitter_linked).equals("1")) {
            	
            	// Twitter may only be unlinked while another way to log in remains
            	if (!QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.email).equals("") || 
            			!QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.facebook_linked).equals("0")) {

            		// If the account has no email and Facebook is "0", the click does nothing, so
            		// Twitter stays linked.
            		disconnectTwitter();
            	}
            } else {
            	// The AsyncTask shows a progress dialog and runs connectTwitter off the main
            	// thread.
            	new TwitterConnectThead().execute();
            }
		}
	};
	private final OnClickListener btnFbListener=new OnClickListener() {
		public void onClick(View v) {

			// The live session state, the stored email and the stored Facebook flag together
			// choose one of three branches: unlink, full logout, or authorize.
			boolean fbconnected=FacebookUtility.mFacebook.isSessionValid();
			String email=QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.email);
			String fblinked=QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.facebook_linked);

			// The session is valid, the account has an email, and Facebook is linked. Unlinking
			// only changes local state and leaves the email as a way to log in.
			if (fbconnected && (!email.equals("")) && fblinked.equals("1")) {
				FrameLayout fl = new FrameLayout(ProfileActivity.this);
    			AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this)
    			.setView( fl )
    			.setTitle(getString(R.string.disconnect))
    			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface d, int which) {
    					d.dismiss();	
    					runOnUiThread(new Runnable() {
    						public void run() {
    							Toast.makeText(getApplicationContext(),getString(R.string.facebook_logout), Toast.LENGTH_LONG).show();
    							// Only the stored flag changes. No web-service call is made and
    							// the Facebook session is not closed. init then draws the connect
    							// state.
    							QuavelinStorage.get(ProfileActivity.this).setProperty(QuavelinStorage.facebook_linked,"0");
    							init();
    						}
    					});
    				}
    			})
    			.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface d, int which) {
    					d.dismiss();
    				}
    			})
    			.create();
    			alert.show();
			} else {
				// Facebook is the account's only login, because there is no email. Unlinking it
				// therefore means a full logout.
				if (fbconnected && email.equals("") && fblinked.equals("1")) {
					FrameLayout fl = new FrameLayout(ProfileActivity.this);
	    			AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this)
	    			.setView( fl )
	    			.setTitle(getString(R.string.disconnect))
	    			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface d, int which) {
	    					d.dismiss();
	    					logout();
	    				}
	    			})
	    			.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface d, int which) {
	    					d.dismiss();
	    				}
	    			})
	    			.create();
	    			alert.show();
				} else {
					// Every outcome is forwarded to SessionEvents, including cancel, which is
					// reported as a login error. Success reaches the registered authListener,
					// which links the account.
					FacebookUtility.mFacebook.authorize(ProfileActivity.this,permissions, AUTHORIZE_ACTIVITY_RESULT_CODE, new Facebook.DialogListener() {
			            @Override
			            public void onComplete(Bundle values) {
			                SessionEvents.onLoginSuccess();
			            }

			            @Override
			            public void onFacebookError(FacebookError error) {
			                SessionEvents.onLoginError(error.getMessage());
			            }

			            @Override
			            public void onError(DialogError error) {
			                SessionEvents.onLoginError(error.getMessage());
			            }

			            @Override
			            public void onCancel() {
			                SessionEvents.onLoginError("Action Canceled");
			            }
			        });
				}
			}
		}
	};
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Created before any background task can post to it; loadPictureThread addresses its
        // messages through getHandler.
        handler=new ProfileActivityHandler(this);
        context=this;
        QuavelinStorage.get(this).setCurrentLanguage();

        setContentView(R.layout.profile);

        // Above Gingerbread, permitting everything keeps main-thread network calls, such as the
        // token exchange in onActivityResult, from being rejected by StrictMode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The Facebook client and runner are static fields of FacebookUtility, replaced on each
        // onCreate and shared with every other reader of those fields.
        FacebookUtility.mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        FacebookUtility.mAsyncRunner = new AsyncFacebookRunner(FacebookUtility.mFacebook);
        // When SessionStore has no saved session, the token saved by storeProfile is used instead.
        if (!SessionStore.restore(FacebookUtility.mFacebook, this)) {
        	FacebookUtility.mFacebook.setAccessToken(QuavelinStorage.get(this).getProperty(QuavelinStorage.facebook_token));
        }
        // These listeners are how login and logout results come back to this activity.
        SessionEvents.addAuthListener(new authListener());
        SessionEvents.addLogoutListener(new logoutListener());
        
        
        imgProfile=(ImageView) findViewById(R.id.imgProfile);
        edProfileNick=(EditText) findViewById(R.id.edProfileNick);
        edProfileEmail=(EditText) findViewById(R.id.edProfileEmail);
        ImageView btnchangenick= (ImageView) findViewById(R.id.btnchangenick);
        btnchangenick.setOnClickListener(btnchangenickListener);

        imgfbStatus=(ImageView) findViewById(R.id.imgfbStatus);
        imgfbflash=(ImageView) findViewById(R.id.imgfbflash);
        lblfbstatus=(TextView) findViewById(R.id.lblfbStatus);
        lblfbstatus2=(TextView) findViewById(R.id.lblfbStatus2);
        btnfb=(ImageView) findViewById(R.id.btnfb);
        btnfb.setOnClickListener(btnFbListener);

        imgtwStatus=(ImageView) findViewById(R.id.imgtwStatus);
        imgtwflash=(ImageView) findViewById(R.id.imgtwflash);
        lbltwstatus=(TextView) findViewById(R.id.lbltwStatus);
        lbltwstatus2=(TextView) findViewById(R.id.lbltwStatus2);
        btntw=(ImageView) findViewById(R.id.btntw);
        btntw.setOnClickListener(btnTwListener);

        ImageView btnchange = (ImageView) findViewById(R.id.btnchange);
        btnchange.setOnClickListener(btnchangepwdListener);
        edOldPassword=(EditText) findViewById(R.id.edOldPassword);
        edNewPassword=(EditText) findViewById(R.id.edNewPassword);
        laypwd=(LinearLayout) findViewById(R.id.laypassword);

        ImageView btnlogout= (ImageView) findViewById(R.id.btnlogout);
        btnlogout.setOnClickListener(btnlogoutListener);

        ImageView btnScan=(ImageView) findViewById(R.id.btnScan);
        // findViewById returns null when the inflated layout lacks the id, so each navigation
        // button is wired only if present.
        if (btnScan!=null) {
        	btnScan.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v) {
        			// The explicit class name, not the action string, decides which activity
        			// starts; this activity is finished first.
        			finish();
        			Intent intent = new Intent("quavelin.Reader.SCAN");
        			intent.setClassName(ProfileActivity.this, CaptureActivity.class.getName());
        			startActivity(intent);
        		}
        	}
        			);
        }
        ImageView btnHome=(ImageView) findViewById(R.id.btnHome);
        if (btnHome!=null) {
        	btnHome.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v) {
        			finish();
        			Intent intent = new Intent("quavelin.Reader.SCAN");
        			intent.setClassName(ProfileActivity.this, QuavelinMainActivity.class.getName());
        			startActivity(intent);
        		}
        	}
        			);
        }
        // Called last because it writes to the views looked up above.
        init();
	
    }

	
	
	
	/**
	 * Builds the status labels first, then fills the views only when a lynkeeid is stored. With an
	 * empty id, for example right after logout, the views keep their layout defaults. A linked
	 * flag of exactly "1" selects the connected look; "0" and "" both select the connect look.
	 */
	private void init() {
		String fb_is_connected="Facebook "+getString(R.string.is_connected);
		String connect_fb=getString(R.string.connect)+" Facebook";

		String tw_is_connected="Twitter "+getString(R.string.is_connected);
		String connect_tw=getString(R.string.connect)+" Twitter";

		String fb_status = getString(R.string.facebook_connected);
		String tw_status = getString(R.string.twitter_connected);

		if (!QuavelinStorage.get(this).getProperty(QuavelinStorage.lynkeeid).equals("")) {
			String image=QuavelinStorage.get(this).getProperty(QuavelinStorage.image_profile);
			if (!image.equals("")) {
				// The picture URL is fetched asynchronously and reaches the image view through the
				// handler.
				new loadPictureThread().execute(image);
			} 
			String nick=QuavelinStorage.get(this).getProperty(QuavelinStorage.nick);
			if (!nick.equals("")) {
				edProfileNick.setText(nick);
			}

			String email=QuavelinStorage.get(this).getProperty(QuavelinStorage.email);
			// Without an email, the email field and the password-change block are hidden.
			if (email.equals("")) {
				edProfileEmail.setVisibility(View.GONE);
                laypwd.setVisibility(View.GONE);
			} else {
				edProfileEmail.setText(email);
			}
			if (QuavelinStorage.get(this).getProperty(QuavelinStorage.facebook_linked).equals("1")) {
				imgfbStatus.setImageResource(R.drawable.facebook_on);
				imgfbflash.setVisibility(View.VISIBLE);
				lblfbstatus.setText(fb_is_connected);
				lblfbstatus2.setVisibility(View.VISIBLE);
				lblfbstatus2.setText(fb_status);
				btnfb.setImageResource(R.drawable.bluebutt);
			} else {
				imgfbStatus.setImageResource(R.drawable.facebook_off);
				imgfbflash.setVisibility(View.INVISIBLE);
				lblfbstatus.setText(connect_fb);
				lblfbstatus2.setVisibility(View.GONE);
				btnfb.setImageResource(R.drawable.button);
			}

			if (QuavelinStorage.get(this).getProperty(QuavelinStorage.twitter_linked).equals("1")) {
				imgtwStatus.setImageResource(R.drawable.twitter_on);
				imgtwflash.setVisibility(View.VISIBLE);
				lbltwstatus.setText(tw_is_connected);
				lbltwstatus2.setVisibility(View.VISIBLE);
				lbltwstatus2.setText(tw_status);
				btntw.setImageResource(R.drawable.bluebutt);
			} else {
				imgtwStatus.setImageResource(R.drawable.twitter_off);
				imgtwflash.setVisibility(View.INVISIBLE);
				lbltwstatus.setText(connect_tw);
				lbltwstatus2.setVisibility(View.GONE);
				btntw.setImageResource(R.drawable.button);
			}

		}
	}

	/**
	 * Opens the URL, decodes the stream into a Drawable and returns it. Any exception is printed
	 * and null is returned, so callers must check the result.
	 */
	protected static Drawable LoadImageFromWebOperations(String url) { 
		Drawable d=null;
		try { 
			InputStream is = (InputStream) new URL(url).getContent(); 
			d = Drawable.createFromStream(is, "src name"); 
			is.close();
		} catch (Exception e) { 
			System.out.println("Exc="+e); 
		} 
		return d; 
	}

	
	/**
	 * Starts the Facebook logout in the background, then clears every stored account field at
	 * once, setting the linked flags to "" rather than "0". It then closes this screen and opens
	 * LoginActivity.
	 */
	private void logout() {
    	new FacebookLogoutThead().execute(this);

    	QuavelinStorage.get(this).setProperty(QuavelinStorage.lynkeeid,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.image_profile,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.email,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.nick,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_linked,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_id,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_token,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_linked,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_token,"");
    	QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_token_secret,"");
    	finish();
		Intent intent = new Intent("quavelin.Reader.SCAN");
		intent.setClassName(this, LoginActivity.class.getName());
		startActivity(intent);
    }

	/**
	 * Asks the Graph API for the current user's name, picture and id fields; the reply is handled
	 * by requestListener.
	 */
	public void requestUserData() {
        Bundle params = new Bundle();
        params.putString("fields", "name, picture, last_name, first_name, id");
        FacebookUtility.mAsyncRunner.request("me", params, new requestListener());
    }


    public class requestListener extends BaseRequestListener {
        /**
         * Parses the user reply, sends the Facebook id, token and names to the link service with
         * the stored lynkeeid, and stores the returned account. If any of last_name, first_name or
         * id is missing, JSONException is logged and nothing is stored.
         */
        public void onComplete(final String response) {
            JSONObject jsonObject;
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                jsonObject = Util.parseJson(response);

                final String last_name = jsonObject.getString("last_name");
                final String first_name = jsonObject.getString("first_name");
                final String id = jsonObject.getString("id");
    			
    			String token=FacebookUtility.mFacebook.getAccessToken();
    			String url = url_fblogin+
    						 "lynkeeid="+QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.lynkeeid)+
    						 "&facebookid="+id+
    						 "&token="+Uri.encode(token)+
    						 "&firstname="+Uri.encode(first_name)+
    						 "&lastname="+Uri.encode(last_name)+
           		             "&pid="+PhoneTools.getPhoneID(ProfileActivity.this);

    			// This call runs on whatever thread delivers the callback. storeProfile moves its
    			// own redraw to the UI thread.
    			JSONObject js=Json.get().executeJson(url);
    			storeProfile(js);

    			// Created in authListener.onAuthSucceed; it is null if that creation failed.
    			if (progressDialog!=null) {
    				progressDialog.dismiss();	
    			}
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
            }
        }

        /**
         * These callbacks are empty, so request failures show no message and leave the screen
         * unchanged.
         */
        @Override
        public void onComplete(String response, Object state) {
        }

        @Override
        public void onFacebookError(FacebookError e, final Object state) {
        }

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {

		}

		@Override
		public void onIOException(IOException e, Object state) {
			 

		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {


		}

    }

	/**
	 * Reacts to Facebook login results reported by SessionEvents.
	 */
	public class authListener implements AuthListener {

		public void onAuthSucceed() {
			try {
	            // The dialog is kept in the activity field so requestListener can dismiss it. Any
	            // failure to show it is ignored, and requestUserData still runs.
	            progressDialog=new ProgressDialog(context);
	            progressDialog.setMessage(getString(R.string.wifi_connecting));
	            progressDialog.show();
            } catch (Exception ex) {}
			requestUserData();
		}

		public void onAuthFail(String error) {
			Toast.makeText(getApplicationContext(),getString(R.string.facebook_connection_error), Toast.LENGTH_LONG).show();
		}
	}

	public class logoutListener implements LogoutListener {
		public void onLogoutBegin() {
		}

		/**
		 * Called when a Facebook logout completes; it marks Facebook as unlinked and redraws.
		 */
		public void onLogoutFinish() {
			Toast.makeText(getApplicationContext(),getString(R.string.facebook_logout), Toast.LENGTH_LONG).show();
			QuavelinStorage.get(ProfileActivity.this).setProperty(QuavelinStorage.facebook_linked,"0");
			init();
		}
	}

	/**
	 * Runs the Facebook logout off the main thread, using the activity's context field.
	 */
	private class FacebookLogoutThead extends AsyncTask<ProfileActivity, Void, Void> {

		@Override
		protected Void doInBackground(ProfileActivity... activities) {
			try { 
				FacebookUtility.mFacebook.logout(context);
			} catch (MalformedURLException e1) { 
				e1.printStackTrace(); 
			}  catch (IOException e1) { 
				e1.printStackTrace(); 
			} 
			return null;
		}
	}



	/**
	 * Downloads only the first URL given. It posts the Drawable as the msg_update object, and
	 * posts nothing when the download returns null.
	 */
	private class loadPictureThread extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... images) {
			Drawable d=LoadImageFromWebOperations(images[0]);
			if (d!=null) {
				Message message = Message.obtain(getHandler(), R.id.msg_update, d);
				message.sendToTarget();
			}
			return null;
		}
	}
	/**
	 * Has its own progressDialog, separate from the activity field. Cancelling the dialog calls
	 * cancel(false), which lets doInBackground finish but skips onPostExecute.
	 */
	private class TwitterRegisterThead extends AsyncTask<ProfileActivity, Void, Void> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.wifi_connecting));
			progressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(false);
				}
			});
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(ProfileActivity... data) {
			// The tokens are read under the same literal keys that onActivityResult writes; the
			// name, id and image come from the getters of the activity passed to execute.
			String url = data[0].url_twlogin+
					"twid="+data[0].get_twitter_id()+
					"&lynkeeid="+QuavelinStorage.get(ProfileActivity.this).getProperty(QuavelinStorage.lynkeeid)+
					"&token="+Uri.encode(QuavelinStorage.get(data[0]).getProperty("twitter_token"))+
					"&tokensecret="+Uri.encode(QuavelinStorage.get(data[0]).getProperty("twitter_token_secret"))+
					"&nick="+Uri.encode(data[0].get_twitter_name())+
					"&img="+Uri.encode(data[0].get_twitter_img())+
           		    "&pid="+PhoneTools.getPhoneID(data[0]);
			JSONObject js=Json.get().executeJson(url);
			// Called on the worker thread; storeProfile posts init to the UI thread itself.
			storeProfile(js);
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Shows a cancellable progress dialog while connectTwitter gets a request token and launches
	 * the login activity.
	 */
	private class TwitterConnectThead extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.wifi_connecting));
			progressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(false);
				}
			});
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... data) {
			connectTwitter();
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
		}
	}
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 0) {
				try {
					// Exchanges the stored request token and the returned oauth_verifier for an
					// access token. A failure here prints the error and leaves stored tokens
					// unchanged.
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken,data.getExtras().getString("oauth_verifier"));

					String token = accessToken.getToken();
					String token_secret = accessToken.getTokenSecret();
					
					QuavelinStorage.get(this).setProperty("twitter_token",token);
					QuavelinStorage.get(this).setProperty("twitter_token_secret",token_secret);
			        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
			        Configuration conf = confbuilder
			                .setOAuthConsumerKey(TwitterConst.CONSUMER_KEY)
			                .setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET)
			                .setOAuthAccessToken(token)
			                .setOAuthAccessTokenSecret(token_secret)
			                .build();
					
					// Rebuilds the client with the new access token so the account calls below run
					// as the user.
					twitter = new TwitterFactory(conf).getInstance();
					// Reset first, so a failed lookup leaves no stale values. For example, if
					// getProfileImage throws after the name and id are set, execute is never
					// reached and no registration happens.
					twitter_name="";
					twitter_img="";
					twitter_id=0;
					try {
						twitter_name = twitter.getScreenName();
						twitter_id = twitter.getId();
						twitter_img = twitter.getProfileImage(twitter_name, ProfileImage.NORMAL).getURL().toString();
						// Registers only when both a screen name and a non-zero id were obtained.
						if (!twitter_name.equals("") && twitter_id!=0) {
							new TwitterRegisterThead().execute(this);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			} else {
				if (requestCode==32665) {
					// Passes the result on to the Facebook client to complete its authorization.
					FacebookUtility.mFacebook.authorizeCallback(requestCode, resultCode, data); 
				}
			}
		}
	}

	/**
	 * Creates a client with only the consumer key and secret and clears any access token, so a
	 * fresh request token is obtained. The token is kept in the field for onActivityResult. The
	 * login activity gets the authorization URL in the "auth_url" extra and is started with
	 * request code 0.
	 */
	private void connectTwitter() {
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		Configuration conf = confbuilder.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY).setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET).build();

		twitter = new TwitterFactory(conf).getInstance();
		twitter.setOAuthAccessToken(null);
		try {
			requestToken = twitter.getOAuthRequestToken(TwitterConst.CALLBACK_URL);
			Intent intent = new Intent(this, TwitterLogin.class);
			intent.putExtra("auth_url", requestToken.getAuthorizationURL());
			startActivityForResult(intent, 0);
		} catch (TwitterException te) {
			// Only the Twitter status code is shown.
			Toast.makeText(context, "Errror : "+te.getStatusCode(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for confirmation. Yes only sets the stored Twitter flag to "0" and redraws; no
	 * web-service call is made.
	 */
	public void disconnectTwitter () {
		FrameLayout fl = new FrameLayout(this);
		AlertDialog alert = new AlertDialog.Builder(this)
		.setView( fl )
		.setTitle(getString(R.string.disconnect))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();	
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),getString(R.string.twitter_logout), Toast.LENGTH_LONG).show();
						QuavelinStorage.get(ProfileActivity.this).setProperty(QuavelinStorage.twitter_linked,"0");
						init();
					}
				});
			}
		})
		.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		})
		.create();
		alert.show();
	}

	/**
	 * Stores the account only for a non-null reply with status "OK". All ten fields are read
	 * before any is written, so a missing key throws before anything is saved and stored values
	 * are never half-updated.
	 */
	public void storeProfile(JSONObject js) {
		try {
			if (js!=null) {
				if (js.getString("status").equals("OK")) {
					String lynkeeid=js.getString("lynkeeid");
					String image_profile=js.getString("image_profile");
					String email=js.getString("email");
					// The nick arrives HTML-encoded, so "&amp;" is stored as "&".
					String nick=Html.fromHtml(js.getString("nick")).toString();
					String facebook_linked=js.getString("facebook_linked");
					String facebook_id=js.getString("facebook_id");
					String facebook_token=js.getString("facebook_token");
					String twitter_linked=js.getString("twitter_linked");
					String twitter_token=js.getString("twitter_token");
					String twitter_token_secret=js.getString("twitter_token_secret");
					QuavelinStorage.get(this).setProperty(QuavelinStorage.lynkeeid,lynkeeid);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.email,email);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.image_profile,image_profile);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.nick,nick);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_linked,facebook_linked);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_id,facebook_id);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.facebook_token,facebook_token);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_linked,twitter_linked);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_token,twitter_token);
					QuavelinStorage.get(this).setProperty(QuavelinStorage.twitter_token_secret,twitter_token_secret);
					// storeProfile is called from worker threads, so the redraw is posted to the
					// UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							init();
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Replaces the profile image. As a view update, it must run on the main thread.
	 */
	public void setPicture(Drawable d) {
		imgProfile.setImageDrawable(d);
	}



    @Override
    protected void onDestroy() {
            super.onDestroy();

            // Releases the drawables under the root view, then asks the VM to collect garbage.
            Utils.unbindDrawables(findViewById(R.id.RootView));
            System.gc();
    }

}
