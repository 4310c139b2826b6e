/*
 * Runs an in-app web view with a toolbar for sharing, bookmarking, history navigation, reloading
 * and handing the page to an outside browser. onCreate picks the start address from the "url"
 * extra or a default, and init builds the views, wires the listeners and either restores the saved
 * web history or loads that address. Pages on the decode host are treated as internal: their
 * address is kept out of the URL field, and they are never bookmarked or opened outside. Back
 * navigation refuses to step onto them or onto tag pages. The WebViewClient routes phone, media
 * and store links to other apps, and the chrome client drives the progress bar.
 */
package quavelin.Reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import quavelin.Reader.Social.ShareActivity;
import tools.ShowToast;
import tools.Utils;

public class BrowserActivity extends Activity {

	/**
	 * Toolbar images, each bound to one listener in init.
	 */
	private ImageView shareBtn;
	private ImageView backBtn;
	private ImageView displayUrlBtn;
	private ImageView openBrowserBtn;
	private ImageView backPageBtn;
	private ImageView nextPageBtn;
	private ImageView refreshPageBtn;
	private ImageView addPageBtn;
	/**
	 * urlBar and laybar are always toggled together: by the address button, the Go button and the
	 * menu key.
	 */
	private View urlBar;
	private RelativeLayout laybar;
	private EditText edUrl;
	private Button btnGoUrl;
	private ProgressBar waitbar;
	private WebView webview;
	/**
	 * Start address, used for the first load and by refresh when the web view has no current
	 * address.
	 */
	private String url;

