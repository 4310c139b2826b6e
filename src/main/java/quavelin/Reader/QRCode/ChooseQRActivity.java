/*
 * Offers a menu for making QR codes: buttons open text and URL creators, a bookmark list for the
 * QR table, the scanner, the home screen, or the system contact picker. A picked contact comes
 * back through onActivityResult with PICK_CONTACT. showContactAsBarcode then reads its name,
 * phones, first postal address and emails from the contacts provider into a Bundle. It encodes
 * them as a vCard and opens ShowQRActivity with the data and display text.
 */
package quavelin.Reader.QRCode;

import QRCode.VCardContactEncoder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import quavelin.Reader.Bookmark.BookmarkActivity;
import quavelin.Reader.CaptureActivity;
import quavelin.Reader.Contents;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;

import tools.Utils;

public class ChooseQRActivity extends Activity {

	private LinearLayout btnText;
	private LinearLayout btnUrl;
	private LinearLayout btnContact;
	private LinearLayout btnAlbum;

	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int PICK_CONTACT = 1;
	private ImageView btnHome;

	private final View.OnClickListener homeListener = new View.OnClickListener() {
		public void onClick(final View v) {
			// Finishes this screen first so it is not left on the back stack under the main
			// activity.
			finish();
			final Intent mainIntent = new Intent(Intent.ACTION_VIEW);

			mainIntent.setClassName(ChooseQRActivity.this,
					QuavelinMainActivity.class.getName());
			startActivity(mainIntent);
		}
	};

	private final View.OnClickListener textListener = new View.OnClickListener() {

		public void onClick(final View v) {

			final Intent textIntent = new Intent(Intent.ACTION_VIEW);
			textIntent
			.setClassName(ChooseQRActivity.this, TextQRActivity.class.getName());
			startActivity(textIntent);
		}
	};
	private final View.OnClickListener urlListener = new View.OnClickListener() {

		public void onClick(final View v) {

			final Intent urlIntent = new Intent(Intent.ACTION_VIEW);
			urlIntent
			.setClassName(ChooseQRActivity.this, UrlQRActivity.class.getName());
			startActivity(urlIntent);
		}
	};
	private final View.OnClickListener contactListener = new View.OnClickListener() {
		public void onClick(final View v) {
			final Intent intent = new Intent(Intent.ACTION_PICK,
					Contacts.CONTENT_URI);
			// Clears the picker from the task if the task is reset, so returning to the app does
			// not reopen it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivityForResult(intent, PICK_CONTACT);
		}
	};
	private final View.OnClickListener directoryListener = new View.OnClickListener() {
		public void onClick(final View v) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(ChooseQRActivity.this,
					BookmarkActivity.class.getName());
			intent.putExtra("table", QuavelinStorage.TB_QR);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.chooseqr);
		btnText = (LinearLayout) findViewById(R.id.btnqrtext);
		btnText.setOnClickListener(textListener);
		btnUrl = (LinearLayout) findViewById(R.id.btnqrurl);
		btnUrl.setOnClickListener(urlListener);
		btnContact = (LinearLayout) findViewById(R.id.btnqrcontact);
		btnContact.setOnClickListener(contactListener);

		btnAlbum = (LinearLayout) findViewById(R.id.btnqrdirectory);
		btnAlbum.setOnClickListener(directoryListener);


		btnHome = (ImageView) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(homeListener);
		// The scan button is optional in the layout
		final ImageView scanBtn = (ImageView) findViewById(R.id.btnScan);
		if (scanBtn != null) {
			scanBtn.setOnClickListener(new View.OnClickListener() {        
				public void onClick(final View v) {        
					finish();
					final Intent scanIntent = new Intent(
							"quavelin.Reader.SCAN");
					scanIntent.setClassName(ChooseQRActivity.this,
							CaptureActivity.class.getName());
					startActivity(scanIntent);
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		// Cancelled or failed picks are ignored; only a successful PICK_CONTACT result is handled.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case PICK_CONTACT:
				showContactAsBarcode(intent.getData());
				break;

			}
		}
	}



	/**
	 * Returns without doing anything for a null URI, a query that throws IllegalArgumentException,
	 * a null cursor or an empty result; otherwise it fills the bundle and may start
	 * ShowQRActivity.
	 */
	private void showContactAsBarcode(final Uri contactUri) {
		if (contactUri == null) {
			return;
		}
		final ContentResolver resolver = getContentResolver();
		final Bundle bundle = new Bundle();
		Cursor cursor;
		try {
			cursor = resolver.query(contactUri, null, null, null, null);
		} catch (final IllegalArgumentException ignored) {
			return;
		}
		if (cursor == null) {
			return;
		}
		final String id;
		final String name;
		final boolean hasPhone;
		try {
			if (!cursor.moveToFirst()) {
				return;
			}
			id = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			name = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// The phone query below runs only when the provider reports at least one number.
			hasPhone = (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))>0);
		} finally {
			// Runs on the early return too, so the contact cursor is always closed once it was
			// opened.
			cursor.close();
		}

