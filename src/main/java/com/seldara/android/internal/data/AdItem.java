package com.seldara.android.internal.data;

import android.text.TextUtils;

/**
 * A video ad of the cache list.
 */
public class AdItem {
	public long campaignId;
	public String videoUrl;
	public String rewardedVideoUrl;
	public String previewVideoUrl;
	/** Seconds before the exit button shows; negative never shows it. */
	public int closeDelay;
	/** The end card opens the store page of appId, or else url. */
	public String appId;
	public String url;

	public boolean hasRewardedVideo() {
		return !TextUtils.isEmpty(rewardedVideoUrl);
	}

	public boolean hasPreviewVideo() {
		return !TextUtils.isEmpty(previewVideoUrl);
	}
}
