/*
 * Stores the app's settings and its scanned-code records in one SQLite database, which the
 * constructor opens and brings up to date. Settings are string rows in tbSettings. Boolean options
 * hold "1" or "0", and reading a key that has no row inserts that key's default. The three record
 * tables share one column layout: add and rename write URL-encoded text, and getList decodes it.
 * One instance is kept by get(Activity), and the static Activity it holds is used for toasts, the
 * locale change and the geolocation lookup in add.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quavelin.Reader.Bookmark.BookmarkItem;
import quavelin.Reader.Bookmark.BookmarkSendThread;

import tools.Geolocation;
import tools.ShowToast;

public class QuavelinStorage {
	/**
	 * Keys for the Property column of tbSettings; each has a branch in initDefaultValues that
	 * supplies its default.
	 */
	public static String SETTING_EAN = "EAN";
	public static String SETTING_DM = "DM";
	public static String SETTING_QR = "QR";
	public static String SETTING_LANG = "LANG";
	/**
	 * Language codes stored as the LANG value and compared with Locale.getLanguage() when the
	 * default is chosen.
	 */
	public static String SETTING_LANG_FR = "fr";
	public static String SETTING_LANG_EN = "en";
	public static String SETTING_LANG_IT = "it";
	public static String SETTING_LANG_DE = "de";
	
	/**
	 * Option keys; the getters below treat the stored text "1" as on.
	 */
	public static String SETTING_SOUND = "SOUND";
	public static String SETTING_VIBRATE = "VIBRATE";
	public static String SETTING_FLASH = "FLASH";
	public static String SETTING_GPS = "GPS";
	public static String SETTING_AUTO_OPEN_URL = "AUTO_OPEN_URL";
	public static String SETTING_AUTO_OPEN_CAMERA = "AUTO_OPEN_CAMERA";
	public static String SETTING_NOTIFICATION = "SETTING_NOTIFICATION";
	public static String SETTING_QUAVELIN_BROWSER = "QUAVELIN_BROWSER";
	public static String SETTING_SHOW_FIRMWARE = "SHOW_FIRMWARE";
	public static String SETTING_SHOW_GPS = "SHOW_GPS";
	public static String SETTING_PREVIEW_URL = "PREVIEW_URL";
	
	/**
	 * Profile keys whose default is the empty string; add reads lynkeeid to decide whether a new
	 * bookmark is handed to BookmarkSendThread.
	 */
	public static String lynkeeid = "lynkeeid";
	public static String email = "email";
	public static String image_profile = "image_profile";
	public static String nick = "nick";
	public static String facebook_linked = "facebook_linked";
	public static String facebook_id = "facebook_id";
	public static String facebook_token = "facebook_token";
	public static String twitter_linked = "twitter_linked";
	public static String twitter_token = "twitter_token";
	public static String twitter_token_secret = "twitter_token_secret";
	
	

	/**
	 * Table names that callers pass as the table argument of add, getList, delete, deleteAll and
	 * rename.
	 */
	public static String TB_BOOKMARK ="tbBookmarks";
	public static String TB_HISTORIC ="tbHistoric";
	public static String TB_QR ="tbQr";
	/**
	 * Instance shared through get; it is created on the first call and reused afterwards.
	 */
	private static 	QuavelinStorage storage;
    /**
     * Static, so every instance shares it; each constructor overwrites it, while get sets it only
     * when it is still null.
     */
    private static Activity activity;
	

	private static final String  DATABASE_NAME = "quavelinDB";
    
    /**
     * Property is not unique at the schema level, so setProperty keeps one row per key by updating
     * an existing row instead of inserting.
     */
    private static final String  TABLE_SETTINGS = "CREATE TABLE IF NOT EXISTS tbSettings " +
    "(ID integer primary key autoincrement, Property text not null, Value text not null)";
    
    /**
     * Display, Data and the product name, image and URL columns hold URL-encoded text;
     * Bookmarkdate holds "yyyy-MM-dd HH:mm:ss" text written by add.
     */
    private static final String  TABLE_BOOKMARKS = "CREATE TABLE IF NOT EXISTS " + TB_BOOKMARK 
    + " (ID integer primary key autoincrement, TagType text not null, Display text not null, Data text not null, Product_name text, Product_image text, Product_price text, Product_url text, BcType text not null, Bookmarkdate date not null )";   
    
    private static final String  TABLE_HISTORIC = "CREATE TABLE IF NOT EXISTS " + TB_HISTORIC 
    + " (ID integer primary key autoincrement, TagType text not null, Display text not null, Data text not null, Product_name text, Product_image text, Product_price text, Product_url text, BcType text not null, Bookmarkdate date not null )";   
    
    private static final String  TABLE_QR = "CREATE TABLE IF NOT EXISTS " + TB_QR 
    + " (ID integer primary key autoincrement, TagType text not null, Display text not null, Data text not null, Product_name text, Product_image text, Product_price text, Product_url text, BcType text not null, Bookmarkdate date not null )";   

    private SQLiteDatabase db;
	
    /**
     * Opens the database, creates the record tables, adds any product columns their stored schema
     * lacks, builds indexes, then creates tbSettings. Setup failures are caught and shown as a
     * toast.
     */
    public  QuavelinStorage(Activity activity) {
    	boolean init = false;
    	this.activity = activity;
    	if(activity != null)
    	{
    		db = this.activity.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    	}
    	
    	try {
    		db.execSQL(TABLE_BOOKMARKS);
    		db.execSQL(TABLE_HISTORIC);
    		db.execSQL(TABLE_QR);

    		// CREATE TABLE IF NOT EXISTS leaves an existing table's columns unchanged, so a stored
    		// table without these columns gets them here.
    		addField(TB_BOOKMARK, "Product_name", "text");    
    		addField(TB_BOOKMARK, "Product_image", "text");    
    		addField(TB_BOOKMARK, "Product_price", "text");    
    		addField(TB_BOOKMARK, "Product_url", "text"); 
    		
    		addField(TB_HISTORIC, "Product_name", "text");    
    		addField(TB_HISTORIC, "Product_image", "text");    
    		addField(TB_HISTORIC, "Product_price", "text");    
    		addField(TB_HISTORIC, "Product_url", "text");     
    		
    		// Lookups in add filter on Data and Bookmarkdate, and getList orders by Bookmarkdate.
    		SetIndex(TB_BOOKMARK, "Data");
    		SetIndex(TB_BOOKMARK, "Bookmarkdate");
    		
    		SetIndex(TB_HISTORIC, "Data");
    		SetIndex(TB_HISTORIC, "Bookmarkdate");
    		
    		SetIndex(TB_QR, "Data");
    		SetIndex(TB_QR, "Bookmarkdate");
    		
    		// Checked before the CREATE below, so defaults are inserted only when tbSettings is
    		// created in this call and not on each launch.
    		init = !(isTableExists("tbSettings"));
    		
    		db.execSQL(TABLE_SETTINGS);
    		SetIndex("tbSettings", "Property");
    		if (init) initDefaultSettings();
    	} catch (Exception e) {
    		// The instance is still built, so later calls run against whatever part of the setup
    		// finished.
    		if (this.activity != null) {
    			Toast.makeText(this.activity, "Error creation: " + e.getMessage(), Toast.LENGTH_LONG).show();
    		}
       }
    }

    /**
     * Probes the column with a SELECT and runs ALTER TABLE ADD COLUMN only when the probe fails; a
     * successful probe just closes its cursor.
     */
    private void addField(String table, String fieldToAdd, String fieldType)
    {
    	      String q = "Select " + fieldToAdd + " FROM " + table;
          	  // A missing column makes the query throw, so the cursor stays null.
          	  Cursor c = null;
          	  try { c = db.rawQuery(q, null); } catch (SQLException e) { }
          	  if(c == null)
          	  {
          		 q = "ALTER TABLE " + table + " ADD COLUMN "  + fieldToAdd + " " + fieldType;
          		 db.execSQL(q);
          	  }
          	  else c.close();
    }
    
    /**
     * The index name is the column name plus "_idx"; IF NOT EXISTS makes a call do nothing once an
     * index of that name exists.
     */
    public void SetIndex(String table, String fieldToIndex)
    {
          String q = "CREATE INDEX IF NOT EXISTS " + fieldToIndex  + "_idx ON " + table + "(" + fieldToIndex + ")";
          db.execSQL(q);
    }
    
    /**
     * Drops the settings and creates the table again with the default values.
     */
    public void resetSettings()
    {
      db.execSQL("Drop table IF EXISTS tbSettings");
      db.execSQL(TABLE_SETTINGS);
      SetIndex("tbSettings", "Property");
      initDefaultSettings();
    }
    
    /**
     * Drops the table; only the constructor's CREATE statements make it again.
     */
    public void resetBookmark()
    {
      db.execSQL("Drop table IF EXISTS tbBookmarks");
    }
    public void resetHisctory()
    {
      db.execSQL("Drop table IF EXISTS tbHistoric");
    }
    /**
     * A WHERE clause that is never true returns no rows but still needs the table, so the query
     * throws only when the table is missing, and that yields false.
     */
    public boolean isTableExists( String tblName) {
    	 Cursor rs = null;
    	    boolean b = false;
    	    try {
    	        // check if table exists try fetch 1 row
    	        rs = db.rawQuery("SELECT * FROM " + tblName + " WHERE 1=0", null);
    	        b = true;
    	    } 
    	    catch (Exception e) {
    	        b = false;
    	    } finally {
    	        if (rs != null) {
    	            rs.close();
    	        }
    	    }
    	   return b;
    	}
    
    /**
     * The Activity passed after the first call does not replace the stored one unless that one is
     * null.
     */
    public static QuavelinStorage get(Activity act) {
		if(storage == null)
		{
			storage = new QuavelinStorage(act);
		}
        if(activity == null && act != null)
		{
        	 activity = act;
		}
		return storage;
	}
    /**
     * Inserts one row per key without checking for existing rows, so it is only called on a
     * freshly created tbSettings, from the constructor and from resetSettings.
     */
    private void initDefaultSettings()
    {
    	initDefaultValues(SETTING_DM);
    	initDefaultValues(SETTING_EAN);
  
    	initDefaultValues(SETTING_QR);
    	
    	initDefaultValues(SETTING_LANG);
    	initDefaultValues(SETTING_SOUND);
    	initDefaultValues(SETTING_VIBRATE);
    	initDefaultValues(SETTING_FLASH);
    	initDefaultValues(SETTING_GPS);
    	initDefaultValues(SETTING_AUTO_OPEN_URL);
    	initDefaultValues(SETTING_AUTO_OPEN_CAMERA);
    	initDefaultValues(SETTING_NOTIFICATION);
    	initDefaultValues(SETTING_QUAVELIN_BROWSER);
    	initDefaultValues(SETTING_SHOW_FIRMWARE);
    	initDefaultValues(SETTING_SHOW_GPS);
    	initDefaultValues(SETTING_PREVIEW_URL);
    	
    	initDefaultValues(email);
    	initDefaultValues(lynkeeid);
    	initDefaultValues(image_profile);
    	
    	initDefaultValues(nick);
    	initDefaultValues(facebook_linked);
    	initDefaultValues(facebook_id);
    	initDefaultValues(facebook_token);
    	
    	initDefaultValues(twitter_token);
    	initDefaultValues(twitter_token_secret);
    	initDefaultValues(twitter_linked);
    }
    
    /**
     * Inserts or updates the row for Name. String.valueOf turns a null name or value into the text
     * "null".
     */
    public void setProperty(String Name, String value)
    { 
      String query = "";
      // The row count chooses the statement: no row gives INSERT, and one or more rows give
      // UPDATE, which sets the value on every row for that key.
      Cursor c = db.rawQuery("SELECT * FROM  tbSettings WHERE Property=?", new String[]{String.valueOf(Name)});
      try{
    	query = "INSERT INTO tbSettings (Property, Value) VALUES (?,?)";
    	Object[] args = new Object[]{String.valueOf(Name), String.valueOf(value)};
        if(c != null && c.getCount() != 0)
        {
          query = "UPDATE tbSettings SET Value=? WHERE Property=?";
          args = new Object[]{String.valueOf(value), String.valueOf(Name)};
        }
        db.execSQL(query, args); 
        } finally {
            if (c != null) {c.close();}
        }
    }
   /**
    * Returns the stored value, which may be "". A missing row falls back to initDefaultValues,
    * which inserts the row and returns that key's default.
    */
   public String getProperty(String Name)
    {  
     String value = "";
     boolean found = false;
     Cursor c = db.rawQuery("SELECT * FROM  tbSettings WHERE Property=?", new String[]{String.valueOf(Name)});
     try { 
       int valueColumn = c.getColumnIndex("Value");

       if (c != null) {
            if  (c.moveToFirst()) {
               value = c.getString(valueColumn) ;
               found = true;
            }
            c.close();
          }
     if(!found)
     {
    	 value = initDefaultValues(Name);
     }
     }  finally {
            if (c != null) {c.close();}
        }
     return value;
    }
   
   /**
    * Each branch that matches name sets an INSERT of that key's default and the value to return;
    * the database row and the returned value come from the same branch. It does not check whether
    * a row exists, so callers must call it only for keys with no row.
    */
   private String initDefaultValues(String name)
   {
	   String query = "";
	   String value="";

   	 if(name.compareTo(SETTING_DM) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_DM + "','1') ";
   		 value = "1";
   	}
   	if(name.compareTo(SETTING_EAN) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_EAN + "','1') ";
   		 value = "1";
   	}

   	if(name.compareTo(SETTING_QR) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_QR + "','1') ";
   		 value = "1";
   	}

   	if(name.compareTo(SETTING_LANG) == 0)
   	{
   		// Uses the device language only when it is fr, it or de; for example "de" stores "de",
   		// while "es" falls back to "en".
   		String lang = Locale.getDefault().getLanguage();
   		value = SETTING_LANG_EN;
   		if(lang.compareTo(SETTING_LANG_FR) == 0)
   		{
   			value = SETTING_LANG_FR;
   		}
   		else if(lang.compareTo(SETTING_LANG_IT) == 0)
   		{
   			value = SETTING_LANG_IT;
   		}
   		else	if(lang.compareTo(SETTING_LANG_DE) == 0)
   		{
   			value = SETTING_LANG_DE;
   		}
   		
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_LANG + "','" + value + "') ";
   	}

   	if(name.compareTo(SETTING_SOUND) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_SOUND + "','1') ";
   		 value = "1";
   	}
   	if(name.compareTo(SETTING_VIBRATE) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_VIBRATE + "','1') ";
   		 value = "1";
   	}
   	if(name.compareTo(SETTING_QUAVELIN_BROWSER) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_QUAVELIN_BROWSER + "','1') ";
   		 value = "1";
   	}

   	if(name.compareTo(SETTING_FLASH) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_FLASH + "','0') ";
   		 value = "0";
   	}
   	if(name.compareTo(SETTING_GPS) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_GPS + "','1') ";
   		 value = "1";
   	}
   	if(name.compareTo(SETTING_AUTO_OPEN_URL) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_AUTO_OPEN_URL + "','0') ";
   		 value = "0";
   	}
	if(name.compareTo(SETTING_AUTO_OPEN_CAMERA) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_AUTO_OPEN_CAMERA + "','1') ";
   		 value = "1";
   	}
   	if(name.compareTo(SETTING_NOTIFICATION) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_NOTIFICATION + "','1') ";
   		 value = "1";
   	}
   	if(name.compareTo(SETTING_SHOW_FIRMWARE) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_SHOW_FIRMWARE + "','1') ";
   		 value = "1";
   	}
   	if(name.compareTo(SETTING_SHOW_GPS) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_SHOW_GPS + "','1') ";
   		 value = "";
   	}
   	if(name.compareTo(SETTING_PREVIEW_URL) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + SETTING_PREVIEW_URL + "','1') ";
   		 value = "1";
   	}
   	//Profile
   	if(name.compareTo(lynkeeid) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + lynkeeid + "','') ";
   		 value = "";
   	}

   	if(name.compareTo(image_profile) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + image_profile + "','') ";
   		 value = "";
   	}
   	if(name.compareTo(nick) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + nick + "','') ";
   		 value = "";
   	}
   	if(name.compareTo(facebook_linked) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + facebook_linked + "','') ";
   		 value = "";
   	}
   	if(name.compareTo(facebook_id) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + facebook_id + "','') ";
   		 value = "";
   	}
 	if(name.compareTo(facebook_token) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + facebook_token + "','') ";
   		 value = "";
   	}
	if(name.compareTo(twitter_token) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + twitter_token + "','') ";
   		 value = "";
   	}
   	if(name.compareTo(twitter_token_secret) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + twitter_token_secret + "','') ";
   		 value = "";
   	}
   	if(name.compareTo(email) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + email + "','') ";
   		 value = "";
   	}
    if(name.compareTo(twitter_linked) == 0)
   	{
   		 query = "INSERT INTO tbSettings (Property, Value) VALUES ('" + twitter_linked + "','') ";
   		 value = "";
   	}
   	
   	
   	// Runs the INSERT chosen above, then returns the default without reading the table again.
   	db.execSQL(query);
   	return value;
   }
   
   /**
    * Only the exact text "1" counts as enabled; "0", "" or any other stored text reads as false.
    */
   public boolean eanEnabled()
   {
	   String res =  getProperty(SETTING_EAN);
	   return res.compareTo("1") == 0;
   }
   /**
    * Stores "1" for true and "0" for false, the only two values the getters compare against.
    */
   public void setEanEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_EAN, value);
   }
   
   public boolean qrEnabled()
   {
	   String res =  getProperty(SETTING_QR);
	   return res.compareTo("1") == 0;
   }
   public void setQrEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_QR, value);
   }
   
   public boolean dmEnabled()
   {
	   String res =  getProperty(SETTING_DM);
	   return res.compareTo("1") == 0;
   }
   public void setDmEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_DM, value);
   }

   /**
    * Also reads as enabled when the stored text is empty, so "1" and "" both give true and only
    * other text gives false.
    */
   public boolean showFirmwareEnabled()
   {
	   String res =  getProperty(SETTING_SHOW_FIRMWARE);
	   return res.compareTo("1") == 0 || getProperty(SETTING_SHOW_FIRMWARE).compareTo("") == 0;
   }
   public void setShowFirmwareEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_SHOW_FIRMWARE, value);
   }

   /**
    * Same rule as showFirmwareEnabled: "1" or an empty value reads as enabled.
    */
   public boolean showGpsEnabled()
   {
	   String res =  getProperty(SETTING_SHOW_GPS);
	   return res.compareTo("1") == 0 || getProperty(SETTING_SHOW_GPS).compareTo("") == 0;
   }
   public void setShowGpsEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_SHOW_GPS, value);
   }
   
   public boolean autoOpenUrlEnabled()
   {
	   String res =  getProperty(SETTING_AUTO_OPEN_URL);
	   return res.compareTo("1") == 0;
   }
   public void setAutoOpenUrlEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_AUTO_OPEN_URL, value);
   }

   public boolean quavelinBrowserEnabled()
   {
	   String res =  getProperty(SETTING_QUAVELIN_BROWSER);
	   return res.compareTo("1") == 0;
   }
   public void setQuavelinBrowserEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_QUAVELIN_BROWSER, value);
   }
    
   /**
    * Each language getter compares the stored LANG code with one constant, so at most one of them
    * returns true.
    */
   public boolean enEnabled()
   {
	   String res =  getProperty(SETTING_LANG);
	   return res.compareTo(SETTING_LANG_EN) == 0;
   }
   /**
    * Saves the code first and then applies it, so setCurrentLanguage at a later start loads the
    * same language.
    */
   public void setEnEnabled()
   {
	   setProperty(SETTING_LANG, SETTING_LANG_EN);
	   changeLanguage(SETTING_LANG_EN);
   }

   public boolean itEnabled()
   {
	   String res =  getProperty(SETTING_LANG);
	   return res.compareTo(SETTING_LANG_IT) == 0;
   }
   public void setItEnabled()
   {
	   setProperty(SETTING_LANG, SETTING_LANG_IT);
	   changeLanguage(SETTING_LANG_IT);
   }
    
   public boolean deEnabled()
   {
	   String res =  getProperty(SETTING_LANG);
	   return res.compareTo(SETTING_LANG_DE) == 0;
   }
   public void setDeEnabled()
   {
	   setProperty(SETTING_LANG, SETTING_LANG_DE);
	   changeLanguage(SETTING_LANG_DE);
   }

   public boolean frEnabled()
   {
	   String res =  getProperty(SETTING_LANG);
	   return res.compareTo(SETTING_LANG_FR) == 0;
   }
   public void setFrEnabled()
   {
	   setProperty(SETTING_LANG, SETTING_LANG_FR);
	   changeLanguage(SETTING_LANG_FR);
   }
   
   /**
    * Reads LANG, which inserts the device-based default if the row is missing, and applies it to
    * the UI.
    */
   public void setCurrentLanguage()
   {
	   String lang = getProperty(SETTING_LANG);
	   changeLanguage(lang);
   }
   
   /**
    * Replaces the process default locale and the base context's resource configuration; it uses
    * the static activity, so get or the constructor must have set one first.
    */
   public void changeLanguage(String languageToLoad)
   {
	   Locale locale = new Locale(languageToLoad); 
	   Locale.setDefault(locale);
	   Configuration config = new Configuration();
	   config.setToDefaults();
	   config.locale = locale;
	   activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
   }
   
   public boolean soundEnabled()
   {
	   String res =  getProperty(SETTING_SOUND);
	   return res.compareTo("1") == 0;
   }
   public void setSoundEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_SOUND, value);
   }
   
   public boolean vibrateEnabled()
   {
	   String res =  getProperty(SETTING_VIBRATE);
	   return res.compareTo("1") == 0;
   }
   public void setVibrateEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_VIBRATE, value);
   }
   
   public boolean gpsEnabled()
   {
	   String res =  getProperty(SETTING_GPS);
	   return res.compareTo("1") == 0;
   }
   public void setGpsEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_GPS, value);
   }
   
   public boolean previewEnabled()
   {
	   String res =  getProperty(SETTING_PREVIEW_URL);
	   return res.compareTo("1") == 0;
   }
   public void setPreviewEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_PREVIEW_URL, value);
   }
   
   public boolean flashEnabled()
   {
	   String res =  getProperty(SETTING_FLASH);
	   return res.compareTo("1") == 0;
   }
   public void setFlashEnabled(boolean enable)
   {
	   String value = (enable)?"1": "0";
	   setProperty(SETTING_FLASH, value);
   }
   
   /**
    * The id is concatenated into the SQL, and it matches the ID that getList puts into each
    * BookmarkItem.
    */
   public void delete(int id , String table)
   {
     String query = "DELETE FROM " + table + " WHERE ID=" + id;
     db.execSQL(query); 
   }
   
   /**
    * Empties the table but keeps it and its indexes.
    */
   public void deleteAll(String table)
   {
     String query = "DELETE FROM  " + table + " " ;
     db.execSQL(query); 
   }

   /**
    * Encodes the new name the same way add does, so getList decodes it back; for example "My tag"
    * is stored as "My+tag".
    */
   public void rename(String newName, int id , String table)
   {
     String query = "UPDATE " + table + " SET Display='" + URLEncoder.encode(newName) + "' WHERE ID = " + id;
     db.execSQL(query); 
   }
   /**
    * Inserts one record unless a row with the same encoded Data and date already exists. For
    * bookmarks added with showToast set, it also shows a confirmation and, when a profile id is
    * stored, starts BookmarkSendThread.
    */
   public void add(
		   String tagType, 
		   String display, 
		   String data, 
		   String date,
		   String  bcType,
		   String product_name,
		   String product_url,
		   String product_image,
		   String product_price, 
		   String table, 
		   boolean showToast)
   {
	   // Read before the insert, so the location sent with a bookmark is the one at call time.
	   String location = Geolocation.get(activity).getGeolocation();
	   boolean added = false;
	   Date now = new Date(); 
	   // Zero-padded 24-hour time, so that the text sorts as the time does. For example, 14:05:07
	   // formats as "yyyy-MM-dd 14:05:07".
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	   String str_now = sdf.format(now);

	   // Only a call with showToast false keeps a caller-given non-empty date; otherwise the
	   // record gets the current time.
	   if(!showToast && !date.equals(""))
		   str_now = date;
	   // Data is compared in its encoded form because that is how it is stored; a second add of
	   // the same data at the same second finds the first row and inserts nothing.
	   String query = "SELECT * FROM " + table + " WHERE Data = ? AND BookmarkDate = ?";
	   Cursor c = db.rawQuery(query, new String[]{URLEncoder.encode(data), str_now});
	   // Zero rows means no duplicate; added stays false for a duplicate, so no toast or send
	   // follows.
	   if(c.getCount() == 0){
		   c.close(); 
		   query = "INSERT INTO " + table +" (TagType , Display, Data, bcType, BookmarkDate, Product_name, Product_image, Product_price, Product_url ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		   // Product price, tag type and barcode type are stored as given, while the text fields
		   // are URL-encoded; getList decodes only the encoded ones.
		   Object[] args = new Object[]{
				   String.valueOf(tagType),
				   URLEncoder.encode(display),
				   URLEncoder.encode(data),
				   String.valueOf(bcType),
				   str_now,
				   URLEncoder.encode(product_name),
				   URLEncoder.encode(product_image),
				   String.valueOf(product_price),
				   URLEncoder.encode(product_url)
		   };
		   try{
			   db.execSQL(query, args);
			   added =true;
		   }catch(SQLException e)
		   {
			   Toast.makeText(this.activity, "Error add record : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			    added =false;
		   }
	   }else{c.close();}
   
	   //Send to server
	   if(table.compareTo(TB_BOOKMARK ) == 0 && added && showToast){
		   // An empty id means no profile is stored; the toast is still shown, but nothing is
		   // passed to BookmarkSendThread.
		   String id = getProperty(lynkeeid);
		   if(!id.equals("")){
			   // Passes the values as received, not URL-encoded, with the date that was stored.
			   new BookmarkSendThread().execute(
					   bcType,
					   data,
					   str_now, 
					   display, 
					   product_image,
					   product_name, 
					   product_price, 
					   product_url, 
					   tagType,  
					   id,
					   location
					   );
		   }
		   ShowToast.show(activity, ShowToast.Info, activity.getString(R.string.Bookmark_added));
	   }
   }
   
    /**
     * Returns every row of the table, newest first; because dates are stored as zero-padded text,
     * ordering the text also orders the times.
     */
    public  BookmarkItem[] getList(String table )
    {

    	Cursor c = db.rawQuery("SELECT * FROM  " + table + " ORDER BY Bookmarkdate DESC" , null);
    	try {
        // Sized from the row count, so the array has exactly one item per row and is empty for an
        // empty table.
        BookmarkItem[] items = new BookmarkItem[c.getCount()];
        int i = 0;
        // Column positions are looked up once by name and reused for every row.
        int idColumn = c.getColumnIndex("ID");
        int tagTypeColumn = c.getColumnIndex("TagType");
        int displayColumn = c.getColumnIndex("Display");
        int dataColumn = c.getColumnIndex("Data");
        int bctypeColumn = c.getColumnIndex("BcType");
        int bookmarkdateColumn = c.getColumnIndex("Bookmarkdate");
        int Product_nameColumn = c.getColumnIndex("Product_name");
        int Product_imageColumn = c.getColumnIndex("Product_image");
        int Product_priceColumn = c.getColumnIndex("Product_price");
        int Product_urlColumn = c.getColumnIndex("Product_url");
        
        if (c != null) {
            if  (c.moveToFirst()) {
                do {
                	int id = c.getInt(idColumn);
                	String tagtype = c.getString(tagTypeColumn) ;
                	// Decodes what add and rename encoded, so for example "My+tag" reads back as
                	// "My tag".
                	String display =  URLDecoder.decode(c.getString(displayColumn)) ;
                	String data = URLDecoder.decode(c.getString(dataColumn)) ;
                	String bctype = c.getString(bctypeColumn) ;
                	 String date = c.getString(bookmarkdateColumn) ;
                	
                	 // The product columns can be NULL, for example in rows that existed before
                	 // addField created them; NULL becomes "" instead of being decoded.
                	 String  pname= (c.isNull(Product_nameColumn) ? "" : URLDecoder.decode(c.getString(Product_nameColumn)));
                	String  pimg =  (c.isNull(Product_imageColumn) ? "" : URLDecoder.decode(c.getString(Product_imageColumn)));
           
                	// Price is stored without encoding, so it is read as is and may be null.
                	String  pprice =  c.getString(Product_priceColumn);
                	String  purl = (c.isNull(Product_urlColumn) ? "" : URLDecoder.decode(c.getString(Product_urlColumn)));
                   	
                	items[i]= new BookmarkItem(id, tagtype, display, data, bctype, date, pname, pimg, pprice, purl); 
                    
                  i++;
                   
                } while (c.moveToNext());
            }
            c.close();
        }
        return items;
    	}  finally {
            if (c != null) {c.close();}
        }
        
    }
    
    
    /**
     * The stored default for this option is "1", so it reads as enabled until it is turned off.
     */
    public boolean autoOpenCameraEnabled()
    {
 	   String res =  getProperty(SETTING_AUTO_OPEN_CAMERA);
 	   return res.compareTo("1") == 0;
    }
    public void setAutoOpenCameraEnabled(boolean enable)
    {
 	   String value = (enable)?"1": "0";
 	   setProperty(SETTING_AUTO_OPEN_CAMERA, value);
    }

    /**
     * Same "1" test as the other options; its stored default is also "1".
     */
    public boolean NotificationEnabled()
    {
    	 String res =  getProperty(SETTING_NOTIFICATION);
 	   return res.compareTo("1") == 0;
    }
    public void setNotificationEnabled(boolean enable)
    {
 	   String value = (enable)?"1": "0";
 	   setProperty(SETTING_NOTIFICATION, value);
    }

}
