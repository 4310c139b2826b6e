package quavelin.Reader.Product;

import android.os.AsyncTask;
import android.os.Message;

import java.net.URLEncoder;
import java.util.Locale;

import quavelin.Reader.R;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

/**
 * Asynchronous Task that retrieves products informations
 * from a product's code
 *
 */
public class ProductInfoThread extends AsyncTask<ProductActivity, Void, Void> {
	
	@Override
	protected Void doInBackground(ProductActivity... params) {
		
    	String productinfo_url = params[0].productinfo_url;
    	// URL-encoded so the code can sit in a query string, e.g. "A&B 12" becomes "A%26B+12".
    	String code = URLEncoder.encode(params[0].rawdata);
    	String gs1 = "";
    	String gs1_url = "";
    	String rating = "";
        String rates = "";
    	String brand = "";
    	String reference = "";
    	String color = "";
    	String familly = "";
    	String description = "";
    	String image = "";
        String details = "";

    	JSONObject js = null;
    	
    	String lang = Locale.getDefault().getLanguage();
    	
		// The code is appended directly, so productinfo_url must end ready for it; the language is
		// sent upper-case, e.g. "fr" becomes "FR".
		js = Json.get().executeJson(productinfo_url + code + "&lang=" + lang.toUpperCase());

		if (js != null) {
			
			try {
				
				String status = js.getString("status");
		
				// Any other status leaves every field empty; a message is still sent.
				if (status.equals("OK")) {
					// A response with "reference" is a full product record; one with only "rating"
					// carries just the company and rating fields. "details" is optional.
					if (js.has("reference")) {
                        rating = js.getString("rating");
                        rates = js.getString("rates");

                        gs1 = js.getString("gs1_company");
                        gs1_url = js.getString("gs1_url");

                        brand = js.getString("brand");
                        reference = js.getString("reference");
                        color = js.getString("color");
                        familly = js.getString("familly");
                        description = js.getString("description");
                        image = js.getString("image");
                        if (js.has("details"))
                            details = js.getString("details");
					} else if (js.has("rating")) {
                        gs1 = js.getString("gs1_company");
                        gs1_url = js.getString("gs1_url");
                        rating = js.getString("rating");
                        rates = js.getString("rates");
                    }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Always sends exactly one message, even when the response is null or could not be parsed.
		sendItem(gs1, gs1_url, rating, rates, brand, reference, color, familly, description, image, details);
		
		return null;
		
	}

    /**
     * Send messages to the ProductActivity Handler with the product's information.
     *
     * @param gs1         the company GS1 number for the product EAN
     * @param gs1_url     the porduct's page URL.
     * @param rating      the global rating
     * @param rates       the rates value
     * @param brand       brand name
     * @param reference   product reference
     * @param color       product color
     * @param familly     product familly
     * @param description product description
     * @param image       product image URL
     * @param details     product details formatted as key=value;key=value;.....
     */
	private void sendItem(String gs1, String gs1_url, String rating, String rates,
			String brand, String reference, String color,
			String familly, String description, String image, String details) {
				
		// The receiver reads by index, and the order differs from the parameter list: rates is at
		// index 10, not 3.
		String[] msg = {"","","","","","","","","","",""};

		msg[0] = gs1;
		msg[1] = gs1_url;
		msg[2] = rating;
		msg[3] = brand;
		msg[4] = reference;
		msg[5] = color;
		msg[6] = familly;
		msg[7] = description;
		msg[8] = image;
		msg[9] = details;
        msg[10] = rates;
		
		Message message = Message.obtain(ProductActivity.getHandler(), R.id.msg_product_info, msg);
		message.sendToTarget();
		
	}
	
}
