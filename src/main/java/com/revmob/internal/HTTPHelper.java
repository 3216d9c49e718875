/*
 * Sends one HTTP request per call and looks only at the status code: post sends a UTF-8 JSON body,
 * get sends none, and both go through send.
 */
package com.revmob.internal;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the ad server. Failures are logged and never thrown to the caller, which runs
 * these off the UI thread.
 */
public class HTTPHelper {

	public void post(String url, String payload) {
		send("POST", url, payload);
	}

	public void get(String url) {
		send("GET", url, null);
	}

	private void send(String method, String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// get passes no body; output is enabled and the content type set before the stream is
			// opened, as HttpURLConnection requires.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// For status 400 and above the response sits on the error stream, so that one is
			// opened instead and closed unread.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				in.close();
			}
			RMLog.d(method + " " + url + ": " + status);
		} catch (IOException e) {
			Log.e(RMLog.TAG, method + " " + url + " failed", e);
		} finally {
			// Disconnect runs on success and failure alike, once a connection was opened.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
