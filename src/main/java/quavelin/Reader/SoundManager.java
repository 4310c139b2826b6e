/*
 * Plays a short sound from a raw resource through one shared MediaPlayer, gated by the sound
 * setting in QuavelinStorage. get keeps a single instance and points it at the latest Activity.
 * loadSound must run before playSound, which does nothing when sound is off or loading failed.
 */
package quavelin.Reader;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundManager {

	  /**
	   * The shared instance is created by the first get call.
	   */
	  private static SoundManager manager;
	  private MediaPlayer mediaPlayer;
	  private boolean playBeep;
	  private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
	  private Activity activity;
	  
	  public SoundManager(Activity act){
		  activity=act;
	  }
	  
	  /**
	   * Later calls with another Activity get the same instance, which then works for that
	   * Activity.
	   */
	  public static SoundManager get(Activity act) {
	    if (manager == null) {
	      manager = new SoundManager(act);
	    }
	    manager.activity = act;
	    return manager;
	  }
	  
	  public void loadSound(int id) {
		    // The setting is read only here, so a change made in settings takes effect at the next
		    // loadSound.
		    playBeep=QuavelinStorage.get(activity).soundEnabled();
		    mediaPlayer = null;
		    if (playBeep) {
		      // The volume keys then adjust the music stream, the same stream the beep is set to
		      // play on.
		      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		      mediaPlayer = new MediaPlayer();
		      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		      mediaPlayer.setOnCompletionListener(beepListener);

		      AssetFileDescriptor file = activity.getResources().openRawResourceFd(id);
		      try {
		        mediaPlayer.setDataSource(file.getFileDescriptor(),
		            file.getStartOffset(), file.getLength());
		        file.close();
		        mediaPlayer.setVolume(PhoneTools.BEEP_VOLUME, PhoneTools.BEEP_VOLUME);
		        mediaPlayer.prepare();
		      } catch (IOException ioe) {
		        // With no player left, playSound does nothing.
		        mediaPlayer = null;
		      }
		    }
		  }

		  public void playSound() {
		    if (playBeep && mediaPlayer != null) {
		      mediaPlayer.start();
		    }
		  }
		  
		  private static class BeepListener implements MediaPlayer.OnCompletionListener {
			    public void onCompletion(MediaPlayer mediaPlayer) {
			      // Rewinding when playback ends lets the next start play the sound from the
			      // beginning again.
			      mediaPlayer.seekTo(0);
			    }
		  }	  
}
