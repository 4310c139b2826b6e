/*
 * Shows the splash layout, then posts a message to a Handler with a 1200 ms delay. When the
 * message arrives, the Handler closes this screen and opens the main activity with the startCam
 * extra set to true.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import tools.Utils;

public class SplashActivity extends Activity
{
	private static final int STOPSPLASH = 0;
	// time in milliseconds 
	private static final long SPLASHTIME = 1200;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Any exception here is swallowed. If it happens before the send, no message is queued and
		// the main activity is not opened from this screen.
		try{
			setContentView(R.layout.splashscreen);
			Message msg = new Message();
			msg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}catch(Exception e){}
	}
	
    @Override
    protected void onDestroy() {
      super.onDestroy();
      // Leaving during the delay cancels the pending opening of the main activity.
      splashHandler.removeMessages(STOPSPLASH);
	  Utils.unbindDrawables(findViewById(R.id.RootView));
      System.gc();
    }
	
	/**
	 * The Handler is created along with the Activity on the main thread, so the delayed message is
	 * handled there.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
				case STOPSPLASH:
					//finish splash activity
					finish();
                    // ACTION_VIEW combined with an explicit class name sends the Intent straight
                    // to QuavelinMainActivity.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.putExtra("startCam", true);
                    intent.setClassName(SplashActivity.this, QuavelinMainActivity.class.getName());
                    startActivity(intent);
	                
					break;
			}
			super.handleMessage(msg);
		}
	};
}
