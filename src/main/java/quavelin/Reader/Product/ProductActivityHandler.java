/*
 * Turns messages into calls on the ProductActivity it was built with: a six-string product update,
 * an eleven-string product-info record, the end of the search, and a two-string star change. It is
 * created in onCreate on the main thread, so every call reaches the views there.
 */
package quavelin.Reader.Product;

import android.os.Handler;
import android.os.Message;

import quavelin.Reader.R;

public class ProductActivityHandler extends Handler {

	private final ProductActivity activity;

	public ProductActivityHandler(ProductActivity activity) {
		this.activity = activity;
	}

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Array order is name, image, URL, price, currency, count; an empty field skips its
            // setter, so earlier values stay shown.
            case R.id.msg_product_update:
            	String[] msg = (String[]) message.obj;
            	String name = msg[0];
            	String image = msg[1];
            	String url = msg[2];
            	String price = msg[3];
            	String currency = msg[4];
            	String count = msg[5];
            	
            	if (!price.equals("")) activity.setPrice(price,currency);
            	if (!url.equals("")) activity.setBestUrl(url);
            	if (!name.equals("")) activity.setTitle(name);
            	if (!image.equals("")) activity.setImage(image);
            	
            	// Nbre de prix trouvés en ligne 
            	activity.setProductsCount(count);
            	
                break;
            // All eleven fields are set before setProduct, which reads gs1, reference, image and
            // rates.
            case R.id.msg_product_info:
            	String[] m = (String[]) message.obj;
            	activity.setGs1(m[0]);
            	activity.setGs1_url(m[1]);
            	activity.setRating(m[2]);

            	activity.setBrand(m[3]);
            	activity.setReference(m[4]);
            	activity.setColor(m[5]);
            	activity.setFamilly(m[6]);
            	activity.setDescription(m[7]);
            	activity.setImageUrl(m[8]);
            	activity.setDetails(m[9]);
            	activity.setRates(m[10]);

            	activity.setProduct();
            	
                break;
            case R.id.msg_product_end :
            	activity.hideWaitBar(true);
            	break;
            case R.id.msg_stars :
            	String[] stars = (String[]) message.obj;
            	activity.setStarUpdate(stars[0],stars[1]);
            	break;

        }
    }
    
}
