/*
 * Publishes a comment to Twitter and Facebook. The comment gets an optional rating and a short
 * link from a link-shortening service. post reads the stored tokens on the calling thread, then a
 * new thread shortens the url and sends the message to each chosen network. One shared instance is
 * kept, and get swaps in the latest activity. Failures never reach the caller: a shortener error
 * falls back to the long url, and a Twitter error is only printed.
 */
package quavelin.Reader.Social;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;

import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.StringParserFactory;

import org.json.JSONObject;

import tools.Json;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shortens links and publishes shares to Twitter and Facebook with the account's stored tokens.
 */
public class ShareOn {

	private static final String SHORTEN_URL = "http://api.bitly.example/v3/shorten?format=json&longUrl=";

	private static ShareOn shareOn;
	private Activity activity;

	/**
	 * Each call replaces the stored activity, so post reads tokens through the last caller's
	 * activity.
	 */
	public static ShareOn get(Activity activity) {
		if (shareOn == null) {
			shareOn = new ShareOn();
		}
		shareOn.activity = activity;
		return shareOn;
	}

	/** The short link for url; "" without a url, the url itself when the shortener fails. */
	public String shorten(String url) {
		if (url == null || url.equals("")) {
			return "";
		}
		try {
			// The url is percent-encoded so its own ? and & stay inside longUrl; a null answer
			// from executeJson throws here and ends in the catch.
			JSONObject js = Json.get().executeJson(SHORTEN_URL + Uri.encode(url));
			return js.getJSONObject("data").getString("url");
		} catch (Exception e) {
			return url;
		}
	}

	/** Publishes the comment (with the rate when useRate, and the short link) in the background. */
	public void post(final boolean sendtw, final boolean sendfb, final String type, String comment, String rate,
			final String url, final String prodname, final String prodimg, final String prodprice, boolean useRate) {
		// Example: comment "Great", rate "4" and useRate true give "Great 4/5".
		final String message = useRate ? comment + " " + rate + "/5" : comment;
		final String token = QuavelinStorage.get(activity).getProperty(QuavelinStorage.twitter_token);
		final String secret = QuavelinStorage.get(activity).getProperty(QuavelinStorage.twitter_token_secret);
		final String fbtoken = QuavelinStorage.get(activity).getProperty(QuavelinStorage.facebook_token);
		new Thread() {
			@Override
			public void run() {
				// Shortening is a network call, so it runs here rather than on the caller's
				// thread; an empty link means no url was given.
				String link = shorten(url);
				if (sendtw) {
					ConfigurationBuilder conf = new ConfigurationBuilder().setOAuthConsumerKey(TwitterConst.CONSUMER_KEY)
							.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET).setOAuthAccessToken(token)
							.setOAuthAccessTokenSecret(secret);
					try {
						new TwitterFactory(conf.build()).getInstance().updateStatus(link.equals("") ? message : message + " " + link);
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				}
				if (sendfb) {
					// the session ProfileActivity set up, or one from the stored token
					if (FacebookUtility.mAsyncRunner == null) {
						FacebookUtility.mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
						FacebookUtility.mFacebook.setAccessToken(fbtoken);
						FacebookUtility.mAsyncRunner = new AsyncFacebookRunner(FacebookUtility.mFacebook);
					}
					// Facebook is sent the link even when it is empty.
					Bundle params = new Bundle();
					params.putString("message", message);
					params.putString("link", link);
					// Only product shares add name, picture and caption from the product
					// arguments.
					if (StringParserFactory.PRODUCT.equals(type)) {
						params.putString("name", prodname);
						params.putString("picture", prodimg);
						params.putString("caption", prodprice);
					}
					// The request is asynchronous and its response is ignored, so a failed post
					// goes unnoticed.
					FacebookUtility.mAsyncRunner.request("me/feed", params, "POST", new BaseRequestListener() {
						public void onComplete(String response) {
						}
					}, null);
				}
			}
		}.start();
	}
}
