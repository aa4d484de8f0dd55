/*
 * Makes the app's HTTP requests with HttpURLConnection. Every connection comes from open, with a
 * 15-second connect timeout and a 30-second read timeout. The text calls pass the connection to
 * readBody, while exeRequest hands back the open stream wrapped in an HttpEntity. Failures are
 * printed and returned as null rather than thrown, so each caller has to check for null.
 */
package com.dorrovik.pose.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP calls of the app. The text calls answer the reply body, or null when the request fails or
 * the server answers with an error status.
 */
public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static String doGetRequest(String url) {
		try {
			return readBody(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String doPostRequest(URI uri, List<BasicNameValuePair> pairs) {
		try {
			return post(uri, pairs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String post(URI uri, List<BasicNameValuePair> pairs) throws Exception {
		HttpURLConnection conn = open(uri.toString());
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The pairs are form-encoded as UTF-8, which yields plain ASCII, so the byte length
		// declared below equals the encoded length. A three-byte character in a value becomes nine
		// bytes of %XX.
		byte[] body = URLEncodedUtils.format(pairs, "UTF-8").getBytes("UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(body);
		} finally {
			os.close();
		}
		// readBody also disconnects, so the connection is not used again after this call.
		return readBody(conn);
	}

	/**
	 * The same form POST; an https address goes through the platform's TLS.
	 */
	public static String doPostWithHttps(URI uri, List<BasicNameValuePair> pairs) {
		return doPostRequest(uri, pairs);
	}

	/**
	 * GET whose body is read by the caller as a stream (downloads). Null on failure.
	 */
	public static HttpEntity exeRequest(String url) {
		try {
			HttpURLConnection conn = open(url);
			// Any status outside 200 to 299 gives null; for example, 304 and 404 both count as
			// failure.
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			// The connection is left open so the caller can read the stream, and closing that
			// stream is then the caller's job. The length is -1 when the server sends none.
			return new InputStreamEntity(conn.getInputStream(), conn.getContentLength());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) {
		InputStream is = null;
		try {
			// Integer division by 100 keeps only the class of the status: 200 and 206 give 2 and
			// 302 gives 3, so only 2xx bodies are read.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// The body is decoded as UTF-8 whatever charset the server names in its headers.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			// Runs on every path, including the early null return for a non-2xx status.
			conn.disconnect();
		}
	}
}
