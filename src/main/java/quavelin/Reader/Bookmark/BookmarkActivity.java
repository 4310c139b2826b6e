/*
 * Shows one of three stored lists (bookmarks, scan history or generated QR codes) and lets the
 * user open, rename, delete, share, show as a QR code or save an entry as a PNG. The table comes
 * from the "table" intent extra; saved instance state overrides it, and it falls back to history
 * when neither gives one. init() loads the static items array from QuavelinStorage and binds an
 * EfficientAdapter that reads that same array, so every change reloads items first and then sets a
 * new adapter. For bookmarks, rename and delete also start background tasks next to the local
 * storage update. A delayed handler message hides the hint labels seven seconds after creation.
 */
package quavelin.Reader.Bookmark;

import QRCode.QRGenerator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import quavelin.Reader.CaptureActivity;
import quavelin.Reader.Consts;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.QRCode.ShowQRActivity;
import quavelin.Reader.R;
import quavelin.Reader.Social.ShareActivity;
import quavelin.Reader.SplashTagActivity;
import quavelin.Reader.StringParserFactory;

import tools.Animate;
import tools.ImageLoader;
import tools.ShowToast;
import tools.Utils;

public class BookmarkActivity extends Activity {
	/**
	 * Static and shared with the static EfficientAdapter, whose getCount and getView read it
	 * directly. It must be reassigned before a new adapter is set. Row positions from clicks and
	 * context menus index straight into it.
	 */
	private static BookmarkItem items[];
	private ListView list;
	private LinearLayout layHint;
	private TextView lbltitle;
	private TextView lblhold;
	private TextView lblscan;

	//contextual menu
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	protected static final int CONTEXTMENU_DELETEALLITEM = 1;
	protected static final int CONTEXTMENU_RENAMEITEM = 2;
	protected static final int CONTEXTMENU_SHAREITEM = 3;
	protected static final int CONTEXTMENU_QRITEM = 4;
	/**
	 * Only offered for the QR list, where it takes the place of the share entry.
	 */
	protected static final int CONTEXTMENU_SAVETOFILE = 5;

