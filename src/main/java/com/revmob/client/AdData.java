package com.revmob.client;

/**
 * What every ad holds: where its impression is reported and where a click leads.
 */
public abstract class AdData {

	private String impressionUrl, clickUrl, appOrSite;
	private boolean followRedirect, openInside;
	/**
	 * FullscreenData takes this from the click URL's last campaign_id parameter.
	 */
	protected String campaignId;

	public AdData(String impressionUrl, String clickUrl, boolean followRedirect, String appOrSite, boolean openInside) {
		this.impressionUrl = impressionUrl;
		this.clickUrl = clickUrl;
		this.followRedirect = followRedirect;
		this.appOrSite = appOrSite;
		this.openInside = openInside;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	/**
	 * FullscreenData's setDspUrl changes what this returns.
	 */
	public abstract String getDspUrl();
}
