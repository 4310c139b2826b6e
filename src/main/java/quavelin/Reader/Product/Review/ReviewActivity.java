/*
 * Shows a product's reviews in a list that loads more pages as the user scrolls. onCreate reads
 * the product's result code and total review count from the intent extras, empties ReviewList, and
 * starts a ReviewThread for page 0. That thread posts its messages to the static handler built
 * from ReviewActivityHandler. The activity then updates the count label, adapter and wait bar
 * through refreshList and hideWaitBar. Scrolling to the end of the list bumps the page and starts
 * another ReviewThread, while fewer items are loaded than the total. The running flag and
 * listcount are shared with onScroll and keep it from asking for a new page while one is loading.
 */
package quavelin.Reader.Product.Review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;

import tools.ImageLoader;
import tools.Utils;

public class ReviewActivity extends Activity {
	private EfficientAdapter listadapter;
	private ListView list;
	/**
	 * Static so ReviewThread can reach it through getHandler without holding the activity; each
	 * onCreate replaces it with one bound to the newest activity.
	 */
	private static Handler handler;
	public String searchText = "";
	public String result = "";
	public TextView lblTitle,lblPrice;	
	private String rates;
	private ProgressBar wb;
	private TextView no_comment,lblCountreview;
	private boolean running;
	private int ratescount = 0;
	/**
	 * Snapshot of the loaded item count, taken only in hideWaitBar(true); it stays 0 until the
	 * first page finishes, which blocks scroll loading until then.
	 */
	private int listcount = 0;
	private int page = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		handler = new ReviewActivityHandler(this);
		if (extras != null) {
			result = extras.getString("result");
			rates = extras.getString("rates");
			// rates must be a decimal integer string or parseInt throws; with no extras ratescount
			// stays 0, which turns off paging in onScroll.
			ratescount = Integer.parseInt(rates);
		}
		QuavelinStorage.get(this).setCurrentLanguage();
		// Emptied before displayFirstReview, so the no-comment label starts visible and reviews
		// from an earlier product do not show.
		ReviewList.get().clean();

		setContentView(R.layout.reviews);
		no_comment = (TextView)findViewById(R.id.lblnoComment);


		displayFirstReview();

		list = (ListView) findViewById(R.id.list);
		listadapter = new EfficientAdapter(this,this);
		list.setAdapter(listadapter);
		list.setCacheColorHint(0);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts false, so onScroll calls made before any scroll state change cannot start a
			// load.
			private boolean canlaunch;

			public void onScrollStateChanged(AbsListView view, int scrollState) {       
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					canlaunch = true;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					canlaunch = false;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					canlaunch = true;
					break;
				}
			}

			public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {

				// Example: with 10 rows, first visible 6 and 4 visible, lastInScreen is 10, equal
				// to totalItemCount; if 10 < ratescount and nothing is running, page 1 is fetched.
				int lastInScreen = firstVisibleItem + visibleItemCount;      
				// Load the next page once the end of the list is reached
				if((ratescount != 0) && (listcount != 0) && (lastInScreen == totalItemCount) && (listcount < ratescount) && (running == false) && (canlaunch == true))
				{
					// Incremented before the thread starts because ReviewThread reads the page
					// through getPage.
					page++;
					Log.d("scrolling","Page="+page);
					hideWaitBar(false);
					new ReviewThread().execute(ReviewActivity.this);
				}
			}
		});

		wb = (ProgressBar) findViewById(R.id.waitbar);

		lblCountreview = (TextView)findViewById(R.id.lblcountreview);


		new ReviewThread().execute(this);		
		// The fetch runs in the background and its results come back as handler messages, so
		// running is set here to block scroll loads until hideWaitBar(true) clears it.
		running = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	/**
	 * hide=true hides the bar, clears running and records how many items are loaded; hide=false
	 * shows the bar and marks a fetch as running.
	 */
	public void hideWaitBar(boolean hide)
	{
		if(hide == true){
			wb.setVisibility(View.GONE);
			running = false;
			listcount = ReviewList.get().count();
		}
		else{
			wb.setVisibility(View.VISIBLE);
			running = true;
		}
	}

	public static Handler getHandler() {
		return handler;
	}
	public void refreshList() {
		int count = ReviewList.get().count();
		lblCountreview.setText(String.valueOf(count));
		listadapter.refresh();
		displayFirstReview();
	}	
	private void displayFirstReview()
	{
		int count = ReviewList.get().count();
		if(count == 0)
			no_comment.setVisibility(View.VISIBLE);
		else
			no_comment.setVisibility(View.GONE);
	}
	public void setPage(int page)
	{
		this.page = page;
	}
	public int getPage()
	{
		return page;
	}
	/**
	 * Reads rows straight from the ReviewList singleton, so newly added items appear only after
	 * refresh calls notifyDataSetChanged.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ImageLoader imageloader;
		ReviewActivity activity;

		/**
		 * Finds the R.id field whose name is res_name, for example "star3", reads its int id and
		 * sets that ImageView to a full or empty star; an unknown name only prints a stack trace
		 * and leaves the star unchanged.
		 */
		public void setStarUpdate(View row,String res_name, boolean active){
			try {
				Field idField = R.id.class.getDeclaredField(res_name);
				int img_id = idField.getInt(R.id.class);
				ImageView img = (ImageView) row.findViewById(img_id);
				if(active)
					img.setImageResource(R.drawable.fullstar);
				else
					img.setImageResource(R.drawable.emptystar);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		public EfficientAdapter(Context context,ReviewActivity activity) {
			mInflater = LayoutInflater.from(context);
			imageloader=new ImageLoader(activity.getApplicationContext());
			this.activity = activity;
		}

		public int getCount() {
			return ReviewList.get().count();
		}

		/**
		 * Returns the position itself; rows fetch their ReviewItem from ReviewList in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View row;

			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				row = mInflater.inflate(R.layout.reviewitem, null);
				holder = new ViewHolder();
				holder.img = (ImageView) row.findViewById(R.id.img);
				holder.lblNick = (TextView) row.findViewById(R.id.lblNick);
				holder.lblComment = (TextView) row.findViewById(R.id.lblComment);
				holder.lblDate = (TextView) row.findViewById(R.id.lblDate);

				row.setTag(holder);

			} else {
				row = convertView;
				holder = (ViewHolder) row.getTag();
			}
			ReviewItem item = ReviewList.get().getItem(position); 
			String image = item.getImage();
			holder.img.setTag(image);
			imageloader.DisplayImage(image, activity, holder.img);
			holder.lblNick.setText(item.getNick());
			holder.lblComment.setText(item.getComment());

			FillStars(row,item.getRating());

			holder.lblDate.setText(item.getDate());

			return row;
		}

		/**
		 * Stars 1 to 5 are full up to the rating: rating 3 gives star1–star3 full and star4–star5
		 * empty; 0 leaves all empty and anything above 5 fills all.
		 */
		private void FillStars(View row,int rating){
			for(int i=1;i<6;i++){
				setStarUpdate(row,"star"+i,((i<=rating)?true:false));
			}
		}

		static class ViewHolder {
			ImageView img;
			TextView lblNick,lblComment,lblDate;
		}

		public void refresh() {
			notifyDataSetChanged();
		}
	}
}
