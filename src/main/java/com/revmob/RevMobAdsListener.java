package com.revmob;

/**
 * Implemented by the publishing app to hear what happens to an ad it shows.
 */
public interface RevMobAdsListener {

	/**
	 * Per the tests, heard on close only when no post-roll image follows.
	 */
	void onRevMobAdDismissed();

	void onRevMobVideoFinished();

	/**
	 * Per the tests, a replay of a rewarded video is heard as another start.
	 */
	void onRevMobRewardedVideoStarted();

	void onRevMobRewardedVideoFinished();

	void onRevMobRewardedVideoCompleted();
}
