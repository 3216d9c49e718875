/*
 * Plays a fullscreen video ad and manages its on-screen controls, tracking calls and hand-off to
 * an end card. The constructor stacks the video, a black cover and an overlay that holds a
 * countdown, mute, end-card image, close, replay and logo views. Once the player is prepared, a
 * runnable (execTimer) re-posts itself on every message-loop pass. Each pass reveals the close
 * button and countdown, fires the quartile events, and detects when the configured end is reached.
 * Either that check or the completion listener leads to onVideoFinish, which shows the end card
 * and the replay button. Stop position, requested orientation, the skip flag and the publisher
 * listener are shared with the hosting FullscreenActivity, and after a replay most tracking calls
 * are suppressed.
 */
package com.revmob.ads.fs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.revmob.ads.fs.client.FullscreenData;
import com.revmob.ads.fs.internal.FullscreenClickListener;
import com.revmob.ads.fs.internal.FullscreenView;
import com.revmob.ads.internal.StaticAssets;
import com.revmob.android.RevMobContext;
import com.revmob.client.RevMobClient;
import com.revmob.internal.AndroidHelper;
import com.revmob.internal.HTTPHelper;
import com.revmob.internal.RMLog;
import com.revmob.internal.RevMobVideoPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

@TargetApi(10)
public class RevMobVideo extends RelativeLayout implements FullscreenView{

	/**
	 * Static, so every instance shares these; each constructor overwrites them with 40 dp and 20
	 * dp in pixels.
	 */
	private static int buttonSize;
	private static int padding;	
	public ImageView videoCloseButton;
	public VideoView video;
	public File videoFile;
	public MediaPlayer videoMp;
	public RelativeLayout layout;
	public Boolean isTherePostRoll;
	public boolean replayClicked;
	public ImageView replayButton;
	private FrameLayout frameLayout;
	private RelativeLayout fatherLayout;
	public boolean clicked = false;
	public boolean closed = false;
	public boolean started = false;
	/**
	 * Playback position in milliseconds, sampled by execTimer on each pass and compared with the
	 * quartile and end thresholds.
	 */
	int cPosition; // current position
	private int videoDuration;
	public float videoVolume;
	public Handler handler = new Handler();
	private Bitmap finalFrame;
	private boolean changedVideoBackground;
	private boolean completedVideo;
	private MediaMetadataRetriever retriever;
	private ImageView fullscreenImageViewForVideo;
	public FullscreenData data;
	public Runnable runnable;
	public TextView countdownTimer;
	public RevMobVideoPlayer mediaPlayer;
	/**
	 * Quartile thresholds in milliseconds; configureVideoDurationMethods computes them only when
	 * playback starts from position zero.
	 */
	private float firstQuartile;
	private float midPoint;
	private float thirdQuartile;
	private boolean passedFirstQuartile;
	private boolean postedFullScreenPortrait;
	private boolean postedFullScreenLandscape;
	private boolean passedMidPoint;
	private boolean passedThirdQuartile;
	private boolean pausedVideo;
	private boolean resumedVideo;
	public ImageView pauseButton;
	public Handler timerHandler;
	private Runnable timerRunnable;
	public ImageView blackBackground;
	/**
	 * Fraction of the full video duration played so far. It is formatted with two decimals for
	 * click callbacks and tracking URLs.
	 */
	double relativePosition = 0;
	private int chosenVideoOrientation;
	private long enqueue;
	private DownloadManager dm;
	public ImageView muteButton;
	public ImageView imageCloseButton;
	public final String FORMAT = "%02d";
	private RelativeLayout relativeLayout;
	public ImageView revmobLogo;
	public Boolean rewarded = false;
	protected FullscreenActivity fullScreenActivity;
	/**
	 * Compared with relativePosition, so 0.5 shows the close button halfway through; 0 shows it on
	 * the first pass.
	 */
	public double skipTime;
	
