/*
 * Static helpers that act on a push message: one opens the app's store listing through an
 * ACTION_VIEW intent, the other hands a URL to ResultHandler, tagged as a QR code, to open it.
 */
package quavelin.Reader.C2DM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import quavelin.Reader.Result.ResultHandler;

public class C2DMActions
{
	public static void LaunchUpdate(Context context)
	{
		Uri packageUri = Uri.parse("market://details?id=quavelin.Reader");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(packageUri);
		context.startActivity(intent);
	}

	public static void LaunchWeb(Activity activity, String url)
	{
		ResultHandler rs = new ResultHandler(activity, url);
		rs.setBarcodeType("QR Code");
		// The URL is passed both to the constructor and to openURL.
		rs.openURL(url, 0);
	}

}
