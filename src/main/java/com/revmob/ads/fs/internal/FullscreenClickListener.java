package com.revmob.ads.fs.internal;

import android.content.Intent;
import android.net.Uri;

import com.revmob.ads.fs.FullscreenActivity;
import com.revmob.ads.fs.client.FullscreenData;

/**
 * Opens the ad's click URL, the key the activity was started with, with the video position that
 * the click came at.
 */
public class FullscreenClickListener {

	private FullscreenActivity activity;

	public FullscreenClickListener(FullscreenActivity activity) {
		this.activity = activity;
	}

	public void onClick(String videoPosition) {
		String clickUrl = activity.getIntent().getStringExtra(FullscreenData.KEY);
		// E.g. ".../click?campaign_id=3" at position 0.25 gives
		// ".../click?campaign_id=3&videoPosition=0.25"; the URL needs a query already, since only
		// "&" is added.
		Uri uri = Uri.parse(clickUrl.concat("&videoPosition=").concat(videoPosition));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