	@SuppressLint("NewApi")
	@TargetApi(10)
	public RevMobVideo(Activity context, FullscreenData data, FullscreenClickListener clickListener, FullscreenActivity activity){
		super(context);
		
		replayClicked = false;
		
		this.data = data;
		
		this.fullScreenActivity = activity;
		
		// Stays true until execTimer reveals the close button, at which point it is cleared.
		fullScreenActivity.shouldNotSkipVideo = true;
		
		if(data.getPostRoll() != null){
			isTherePostRoll = true;
		} else {
			isTherePostRoll = false;
		}
		
		if(data.getVideoSkipTime() > 0){
			skipTime = data.getVideoSkipTime();
		} else {
			skipTime = 0;
		}
		
		previousOrientation = fullScreenActivity.getRequestedOrientation();
		
		// Only when the app's orientation is not followed is the screen locked: a value of 1 means
		// portrait and any other value landscape. Otherwise chosenVideoOrientation keeps its
		// default of 0, so update() takes the landscape branch.
		if(!fullScreenActivity.followAppOrientation){
			if(data.getVideoOrientation() == 1){
				fullScreenActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				chosenVideoOrientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				fullScreenActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				chosenVideoOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		
		rewarded = fullScreenActivity.isRewarded;
		
		// ========== THIS RELATIVE LAYOUT ==========
		
		RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		setLayoutParams(thisParams);
		relativeLayout = this;
		buttonSize = AndroidHelper.dipToPixels(getContext(), 40);
		padding = AndroidHelper.dipToPixels(getContext(), 20);
		
		// The volume persists across ads in the activity's private preferences and defaults to
		// 1.0. The mute button toggles it between 1.0 and 0.0.
		videoVolume = fullScreenActivity.getPreferences(Context.MODE_PRIVATE).getFloat("RevMobVideoVolume", 1.0f);
		
		// ========== FATHER LAYOUT ==========
		
		fatherLayout = new RelativeLayout(getContext());
		
		// Overlay holding every control. Because it is added after the video and the black cover,
		// it draws above both.
		RelativeLayout.LayoutParams fatherParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		fatherLayout.setLayoutParams(fatherParams);
		fatherLayout.setVisibility(View.VISIBLE);
		
		// ========== GENERAL LAYOUT PARAMETERS ==========
		
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		closeLayoutParams.rightMargin = padding;
		closeLayoutParams.topMargin = padding;
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
		
		RelativeLayout.LayoutParams replayLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		replayLayoutParams.leftMargin = padding;
		replayLayoutParams.topMargin = padding;
		replayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		replayLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
		
		int timerWidth = AndroidHelper.dipToPixels(getContext(), 30);
		int timerHeight = AndroidHelper.dipToPixels(getContext(), 30);
		RelativeLayout.LayoutParams cTimerLayout = new RelativeLayout.LayoutParams(timerWidth, timerHeight);
		cTimerLayout.rightMargin = padding;
		cTimerLayout.bottomMargin = padding;
		cTimerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cTimerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// ========== CREATES VIEWS ==========
			
		
		addView(createVideoView());
		addBlackBackground();
		fatherLayout.addView(createCountDownTimer(), cTimerLayout);
		fatherLayout.addView(createMuteButton());
		// The end-card image fills the overlay, so the close button, replay button and logo are
		// added after it to stay on top and clickable.
		fatherLayout.addView(createImageAdView(clickListener), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fatherLayout.addView(createVideoCloseButton(), closeLayoutParams);
		fatherLayout.addView(createReplayButton(), replayLayoutParams);
		fatherLayout.addView(createRevMobLogo());
		
		addView(fatherLayout);
		
		// CREATES CALLBACKS FOR FULLSCREEN EXPANDED EVENT - PORTRAIT/LANDSCAPE
		
		postedFullScreenPortrait = false;
		postedFullScreenLandscape = false;
		
		initializeBooleans();
		
	}
	
	/**
	 * The black cover starts hidden. It hides the player's first frames until execTimer sees 100
	 * ms of playback, and it is shown again at the end.
	 */
	private void addBlackBackground() {
		RelativeLayout.LayoutParams blackParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		blackBackground = new ImageView(getContext());
		blackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		blackBackground.setLayoutParams(blackParams);
		blackBackground.setVisibility(View.GONE);
		blackBackground.setBackgroundColor(Color.BLACK);
		addView(blackBackground);
	}

	private View createRevMobLogo() {
		revmobLogo = new ImageView(getContext());
		revmobLogo.setVisibility(View.VISIBLE);
		revmobLogo.setImageBitmap(data.getRevmobLogo());
		
		putRevMobLogoUp();
		
		return revmobLogo;
	}
	
	private void putRevMobLogoUp() {
		// Sizes are raw pixels, unlike the dp-based buttons.
		RelativeLayout.LayoutParams revLayoutParams = new RelativeLayout.LayoutParams(100, 50);
		revLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		revLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		revLayoutParams.leftMargin = 0;
		revLayoutParams.topMargin = 0;
		revmobLogo.setLayoutParams(revLayoutParams);
	}

	/**
	 * The button starts invisible and is shown by execTimer or onVideoFinish. With a post-roll,
	 * only finishVideo is called and the activity stays open. Without one, the listener hears
	 * "completed" for rewarded ads or "dismissed" otherwise, and the activity finishes.
	 */
	private View createVideoCloseButton(){
		videoCloseButton = new ImageView(getContext());
		videoCloseButton.setVisibility(View.INVISIBLE);
		videoCloseButton.setImageDrawable(StaticAssets.getCloseButton());
		
		videoCloseButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				closed = true;
					if(!replayClicked){
						postEvent("close");
					}
					cancelCountDownTimer();
					removeHandlerCallbacks();
					video.stopPlayback();
					if(!isTherePostRoll){
						if(fullScreenActivity.publisherListener != null){
							if(rewarded){
								fullScreenActivity.publisherListener.onRevMobRewardedVideoCompleted();
							} else {
								fullScreenActivity.publisherListener.onRevMobAdDismissed();
							}
						}
					}
					fullScreenActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					fullScreenActivity.finishVideo();
					if(!isTherePostRoll){
						fullScreenActivity.finish();
					}
			}
				
		});

		return videoCloseButton;
	}
	
