/*
 * Shows a "current/total" page label as one white text child, rebuilt each time callback receives
 * a screen index. setCount must come first: count starts at 0, and nothing is shown unless it
 * exceeds 1.
 */
package com.zc.tanchi1.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.tanchi1.R;

public class PageControlView extends LinearLayout implements ImageScrollView.ScrollToScreenCallback {

	private Context context;
	private int count;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void callback(int index) {
		generatePageControl(index);
	}

	public void generatePageControl(int currentIndex) {
		// Clearing first keeps a single label instead of stacking one per page change.
		removeAllViews();
		if (count > 1) {
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 20;
			// The index is zero-based, so index 2 of 5 pages shows "3/5".
			tv.setText(String.valueOf(currentIndex+1)+ '/' + count);
			tv.setTextColor(context.getResources().getColor(R.color.white));
			tv.setTextSize(14);
			tv.setLayoutParams(layoutParams);
			addView(tv);
		}
	}

	public void setCount(int count) {
		this.count = count;
	}
}