		if (name != null && name.length() > 0) {
			bundle.putString("name", massageContactData(name));
		}
		if (hasPhone){
			// Selection is built by concatenation, for example "contact_id=42" for id 42.
			final Cursor phonesCursor = resolver.query(Phone.CONTENT_URI,null,Phone.CONTACT_ID+'='+id,null, null) ;
			if (phonesCursor != null){
				try {
					final int phoneFieldID = phonesCursor.getColumnIndex(Phone.NUMBER);
					int phoneNumberCount = 0;
					// Numbers fill PHONE_KEYS in order and stop when the keys run out; with three
					// keys and five numbers only the first three are kept.
					while (phonesCursor.moveToNext() && phoneNumberCount < Contents.PHONE_KEYS.length) {
						final String phoneNumber = phonesCursor.getString(phoneFieldID);
						bundle.putString(Contents.PHONE_KEYS[phoneNumberCount], massageContactData(phoneNumber));
						phoneNumberCount++;
					}
				} finally{
					phonesCursor.close();
				}
			}
		}

		//address
		final Cursor postals = resolver.query(StructuredPostal.CONTENT_URI, null, StructuredPostal.CONTACT_ID+'='+id, null, null);
		if (postals != null){
			try {
				while (postals.moveToNext()) {
					String address = postals.getString(postals.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
					if (address != null) {
						bundle.putString("postal", massageContactData(address));
					}
					// Leaves after the first postal row whether or not it had an address, so at
					// most one address is used.
					break;
				}
			} finally {
				postals.close();
			}
		}

		//email
		final Cursor cEmail = resolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID+'='+id, null, null);
		if (cEmail != null){
			try {
				final int emailFieldID = cEmail.getColumnIndex(Email.DATA);
				int emailCount = 0;
				while (cEmail.moveToNext() && emailCount < Contents.EMAIL_KEYS.length) {
					final String email = cEmail.getString(emailFieldID);
					bundle.putString(Contents.EMAIL_KEYS[emailCount], massageContactData(email));
					emailCount++;
				}
			} finally{
				cEmail.close();
			}
		}

		// If contact data exists, bring up barcode encoder screen
		if (bundle != null) {
			final String bundlename = bundle.getString("name");
			// Keys never set above, such as "company", "URL_KEY" and "NOTE_KEY", read back as null
			// from getString.
			final String organization = bundle.getString("company");
			final String address = bundle.getString("postal");
			// One entry per key, with null in slots for numbers the contact did not have; the
			// email list below works the same way.
			final Collection<String> phones = new ArrayList<String>(Contents.PHONE_KEYS.length);
			for (int x = 0; x < Contents.PHONE_KEYS.length; x++) {
				phones.add(bundle.getString(Contents.PHONE_KEYS[x]));
			}
			final Collection<String> emails = new ArrayList<String>(Contents.EMAIL_KEYS.length);
			for (int x = 0; x < Contents.EMAIL_KEYS.length; x++) {
				emails.add(bundle.getString(Contents.EMAIL_KEYS[x]));
			}
			final String url = bundle.getString("URL_KEY");
			final String note = bundle.getString("NOTE_KEY");
			final VCardContactEncoder cEncoder = new VCardContactEncoder();
			// The encoder returns the QR payload in element 0 and human-readable text in element
			// 1.
			String[] contents = cEncoder.encode(Collections.singleton(bundlename), organization, Collections.singleton(address), phones, emails, url, note);

			// An empty display string means nothing was encoded, so no QR screen is opened.
			if (contents[1].length() > 0){

				final String lcontents = contents[0];
				final String display = contents[1];
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(this, ShowQRActivity.class.getName());
				intent.putExtra("data", lcontents);
				intent.putExtra("type", StringParserFactory.VCARD);
				intent.putExtra("display", display);
				intent.putExtra("hidehome", true);
				startActivity(intent);
			}
		}
	}


	/**
	 * Replaces each line feed and carriage return with a space so each value stays on one line:
	 * "12 Main St\r\nApt 4" becomes "12 Main St  Apt 4". Input must be non-null.
	 */
	private static String massageContactData(final String data) {
		String massagedData = data;
		if (massagedData.indexOf('\n') >= 0) {
			massagedData = massagedData.replace("\n", " ");
		}
		if (massagedData.indexOf('\r') >= 0) {
			massagedData = massagedData.replace("\r", " ");
		}
		return massagedData;
	}


}
