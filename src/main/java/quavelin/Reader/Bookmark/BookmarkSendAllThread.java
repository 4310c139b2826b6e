/*
 * Uploads every locally stored bookmark to send_bookmark.php on a background thread, with one GET
 * request per item. synchro_sendAllBookmark reads the lynkeeid and the bookmark table from
 * QuavelinStorage and builds each query from BookmarkItem getters. Nothing is removed locally, so
 * a later run sends the same items again.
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

public class BookmarkSendAllThread extends AsyncTask<Void, Void, Void>{

	private Activity activity;

	public BookmarkSendAllThread(Activity activity) {
		
		this.activity = activity;
	}
	
	
	public void synchro_sendAllBookmark()
	{
        
        
    	String lynkeeid=QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid);
    	// An empty lynkeeid skips the whole upload, including the table read.
    	if( !lynkeeid.equals("") )
    	{
    		String send_synchro_url = Consts.QUAVELIN_WS_URL+"send_bookmark.php?";
    		BookmarkItem[] bItemst = QuavelinStorage.get(activity).getList(QuavelinStorage.TB_BOOKMARK);
	        	for (int i=0;i<bItemst.length;i++)
	        	{
	        		// Every value except bctype goes through Uri.encode, so an & or a space in the
	        		// display text stays inside its own parameter.
	        		String sendallurl=  send_synchro_url + 
				            "bctype="		+bItemst[i].getBcType() +
				            "&data="		+ Uri.encode(bItemst[i].getData()) +
				            "&date="		+Uri.encode(bItemst[i].getDate()) +
				            "&display="		+Uri.encode(bItemst[i].getDisplay()) +
				            "&image="		+Uri.encode(bItemst[i].getProduct_image())+
				            "&name="		+Uri.encode(bItemst[i].getProduct_name())+
				            "&price="		+Uri.encode(bItemst[i].getProduct_price())+
				            "&url="			+Uri.encode(bItemst[i].getProduct_url())+
				            "&tagtype="		+Uri.encode(bItemst[i].getTagType())+
				            "&lynkeeid="	+Uri.encode(lynkeeid);
	        			    
	        		// Requests run one after another on this thread. A null reply, or a reply
	        		// without a status, moves the loop on to the next item.
	        		JSONObject js = Json.get().executeJson(sendallurl);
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
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		this.synchro_sendAllBookmark();
		return null;
	}
}
