package stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the web-service stand-in (see WebService): Twitter's OAuth and REST endpoints as twitter4j
 * 2.2.6 calls them (host api.twitter.example, reached through the twitter4j.* system properties),
 * and its profile images (host twimg.example). One user, who approves every app at once.
 */
public final class TwitterService {

	public static final long USER_ID = 4242;
	public static final String SCREEN_NAME = "neo_tw";
	private static final String HOST = "api.twitter.example";
	private static final String IMAGE = "http://twimg.example/profile_images/" + USER_ID + "/" + SCREEN_NAME + "_normal.png";
	// a 1x1 PNG
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** Every status posted, in order. */
	public final List<String> statuses = new ArrayList<String>();
	// request token -> its callback; verifier -> request token
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private int next;

	void register(WebService ws) {
		ws.route(HOST, "/oauth/request_token", req -> {
			String token = "rt" + next++;
			callbacks.put(token, req.param("oauth_callback"));
			return "oauth_token=" + token + "&oauth_token_secret=" + token + "s&oauth_callback_confirmed=true";
		});
		// the user approves at once; the page sends the browser back to the app's callback
		ws.route(HOST, "/oauth/authorize", req -> {
			String token = req.param("oauth_token");
			if (!callbacks.containsKey(token)) {
				return new WebService.Response(401, "text/plain", "Invalid request token".getBytes());
			}
			String verifier = "v" + next++;
			verifiers.put(verifier, token);
			String back = callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
			return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back + "\"></head>"
					+ "<body><a href=\"" + back + "\">" + SCREEN_NAME + "</a></body></html>";
		});
		ws.route(HOST, "/oauth/access_token", req -> {
			if (verifiers.remove(req.param("oauth_verifier")) == null) {
				return new WebService.Response(401, "text/plain", "Invalid oauth_verifier".getBytes());
			}
			String token = USER_ID + "-at" + next++;
			return "oauth_token=" + token + "&oauth_token_secret=" + token + "s&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME;
		});
		ws.route(HOST, "/1/account/verify_credentials.json", req -> user().toString());
		ws.route(HOST, "/1/users/profile_image/" + SCREEN_NAME + ".json", req -> redirect(IMAGE));
		ws.route(HOST, "/1/statuses/update.json", req -> {
			statuses.add(req.param("status"));
			return new JSONObject().put("id", statuses.size()).put("text", req.param("status"))
					.put("created_at", "Mon Jan 02 10:00:00 +0000 2012").put("user", user()).toString();
		});
		ws.route("twimg.example", "/profile_images/", req -> PNG);
	}

	void reset() {
		statuses.clear();
		callbacks.clear();
		verifiers.clear();
	}

	private static JSONObject user() throws Exception {
		return new JSONObject().put("id", USER_ID).put("screen_name", SCREEN_NAME).put("name", "Neo")
				.put("profile_image_url", IMAGE).put("created_at", "Mon Jan 02 10:00:00 +0000 2012");
	}

	/** A 302 to url. */
	private static WebService.Response redirect(String url) {
		WebService.Response r = new WebService.Response(302, "text/plain", url.getBytes());
		r.headers.put("Location", url);
		return r;
	}
}
