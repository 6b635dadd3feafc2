package com.zc.tanchi1.widgets;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * Screen height in pixels.
	 */
	public int getHeight() {
		return dm.heightPixels;
	}
}
