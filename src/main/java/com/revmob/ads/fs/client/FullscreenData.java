/*
 * Holds one fullscreen ad's creative data (HTML or DSP markup, per-orientation images and frames,
 * video and pre/post-roll settings, animations, sounds, tracking events) on top of the base ad
 * fields. A static map, shared by all instances, indexes loaded ads by click URL, so code that
 * gets only that URL string can look the ad up again. Most members are read-only getters fed by
 * the one large constructor. Only setDspUrl changes an instance afterwards, and that changes what
 * isDspFullscreen reports.
 */
package com.revmob.ads.fs.client;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.internal.AnimationConfiguration;
import com.revmob.client.AdData;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class FullscreenData extends AdData {

	/**
	 * Keyed by click URL. Adding an ad whose URL is already present replaces the earlier entry,
	 * and entries stay until cleanLoadedFullscreen removes them.
	 */
	private static Map<String, FullscreenData> loadedFullscreens = new HashMap<String, FullscreenData>();
	
	/**
	 * The ad must be non-null, since its click URL is read before the put.
	 */
	public static void addLoadedFullscreen(FullscreenData ad){
		loadedFullscreens.put(ad.getClickUrl(), ad);
	}
	
	/**
	 * Returns null when nothing is stored under the key.
	 */
	public static FullscreenData getLoadedFullscreen(String key){
		return loadedFullscreens.get(key);
	}
	
	/**
	 * Null is ignored. Otherwise it removes whatever entry shares this ad's click URL, even if a
	 * different instance stored it.
	 */
	public static void cleanLoadedFullscreen(FullscreenData ad){
		if(ad != null){
			loadedFullscreens.remove(ad.getClickUrl());
		}
	}
	
	private Bitmap imagePortrait, imageLandscape, frameLandscape, framePortrait, 
	preRollLandscape, preRollPortrait, postRoll, imageSquare;
	
	private AnimationConfiguration showAnimation, closeAnimation;
	private String showSoundURL, clickSoundURL, videoUrl, volumeMute, volumeUp, preRollText, postRollText, htmlAdUrl, dspUrl, dspHtml, html;
	private int parallaxDelta = 0, videoEnd, videoOrientation, orientationLock, imageHeight, imageWidth,
			preRollRed, preRollGreen, preRollBlue, preRollAlpha, postRollRed, postRollGreen, postRollBlue, postRollAlpha;
	private double videoSkipTime, preRollHeight, preRollWidth, postRollHeight, postRollWidth, fullscreenPercentage;
	public final static String KEY = "com.revmob.ads.fullscreen.adUrl";
	
	private Bitmap replayButton, revmobLogo, soundOn, soundOff;
	
	/**
	 * imageSize is stored by reference, so changes by the caller who passed it, or by anyone
	 * calling getImageSize, are seen by all holders.
	 */
	private int timeLeftTime, imageSize[];
	private File videoFile;
	private RevMobAdsListener publisherListener;
	
	private ArrayList<ArrayList> trackingEvents, gettingEvents;
	private boolean doNotShow = false;

	/**
	 * Every argument is stored as given, with no checks or copies. Lists, arrays, bitmaps and the
	 * file are shared with the caller.
	 */
	public FullscreenData(String impressionUrl, String clickUrl,
	boolean followRedirect, RevMobAdsListener publisherListener, 
	String htmlAdUrl, String html, String dspUrl, String dspHtml, Bitmap imageSquare, Bitmap imageLandscape, Bitmap imagePortrait, 
	AnimationConfiguration showAnimation, AnimationConfiguration closeAnimation, String appOrSite, boolean openInside, 
	String showSoundURL, String clickSoundURL, int parallaxDelta, double videoSkipTime, int timeLeftTime, int videoEnd, String videoUrl,
	Bitmap replayButton, Bitmap revmobLogo, String volumeMute, String volumeUp, File videoFile, Bitmap soundOn, Bitmap soundOff,
	ArrayList<ArrayList> trackingEvent, ArrayList<ArrayList> gettingEvents, Bitmap framePortrait, Bitmap frameLandscape, int imageHeight, int imageWidth,
	Bitmap preRollLandscape, Bitmap preRollPortrait, Bitmap postRoll, double preRollHeight, double preRollWidth, 	
	double postRollHeight, double postRollWidth, String preRollText, String postRollText, int preRollRed, int preRollGreen, int preRollBlue, int preRollAlpha, 
	int postRollRed, int postRollGreen, int postRollBlue, int postRollAlpha, int videoOrientation, int[] imageSize, double fullscreenPercentage, int orientationLock, boolean doNotShow) {
		super(impressionUrl, clickUrl, followRedirect, appOrSite, openInside);
		this.publisherListener = publisherListener;
		this.html = html;
		this.htmlAdUrl = htmlAdUrl;
		this.dspUrl = dspUrl;
		this.dspHtml = dspHtml;
		this.imagePortrait = imagePortrait;
		this.imageLandscape = imageLandscape;
		this.framePortrait = framePortrait;
		this.frameLandscape = frameLandscape;
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;
		this.imageSquare = imageSquare;
		this.showAnimation = showAnimation;
		this.closeAnimation = closeAnimation;
		this.showSoundURL = showSoundURL;
		this.clickSoundURL = clickSoundURL;
		this.parallaxDelta = parallaxDelta;
		this.videoSkipTime = videoSkipTime;
		this.timeLeftTime = timeLeftTime;
		this.soundOff = soundOff;
		this.soundOn = soundOn;
		this.videoEnd = videoEnd;
		this.videoUrl = videoUrl;
		this.replayButton = replayButton;
		this.revmobLogo = revmobLogo;
		this.volumeMute = volumeMute;
		this.volumeUp = volumeUp;
		this.videoFile = videoFile;
		this.trackingEvents = trackingEvent;
		this.gettingEvents = gettingEvents;
		this.preRollLandscape = preRollLandscape;
		this.preRollPortrait  = preRollPortrait;
		this.preRollHeight = preRollHeight;
		this.preRollWidth = preRollWidth;
		this.postRoll = postRoll;
		this.postRollHeight = postRollHeight;
		this.postRollWidth = postRollWidth;
		this.preRollText = preRollText;
		this.preRollRed = preRollRed;
		this.preRollGreen = preRollGreen;
		this.preRollBlue = preRollBlue;
		this.preRollAlpha = preRollAlpha;
		this.postRollText = postRollText;
		this.postRollRed = postRollRed;
		this.postRollGreen = postRollGreen;
		this.postRollBlue = postRollBlue;
		this.postRollAlpha = postRollAlpha;
		this.videoOrientation = videoOrientation;
		this.imageSize = imageSize;
		this.fullscreenPercentage = fullscreenPercentage;
		this.orientationLock = orientationLock;
		this.doNotShow = doNotShow;
	}
	
	/**
	 * Parses the click URL's query and writes the result into the inherited campaignId field as
	 * well as returning it. For example, ...?campaign_id=42&x=1 gives "42". A URL with no query
	 * parameters gives "Testing Mode". If parameters exist but none is campaign_id, or the URL
	 * fails URI parsing, the field stays empty.
	 */
	public String getCampaignId() {
		String url = this.getClickUrl();
		campaignId = "";
		try {
			// Create a URI from the original URL
			URI uri = new URI(url);
			// Parse all the query parameters from the resulting URI
			List<NameValuePair> parameters = URLEncodedUtils.parse(uri,"UTF-8");

			// If no parameters found, it means its testing mode
			if (parameters.size() > 0) {
				// If campaign_id appears more than once, the last one wins, because the loop keeps
				// going after a match.
				for (NameValuePair p : parameters) {
					if (p.getName().equals("campaign_id")) {
						campaignId = p.getValue();
					}
				}
			} else {
				campaignId = "Testing Mode";
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return campaignId;
	}
	
	/**
	 * Falls back to the square image when the requested orientation has no image or the value is
	 * neither landscape nor portrait. For example, landscape with imageLandscape null returns
	 * imageSquare, which may itself be null.
	 */
	public Bitmap getAdImage(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE	&& imageLandscape != null) {
			return imageLandscape;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT	&& imagePortrait != null) {
			return imagePortrait;
		}
		return imageSquare;
	}
	
	public boolean isHtmlCodeLoaded(){
		// Stricter than isHtmlFullscreen: this needs non-empty inline HTML, and a URL alone is not
		// enough.
		return this.html != null && !this.html.isEmpty();
	}
	
	public String getHtmlCode() {
		return this.html;
	}
	
	public String getHtmlAdUrl() {
		return this.htmlAdUrl;
	}
	
	@Override
	public String getDspUrl() {
		return this.dspUrl;
	}
	
	public String getDspHtml() {
		return this.dspHtml;
	}
	
	public RevMobAdsListener getPublisherListener() {
		return this.publisherListener;
	}

	/**
	 * True as soon as either field is non-null, even if it is an empty string.
	 */
	public boolean isHtmlFullscreen() {
		return this.htmlAdUrl != null || this.html != null;
	}
	
	/**
	 * Follows setDspUrl, so setting the URL to null can make this false only if dspHtml is also
	 * null.
	 */
	public boolean isDspFullscreen(){
		return this.dspUrl != null || this.dspHtml != null;
	}

	/**
	 * Needs both orientation images. With only one present, getAdImage can still fall back to the
	 * square image.
	 */
	public boolean isStaticMultiOrientationFullscreen() {
		return imagePortrait != null && imageLandscape != null;
	}
	
	/**
	 * Needs a non-null showAnimation configuration. The Animation is whatever
	 * AnimationConfiguration.getAnimation builds.
	 */
	public Animation getShowAnimation() {
		return showAnimation.getAnimation();
	}
	
	/**
	 * Same requirement as getShowAnimation, here for closeAnimation.
	 */
	public Animation getCloseAnimation() {
		return closeAnimation.getAnimation();
	}
	
	public int getParallaxDelta(){
		return this.parallaxDelta;
	}
	
	public String getShowSoundURL() {
		return showSoundURL;
	}
	
	public String getClickSoundURL() {
		return clickSoundURL;
	}
	
	public void setDspUrl(String url) {
		this.dspUrl = url;
	}
	
	public double getVideoSkipTime(){
		return videoSkipTime;
	}
	
	public int getTimeLeftTime(){
		return timeLeftTime;
	}
	
	public int getVideoEnd(){
		return videoEnd;
	}
	
	public String getVideoUrl(){
		return videoUrl;
	}
	
	public Bitmap getReplayButton(){
		return replayButton;
	}
	
	public Bitmap getRevmobLogo(){
		return revmobLogo;
	}
	
	public String getVolumeMute(){
		return volumeMute;
	}
	
	public String getVolumeUp(){
		return volumeUp;
	}
	
	public File getVideoFile(){
		return videoFile;
	}
	
	public Bitmap getSoundOn(){
		return soundOn;
	}
	
	public Bitmap getSoundOff(){
		return soundOff;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it affect this ad.
	 */
	public ArrayList<ArrayList> getTrackingEvents(){
		return trackingEvents;
	}
	
	public ArrayList<ArrayList> getGettingEvents(){
		return gettingEvents;
	}

	/**
	 * Any value other than landscape, including undefined, picks the portrait frame. There is no
	 * square fallback, so the result may be null.
	 */
	public Bitmap getFrame(int currentOrientation){
		if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			return frameLandscape;
		else
			return framePortrait;
	}
	
	public int getImageWidth(){
		return imageWidth;
	}
	
	public int getImageHeight(){
		return imageHeight;	
	}
	
	public double getPreRollHeight(){
		return preRollHeight;
	}
	
	public double getPreRollWidth(){
		return preRollWidth;
	}
	
	public double getPostRollHeight(){
		return postRollHeight;
	}
	
	public double getPostRollWidth(){
		return postRollWidth;
	}
	
	public Bitmap getPreRollLandscape(){
		return preRollLandscape;
	}
	
	public Bitmap getPreRollPortrait(){
		return preRollPortrait;
	}
	
	public Bitmap getPostRoll(){
		return postRoll;
	}
	
	public String getPreRollText(){
		return preRollText;
	}
	
	public String getPostRollText(){
		return postRollText;
	}
	
	public int getPreRollRed(){
		return preRollRed;
	}
	
	public int getPreRollGreen(){
		return preRollGreen;
	}
	
	public int getPreRollBlue(){
		return preRollBlue;
	}
	
	public int getPreRollAlpha(){
		return preRollAlpha;
	}
	
	public int getPostRollRed(){
		return postRollRed;
	}
	
	public int getPostRollGreen(){
		return postRollGreen;
	}
	
	public int getPostRollBlue(){
		return postRollBlue;
	}
	
	public int getPostRollAlpha(){
		return postRollAlpha;
	}
	
	public int getVideoOrientation(){
		return videoOrientation;
	}
	
	/**
	 * Returns the same array the constructor received.
	 */
	public int[] getImageSize(){
		return imageSize;
	} 
	
	public double getFullscreenPercentage(){
		return this.fullscreenPercentage;
	}
	
	public int getOrientationLock(){
		return this.orientationLock;
	}
	
	public boolean getDoNotShow(){
		return this.doNotShow;
	}
	
}
