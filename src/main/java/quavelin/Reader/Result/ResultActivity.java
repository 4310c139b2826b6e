/*
 * Shows one decoded barcode and lets the user act on it. onCreate reads the "result" and "bctype"
 * extras and calls init(), which inflates the layout, derives a tag from the text, gets a
 * ResultHandler for that tag from ResultHandlerFactory and fills the labels, icon and buttons from
 * it. On Wi-Fi a preview WebView and a hidden twin load the handler's URL, and the twin's console
 * output decides whether the preview is shown. The Mobilkee panel's visibility decides whether the
 * action leaves the activity, and a saved "mobilkee" string stops onResume from rebuilding the
 * views.
 */
package quavelin.Reader.Result;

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
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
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

import quavelin.Reader.CaptureActivity;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.SoundManager;
import quavelin.Reader.StringParserFactory;

import tools.Geolocation;
import tools.Utils;

public class ResultActivity extends Activity {

	private String result = "";
	private String bctype = "";
	private String tag = "";
	private String location = "";
	/**
	 * Filled only from the saved state in onRestoreInstanceState; while it is null, onResume calls
	 * init() again, so in a normal start init() runs twice.
	 */
	private String mobilkee= null;

	private WebView webview;
	private WebView webviewconsole;
	private Bundle webviewState;
	private Bundle webviewconsoleState;
	private boolean webviewStored;
	private EditText edlbl;
	private TextView lblAction;
	private TextView lbl;
	private EditText edMobilkee;
	private ResultHandler resulthandler;
	private ImageView imgTag;
	private ImageView btnTagAction;

	private View layMobilkee;
	private View layResult;

	private View layAction;
	private View layAddBookmark;
	private View layWebView;
	private ProgressBar waitbar;

	public String getTag() {
		return tag;
	}

	/**
	 * finish() only marks the activity to close, so resulthandler.action() below still runs in
	 * either case and can start its own activity.
	 */
	private final View.OnClickListener actionListener = new View.OnClickListener() {
		public void onClick(View v) {
			// if kee is mobilized, the action must not finish the activity
			if (layMobilkee.getVisibility() != View.VISIBLE) {
				Geolocation.get(ResultActivity.this).endGPS();
				ResultActivity.this.finish();
			}
			resulthandler.action();
		}
	};

	private final View.OnClickListener scanListener = new View.OnClickListener() {
		public void onClick(View v) {
			Geolocation.get(ResultActivity.this).endGPS();
			ResultActivity.this.finish();

			// The explicit class name makes this intent start CaptureActivity directly rather than
			// being matched by its action string.
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(ResultActivity.this,
					CaptureActivity.class.getName());
			startActivity(intent);
		}
	};

	private final View.OnClickListener bookmarkListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Saves a bookmark row with the tag, the handler's bookmark text, the raw result and
			// the barcode type; the other columns are stored as empty strings.
			SoundManager.get(ResultActivity.this).loadSound(R.raw.bookmark);
			SoundManager.get(ResultActivity.this).playSound();

			QuavelinStorage.get(ResultActivity.this).add(tag,
					resulthandler.getBookmarkDisplay(), result, "", bctype, "",
					"", "", "", QuavelinStorage.TB_BOOKMARK, true);

		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// WebView
		webviewState = new Bundle();
		// These bundles belong to this instance; once onSaveInstanceState sets webviewStored, a
		// later init() restores both web views from them instead of reloading the URL.
		webviewconsoleState = new Bundle();
		webviewStored = false;

		// Get Data
		Bundle extras = getIntent().getExtras();
		// Without extras, result and bctype stay empty strings, and init() works from those.
		if (extras != null) {
			result = extras.getString("result");
			bctype = extras.getString("bctype");
		}
		init();

