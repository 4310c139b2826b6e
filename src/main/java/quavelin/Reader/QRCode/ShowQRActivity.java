/*
 * Shows a QR code for the text passed in the launching intent's extras, with a caption strip drawn
 * under it. From there the user can zoom, save the entry to storage, share the image or go home.
 * onCreate reads the extras and builds the bitmap with the generator and then addText. It puts
 * that bitmap into both a small view and a full-width zoom view, and the first two click listeners
 * toggle between them. The bitmap field is shared: saveFile writes it as a PNG when sharing, and
 * onDestroy recycles it. The label text comes from a ResultHandler built for the type and data,
 * and so does the short display when none was passed in.
 */
package quavelin.Reader.QRCode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.Result.ResultHandler;
import quavelin.Reader.Result.ResultHandlerFactory;
import quavelin.Reader.SoundManager;

import tools.ShowToast;

public class ShowQRActivity extends Activity {
  
	/**
	 * The content encoded in the QR code; it is also what the save listener stores.
	 */
	private String data;
	private String date;
	private String type;
	private String display = "";
	/**
	 * Short label used for the share file name, the share subject and the saved record; empty
	 * means fill it from the result handler.
	 */
	private String shortdisplay = "";
	private boolean hidehome = false;
	
	private TextView lbldisplay;
	private TextView lblZoom;
	private ImageView imgQRcode;
	private ImageView imgQRcodezoom;
	private Bitmap bitmap;
	
	private ImageView btnSave;	
	private ImageView btnShare;	
	private ImageView btnHome;
	
