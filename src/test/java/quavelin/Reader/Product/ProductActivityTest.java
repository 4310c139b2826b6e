/*
 * Robolectric tests drive the product screen from a scanned code against the answers of
 * stub.WebService. open() builds ProductActivity with the code and its symbology, and drain() lets
 * the background lookups and the UI updates they post finish, so title, best price, offer count,
 * stars and review count are already filled in. Most tests then click a panel, take the Intent it
 * started and build the next screen from that Intent, so each screen is checked with the extras
 * the product screen really sends. Others cover an unknown code, a campaign code, reserved URL
 * characters and late answers.
 */
package quavelin.Reader.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import quavelin.Reader.Bookmark.BookmarkItem;
import quavelin.Reader.BrowserActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.Product.Review.ReviewActivity;
import quavelin.Reader.Social.ShareActivity;
import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

	/**
	 * EAN is the code the web stub answers as a catalog product, and TITLE is the title it returns
	 * for it, which also starts the history entry.
	 */
	static final String EAN = "3017620422003";
	static final String TITLE = "Hazelnut Cocoa Spread 400 g";

	@Before
	public void setUp() {
		WebService.get().reset();
		// Clearing QuavelinStorage's static storage and activity keeps a store opened under an
		// earlier test's activity from being reused, so the history read here holds only this
		// test's scans.
		ReflectionHelpers.setStaticField(QuavelinStorage.class, "storage", null);
		ReflectionHelpers.setStaticField(QuavelinStorage.class, "activity", null);
	}

	/** Waits for the queued AsyncTasks and runs what they posted, a few rounds (info, prices, stars). */
	static void drain() throws Exception {
		// Each round waits for the background work, then runs what it posted; a posted result may
		// queue the next lookup, so one round per stage is needed and five leaves a margin.
		for (int i = 0; i < 5; i++) {
			waitForTasks();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for the queued AsyncTasks' background work alone: what they posted is not run. */
	static void waitForTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in submission order, so this countDown runs only
		// after every task queued before it has finished its background work.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The 20 s bound turns a stuck background task into a test failure instead of a hang.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	static ActivityController<ProductActivity> open(String code) throws Exception {
		// The code goes under "result" and its symbology under "bctype", the extras the product
		// screen is opened with here.
		Intent intent = new Intent().putExtra("result", code).putExtra("bctype", "EAN13");
		// setup() runs the whole launch lifecycle, so the lookups are already queued when drain()
		// waits for them.
		ActivityController<ProductActivity> c = Robolectric.buildActivity(ProductActivity.class, intent).setup();
		drain();
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes and returns the oldest Intent the activity started, or
		// null when it started none.
		return shadowOf(a).getNextStartedActivity();
	}

	static BookmarkItem[] history(Activity a) {
		return QuavelinStorage.get(a).getList(QuavelinStorage.TB_HISTORIC);
	}

	@Test
	public void catalogEanShowsProductBestPriceStarsAndHistory() throws Exception {
		// Closing the controller at the end of the try block destroys the activity even when an
		// assert fails.
		try (ActivityController<ProductActivity> c = open(EAN)) {
			ProductActivity a = c.get();
			assertEquals(TITLE, text(a, R.id.lblTitle));
			// 2.95 EUR is the cheapest of the three offers listed in the prices test, and
			// lblcountprice holds that count, 3.
			assertEquals("2.95 EUR", text(a, R.id.lblPrice));
			assertEquals("3", text(a, R.id.lblcountprice));
			// The expected label keeps its leading space.
			assertEquals(" Spreads of Alba SA", text(a, R.id.lblGS1));
			assertEquals("7", text(a, R.id.lblcountreview));
			int[] stars = { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 };
			for (int i = 0; i < 5; i++) {
				ImageView star = a.findViewById(stars[i]);
				// Four full stars then one empty: getCreatedFromResId tells which drawable
				// resource each ImageView was given.
				assertEquals(i < 4 ? R.drawable.fullstar : R.drawable.emptystar, shadowOf(star.getDrawable()).getCreatedFromResId());
			}
			BookmarkItem[] h = history(a);
			assertEquals(1, h.length);
			// The history entry joins the title and the best price with one space.
			assertEquals(TITLE + " 2.95 EUR", h[0].getDisplay());
			// The first recorded product lookup must carry the code exactly as scanned.
			assertEquals(EAN, WebService.get().products.traces.get(0).get("code"));
		}
	}

	@Test
	public void pricesListIsCheapestFirstAndOpensAnOffer() throws Exception {
		try (ActivityController<ProductActivity> c = open(EAN)) {
			// Building the prices screen from the Intent the click started checks the extras the
			// product screen passes along.
			Intent prices = click(c.get(), R.id.layprices);
			try (ActivityController<InternetPricesActivity> p = Robolectric.buildActivity(InternetPricesActivity.class, prices).setup()) {
				ListView list = p.get().findViewById(R.id.list);
				String[] expected = { "2.95 EUR", "3.10 EUR", "3.49 EUR" };
				assertEquals(3, list.getAdapter().getCount());
				for (int i = 0; i < 3; i++) {
					View row = list.getAdapter().getView(i, null, list);
					assertEquals(expected[i], ((TextView) row.findViewById(R.id.lblPrice)).getText().toString());
				}
				// Position 2 is the third and dearest row, 3.49 EUR; its offer opens in the in-app
				// BrowserActivity with the link under "url".
				list.performItemClick(null, 2, 2);
				Intent offer = shadowOf(p.get()).getNextStartedActivity();
				assertEquals(BrowserActivity.class.getName(), offer.getComponent().getClassName());
				assertEquals("http://shopa.example/p/3017620422003", offer.getStringExtra("url"));
			}
		}
	}

	@Test
	public void detailsShowKeyValueRows() throws Exception {
		try (ActivityController<ProductActivity> c = open(EAN)) {
			Intent info = click(c.get(), R.id.layInfo);
			try (ActivityController<ProductDetailsActivity> d = Robolectric.buildActivity(ProductDetailsActivity.class, info).setup()) {
				assertEquals(TITLE, text(d.get(), R.id.lblTitle));
				LinearLayout rows = d.get().findViewById(R.id.layDetails);
				// Index 0 is not a detail row, so the first key/value pair sits at index 1, each
				// row holding the caption and then the value.
				assertEquals(8, rows.getChildCount());
				LinearLayout first = (LinearLayout) rows.getChildAt(1);
				assertEquals("Net weight (g)", ((TextView) first.getChildAt(0)).getText().toString());
				assertEquals("400", ((TextView) first.getChildAt(1)).getText().toString());
			}
		}
	}

	@Test
	public void detailsSkipIncompleteEntries() {
		// Entries split on ';': "b" has no '=' and "=5" has an empty key, so both are dropped,
		// while "c=2=3" keeps key c with the last part, 3, as its value.
		Intent intent = new Intent().putExtra("title", "T").putExtra("color", "").putExtra("brand", "").putExtra("description", "")
				.putExtra("details", "a=1;b;=5;c=2=3").putExtra("image", "");
		try (ActivityController<ProductDetailsActivity> d = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup()) {
			// ProductsDetailsList is the shared list the details screen fills, so it is read
			// directly.
			assertEquals(2, ProductsDetailsList.get().count());
			assertEquals("a", ProductsDetailsList.get().getItem(0).getCaract());
			assertEquals("1", ProductsDetailsList.get().getItem(0).getValue());
			assertEquals("c", ProductsDetailsList.get().getItem(1).getCaract());
			assertEquals("3", ProductsDetailsList.get().getItem(1).getValue());
			// An empty description hides its whole section.
			assertEquals(View.GONE, d.get().findViewById(R.id.laydescription).getVisibility());
		}
	}

	@Test
	public void detailsScreenIsUpWhileTheImageIsOnItsWay() throws Exception {
		CountDownLatch up = new CountDownLatch(1), asked = new CountDownLatch(1);
		// this image server answers only once the screen is up, or gives up after 5 s
		WebService.get().route("slow.img.example", "/", r -> { if (up.await(5, TimeUnit.SECONDS)) asked.countDown(); return null; });
		Intent intent = new Intent().putExtra("title", "T").putExtra("color", "").putExtra("brand", "").putExtra("description", "")
				.putExtra("details", "").putExtra("image", "http://slow.img.example/p.png");
		// If setup() fetched the image on the main thread, the handler would wait 5 s for a
		// countDown that only comes after setup() returns, give up without counting asked, and the
		// await below would fail.
		try (ActivityController<ProductDetailsActivity> d = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup()) {
			up.countDown();
			assertTrue(asked.await(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void reviewsListAndLoadPageTwoOnScroll() throws Exception {
		try (ActivityController<ProductActivity> c = open(EAN)) {
			Intent see = click(c.get(), R.id.layseereview);
			try (ActivityController<ReviewActivity> r = Robolectric.buildActivity(ReviewActivity.class, see).setup()) {
				// drain() loads the first page of reviews.
				drain();
				ListView list = r.get().findViewById(R.id.list);
				assertEquals(5, list.getAdapter().getCount());
				assertEquals("5", text(r.get(), R.id.lblcountreview));
				ListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
				// The listener is called by hand: idle state, then first visible 0, five visible
				// out of five, so the last row shows and the next page is asked for.
				scroll.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
				scroll.onScroll(list, 0, 5, 5);
				// a layout pass while page 2 is fetched sees the list the adapter last announced
				waitForTasks();
				// Moving the bottom edge by one pixel makes the layout pass real rather than a
				// no-op.
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
				drain();
				// 7 rows is the first page of 5 plus 2 from the second page.
				assertEquals(7, list.getAdapter().getCount());
				// The second page is requested as page=1, so pages count from 0.
				assertTrue(WebService.get().requests.contains("http://decode.scanservice.example/_ws/get_comments.php?code=" + EAN + "&page=1"));
			}
		}
	}

	@Test
	public void codeWithSpaceAndAmpersandReachesTheServicesWhole() throws Exception {
		// The reviews screen is opened straight from these extras, beside the product screen, so
		// its request is sent too.
		Intent reviews = new Intent().putExtra("result", "R&D 42").putExtra("rates", "0");
		try (ActivityController<ProductActivity> c = open("R&D 42");
				ActivityController<ReviewActivity> r = Robolectric.buildActivity(ReviewActivity.class, reviews).setup()) {
			drain();
			// Joining all requests gives the assert message the full list when a match is missing.
			String sent = String.join("\n", WebService.get().requests);
			// product info, each price parser, reviews: the stand-in reads the code back as "R&D 42"
			for (String request : new String[] { "/product_info.php?code=R%26D+42&", "&code=R%26D+42&parser=", "/get_comments.php?code=R%26D+42&" }) {
				assertTrue(sent, sent.contains(request));
			}
		}
	}

	@Test
	public void addReviewPostsAndReloadsTheCount() throws Exception {
		try (ActivityController<ProductActivity> c = open(EAN)) {
			Intent add = click(c.get(), R.id.layaddreview);
			try (ActivityController<ShareActivity> s = Robolectric.buildActivity(ShareActivity.class, add).setup()) {
				((RatingBar) s.get().findViewById(R.id.ratingbar)).setRating(5);
				((TextView) s.get().findViewById(R.id.edComment)).setText("Lovely");
				// A 5-star rating with a comment is posted, and the form answers RESULT_OK and
				// closes.
				s.get().findViewById(R.id.btnadd).performClick();
				assertEquals(Activity.RESULT_OK, shadowOf(s.get()).getResultCode());
				assertTrue(s.get().isFinishing());
			}
			// Delivering RESULT_OK for the add Intent to the product screen makes it reload the
			// review count, which drain() lets finish: 7 + 1 = 8.
			shadowOf(c.get()).receiveResult(add, Activity.RESULT_OK, null);
			drain();
			assertEquals("8", text(c.get(), R.id.lblcountreview));
		}
	}

	@Test
	public void unknownEanShowsNoResult() throws Exception {
		try (ActivityController<ProductActivity> c = open("1234567890128")) {
			ProductActivity a = c.get();
			// The no-result text is the no_result_found string, " : " and the code, and the same
			// text is logged as the history entry.
			String none = a.getString(R.string.no_result_found) + " : 1234567890128";
			assertEquals(View.VISIBLE, a.findViewById(R.id.laynoresult).getVisibility());
			assertEquals(none, text(a, R.id.lblSearchInprogress));
			assertEquals(none, history(a)[0].getDisplay());
		}
	}

	@Test
	public void campaignEanOpensTheCampaign() throws Exception {
		try (ActivityController<ProductActivity> c = open("7612345678900")) {
			// A campaign code makes the screen start an ACTION_VIEW on the campaign link and
			// finish instead of showing a product.
			Intent next = shadowOf(c.get()).getNextStartedActivity();
			assertTrue(c.get().isFinishing());
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals("http://campaign.catalog.example/spring?code=7612345678900", next.getDataString());
		}
	}

	@Test
	public void campaignOpensWhenTheServiceAnswersAfterThePageIsUp() throws Exception {
		Intent intent = new Intent().putExtra("result", "7612345678900").putExtra("bctype", "EAN13");
		ActivityController<ProductActivity> c;
		// Holding the stub's monitor through setup() keeps every request from being answered until
		// the page is up, so the campaign answer can only arrive late.
		synchronized (WebService.get()) { // the stand-in answers each request under this lock: it stalls until setup() is done
			c = Robolectric.buildActivity(ProductActivity.class, intent).setup();
		}
		try {
			drain();
			assertEquals("http://campaign.catalog.example/spring?code=7612345678900", shadowOf(c.get()).getNextStartedActivity().getDataString());
		} finally {
			// Closing in finally destroys the activity even when the assert fails.
			c.close();
		}
	}
}
