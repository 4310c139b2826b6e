/*
 * Screen that either posts a review of an item or shares it, chosen by the addReview extra.
 * onCreate copies the launching intent's extras into fields and hands the two flags to init. init
 * inflates the addreview layout, sets the fb and tw toggles from the stored link state and wires
 * the buttons. Each toggle keeps its on/off state in its view tag, which getChecked reads and
 * showHideAdd uses to show or hide the publish row. In review mode the add button first sends the
 * review to the web service, and only after that passes everything to ShareOn.post and closes the
 * activity.
 */
package quavelin.Reader.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;

import org.json.JSONObject;

import tools.Json;
import tools.ShowToast;
import tools.Utils;

public class ShareActivity extends Activity {

	private ImageView btntw;
	private ImageView btnfb;
	private RelativeLayout layAddReview;
	private String lynkeeid;
	/**
	 * Set from the extra in onCreate and again by init; showHideAdd and the add button read it.
	 */
	private boolean addReview;
	private boolean showExtra;

	private String url;
	private String rawdata;
	private String type;
	private String prodname;
	private String prodimg;
	private String prodprice;

	private TextView msg;

	/**
	 * Base of the review request: the add button appends the encoded raw data as the code value,
	 * then the comment, the whole-number rating and lynkeeid.
	 */
	private String addreview_url = Consts.QUAVELIN_WS_URL + "post_comment.php?code=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// Without extras every field keeps its default, so init runs with both flags false and a
		// null URL.
		if (extras != null) {
			addReview = extras.getBoolean("addReview");
			showExtra = extras.getBoolean("showExtra");

			this.url = extras.getString(Consts.URL);
			this.rawdata = extras.getString(Consts.RAW_DATA);
			this.type = extras.getString(Consts.TYPE);
			this.prodname = extras.getString(Consts.PROD_NAME);
			this.prodimg = extras.getString(Consts.PROD_IMG);
			this.prodprice = extras.getString(Consts.PROD_PRICE);
		}
		