	@SuppressWarnings({ "unlikely-arg-type", "deprecation" })
	private View createCountDownTimer() {
		countdownTimer = new TextView(getContext());
		
		float radius = AndroidHelper.dipToPixels(getContext(), 6);
		float radius2 = AndroidHelper.dipToPixels(getContext(), 9);
		// Corner radii come in x,y pairs for the four corners, giving 6 dp by 9 dp rounding on
		// each.
		float[] outerRadii = new float[] { radius, radius2,// top left radius in px
		        radius, radius2,// top right radius in px
		        radius, radius2, radius, radius2};
		RoundRectShape roundRect = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable rectShapeDrawable = new ShapeDrawable(roundRect);
		Paint paint = rectShapeDrawable.getPaint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(AndroidHelper.dipToPixels(getContext(), 3));
		countdownTimer.setBackgroundDrawable(rectShapeDrawable);
		countdownTimer.setTextSize(15);
		countdownTimer.setTextColor(Color.WHITE);
		countdownTimer.setGravity(Gravity.CENTER);
		// Kept invisible until playback passes the data's time-left threshold in execTimer.
		countdownTimer.setVisibility(View.INVISIBLE);
		return countdownTimer;
	}
	
	@SuppressLint("NewApi")
	public View createVideoView(){
		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		video = new VideoView(getContext());
		
		video.setLayoutParams(videoLayoutParams);
		
		video.setMediaController(null);

		configureVideo();
		
		return video;
	}

