/*
 * Handler bound to a MainActivity that reacts only to R.id.return_scan_result: the first two
 * elements of the String array in the message become the "result" and "bctype" extras of an intent
 * that starts SplashTagActivity for a result. Any other message code is ignored.
 */
package quavelin.Reader;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Opens the splash tag screen for a returned scan result.
 */
public final class MainActivityHandler extends Handler {

  private final MainActivity main;

  MainActivityHandler(MainActivity main) {
    this.main = main;
  }


  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
	    case R.id.return_scan_result:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The message object must be a String array of at least two elements, or the cast or
			// indexing throws.
			String[] msg = (String[]) message.obj;
			intent.putExtra("result", msg[0]);
			intent.putExtra("bctype", msg[1]);
			intent.setClassName(main, SplashTagActivity.class.getName());
			main.startActivityForResult(intent,0);
		break;
    }
  }
 
}
