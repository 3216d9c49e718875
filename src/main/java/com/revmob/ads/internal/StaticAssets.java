package com.revmob.ads.internal;

import android.graphics.drawable.Drawable;

/**
 * Images the SDK ships with its code, read from the class path.
 */
public class StaticAssets {

	public static Drawable getCloseButton() {
		// The name is relative, so the image sits in this class's package folder; each call builds
		// a new Drawable.
		return Drawable.createFromStream(StaticAssets.class.getResourceAsStream("close_button.png"), "close_button");
	}
}
