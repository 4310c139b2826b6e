/*
 * Lets the user type an invitation message and passes it to ShareActivity. The Share button sends
 * whatever the field holds as the "text" extra, and the back image closes the screen.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import quavelin.Reader.Social.ShareActivity;

public class InvitActivity extends Activity {

	private EditText edMessage;

	private final OnClickListener shareListener = new OnClickListener() {
		public void onClick(View v) {
			Intent view = new Intent(android.content.Intent.ACTION_VIEW);
			view.setClassName(InvitActivity.this, ShareActivity.class.getName());
			// The field is read at click time, so an empty field sends an empty string.
			view.putExtra("text", edMessage.getText().toString());
			startActivity(view);
		}
	};

	private final OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invit);
		Button btnshare = (Button) this.findViewById(R.id.btnShare);
		ImageView btnback = (ImageView) this.findViewById(R.id.btnBack);
		btnshare.setOnClickListener(shareListener);
		btnback.setOnClickListener(backListener);
		// The field is looked up after the listeners are set, but shareListener reads it only when
		// clicked, so by then it is assigned.
		edMessage = (EditText) this.findViewById(R.id.edMessage);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