	/**
	 * A QuavelinStorage table name. It picks the list that is loaded, the title and which context
	 * menu entries appear, and it is kept across state saves.
	 */
	private String currentList;
	/**
	 * The message code used by executeHideHandler; it is posted once from onCreate.
	 */
	private static final int EXECUTE_HIDE = 8888;
			
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Precedence is saved state, then the intent extra, then the history table.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currentList = extras.getString("table");
		}
		else{
			currentList = null;
		}
		if(savedInstanceState != null){
			String curlist = savedInstanceState.getString("currentList");
			if (curlist != null) {
				currentList = curlist;
			}
		}
		if (currentList == null) {
			currentList = QuavelinStorage.TB_HISTORIC;
		}
        
        //screen initialization
        init();
        
        //init message send
        Message msg = new Message();
        // The hint hide is scheduled 7000 ms (seven seconds) after creation.
        msg.what = EXECUTE_HIDE;
        executeHideHandler.sendMessageDelayed(msg, 7000);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Detaches drawables from the whole view tree under RootView once the activity is torn
		// down.
		Utils.unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back both in onCreate and in onRestoreInstanceState under the same "currentList"
        // key.
        outState.putString("currentList", currentList);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        currentList = savedInstanceState.getString("currentList");
    }

	/**
	 * Runs from onCreate and again from every onResume. It re-inflates the layout, reloads the
	 * list and rebinds every listener each time the activity comes back to the foreground.
	 */
	public void init(){
		QuavelinStorage.get(this).setCurrentLanguage();
        setContentView(R.layout.bookmark);
 
		lbltitle = (TextView)findViewById(R.id.lbltitle);

        // Any table name other than bookmark or history loads the QR list.
        if(currentList.equals(QuavelinStorage.TB_BOOKMARK))
        	items=QuavelinStorage.get(this).getList(QuavelinStorage.TB_BOOKMARK);
        else if(currentList.equals(QuavelinStorage.TB_HISTORIC))
        	items=QuavelinStorage.get(this).getList(QuavelinStorage.TB_HISTORIC);
        else {
        	//QR history
        	items=QuavelinStorage.get(this).getList(QuavelinStorage.TB_QR);
        }
        
        // The QR list hides the laymyscans panel; INVISIBLE keeps its space in the layout.
        if (currentList.equals(QuavelinStorage.TB_QR)) {
	        LinearLayout laysave = (LinearLayout)findViewById(R.id.laymyscans);
	        laysave.setVisibility(View.INVISIBLE);
        }
        
        list = (ListView)findViewById(R.id.listBookmark);
		list.setAdapter(new EfficientAdapter(this, this));
		// A cache color hint of 0 (transparent) keeps the list background from being painted over
		// while scrolling.
		list.setCacheColorHint(0);
		list.setOnItemClickListener(itemListener);
		
		// The menu is built on each long press. The QR list gets "save to file" instead of
		// "share"; both variants also get QR, rename, delete and delete-all entries.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(getString(R.string.BOOKMARK_tag));
				if (currentList.equals(QuavelinStorage.TB_QR)) {
					menu.add(0, CONTEXTMENU_SAVETOFILE, 0, getString(R.string.savetofile));
				}
				else {
					menu.add(0, CONTEXTMENU_SHAREITEM, 0, getString(R.string.share));
				}
				menu.add(0, CONTEXTMENU_QRITEM, 0, getString(R.string.qr_code));
				menu.add(0, CONTEXTMENU_RENAMEITEM, 0,	getString(R.string.Rename));
				menu.add(0, CONTEXTMENU_DELETEITEM, 0,	getString(R.string.Delete));
				menu.add(0, CONTEXTMENU_DELETEALLITEM, 0,	getString(R.string.DeleteAll));
			}
		});

        layHint = (LinearLayout) findViewById(R.id.layHint);
		// layHint and btnScan are null-checked, while btnBookmark and btnHistoric are assumed
		// present in the layout.
		if(layHint!=null){
        	layHint.setVisibility(View.GONE);
		}
		lblhold = (TextView) findViewById(R.id.lblHold);
		lblscan = (TextView) findViewById(R.id.lblscan);
        
        ImageView btnScan = (ImageView) findViewById(R.id.btnScan);
        if(btnScan!=null){
	        btnScan.setOnClickListener(scanListener);
        }
        ImageView btnBookmark= (ImageView) findViewById(R.id.btnBookmark);
        btnBookmark.setOnClickListener(bookmarkListener);
        ImageView btnHistoric= (ImageView) findViewById(R.id.btnHistoric);
        btnHistoric.setOnClickListener(historicListener);
        
        if(currentList.equals(QuavelinStorage.TB_BOOKMARK))		
			lbltitle.setText(getString(R.string.Bookmark_main));
		else if(currentList.equals(QuavelinStorage.TB_HISTORIC))		
			lbltitle.setText(getString(R.string.Historic_main));
        else {
        	//QR history
    		lbltitle.setText(getString(R.string.QR_Codes));
        }
        
        //manage home click
        ImageView header = (ImageView)findViewById(R.id.home);
        // Home finishes this screen and starts QuavelinMainActivity with the SCAN action.
        if (header!=null) {
			header.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BookmarkActivity.this.finish();
					Intent intent = new Intent("quavelin.Reader.SCAN");
					intent.setClassName(BookmarkActivity.this, QuavelinMainActivity.class.getName());
					startActivity(intent);
				}
			});
        }
	}
	
	 @Override
	 public boolean onContextItemSelected(MenuItem aItem) {
	     // position is the tapped row, which maps one-to-one onto items because the adapter uses
	     // positions as ids.
	     AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
	     final int index = menuInfo.position;

	     switch (aItem.getItemId()) {
		     case CONTEXTMENU_SAVETOFILE: {				    	 
				 FrameLayout fl = new FrameLayout(this);
				 final EditText input = new EditText(this);
				 input.setGravity(Gravity.CENTER);
				 fl.addView(input, new FrameLayout.LayoutParams(
				         FrameLayout.LayoutParams.FILL_PARENT,
				         FrameLayout.LayoutParams.WRAP_CONTENT));
				 
				 // The dialog is prefilled with a sanitized display name. For example, "My QR: 42"
				 // becomes "My_QR__42".
				 String name = items[index].getDisplay();
				 name = makeBarcodeFileName(name);
				 input.setText(name);
				 
				 new AlertDialog.Builder(this)
				 .setView(fl)
				 .setTitle(getString(R.string.Rename))
				 .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
				   public void onClick(DialogInterface d, int which){
				    d.dismiss();
				    // The edited text is sanitized again, so whatever the user types can only
				    // produce letters, digits and underscores in the file name.
				    String filename = makeBarcodeFileName(input.getText().toString());
				    // saveFile removes any old file first, so the file exists only when it was written.
				    if (saveFile(filename, items[index].getData()).exists())
				    	ShowToast.show(BookmarkActivity.this, ShowToast.Info, getString(R.string.image_saved));
				   }
				  })
				  .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener(){
				   public void onClick(DialogInterface d, int which){
				    d.dismiss();
				   }
				  })
				 .create().show();
				 
				 return true;
		     }
	     	 case CONTEXTMENU_QRITEM:			
				 {
					 // Hands the entry's data, date, type and display text to ShowQRActivity. The
					 // dialog is not involved here.
					 Intent intentqr = new Intent(Intent.ACTION_VIEW);
					 String data = items[index].getData();
					 String date = items[index].getDate();
					 String type = items[index].getTagType();
					 String display = items[index].getDisplay();
					 intentqr.setClassName(this, ShowQRActivity.class.getName());
					 intentqr.putExtra("data", data);
					 intentqr.putExtra("date", date);
					 intentqr.putExtra("type", type);
					 intentqr.putExtra("display", display);
					 startActivity(intentqr);
					 return true;
				 }
			 case CONTEXTMENU_SHAREITEM:
				 {
						// Only URL and PRODUCT entries can be shared. A URL sends its data both as
						// raw data and as the URL, with empty product fields. A product sends its
						// stored URL, price, name and image.
						boolean shareit = false;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(this, ShareActivity.class.getName());
						
						String tagtype=items[index].getTagType();
						if(tagtype.equals(StringParserFactory.URL)){
							intent.putExtra(Consts.RAW_DATA, items[index].getData());
							intent.putExtra(Consts.TYPE, StringParserFactory.URL);
							intent.putExtra(Consts.URL, items[index].getData());
							intent.putExtra(Consts.PROD_PRICE, "");
							intent.putExtra(Consts.PROD_NAME, "");
							intent.putExtra(Consts.PROD_IMG, "");
							shareit = true;
						}
						else if(tagtype.equals(StringParserFactory.PRODUCT)){
							intent.putExtra(Consts.RAW_DATA, items[index].getData());
							intent.putExtra(Consts.TYPE, StringParserFactory.PRODUCT);
							intent.putExtra(Consts.URL, items[index].getProduct_url());
							intent.putExtra(Consts.PROD_PRICE, items[index].getProduct_price());
							intent.putExtra(Consts.PROD_NAME, items[index].getProduct_name());
							intent.putExtra(Consts.PROD_IMG, items[index].getProduct_image());
							shareit = true;
						}
						else {
							//no Share possible, show error
							ShowToast.show(BookmarkActivity.this, ShowToast.Info, getString(R.string.notsharable));
						}
						
						if (shareit) {
							// These two flags go with every shared entry; any other type stops at
							// the toast and starts nothing.
							intent.putExtra("addReview", false);
							intent.putExtra("showExtra", true);
							startActivity(intent);
						}
						return true;
					}
	    	 case CONTEXTMENU_RENAMEITEM:
	    	 	 {				    	 
					 FrameLayout fl = new FrameLayout(this);
					 final EditText input = new EditText(this);

					 input.setGravity(Gravity.CENTER);
					 fl.addView(input, new FrameLayout.LayoutParams(
					         FrameLayout.LayoutParams.FILL_PARENT,
					         FrameLayout.LayoutParams.WRAP_CONTENT));
					 
					 input.setText(items[index].getDisplay());
					 
					 new AlertDialog.Builder(this)
					 .setView(fl)
					 .setTitle(getString(R.string.Rename))
					 .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface d, int which){
					    d.dismiss();
					    String newName = input.getText().toString();

				        // For bookmarks the rename is also sent to BookmarkRenameThread, keyed by
				        // date and data. Those values are read from items[index] before items is
				        // reloaded below, while the index still points at the same entry.
				        if(currentList.equals(QuavelinStorage.TB_BOOKMARK))
				        	new BookmarkRenameThread(BookmarkActivity.this).execute(items[index].getDate(), items[index].getData(), newName);
					    
		    		 	// Local storage is renamed by id, then the array and the adapter are
		    		 	// rebuilt so the list shows the new name.
		    		 	QuavelinStorage.get(BookmarkActivity.this).rename(newName, items[index].getid(), currentList);
		    		 	items = QuavelinStorage.get(BookmarkActivity.this).getList(currentList);
				        list.setAdapter(new EfficientAdapter(BookmarkActivity.this, BookmarkActivity.this));
					   }
					  })
					  .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface d, int which){
					    d.dismiss();
					   }
					  })
					 .create().show();
					 
					 return true;
	    	 	}
	    	 case CONTEXTMENU_DELETEITEM:
	    		 // As with rename, the background delete gets the date and data before the reload,
	    		 // because afterwards index would name a different row or fall past the end.
	    		 if(currentList.equals(QuavelinStorage.TB_BOOKMARK))
	    			 new BookmarkDelThread(this).execute(new String[]{items[index].getDate(), items[index].getData()});	    			 
	    		 QuavelinStorage.get(this).delete(items[index].getid(), currentList);
	    		 items = QuavelinStorage.get(this).getList(currentList);
		         list.setAdapter(new EfficientAdapter(this, this));
		         // Forces visible rows to redraw against the rebuilt array.
		         list.invalidateViews();
		         return true;
	    	 case CONTEXTMENU_DELETEALLITEM:
	    		 // Delete-all starts the background task for bookmarks only, then empties the
	    		 // local table and rebinds the now-empty list.
	    		 if(currentList.equals(QuavelinStorage.TB_BOOKMARK))
	    			 new BookmarkDelAllThread(this).execute();
	    		 QuavelinStorage.get(this).deleteAll(currentList);
	    		 items = QuavelinStorage.get(this).getList(currentList);
		         list.setAdapter(new EfficientAdapter(this, this));
		         return true;
	    	 default:
	    		 return false;
	     }
	 }
	 
