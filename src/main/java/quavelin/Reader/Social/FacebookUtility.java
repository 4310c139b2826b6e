package quavelin.Reader.Social;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/**
 * The Facebook session shared by the profile and share screens (ProfileActivity sets it up).
 */
public class FacebookUtility {

	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
}
