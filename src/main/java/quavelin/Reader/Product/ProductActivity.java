/*
 * Shows the product page for one scanned code: the raw code and its barcode type come from the
 * starting intent, and the code is URL-encoded for requests and search links. A background lookup
 * first asks the web service for a campaign URL for the code; if one exists the page opens it and
 * closes, otherwise ProductInfoThread is started. ProductActivityHandler, reachable through the
 * static getHandler, turns incoming messages into calls on the public setters, setProduct,
 * hideWaitBar and setStarUpdate, which reveal the hidden sections step by step. The stored flag
 * survives recreation so the trace and the history entry are sent at most once per page, and the
 * click listeners reuse the gathered state (rawdata, result, bestUrl, image, labels).
 */
package quavelin.Reader.Product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import quavelin.Reader.BrowserActivity;
import quavelin.Reader.CaptureActivity;
import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.PhoneTools;
import quavelin.Reader.Product.Review.ReviewActivity;
import quavelin.Reader.R;
import quavelin.Reader.Social.ShareActivity;
import quavelin.Reader.SoundManager;
import quavelin.Reader.StringParserFactory;
import quavelin.Reader.TraceManager;
import quavelin.Reader.TraceManagerThread;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Geolocation;
import tools.ImageLoader;
import tools.Json;
import tools.UserAgent;
import tools.Utils;

public class ProductActivity extends Activity {

	/**
	 * Web-service base; the four endpoints below end with a parameter name, so the caller appends
	 * the value directly.
	 */
	private String lynkeeurl = Consts.QUAVELIN_WS_URL;
	public String eancampaign_url = lynkeeurl+"get_urlcampaign.php?code=";
	public String productinfo_url = lynkeeurl+"product_info.php?code=";
	public String parsers_url = lynkeeurl+"get_parsers.php?lang=";
	public String parse_url = lynkeeurl+"parse.php?";
	/**
	 * Search-engine links end with the query parameter; the listeners append the URL-encoded code
	 * from result.
	 */
	private String google_url = "http://www.google.com/m/search?q=";
	private String bing_url = "http://m.bing.com/search/search.aspx?d=&dl=&pq=&a=results&MID=1&Q=";
	private String yahoo_url = "http://m.yahoo.com/w/search;_ylt=A0SO80VLqQ9NH0AAFAYp89w4?submit=oneSearch&.tsrc=yahoo&.sep=fp&x=0&y=0&p=";
	/**
	 * The code exactly as scanned, used for labels, storage and extras; result holds its
	 * URL-encoded form for request URLs.
	 */
	public String rawdata = "";
	public String result = "";
	private String bctype="";
	/**
	 * Filled once in onCreate from Geolocation.
	 */
	public String location = "";
	
	private LinearLayout layNoResult;
	private LinearLayout laygs1;
	private RelativeLayout layPrices;
	private RelativeLayout layInfo;
	private RelativeLayout layShare;
	private LinearLayout layProduct;
	private LinearLayout layAddReview;
	private LinearLayout laySeeReview;
	private LinearLayout layReviews;
	private LinearLayout layStars;
	private RelativeLayout laygoogle;
	private RelativeLayout laybing;
	private RelativeLayout layyahoo;
	private View layBestPrice;
	private ProgressBar wb;
	
	private ImageView imgProd;

	private TextView lblCountPrices;
	private TextView lblCountReview;
	public TextView lblTitle;
	public TextView lblPrice;
	private TextView lblSearchInProgress;
	private TextView lblGS1;

	/**
	 * Stays empty until setBestUrl; openUrl does nothing for an empty URL, so the product and
	 * best-price clicks are inert until then.
	 */
	private String bestUrl = "";
	/**
	 * Review count shown in lblCountReview; setRates turns an empty value into "0".
	 */
	private String rates = "";
	/**
	 * Null until setGs1; setProduct calls gs1.equals, so a product-info message must set it first,
	 * as the handler does.
	 */
	private String gs1;
	private String gs1_url;
	private String rating;
	/**
	 * Once setProduct has shown a database image or title, these flags make setImage and setTitle
	 * ignore later values from price updates.
	 */
	private boolean imageFromDB=false;
	private boolean titleFromDB=false;