//on resume 
	@Override
	protected void onResume() {
		super.onResume();
		// Because init() runs here as well, changes made in other screens show up when the user
		// returns.
		init();
	}
	
	/**
	 * Used by the bookmark and history buttons. It reloads items for the new table and rebinds,
	 * using the application context for the inflater. Every table other than bookmarks gets the
	 * history title here.
	 */
	public void refreshList(){
		
		items = QuavelinStorage.get(this).getList(currentList);
        list.setAdapter(new EfficientAdapter(getApplicationContext(), this));
        
        if(currentList.equals(QuavelinStorage.TB_BOOKMARK))		
			lbltitle.setText(getString(R.string.Bookmark_main));
		else lbltitle.setText(getString(R.string.Historic_main));
	}

	/**
	 * Holds the child views of one recycled row, stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView imgbg;
		ImageView imgTag;
		TextView lblTag;
		TextView lblDisplay;
		TextView lblDate;
	}

	/**
	 * Static, so it reaches the list through the outer static items field rather than through an
	 * instance. The activity reference is passed to ImageLoader for product images.
	 */
	public static class EfficientAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private Context context;
	    private BookmarkActivity activity;
	    public ImageLoader imageloader;

	    public EfficientAdapter(Context context, BookmarkActivity activity) {
	        mInflater = LayoutInflater.from(context);
	        this.context = context;
	        this.activity = activity;
	        this.imageloader = new ImageLoader(activity.getApplicationContext());
	    }
	    
	    public int getCount() {
	        // items must be non-null whenever an adapter is attached.
	        return items.length;
	    }

	    public Object getItem(int position) {
	        // Both getItem and getItemId return the position, so the id passed to itemListener
	        // equals the row index.
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;

	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.bookmarkitem, null);
	        	
	            // Creates a ViewHolder and store references to the children views

	        	holder = new ViewHolder();	        	
	            holder.imgbg = (ImageView) convertView.findViewById(R.id.bg);
	        	holder.imgTag = (ImageView) convertView.findViewById(R.id.imgTag);
	        	holder.lblTag = (TextView) convertView.findViewById(R.id.lblTag);
	            holder.lblDisplay = (TextView) convertView.findViewById(R.id.lblDisplay);
	            holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);

	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the TextViews.
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // A PRODUCT entry with a non-empty image URL gets its picture through ImageLoader on a
	        // framed background. Every other entry gets a built-in icon found in two steps: the
	        // type name T is looked up as string resource T, and that string's text is then looked
	        // up as a drawable name.
	        String tag=items[position].getTagType();
	        String imgprod=items[position].getProduct_image();

	        if(!imgprod.equals("") && tag.equals(StringParserFactory.PRODUCT)){
	        	holder.imgbg.setBackgroundResource(R.drawable.bgimglist);
	        	// Rows are recycled, so both branches reset the background and the image view's
	        	// tag. This keeps a reused row from keeping the previous row's URL or frame.
	        	holder.imgTag.setTag(imgprod);
		        imageloader.DisplayImage(imgprod, activity, holder.imgTag);
	        }
	        else{
            	holder.imgTag.setImageBitmap(getBitmapFromName(getStringFromName(tag)));
            	holder.imgTag.setTag(null);           	

            	holder.imgbg.setBackgroundDrawable(null);
	        }
	        
	        // The label is the string resource named after the type plus "_tag".
	        holder.lblTag.setText(getStringFromName(tag+"_tag"));
	        holder.lblDisplay.setText(items[position].getDisplay());
	        holder.lblDate.setText(items[position].getDate());
        
	        return convertView;
	    }
		
	    /*
	     * Gets the string id from the <string> xml resource.
	     */
	   private String getStringFromName(String resourceName) {
	     // Returns null on any failure, such as no field with that name or no resource for the
	     // value, because every Throwable is swallowed.
	     String target = null;
	     int value = 0;
	     try {
	       value = getFieldValue(resourceName, R.string.class);
	       target = context.getResources().getString(value);
	     } catch(Throwable e) {
	     }
	     return target;
	   }

	   /*
	    * Gets the value of a static field.
	    */
	    public int getFieldValue(String name, Class type)
	       throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
	    	// Reads a static int field of an R class by name. The argument to getInt is ignored
	    	// for static fields.
	    	Field field = type.getDeclaredField(name);
	    	return field.getInt(type);
	    }
	    
	    /**
	     * Returns null when the name is null or unknown, and setImageBitmap(null) then leaves the
	     * row with no icon.
	     */
	    private Bitmap getBitmapFromName(String bitmapName) {
	    	Bitmap target = null;
	    	int value = 0;
	    	
	    	try{
	 	       value = getFieldValue(bitmapName, R.drawable.class);
	 	       InputStream stream = context.getResources().openRawResource(value);
	 	       target = BitmapFactory.decodeStream(stream);
	 	       stream.close();
	    	}catch(Throwable e) {}

	    	return target;
	    }
	    
	}    

	// Need handler for callbacks to the UI thread
	private Handler executeHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case EXECUTE_HIDE:{
					// Only lblhold is checked. lblscan and layHint are used as if they exist
					// whenever lblhold does.
					if(lblhold!=null){
						lblhold.setVisibility(View.INVISIBLE);
						lblscan.setVisibility(View.INVISIBLE);
						
						layHint.startAnimation(new Animate(
					    		1.0f,1.0f,-1.0f,1.0f, 1000, layHint, true));
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Fetches the URL's content as a stream and decodes it into a Drawable. Any exception is
	 * printed and turned into null.
	 */
	protected static Drawable LoadImageFromWebOperations(String url) 
	{ 
		Drawable d = null;
		try 
		{
			InputStream is = (InputStream) new URL(url).getContent(); 
			d = Drawable.createFromStream(is, "src name");
		}catch (Exception e) 
		{
			System.out.println("Exc=" + e);
			return null;
		}		

		return d;
	}
	
	/**
	 * The scan button finishes this screen and opens CaptureActivity with the SCAN action.
	 */
	private final View.OnClickListener scanListener = new View.OnClickListener() {
		public void onClick(View v) {
			BookmarkActivity.this.finish();
			Intent intent = new Intent("quavelin.Reader.SCAN");
			intent.setClassName(BookmarkActivity.this, CaptureActivity.class
					.getName());
			startActivity(intent);
		}
	};

	private final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// id equals position (see getItemId), so the cast indexes items directly.
			String data = items[(int) id].getData();
			String type = items[(int) id].getTagType();
			String bctype = items[(int) id].getBcType();

			Intent intent = new Intent(Intent.ACTION_VIEW);

			// A QR entry opens ShowQRActivity with the home button hidden and keeps this screen on
			// the back stack. Any other entry finishes this screen and passes its data as
			// "result", with its barcode type, to SplashTagActivity.
			if(currentList.equals(QuavelinStorage.TB_QR)){
				String display = items[(int) id].getDisplay();
				String date = items[(int) id].getDate();
				intent.putExtra("data", data);
				intent.putExtra("date", date);
				intent.putExtra("type", type);
				intent.putExtra("display", display);
				intent.putExtra("hidehome", true);
				intent.setClassName(BookmarkActivity.this, ShowQRActivity.class.getName());
			}
			else{
				BookmarkActivity.this.finish();
				intent.putExtra("result", data);
				intent.putExtra("bctype", bctype);
				intent.setClassName(BookmarkActivity.this, SplashTagActivity.class.getName());
			}
			startActivity(intent);
		}
	};
	
	private final View.OnClickListener bookmarkListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Reloads only when the bookmark table is not already the one shown.
			if(currentList!=QuavelinStorage.TB_BOOKMARK){
				currentList=QuavelinStorage.TB_BOOKMARK;
				BookmarkActivity.this.refreshList();
			}
				
		}
	};
	
	private final View.OnClickListener historicListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Reloads only when the history table is not already the one shown.
			if(currentList!=QuavelinStorage.TB_HISTORIC){
				currentList=QuavelinStorage.TB_HISTORIC;
				BookmarkActivity.this.refreshList();
			}
		}
	};
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		
	    // Back finishes the activity directly; every other key goes to the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	        res = true;
	    }
	    
		if(!res) res = super.onKeyDown(keyCode, event);
		
		return res;
	}

	/**
	 * Cap on the number of characters taken from the text when building a file name.
	 */
	private static final int MAX_BARCODE_FILENAME_LENGTH = 24;

	private File saveFile(String fileName, String data) {
		// The target is quavelin/QRCodes/<name>.png on external storage.
		File bsRoot = new File(Environment.getExternalStorageDirectory(), "quavelin");
	    // Make sure the barcodes root directory exists
	    File barcodesRoot = new File(bsRoot, "QRCodes");
	    // If the directory cannot be made, a warning is shown and the method goes on. Opening the
	    // stream then throws FileNotFoundException, which the catch below handles.
	    if (!barcodesRoot.exists() && !barcodesRoot.mkdirs()) {
	    	Log.w("QR CODE", "Couldn't make dir " + barcodesRoot);
	    	ShowToast.show(BookmarkActivity.this, ShowToast.Warning, getString(R.string.msg_unmount_usb));
	    }
	    File barcodeFile = new File(barcodesRoot, fileName + ".png");
	    barcodeFile.delete();

	    FileOutputStream fos = null;
	    try {
	    	fos = new FileOutputStream(barcodeFile);
	    	// Encodes the entry's data into a QR bitmap and writes it out. For PNG the quality
	    	// argument 0 is ignored because the format is lossless.
	    	Bitmap bmp = QRGenerator.getQRCodeBitmap(data);
	    	bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
	    } catch (FileNotFoundException fnfe) {
	    	Log.w("QR CODE", "Couldn't access file " + barcodeFile + " due to " + fnfe);
	    	ShowToast.show(this, ShowToast.Warning, getString(R.string.msg_unmount_usb));
	    } finally {
	    	// The stream is closed whether or not the write succeeded, and close errors are
	    	// dropped.
	    	if (fos != null) {
	    		try {
		    		fos.close();
	    		} catch (IOException ioe) {
	    			// do nothing
	    		}
	    	}
	    }
	    return barcodeFile;
	  }

	/**
	 * Keeps at most the first 24 characters and replaces each one that is not an ASCII letter or
	 * digit with '_'. A 30-character string yields 24 characters; empty input yields an empty
	 * name.
	 */
	private static String makeBarcodeFileName(CharSequence contents) {
		int fileNameLength = Math.min(MAX_BARCODE_FILENAME_LENGTH, contents.length());
		StringBuilder fileName = new StringBuilder(fileNameLength);
		for (int i = 0; i < fileNameLength; i++) {
			char c = contents.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				fileName.append(c);
			} else {
				fileName.append('_');
			}
		}
		return fileName.toString();
	}
	
}