		init(addReview, showExtra);
	}

	
	/**
	 * Reads url at once, while the button listeners read rawdata, type and the product fields only
	 * when clicked, so those fields must be filled before then.
	 */
	public void init(boolean addReview, boolean showExtra) {
		this.addReview = addReview;
		// Computed once here; the email and SMS buttons both append it to the typed comment, after
		// a space.
		final String bitly = ShareOn.get(this).shorten(this.url);
		lynkeeid = QuavelinStorage.get(this).getProperty(QuavelinStorage.lynkeeid);
		boolean hasAccount = true;
		// An empty stored id means no account; this flag also triggers the tip toast further down.
		if (lynkeeid.equals("")) {
			hasAccount = false;
		}
		// Users without an account post under the default id
		if (!hasAccount) {
			lynkeeid = "1";
		}

		setContentView(R.layout.addreview);

		final RatingBar rb = (RatingBar) findViewById(R.id.ratingbar);
		TextView banner = (TextView) findViewById(R.id.banner);
		msg = (TextView) findViewById(R.id.edComment);
		btnfb = (ImageView) findViewById(R.id.imgfb);
		btntw = (ImageView) findViewById(R.id.imgtw);

		ImageView btnadd = (ImageView) findViewById(R.id.btnadd);
		LinearLayout layExtra = (LinearLayout) findViewById(R.id.layExtra);
		layAddReview = (RelativeLayout) findViewById(R.id.layReview);
		ImageView btnEmail = (ImageView) findViewById(R.id.btnEmail);
		ImageView btnSms = (ImageView) findViewById(R.id.btnSms);
		TextView lblAddReview = (TextView) findViewById(R.id.lblAddReview);

		if (addReview) {
			banner.setText(getString(R.string.add_review));
			lblAddReview.setText(getString(R.string.add_review));
		} else {
			banner.setText(getString(R.string.share));
			lblAddReview.setText(getString(R.string.publish));
			rb.setVisibility(View.GONE);
		}
		
		if (showExtra) {
			layExtra.setVisibility(View.VISIBLE);
		} else {
			layExtra.setVisibility(View.GONE);
		}

		// A network counts as linked only when its stored property is exactly "1".
		boolean checkfb = QuavelinStorage.get(this).getProperty(QuavelinStorage.facebook_linked).equals("1");
		boolean checktw = QuavelinStorage.get(this).getProperty(QuavelinStorage.twitter_linked).equals("1");
		
		// A disabled toggle gets no clicks, so an unlinked network stays off for the whole screen.
		btnfb.setEnabled(checkfb);
		btntw.setEnabled(checktw);
		
		if (checkfb) {
			btnfb.setImageResource(R.drawable.f_on);
			btnfb.setTag(true);		
		} else {
			btnfb.setImageResource(R.drawable.f_off);
			btnfb.setTag(false);
		}
		
		if (checktw) {
			btntw.setImageResource(R.drawable.t_on);
			btntw.setTag(true);
		} else {
			btntw.setImageResource(R.drawable.t_off);
			btntw.setTag(false);
		}
		
		// Must come after the setTag calls above, because getChecked unboxes the tag and an
		// untagged toggle would fail.
		showHideAdd();
		// The length limit is chosen once from the stored tw link state; toggling tw later does
		// not change it.
		setTextLimit(checktw);
		
		if (!hasAccount) {
			ShowToast.show(this, ShowToast.Info, getString(R.string.tips_create_an_account));
		}

		btnfb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Flips the tag and the icon together, then refreshes the publish row to match.
				if (getChecked(btnfb)) {
					btnfb.setImageResource(R.drawable.f_off);
					btnfb.setTag(false);
				} else {
					btnfb.setImageResource(R.drawable.f_on);
					btnfb.setTag(true);
				}

				showHideAdd();
			}
		});

		btntw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (getChecked(btntw)) {
					btntw.setImageResource(R.drawable.t_off);
					btntw.setTag(false);
				} else {
					btntw.setImageResource(R.drawable.t_on);
					btntw.setTag(true);
				}

				showHideAdd();
			}
		});

		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				String comment = msg.getText().toString();

				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				emailIntent.setType("message/rfc822");

				// No recipients are prefilled; the body is the comment, a space, then the result
				// of shorten.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, comment + " " + bitly);
				emailIntent.setType("text/plain");
				startActivity(emailIntent);
				// The screen closes right after the intent is started, without waiting for a
				// result.
				finish();
			}
		});

		btnSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String comment = msg.getText().toString();
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("sms_body", comment + " " + bitly);
				smsIntent.putExtra("compose_mode", true);
				startActivity(smsIntent);
				finish();
			}
		});

		btnadd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View argv) {

				float rate = rb.getRating();
				String srate = "0";
				try {
					// The cast drops the fraction, so a rating of 3.5 is sent as "3".
					int irate = (int) rate;
					srate = String.valueOf(irate);
				} catch (Exception e) {
				}

				String comment = msg.getText().toString();

				boolean sendfb = getChecked(btnfb);
				boolean sendtw = getChecked(btntw);
				boolean added = false;

				if (addReview) {
					// Only the raw data and the comment are URI-encoded; the rating and lynkeeid
					// go in as they are.
					String purl = addreview_url+Uri.encode(rawdata)+"&comment="+Uri.encode(comment)+"&rating="+srate+"&lynkeeid="+lynkeeid;
					// The parsed reply is returned directly; a null reply leaves added false and
					// the result unset.
					JSONObject js = Json.get().executeJson(purl);
					if (js!=null) {
						try {
							String status = js.getString("status");
							// Any status other than OK leaves added false, so the warning toast
							// shows and the screen stays open for another try.
							if (status.equals("OK")) {
								setResult(RESULT_OK, null);
								added = true;
							}
						} catch (Exception e) {
							// the not-added branch below shows the connection error
							setResult(RESULT_CANCELED, null);
						}
					}
				} else {
					// Share mode has nothing to store on the server, so it goes straight to
					// publishing.
					added = true;
				}

				boolean useRate = true;
				// The bar is GONE only in share mode, so the rating is passed on as used only for
				// reviews.
				if (rb.getVisibility()==View.GONE) {
					useRate = false;
				}
				
				// publish only an added review, so a failed one is not posted again on each retry
				if (added) {
					ShareOn.get(ShareActivity.this).post(sendtw, sendfb, type, comment, srate, url, prodname, prodimg, prodprice, useRate);
					ShowToast.show(ShareActivity.this, ShowToast.Info, getString(R.string.post_ok));
					finish();
				} else {
					ShowToast.show(ShareActivity.this, ShowToast.Warning, getString(R.string.Connection_Error));
				}


			}
		});
	}

	/**
	 * With tw linked, typing stops at 100 characters, so a 140-character comment is cut to 100;
	 * otherwise up to 500 are accepted.
	 */
	private void setTextLimit(boolean checktw) {
		InputFilter[] FilterArray = new InputFilter[1];
		if (checktw) {
			FilterArray[0] = new InputFilter.LengthFilter(100);
		} else {
			FilterArray[0] = new InputFilter.LengthFilter(500);
		}
		msg.setFilters(FilterArray);
	}

	/**
	 * Reads the Boolean stored by setTag; callers rely on init having tagged both toggles.
	 */
	private boolean getChecked(ImageView btn) {
		return (Boolean) btn.getTag();
	}

	/**
	 * In review mode the publish row keeps its layout visibility; in share mode it shows while at
	 * least one toggle is on, so fb on and tw off shows it.
	 */
	private void showHideAdd() {
		if (!addReview) {
			if (!(getChecked(btntw) || getChecked(btnfb))) {
				layAddReview.setVisibility(View.GONE);
			} else {
				layAddReview.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the root view to Utils.unbindDrawables, then requests a garbage collection.
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
}
