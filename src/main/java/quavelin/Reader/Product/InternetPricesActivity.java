/*
 * Shows the products held in the ProductsList singleton as rows of image, name and price, with a
 * count label. Tapping a row opens that product's URL, but only while a connection is active. A
 * storage setting picks whether it opens in the app's BrowserActivity or through an external
 * ACTION_VIEW intent. The adapter reads ProductsList on every call instead of copying it, so the
 * rows reflect whatever the list holds when the ListView asks. The scan and home buttons finish
 * this screen before starting the capture or main activity.
 */
package quavelin.Reader.Product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import quavelin.Reader.BrowserActivity;
import quavelin.Reader.CaptureActivity;
import quavelin.Reader.QuavelinMainActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.PhoneTools;
import quavelin.Reader.R;

import tools.ImageLoader;
import tools.Utils;

public class InternetPricesActivity extends Activity
{
	public String result = "";
	public TextView lblTitle;
	public TextView lblPrice;
	private ListView list;
	private EfficientAdapter listadapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This is called before setContentView, so any locale it sets is in force when the layout
		// inflates.
		QuavelinStorage.get(this).setCurrentLanguage();
		setContentView(R.layout.internetprices);
		list = (ListView) findViewById(R.id.list);
		this.listadapter = new EfficientAdapter(this, this);
		list.setAdapter(listadapter);
		// A cache color hint of 0 (transparent) lets the list background show through while
		// scrolling instead of a solid fill.
		list.setCacheColorHint(0);
		list.setOnItemClickListener(itemListener);
		TextView lblcount = (TextView) findViewById(R.id.lblcountprice);
		// The count is read once here, so the label is not refreshed if ProductsList changes while
		// the screen is open.
		int coutprices = ProductsList.get().count();
		lblcount.setText(String.valueOf(coutprices));

		ImageView btnScan = (ImageView) findViewById(R.id.btnScan);
		// The null checks let layouts that lack these buttons still load.
		if(btnScan != null){
			btnScan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// finish() runs first so this screen leaves the back stack; the SCAN action is
					// reused, but setClassName fixes the target activity.
					finish();
					Intent scan = new Intent("quavelin.Reader.SCAN");
					scan.setClassName(InternetPricesActivity.this, CaptureActivity.class.getName());
					startActivity(scan);
				}
			});
		}

		ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
		if(btnHome != null){
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					Intent scan = new Intent("quavelin.Reader.SCAN");
					scan.setClassName(InternetPricesActivity.this, QuavelinMainActivity.class.getName());
					startActivity(scan);
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drawables are unbound from the root view to release bitmap references; System.gc() only
		// requests a collection.
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	private final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// The click position indexes ProductsList directly, the same way getView does; a null
			// item is ignored.
			ProductItem item = ProductsList.get().getItem(position);
			if (item != null)
			{
				String url = item.getUrl();
				openUrl(url);
			}
		}
	};

	private void openUrl(String url)
	{
		// An empty URL does nothing; with a null URL, calling equals would throw.
		if (!url.equals(""))
		{
			if (PhoneTools.isConnectionActive(this))
			{
				if (QuavelinStorage.get(this).quavelinBrowserEnabled())
				{
					Intent bw = new Intent("quavelin.Reader.SCAN");
					bw.setClassName(InternetPricesActivity.this, BrowserActivity.class.getName());
					bw.putExtra("url", url);
					startActivity(bw);
				} else
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
			} else
			{

				// With no connection a long toast appears and nothing is opened.
				Toast.makeText(this, R.string.wifi_connect_failed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Adapter over the ProductsList singleton that holds no rows of its own; getItem and getItemId
	 * just echo the position, so items are looked up in ProductsList by position.
	 */
	private static class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public ImageLoader imageloader;
		InternetPricesActivity activity;

		public EfficientAdapter(Context context, InternetPricesActivity activity)
		{
			mInflater = LayoutInflater.from(context);
			imageloader = new ImageLoader(activity.getApplicationContext());
			this.activity = activity;
		}

		public int getCount()
		{
			return ProductsList.get().count();
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Row views are inflated once and then recycled; the ViewHolder kept in the tag avoids
			// repeated findViewById lookups.
			if (convertView == null)
			{
				// Inflating with a null parent means the layout params of the row layout's root
				// are ignored.
				convertView = mInflater.inflate(R.layout.productitem, null);
				holder = new ViewHolder();
				holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
				holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
				holder.lblPrice = (TextView) convertView.findViewById(R.id.lblPrice);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			ProductItem item = ProductsList.get().getItem(position);
			String imgprod = item.getImage();
			// The image view is tagged with the URL this row now shows, so the tag changes
			// whenever a recycled row is rebound to another product.
			holder.imgProduct.setTag(imgprod);
			imageloader.DisplayImage(imgprod, activity, holder.imgProduct);
			holder.lblName.setText(item.getName());
			// Price and currency are joined with a space; for example, "12.99" and "EUR" give
			// "12.99 EUR".
			holder.lblPrice.setText(item.getPrice() + " " + item.getCurrency());
			return convertView;
		}

		static class ViewHolder
		{
			ImageView imgProduct;
			TextView lblName;
			TextView lblPrice;
		}
	}
}
