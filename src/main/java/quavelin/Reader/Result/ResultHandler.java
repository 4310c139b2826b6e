package quavelin.Reader.Result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.util.Locale;

import quavelin.Reader.BrowserActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.TraceManager;

import tools.UserAgent;

/**
 * Base of the result handlers: holds the scanned data and its tag, and does the actions the
 * subclasses share (open a URL, dial, compose an SMS or email, add a contact).
 * The constructors only store their arguments, so they work on a ResultActivity that was made with
 * new and never started.
 */
public class ResultHandler {
	protected Activity activity;
	// Set when the handler works for the result screen (the OTP handler drives its views)
	protected ResultActivity resultactivity;
	protected String data;
	protected String tag = "";
	private String barcodeType = "";
	private String location = "";

	public ResultHandler(Activity activity, String data) {
		this.activity = activity;
		if (activity instanceof ResultActivity)
			this.resultactivity = (ResultActivity) activity;
		this.data = data;
	}

	public ResultHandler(ResultActivity activity, String data) {
		this((Activity) activity, data);
	}

	protected void parse(String rawdata) {
	}

	public void action() {
		openURL(data, 0);
	}

	public String getDisplay() {
		return data;
	}

	public String getBookmarkDisplay() {
		return data;
	}

	public boolean canUseAutoOpen() {
		return false;
	}

	public boolean forceAutoOpen() {
		return false;
	}

	public boolean showWebView() {
		return false;
	}

	public String getUrl() {
		return "";
	}

	public boolean isLeftText() {
		return false;
	}

	public boolean showDirectDisplay() {
		return true;
	}

	public boolean showAddBookmark() {
		return true;
	}

	public boolean canDisplayGenerated() {
		return false;
	}

	/**
	 * Shows a generated text (restored after a restart) in place of the input form.
	 */
	public void resetView(String text) {
		if (resultactivity == null)
			return;
		resultactivity.setLblResultText(text);
		resultactivity.setLblTitleText(activity.getString(R.string.your_mobilkee));
		resultactivity.setResultViewVisible(true);
		resultactivity.setMobilkeeViewVisible(false);
		resultactivity.showActionButton(false);
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType == null ? "" : barcodeType;
	}

	public void setLocation(String location) {
		this.location = location == null ? "" : location;
	}

	/**
	 * Language code only, for example "fr".
	 */
	public String getLang() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Type 0 opens url itself; type 1 (a numeric or unrecognised code) opens the decode service's
	 * page for that code. In BrowserActivity when the in-app browser is on, else in any viewer.
	 */
	public void openURL(String url, int type) {
		if (type == 1)
			url = new TraceManager(activity, barcodeType, url,
					UserAgent.get(activity).getUserAgent(), location).getUrl();
		Intent intent;
		if (QuavelinStorage.get(activity).quavelinBrowserEnabled()) {
			intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(activity, BrowserActivity.class.getName());
			intent.putExtra("url", url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		launchIntent(intent);
	}

	public void dialPhoneFromUri(String uri) {
		launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
	}

	public void sendSMS(String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		launchIntent(intent);
	}

	public void sendEmail(String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		launchIntent(intent);
	}

	/**
	 * Opens the contact form filled with the first name and up to three phones and emails.
	 */
	public void addContact(String[] names, String[] phones, String[] emails, String note,
			String address, String url, String org) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		putExtra(intent, ContactsContract.Intents.Insert.NAME, names, 0);
		String[] phoneKeys = { ContactsContract.Intents.Insert.PHONE,
				ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE };
		String[] emailKeys = { ContactsContract.Intents.Insert.EMAIL,
				ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL };
		for (int i = 0; i < 3; i++) {
			putExtra(intent, phoneKeys[i], phones, i);
			putExtra(intent, emailKeys[i], emails, i);
		}
		// The form has no URL field, so the URL goes with the note
		String notes = note == null ? "" : note;
		if (url != null && url.length() > 0)
			notes = notes.length() > 0 ? notes + "\n" + url : url;
		putExtra(intent, ContactsContract.Intents.Insert.NOTES, new String[] { notes }, 0);
		putExtra(intent, ContactsContract.Intents.Insert.POSTAL, new String[] { address }, 0);
		putExtra(intent, ContactsContract.Intents.Insert.COMPANY, new String[] { org }, 0);
		launchIntent(intent);
	}

	private static void putExtra(Intent intent, String key, String[] values, int i) {
		if (values != null && i < values.length && values[i] != null && values[i].length() > 0)
			intent.putExtra(key, values[i]);
	}

	public void launchIntent(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.intent_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
