/*
 * Sends GET or form-encoded POST requests and returns the response body decoded as UTF-8. Both
 * paths build parameters through toQueryString and read the reply through read, which disconnects
 * afterwards.
 */
package net.quatenex.keel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具，参数按Map的顺序发送，返回响应体
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";

	public static String httpGet(String url, Map<String, String> params) throws IOException {
		String query = toQueryString(params);
		if (query.length() > 0) {
			// Joins with '&' when the URL already has a query. Example: /p?a=1 plus {b: "x y"}
			// gives /p?a=1&b=x+y.
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	public static String httpPost(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// setDoOutput must come before getOutputStream, or the connection will not send a body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(toQueryString(params).getBytes(CHARSET));
		} finally {
			// The body is closed before read, so the request is complete when the response is
			// requested.
			out.close();
		}
		return read(conn);
	}

	private static String toQueryString(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A null map gives an empty string, so no query or body is sent. Pairs follow the map's
		// own iteration order.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded as UTF-8, so a space becomes '+'. A null value
				// is sent as the text null.
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// For an error status, HttpURLConnection's getInputStream throws IOException, which
		// reaches the caller.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// The bytes are decoded as UTF-8 whatever charset the response declares.
			return new String(out.toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}
}
