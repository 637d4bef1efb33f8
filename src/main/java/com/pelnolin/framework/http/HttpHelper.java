package com.pelnolin.framework.http;

import com.google.gson.Gson;
import com.pelnolin.framework.local.StreamConverts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends requests over HttpURLConnection and returns the raw answer body; errors are thrown.
 */
public class HttpHelper {

	/**
	 * 15 seconds for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * One Gson shared by all callers; Gson is thread-safe.
	 */
	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

	/** The request's params as a url-encoded form. */
	private static String encodeParams(Request request) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
			// & goes only between pairs, never before the first.
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Names and values are both encoded, e.g. a space becomes + and & becomes %26.
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** The request's url with its params joined as a query; the request is left as it is. */
	public static String jointGetUrl(Request request) throws IOException {
		String query = encodeParams(request);
		if (query.length() == 0) {
			return request.getUrl();
		}
		// An url that already has a query gets &, e.g. "a?x=1" with y=2 gives "a?x=1&y=2".
		return request.getUrl() + (request.getUrl().contains("?") ? "&" : "?") + query;
	}

	public static String post(Request request) throws IOException {
		HttpURLConnection conn = open(request.getUrl(), "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(encodeParams(request).getBytes("UTF-8"));
		// The body is fully written before read asks for the response.
		out.close();
		return read(conn);
	}

	/** GET or DELETE on the request's url joined with its params. */
	public static String downloadUrl(Request request, String method) throws IOException {
		return read(open(jointGetUrl(request), method));
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// Any code but 200, other 2xx codes included, throws without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				return StreamConverts.readIt(in);
			} finally {
				in.close();
			}
		} finally {
			// The connection is released whether reading succeeds or throws.
			conn.disconnect();
		}
	}
}
