package com.revmob.ads.fs.internal;

/**
 * The content that FullscreenActivity shows for an ad.
 */
public interface FullscreenView {

	/**
	 * FullscreenActivity.finishVideo calls this before letting the view go.
	 */
	void releaseAllResources();
}
