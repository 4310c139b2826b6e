package quavelin.Reader.Product.Review;

import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import quavelin.Reader.Consts;
import quavelin.Reader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

/**
 * Fetches one page of comments for the activity's result code. It hands each item to the main
 * thread in a msg_update, which appends it to ReviewList, and posts msg_end once at the end.
 */
public class ReviewThread extends AsyncTask<ReviewActivity, Void, Void> {

	@Override
	protected Void doInBackground(ReviewActivity... params) {
		String code = params[0].result;
		int page = params[0].getPage();

		int i;
		// The code is URL-encoded; for example "a&b c" becomes "a%26b+c".
		String commenturl = Consts.QUAVELIN_WS_URL+"get_comments.php?code="+URLEncoder.encode(code)+"&page="+String.valueOf(page);
		JSONObject js = Json.get().executeJson(commenturl);	
		if (js != null){
			try {
				String status = js.getString("status");
				if(status.equals("OK") && js.has("comments"))
				{
					JSONArray comments = js.getJSONArray("comments");
					for (i=0 ;i<comments.length();i++)
					{
						// HTML in the user name is reduced to plain text.
						String nick = Html.fromHtml(comments.getJSONObject(i).getString("user").toString()).toString();
						String image = comments.getJSONObject(i).getString("image_profile").toString();
						String rating = comments.getJSONObject(i).getString("rating").toString();
						String comment = "";
						try {
							comment = new String(Html.fromHtml(comments.getJSONObject(i).getString("comment").toString()).toString().getBytes(),"UTF-8");
						} catch (UnsupportedEncodingException e){}
						String date = comments.getJSONObject(i).getString("date").toString();
						sendItem(new ReviewItem(nick, image, comment,date, rating));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This is reached even when the response is null, the status is not OK or parsing fails,
		// so the activity always receives msg_end.
		sendEnd();

		return null;
	}
	private void sendItem(ReviewItem item) {
		Message message = Message.obtain(ReviewActivity.getHandler(), R.id.msg_update, item);
		message.sendToTarget();
	}
	private void sendEnd() {
		Message message = Message.obtain(ReviewActivity.getHandler(), R.id.msg_end);
		message.sendToTarget();
	}
}
