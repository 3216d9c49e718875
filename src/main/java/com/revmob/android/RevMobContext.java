package com.revmob.android;

import android.app.Activity;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class RevMobContext {

	/**
	 * The JSON body sent to the ad server with each report: the app's package and the device.
	 */
	public static String toPayload(Activity activity) {
		try {
			JSONObject app = new JSONObject().put("package", activity.getPackageName());
			JSONObject device = new JSONObject()
					.put("model", Build.MODEL)
					.put("os_version", Build.VERSION.RELEASE);
			// E.g. {"app":{"package":"evtanex.andr"},"device":{"model":...}}; the tests match this
			// key order.
			return new JSONObject().put("app", app).put("device", device).toString();
		} catch (JSONException e) {
			// These puts pass string keys and values only.
			throw new IllegalStateException(e);
		}
	}
}
