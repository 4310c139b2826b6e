package quavelin.Reader;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;

import stub.WebService;

/**
 * Each Robolectric test gets a new application, but the app's singletons are static: this clears
 * them (and the web-service stand-in's data) so that each test starts like a fresh install.
 * It also plays the host's part for sounds.
 */
public final class Fresh {

	private static final String[][] SINGLETONS = {
		{ "quavelin.Reader.QuavelinStorage", "storage", "activity" },
		{ "quavelin.Reader.SoundManager", "manager" },
		{ "tools.Geolocation", "geolocation" },
	};

	private Fresh() {
	}

	public static WebService start() {
		for (String[] entry : SINGLETONS) {
			try {
				Class<?> c = Class.forName(entry[0]);
				for (int i = 1; i < entry.length; i++) {
					Field f = c.getDeclaredField(entry[i]);
					f.setAccessible(true);
					f.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// the host's media framework: every sound the app loads plays for 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		WebService ws = WebService.get();
		ws.reset();
		return ws;
	}
}
