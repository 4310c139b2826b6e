/*
 * Shows a single scan result. The "result" and "bctype" extras give a tag name through
 * StringParserFactory, and ResultHandlerFactory turns the tag and text into a ResultHandler that
 * supplies the displayed text, the preview URL, bookmark data and the action the action button
 * runs. init builds the whole screen and creates a new handler each time; onCreate calls it and
 * may run the action at once when auto-open applies, and onResume calls it again unless a saved
 * text was restored. Tag images and titles are found by resource name through reflection on R.
 * Leaving by back, scan, home or action first ends the Geolocation GPS session.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;

import quavelin.Reader.Result.ResultHandler;
import quavelin.Reader.Result.ResultHandlerFactory;

import tools.Geolocation;

public class ResultActivity   extends Activity { 
	/**
	 * init creates a new one on every call, so any state held inside it lasts only until the next
	 * init.
	 */
	private ResultHandler resulthandler;
 
	private String result = "";
	private String bctype = "";
	private TextView lbl;
	private TextView lblAction;
	private EditText edMobilkee;
	private View layResult;
	private View layMobilkee;
	private View layAction;
	private View layAddBookmark;
	private View layWebView;
	private WebView webview;
	/**
	 * Set in init from StringParserFactory; it also names the tag's string resources and is stored
	 * with each bookmark.
	 */
	private String tag="";
	/**
	 * init reads this from Geolocation and passes it to the handler; updateNewLocation later
	 * replaces only this field, so the handler keeps the earlier value until init runs again.
	 */
	private String location="";
	private ImageView imgTag;
	private ImageView btnTagAction;
	private ProgressBar waitbar;
	/**
	 * Text restored from saved state; while it is non-null, onResume skips init, so the view built
	 * by resetView is kept.
	 */
	private String mobilkee=null;
	
	
	public String getTag() {
		return tag;
	}

	/**
	 * With the mobilkee input hidden, the activity ends GPS and finishes before the action runs;
	 * with it visible, the screen stays open while the action runs.
	 */
	private final View.OnClickListener actionListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (layMobilkee.getVisibility()!=View.VISIBLE) {
				Geolocation.get(ResultActivity.this).endGPS();
				finish();
			}
			resulthandler.action();
		}
	};
	
	/**
	 * finish only schedules this activity to close, so the scanner intent can still be started
	 * from it afterwards.
	 */
	private final View.OnClickListener scanListener = new View.OnClickListener() {
		public void onClick(View v) {
			Geolocation.get(ResultActivity.this).endGPS();
			finish();
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(ResultActivity.this, CaptureActivity.class.getName());
			startActivity(intent);
		}
	};
	
	/**
	 * Stores a TB_BOOKMARK row from the tag, the handler's bookmark text, the raw result and the
	 * barcode type, with the other fields left empty.
	 */
	private final View.OnClickListener bookmarkListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(ResultActivity.this).playSound();
			QuavelinStorage.get(ResultActivity.this).add(tag, resulthandler.getBookmarkDisplay(), result, "", bctype, "", "", "","", QuavelinStorage.TB_BOOKMARK, true); 
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras, result and bctype keep their empty-string defaults; with extras lacking
		// a key, getString gives null for that key.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    result = extras.getString("result");
		    bctype = extras.getString("bctype");
		}
		init();
		// The outer test passes when the handler forces auto-open, or when the user setting is on
		// and the handler allows it; in either case the inner test also holds, so GPS is ended and
		// the activity finishes before the action runs.
		if ((QuavelinStorage.get(this).autoOpenUrlEnabled() && resulthandler.canUseAutoOpen()) || resulthandler.forceAutoOpen()) {
			if (resulthandler.forceAutoOpen() || QuavelinStorage.get(this).autoOpenUrlEnabled()) {
				Geolocation.get(this).endGPS();
				finish();
			}
			resulthandler.action();
		} 

	}

 	/**
 	 * Applies the stored language before inflating R.layout.result, so each call rebuilds every
 	 * view reference, listener and the handler.
 	 */
 	public void init() {
 		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.result);
		layMobilkee=findViewById(R.id.layMobilkee);
		layResult=findViewById(R.id.layResult);
		layAction=findViewById(R.id.layAction);
		layAddBookmark=findViewById(R.id.layAddBookmark);
		layWebView=findViewById(R.id.laywebview);
		edMobilkee=(EditText)findViewById(R.id.edMobilkee);
		waitbar = (ProgressBar) findViewById(R.id.waitbar);
		webview= (WebView) findViewById(R.id.webview);
			// The preview may run JavaScript but cannot get the location or open windows on its
			// own, and touches are consumed below, so it is view-only.
			webview.getSettings().setGeolocationEnabled(false);
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webview.getSettings().setSupportMultipleWindows(false);
		    webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webview.getSettings().setUseWideViewPort(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setScrollbarFadingEnabled(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webview.setClickable(false);
			webview.setFocusable(false);
			
			// Returning true consumes every touch, so the page cannot be scrolled or tapped.
			webview.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            return true;
		        }
		   });
			
			
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
		          // On a load error the page is replaced with a short HTML message made of the
		          // Connection_Error string and the WebView's error description.
		          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        	  String data="<html><body><center>"+getString(R.string.Connection_Error)+"<BR>"+description+"<BR></center></body></html>";
				      view.loadData(data, "text/html", "utf-8");
				  }

			});
			
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					setCustomProgress(progress);
					if (waitbar.getProgress() == 100) {
						hideCustomProgress();
					} else if (waitbar.getVisibility() == View.GONE) {
						showCustomProgress();
					}
				}
			});
			
			

		imgTag=(ImageView)findViewById(R.id.imgResultTag);
		btnTagAction=(ImageView)findViewById(R.id.btnAction);
		ImageView btnScan=(ImageView)findViewById(R.id.btnScan);
		ImageView btnAddBookmark=(ImageView)findViewById(R.id.btnAddBookmark);
		lblAction=(TextView)findViewById(R.id.lblActionTag);
		lbl=(TextView)findViewById(R.id.lblResult);
		
		// The tag must exist before the factory is called, because the factory uses it to choose
		// the handler.
		tag=StringParserFactory.getTagImage(result, bctype);
		location=Geolocation.get(this).getGeolocation();
		
		resulthandler = new ResultHandlerFactory(this, tag, result).getInterface();
		// Barcode type and location reach the handler only after construction, so the factory sees
		// just the tag and the result.
		resulthandler.setBarcodeType(bctype);
		resulthandler.setLocation(location); 
		
		lbl.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		lbl.setText(resulthandler.getDisplay());
		if (resulthandler.isLeftText()) {
			lbl.setGravity(Gravity.LEFT);
		}
		else
			lbl.setGravity(Gravity.CENTER_HORIZONTAL);
		 
		// The drawable name is the value of the string resource named by the tag, while the title
		// comes from the string "menu_action_" plus the tag; for a tag t, string t names the image
		// and "menu_action_t" is the title. An unknown name gives null instead of throwing.
		Bitmap bmtag = getBitmapFromName(getStringFromName(tag));
		String tagtitle=getStringFromName("menu_action_"+tag);
		lblAction.setText(tagtitle);  
		 
		imgTag.setImageBitmap(bmtag); 

		btnScan.setOnClickListener(scanListener);   
		btnAddBookmark.setOnClickListener(bookmarkListener);   
		btnTagAction.setOnClickListener(actionListener);
		
		ImageView header=(ImageView)findViewById(R.id.home);
		// The home header ends GPS, finishes and opens QuavelinMainActivity with the scan action
		// string.
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Geolocation.get(ResultActivity.this).endGPS();
				finish();
				Intent intent = new Intent("quavelin.Reader.SCAN");
				intent.setClassName(ResultActivity.this, QuavelinMainActivity.class.getName());
				startActivity(intent);
			}
		});
		 
		if (resulthandler.showAddBookmark()) {
			layAddBookmark.setVisibility(View.VISIBLE);
		}
		else
			layAddBookmark.setVisibility(View.GONE);
		
	    ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    // No active network means no preview
	    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
	    // With no active network the type is -1, which never equals TYPE_WIFI, so the preview is
	    // hidden.
	    int netType = activeNetwork != null ? activeNetwork.getType() : -1;		
		String url="";
		// The preview loads only when the handler asks for one, the preview setting is on and the
		// active network is Wi-Fi; an empty URL from the handler leaves the layout's visibility as
		// inflated.
		if (!resulthandler.showWebView() || !QuavelinStorage.get(this).previewEnabled() || netType!=ConnectivityManager.TYPE_WIFI) {
			layWebView.setVisibility(View.GONE);
		}
		else {
			url=resulthandler.getUrl();
			if (!url.equals("")) {
				layWebView.setVisibility(View.VISIBLE);
				webview.loadUrl(url);
			}
		}
	}
	
	public void setCustomProgress(int progress) {
		waitbar.setProgress(progress);
		
	}

	public void hideCustomProgress() {
		waitbar.setVisibility(View.GONE);
	}

	public void showCustomProgress() {
		waitbar.setVisibility(View.VISIBLE);
	}

	public String getMobilkeeText() {
		return edMobilkee.getText().toString();
	}
	
	public void setResultViewVisible(boolean visible) {
		if (layResult!=null) {
			if (visible)
				layResult.setVisibility(View.VISIBLE);
			else
				layResult.setVisibility(View.GONE);
		}
		
	}

	/**
	 * The input is disabled together with hiding its area, so it cannot take text while hidden.
	 */
	public void setMobilkeeViewVisible(boolean visible) {
		if (layMobilkee!=null) {
			edMobilkee.setEnabled(visible);
			if (visible)
				layMobilkee.setVisibility(View.VISIBLE);
			else
				layMobilkee.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onResume() { 
		super.onResume();
		// On a fresh start init has already run in onCreate and runs again here; only a restored
		// saved text skips it.
		if (mobilkee==null) {
			init();
		}
 		// Loads the sound that bookmarkListener plays.
 		SoundManager.get(this).loadSound(R.raw.bookmark);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the displayed text into "outState"-object
		if (resulthandler.canDisplayGenerated()) {
			String text=lbl.getText().toString();
			outState.putString("mobilkee",text);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoration happens after onCreate and before onResume, so a non-null value here makes
		// onResume skip init and keep the view from resetView.
		mobilkee=savedInstanceState.getString("mobilkee");
		if (mobilkee!=null)
			resulthandler.resetView(mobilkee);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  // Only handle orientation
		  super.onConfigurationChanged(newConfig);
		  // In landscape the preview and tag image are hidden to save space; in portrait both are
		  // shown, the preview only when init loaded one.
		  if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			  layWebView.setVisibility(View.GONE);
			  imgTag.setVisibility(View.GONE);
		  }
		  else{
			layWebView.setVisibility(webview.getUrl() != null ? View.VISIBLE : View.GONE);
			imgTag.setVisibility(View.VISIBLE);
		  }
		 }
	
	/**
	 * Finds a drawable id by field name on R.drawable and decodes its raw stream; any failure,
	 * including a null or unknown name, returns null.
	 */
	private Bitmap getBitmapFromName(String bitmapName) {
		Bitmap target=null;
		try { 
			int value = getFieldValue(bitmapName,R.drawable.class);
			InputStream is = getResources().openRawResource(value);
			target = BitmapFactory.decodeStream(is);
			is.close();
		} catch ( Throwable e ) { 
		}
		return target;
	}
	
	/**
	 * Finds a string id by field name on R.string; any failure returns null, which leaves the
	 * title empty.
	 */
	private String getStringFromName(String strname) {
		String target=null;
		try { 
			int value = getFieldValue(strname,R.string.class);
			target = getResources().getString(value);
		} catch ( Throwable e ) { 
		}
		return target;
	}
	
	/**
	 * Reads a static int field by name; for a static field, getInt ignores its object argument. An
	 * unknown name throws NoSuchFieldException.
	 */
	public int getFieldValue(String name,Class obj) throws NoSuchFieldException,IllegalArgumentException,IllegalAccessException {
	    Field field = obj.getDeclaredField(name);
	    return field.getInt(obj);
	}

	/**
	 * Scales the resource to exactly w by h, stretching it when aspect ratios differ; for example,
	 * a 100x50 bitmap sized to 50x50 uses scales 0.5 and 1.0.
	 */
	public static Drawable resizeImage(Context ctx,int resId, int w, int h)
	{
	 // load the original BitMap
	 Bitmap BitmapOrg = BitmapFactory.decodeResource(ctx.getResources(),
	 resId);

	 int width = BitmapOrg.getWidth();
	 int height = BitmapOrg.getHeight();

	 // calculate the scale
	 float scaleWidth = ((float) w) / width;
	 float scaleHeight = ((float) h) / height;

	 // create a matrix for the manipulation
	 Matrix matrix = new Matrix();
	 // resize the Bitmap
	 matrix.postScale(scaleWidth, scaleHeight);

	 // recreate the new Bitmap
	 Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,height, matrix, true);

	 // make a Drawable from Bitmap to allow to set the BitMap
	 // to the ImageView, ImageButton or what ever
	 return new BitmapDrawable(resizedBitmap);
	}
	
	public void setLblResultText(String text) {
		lbl.setText(text);
	}
	
	public String getLblText() {
		return lbl.getText().toString();
	}
	
	public void setLblTitleText(String string) {
		lblAction.setText(string);
	}
	
	
	public void showActionButton(boolean enable) {
		if (enable)
			layAction.setVisibility(View.VISIBLE);
		else
			layAction.setVisibility(View.GONE);
	}
	
	final void updateNewLocation(Location updatelocation ) {
			// Stores the position as "latitude,longitude" text; for example, 48.5 and 2.25 become
			// "48.5,2.25".
			location=Double.toString(updatelocation.getLatitude())+","+Double.toString(updatelocation.getLongitude());
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean handled;
	    // Back ends GPS, finishes with RESULT_CANCELED and consumes the key; any other key gets
	    // the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	        Geolocation.get(this).endGPS();
	    	finish();
	    	setResult(RESULT_CANCELED);
	    	handled=true;
	    }
	    else {
			handled=super.onKeyDown(keyCode, event);
	    }
	  return handled;
	}

		
 
 
}