	/**
	 * Called from the constructor and again by replayVideo. It re-sets the path, recreates the
	 * tick runnable and reinstalls the listeners, so the runnable field always holds the newest
	 * instance.
	 */
	public void configureVideo(){
		
		video.setVideoPath(data.getVideoFile().getAbsolutePath());
		
		video.setBackgroundColor(Color.BLACK);
		
		changedVideoBackground = false;
		
		video.setVisibility(View.VISIBLE);
		
		runnable = new Runnable(){
			public void run() {
				execTimer();
			}
		};
		
		final FullscreenClickListener videoClickListener = new FullscreenClickListener(fullScreenActivity);
		
		// Rewarded ads ignore touches on the video. Otherwise the first touch sends the click GET,
		// reports the position to the click listener and stops the tick loop. The listener returns
		// true from then on, consuming every later touch.
		if(!rewarded){
			video.setOnTouchListener(new OnTouchListener() {
				
				public boolean requestSent = false;
				
				public boolean onTouch(View v, MotionEvent event) {
					
					clicked = true;
					
					if(!requestSent){
						if(!replayClicked){
							getEvent("clicks");
						}
						requestSent = true;
						String relativeVideoPosition = String.format("%.2f",relativePosition);
						videoClickListener.onClick(relativeVideoPosition);
						removeHandlerCallbacks();
						
					}
					
					return requestSent;
				}
			});
		}
		
		video.setOnPreparedListener(new OnPreparedListener() {

			// Keeps the MediaPlayer so the mute button can change its volume later. Mute appears
			// only when both sound icons exist.
			public void onPrepared(MediaPlayer mp) {
				
				videoMp = mp;
				
				mp.setVolume(videoVolume, videoVolume);
				
				if((data.getSoundOff() != null) && (data.getSoundOn() != null)){
					muteButton.setVisibility(View.VISIBLE);
				}
				
				video.requestFocus();
				
				// started is reset only by replayVideo, so a second prepare during one play does
				// not restart playback or repeat "start".
				if(!started){
					if(!replayClicked){
						postEvent("start");
					}
					
					started = true;
					
					video.start();
				}
				
				// configureVideoDurationMethods must run here before the timer is posted, because
				// it creates timerHandler and timerRunnable and seeks to any saved stop position.
				// For example, a 15000 ms video from position 0 shows "15".
				countdownTimer.setText(String.format(FORMAT, (configureVideoDurationMethods() - fullScreenActivity.getStopPosition())/1000));
				
				// SETS TIMER TO GO DOWN
				timerHandler.postDelayed(timerRunnable, 1000);
				
				// EXECUTES RUNNABLE TIMER
				runnable.run();
			}

		});
		
		video.setOnCompletionListener(new OnCompletionListener() {
			
			public void onCompletion(MediaPlayer arg0) {
				videoCompleted();
			}
		});
		
	}
	
	/**
	 * Stops the tick loop and covers the video in black, then runs the finish steps 100 ms later
	 * on a fresh Handler.
	 */
	public void videoCompleted(){
		fullScreenActivity.abandonAudioFocus();
		handler.removeCallbacks(runnable);
		video.setBackgroundColor(Color.BLACK);
		blackBackground.setVisibility(View.VISIBLE);
		blackBackground.bringToFront();
		
		Runnable runnable = new Runnable() {
			
			public void run() {
				removeHandlerCallbacks();
				onVideoFinish();
			}
		};
		new Handler().postDelayed(runnable, 100);
	}
	
	public void removeHandlerCallbacks() {
		if((handler != null) && (runnable != null)){
			handler.removeCallbacks(runnable);
		}		
	}

	/**
	 * Remaining playable time in ms is the smaller of the configured end and the real duration,
	 * minus any saved stop position. For example, a 30000 ms video with end 20000 from 0 gives
	 * 20000 and quartiles 5000/10000/15000. Resuming at 8000 gives 12000, seeks to 8000 and clears
	 * the stop position, but leaves the quartiles unchanged.
	 */
	public int configureVideoDurationMethods(){
		videoDuration = video.getDuration();
		int finalDuration;
		
		if(fullScreenActivity.getStopPosition() == 0){
			if(data.getVideoEnd() <= videoDuration){
				finalDuration = data.getVideoEnd();
			} else {
				finalDuration = videoDuration;
			}
			
			// EVENTS VARIABLES
			
			firstQuartile = finalDuration / 4.0f;
			midPoint = finalDuration / 2.0f; 
			thirdQuartile = (finalDuration * 3.0f) / 4.0f;
			
		} else {
			if(data.getVideoEnd() <= videoDuration){
				finalDuration = data.getVideoEnd() - fullScreenActivity.getStopPosition();
			} else {
				finalDuration = videoDuration - fullScreenActivity.getStopPosition();
			}
			
			video.seekTo(fullScreenActivity.getStopPosition());
			// Marking the background as already changed skips the first-play impression block in
			// execTimer when resuming.
			changedVideoBackground = true;
			fullScreenActivity.setStopPosition(0);
		}
		
		// COUNTDOWN TIMER
		
		timerHandler = new Handler();
		
		final int remainingTime = finalDuration;
		
		timerRunnable = new Runnable() {
			// Counts down whole seconds from remainingTime. With 2500 ms the label starts at "02",
			// then ticks show "01" (1500) and "00" (500). The next tick finds 500 - 1000 < 0, sets
			// 0 and stops without reposting.
			int timeLeft = remainingTime;
			
			public void run() {
				if ((timeLeft - 1000) < 0) {
					timeLeft = 0;
					timerHandler.removeCallbacks(this);
				} else {
					timeLeft -= 1000;
					countdownTimer.setText(String.format(FORMAT, (timeLeft/1000)));
					timerHandler.postDelayed(timerRunnable, 1000);
				}
				
			}
		};
		
		return finalDuration;
	}
	
