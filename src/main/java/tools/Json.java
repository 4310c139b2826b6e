package tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Calls a web-service URL and parses the answer as a JSON object.
 * The body is read as ISO-8859-1 unless another encoding is set.
 */
public class Json {

	public static final String UTF8 = "UTF-8";
	public static final String ISO = "ISO-8859-1";

	private static Json json;
	private volatile String encoding = ISO;

	private Json() {
	}

	public static Json get() {
		if (json == null) {
			json = new Json();
		}
		return json;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** The parsed answer, or null on any failure (network, HTTP error, not JSON). */
	public JSONObject executeJson(String url) {
		return executeJson(url, null);
	}

	/** As executeJson(url), the form parameters (name=value&...) sent as a POST body when not null. */
	public JSONObject executeJson(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes(ISO));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(new String(out.toByteArray(), encoding).trim());
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
