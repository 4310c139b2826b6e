/*
 * Shows the help screen and puts a firmware warning in front of the help text when Build.MODEL
 * contains any entry of QuavelinMainActivity.BUGGY_MODEL_SUBSTRINGS. init sets the language and
 * inflates the layout, and it runs on both create and resume.
 */
package quavelin.Reader;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import tools.Utils;

public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

	}

	public void init() {
		// The language is applied before the layout is inflated.
		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.help);
		TextView lblhelp = (TextView) this.findViewById(R.id.lblhelp);
		if (isFirmwareErrorDevice()) {
			lblhelp.setText(getString(R.string.firmware_bug) + "\n\n" + lblhelp.getText());
		}
	}
	
	private boolean isFirmwareErrorDevice() {
		boolean check = false;
		String model = Build.MODEL;
		if (model != null) {
			for (String buggyModelSubstring : QuavelinMainActivity.BUGGY_MODEL_SUBSTRINGS) {
				// Matching is case-sensitive substring matching, and any one match is enough.
				if (model.contains(buggyModelSubstring)) {
					check = true;
				}
			}
		}
		return check;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the drawables of the root view when the screen is destroyed.
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
}
