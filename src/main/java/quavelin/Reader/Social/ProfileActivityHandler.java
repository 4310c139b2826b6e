/*
 * Runs on the looper it was created on; a msg_update message hands its Drawable to the activity's
 * setPicture, and any other message code is ignored.
 */
package quavelin.Reader.Social;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import quavelin.Reader.R;

/**
 * Shows the profile picture that loadPictureThread fetched.
 */
public class ProfileActivityHandler extends Handler {

	private final ProfileActivity activity;

	public ProfileActivityHandler(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.msg_update) {
			activity.setPicture((Drawable) message.obj);
		}
	}
}
