/*
 * Sends a delete for one bookmark to the web service in the background. execute takes the
 * bookmark's date and then its data, and these two values together with the stored lynkeeid form
 * the query to delete_bookmark.php.
 */
package quavelin.Reader.Bookmark;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinStorage;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

public class BookmarkDelThread  extends AsyncTask<String, Void, Void>{

	private Activity activity;

	public BookmarkDelThread(Activity activity) {
		this.activity = activity;
	}
	
	
    public void synchro_delBookmark(String date,String data) 
    {
    	// No request is sent when the stored lynkeeid is empty; the id is read again below to
    	// build the URL.
    	if( !QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid).equals("") )
    	{
	    	String del_bookmark_url = Consts.QUAVELIN_WS_URL+"delete_bookmark.php"+
	    			  "?lynkeeid="+QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid)+
	    			  "&date="+Uri.encode(date)+
	    			  "&data="+Uri.encode(data);
	    	JSONObject js = Json.get().executeJson(del_bookmark_url);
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
    	}

    }
	
	   
	@Override
	protected Void doInBackground(String... params) {
		
		// params must hold at least two strings with the date first; fewer throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		String date=params[0];
		String data=params[1];
		synchro_delBookmark(date,data);
		 return null;
	}
	
	
	
		
}
