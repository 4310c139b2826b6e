package quavelin.Reader.Product;

import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;

import java.util.Locale;

import quavelin.Reader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

/**
 * Asynchronous Task that retrieves a list of ProductItem.
 *
 */
public class ProductsListThread extends AsyncTask<ProductActivity,Void, ProductsList>{

    /**
     * Downloads the list of products from the given code,
     * then builds and sends ProductItem one by one to the
     * ProductActivity Handler.
     * @return the list of downloaded products.
     */
	@Override
	protected ProductsList doInBackground(ProductActivity... params) {

		String parsers_url = params[0].parsers_url;
    	String parser_url = params[0].parse_url;
    	String code = params[0].result;
    	String coord = params[0].location;
    	
    	JSONObject js = null;
    	JSONObject jslist = null;
    	
    	String name = "";
    	String url = "";
    	String image = "";
    	String price = "";
    	String currency = "";
    	String itemsCount = "0";
    	
    	String lang = Locale.getDefault().getLanguage();
    	
		// The language is sent lower-case here, unlike the product-info request.
		js = Json.get().executeJson(parsers_url + lang);
		
		if (js != null) {
			try {

                String status = js.getString("status");
				
				if (status.equals("OK")) {
					JSONArray parsers = js.getJSONArray("parsers");
					for (int i=0;i<parsers.length();i++) {
						String parser = parsers.getJSONObject(i).getString("parser").toString();
						parser_url += "lang=" + lang + "&code=" + code + "&parser=" + parser + "&coord=" + coord;
				    	jslist = Json.get().executeJson(parser_url);
				    	
				    	JSONArray items = null;
				    	if (jslist != null) {
				    		try {
				    			// A response without "items" skips that parser only.
				    			items = jslist.getJSONArray("items");
				    		} catch (JSONException e) {
				    			e.printStackTrace();
				    		}
				    	}
				    	
				    	if (items != null) {
				    		for (int j=0;j<items.length();j++) {
				    			// A missing field in an item throws out to the outer catch, which
				    			// stops the remaining parsers as well; the end message is still
				    			// sent.
				    			currency = items.getJSONObject(j).getString("currency").toString();
				    			// Html.fromHtml decodes markup and entities in the currency and
				    			// name.
				    			currency = Html.fromHtml(currency).toString();
				    			price = items.getJSONObject(j).getString("price").toString();
				    			image = items.getJSONObject(j).getString("img").toString();
				    			name = items.getJSONObject(j).getString("name").toString();
				    			name = Html.fromHtml(name).toString();
				    			url = items.getJSONObject(j).getString("url").toString();
				    			
				    			// The shared list is not cleared here, so the count is the total
				    			// across all parsers so far.
				    			itemsCount = String.valueOf(ProductsList.get().addItem(new ProductItem(currency, image, name, url, price)));
				    			
				    			// Sends the current cheapest item after every add, not the item
				    			// just added.
				    			sendItem(ProductsList.get().bestItem, itemsCount);
				    		}
				    	}
				    	
				    	parser_url = params[0].parse_url;
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sent even when the parser list could not be fetched, so the receiver always sees the
		// end.
		sendEndProcess();
		return ProductsList.get();
	}

    /**
     * Sends messages to the ProductActivity handler with information of the product's best price.
     *
     * @param bPrice  the product best price
     * @param count   the current product number.
     */
	private void sendItem(ProductItem bPrice, String count) {

		// The receiver reads by index: name, image, url, price, currency, count.
		String[] msg = {"","","","","",""};
		
		msg[0] = bPrice.getName();
		msg[1] = bPrice.getImage();
		msg[2] = bPrice.getUrl();
		msg[3] = bPrice.getPrice();
		msg[4] = bPrice.getCurrency();
		msg[5] = count;
		
		Message message = Message.obtain(ProductActivity.getHandler(), R.id.msg_product_update, msg);
		message.sendToTarget();
		
	}

	/**
	 * Sends end of the asyncthread processs to the product handler.
	 */
	private void sendEndProcess() {
		
		Message message = Message.obtain(ProductActivity.getHandler(), R.id.msg_product_end);
		message.sendToTarget();
		
	}

}
