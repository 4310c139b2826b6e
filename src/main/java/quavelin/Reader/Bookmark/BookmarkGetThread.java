package quavelin.Reader.Bookmark;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.UnsupportedEncodingException;

import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

public class BookmarkGetThread extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	/** Local bookmarks the last send did not get onto the server. */
	private int unsent;

	public BookmarkGetThread(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Local bookmarks are pushed first so they reach the server before the local table is wiped
	 * and rebuilt from the server list; if one of them failed to reach it, the local table is kept.
	 */
	public void synchro_getBookmark() {

		// envoie de tous les bookmarks presents dans la DB
		synchro_sendAllBookmark();

		// recupere tous les bookmarks presents sur le serveur
		String get_bookmarks_url = Consts.QUAVELIN_WS_URL
				+ "get_bookmarks.php"
				+ "?lynkeeid="
				+ QuavelinStorage.get(activity).getProperty(
						QuavelinStorage.lynkeeid);

		// on recoit les bookmarks en utf8 puis on repasse en ISO
		Json.get().setEncoding(Json.UTF8);
		JSONObject js = Json.get().executeJson(get_bookmarks_url);
		// Put back to ISO right after this one call, so requests made after it read ISO again.
		Json.get().setEncoding(Json.ISO);
		
		if (js != null) {
			try {
				String status = js.getString("status");
				if (status.equals("OK") && unsent == 0) {
					// The table is cleared only on an OK status with every local bookmark sent, and
					// before the array is read; with no bookmarks key it stays empty.
					QuavelinStorage.get(activity).deleteAll(
							QuavelinStorage.TB_BOOKMARK);
					// on recupere tableau de bookmarks
					if (js.has("bookmarks")) {
						JSONArray bookmarks = js.getJSONArray("bookmarks");
						for (int i = 0; i < bookmarks.length(); i++) {
							String tagType = "", display = "", data = "", date = "", bcType = "", product_name = "", product_url = "", product_image = "", product_price = "";
							try {
								// A missing key in any item throws JSONException to the outer
								// catch, which ends the loop; items already added stay in the
								// table.
								tagType = bookmarks.getJSONObject(i).getString(
										"tagtype");
								String encoding = "UTF-8";
								display = bookmarks.getJSONObject(i).getString(
										"display");
								// Re-reads display's default-charset bytes as UTF-8. The catch
								// below exists only for this constructor.
								display = (new String((display.getBytes()),
										encoding));
								data = bookmarks.getJSONObject(i).getString(
										"data");
								date = bookmarks.getJSONObject(i).getString(
										"date");
								bcType = bookmarks.getJSONObject(i).getString(
										"bctype");

								product_name = bookmarks.getJSONObject(i)
										.getString("product_name");
								product_url = bookmarks.getJSONObject(i)
										.getString("product_url");
								product_image = bookmarks.getJSONObject(i)
										.getString("product_image");
								product_price = bookmarks.getJSONObject(i)
										.getString("product_price");

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// on ajoute le bookmark en local
							QuavelinStorage.get(activity).add(tagType, display,
									data, date, bcType, product_name,
									product_url, product_image, product_price,
									QuavelinStorage.TB_BOOKMARK, false);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		// AsyncTask threads are reused: a second prepare on one would throw
		if (Looper.myLooper() == null) Looper.prepare();
		synchro_getBookmark();
		return null;
	}

	/**
	 * Sends each local bookmark in its own request, one after another. An empty table or an empty
	 * lynkeeid sends nothing.
	 */
	public void synchro_sendAllBookmark() {
		String lynkeeid = QuavelinStorage.get(activity).getProperty(
				QuavelinStorage.lynkeeid);
		if (!lynkeeid.equals("")) {
			String send_synchro_url = Consts.QUAVELIN_WS_URL + "send_bookmark.php?";
			BookmarkItem[] bItemst = QuavelinStorage.get(activity).getList(QuavelinStorage.TB_BOOKMARK);
			unsent = bItemst.length;
			for (int i = 0; i < bItemst.length; i++) {
				String sendallurl = send_synchro_url + "bctype="
						+ bItemst[i].getBcType() + "&data="
						+ Uri.encode(bItemst[i].getData()) + "&date="
						+ Uri.encode(bItemst[i].getDate()) + "&display="
						+ Uri.encode(bItemst[i].getDisplay()) + "&image="
						+ Uri.encode(bItemst[i].getProduct_image()) + "&name="
						+ Uri.encode(bItemst[i].getProduct_name()) + "&price="
						+ Uri.encode(bItemst[i].getProduct_price()) + "&url="
						+ Uri.encode(bItemst[i].getProduct_url()) + "&tagtype="
						+ Uri.encode(bItemst[i].getTagType()) + "&lynkeeid="
						+ Uri.encode(lynkeeid);
				JSONObject js = Json.get().executeJson(sendallurl);
				if (js != null) {
					try {
						if (js.getString("status").equals("OK")) {
							unsent--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
