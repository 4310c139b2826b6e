/*
 * Sends one bookmark to send_bookmark.php on a background thread. The bookmark arrives as eleven
 * strings, and no stored state is read.
 */
package quavelin.Reader.Bookmark;

import android.net.Uri;
import android.os.AsyncTask;

import quavelin.Reader.Consts;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

public class BookmarkSendThread  extends AsyncTask<String, Void, Void>{

	public BookmarkSendThread() {}
	
	
	@Override
	protected Void doInBackground(String... params) {

		// execute must pass bctype, data, date, display, image, name, price, url, tagtype,
		// lynkeeid and location in this order. Fewer than eleven strings throws on the worker
		// thread.
		String bctype=params[0];
		String data=params[1];
		String date=params[2];
		String display=params[3];
		String image=params[4];
		String name=params[5];
		String price=params[6];
		String url=params[7];
		String tagtype=params[8];
		String lynkeeid=params[9];
		String location=params[10];
		
		
		String send_synchro_url = Consts.QUAVELIN_WS_URL+"send_bookmark.php?";
		// The location goes out as the coord parameter, and every value except bctype is
		// URL-encoded.
		send_synchro_url= send_synchro_url+"bctype="+bctype +"&data="+ Uri.encode(data) +"&date="+Uri.encode(date) +"&display="+Uri.encode(display) +"&image="+Uri.encode(image)+
						"&name="+Uri.encode(name)+"&price="+Uri.encode(price)+"&url="+Uri.encode(url)+"&tagtype="+Uri.encode(tagtype)+"&lynkeeid="+Uri.encode(lynkeeid)+"&coord="+Uri.encode(location);
		
		JSONObject js = Json.get().executeJson(send_synchro_url);
        if(js != null)
        {
        	try{
        		if(js.getString("status").equals("OK"))
        			// status recue 
        		{
        		}
        	}catch(JSONException e)
        	{
        		e.printStackTrace();
        	}
        }
		 return null;
	}

	
		
}