	private ImageLoader imageloader;
	
	private String brand = "";
	private String reference = "";
	private String color = "";
	private String familly = "";
	private String description = "";
	private String image = "";
	private String details = "";
	
	/**
	 * Guards the trace request in onCreate and the history entry in hideWaitBar; it is saved in
	 * onSaveInstanceState and read back on recreation.
	 */
	private boolean stored = false;
	/**
	 * Request code for ShareActivity; a RESULT_OK answer with it makes onActivityResult reload the
	 * product info.
	 */
	private int SHARE_ACTIVITY_RESULT = 66666;	
	
	/**
	 * Static and replaced in each onCreate, so getHandler always returns the handler of the page
	 * created most recently.
	 */
	private static Handler handler ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		// StrictMode exists from API 9. Permitting everything lets network requests run on the main
		// thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// Created on the main thread, so its messages are handled there and the setters may touch
		// views.
		handler =  new ProductActivityHandler(this);
		imageloader = new ImageLoader(getApplicationContext());
		
		if (extras != null) {
		    result = extras.getString("result");
		    bctype = extras.getString("bctype");
		}
		// rawdata keeps the unencoded code before result is re-read and encoded below.
		rawdata = result;
		// true again on a recreated page whose history entry was saved: neither trace nor entry is sent again
		stored = savedInstanceState != null && savedInstanceState.getBoolean("stored");
		
		result = extras.getString("result");
		// Spaces become '+' and reserved characters such as '&' become %XX. A plain numeric code
		// such as "12345" passes through unchanged.
		result = URLEncoder.encode(result);
		
		location = Geolocation.get(this).getGeolocation();
		
		QuavelinStorage.get(this).setCurrentLanguage();
		// ProductsList is a shared singleton; emptying it keeps the previous product's prices out
		// of this page's counts and no-result test.
		ProductsList.get().clean();
		

		// The layout must be set before any findViewById below.
		setContentView(R.layout.product);
		
		// The result sections start hidden; setTitle, setProduct and setPrice reveal them as data
		// arrives.
		layNoResult = (LinearLayout) findViewById(R.id.laynoresult);
		layNoResult.setVisibility(View.GONE);
		
		layBestPrice = findViewById(R.id.laybestprice); 
		layBestPrice.setVisibility(View.GONE);

		layStars = (LinearLayout) findViewById(R.id.layStars);
		layStars.setVisibility(View.GONE);
		
		laygs1 = (LinearLayout) findViewById(R.id.laygs1);
		laygs1.setVisibility(View.GONE);

		wb=(ProgressBar)findViewById(R.id.waitbar);

		ImageView btnScan = (ImageView) findViewById(R.id.btnScan);
		ImageView btnAddBookmark = (ImageView) findViewById(R.id.btnAddBookmark);
		btnScan.setOnClickListener(scanListener);
		btnAddBookmark.setOnClickListener(bookmarkListener);

		lblTitle = (TextView)findViewById(R.id.lblTitle);
		lblPrice = (TextView)findViewById(R.id.lblPrice);
		lblSearchInProgress = (TextView)findViewById(R.id.lblSearchInprogress);
		lblGS1 = (TextView)findViewById(R.id.lblGS1);
		lblGS1.setOnClickListener(gs1listener);

		layPrices = (RelativeLayout) findViewById(R.id.layprices);
		layPrices.setVisibility(View.GONE);
		// Prices open a list, but clicks stay disabled until hideWaitBar(true) reports the end of
		// the search.
		layPrices.setOnClickListener(layPriceslistener);

		layInfo = (RelativeLayout) findViewById(R.id.layInfo);
		layInfo.setVisibility(View.GONE);
		layInfo.setOnClickListener(layinfoListener);
		
