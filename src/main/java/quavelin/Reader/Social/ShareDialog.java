/*
 * Dialog form of the review and share screen, built over a host activity and a bundle of item
 * data. show inflates the addreview layout into a new Dialog, sets the fb and tw toggles from the
 * stored link state and wires the buttons. The URL is read from the bundle at once; the other
 * fields are read when add is pressed. Each toggle keeps its state in its view tag, read by
 * getChecked, and showHideAdd hides the publish row in share mode when both toggles are off. After
 * a successful review the host is reloaded if it is a ProductActivity, and then ShareOn.post
 * publishes it.
 */
package quavelin.Reader.Social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.Product.ProductActivity;
import quavelin.Reader.Product.ProductInfoThread;
import quavelin.Reader.Product.ProductsList;
import quavelin.Reader.R;

import org.json.JSONObject;

import tools.Json;
import tools.ShowToast;

public class ShareDialog {
	
	/**
	 * The host supplies strings and storage, starts the intents and shows the toasts, and its
	 * class decides the reload after a review.
	 */
	private Activity activity;
	private ImageView btntw;
	private ImageView btnfb;
	private RelativeLayout layAddReview;
	private String lynkeeid;
	private boolean addReview;
	
	/**
	 * Holds the URL, raw data, type and product values under the Consts keys; show reads the URL
	 * and the add button reads the rest.
	 */
	private Bundle bundle;
	
	private String addreview_url = "http://decode.app.example/_ws/post_comment.php?code=";
	
	/**
	 * Only stores the references; nothing is built until show runs, and each call to show builds a
	 * fresh dialog and resets the fields.
	 */
	public ShareDialog(Activity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}
	
	public void show(boolean addReview, boolean showExtra) {
		this.addReview = addReview;
		final Dialog dialog = new Dialog(activity);
		// Computed once per show and reused by the email and SMS buttons.
		final String bitly = ShareOn.get(activity).shorten(bundle.getString(Consts.URL));
		lynkeeid = QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid);
		boolean hasAccount = true;
		// An empty stored id marks a user without an account; the tip toast is shown just before
		// the dialog opens.
		if (lynkeeid.equals("")) {
			hasAccount = false;
		}
		
		// Users without an account post under the default id
		if (!hasAccount) {
			lynkeeid = "1";
		}

