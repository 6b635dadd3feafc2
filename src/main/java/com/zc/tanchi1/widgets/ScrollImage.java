package com.zc.tanchi1.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 轮播图 of the shop screens; the same carousel as com.zc.tanchi1.v2.widgets.ScrollImage.
 */
public class ScrollImage extends com.zc.tanchi1.v2.widgets.ScrollImage {

	public ScrollImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
