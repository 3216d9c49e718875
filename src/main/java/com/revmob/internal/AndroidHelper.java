/*
 * Converts density-independent pixels to device pixels by the context's display metrics; the int
 * cast drops any fraction.
 */
package com.revmob.internal;

import android.content.Context;
import android.util.TypedValue;

public class AndroidHelper {

	public static int dipToPixels(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
}
