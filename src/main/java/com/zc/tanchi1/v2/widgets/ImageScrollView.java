/*
 * setViews wraps the given list in a PagerAdapter that adds each page view when the pager asks for
 * it and removes it when the pager drops it. The adapter reads the list live. The page-change
 * listener forwards each selected index to the callback set at that moment.
 */
package com.zc.tanchi1.v2.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片滑动: shows one view of a list at a time and swipes between them; tells the callback the
 * index of each screen it comes to. Without a fixed height it is as high as its tallest page.
 */
public class ImageScrollView extends ViewPager {
	private ScrollToScreenCallback callback;

	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered once in the constructor, so a callback set later is still used. With none
		// set, selections are ignored.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (callback != null) {
					callback.callback(position);
				}
			}
		});
	}

	public void setViews(final List<? extends View> views) {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = views.get(position);
				// A view that is still in another container must leave it first, because adding a
				// view that has a parent throws.
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setScrollToScreenCallback(ScrollToScreenCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Used only when the height isn't fixed. Each page added so far is measured with unbounded
		// height and the pager takes the tallest, so pages 120 and 200 high give 200. Pages not
		// yet added don't count.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface ScrollToScreenCallback {
		void callback(int index);
	}
}