	/*****************************************************************************
	 * Detect the event when the screen is moved
	 * 
	 * @param newConfig
	 */ 
	public void onConfigurationChanged(Configuration newConfig) {
		// Replaces the reported orientation with the one the activity requested before the default
		// handling sees the configuration.
		newConfig.orientation = this.getRequestedOrientation();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shares the current page as a URL entry; the product extras are empty, and addReview and
	 * showExtra are fixed flags.
	 */
	private final View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(BrowserActivity.this, ShareActivity.class.getName());
			intent.putExtra(Consts.RAW_DATA, webview.getUrl());
			intent.putExtra(Consts.TYPE, StringParserFactory.URL);
			intent.putExtra(Consts.URL, webview.getUrl());
			intent.putExtra(Consts.PROD_PRICE, "");
			intent.putExtra(Consts.PROD_NAME, "");
			intent.putExtra(Consts.PROD_IMG, "");
			intent.putExtra("addReview", false);
			intent.putExtra("showExtra", true);
			startActivity(intent);
		}
	};

	/**
	 * Closes the browser and starts the main activity, rather than returning to whichever screen
	 * opened it.
	 */
	private final View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			BrowserActivity.this.finish();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(BrowserActivity.this, QuavelinMainActivity.class.getName());
			startActivity(intent);
		}
	};

	/**
	 * Fills the field with the current address, or blank when there is no page or the page is on
	 * the decode host. It then toggles the bar, where hidden means INVISIBLE for the bar but GONE
	 * for its container.
	 */
	private final View.OnClickListener displayUrlListener = new View.OnClickListener() {
		public void onClick(View v) {
			String current_url = webview.getUrl();
			if (current_url == null || current_url.contains("http://decode.example"))
				current_url = "";
			edUrl.setText(current_url);
			if (urlBar.getVisibility() == View.VISIBLE) {
				urlBar.setVisibility(View.INVISIBLE);
				laybar.setVisibility(View.GONE);
			} else {
				urlBar.setVisibility(View.VISIBLE);
				laybar.setVisibility(View.VISIBLE);
			}
		}
	};

	private final View.OnClickListener goUrlListener = new View.OnClickListener() {
		public void onClick(View v) {
			String edUrlstr = edUrl.getText().toString();
			// The typed text is loaded as entered, then the bar hides the same way the toggle
			// hides it.
			webview.loadUrl(edUrlstr);
			urlBar.setVisibility(View.INVISIBLE);
			laybar.setVisibility(View.GONE);
		}
	};

	private final View.OnClickListener openBrowserListener = new View.OnClickListener() {
		public void onClick(View v) {
			String current_url = webview.getUrl();
			// Does nothing when no page is loaded or the page is on the decode host.
			if (current_url != null && !current_url.contains("http://decode.example")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(current_url));
				startActivity(intent);
			}
		}
	};

	private final View.OnClickListener backPageListener = new View.OnClickListener() {
		public void onClick(View v) {
			WebBackForwardList l = webview.copyBackForwardList();
			int index = l.getCurrentIndex();
			boolean back = true;
			// Checks the entry before the current one. For example, with history [decode page,
			// article] and index 1, back is refused and the article stays.
			if (index > 0) {
				String url = l.getItemAtIndex(index - 1).getUrl();
				back = (url.contains("tags.example") || url.contains("decode.example")) ? false
				        : true;
			}
			if (webview.canGoBack() && back)
				webview.goBack();
		}
	};

	private final View.OnClickListener refreshPageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// With no current address, or an empty one, the start address is loaded again instead
			// of reloading.
			if (webview.getUrl() == null || webview.getUrl().compareTo("") == 0)
				webview.loadUrl(url);
			else
				webview.reload();
		}
	};

	private final View.OnClickListener nextPageListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (webview.canGoForward())
				webview.goForward();
		}
	};

	private final View.OnClickListener addPageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The bookmark sound, loaded in onResume, plays even when the page is then skipped
			// because it is absent or on the decode host.
			SoundManager.get(BrowserActivity.this).playSound();
			String current_url = webview.getUrl();
			if (current_url != null && !current_url.contains("http://decode.example")) {
				// Stores the page in the bookmark table, passing the current address as both the
				// second and third argument.
				QuavelinStorage.get(BrowserActivity.this).add(
				        StringParserFactory.URL,
				        current_url,
				        current_url,
				        "",
				        "QR",
				        "",
				        "",
				        "",
				        "",
				        QuavelinStorage.TB_BOOKMARK,
				        true
				);

			}
		}
	};

	/*****************************************************************************
	 * 
	 * @param savedInstanceState
	 */ 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default start page, kept only when the intent carries no extras at all.
		url = "http://www.app.example";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
		}

		// The saved state lets init restore the web history instead of loading the start page
		// afresh.
		init(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the web history alongside the start address; init brings the history back through
		// restoreState.
		webview.saveState(outState);
		outState.putString("url", url);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String text = savedInstanceState.getString("url");
		// This runs after onCreate, so the page already loaded is unaffected, and only later
		// refreshes use the restored address. An empty or missing value keeps the one from
		// onCreate.
		if (text != null && text.compareTo("") != 0) {
			url = text;
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		// Menu toggles the bar according to the container's visibility and consumes the key. Every
		// other key, and any key-up, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MENU:
					if (laybar.getVisibility() == View.GONE) {
						urlBar.setVisibility(View.VISIBLE);
						laybar.setVisibility(View.VISIBLE);

					} else {
						urlBar.setVisibility(View.INVISIBLE);
						laybar.setVisibility(View.GONE);
					}
					return true;
				default:
					break;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded on each resume so that the bookmark listener has the sound ready.
		SoundManager.get(this).loadSound(R.raw.bookmark);
	}

	/** Hands a link to another app; a warning is shown when none can open it. */
	private void openOutside(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ShowToast.show(this, ShowToast.Warning, getString(R.string.intent_failed));
		}
	}

	/**
	 * Receives the load percentage, 0 to 100, from the chrome client.
	 */
	public void setCustomProgress(int loadp) {
		waitbar.setProgress(loadp);
	}

	public void hideCustomProgress() {
		waitbar.setVisibility(View.GONE);

	}

	public void showCustomProgress() {
		waitbar.setVisibility(View.VISIBLE);

	}

	/*****************************************************************************
	 * 
	 * @param savedInstanceState
	 */ 
	public void init(Bundle savedInstanceState) {

		// Get Language
		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.browser);

		urlBar = findViewById(R.id.layUrlBar);
		laybar = (RelativeLayout) findViewById(R.id.laybar);
		shareBtn = (ImageView) findViewById(R.id.btnSharepage);
		backBtn = (ImageView) findViewById(R.id.btnBack);
		displayUrlBtn = (ImageView) findViewById(R.id.btnDisplayUrl);
		openBrowserBtn = (ImageView) findViewById(R.id.btnbrowser);
		backPageBtn = (ImageView) findViewById(R.id.btnBackpage);
		nextPageBtn = (ImageView) findViewById(R.id.btnNextpage);
		refreshPageBtn = (ImageView) findViewById(R.id.btnRefreshpage);
		addPageBtn = (ImageView) findViewById(R.id.btnAddpage);
		edUrl = (EditText) findViewById(R.id.edUrl);
		btnGoUrl = (Button) findViewById(R.id.btnGoUrl);
		waitbar = (ProgressBar) this.findViewById(R.id.webviewWaitBar);
		backBtn.setOnClickListener(backListener);
		shareBtn.setOnClickListener(shareListener);
		displayUrlBtn.setOnClickListener(displayUrlListener);
		openBrowserBtn.setOnClickListener(openBrowserListener);
		backPageBtn.setOnClickListener(backPageListener);
		nextPageBtn.setOnClickListener(nextPageListener);
		refreshPageBtn.setOnClickListener(refreshPageListener);
		addPageBtn.setOnClickListener(addPageListener);
		btnGoUrl.setOnClickListener(goUrlListener);
		// The URL bar starts hidden; its container is hidden further down, after the web settings.
		urlBar.setVisibility(View.INVISIBLE);
		webview = (WebView) findViewById(R.id.webview);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// With no active, connected network the web view may only serve cached pages; otherwise it
		// loads normally.
		if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
			// Offline: use the cache only
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		}

		// Enable javascript
		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		// Plugins, DOM storage, the app cache and databases are set up only above this API level.
		// The cache is capped at 1024*1024*10 = 10485760 bytes, and its storage sits under the
		// app's private data directory.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webview.getSettings().setPluginState(WebSettings.PluginState.ON);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setAppCacheEnabled(true);
			webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
			webview.getSettings().setAppCachePath("/data/data/" + this.getPackageName() + "/cache/");
			webview.getSettings().setDatabaseEnabled(true);
			webview.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		}
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setSaveFormData(true);
		webview.getSettings().setSavePassword(false);

		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		laybar.setVisibility(View.GONE);
		// The decode host's address is never shown in the URL field.
		if (!url.contains("http://decode.example"))
			edUrl.setText(url);
		// The bar is shown before the first load, and onProgressChanged hides it at 100.
		showCustomProgress();
		
		
		
		webview.setWebViewClient(new WebViewClient() {
			// Phone links are dialed, media, store and video links go to external apps,
			// everything else is loaded in the web view
			private void intercept( WebView view, String url) {
				String s = url.replaceAll("wtai://wp/mc;", "tel:");
				if (s.contains("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(s));
					startActivity(intent);
				} else if (!s.contains("rtsp://") && !s.contains("play.google.com") && !s.contains(".jpeg")
				        && !s.contains(".jpg") && !s.contains(".gif") && !s.contains(".png")
				        && !s.contains(".mp4") && !s.contains(".pdf") && !s.contains(".m4v")
				        && !s.contains(".pdf") && !s.contains(".mp3") && !s.contains(".mov")
				        && !s.endsWith(".apk") && !s.contains("market://") && !s.contains("vnd.youtube")) {
					// Matching is by substring, so any address containing, say, ".png" or ".pdf"
					// anywhere (even in a query) leaves the app, while ".apk" counts only at the
					// end.
					view.loadUrl(s);
				} else {
					// The storage warning appears when no SD card is present, yet the link is
					// still handed to an outside app.
					if (!Utils.isSDCardPresent()) {
						ShowToast
						        .show(BrowserActivity.this, ShowToast.Warning, getString(R.string.msg_unmount_usb));
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
					openOutside(intent);
				}

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				intercept(view, url);
				// Returning true stops the web view from loading on its own, so intercept decides
				// every navigation.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String current_url = failingUrl;
				{

					// A failure on the decode host shows an inline HTML page with the error text.
					// Other failing pages go to an outside app, except the listed ad and social
					// hosts, which fail with no action.
					if (current_url.contains("http://decode.example")) {
						String summary = "<html><body><center>" +
						        getString(R.string.Connection_Error) + "<BR>" + description +
						        "</center></body></html>";
						view.loadData(summary, "text/html", "utf-8");
					} else if (!current_url.contains("http://dev.adtest.example") &&
					        !current_url.contains("http://platform.twitter.com") &&
					        !current_url.contains("http://www.facebook.com")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(current_url));
						openOutside(intent);
					}
				}
			}

		});
			webview.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				BrowserActivity.this.setCustomProgress(progress);
				// Progress is read back from the bar just set. At 100 the bar hides, and any lower
				// value shows it again if a new load begins after it was hidden.
				if (waitbar.getProgress() == 100)

				{
					hideCustomProgress();
				} else if (waitbar.getVisibility() == View.GONE) {
					showCustomProgress();

				}
			}

			// The user is asked for each origin, and the answer is not remembered.
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// The dialog shows the requesting origin as its message. Yes grants access and No
				// denies it, through the same callback.
				new AlertDialog.Builder(BrowserActivity.this).setTitle(getString(R.string.GEOLOC_tag)).setMessage(origin)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						callback.invoke(origin, true, false);
					}
				}).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						callback.invoke(origin, false, false);
					}
				}).show();
			}
		}

		);

		webview.getSettings().setGeolocationDatabasePath("/data/data/quavelin");

		webview.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			        long contentLength) {
				// Downloads are never fetched by the web view; the link goes to whichever app can
				// view it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				openOutside(intent);

			}
		});

		if (savedInstanceState != null) {
			WebBackForwardList list = webview.restoreState(savedInstanceState);
			// restoreState gives null when the bundle holds no usable history, and the start
			// address is then loaded as on a fresh start.
			if (list == null)
				webview.loadUrl(url);
		} else
			webview.loadUrl(url);
	}

	/***************************************************************************
	 * Manage the button back event
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		WebBackForwardList l = webview.copyBackForwardList();
		int index = l.getCurrentIndex();
		boolean back = true;
		// Same rule as the back-page button: a previous entry on a tag or decode host blocks
		// stepping back.
		if (index > 0) {
			String url = l.getItemAtIndex(index - 1).getUrl();
			back = (url.contains("tags.example") || url.contains("decode.example")) ? false
			        : true;
		}
		// When there is no page to go back to, or back is blocked, Back falls through to the
		// default handling, which normally closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack() && back)

		{
			webview.goBack();

		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}
}
