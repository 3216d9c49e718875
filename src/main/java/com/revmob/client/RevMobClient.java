package com.revmob.client;

import com.revmob.internal.HTTPHelper;

/**
 * Talks to the ad server on behalf of the ads.
 */
public class RevMobClient {

	private static RevMobClient instance;

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized RevMobClient getInstance() {
		if (instance == null) {
			instance = new RevMobClient();
		}
		return instance;
	}

	/**
	 * Posts the payload to the impression URL off the calling thread.
	 */
	public void reportImpression(final String impressionUrl, final String payload) {
		// A new thread per report; the caller never waits, and failures are only logged by
		// HTTPHelper.
		new Thread() {
			public void run() {
				new HTTPHelper().post(impressionUrl, payload);
			}
		}.start();
	}
}
