package quavelin.Reader.Social;

/**
 * The app's Twitter keys and the address Twitter's authorize page sends the user back to.
 */
public class TwitterConst {

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String CALLBACK_URL = "quavelin-twitter://callback";
}
