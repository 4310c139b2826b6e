package quavelin.Reader.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorize page (the auth_url extra). When the page sends the user back to
 * TwitterConst.CALLBACK_URL, returns RESULT_OK with the oauth_verifier extra.
 */
public class TwitterLogin extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);
		setContentView(webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(TwitterConst.CALLBACK_URL)) {
					return false;
				}
				Intent data = new Intent();
				data.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		});
		webview.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
