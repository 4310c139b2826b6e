package quavelin.Reader.Product;

import android.os.AsyncTask;
import android.os.Message;

import quavelin.Reader.R;

/**
 * Asynchronous Task that sends stars information to the product Handler
 * from a product's rating.
 *
 */
public class ProductStarsThread extends AsyncTask<ProductActivity, Void, Void>{

	/**
	 * Sends the state of each of the five stars for the product's rating.
	 */
	@Override
	protected Void doInBackground(ProductActivity... params) {
		
		// The rating must be an integer string; "3" shows star1 to star3 and hides star4 and
		// star5. Values above 5 show all five, below 1 none.
		int rate = Integer.parseInt(params[0].getRating());
		
		for (int i=1; i < 6;i++) {
			sendStar("star" + i, i <= rate);
			try {
				// 300 ms between stars makes them appear one by one, about 1.5 s in total.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	
	/**
	 * Sends imageview identifier with the associated boolean value to know if the star is visible or not.
	 */
	private void sendStar(String idStar, boolean visible) {
				
		String[] msg = {"",""};

		msg[0] = idStar;
		msg[1] = Boolean.toString(visible);

		Message message = Message.obtain(ProductActivity.getHandler(), R.id.msg_stars, msg);
		message.sendToTarget();
		
	}

}