		if ((QuavelinStorage.get(this).autoOpenUrlEnabled() && resulthandler
				.canUseAutoOpen())
				|| resulthandler.forceAutoOpen()) {
			// Whenever the outer condition holds, either forceAutoOpen() or autoOpenUrlEnabled()
			// is true, so this branch is always taken and the activity finishes before the action
			// runs.
			if (resulthandler.forceAutoOpen()
					|| QuavelinStorage.get(this).autoOpenUrlEnabled()) {
				Geolocation.get(this).endGPS();
				finish();
			}
			resulthandler.action();
		}
	}

	/**
	 * Rebuilds every view from result and bctype, so it can run more than once; each call creates
	 * a new hidden web view and a new handler.
	 */
	public void init() {
		QuavelinStorage.get(this).setCurrentLanguage();

		setContentView(R.layout.result);
		layMobilkee = findViewById(R.id.layMobilkee);
		layResult = findViewById(R.id.layResult);

		layAction = findViewById(R.id.layAction);
		layAddBookmark = findViewById(R.id.layAddBookmark);
		layWebView = findViewById(R.id.laywebview);
		edMobilkee = (EditText) findViewById(R.id.edMobilkee);
		waitbar = (ProgressBar) findViewById(R.id.waitbar);

		webview = (WebView) findViewById(R.id.webview);
		// hidden web view used to read the page content through the console
		webviewconsole = new WebView(this);
		// This second web view is created in code rather than taken from the layout and is only
		// used to read page content through console messages.
		webviewconsole.getSettings().setJavaScriptEnabled(true);
		webviewconsole.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webviewconsole.getSettings().setSupportMultipleWindows(false);
		
		webview.getSettings().setGeolocationEnabled(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webview.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webview.getSettings().setSupportMultipleWindows(false);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webview.getSettings().setUseWideViewPort(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollbarFadingEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setClickable(false);
		webview.setFocusable(false);
		// Returning true consumes every touch, so together with the two lines above the preview
		// cannot be scrolled, tapped or focused.
		webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});

		
		// The hidden view never follows links or redirects on its own; it only loads what the
		// visible view's client hands it.
		webviewconsole.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the same URL into both views keeps the hidden reader on the page the
				// preview is showing.
				webviewconsole.loadUrl(url);
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// Runs in the hidden view, not in the preview; its console message is caught by
				// the chrome client below.
				webviewconsole.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);");
			}
			
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Replaces the failed page with a small dark inline page holding the localized
				// connection error and the WebView's description.
				String summary = "<html><body style=\"background:#181818; color:#fff\"><center>"
						+ getString(R.string.Connection_Error)
						+ "<BR>"
						+ description
						+ "<BR></center></body></html>";

				view.loadData(summary, "text/html", "utf-8");

			}

		});

		webviewconsole.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {

				boolean handled=false;
				if (cmsg.message().startsWith("MAGIC")) {
					// The message is "MAGIC" plus the page's HTML, so with an empty html element
					// it is exactly "MAGIC", substring(5) is "" and the preview is hidden;
					// INVISIBLE keeps its space in the layout. Other messages return false and get
					// default handling.
					if (cmsg.message().substring(5).equals("")) {
						webview.setVisibility(View.INVISIBLE);	
						
					}
					else{
						webview.setVisibility(View.VISIBLE);
					}
					handled=true;
				}
				return handled;
			}
		});

		webview.setWebChromeClient(new android.webkit.WebChromeClient() {
			
			public void onProgressChanged(WebView view, int progress) {

				// Example: progress 40 sets the bar and shows it if it was gone; progress 100 sets
				// it and hides it.
				setCustomProgress(progress);

				if (waitbar.getProgress() == 100) {
					hideCustomProgress();
				} else if (waitbar.getVisibility() == View.GONE) {
					showCustomProgress();
				}
			}
		});

		imgTag = (ImageView) findViewById(R.id.imgResultTag);
		btnTagAction = (ImageView) findViewById(R.id.btnAction);
		ImageView btnScan = (ImageView) findViewById(R.id.btnScan);
		ImageView btnAddBookmark = (ImageView) findViewById(R.id.btnAddBookmark);
		lblAction = (TextView) findViewById(R.id.lblActionTag);
		lbl = (TextView) findViewById(R.id.lblResult);
		edlbl = (EditText) findViewById(R.id.edResult);

		// The tag selects the handler class in ResultHandlerFactory and also names the icon and
		// title resources looked up below.
		tag = StringParserFactory.getTagImage(result, bctype);
		// Read once per init() and given to the handler; updateNewLocation later changes only this
		// field.
		location = Geolocation.get(this).getGeolocation();

		resulthandler = new ResultHandlerFactory(this, tag, result)
				.getInterface();
		resulthandler.setBarcodeType(bctype);
		resulthandler.setLocation(location);

		// Normal view
		lbl.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		lbl.setText(resulthandler.getDisplay());
		if (resulthandler.isLeftText())
			lbl.setGravity(Gravity.LEFT);
		else
			lbl.setGravity(Gravity.CENTER_HORIZONTAL);
		// Edit view
		edlbl.setKeyListener(null);
		// With its key listener removed the edit view cannot be typed into; like lbl it hides
		// carriage return characters and mirrors the same display text.
		edlbl.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		edlbl.setText(resulthandler.getDisplay());
		if (resulthandler.isLeftText())
			edlbl.setGravity(Gravity.LEFT);
		else
			edlbl.setGravity(Gravity.CENTER_HORIZONTAL);

		// Get Action Tag
		Bitmap bmtag = getBitmapFromName(getStringFromName(tag));

		// For a tag t the icon comes from the drawable named by string resource t, and the title
		// from string resource "menu_action_" + t; both lookups yield null when a field does not
		// exist.
		String tagtitle = getStringFromName("menu_action_" + tag);

		lblAction.setText(tagtitle);
		imgTag.setImageBitmap(bmtag);
		btnScan.setOnClickListener(scanListener);
		btnAddBookmark.setOnClickListener(bookmarkListener);
		btnTagAction.setOnClickListener(actionListener);

		ImageView header = (ImageView) findViewById(R.id.home);
		// Ends GPS, closes this screen and opens the main activity.
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Geolocation.get(ResultActivity.this).endGPS();
				finish();
				// The class name sends this to QuavelinMainActivity even though the action string is
				// the scan one.
				Intent intent = new Intent("quavelin.Reader.SCAN");
				intent.setClassName(ResultActivity.this,
						QuavelinMainActivity.class.getName());

				startActivity(intent);
			}
		});
		
		if(resulthandler.showAddBookmark())
			layAddBookmark.setVisibility(View.VISIBLE);
		else
			layAddBookmark.setVisibility(View.GONE);

		if (this.showWebView()) {
			// If the preview is allowed but the handler's URL is empty, the preview area keeps the
			// visibility the layout gives it.
			if (webviewStored) {
				// Back from web page must restore the previous state
				webview.restoreState(webviewState);
				webviewconsole.restoreState(webviewconsoleState);
			} else {
				String s = resulthandler.getUrl();
				if (!s.equals("")) {
					layWebView.setVisibility(View.VISIBLE);
					// The hidden reader is loaded first with the same URL so its console check
					// follows the preview's page.
					webviewconsole.loadUrl(s);
					webview.loadUrl(s);
				}
			}
		} else
			layWebView.setVisibility(View.GONE);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is shown for the result field only while the Mobilkee panel is visible.
		if (isMobilkee())
			imm.showSoftInput(edlbl, 0);
		else
			imm.hideSoftInputFromWindow(edlbl.getWindowToken(), 0);

	}

	// the preview is only shown over a wifi connection
	private boolean showWebView() {
		// Needs all three: the handler allows a preview, preview is enabled in storage, and the
		// active network is Wi-Fi; no connectivity service or no active network leaves type at -1
		// and gives false.
		boolean b = true;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		int type = -1;
		if (conMgr != null) {
			NetworkInfo info = conMgr.getActiveNetworkInfo();
			if (info != null)
				type = info.getType();
		}
		if (!resulthandler.showWebView()
				|| !QuavelinStorage.get(this).previewEnabled()
				|| type != ConnectivityManager.TYPE_WIFI)
			b = false;
		return b;
	}

	public void setCustomProgress(int n) {
		waitbar.setProgress(n);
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

	public void setResultViewVisible(boolean bVisible) {
		// findViewById returns null when the layout has no such id, and these fields are null
		// before init(), so the setters do nothing then.
		if (layResult != null) {
			if (bVisible)
				layResult.setVisibility(View.VISIBLE);
			else
				layResult.setVisibility(View.GONE);
		}
	}

	public void setMobilkeeViewVisible(boolean bVisible) {
		if (layMobilkee != null) {
			// The edit field is enabled and disabled in step with the panel's visibility.
			edMobilkee.setEnabled(bVisible);
			if (bVisible)
				layMobilkee.setVisibility(View.VISIBLE);
			else
				layMobilkee.setVisibility(View.GONE);
		}
	}

	private boolean isMobilkee() {
		// Panel visibility is the only flag for Mobilkee mode; actionListener and the keyboard
		// choice in init() both rely on it.
		return (layMobilkee.getVisibility() == View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A restored mobilkee string means the view was already reset from saved state, so init()
		// is skipped to keep it.
		if (mobilkee == null)
			init();

		SoundManager.get(this).loadSound(R.raw.bookmark);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables under the root view before asking for a garbage collection.
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only when the handler can show generated text is the label saved under "mobilkee" for
		// onRestoreInstanceState to read.
		if (resulthandler.canDisplayGenerated()) {
			String text = lbl.getText().toString();
			outState.putString("mobilkee", text);
		}
		if (webview != null) {
			// The web view states go into this instance's own bundles, not into outState, so a
			// newly created instance starts with empty ones.
			webviewStored = true;
			webview.saveState(webviewState);
			webviewconsole.saveState(webviewconsoleState);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and before onResume, so a non-null value here also makes onResume
		// skip init().
		mobilkee = savedInstanceState.getString("mobilkee");
		if (mobilkee != null)
			resulthandler.resetView(mobilkee);
		if (webview != null)
			webview.restoreState(webviewState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// This runs only for configuration changes the activity handles itself; landscape hides
		// the preview and the icon, portrait shows the icon and the preview only if showWebView()
		// allows it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layWebView.setVisibility(View.GONE);
			imgTag.setVisibility(View.GONE);
		} else {
			if (this.showWebView())
				layWebView.setVisibility(View.VISIBLE);
			imgTag.setVisibility(View.VISIBLE);
		}

	}

	private Bitmap getBitmapFromName(String bitmapName) {
		Bitmap target = null;
		try {
			// R drawable fields are looked up by name through reflection; any failure, including a
			// null name, is swallowed and leaves null.
			int value = getFieldValue(bitmapName, R.drawable.class);
			InputStream is = getResources().openRawResource(value);
			target = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Throwable e) {
		}
		return target;
	}

	private String getStringFromName(String strname) {
		String target = null;
		try {
			int value = getFieldValue(strname, R.string.class);
			target = getResources().getString(value);
		} catch (Throwable e) {
		}
		return target;
	}

	public int getFieldValue(String name, Class clazz)
			throws NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		Field field = clazz.getDeclaredField(name);
		// R fields are static, so the object passed to getInt is ignored.
		return field.getInt(clazz);
	}

	public static Drawable resizeImage(Context ctx, int resId, int w, int h) {
		// load the original bitmap
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// calculate the scale
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		// make a Drawable from Bitmap to allow to set the BitMap
		// to the ImageView, ImageButton or what ever
		return new BitmapDrawable(resizedBitmap);
	}

	public void setLblResultText(String string) {
		lbl.setText(string);
		edlbl.setText(string);
	}

	public void setLblTitleText(String string) {
		lblAction.setText(string);
	}

	public void showActionButton(boolean bVisible) {
		if (bVisible)
			layAction.setVisibility(View.VISIBLE);
		else
			layAction.setVisibility(View.GONE);
	};

	final void updateNewLocation(Location location) {
		// Stored as "latitude,longitude", for example "48.85,2.35".
		this.location = Double.toString(location.getLatitude()) + ","
				+ Double.toString(location.getLongitude());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends GPS, closes the screen with RESULT_CANCELED and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Geolocation.get(this).endGPS();
			finish();

			setResult(RESULT_CANCELED);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
