package quavelin.Reader.Product;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.StringTokenizer;

import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;

import tools.Utils;

/**
 * Activity that shows the details of product.
 * <p>
 *     Intent parameters:
 *     <ul>
 *         <li>title (String)</li>
 *         <li>color (String)</li>
 *         <li>brand (String)</li>
 *         <li>description (String)</li>
 *         <li>details (String)</li>
 *         <li>image (String)</li>
 *     </ul>
 *
 */
public class ProductDetailsActivity extends Activity {

    private String title;
    private String color;
    private String brand;
    private String description;
    private String details;
    private String image;

    public TextView lblTitle;
    private TextView lblColor;
    private TextView lblBrand;
    private TextView lblDescription;
	public TextView lblPrice;

    private LinearLayout layDescription;
    private LinearLayout layDetails;
    private LinearLayout layDetailcomplete;
    private ImageView imgProd;

    /**
     * Initializes the layout and get values from the intent params.
     * @param savedInstanceState  If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle).  <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
		
        if (extras != null) {
        	this.title = extras.getString("title");
            this.color = extras.getString("color");
        	this.brand = extras.getString("brand");
        	this.description = extras.getString("description");
            this.details = extras.getString("details");
            this.image = extras.getString("image");
        }
		
		// Runs before setContentView so whatever it changes is in place when the layout is
		// inflated.
		QuavelinStorage.get(this).setCurrentLanguage();
		
		this.setContentView(R.layout.productinfo);
        
        layDescription = (LinearLayout) this.findViewById(R.id.laydescription);
        
        // The description block is hidden only when the description is exactly empty.
        if (description.equals("")) layDescription.setVisibility(View.GONE);
        
    	lblTitle = (TextView) this.findViewById(R.id.lblTitle);
    	
    	lblTitle.setText(title);
    	
    	lblBrand = (TextView) this.findViewById(R.id.lblBrand);
    	
    	lblBrand.setText(brand);
        
    	lblColor = (TextView) this.findViewById(R.id.lblColor);
    	
    	lblColor.setText(color);

    	lblDescription = (TextView) this.findViewById(R.id.lblDescription);
    	
    	lblDescription.setText(description);
    	
    	layDetails = (LinearLayout) this.findViewById(R.id.layDetails);
    	
    	layDetailcomplete = (LinearLayout) this.findViewById(R.id.layDetailcomplete);
    	
    	imgProd = (ImageView) this.findViewById(R.id.imgProduct);
    	
    	// A null or empty URL, or a failed download, gives a null drawable, which leaves the image
    	// view without an image. The download runs in the background and the image is set on the
    	// main thread.
    	new Thread(new Runnable() { public void run() {
    	final Drawable d = LoadImageFromWebOperations(image);
    	runOnUiThread(new Runnable() { public void run() { imgProd.setImageDrawable(d); }});
    	}}).start();
		
		// Must run after layDetails and layDetailcomplete are looked up, since it fills and shows
		// or hides them.
		buildDetailsList(details);
    }

    /**
     * Executed when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }
	
    
    /**
     * Gets the details from the details param (String), then parses and stores into a singleton object.
     * <p>
     *  The details string is formatted has a key=value pair. All the details are separated by a ";"
     *  Ex. "Maximum weight (kg)=6.6;Diagonal LCD TV screen size (in.)=31.5;Hauteur du produit (en cm)=40.5"
     * </p>
     *
     * @param details the details string formatted has a key=value pair.
     */
	private void buildDetailsList(String details) {
		
		// Drops the shared list so the next get() builds a new one, which empties the static
		// items; rows from an earlier product never carry over.
		ProductsDetailsList.get().clean();
		
		String caract = "";
		String value = "";
		
		StringTokenizer st = new StringTokenizer(details, ";");
				
		while (st.hasMoreTokens()) {
		    
			// Each entry starts without a key or value so an incomplete entry is skipped
			caract = "";
			value = "";
			
			// StringTokenizer skips empty tokens, so "a=1;b;=5;c=2=3" keeps a/1 and c/3: "b" has
			// no value, "=5" yields only the key "5", and a later token overwrites the value.
			StringTokenizer stitem = new StringTokenizer(st.nextToken(), "=");
			
			int i = 0;
			
			while (stitem.hasMoreTokens()) {
				
            	String s = stitem.nextToken();
            	
            	try {
            		// Encodes with the platform default charset and decodes as UTF-8; the text is
            		// unchanged only when the default charset is UTF-8.
            		if (i == 0) caract = new String(s.getBytes(), "UTF-8");
            		else  value = new String(s.getBytes(), "UTF-8");
            		
            	} catch (UnsupportedEncodingException e) {
            		e.printStackTrace();
            	}
           		++i;
				
			}
			
			// An entry is listed only when both key and value are non-empty.
			if (!caract.equals("") && !value.equals(""))
			    ProductsDetailsList.get().addItem(new ProductDetailItem(caract,value));
			
		}
		
		if (ProductsDetailsList.get().count() != 0) {
			
			layDetailcomplete.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < ProductsDetailsList.get().count(); i++) {
				
				Resources r = getResources();
				// Both columns are 140 dip wide; at density 2.0 that is 280 px. onepx is one dip
				// (2 px at that density), not one pixel.
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, r.getDisplayMetrics());
				float onepx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
				
    			ProductDetailItem item = ProductsDetailsList.get().getItem(i);
    			
                LinearLayout l = new LinearLayout(this);
                
                // Even-indexed rows get the trasparent_layer background, so rows alternate
                // starting with the first.
                if (i % 2 == 0) l.setBackgroundResource(R.drawable.trasparent_layer);
                
                ImageView sep = new ImageView(this);
                
                sep.setAdjustViewBounds(true);
                // ARGB white with alpha 0x4f (79 of 255, about 31 % opaque).
                sep.setBackgroundColor(0x4fffffff);
                sep.setMaxHeight((int)onepx);
                sep.setMinimumHeight((int)onepx);
                sep.setScaleType(ImageView.ScaleType.FIT_XY);
                
                TextView lblcarac = new TextView(this);
                lblcarac.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A repeat limit of -1 makes the marquee repeat indefinitely.
                lblcarac.setMarqueeRepeatLimit(-1);
                lblcarac.setWidth((int)px);
                lblcarac.setText(item.getCaract());
                
                TextView lblvalue = new TextView(this);
                lblvalue.setText(item.getValue());
                lblvalue.setGravity(Gravity.RIGHT);
                lblvalue.setWidth((int)px);
                lblvalue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                lblvalue.setMarqueeRepeatLimit(-1);
                
                l.addView(lblcarac);
                l.addView(lblvalue);
                // 4 dip of padding above and below each row.
                l.setPadding(0, (int)(4*onepx), 0, (int)(4*onepx));
                
                // The separator is added before its row, so every row, the first included, has a
                // line above it.
                layDetails.addView(sep);
                layDetails.addView(l);
			}
			
		} else layDetailcomplete.setVisibility(View.GONE);		
		
	}
	
	/**
	 * Download an image from the given URL.
	 * @param url  The URL.
	 * @return The Drawable downloaded.
	 */
	protected static Drawable LoadImageFromWebOperations(String url) {
		
        Drawable d = null;
		
		// Any exception, including a malformed URL or a failed connection, gives null rather than
		// propagating.
		try {
			if (url != null)
			if (!url.equals("")) d = Drawable.createFromStream(((InputStream)new URL(url).getContent()), "src name");
		} catch (Exception e) {
			System.out.println("Exc="+e);
            d = null;
		}
		
		return d;
		
	}	

}
