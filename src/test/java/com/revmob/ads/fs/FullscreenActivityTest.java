/*
 * Drives FullscreenActivity under Robolectric against a local AdServer, checking tracking
 * requests, listener callbacks, buttons and orientation as play advances. setUp fills a TestAd
 * with bitmaps, URLs and timings; show builds and registers the ad and starts the activity.
 * prepare and playTo then move the player by hand, with rising positions. With videoEnd 15000 and
 * the 20000 ms duration that prepare sets, every reported videoPosition is position over duration,
 * so 5000 reads 0.25.
 */
package com.revmob.ads.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.AdServer;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.fs.client.FullscreenData;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

/** The video ad screen, started as an app starts it, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	/**
	 * Every event here gets a tracking URL of the form /track/<event>?ad=1 in setUp.
	 */
	private static final String[] EVENTS = {"start", "creativeView", "firstQuartile", "midpoint", "thirdQuartile",
			"complete", "close", "mute", "unmute", "fullscreenPortraitView", "fullscreenLandscapeView"};

	private AdServer server;
	/**
	 * Listener callbacks in the order they arrived, under the short names listener() adds.
	 */
	private final List<String> heard = new ArrayList<>();
	private TestAd parts;
	private ActivityController<FullscreenActivity> controller;
	private FullscreenActivity activity;
	private RevMobVideo view;
	/**
	 * Robolectric shadow of the view's VideoView, replaced on each show.
	 */
	private ShadowVideoView video;

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		// The click URL already has a query, so the "&videoPosition=" that the click listener
		// appends keeps it a valid query.
		parts = new TestAd(server.url("/click?campaign_id=3"));
		parts.impressionUrl = server.url("/impression");
		parts.videoFile = File.createTempFile("video", ".mp4");
		parts.videoFile.deleteOnExit();
		parts.landscape = TestAd.bitmap();
		parts.portrait = TestAd.bitmap();
		parts.replay = TestAd.bitmap();
		parts.soundOn = TestAd.bitmap();
		parts.soundOff = TestAd.bitmap();
		// With these values the tests expect the close button at 5000 ms, a countdown of "15" on
		// prepare and the end card at 15000 ms.
		parts.skipTime = 0.25;
		parts.videoEnd = 15000;
		parts.timeLeftTime = 1000;
		parts.listener = listener();
		for (String event : EVENTS) {
			// Each tracking entry is a mutable [event, URL] pair; the getting entries below pair a
			// name with a URL the same way.
			parts.tracking.add(new ArrayList<>(List.of(event, server.url("/track/" + event + "?ad=1"))));
		}
		parts.getting.add(new ArrayList<>(List.of("impressions", server.url("/get/impressions"))));
		parts.getting.add(new ArrayList<>(List.of("clicks", server.url("/get/clicks"))));
	}

	@After
	public void tearDown() {
		server.close();
	}

	private RevMobAdsListener listener() {
		return new RevMobAdsListener() {
			public void onRevMobAdDismissed() { heard.add("dismissed"); }
			public void onRevMobVideoFinished() { heard.add("video finished"); }
			public void onRevMobRewardedVideoStarted() { heard.add("rewarded started"); }
			public void onRevMobRewardedVideoFinished() { heard.add("rewarded finished"); }
			public void onRevMobRewardedVideoCompleted() { heard.add("rewarded completed"); }
		};
	}

	private void show(boolean rewarded) {
		FullscreenData.addLoadedFullscreen(parts.build());
		// The click URL doubles as the registry key that FullscreenActivity looks the ad up by.
		Intent intent = new Intent().putExtra(FullscreenData.KEY, parts.clickUrl).putExtra("isRewarded", rewarded);
		// setup() runs create through resume; the ad is built anew from parts on each call, so
		// fields set before show take effect.
		controller = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
		activity = controller.get();
		// The first child of the content view is the RevMobVideo that onCreate set.
		view = (RevMobVideo) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		video = shadowOf(view.video);
	}

	/** A newly prepared player starts at 0. */
	private void prepare() {
		view.video.seekTo(0);
		// A 20000 ms duration outlasts videoEnd 15000; every videoPosition asserted below is a
		// position over this 20000.
		video.setDuration(20000);
		// The shadow never prepares on its own, so the view's prepared listener is invoked
		// directly.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
	}

	/** Plays on to position and lets the poll see it. */
	private void playTo(int position) {
		view.video.seekTo(position);
		for (int i = 0; i < 3; i++) {
			// Runs single tasks instead of idling, since the poll reposts itself and the main
			// looper would never go idle.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private long count(String prefix) {
		// Prefix match, so "POST /track/close" also counts requests that carry a query or body.
		return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	private void tap(View target) {
		// Sends only ACTION_DOWN at (1, 1); no ACTION_UP follows.
		target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** The visible image view that shows bitmap, or null. */
	private ImageView showing(Bitmap bitmap) {
		// Breadth-first walk: children are appended to the list while it is walked by index, so no
		// separate queue is needed.
		List<View> views = new ArrayList<>(List.of(view));
		for (int i = 0; i < views.size(); i++) {
			View each = views.get(i);
			if (each instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) each).getChildCount(); j++) {
					views.add(((ViewGroup) each).getChildAt(j));
				}
			} else if (each instanceof ImageView && each.getVisibility() == View.VISIBLE
					&& ((ImageView) each).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) each).getDrawable()).getBitmap() == bitmap) {
				// Matches by bitmap identity and by the leaf's own visibility; hidden ancestors
				// are not checked.
				return (ImageView) each;
			}
		}
		return null;
	}

	/** Gives the tracking threads time to send anything they still would. */
	private void settle() throws InterruptedException {
		// Tracking goes out on background threads, so checks that something was not sent, or sent
		// only once, wait first.
		Thread.sleep(300);
	}

	@Test
	public void showsTheRegisteredAdInItsOrientationAndIgnoresBackUntilSkippable() {
		// Orientation 1 is expected to lock the screen to sensor portrait.
		parts.videoOrientation = 1;
		show(false);

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(parts.videoFile.getAbsolutePath(), video.getVideoPath());
		assertEquals(View.INVISIBLE, view.videoCloseButton.getVisibility());
		assertTrue(view.videoCloseButton.getDrawable() instanceof BitmapDrawable);
		// Before the skip point back is swallowed and the activity keeps running.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void reportsStartImpressionAndEachQuartileOnce() throws Exception {
		show(false);
		// Start is reported on prepare, the impression only once play moves on.
		prepare();
		server.await("POST /track/start?ad=1 {\"app\":{\"package\":\"evtanex.andr\"}");
		assertEquals(0, count("POST /impression"));

		playTo(150);
		// The impression body carries the app package and device fields that
		// RevMobContext.toPayload builds.
		server.await("POST /impression {\"app\":{\"package\":\"evtanex.andr\"},\"device\":{\"model\":");
		server.await("GET /get/impressions");
		server.await("POST /track/creativeView?ad=1");
		playTo(4000);
		// 4000 of 20000 gives videoPosition 0.20; 8000 and 12000 give 0.40 and 0.60 below.
		server.await("POST /track/firstQuartile?ad=1&videoPosition=0.20 ");
		playTo(8000);
		server.await("POST /track/midpoint?ad=1&videoPosition=0.40 ");
		playTo(12000);
		server.await("POST /track/thirdQuartile?ad=1&videoPosition=0.60 ");
		// Playing on past thirdQuartile and then settling checks that no event or impression is
		// sent twice.
		playTo(12500);
		settle();
		for (String event : List.of("start", "creativeView", "firstQuartile", "midpoint", "thirdQuartile")) {
			assertEquals(event, 1, count("POST /track/" + event));
		}
		assertEquals(1, count("POST /impression"));
	}

	@Test
	public void closeButtonShowsAtTheSkipPointAndClosesTheAd() throws Exception {
		show(false);
		prepare();
		// The close button is expected hidden at 4900 ms and shown at 5000 ms.
		playTo(4900);
		assertEquals(View.INVISIBLE, view.videoCloseButton.getVisibility());

		playTo(5000);
		assertEquals(View.VISIBLE, view.videoCloseButton.getVisibility());
		view.videoCloseButton.performClick();
		// 5000 of 20000 gives videoPosition 0.25.
		server.await("POST /track/close?ad=1&videoPosition=0.25 ");
		assertEquals(List.of("dismissed"), heard);
		// Closing releases the orientation lock back to unspecified and finishes the activity.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withAPostRollBackClosesTheVideoAndShowsIt() throws Exception {
		parts.postRoll = TestAd.bitmap();
		show(false);
		prepare();
		playTo(5000);
		// Back clicks the close button; with a post-roll the content becomes the post-roll image,
		// the activity stays and nothing is heard yet.
		activity.onBackPressed();

		server.await("POST /track/close");
		assertFalse(activity.isFinishing());
		assertTrue(heard.isEmpty());
		ImageView postRoll = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(parts.postRoll, ((BitmapDrawable) postRoll.getDrawable()).getBitmap());

		// With the post-roll showing, back is expected to finish the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// onDestroy removes the ad from the loaded registry.
		controller.pause().stop().destroy();
		assertNull(FullscreenData.getLoadedFullscreen(parts.clickUrl));
	}

	@Test
	public void endCardShowsAtVideoEnd() throws Exception {
		show(false);
		prepare();
		// Reaching videoEnd, 15000 of 20000, reports complete and the landscape view at 0.75 and
		// shows the landscape end card with replay.
		playTo(15000);

		server.await("POST /track/complete?ad=1&videoPosition=0.75 ");
		server.await("POST /track/fullscreenLandscapeView?ad=1&videoPosition=0.75 ");
		assertEquals(List.of("video finished"), heard);
		// videoOrientation left at 0 leads to sensor landscape here.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertNotNull(showing(parts.landscape));
		assertNotNull(showing(parts.replay));
		assertEquals(View.VISIBLE, view.videoCloseButton.getVisibility());
	}

	@Test
	public void portraitVideoEndsWithThePortraitView() throws Exception {
		parts.videoOrientation = 1;
		show(false);
		prepare();
		playTo(15000);

		server.await("POST /track/fullscreenPortraitView?ad=1&videoPosition=0.75 ");
		assertNotNull(showing(parts.portrait));
		settle();
		// After settling, only the view matching the orientation was tracked.
		assertEquals(0, count("POST /track/fullscreenLandscapeView"));
	}

	@Test
	public void videoEndPastTheFileEndsAtCompletion() throws Exception {
		// videoEnd beyond the 20000 ms file means the position never reaches it; the end card
		// waits for the completion callback.
		parts.videoEnd = 30000;
		show(false);
		prepare();
		playTo(19900);
		assertNull(showing(parts.replay));

		video.getOnCompletionListener().onCompletion(null);
		// Advances the main looper 100 ms so work posted on completion runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		server.await("POST /track/complete");
		assertEquals(List.of("video finished"), heard);
		assertNotNull(showing(parts.replay));
	}

	@Test
	public void replayPlaysAgainWithoutTracking() throws Exception {
		show(false);
		prepare();
		playTo(15000);
		server.await("POST /track/fullscreenLandscapeView?ad=1&videoPosition=");
		settle();
		// Requests so far; the replay run below must add none.
		int sent = server.requests().size();

		showing(parts.replay).performClick();
		prepare();
		// The replay click is expected to start the player again.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		playTo(150);
		for (int position = 4000; position <= 16000; position += 4000) {
			playTo(position);
		}
		view.videoCloseButton.performClick();
		settle();
		assertEquals(server.requests().toString(), sent, server.requests().size());
		// Finishing is heard on each run, dismissal once on close.
		assertEquals(List.of("video finished", "video finished", "dismissed"), heard);
	}

	@Test
	public void muteIsPostedAndKeptForTheNextAd() throws Exception {
		show(false);
		prepare();
		assertNotNull(showing(parts.soundOn));
		// Mute is expected to post the mute event, swap in the sound-off image and save volume 0
		// in the activity's preferences.
		view.muteButton.performClick();
		server.await("POST /track/mute");
		assertNotNull(showing(parts.soundOff));
		// The default differs from the expected value in each preference check, so a missing key
		// fails it.
		assertEquals(0f, activity.getPreferences(Context.MODE_PRIVATE).getFloat("RevMobVideoVolume", 1f), 0f);
		playTo(15000);

		show(false);
		prepare();
		// A second ad starts with the saved volume of 0.
		assertEquals(0f, view.videoVolume, 0f);
		view.muteButton.performClick();
		server.await("POST /track/unmute");
		assertEquals(1f, activity.getPreferences(Context.MODE_PRIVATE).getFloat("RevMobVideoVolume", 0f), 0f);
	}

	@Test
	public void firstTapOnTheVideoOpensTheClickUrl() throws Exception {
		show(false);
		prepare();
		playTo(5000);
		// Only the first of two taps opens the click URL and sends the clicks GET.
		tap(view.video);
		tap(view.video);

		server.await("GET /get/clicks");
		Intent click = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		// 5000 of 20000 gives videoPosition 0.25, appended as FullscreenClickListener does.
		assertEquals(parts.clickUrl + "&videoPosition=0.25", click.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		settle();
		assertEquals(1, count("GET /get/clicks"));
	}

	@Test
	public void endCardTapOpensTheClickUrlOnce() throws Exception {
		show(false);
		prepare();
		playTo(15000);
		// Tapping the end card twice opens one intent, with videoPosition 0.75 from 15000 of
		// 20000.
		showing(parts.landscape).performClick();
		showing(parts.landscape).performClick();

		server.await("GET /get/clicks");
		assertEquals(parts.clickUrl + "&videoPosition=0.75", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void countdownShowsTheWholeSecondsLeftAndTicks() {
		show(false);
		prepare();
		// The countdown is two digits, starts at 15 and is hidden at first.
		assertEquals("15", view.countdownTimer.getText().toString());
		assertEquals(View.INVISIBLE, view.countdownTimer.getVisibility());

		// The system clock and the play position advance one second per step.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		playTo(1000);
		assertEquals("14", view.countdownTimer.getText().toString());
		assertEquals(View.VISIBLE, view.countdownTimer.getVisibility());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		playTo(2000);
		assertEquals("13", view.countdownTimer.getText().toString());
	}

	@Test
	public void resumeSeeksToTheStopPositionAndCountsDownWhatIsLeft() {
		show(false);
		prepare();
		playTo(6000);
		// The poll never lets the looper idle, so the lifecycle is driven as the host does, without idling.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// onPause stores the player's current position as the stop position.
		host.callActivityOnPause(activity);
		assertEquals(6000, activity.getStopPosition());

		// The stop position is above 0, so onResume restarts the player; prepare then seeks to
		// 6000 and zeroes it.
		host.callActivityOnResume(activity);
		prepare();
		assertEquals(6000, view.video.getCurrentPosition());
		// (15000 - 6000) / 1000 = 9 seconds left, shown as 09.
		assertEquals("09", view.countdownTimer.getText().toString());
		assertEquals(0, activity.getStopPosition());
	}

	@Test
	public void rewardedVideoIgnoresTapsAndShowsCloseOnlyAfterAReplay() throws Exception {
		show(true);
		prepare();
		// On a rewarded video a tap opens nothing and sends no clicks GET, as the end of the test
		// checks.
		tap(view.video);
		playTo(150);
		playTo(10000);
		// Even at 10000 ms, past the 5000 ms skip point of other tests, close stays hidden and
		// back is ignored.
		assertEquals(View.INVISIBLE, view.videoCloseButton.getVisibility());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		playTo(15000);

		showing(parts.replay).performClick();
		prepare();
		playTo(150);
		// After the replay starts, close shows from 150 ms on.
		assertEquals(View.VISIBLE, view.videoCloseButton.getVisibility());
		view.videoCloseButton.performClick();
		// Each run reports started, the first run reports finished at its end, and closing after
		// the replay reports completed.
		assertEquals(List.of("rewarded started", "rewarded finished", "rewarded started", "rewarded completed"), heard);
		assertNull(shadowOf(activity).getNextStartedActivity());
		settle();
		assertEquals(0, count("GET /get/clicks"));
	}
}
