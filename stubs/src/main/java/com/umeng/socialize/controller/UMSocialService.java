// Stand-in for Umeng share (UMSocialService): Umeng's share service. No share platform is
// reachable from this device, so opening the share board shows nothing and nothing is shared.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UMSocialService {

	private final Config config = new Config();
	private String shareContent;
	private UMImage shareMedia;

	/** The share board's settings: the platforms taken off it. */
	public static class Config {

		private final Set<SHARE_MEDIA> removed = new HashSet<SHARE_MEDIA>();

		public void removePlatform(SHARE_MEDIA... platforms) {
			removed.addAll(Arrays.asList(platforms));
		}
	}

	public Config getConfig() {
		return config;
	}

	/** The text to share. */
	public void setShareContent(String content) {
		shareContent = content;
	}

	/** The picture to share. */
	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	/** No share platform is reachable: the board is not shown and nothing is shared. */
	public void openShare(Activity activity, boolean forceLogin) {
	}
}
