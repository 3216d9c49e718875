/*
 * Writes debug lines to the Android log under the fixed tag TAG.
 */
package com.revmob.internal;

import android.util.Log;

public class RMLog {

	public static final String TAG = "RevMob";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
