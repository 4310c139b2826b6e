/*
 * Asks the web service to delete every bookmark stored for the account, off the UI thread.
 * doInBackground runs synchro_delBookmark, which reads the lynkeeid from QuavelinStorage, builds a
 * GET URL for deleteall_bookmark.php and parses the JSON reply through the shared Json helper.
 */
package quavelin.Reader.Bookmark;

import android.app.Activity;
import android.os.AsyncTask;

import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinStorage;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

public class BookmarkDelAllThread  extends AsyncTask<Void, Void, Void>{

	private Activity activity;

	public BookmarkDelAllThread(Activity activity) {
		this.activity = activity;
	}
	
	
    public void synchro_delBookmark() 
    {
    	String lynkeeid=QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid);
    	// No request is made when the stored lynkeeid is empty.
    	if( !lynkeeid.equals("") )
    	{
	    	String del_bookmark_url = Consts.QUAVELIN_WS_URL+"deleteall_bookmark.php"+
	    			  "?lynkeeid="+lynkeeid;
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
	    			// A reply without a status string is printed here and otherwise ignored.
	    			e.printStackTrace();
	    		}
	    	}
    	}

    }
	
	   
	@Override
	protected Void doInBackground(Void... params) {
		synchro_delBookmark();
		 return null;
	}
	
	
	
		
}
