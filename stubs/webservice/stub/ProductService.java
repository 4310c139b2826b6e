package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the web-service stand-in (see WebService): stands in for the decode service's product
 * scripts (product_info, get_parsers, parse, get_urlcampaign, get_comments, post_comment), its trace
 * script (path "/_ws/" itself) and the product image server. Products, offers, campaigns and the
 * first comments come from catalog.properties beside this file.
 */
public final class ProductService {

	/** Comments per get_comments page. */
	public static final int PAGE_SIZE = 5;
	public static final String IMAGE_URL = "http://img.catalog.example/";

	private final Properties catalog = new Properties();
	/** Comments per code, newest first: {nick, rating, date, comment, image}. */
	private final Map<String, List<String[]>> comments = new HashMap<String, List<String[]>>();
	/** Parameters of every trace received, in order. */
	public final List<Map<String, String>> traces = new ArrayList<Map<String, String>>();

	ProductService() {
		try {
			// class path when stubs/webservice is a resource dir, else the file from the project dir
			InputStream in = ProductService.class.getResourceAsStream("catalog.properties");
			if (in == null) in = new FileInputStream("stubs/webservice/stub/catalog.properties");
			catalog.load(in);
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("catalog.properties", e);
		}
		reset();
	}

	void register(WebService ws) {
		ws.route("*", "/_ws/product_info.php", r -> productInfo(r.param("code")));
		ws.route("*", "/_ws/get_parsers.php", r -> parsers());
		ws.route("*", "/_ws/parse.php", r -> parse(r.param("code"), r.param("parser")));
		ws.route("*", "/_ws/get_urlcampaign.php", r -> campaign(r.param("code")));
		ws.route("*", "/_ws/get_comments.php", r -> comments(r.param("code"), r.param("page")));
		ws.route("*", "/_ws/post_comment.php", r -> post(r.param("code"), r.param("comment"), r.param("rating"), r.param("lynkeeid")));
		// traces: the service root itself; any other path is left to the other routes
		ws.route("*", "/_ws/", r -> r.path.equals("/_ws/") ? trace(r) : null);
		ws.route("img.catalog.example", "/", r -> png(r.path));
	}

	void reset() {
		traces.clear();
		comments.clear();
		for (String key : catalog.stringPropertyNames()) {
			if (key.startsWith("comment.")) {
				String[] k = key.split("\\.");
				String[] v = catalog.getProperty(key).split("\\|", 4);
				List<String[]> list = commentsOf(k[1]);
				while (list.size() < Integer.parseInt(k[2])) list.add(null);
				list.set(Integer.parseInt(k[2]) - 1, new String[] { v[0], v[1], v[2], v[3], IMAGE_URL + "user/" + v[0] + ".png" });
			}
		}
	}

	private List<String[]> commentsOf(String code) {
		List<String[]> list = comments.get(code);
		if (list == null) comments.put(code, list = new ArrayList<String[]>());
		return list;
	}

	private static String status(String status) throws Exception {
		return new JSONObject().put("status", status).toString();
	}

	/** Full record for a catalog product; company and rating only for another code of a known company. */
	private String productInfo(String code) throws Exception {
		String[] company = null;
		for (String key : catalog.stringPropertyNames()) {
			if (key.startsWith("company.") && code.startsWith(key.substring(8))) company = catalog.getProperty(key).split("\\|");
		}
		String p = "product." + code + ".";
		boolean known = catalog.containsKey(p + "reference");
		if (!known && company == null) return status("NOT_FOUND");
		List<String[]> list = commentsOf(code);
		int sum = 0;
		for (String[] c : list) sum += Integer.parseInt(c[1]);
		JSONObject js = new JSONObject().put("status", "OK")
				.put("gs1_company", company == null ? "" : company[0]).put("gs1_url", company == null ? "" : company[1])
				.put("rating", String.valueOf(list.isEmpty() ? 0 : Math.round((float) sum / list.size())))
				.put("rates", String.valueOf(list.size()));
		if (known) {
			for (String f : new String[] { "reference", "brand", "color", "familly", "description", "details" }) {
				js.put(f, catalog.getProperty(p + f, ""));
			}
			js.put("image", IMAGE_URL + code + ".png");
		}
		return js.toString();
	}

	private String parsers() throws Exception {
		JSONArray list = new JSONArray();
		for (String parser : catalog.getProperty("parsers").split(",")) list.put(new JSONObject().put("parser", parser));
		return new JSONObject().put("status", "OK").put("parsers", list).toString();
	}

	/** The offers one parser finds for a code (none for a code it does not sell). */
	private String parse(String code, String parser) throws Exception {
		if (!("," + catalog.getProperty("parsers") + ",").contains("," + parser + ",")) return status("UNKNOWN_PARSER");
		JSONArray items = new JSONArray();
		String offer = catalog.getProperty("offer." + code + "." + parser);
		if (offer != null) {
			String[] o = offer.split("\\|");
			items.put(new JSONObject().put("price", o[0]).put("currency", o[1]).put("name", o[2]).put("url", o[3])
					.put("img", IMAGE_URL + "offer/" + parser + "/" + code + ".png"));
		}
		return new JSONObject().put("status", "OK").put("items", items).toString();
	}

	private String campaign(String code) throws Exception {
		String url = catalog.getProperty("campaign." + code);
		return url == null ? status("NO_CAMPAIGN") : new JSONObject().put("status", "OK").put("url", url).toString();
	}

	/** Page n (from 0) of a code's comments, newest first. */
	private String comments(String code, String page) throws Exception {
		List<String[]> list = commentsOf(code);
		JSONArray items = new JSONArray();
		int from = Integer.parseInt(page.isEmpty() ? "0" : page) * PAGE_SIZE;
		for (int i = Math.max(from, 0); i < list.size() && i < from + PAGE_SIZE; i++) {
			String[] c = list.get(i);
			items.put(new JSONObject().put("user", c[0]).put("rating", c[1]).put("date", c[2]).put("comment", c[3]).put("image_profile", c[4]));
		}
		return new JSONObject().put("status", "OK").put("comments", items).toString();
	}

	/** Adds a comment (rating 0 to 5) in front of the code's list; the product's rating and rates follow. */
	private String post(String code, String comment, String rating, String lynkeeid) throws Exception {
		int rate;
		try {
			rate = Integer.parseInt(rating);
		} catch (NumberFormatException e) {
			rate = -1;
		}
		if (code.isEmpty() || lynkeeid.isEmpty() || rate < 0 || rate > 5) return status("KO");
		String nick = "user" + lynkeeid;
		commentsOf(code).add(0, new String[] { nick, String.valueOf(rate), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), comment,
				IMAGE_URL + "user/" + nick + ".png" });
		return status("OK");
	}

	private String trace(WebService.Request r) throws Exception {
		traces.add(new HashMap<String, String>(r.params));
		return status("OK");
	}

	/** A 16x16 PNG in a colour taken from the path. Sent as octet-stream: URL.getContent() then gives the stream. */
	private static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() | 0x404040;
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