	/**
	 * Runs once per pass while playing and re-posts itself with zero delay, so it is driven by the
	 * message loop rather than a fixed period.
	 */
	private void execTimer(){
		if(video != null){
			cPosition = video.getCurrentPosition();
			
			// The first pass beyond 100 ms of playback lifts the black cover once. On a first play
			// it also reports the impression and sends the impressions and creativeView events.
			if(video.getCurrentPosition() > 100){
				if(!changedVideoBackground){
					changedVideoBackground = true;
					blackBackground.setVisibility(View.GONE);
					
					video.setBackgroundColor(Color.TRANSPARENT);
					if(rewarded && fullScreenActivity.publisherListener != null){
						fullScreenActivity.publisherListener.onRevMobRewardedVideoStarted();
					}
					if(!replayClicked){
						RevMobClient.getInstance().reportImpression(data.getImpressionUrl(), RevMobContext.toPayload(fullScreenActivity));
						getEvent("impressions");
						postEvent("creativeView");
					}
				}
			}
			
			// Uses the full video duration rather than the trimmed end, so 15000 ms of a 30000 ms
			// file gives 0.5.
			relativePosition = (double)cPosition / (double)videoDuration;
			
			// Non-rewarded ads show close once skipTime is reached; rewarded ads never show it
			// here except during a replay.
			if(((relativePosition >= skipTime) || replayClicked) && (!rewarded || replayClicked)){
				fullScreenActivity.shouldNotSkipVideo = false;
				videoCloseButton.setVisibility(View.VISIBLE);
				videoCloseButton.requestFocus();
				fatherLayout.requestLayout();
			}
			
			if(cPosition >= data.getTimeLeftTime()){
				countdownTimer.setVisibility(View.VISIBLE);
				countdownTimer.requestFocus();
				fatherLayout.requestLayout();
			}
			
			// Each quartile flag is set once and initializeBooleans is not called on replay, so
			// each quartile event is sent at most once per view.
			if(cPosition >= firstQuartile){
				if(!passedFirstQuartile){
					passedFirstQuartile = true;
					if(!replayClicked){
						postEvent("firstQuartile");
					}
				}
			}
			if(cPosition >= midPoint){
				if(!passedMidPoint){
					passedMidPoint = true;
					if(!replayClicked){
						postEvent("midpoint");
					}
				}
			}
			if(cPosition >= thirdQuartile){
				if(!passedThirdQuartile){
					passedThirdQuartile = true;
					if(!replayClicked){
						postEvent("thirdQuartile");
					}
				}
			}
			
			// The loop is re-posted before the end checks, so the branches below can cancel this
			// posting.
			handler.postDelayed(runnable, 0);
			
			// When the configured end lies inside the file, this code ends playback itself. Within
			// the last 100 ms it shows the black cover, but only when both orientation images
			// exist, and at the end it stops and finishes. Otherwise the completion listener
			// finishes, and ticking stops here once the duration is reached or the ad was clicked
			// or closed.
			if((data.getVideoEnd() <= videoDuration) && (!closed)){
				if(cPosition < data.getVideoEnd()){
					if(data.getVideoEnd() - cPosition <= 100){
						if((data.getAdImage(Configuration.ORIENTATION_LANDSCAPE) != null) && (data.getAdImage(Configuration.ORIENTATION_PORTRAIT) != null)){
							blackBackground.setVisibility(View.VISIBLE);
							blackBackground.bringToFront();
						}
					}
				}
				if(cPosition >= data.getVideoEnd()){
					handler.removeCallbacks(runnable);
					blackBackground.bringToFront();
					video.stopPlayback();
					removeHandlerCallbacks();
					onVideoFinish();
				}
			} else {
				if((cPosition >= videoDuration) || (clicked || closed)){
					removeHandlerCallbacks();
				}
			}
		}
	}
	
