package com.revmob.ads.internal;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * A show or close animation as the ad's data gives it: the names of its effects, played together,
 * and how long it lasts in milliseconds. Names it does not know are left out.
 */
public class AnimationConfiguration {

	private String[] animations;
	private int time;

	public AnimationConfiguration(String[] animations, int time) {
		this.animations = animations;
		this.time = time;
	}

	public Animation getAnimation() {
		// true: every effect in the set shares the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		// An empty array gives a set with no effects that still lasts time ms.
		for (String name : animations) {
			if (name.equals("fade_in")) {
				set.addAnimation(new AlphaAnimation(0f, 1f));
			} else if (name.equals("fade_out")) {
				set.addAnimation(new AlphaAnimation(1f, 0f));
			} else if (name.equals("zoom_in")) {
				// Scales about the view's centre, half its width and height.
				set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			} else if (name.equals("zoom_out")) {
				set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			}
		}
		// Set on the set, so it overrides the duration of each effect in it.
		set.setDuration(time);
		return set;
	}
}