		layAddReview = (LinearLayout) findViewById(R.id.layaddreview);
		layAddReview.setOnClickListener(layAddReviewlistener);
		laySeeReview = (LinearLayout) findViewById(R.id.layseereview);
		laySeeReview.setOnClickListener(laySeeReviewlistener);
		
		layReviews = (LinearLayout) findViewById(R.id.layReviews);
		layReviews.setVisibility(View.GONE);
		
		layShare = (RelativeLayout) findViewById(R.id.layshare);
		layShare.setOnClickListener(shareListener);
		layShare.setVisibility(View.GONE);

		layProduct = (LinearLayout) findViewById(R.id.layProduct);
		// The product block and the best-price block both open bestUrl.
		layProduct.setOnClickListener(bestUrlistener);

		laygoogle = (RelativeLayout) findViewById(R.id.laygoogle);
		laygoogle.setOnClickListener(googlelistener);
		laybing = (RelativeLayout) findViewById(R.id.laybing);
		laybing.setOnClickListener(binglistener);
		layyahoo = (RelativeLayout) findViewById(R.id.layyahoo);
		layyahoo.setOnClickListener(yahoolistener);

		lblCountPrices = (TextView)findViewById(R.id.lblcountprice);
		lblCountReview = (TextView)findViewById(R.id.lblcountreview);