	/**
	 * End-card image, invisible until onVideoFinish. Only its first tap sends the click GET and
	 * calls the click listener with the current fraction.
	 */
	private View createImageAdView(final FullscreenClickListener clickListener){
		fullscreenImageViewForVideo = new ImageView(getContext());
		
		fullscreenImageViewForVideo.setVisibility(View.INVISIBLE);
		
		update();
		
		fullscreenImageViewForVideo.setOnClickListener(new OnClickListener(){
			
			public boolean requestSent = false;
			
			public void onClick(View v) {
				if(!requestSent){
					requestSent = true;
					if(!replayClicked){
						getEvent("clicks");
					}
					String relativeVideoPosition = String.format("%.2f",relativePosition);
					clickListener.onClick(relativeVideoPosition);
				}
			}
			
		});
		
		return fullscreenImageViewForVideo;
	}
	
	private View createReplayButton(){
		replayButton = new ImageView(getContext());
		replayButton.setImageBitmap(data.getReplayButton());
		replayButton.setVisibility(View.INVISIBLE);
		
		replayButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				blackBackground.bringToFront();
				replayVideo();
			}
			
		});
		
		return replayButton;
	}
	
	@SuppressWarnings("deprecation")
	private View createMuteButton(){
		
		muteButton = new ImageView(getContext());
		
		RelativeLayout.LayoutParams muteButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		muteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		muteButtonParams.topMargin = padding;
		muteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		muteButtonParams.leftMargin = padding;
		
		muteButton.setLayoutParams(muteButtonParams);
		
		if(videoVolume == 1.0f){
			muteButton.setImageBitmap(data.getSoundOn());
		} else {
			muteButton.setImageBitmap(data.getSoundOff());
		}
		
		muteButton.setVisibility(View.GONE);
		
		muteButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if(videoVolume == 1.0f){
					videoVolume = 0.0f;
					muteButton.setImageBitmap(data.getSoundOff());
					if(!replayClicked){
						postEvent("mute");
					}
				} else {
					videoVolume = 1.0f;
					muteButton.setImageBitmap(data.getSoundOn());
					if(!replayClicked){
						postEvent("unmute");
					}
				}
				
				videoMp.setVolume(videoVolume, videoVolume);
				
				SharedPreferences prefs = fullScreenActivity.getPreferences(Context.MODE_PRIVATE);
		        Editor editor = prefs.edit();
		        editor.putFloat("RevMobVideoVolume", videoVolume);
		        editor.commit();
			}
		});
		
		return muteButton;
	}
	
	/**
	 * Both fields are nulled, so a second call does nothing until configureVideoDurationMethods
	 * recreates them.
	 */
	public void cancelCountDownTimer() {
		if((timerHandler != null) && (timerRunnable != null)){
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler = null;
			timerRunnable = null;
		}
	}
	
	private void initializeBooleans(){
		
		passedFirstQuartile = false;
		passedMidPoint = false;
		passedThirdQuartile = false;
		completedVideo = false;
		pausedVideo = false;
		resumedVideo = false;
		
	}
	
	private int previousOrientation;
	
	/**
	 * Shows the image for the chosen orientation and fires the matching view event at most once.
	 * FIT_XY stretches the image to fill the view, while FIT_CENTER keeps its aspect ratio.
	 */
	public void update() {
		if(fullscreenImageViewForVideo != null){
			int orientation = chosenVideoOrientation;
			
			fullscreenImageViewForVideo.setImageBitmap(data.getAdImage(orientation));
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				postPortrait();
			} else {
				postLandscape();
			}
			
			if(data.isStaticMultiOrientationFullscreen()){
				fullscreenImageViewForVideo.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				fullscreenImageViewForVideo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}
	
	/**
	 * Switches from video to end card: it shows the image, close and replay buttons, and hides the
	 * countdown, mute and logo. The overlay is brought above the black cover.
	 */
	private void onVideoFinish(){
		if(!replayClicked){
			postEvent("complete");
		}
		if(fullScreenActivity.publisherListener != null){
			if(!rewarded){
				fullScreenActivity.publisherListener.onRevMobVideoFinished();
			} else {
				fullScreenActivity.publisherListener.onRevMobRewardedVideoFinished();
			}
			
		}
		cancelCountDownTimer();
		fullscreenImageViewForVideo.setVisibility(View.VISIBLE);
		videoCloseButton.setVisibility(View.VISIBLE);
		video.stopPlayback();
		countdownTimer.setVisibility(View.INVISIBLE);
		muteButton.setVisibility(View.INVISIBLE);
		replayButton.setVisibility(View.VISIBLE);
		revmobLogo.setVisibility(View.INVISIBLE);
		fatherLayout.bringToFront();
		if(fullscreenImageViewForVideo.getVisibility() == VISIBLE){
			// The constructor requests SCREEN_ORIENTATION_SENSOR_PORTRAIT for a portrait video.
			// Each view event fires at most once because of the posted flags.
			if(fullScreenActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
				postPortrait();
			} else {
				postLandscape();
			}
		}
	}
	
	/**
	 * replayClicked stays true for the rest of this view. It suppresses most tracking calls and
	 * lets execTimer show the close button at once, even for rewarded ads. Clearing started lets
	 * onPrepared start playback again.
	 */
	public void replayVideo(){
		RMLog.d("replayVideo");
		replayClicked = true;
		started = false;
		replayButton.setVisibility(View.INVISIBLE);
		fullscreenImageViewForVideo.setVisibility(View.INVISIBLE);
		revmobLogo.setVisibility(View.VISIBLE);
		muteButton.setVisibility(View.VISIBLE);
		countdownTimer.setVisibility(View.VISIBLE);
		changedVideoBackground = false;
		configureVideo();
	}
	
	/**
	 * Drops view references after cancelling the countdown. execTimer checks video for null and
	 * does nothing once it is cleared.
	 */
	public void releaseAllResources(){
		cancelCountDownTimer();
		countdownTimer = null;
		videoCloseButton = null;
		muteButton = null;
		video = null;
		fullscreenImageViewForVideo = null;
		replayButton = null;
		revmobLogo = null;
		videoMp = null;
		blackBackground = null;
		fatherLayout = null;
	}
	
	private void postPortrait(){
		if(!postedFullScreenPortrait){
			postedFullScreenPortrait = true;
			if(!replayClicked){
				postEvent("fullscreenPortraitView");
			}
		}
	}
	
	private void postLandscape(){
		if(!postedFullScreenLandscape){
			postedFullScreenLandscape = true;
			if(!replayClicked){
				postEvent("fullscreenLandscapeView");
			}
		}
	}
	
	/**
	 * Sends one tracking event on a new thread. Each entry's first element is an event name and
	 * the rest are URLs, so every URL under a matching name is POSTed with the context payload.
	 * Past position 0, a fraction such as 0.5 adds "&videoPosition=0.50".
	 */
	private void postEvent(final String event){
		Thread postThread = new Thread(){
			
			public void run(){
				for(int i = 0;i < data.getTrackingEvents().size();i++){
					
					ArrayList<String> eventUrls = data.getTrackingEvents().get(i);
					
					if(event.equals(eventUrls.get(0))){
						
						HTTPHelper httphelper = new HTTPHelper();
						
						for(int j = 1;j < eventUrls.size();j++){
							String eventUrl = eventUrls.get(j);
							
							if(relativePosition > 0){
								eventUrl = eventUrl.concat("&videoPosition=");
								
								String  relativeVideoPosition = String.format("%.2f",relativePosition);
								
								eventUrl = eventUrl.concat(relativeVideoPosition);
							}
								
							httphelper.post(eventUrl, RevMobContext.toPayload(fullScreenActivity));
							
						}
						
					}	
				}
				
			}
			
		};
		
		postThread.start();
	}
	
	/**
	 * Works like postEvent but uses the click/impression list and plain GETs, with no position
	 * appended.
	 */
	private void getEvent(final String event){
		Thread getThread = new Thread(){
			
			public void run(){
			
				int getSize = data.getGettingEvents().size();
				if(getSize > 0){
					for(int i = 0;i < getSize;i++){
						
						ArrayList<String> eventUrls = data.getGettingEvents().get(i);
						
						if(event.equals(eventUrls.get(0))){
							
							HTTPHelper httphelper = new HTTPHelper();
							
							if(eventUrls.size() > 0){
								for(int j = 1;j < eventUrls.size();j++){
									String eventUrl = eventUrls.get(j);
									
									httphelper.get(eventUrl);
								}
							}
						}
					}
				}
				
			}
			
		};
		
		getThread.start();
	}

	/**
	 * Loads a bitmap from the first URL off the main thread and sets it on the image view
	 * afterwards. On any exception the result stays null and the view receives null.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap icon = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            icon = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return icon;
	    }

	    protected void onPostExecute(Bitmap result) {
	        super.onPostExecute(result);
	        bmImage.setImageBitmap(result);
	    }
	}

}
