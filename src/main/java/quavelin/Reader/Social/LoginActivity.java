/*
 * A tap on login posts the e-mail, password and phone id to the login service. When the answer's
 * status is OK, it copies the profile fields into QuavelinStorage, starts the bookmark fetch and
 * replaces itself with ProfileActivity. The create-account button replaces this screen with
 * CreateAccountActivity. The request runs on the main thread, which the thread policy set in
 * onCreate permits.
 */
package quavelin.Reader.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import quavelin.Reader.Bookmark.BookmarkGetThread;
import quavelin.Reader.Consts;
import quavelin.Reader.PhoneTools;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;

import org.json.JSONObject;

import tools.Json;

/**
 * Logs in with e-mail and password, stores the profile, fetches the bookmarks and opens the
 * profile. Also leads to CreateAccountActivity.
 */
public class LoginActivity extends Activity {

	// The profile keys of the answer, named as QuavelinStorage names them
	private static final String[] PROFILE = { QuavelinStorage.lynkeeid, QuavelinStorage.email, QuavelinStorage.image_profile,
			QuavelinStorage.nick, QuavelinStorage.facebook_linked, QuavelinStorage.facebook_id, QuavelinStorage.facebook_token,
			QuavelinStorage.twitter_linked, QuavelinStorage.twitter_token, QuavelinStorage.twitter_token_secret };

	public String url_login = Consts.QUAVELIN_WS_URL + "loginmail.php?";

	private EditText edEmail;
	private EditText edPassword;

	private final View.OnClickListener loginListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Uri.encode percent-encodes each value, so a password such as a&b=c is sent as
			// a%26b%3Dc and cannot split the form into extra fields.
			String form = "email=" + Uri.encode(edEmail.getText().toString()) + "&password="
					+ Uri.encode(edPassword.getText().toString()) + "&pid=" + PhoneTools.getPhoneID(LoginActivity.this);
			JSONObject js = Json.get().executeJson(url_login, form);
			try {
				// The status must be exactly OK; any other value is reported as a wrong password.
				if (js.getString("status").equals("OK")) {
					storeProfile(js);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.incorrect_password), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception lands here and shows the connection error instead. Examples are a
				// missing status key, a missing profile key thrown from storeProfile, or a failure
				// calling the answer's methods.
				Toast.makeText(getApplicationContext(), getString(R.string.Connection_Error), Toast.LENGTH_LONG).show();
			}
		}
	};

	private final View.OnClickListener createListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Finishing this screen keeps it out of the back stack, so Back from the account form
			// does not return to the login form.
			finish();
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(LoginActivity.this, CreateAccountActivity.class.getName());
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.login);

		// allow net access in the UI thread, as CreateAccountActivity does
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		edEmail = (EditText) findViewById(R.id.edEmail);
		edPassword = (EditText) findViewById(R.id.edPassword);
		findViewById(R.id.btnLogin).setOnClickListener(loginListener);
		findViewById(R.id.btnCreateAccount).setOnClickListener(createListener);
	}

	/**
	 * Each PROFILE key is read from the answer and stored in turn. A missing key therefore throws
	 * only after the keys before it have already been stored.
	 */
	private void storeProfile(JSONObject js) throws Exception {
		for (String key : PROFILE) {
			String value = js.getString(key);
			if (key.equals(QuavelinStorage.nick)) {
				// The nick arrives HTML-escaped, and fromHtml turns an entity such as &amp; back
				// into &.
				value = Html.fromHtml(value).toString();
			}
			QuavelinStorage.get(this).setProperty(key, value);
		}

		// retrieve the bookmarks, then show the profile
		new BookmarkGetThread(this).execute();
		// As with account creation, finishing first keeps the login form off the back stack behind
		// the profile.
		finish();
		Intent intent = new Intent("quavelin.Reader.SCAN");
		intent.setClassName(this, ProfileActivity.class.getName());
		startActivity(intent);
	}
}
