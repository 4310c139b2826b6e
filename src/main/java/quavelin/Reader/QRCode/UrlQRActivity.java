package quavelin.Reader.QRCode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quavelin.Reader.CaptureActivity;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.Result.ResultActivity;
import quavelin.Reader.Result.ResultHandler;
import quavelin.Reader.Result.ResultHandlerFactory;
import quavelin.Reader.StringParserFactory;

public class UrlQRActivity extends Activity {

	private TextView edText;

	private ImageView btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuavelinStorage.get(this).setCurrentLanguage();	

		setContentView(R.layout.urlqr);

		btn = (ImageView) findViewById(R.id.btnGenerate);
		btn.setOnClickListener(generateListener);

		edText = (TextView) findViewById(R.id.edText);
		// Enter on key-down triggers generation and consumes the event. Every other key, and the
		// Enter key-up, returns false so the text view handles it normally.
		edText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press		        	
		        	generateCode();		        	
		          return true;
		        }
		        return false;
		    }
		});
		
		ImageView btnScan = (ImageView) findViewById(R.id.btnScan);		
		// The layout may lack this button, so its listener is attached only when the view exists.
		if (btnScan != null) {
			btnScan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finishing before starting the scanner keeps this screen off the back stack.
					finish();

					Intent intent = new Intent("quavelin.Reader.SCAN");
					intent.setClassName(UrlQRActivity.this, CaptureActivity.class.getName());
					startActivity(intent);
				}
			});
		}
			
		ImageView btnHome = (ImageView) findViewById(R.id.btnHome);		
		if (btnHome != null) {
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();

					Intent intent = new Intent("quavelin.Reader.SCAN");
					intent.setClassName(UrlQRActivity.this, QuavelinMainActivity.class.getName());
					startActivity(intent);
				}
			});
		}
		
	}
	
    private final View.OnClickListener generateListener = new View.OnClickListener() {
        public void onClick(View v) {        	       	
        	generateCode();
        }
    };    
    
    /**
     * Shared by the button listener and the Enter key handler, so both paths apply the same
     * checks.
     */
    private void generateCode() {
    	String str = edText.getText().toString();
	    
	    if (!str.equals( "" ) 	
	    		 && !str.equals("http://")
	    		 ) {
			String bctype = "QR CODE";
			// The type comes from the text's contents, so input that is not a URL is classified as
			// whatever it parses as.
			String type = StringParserFactory.getTagImage(str, bctype);				
			
			//format display
	        ResultActivity res = new ResultActivity();
	        ResultHandler resulthandler = new ResultHandlerFactory(res, type, str).getInterface();
	        resulthandler.setBarcodeType(bctype);
	        String display = resulthandler.getBookmarkDisplay();
	        res.finish();	
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(UrlQRActivity.this, ShowQRActivity.class.getName());
			intent.putExtra("data", str);
			intent.putExtra("type", type);
			// This becomes ShowQRActivity's short display, which names the shared file and the
			// saved record.
			intent.putExtra("display", display);
			intent.putExtra("hidehome", true);
			startActivity(intent);				
	    }
    }
    
	@Override
	protected void onDestroy() {		
		super.onDestroy();

		tools.Utils.unbindDrawables(findViewById(R.id.RootView));
	    System.gc();
	}

}
