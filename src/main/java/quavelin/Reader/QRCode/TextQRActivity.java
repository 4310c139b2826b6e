/*
 * Lets the user type free text and opens ShowQRActivity to display it as a QR code, with extra
 * buttons for the scanner and the home screen. The generate listener classifies the text under
 * barcode type "QR CODE". It then asks a ResultHandler for that type for its short bookmark
 * display, and passes data, type, display and hidehome=true as extras. An empty field does
 * nothing.
 */
package quavelin.Reader.QRCode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class TextQRActivity extends Activity {

	private TextView edText;
	private ImageView btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuavelinStorage.get(this).setCurrentLanguage();

		setContentView(R.layout.textqr);
		
		btn = (ImageView) findViewById(R.id.btnGenerate);
		btn.setOnClickListener(generateListener);
		
		edText = (TextView) findViewById(R.id.edText);
		
		ImageView btnScan = (ImageView) findViewById(R.id.btnScan);		
		// The layout may lack this button, so its listener is attached only when the view exists.
		if (btnScan != null) {
			btnScan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finishing before starting the scanner keeps this screen off the back stack.
					finish();

					Intent intent = new Intent("quavelin.Reader.SCAN");
					intent.setClassName(TextQRActivity.this, CaptureActivity.class.getName());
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
					intent.setClassName(TextQRActivity.this, QuavelinMainActivity.class.getName());
					startActivity(intent);
				}
			});
		}
	}
	
    private final View.OnClickListener generateListener = new View.OnClickListener() {
        public void onClick(View v) {			
    	    
    	    String str = edText.getText().toString();
    	    
    	    // Only the exact empty string is rejected; whitespace-only text still produces a code.
    	    if (!str.equals( "" )) {
				String bctype = "QR CODE";
				// The type is derived from the text itself, so a phone number or URL typed here
				// gets its own handler.
				String type = StringParserFactory.getTagImage(str, bctype);				
				
				//format display
    	        ResultActivity res = new ResultActivity();
    	        ResultHandler resulthandler = new ResultHandlerFactory(res, type, str).getInterface();
    	        resulthandler.setBarcodeType(bctype);
    	        String display = resulthandler.getBookmarkDisplay();
    	        res.finish();	
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(TextQRActivity.this, ShowQRActivity.class.getName());
				intent.putExtra("data", str);
				intent.putExtra("type", type);
				// This becomes ShowQRActivity's short display, which names the shared file and the
				// saved record.
				intent.putExtra("display", display);
				intent.putExtra("hidehome", true);
				startActivity(intent);				
    	    }
        }
    };    
    
	@Override
	protected void onDestroy() {		
		super.onDestroy();

		tools.Utils.unbindDrawables(findViewById(R.id.RootView));
	    System.gc();
	}

}
