package com.zc.tanchi1.v2.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 轮播图: shows its views one at a time (ImageScrollView) with "n/count" in the bottom right corner
 * (PageControlView). After start(ms) it moves on to the next view every ms milliseconds, from the
 * last back to the first. A tap on a view calls the click listener; getPosition() is the index
 * shown.
 */
public class ScrollImage extends FrameLayout {
	private final ImageScrollView imageScrollView;
	private final PageControlView pageControlView;
	private final Handler handler = new Handler();
	private OnClickListener clickListener;
	private int count;
	private int interval;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (count > 1) {
				imageScrollView.setCurrentItem((getPosition() + 1) % count, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public ScrollImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageScrollView = new ImageScrollView(context, null);
		addView(imageScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pageControlView = new PageControlView(context, null);
		addView(pageControlView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		imageScrollView.setScrollToScreenCallback(pageControlView);
	}

	public void setBitmapList(List<? extends View> list) {
		count = list.size();
		for (View view : list) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
		}
		imageScrollView.setViews(list);
		pageControlView.setCount(count);
		pageControlView.generatePageControl(0);
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public int getPosition() {
		return imageScrollView.getCurrentItem();
	}

	/**
	 * Turns the views automatically every interval milliseconds while the carousel is on screen.
	 */
	public void start(int interval) {
		this.interval = interval;
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (interval > 0) {
			start(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
