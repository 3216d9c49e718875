package com.revmob.ads.fs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.fs.client.FullscreenData;
import com.revmob.ads.fs.internal.FullscreenClickListener;

/**
 * Shows the loaded ad whose click URL is the intent's FullscreenData.KEY extra. The boolean extras
 * "followAppOrientation" and "isRewarded" say how it is shown.
 */
public class FullscreenActivity extends Activity {

	public boolean shouldNotSkipVideo;
	public boolean followAppOrientation;
	public boolean isRewarded;
	public RevMobAdsListener publisherListener;

	private FullscreenData data;
	private RevMobVideo videoView;
	private int stopPosition;
	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ad must have been added with addLoadedFullscreen under this click URL before the
		// activity starts.
		data = FullscreenData.getLoadedFullscreen(getIntent().getStringExtra(FullscreenData.KEY));
		followAppOrientation = getIntent().getBooleanExtra("followAppOrientation", false);
		isRewarded = getIntent().getBooleanExtra("isRewarded", false);
		publisherListener = data.getPublisherListener();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Transient focus asks other audio to pause while the ad plays; abandonAudioFocus hands it
		// back.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		// The click listener reads the click URL from this activity's intent, so the KEY extra
		// must stay set.
		videoView = new RevMobVideo(this, data, new FullscreenClickListener(this), this);
		setContentView(videoView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The video view lets its player go while the screen is away: asking it to play again
		// brings a new prepare, which seeks to the stop position.
		if (videoView != null && stopPosition > 0) {
			videoView.video.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			// Saved so the next prepare can seek back to it; 0 means there is nothing to resume.
			stopPosition = videoView.video.getCurrentPosition();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the ad from the registry; showing it again needs another addLoadedFullscreen.
		FullscreenData.cleanLoadedFullscreen(data);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the video may not be skipped.
		if (shouldNotSkipVideo) {
			return;
		}
		if (videoView != null) {
			// Goes through the close button so a back press tracks and notifies just as a tap
			// does.
			videoView.videoCloseButton.performClick();
		} else {
			// Only once finishVideo has run, i.e. while the post-roll shows.
			finish();
		}
	}

	public int getStopPosition() {
		return stopPosition;
	}

	public void setStopPosition(int stopPosition) {
		this.stopPosition = stopPosition;
	}

	public void abandonAudioFocus() {
		audioManager.abandonAudioFocus(null);
	}

	/**
	 * Lets the video view go; an ad with a post-roll image shows it in its place.
	 */
	public void finishVideo() {
		abandonAudioFocus();
		// Released before the field is cleared; a null videoView makes onPause, onResume and back
		// skip the video.
		videoView.releaseAllResources();
		videoView = null;
		if (data.getPostRoll() != null) {
			ImageView postRoll = new ImageView(this);
			postRoll.setImageBitmap(data.getPostRoll());
			setContentView(postRoll);
		}
	}
}