		dialog.setContentView(R.layout.addreview);
		// The back key can dismiss the dialog, just as btnback does.
		dialog.setCancelable(true);
		final RatingBar rb = (RatingBar) dialog.findViewById(R.id.ratingbar);
		final TextView msg = (TextView) dialog.findViewById(R.id.edComment);
		btnfb = (ImageView)dialog.findViewById(R.id.imgfb);
		btntw = (ImageView)dialog.findViewById(R.id.imgtw);
		ImageView btnback = (ImageView)dialog.findViewById(R.id.btnback);
		ImageView btnadd = (ImageView)dialog.findViewById(R.id.btnadd);
		LinearLayout layExtra = (LinearLayout)dialog.findViewById(R.id.layExtra);
		LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.layshare);

		layAddReview = (RelativeLayout) dialog.findViewById(R.id.layReview);
		ImageView btnEmail = (ImageView)dialog.findViewById(R.id.btnEmail);
		ImageView btnSms = (ImageView)dialog.findViewById(R.id.btnSms);
		TextView lblAddReview = (TextView) dialog.findViewById(R.id.lblAddReview);
		
		if (addReview) {
			dialog.setTitle(activity.getString(R.string.add_review));
			lblAddReview.setText(activity.getString(R.string.add_review));
		} else {
			dialog.setTitle(activity.getString(R.string.share));
			lblAddReview.setText(activity.getString(R.string.publish));
			// INVISIBLE keeps the bar's space in the layout, and the add button checks for this
			// same value to decide useRate.
			rb.setVisibility(View.INVISIBLE);
		}
		
		if (showExtra) {
			layExtra.setVisibility(View.VISIBLE);
		} else {
			layExtra.setVisibility(View.GONE);
		}
		
		boolean checkfb = QuavelinStorage.get(activity).getProperty(QuavelinStorage.facebook_linked).equals("1");
		boolean checktw = QuavelinStorage.get(activity).getProperty(QuavelinStorage.twitter_linked).equals("1");
		
		// A disabled toggle gets no clicks, so an unlinked network stays off.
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
		
		// Runs only after both toggles are tagged, because getChecked unboxes the tag.
		showHideAdd();
		
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		btnfb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Flips the tag and the icon together, then updates the publish row.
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
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				emailIntent.setType("message/rfc822");
				
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { });
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subject));
			    // The body is the typed comment, a space, then the result of shorten.
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, comment+" "+bitly);
			    emailIntent.setType("text/plain");
			    activity.startActivity(emailIntent);
			    // Cancelling right after the intent starts closes the form, whatever the mail app
			    // then does.
			    dialog.cancel();
			}
		});
		
		btnSms.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View arg0) {
				String comment = msg.getText().toString();
				Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("sms_body", comment+" "+bitly); 
				smsIntent.putExtra("compose_mode", true);  
				activity.startActivity(smsIntent);
				dialog.cancel();
			}
		});
		
		btnadd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View argv) {

				float rate = rb.getRating();
				String srate = "0";
				try {
					// Truncates, so 4.5 stars is sent as "4".
					int irate = (int)rate;
					srate = String.valueOf(irate);
				} catch (Exception e) {}
				
				String comment = msg.getText().toString();

				boolean sendfb = getChecked(btnfb);
				boolean sendtw = getChecked(btntw);
				boolean added = false;
				
				if (addReview) {
					// The raw data is read from the bundle at click time and URI-encoded, as is
					// the comment.
					String purl = addreview_url+Uri.encode(bundle.getString(Consts.RAW_DATA))+"&comment="+Uri.encode(comment)+"&rating="+srate+"&lynkeeid="+lynkeeid;
					JSONObject js = Json.get().executeJson(purl);
					if (js!=null) {
						try {
							String status = js.getString("status");
							if (status.equals("OK")) {
								// Reload the product so the new review shows up
								if (activity.getClass().getName().equals(ProductActivity.class.getName())) {
									ProductsList.get().clean();
									new ProductInfoThread().execute((ProductActivity)activity);
								}
								added = true;
							}
						} catch (Exception e) {
							// the not-added branch below shows the connection error
						}
					}
				} else {
					// Share mode stores nothing on the server, so it goes straight to publishing.
					added = true;
				}
				
				boolean useRate = true;
				// INVISIBLE is set only in share mode above, so the rating counts only for
				// reviews.
				if (rb.getVisibility()==View.INVISIBLE) {
					useRate = false;
				}
				
				// publish only an added review, so a failed one is not posted again on each retry
				if (added) {
					// The product fields come from the bundle at click time; a missing key gives
					// null.
					ShareOn.get(activity).post(sendtw, sendfb, bundle.getString(Consts.TYPE), comment, srate, 
							bundle.getString(Consts.URL), bundle.getString(Consts.PROD_NAME), bundle.getString(Consts.PROD_IMG), bundle.getString(Consts.PROD_PRICE), useRate);
					ShowToast.show(activity, ShowToast.Info, activity.getString(R.string.post_ok));
					// The dialog closes only on success; after a failed review it stays open with
					// the text kept.
					dialog.cancel();
				} else {
					ShowToast.show(activity, ShowToast.Warning, activity.getString(R.string.Connection_Error));
				}
				
				

			}
		});
		
		if (!hasAccount) {
			ShowToast.show(activity, ShowToast.Info, activity.getString(R.string.tips_create_an_account));
		}
		
		dialog.show();
	}
	
	/**
	 * Reads the Boolean stored by setTag in show or by a toggle click.
	 */
	private boolean getChecked(ImageView btn) {
		return (Boolean)btn.getTag();
	}
	
	/**
	 * In review mode the publish row is left as the layout has it; in share mode it shows while
	 * either toggle is on, so tw on and fb off shows it.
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
}
