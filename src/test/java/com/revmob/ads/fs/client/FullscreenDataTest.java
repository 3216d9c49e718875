/*
 * Checks FullscreenData built through TestAd without showing anything: the campaign id parsed from
 * the click URL, the static loaded-ad registry keyed by click URL, the orientation choice of
 * images and frames, the HTML and DSP flags, and animations built from AnimationConfiguration.
 */
package com.revmob.ads.fs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.revmob.ads.fs.TestAd;
import com.revmob.ads.internal.AnimationConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenDataTest {

	/**
	 * Builds an ad from only a click URL and reads the campaign id parsed from it.
	 */
	private static String campaignOf(String clickUrl) {
		return new TestAd(clickUrl).build().getCampaignId();
	}

	@Test
	public void campaignIdComesFromTheClickUrl() {
		// With campaign_id repeated, the last value, 7, wins.
		assertEquals("7", campaignOf("http://ads.test/click?x=1&campaign_id=5&campaign_id=7"));
		// No query at all gives "Testing Mode"; a query without campaign_id, or a URL holding a
		// space, gives an empty id.
		assertEquals("Testing Mode", campaignOf("http://ads.test/click"));
		assertEquals("", campaignOf("http://ads.test/click?x=1"));
		assertEquals("", campaignOf("http://ads.test/click me?campaign_id=7"));
	}

	@Test
	public void registryKeepsLoadedAdsByClickUrl() {
		FullscreenData ad = new TestAd("http://ads.test/registry").build();
		FullscreenData.addLoadedFullscreen(ad);
		assertSame(ad, FullscreenData.getLoadedFullscreen("http://ads.test/registry"));

		// Cleaning with null leaves the registry as it was.
		FullscreenData.cleanLoadedFullscreen(null);
		assertSame(ad, FullscreenData.getLoadedFullscreen("http://ads.test/registry"));

		// Cleaning with the ad removes the entry under its click URL.
		FullscreenData.cleanLoadedFullscreen(ad);
		assertNull(FullscreenData.getLoadedFullscreen("http://ads.test/registry"));
	}

	@Test
	public void imagesAndFramesFollowTheOrientation() {
		TestAd parts = new TestAd("http://ads.test/images");
		parts.square = TestAd.bitmap();
		parts.landscape = TestAd.bitmap();
		parts.framePortrait = TestAd.bitmap();
		parts.frameLandscape = TestAd.bitmap();
		FullscreenData ad = parts.build();

		assertSame(parts.landscape, ad.getAdImage(Configuration.ORIENTATION_LANDSCAPE));
		// Without a portrait image, a portrait request falls back to the square image.
		assertSame(parts.square, ad.getAdImage(Configuration.ORIENTATION_PORTRAIT));
		assertFalse(ad.isStaticMultiOrientationFullscreen());
		assertSame(parts.frameLandscape, ad.getFrame(Configuration.ORIENTATION_LANDSCAPE));
		// An undefined orientation gets the portrait frame.
		assertSame(parts.framePortrait, ad.getFrame(Configuration.ORIENTATION_UNDEFINED));

		parts.portrait = TestAd.bitmap();
		ad = parts.build();
		assertSame(parts.portrait, ad.getAdImage(Configuration.ORIENTATION_PORTRAIT));
		// With both landscape and portrait images set, the ad counts as static multi-orientation.
		assertTrue(ad.isStaticMultiOrientationFullscreen());
	}

	@Test
	public void htmlAndDspChecks() {
		TestAd parts = new TestAd("http://ads.test/html");
		FullscreenData ad = parts.build();
		assertFalse(ad.isHtmlFullscreen());
		assertFalse(ad.isDspFullscreen());

		// An empty HTML string still marks an HTML ad, but not one whose code is loaded.
		parts.html = "";
		ad = parts.build();
		assertTrue(ad.isHtmlFullscreen());
		assertFalse(ad.isHtmlCodeLoaded());

		parts.dspHtml = "<p>dsp</p>";
		assertTrue(parts.build().isDspFullscreen());

		// ad is still the HTML-only one built above; setting a DSP URL later makes it a DSP ad
		// too.
		ad.setDspUrl("http://ads.test/dsp");
		assertTrue(ad.isDspFullscreen());
		assertEquals("http://ads.test/dsp", ad.getDspUrl());
	}

	@Test
	public void showAndCloseAnimationsAreBuiltFromTheirConfiguration() {
		TestAd parts = new TestAd("http://ads.test/animation");
		parts.showAnimation = new AnimationConfiguration(new String[] {"fade_in", "zoom_in", "spin"}, 300);
		FullscreenData ad = parts.build();

		AnimationSet show = (AnimationSet) ad.getShowAnimation();
		assertEquals(300, show.getDuration());
		// The unknown name "spin" is dropped, leaving the alpha and scale effects in order.
		assertEquals(2, show.getAnimations().size());
		assertTrue(show.getAnimations().get(0) instanceof AlphaAnimation);
		assertTrue(show.getAnimations().get(1) instanceof ScaleAnimation);
		// No close configuration was given, so building the close animation throws.
		assertThrows(NullPointerException.class, ad::getCloseAnimation);
	}
}
