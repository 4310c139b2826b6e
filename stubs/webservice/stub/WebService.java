package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to (the decode web service, the push server, the URL shortener,
 * Twitter's OAuth/REST endpoints, product images): one in-process HTTP server on 127.0.0.1.
 * The JVM's http.proxyHost/http.proxyPort point the app's plain-http requests here; the server reads the
 * absolute URL of each request and hands it to the route registered for its host and path.
 * Each area (ProductService, AccountService, PushService, TwitterService) keeps its own data.
 */
public final class WebService {

	public static final int PORT = 18089;

	/** One request as the routes see it: host, path, and query + form parameters merged. */
	public static final class Request {
		public String method;
		public String host;
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] body = new byte[0];

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** What a route answers; a String or byte[] result from a route is taken as 200 text/html. */
	public static final class Response {
		public final int status;
		public final String type;
		public final byte[] body;
		public final Map<String, String> headers = new HashMap<String, String>();

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public interface Route {
		Object handle(Request request) throws Exception;
	}

	private static WebService instance;

	private final HttpServer server;
	private final List<String[]> keys = new ArrayList<String[]>();
	private final List<Route> routes = new ArrayList<Route>();
	/** Every URL received, in order. */
	public final List<String> requests = new ArrayList<String>();

	public final ProductService products = new ProductService();
	public final AccountService accounts = new AccountService();
	public final PushService push = new PushService();
	public final TwitterService twitter = new TwitterService();

	private WebService() throws Exception {
		HttpServer created;
		try {
			created = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (java.net.BindException e) {
			// another run holds the port: take a free one and point the proxy setting at it
			created = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
			System.setProperty("http.proxyPort", String.valueOf(created.getAddress().getPort()));
		}
		server = created;
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "webservice-stub");
			t.setDaemon(true);
			return t;
		}));
		products.register(this);
		accounts.register(this);
		push.register(this);
		twitter.register(this);
		server.start();
	}

	/** Starts the server once for the whole JVM and gives it back. */
	public static synchronized WebService get() {
		if (instance == null) {
			try {
				instance = new WebService();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	/** Routes requests for host (or "*" for any host) whose path starts with pathPrefix. */
	public void route(String host, String pathPrefix, Route route) {
		keys.add(new String[] { host, pathPrefix });
		routes.add(route);
	}

	/** Forgets every area's data, so that each test starts from the catalog alone. */
	public synchronized void reset() {
		requests.clear();
		products.reset();
		accounts.reset();
		push.reset();
		twitter.reset();
	}

	private void serve(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			Request req = new Request();
			req.method = ex.getRequestMethod();
			req.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			if (req.host != null && req.host.contains(":")) {
				req.host = req.host.substring(0, req.host.indexOf(':'));
			}
			req.path = uri.getRawPath();
			parse(uri.getRawQuery(), req.params);
			req.body = readAll(ex.getRequestBody());
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(req.body, StandardCharsets.ISO_8859_1), req.params);
			}
			Object result = null;
			synchronized (this) {
				requests.add("http://" + req.host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
				for (int i = 0; i < routes.size() && result == null; i++) {
					String[] key = keys.get(i);
					if ((key[0].equals("*") || key[0].equals(req.host)) && req.path.startsWith(key[1])) {
						result = routes.get(i).handle(req);
					}
				}
			}
			Response resp;
			if (result instanceof Response) {
				resp = (Response) result;
			} else if (result instanceof byte[]) {
				resp = new Response(200, "application/octet-stream", (byte[]) result);
			} else if (result != null) {
				resp = new Response(200, "text/html; charset=ISO-8859-1", result.toString().getBytes(StandardCharsets.ISO_8859_1));
			} else {
				resp = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.ISO_8859_1));
			}
			ex.getResponseHeaders().set("Content-Type", resp.type);
			for (Map.Entry<String, String> h : resp.headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(resp.body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "ISO-8859-1"), URLDecoder.decode(v, "ISO-8859-1"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
