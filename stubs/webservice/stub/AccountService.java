/*
 * Keeps accounts in memory keyed by the lynkeeid it hands out (100, 101 and so on after a reset)
 * and serves each script and the shortener through WebService.route with JSON answers. A bookmark
 * is identified by its date and data, so sending the same pair again overwrites it.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the web-service stand-in (see WebService): the accounts of the decode service's scripts
 * (registermail, loginmail, set_account, change_pwd, linkfb, linktw), each account's bookmarks
 * (send, get, delete, deleteall, rename), and the URL shortener ShareOn uses.
 */
public final class AccountService {

	/** One account as the service keeps it. */
	public static final class Account {
		public String lynkeeid, nick, email, password, image = "";
		public String facebookId = "", facebookToken = "", facebookName = "";
		public String twitterId = "", twitterName = "", twitterToken = "", twitterSecret = "";
		/** Bookmarks, each with the client's field names (tagtype, display, data, date, bctype, product_*). */
		public final List<Map<String, String>> bookmarks = new ArrayList<Map<String, String>>();
	}

	private static final String WS = "/_ws/";
	private static final String[][] BOOKMARK_FIELDS = { { "tagtype", "tagtype" }, { "display", "display" }, { "data", "data" },
			{ "date", "date" }, { "bctype", "bctype" }, { "product_name", "name" }, { "product_url", "url" },
			{ "product_image", "image" }, { "product_price", "price" } };

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> shortUrls = new LinkedHashMap<String, String>();
	private int nextId = 100;
	/** The next this many bookmark sends fail with a server error (a test sets it). */
	public int failSends;

	public Account byEmail(String email) {
		for (Account a : accounts.values()) {
			if (a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	void register(WebService ws) {
		ws.route("*", WS + "registermail.php", req -> {
			if (byEmail(req.param("email")) != null) {
				return status("ACCOUNT_EXISTS");
			}
			Account a = new Account();
			a.lynkeeid = String.valueOf(nextId++);
			a.nick = req.param("nick");
			a.email = req.param("email");
			a.password = req.param("password");
			accounts.put(a.lynkeeid, a);
			return profile(a);
		});
		ws.route("*", WS + "loginmail.php", req -> {
			Account a = byEmail(req.param("email"));
			return a != null && a.password.equals(req.param("password")) ? profile(a) : status("BAD_LOGIN");
		});
		ws.route("*", WS + "set_account.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			Account other = byEmail(req.param("email"));
			if (a == null || (other != null && other != a)) {
				return status(a == null ? "UNKNOWN_ACCOUNT" : "ACCOUNT_EXISTS");
			}
			a.email = req.param("email");
			a.nick = req.param("nick");
			return profile(a);
		});
		ws.route("*", WS + "change_pwd.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			if (a == null || !a.password.equals(req.param("oldpwd"))) {
				return status("BAD_PASSWORD");
			}
			a.password = req.param("newpwd");
			return status("OK");
		});
		ws.route("*", WS + "linkfb.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			if (a == null) {
				return status("UNKNOWN_ACCOUNT");
			}
			a.facebookId = req.param("facebookid");
			a.facebookToken = req.param("token");
			a.facebookName = (req.param("firstname") + " " + req.param("lastname")).trim();
			return profile(a);
		});
		ws.route("*", WS + "linktw.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			if (a == null) {
				return status("UNKNOWN_ACCOUNT");
			}
			a.twitterId = req.param("twid");
			a.twitterName = req.param("nick");
			a.twitterToken = req.param("token");
			a.twitterSecret = req.param("tokensecret");
			if (a.image.isEmpty()) {
				a.image = req.param("img");
			}
			return profile(a);
		});
		ws.route("*", WS + "send_bookmark.php", req -> {
			if (failSends > 0) {
				failSends--;
				return new WebService.Response(500, "text/plain", new byte[0]);
			}
			Account a = accounts.get(req.param("lynkeeid"));
			if (a == null) {
				return status("UNKNOWN_ACCOUNT");
			}
			// the same date and data is the same bookmark: sent again, it is replaced
			Map<String, String> b = find(a, req);
			if (b == null) {
				b = new LinkedHashMap<String, String>();
				a.bookmarks.add(b);
			}
			for (String[] f : BOOKMARK_FIELDS) {
				b.put(f[0], req.param(f[1]));
			}
			return status("OK");
		});
		ws.route("*", WS + "get_bookmarks.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			if (a == null) {
				return status("UNKNOWN_ACCOUNT");
			}
			JSONArray list = new JSONArray();
			for (Map<String, String> b : a.bookmarks) {
				list.put(new JSONObject(b));
			}
			// the client reads this answer as UTF-8
			byte[] body = new JSONObject().put("status", "OK").put("bookmarks", list).toString().getBytes(StandardCharsets.UTF_8);
			return new WebService.Response(200, "application/json; charset=UTF-8", body);
		});
		ws.route("*", WS + "delete_bookmark.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			return a != null && a.bookmarks.remove(find(a, req)) ? status("OK") : status("NOT_FOUND");
		});
		ws.route("*", WS + "deleteall_bookmark.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			if (a == null) {
				return status("UNKNOWN_ACCOUNT");
			}
			a.bookmarks.clear();
			return status("OK");
		});
		ws.route("*", WS + "rename_bookmark.php", req -> {
			Account a = accounts.get(req.param("lynkeeid"));
			Map<String, String> b = a == null ? null : find(a, req);
			if (b == null) {
				return status("NOT_FOUND");
			}
			b.put("display", req.param("display"));
			return status("OK");
		});
		// the URL shortener (bit.ly's v3 JSON shape)
		ws.route("api.bitly.example", "/v3/shorten", req -> {
			// Unlike bit.ly's v3 API, this checks no login, key or token, and a success answer
			// carries no status_txt or hash fields.
			String longUrl = req.param("longUrl");
			if (longUrl.isEmpty()) {
				return new JSONObject().put("status_code", 500).put("status_txt", "MISSING_ARG_URI").toString();
			}
			String shortUrl = shortUrls.get(longUrl);
			if (shortUrl == null) {
				shortUrl = "http://bit.ly.example/" + Integer.toString(1000 + shortUrls.size(), 36);
				shortUrls.put(longUrl, shortUrl);
			}
			return new JSONObject().put("status_code", 200)
					.put("data", new JSONObject().put("url", shortUrl).put("long_url", longUrl)).toString();
		});
	}

	void reset() {
		accounts.clear();
		shortUrls.clear();
		nextId = 100;
		failSends = 0;
	}

	private static Map<String, String> find(Account a, WebService.Request req) {
		for (Map<String, String> b : a.bookmarks) {
			if (b.get("date").equals(req.param("date")) && b.get("data").equals(req.param("data"))) {
				return b;
			}
		}
		return null;
	}

	private static String status(String status) throws Exception {
		return new JSONObject().put("status", status).toString();
	}

	/** The profile answer every account call gives (the nick HTML-escaped: the client unescapes it). */
	private static String profile(Account a) throws Exception {
		JSONObject js = new JSONObject();
		js.put("status", "OK").put("lynkeeid", a.lynkeeid).put("image_profile", a.image).put("email", a.email);
		js.put("nick", a.nick.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		js.put("facebook_linked", a.facebookId.isEmpty() ? "0" : "1").put("facebook_id", a.facebookId).put("facebook_token", a.facebookToken);
		js.put("twitter_linked", a.twitterId.isEmpty() ? "0" : "1").put("twitter_token", a.twitterToken)
				.put("twitter_token_secret", a.twitterSecret);
		return js.toString();
	}
}
