package quavelin.Reader.Product.Review;

import android.os.Handler;
import android.os.Message;

import quavelin.Reader.R;

/**
 * Runs ReviewThread results on the main thread, where ReviewActivity updates its list.
 */
public class ReviewActivityHandler extends Handler {

	private final ReviewActivity activity;

	public ReviewActivityHandler(ReviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case R.id.msg_update:
				// one more review: added on the main thread, where the list view reads ReviewList
				ReviewList.get().addItem((ReviewItem) message.obj);
				activity.refreshList();
				break;
			case R.id.msg_end:
				// the page is loaded: allows the next page on scroll
				activity.hideWaitBar(true);
				break;
		}
	}

}
