/*
 * Shows a brief splash for a scanned code, then routes it. The result text and barcode type arrive
 * as Intent extras, and StringParserFactory.getTagImage turns them into a tag name. That name
 * selects a picture and a caption through reflection on the R classes. After 400 ms the handler
 * closes this screen and builds a ResultHandler. It then opens ProductActivity for product codes
 * or ResultActivity for everything else, saving non-OTP scans of the second kind to history first.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;

import quavelin.Reader.Product.ProductActivity;
import quavelin.Reader.Result.ResultHandler;
import quavelin.Reader.Result.ResultHandlerFactory;

import tools.Utils;

public class SplashTagActivity extends Activity
{
	private ImageView splash;
	private TextView tagname;
	private String result;
	private String bctype;
	private ResultHandler resulthandler;
	private static final int STOPSPLASH = 0;
	// time in milliseconds 
	private static final long SPLASHTIME = 400;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);
		
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	result = extras.getString("result");
	    	bctype = extras.getString("bctype");
	    }
	    // The tag name is used twice below: as the name of a string resource whose text names a
	    // drawable, and with "_tag" appended as the name of the caption string. For a tag name x,
	    // R.string.x gives the drawable name and R.string.x_tag gives the caption.
	    String tagimg=StringParserFactory.getTagImage(result, bctype);
	    
		String tag = getStringFromName(tagimg);
		String tagtitle = getStringFromName(tagimg+"_tag");
        
		splash = (ImageView)findViewById(R.id.imgSplash);
		splash.setImageBitmap(getBitmapFromName(tag));
		tagname = (TextView)findViewById(R.id.lblSplash);
		tagname.setText(tagtitle);
		
		Message msg = new Message();
		msg.what = STOPSPLASH;
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	} 

	private Bitmap getBitmapFromName(String bitmapName){
		int value=0;
		Bitmap target=null;  
		try{  
			// Any failure, such as a name with no matching drawable field, is swallowed and null
			// is returned, which leaves the image empty.
			value = getFieldValue(bitmapName, R.drawable.class);  
	        InputStream is=getResources().openRawResource(value);
	        target = BitmapFactory.decodeStream(is);	       
	        is.close();
		}catch(Throwable t){}  
		return target;
	}
	
	private String getStringFromName(String strname){
		String target=null;
	    int value=0;
	    try{  
	    	value = getFieldValue(strname, R.string.class);
	    	target = this.getResources().getString(value);
	    	}catch(Throwable t){  } 
	    return target;
	}
	
    /**
     * Reads a static int field by name. getDeclaredField throws NoSuchFieldException when the name
     * is not a member of the class, and both callers catch it.
     */
    public int getFieldValue(String name, Class obj) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = obj.getDeclaredField(name);
        return field.getInt(obj);
  }	
    
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
	  Utils.unbindDrawables(findViewById(R.id.RootView));
      System.gc();
    }
	
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STOPSPLASH:
					//finish splash activity
					finish();
					// The tag name is computed again from the same extras rather than kept from
					// onCreate.
					String tagimg=StringParserFactory.getTagImage(result, bctype);
			        // This ResultActivity is built with new, not started through an Intent; it is
			        // passed to the factory and then finished.
			        quavelin.Reader.Result.ResultActivity res = new quavelin.Reader.Result.ResultActivity();
			        resulthandler = new ResultHandlerFactory(res, tagimg, result).getInterface();
					
					resulthandler.setBarcodeType(bctype);
					res.finish();
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.putExtra("result", result);
					i.putExtra("bctype", bctype);
					// Product codes go to ProductActivity and are not written to history here.
					if(tagimg.equals(StringParserFactory.PRODUCT)){
		    			i.setClassName(SplashTagActivity.this, ProductActivity.class.getName());
					}
					else{
						i.setClassName(SplashTagActivity.this, quavelin.Reader.Result.ResultActivity.class.getName());
						// OTP results are opened but not saved. Every other kind is stored in the
						// historic table with the handler's bookmark text, the raw result and the
						// barcode type.
						if(!tagimg.equals(StringParserFactory.OTP)){
							QuavelinStorage.get(SplashTagActivity.this).add(tagimg, resulthandler.getBookmarkDisplay(),result,"",bctype,"","","","",QuavelinStorage.TB_HISTORIC,true);
						}
					}
					startActivityForResult(i, 0);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
