/*
 * Builds ShareActivity from intents like those the browser and the invitation screen send, and
 * checks what leaves it. E-mail and SMS text is made of the comment and a short address, Twitter
 * statuses are recorded in ws.twitter.statuses, and nothing is posted when the service refuses a
 * review. Posting to Twitter needs the linked flag and the token pair in QuavelinStorage before
 * the activity is set up.
 */
package quavelin.Reader.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quavelin.Reader.Social.SocialSteps.click;
import static quavelin.Reader.Social.SocialSteps.type;
import static quavelin.Reader.Social.SocialSteps.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import quavelin.Reader.Consts;
import quavelin.Reader.InvitActivity;
import quavelin.Reader.QuavelinStorage;
import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;
import stub.WebService;

/** Sharing a link by e-mail, SMS and Twitter; the invitation's text. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final String PAGE = "http://www.example.org/some/long/page.html";
	private WebService ws;

	@Before
	public void setUp() {
		ws = SocialSteps.fresh();
	}

	/** What BrowserActivity's share button sends. */
	private static Intent share() {
		// Describes a plain URL share: the same page as both raw data and URL, empty product
		// fields, no review, and extras shown.
		return new Intent().putExtra(Consts.RAW_DATA, PAGE).putExtra(Consts.TYPE, StringParserFactory.URL).putExtra(Consts.URL, PAGE)
				.putExtra(Consts.PROD_PRICE, "").putExtra(Consts.PROD_NAME, "").putExtra(Consts.PROD_IMG, "")
				.putExtra("addReview", false).putExtra("showExtra", true);
	}

	@Test
	public void emailAndSmsCarryTheCommentAndTheShortUrl() {
		// Kept outside the blocks so the two texts can be compared once both screens are closed.
		String mail;
		String sms;
		try (ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, share()).setup()) {
			type(c.get(), R.id.edComment, "Look");
			mail = click(c.get(), R.id.btnEmail).getStringExtra(Intent.EXTRA_TEXT);
		}
		// A separate screen for SMS, built from the same intent and given the same comment.
		try (ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, share()).setup()) {
			type(c.get(), R.id.edComment, "Look");
			sms = click(c.get(), R.id.btnSms).getStringExtra("sms_body");
		}
		// The comment, one space, then the short address: the host from the pattern followed by
		// one run of word characters.
		assertTrue(mail, mail.matches("Look http://bit\\.ly\\.example/\\w+"));
		// Both channels must send exactly the same text.
		assertEquals(mail, sms);
	}

	@Test
	public void publishWithTwitterPostsAStatus() throws Exception {
		// Built without setup, so the Twitter properties are written before the activity is
		// created.
		try (ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, share())) {
			QuavelinStorage.get(c.get()).setProperty(QuavelinStorage.twitter_linked, "1");
			QuavelinStorage.get(c.get()).setProperty(QuavelinStorage.twitter_token, "4242-at1");
			QuavelinStorage.get(c.get()).setProperty(QuavelinStorage.twitter_token_secret, "4242-at1s");
			c.setup();
			type(c.get(), R.id.edComment, "Great page");
			click(c.get(), R.id.btnadd);
			// Posting finishes after the click returns; waitFor runs the looper until a status
			// exists.
			waitFor(() -> !ws.twitter.statuses.isEmpty());
			assertTrue(ws.twitter.statuses.get(0), ws.twitter.statuses.get(0).matches("Great page http://bit\\.ly\\.example/\\w+"));
		}
	}

	@Test
	public void aRefusedReviewIsNotPublished() throws Exception {
		// the service refuses a review without a code, from the share screen and from the dialog
		Intent review = share().putExtra(Consts.RAW_DATA, "").putExtra("addReview", true);
		try (ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, review)) {
			QuavelinStorage.get(c.get()).setProperty(QuavelinStorage.twitter_linked, "1");
			QuavelinStorage.get(c.get()).setProperty(QuavelinStorage.twitter_token, "4242-at1");
			QuavelinStorage.get(c.get()).setProperty(QuavelinStorage.twitter_token_secret, "4242-at1s");
			c.setup();
			type(c.get(), R.id.edComment, "Refused");
			click(c.get(), R.id.btnadd);
			// A refused review leaves the share screen open.
			assertFalse(c.get().isFinishing());
			// The same refused review goes through the dialog, with its comment field filled and
			// its button clicked.
			new ShareDialog(c.get(), review.getExtras()).show(true, false);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.edComment)).setText("Refused");
			dialog.findViewById(R.id.btnadd).performClick();
		}
		// No properties are set here; the Twitter ones written above still hold in storage for
		// this test.
		try (ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, share()).setup()) {
			type(c.get(), R.id.edComment, "Published");
			click(c.get(), R.id.btnadd);
			waitFor(() -> !ws.twitter.statuses.isEmpty());
		}
		// Exactly one status exists and it is the published one, so neither refused try posted
		// anything.
		assertEquals(1, ws.twitter.statuses.size());
		assertTrue(ws.twitter.statuses.get(0), ws.twitter.statuses.get(0).startsWith("Published "));
	}

	@Test
	public void invitationTextReachesShareActivity() {
		try (ActivityController<InvitActivity> c = Robolectric.buildActivity(InvitActivity.class).setup()) {
			type(c.get(), R.id.edMessage, "Join me on Quavelin");
			Intent intent = click(c.get(), R.id.btnShare);
			assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
			try (ActivityController<ShareActivity> s = Robolectric.buildActivity(ShareActivity.class, intent).setup()) {
				// The message typed on the invitation screen reaches ShareActivity as the text
				// extra.
				assertEquals("Join me on Quavelin", s.get().getIntent().getStringExtra("text"));
			}
		}
	}
}
