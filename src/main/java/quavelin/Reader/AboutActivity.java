package quavelin.Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tools.Utils;

public class AboutActivity extends Activity {

	/**
	 * Opens BrowserActivity on the help page through the "url" extra, which that activity reads in
	 * onCreate in place of its default page.
	 */
	private final View.OnClickListener helpListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(AboutActivity.this, BrowserActivity.class.getName());
			intent.putExtra("url", "http://help.example/");
			startActivity(intent);
		}
	};

	/***************************************************************************
	 * Manage the event when the activity is created
	 * 
	 * @param savedInstanceState
	 */ 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(this.findViewById(R.id.RootView));
		System.gc();
	}

	public void init() {
		// Get Language
		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.about);

		ImageView helpbtn = (ImageView) findViewById(R.id.helpBtn);
		helpbtn.setOnClickListener(helpListener);
		Date currentDate = new Date();
		String copyend = (new SimpleDateFormat("yyyy")).format(currentDate);
		TextView copy = (TextView) findViewById(R.id.lblcopyright);
		copy.setText(getString(R.string.copyright) + copyend);

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	
	/*****************************************************************************
	 * Manage the button back event
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back closes this screen and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();

		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}
}
