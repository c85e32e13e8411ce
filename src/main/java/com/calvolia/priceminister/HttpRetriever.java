/*
 * Sends HTTP requests with a 20-second connect and read timeout and reads each reply body as UTF-8
 * text. retrieve only opens and reads. executeMultipartPost first compresses the bitmap to JPEG in
 * memory, then posts it as the single part of a multipart body. Both go through open and readBody.
 */
package com.calvolia.priceminister;

import android.graphics.Bitmap;

import com.calvolia.priceminister.util.ALog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches web service answers over HTTP. Every method answers the response body as a String, or
 * null when the request fails, which the parsers then turn into a null result.
 */
public class HttpRetriever {

	/**
	 * In milliseconds, so 20000 is 20 seconds for connecting and the same for each read.
	 */
	private static final int TIMEOUT = 20000;
	private static final String BOUNDARY = "----priceministerBoundary";

	public String retrieve(String url) {
		try {
			HttpURLConnection connection = open(url);
			return readBody(connection);
		} catch (Exception e) {
			ALog.e(this, "retrieve()", e);
			return null;
		}
	}

	/**
	 * Posts the photo as a JPEG file in a multipart/form-data request.
	 */
	public String executeMultipartPost(String url, Bitmap bitmap) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// Quality 75 out of 100. Compressing before open means a compression failure never
			// opens a connection.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, jpeg);

			HttpURLConnection connection = open(url);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = connection.getOutputStream();
			// CRLF ends each header line, and a blank line comes before the JPEG bytes. ISO-8859-1
			// writes each character as one byte.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"photo.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(jpeg.toByteArray());
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("ISO-8859-1"));
			// Closing ends the request body before readBody asks for the response.
			out.close();
			return readBody(connection);
		} catch (Exception e) {
			ALog.e(this, "executeMultipartPost()", e);
			return null;
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private String readBody(HttpURLConnection connection) throws Exception {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				body.write(chunk, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when reading throws, so the connection is released before the exception
			// reaches the caller's catch.
			connection.disconnect();
		}
	}
}
