/*
 * Sends a new display name for one bookmark to rename_bookmark.php in the background. The server
 * row is chosen by the stored lynkeeid together with the bookmark's date and data.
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

public class BookmarkRenameThread  extends AsyncTask<String, Void, Void>{

	private Activity activity;

	public BookmarkRenameThread(Activity activity) {
		this.activity = activity;
	}
	
	
    public void synchro_renameBookmark(String date,String data,String newName) 
    {
    	// Nothing is sent when the stored lynkeeid is empty.
    	if( !QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid).equals("") )
    	{
    		
	    	String rename_bookmark_url = Consts.QUAVELIN_WS_URL+"rename_bookmark.php"+
	    			  "?lynkeeid="+QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid)+
	    			  "&display="+Uri.encode(newName)+
	    			  "&date="+Uri.encode(date)+
	    			  "&data="+Uri.encode(data);
	    	JSONObject js = Json.get().executeJson(rename_bookmark_url);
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
		
		// execute must pass the date, the data and the new name in that order. The name goes out
		// as the display parameter, and a shorter array throws on the worker thread.
		String date=params[0];
		String data=params[1];
		String newName=params[2];
		
		synchro_renameBookmark(date,data,newName);
		 return null;
	}
	
	
	
		
}