	/**
	 * Upper bound on how many characters of shortdisplay go into the shared PNG's file name.
	 */
	private static final int MAX_BARCODE_FILENAME_LENGTH = 24;
	/**
	 * Empty until the first share; after that the same name is reused, so repeated shares
	 * overwrite one file.
	 */
	private String filename = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		QuavelinStorage.get(this).setCurrentLanguage();
        setContentView(R.layout.showqr);        
        
        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	data = extras.getString("data");
        	date = extras.getString("date");
        	type = extras.getString("type");
        	shortdisplay = extras.getString("display");
        	hidehome = extras.getBoolean("hidehome");
        }
        // Defaults to empty so that saving never passes a null date to storage.
        if (date == null)
        	date = "";
        
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        int width = d.getWidth();     
        // The screen width plus the 30 dp strip that addText appends, so a full-width code and its
        // caption fit in the zoom view.
        int height = d.getWidth() + getDip(30);
        
        lblZoom = (TextView) findViewById(R.id.lblZoom);
        
        //******** image QRcode **************************
        imgQRcode = (ImageView) findViewById(R.id.qrcode);
        imgQRcode.setOnClickListener(qrListener);	
        //************************************************
        
        //******** image QRcodezoom **********************
        imgQRcodezoom = (ImageView) findViewById(R.id.qrcodezoom);
        imgQRcodezoom.setMaxHeight(height);
        imgQRcodezoom.setMaxWidth(width);
        imgQRcodezoom.setOnClickListener(qrzoomListener);	
        //************************************************
        
        //********* btnSave **************************
    	btnSave = (ImageView)findViewById(R.id.btnSave);
    	btnSave.setOnClickListener(saveListener);
    	//********************************************
    	
        //******** btn share **************************
    	btnShare = (ImageView) findViewById(R.id.btnShare);
    	btnShare.setOnClickListener(shareListener);	
    	//*********************************************
        
        //******** btnHome ****************************
    	btnHome = (ImageView)findViewById(R.id.btnHome);
    	btnHome.setOnClickListener(homeListener);
    	//********************************************
        
        lbldisplay = (TextView)findViewById(R.id.lbldisplay);
        
        bitmap = QRCode.QRGenerator.getQRCodeBitmap( data );
        bitmap = addText( bitmap );
        // The width/height of the captioned bitmap, used to size both views without distortion.
        // For example, a 300x330 bitmap gives a ratio of about 0.909, so a view 200 px wide gets a
        // height of 220.
        float ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight();         
        
        imgQRcode.setImageBitmap( bitmap );
        ViewGroup.LayoutParams params = imgQRcode.getLayoutParams();
        // Relies on the layout giving this view a fixed pixel width, since that width is divided
        // as-is.
        params.height = (int)((float)params.width / ratio); 
        imgQRcode.setLayoutParams(params);
        
        imgQRcodezoom.setImageBitmap( bitmap );
        ViewGroup.LayoutParams paramszoom = imgQRcodezoom.getLayoutParams();
        // The zoom view spans the whole display width, and its height follows from the same ratio.
        paramszoom.width = d.getWidth();
        paramszoom.height = (int)( (float)paramszoom.width / ratio );        
        imgQRcodezoom.setLayoutParams( paramszoom );

        ResultHandler resulthandler = new ResultHandlerFactory(this, type, data).getInterface(); 
        display = resulthandler.getDisplay();
        lbldisplay.setText(display);
        
        // Used when no "display" extra was supplied.
        if (shortdisplay.equals(""))
        	shortdisplay = resulthandler.getBookmarkDisplay();
    }
    
    /**
     * Returns a new bitmap with the same width and 30 dp more height. It has a white background,
     * the input drawn at the top, and the localized caption centred in the extra strip.
     */
    private Bitmap addText( Bitmap bitmap ) {
    	int w = bitmap.getWidth();
        int y = bitmap.getHeight();  
    	int h = y + getDip(30);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
		Bitmap bmp = Bitmap.createBitmap( w, h, conf); // this creates a MUTABLE
														// bitmap
		Canvas c = new Canvas(bmp);
		
		Paint paintrect = new Paint();        
		paintrect.setColor( Color.WHITE );        
		paintrect.setStyle(Paint.Style.FILL);
		// A freshly created ARGB_8888 bitmap is fully transparent, so the whole area is painted
		// white before anything else is drawn.
		c.drawRect(0, 0, w, h, paintrect);        
        c.drawBitmap(bitmap, 0, 0, null);  
		
        Paint  paint  = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize( getDip(16) );
        paint.setTextAlign(Paint.Align.CENTER);
        // An opaque colour in ARGB form; the FF alpha byte keeps the caption fully visible.
        paint.setColor( 0xFF0882B5 );        

        paint.setStyle(Paint.Style.FILL);
        String text =  getString(R.string.scan_with_quavelin);
        // With CENTER alignment, x = w/2 centres the text horizontally; y is the baseline, 10 dp
        // below the bottom of the code.
        c.drawText( text, w/2 , getDip(10) + y, paint );
        
        return bmp;
    }    
    
	/**
	 * Converts dp to pixels using the display density, truncating the result. For example, 30 dp
	 * at density 1.5 gives 45 px.
	 */
	private int getDip(int number) {		
		return (int) (number * getResources().getDisplayMetrics().density);
	}    
    
    /**
     * Switches to the zoomed view and hides the small code and its zoom hint.
     */
    private final View.OnClickListener qrListener = new View.OnClickListener() {
        public void onClick(View v) {
        	imgQRcodezoom.setVisibility(View.VISIBLE);
			imgQRcode.setVisibility(View.GONE);
			lblZoom.setVisibility(View.GONE);
        }
    };  
    
    /**
     * Reverses qrListener: a tap on the zoomed image returns to the small one.
     */
    private final View.OnClickListener qrzoomListener = new View.OnClickListener() {
        public void onClick(View v) {
        	imgQRcodezoom.setVisibility(View.GONE);
			imgQRcode.setVisibility(View.VISIBLE);
			lblZoom.setVisibility(View.VISIBLE);
        }
    };    
    
    
    /**
     * Writes the captioned bitmap to external storage and offers it through a chooser as a PNG
     * attachment, with the short display as subject suffix and body.
     */
    private final View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (filename.equals(""))
				filename = makeBarcodeFileName(shortdisplay);

			// saveFile returns the File even when writing failed, so the intent is built
			// regardless.
			File f = saveFile(filename); 

			Intent intent = new Intent( Intent.ACTION_SEND, Uri.parse("mailto:")  );
			intent.putExtra( Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + shortdisplay );
			intent.putExtra( Intent.EXTRA_TEXT, shortdisplay );
			Uri uri = Uri.parse("file://" + f.getAbsolutePath());
			intent.putExtra(Intent.EXTRA_STREAM, uri);

			// Intent.setType clears any data URI, so the mailto: Uri given to the constructor does
			// not reach the chooser; the MIME type is what selects targets.
			intent.setType("image/png");

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			// A null title makes the system use its default chooser title.
			startActivity(Intent.createChooser(intent, null));
		}
	};      

	/**
	 * Plays the feedback sound, adds a record to the QR table with the type, short display, data
	 * and date, then confirms with a toast.
	 */
	private final View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.get(ShowQRActivity.this).playSound();
			QuavelinStorage.get(ShowQRActivity.this).add(type, shortdisplay, data, date, "QR Code", "", "", "", "", QuavelinStorage.TB_QR, false);	
			ShowToast.show(ShowQRActivity.this, ShowToast.Info, getString(R.string.qr_saved));			
		}
	};    

	/**
	 * Finishes this screen first so it leaves the back stack, then opens the main activity with
	 * the SCAN action.
	 */
	private final View.OnClickListener homeListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			
			Intent intent = new Intent("quavelin.Reader.SCAN"); 
			intent.setClassName(ShowQRActivity.this, QuavelinMainActivity.class.getName()); 
			startActivity(intent);
		}
	};   	


	/**
	 * Keeps at most the first 24 characters and replaces anything other than an ASCII letter or
	 * digit with '_'. For example, "Hello, World!" becomes "Hello__World_". An empty input yields
	 * an empty name, which gives the file ".png".
	 */
	private static String makeBarcodeFileName(CharSequence contents) {
		
		int fileNameLength = Math.min(MAX_BARCODE_FILENAME_LENGTH, contents.length());

		StringBuilder fileName = new StringBuilder(fileNameLength);

		for (int i = 0; i < fileNameLength; i++) {

			char c = contents.charAt(i);

			if ((c >= 'A' && c <= 'Z')|| (c >= 'a' && c <= 'z')	|| (c >= '0' && c <= '9')) {
				fileName.append(c);
			} else {
				fileName.append('_');
			}
		}
		return fileName.toString();
	}
	
	/**
	 * Writes the composed bitmap to quavelin/QRCodes/<filename>.png on external storage. Failures
	 * only log and show a toast. The File is returned whether or not the write succeeded.
	 */
	private File saveFile(String filename) {		

		// Make sure the "quavelin/QRCodes" folder exists on external storage
		File bsRoot = new File(Environment.getExternalStorageDirectory(), "quavelin");  
		File barcodesRoot = new File(bsRoot, "QRCodes");
		if (!barcodesRoot.exists()) {
			// A failure here only warns; execution continues, so opening the stream below fails
			// and warns again.
			if (!barcodesRoot.mkdirs()) {
				Log.w("QR CODE", "Couldn't make dir " + barcodesRoot);
				ShowToast.show(this, ShowToast.Warning, getString(R.string.msg_unmount_usb));
			}
		}			
		
		File barcodeFile = new File(barcodesRoot, filename + ".png");
		// Removes any earlier file of the same name so it is replaced; the result of delete is
		// ignored.
		barcodeFile.delete();
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(barcodeFile);
			// PNG is lossless, so the quality argument 0 is ignored by the compressor.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			
		} catch (FileNotFoundException e) {
			Log.w("QR CODE", "Couldn't access file " + barcodeFile + " due to " + e);
			ShowToast.show(this, ShowToast.Warning, getString(R.string.msg_unmount_usb));
			
		} finally {
			// The stream is closed even if compress throws; errors on close are swallowed.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
		
		return barcodeFile;
	}	
    
    @Override
	protected void onDestroy() {
	    // Frees the bitmap's pixel memory; the views that display it are being torn down with the
	    // activity.
	    if (bitmap != null)
	    	bitmap.recycle();	
		super.onDestroy();

		tools.Utils.unbindDrawables(findViewById(R.id.RootView));
	    System.gc();
	}    
}
