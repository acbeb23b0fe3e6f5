/*
 * Builds a multipart/form-data POST by hand. Callers add text fields, set the file's field name
 * and the target URL, and then call upload. The fields go out in the order they were added, each
 * as its own part, followed by the file as an octet-stream part that carries the file's own name,
 * and then the closing boundary. The response body is read back as UTF-8 text.
 */
package com.rentafen.android.broker.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts form fields and one file to a URL as multipart/form-data.
 */
public class HttpFileUpload {

	private static final String BOUNDARY = "----rentafenUploadBoundary";

	private File file;

	/**
	 * LinkedHashMap keeps insertion order, so parts are written in the order they were added;
	 * adding the same name again replaces the earlier value.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	private String filename;

	private String actionUrl;

	public HttpFileUpload(File file) {
		this.file = file;
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	/** The name of the form field the file is sent under. */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	/** Posts the fields and the file, and returns the response body. */
	public String upload() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(actionUrl).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = connection.getOutputStream();
		for (Map.Entry<String, String> param : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filename
				+ "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// HttpUtils.copy closes the file stream once it has copied it.
		HttpUtils.copy(new FileInputStream(file), out);
		// The leading CRLF ends the file part, and the two trailing dashes mark the last boundary.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Unlike HttpUtils.run, a failure here reaches the caller as an IOException instead of
		// becoming an empty string.
		return HttpUtils.read(connection.getInputStream());
	}
}
