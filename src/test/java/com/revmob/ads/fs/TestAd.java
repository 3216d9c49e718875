/*
 * Mutable set of ad parts; build passes the fields set here, plus fixed false, 0, null or "app"
 * values for the rest, to FullscreenData's long constructor.
 */
package com.revmob.ads.fs;

import android.graphics.Bitmap;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.fs.client.FullscreenData;
import com.revmob.ads.internal.AnimationConfiguration;

import java.io.File;
import java.util.ArrayList;

/** The parts of an ad that the tests set; build() passes them to FullscreenData's constructor. */
public class TestAd {

	public String impressionUrl, clickUrl, htmlAdUrl, html, dspUrl, dspHtml;
	public RevMobAdsListener listener;
	public Bitmap square, landscape, portrait, framePortrait, frameLandscape, postRoll, replay, logo, soundOn, soundOff;
	public AnimationConfiguration showAnimation, closeAnimation;
	public double skipTime;
	public int timeLeftTime, videoEnd, videoOrientation;
	public File videoFile;
	/**
	 * Raw lists of two-element entries, a name then a URL, as FullscreenActivityTest fills them.
	 */
	public ArrayList<ArrayList> tracking = new ArrayList<>(), getting = new ArrayList<>();

	public TestAd(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public FullscreenData build() {
		// Arguments are positional, so a moved or added FullscreenData parameter has to be matched
		// here; each call returns a new FullscreenData.
		return new FullscreenData(impressionUrl, clickUrl, false, listener, htmlAdUrl, html, dspUrl, dspHtml,
				square, landscape, portrait, showAnimation, closeAnimation, "app", false, null, null, 0, skipTime,
				timeLeftTime, videoEnd, null, replay, logo, null, null, videoFile, soundOn, soundOff, tracking, getting,
				framePortrait, frameLandscape, 0, 0, null, null, postRoll, 0, 0, 0, 0, null, null, 0, 0, 0, 0, 0, 0, 0, 0,
				videoOrientation, null, 0, 0, false);
	}

	/**
	 * A 4 x 4 ARGB bitmap; tests compare bitmaps by identity, so each call gives a distinct one.
	 */
	public static Bitmap bitmap() {
		return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	}
}
