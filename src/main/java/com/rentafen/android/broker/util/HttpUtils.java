package com.rentafen.android.broker.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A GET, or a POST of url-encoded form fields, to one URL of the API. A request that fails
 * gives an empty body, which the callers' JSON parsing turns into their error path.
 */
public class HttpUtils {

	private String url;

	private StringBuilder form = new StringBuilder();

	public HttpUtils(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		try {
			form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String runGet() {
		return run(null);
	}

	public String runPost() {
		return run(form.toString().getBytes());
	}

	private String run(byte[] body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			return read(connection.getInputStream());
		} catch (IOException e) {
			return "";
		}
	}

	/** Reads a response body to its end as UTF-8 text. */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	/** Copies the stream to its end into out, and closes it. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