		// The header leaves this page and starts the main activity.
		ImageView header = (ImageView) findViewById(R.id.home);
		header.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
					finish();
					Intent intent = new Intent("quavelin.Reader.SCAN");
					intent.setClassName(ProductActivity.this, QuavelinMainActivity.class.getName());
					startActivity(intent);
			}
		});		

		imgProd = (ImageView) findViewById(R.id.imgProduct);
		
		layBestPrice.setOnClickListener(bestUrllistener);
		lblSearchInProgress.setText(getString(R.string.search)+" : "+rawdata);
		
		// Sent only on a first creation; a recreated page with stored true skips it.
		if (!stored) new TraceManagerThread().execute( new TraceManager(this, bctype, rawdata, UserAgent.get(this).getUserAgent(),  Geolocation.get(this).getGeolocation()));

	    // The campaign request runs in the background; what its answer decides runs on the main thread.
	    AsyncTask.execute(new Runnable() { public void run() {
	    // a campaign URL registered for this barcode replaces the product page
	    final String eanUrl = getEanCampaign(result);
	    runOnUiThread(new Runnable() { public void run() {
	    // An empty answer (no campaign, a non-numeric code or a failed request) falls back to the
	    // normal product lookup.
	    if (!eanUrl.equals("")){
	    	finish();
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eanUrl));
	    	startActivity(intent);
	    } else {
	    	new ProductInfoThread().execute(ProductActivity.this);
	    }
	    }});
	    }});

	    // The warning does not stop the lookups started above.
	    if (!PhoneTools.isConnectionActive(this)) {
			Toast.makeText(getApplicationContext(), 
					   R.string.wifi_connect_failed, Toast.LENGTH_LONG)
					.show();		
	    }
	}

	/**
	 * Returns the campaign URL for a code, or "" when there is none. Only numeric codes are
	 * queried: "3017620422003" parses as a double and is sent, while "ABC%2F12" throws and no
	 * request is made. A null response, a status other than "OK" or a missing JSON field also
	 * yield "". It makes a network call and is run off the main thread by onCreate.
	 */
	private String getEanCampaign(String urlencodeddata){
		boolean numeric = true;
		String eanUrl = "";
		try {
		    Double.parseDouble(urlencodeddata);
		} catch(Exception e) {
		    numeric = false;
		}
		if (numeric) {
			final JSONObject js = Json.get().executeJson(eancampaign_url+urlencodeddata);
			if (js!=null) {
				try {
					if (js.getString("status").equals("OK")) {
						eanUrl = js.getString("url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return eanUrl;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The root view's drawables are passed to Utils.unbindDrawables before a garbage
		// collection is requested.
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	/**
	 * Only stores the URL; setProduct displays it later through setImage.
	 */
	public void setImageUrl(String image) {
		this.image = image;
	}
	
	/**
	 * The view is tagged with the URL before ImageLoader.DisplayImage runs, and nothing happens
	 * once setProduct has set imageFromDB.
	 */
	public void setImage(String image) {
		if (!imageFromDB) {
			this.image = image;
			imgProd.setTag(image);
			imageloader.DisplayImage(image, this, imgProd);
		}
	}

	/**
	 * The first name from a price update reveals the result sections; ignored when setProduct
	 * supplied a non-empty reference.
	 */
	public void setTitle(String name) {
		if (!titleFromDB) {
			lblTitle.setText(name);
			layBestPrice.setVisibility(View.VISIBLE);
			layReviews.setVisibility(View.VISIBLE);
			layShare.setVisibility(View.VISIBLE);
			layStars.setVisibility(View.VISIBLE);
			layNoResult.setVisibility(View.GONE);
		}
	}

	/**
	 * Called with true for msg_product_end. An empty ProductsList shows the no-result block. The
	 * history entry uses the title, or rawdata when it is empty; with no price and no title,
	 * rawdata "3017620422003" is stored with the no_result_found text followed by " :
	 * 3017620422003", while title "Jar" and price "3.50 EUR" give "Jar 3.50 EUR". The entry is
	 * added once, then stars are updated.
	 */
	public void hideWaitBar(boolean hide) {
		if(ProductsList.get().count()==0) {
			layNoResult.setVisibility(View.VISIBLE);
			lblSearchInProgress.setText(getString(R.string.no_result_found)+" : "+rawdata);
		} else {
			layNoResult.setVisibility(View.GONE);
		}
		String btitle="";
		if (lblTitle!=null) btitle = lblTitle.getText().toString();
		if (btitle.equals("")) btitle = rawdata;
		String bprice="";
		if (lblPrice!=null) bprice = lblPrice.getText().toString();	
		String bdisplay = btitle+ " "+bprice;
		if (!stored){
			if (bprice.equals("") && btitle.equals(rawdata)) 
				bdisplay = getString(R.string.no_result_found)+" : "+rawdata;
			QuavelinStorage.get(this).add(StringParserFactory.PRODUCT,bdisplay,rawdata,"",bctype,btitle,bestUrl,image,bprice,QuavelinStorage.TB_HISTORIC,true);
			stored = true;
		}

		// Prices become clickable only when the search has ended.
		layPrices.setClickable(hide);
		
		if (hide) {
			wb.setVisibility(View.GONE);
			startStarUpdate();
		} else {
			wb.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The count argument is ignored; the label shows the size of ProductsList.
	 */
	public void setProductsCount(String count){
		int coutprices = ProductsList.get().count();
		lblCountPrices.setText(String.valueOf(coutprices));
	}

	/**
	 * For "12.90" and "EUR" the label reads "12.90 EUR". The first price reveals the prices block
	 * but leaves it unclickable until hideWaitBar(true).
	 */
	public void setPrice(String price, String currency){
		lblPrice.setText(price+" "+currency);
		if (layPrices.getVisibility()==View.GONE) {
			layPrices.setVisibility(View.VISIBLE);
			layPrices.setClickable(false);
			layNoResult.setVisibility(View.GONE);
		}
	}

	public void setBestUrl(String url) {
		bestUrl = url;
	}
	
	/**
	 * Applies the product-info fields set just before by the handler. A non-empty reference counts
	 * as a database title and reveals all sections, including details. The title label is set to
	 * reference even when empty, so later setTitle calls can fill it.
	 */
	public void setProduct(){
		String price = "";
		titleFromDB = !reference.equals("");
		if (titleFromDB) {
			layBestPrice.setVisibility(View.VISIBLE);
			layReviews.setVisibility(View.VISIBLE);
			layShare.setVisibility(View.VISIBLE);
			layStars.setVisibility(View.VISIBLE);
			layInfo.setVisibility(View.VISIBLE);
		}

		lblTitle.setText(reference);
		lblPrice.setText(price);
		
		if (!gs1.equals("")){
			laygs1.setVisibility(View.VISIBLE);
			lblGS1.setText(" "+gs1);
		}
		lblCountReview.setText(rates);
		// setImage runs before imageFromDB becomes true, so this image is shown and later ones
		// from price updates are ignored.
		if (!image.equals("")) {
			setImage(image);
			imageFromDB=true;
		}

		// The price search starts only after product info has been applied.
		new ProductsListThread().execute(this);
	}

	public static Handler getHandler(){
		return handler;
	}


	/**
	 * After a share or review returns RESULT_OK, the list is emptied and product info reloaded,
	 * which reaches setProduct and a new price search; stored stays true, so no second history
	 * entry is written.
	 */
	protected void onActivityResult(int requestCode, 
		    int resultCode, Intent data)
		{       
		    if (requestCode == 
		    		SHARE_ACTIVITY_RESULT) 
		        if (resultCode == RESULT_OK) {
		        	ProductsList.get().clean();
		        	new ProductInfoThread().execute(this);
		            
		        }
		};


// ECOUTEURS
	private final View.OnClickListener bestUrlistener = new View.OnClickListener() { public void onClick(View v) { openUrl(bestUrl);}};	
	private final View.OnClickListener bestUrllistener = new View.OnClickListener() { public void onClick(View v) { openUrl(bestUrl);}};	
	/**
	 * Uses the URL-encoded result so the code fits the query string.
	 */
	private final View.OnClickListener googlelistener = new View.OnClickListener() { public void onClick(View v) { openUrl(google_url+result);}};	
	private final View.OnClickListener gs1listener = new View.OnClickListener() { public void onClick(View v) {  openUrl(gs1_url);}};
	
	/**
	 * The review page gets the raw code and the review count.
	 */
	private final View.OnClickListener laySeeReviewlistener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(ProductActivity.this, ReviewActivity.class.getName());
		    intent.putExtra("result", rawdata);
		    intent.putExtra("rates", rates);
		    startActivity(intent);
		}
	};
	
	
	/**
	 * No extras are passed to the price list page.
	 */
	private final View.OnClickListener layPriceslistener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(ProductActivity.this, InternetPricesActivity.class.getName());
		    startActivity(intent);
		}
	};
	
	
	
	/**
	 * Same extras as shareListener but with addReview true and showExtra false; the answer returns
	 * through onActivityResult.
	 */
	private final View.OnClickListener layAddReviewlistener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(ProductActivity.this, ShareActivity.class.getName());
			intent.putExtra("addReview", true);
			intent.putExtra("showExtra",  false);
			intent.putExtra(Consts.RAW_DATA, rawdata);
			intent.putExtra(Consts.TYPE,  StringParserFactory.PRODUCT);
			intent.putExtra(Consts.URL,  bestUrl);			
			intent.putExtra(Consts.PROD_PRICE,  lblPrice.getText().toString());
			intent.putExtra(Consts.PROD_NAME,  lblTitle.getText().toString());
			intent.putExtra(Consts.PROD_IMG,  image);
			startActivityForResult(intent, SHARE_ACTIVITY_RESULT);
		}

	};	
	
	private final View.OnClickListener binglistener = new View.OnClickListener() {
		public void onClick(View arg0) {
			openUrl(bing_url+result);
		}
	};
	
	private final View.OnClickListener yahoolistener = new View.OnClickListener() {
		public void onClick(View arg0) {
			openUrl(yahoo_url+result);
		}
	};
	
	/**
	 * Passes the product-info fields through their getters.
	 */
	private final View.OnClickListener layinfoListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(ProductActivity.this, ProductDetailsActivity.class.getName());
			intent.putExtra("title", getReference());
			intent.putExtra("color", getColor());
			intent.putExtra("brand", getBrand());
			intent.putExtra("description", getDescription());
			intent.putExtra("details", getDetails());
			intent.putExtra("image", getImage());
		    startActivity(intent);
		}
	};

	/**
	 * Closes this page and returns to scanning.
	 */
	private final View.OnClickListener scanListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(ProductActivity.this, CaptureActivity.class.getName());
		    startActivity(intent);
		}
	};
	
	/**
	 * Same fields as the history entry but written to TB_BOOKMARK; each click calls add again,
	 * with no stored-style guard.
	 */
	private final View.OnClickListener bookmarkListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(ProductActivity.this).playSound();
			String btitle="";
			if (lblTitle!=null) btitle = lblTitle.getText().toString();
			String bprice="";
			if (lblPrice!=null) bprice = lblPrice.getText().toString();	
			String bdisplay = btitle+ " "+bprice;
			QuavelinStorage.get(ProductActivity.this).add(StringParserFactory.PRODUCT,bdisplay,rawdata,"",bctype,btitle,bestUrl,image,bprice,QuavelinStorage.TB_BOOKMARK,true);
		}
	}; 
	
	private final View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(ProductActivity.this, ShareActivity.class.getName());
		intent.putExtra("addReview", false);
		intent.putExtra("showExtra",  true);
		intent.putExtra(Consts.RAW_DATA, rawdata);
		intent.putExtra(Consts.TYPE,  StringParserFactory.PRODUCT);
		intent.putExtra(Consts.URL,  bestUrl);			
		intent.putExtra(Consts.PROD_PRICE,  lblPrice.getText().toString());
		intent.putExtra(Consts.PROD_NAME,  lblTitle.getText().toString());
		intent.putExtra(Consts.PROD_IMG,  image);
		startActivityForResult(intent, SHARE_ACTIVITY_RESULT);
	} };	
	
	/**
	 * An empty URL does nothing; offline, a toast is shown instead. The in-app browser is used
	 * when enabled in QuavelinStorage, otherwise a VIEW intent goes to any app that handles the
	 * URL.
	 */
	private void openUrl(String url){
		if (!url.equals("")) {
			if (PhoneTools.isConnectionActive(this)){
				if (QuavelinStorage.get(this).quavelinBrowserEnabled()) {
					Intent intent = new Intent("quavelin.Reader.SCAN");
					intent.setClassName(ProductActivity.this, BrowserActivity.class.getName());
				    intent.putExtra("url", url);
				    startActivity(intent);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
			    }			
			} else { Toast.makeText(this, R.string.wifi_connect_failed, Toast.LENGTH_LONG).show(); }
		}
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand() {
		return brand;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getReference() {
		return reference;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public void setFamilly(String familly) {
		this.familly = familly;
	}

	public String getFamilly() {
		return familly;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDetails() {
		return details;
	}
	
	public void setGs1(String gs1) {
		this.gs1 = gs1;
	}

	public String getGs1() {
		return gs1;
	}

	public void setGs1_url(String gs1_url) {
		this.gs1_url = gs1_url;
	}

	public String getGs1_url() {
		return gs1_url;
	}

	/**
	 * An empty rating becomes "0".
	 */
	public void setRating(String rating) {
		this.rating = rating.equals("")?"0":rating;
	}

	public String getRating() {
		return rating;
	}
	/**
	 * res_name names an R.id field, so a message {"star3","true"} shows a full star on that view;
	 * any other active value gives an empty star. An unknown name throws NoSuchFieldException,
	 * which is printed, and no star changes.
	 */
	public void setStarUpdate(String res_name, String active) {
		try {
			// star views are looked up by their resource name
			Field field = R.id.class.getDeclaredField(res_name);
			int id1 = field.getInt(R.id.class);
			ImageView star = (ImageView) findViewById(id1);
			if(active.equals("true")) 
				star.setImageResource(R.drawable.fullstar);
			else 
				star.setImageResource(R.drawable.emptystar);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Started from hideWaitBar(true), so stars refresh only after the search ends.
	 */
	public void startStarUpdate() {
		new ProductStarsThread().execute(this);
	}

	public void setRates(String rates) {
		this.rates = rates.equals("")?"0":rates;
	}
	
	/**
	 * Only the stored flag is kept; onCreate and onRestoreInstanceState both read it back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("stored",stored);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		stored = savedInstanceState.getBoolean("stored");
	}

}
