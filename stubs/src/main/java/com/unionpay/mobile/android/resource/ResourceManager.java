// Stand-in for the UnionPay payment plugin's internals (billing): the plugin's own packed images.
// The stand-in packs none, so every look-up answers null and callers use their fallback.
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceManager {

	private static ResourceManager instance;

	private ResourceManager() {
	}

	public static synchronized ResourceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public Drawable getDrawable(int id) {
		return null;
	}
}
