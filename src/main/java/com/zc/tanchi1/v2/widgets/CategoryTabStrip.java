/*
 * setViewPager builds one TextView tab per adapter page and adds a page-change listener.
 * onPageScrolled stores the page and swipe fraction and redraws, and onPageSelected recolours the
 * tabs and centres the chosen one. onDraw places the underline by blending the current tab's edges
 * toward the next tab's by that fraction. The tab row is the scroll view's only child.
 */
package com.zc.tanchi1.v2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分类标签栏: one tab per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * shows its page; the current tab is highlighted and underlined, the line follows the swipe, and the
 * strip scrolls to keep the current tab in view.
 */
public class CategoryTabStrip extends HorizontalScrollView {
	private static final int SELECTED_COLOR = 0xFFFF6600;
	private static final int NORMAL_COLOR = 0xFF666666;

	private final LinearLayout tabs;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private final int tabPadding;
	private ViewPager pager;
	private int currentPosition;
	private float positionOffset;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes in dp, truncated to whole pixels. At density 1.5 the line is 3 px high and the
		// side padding is 18 px.
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (2 * density);
		tabPadding = (int) (12 * density);
		indicatorPaint.setColor(SELECTED_COLOR);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Makes sure onDraw runs, since the underline is painted there.
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The listener is added to the pager alongside any it already has.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				currentPosition = position;
				positionOffset = offset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabs.removeAllViews();
		// A pager without an adapter gives no tabs. select then finds no child and only redraws.
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Copied to a final local so each click listener keeps its own index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setTextSize(15);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CategoryTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		currentPosition = position;
		positionOffset = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			// Centres the tab: a tab at left 400 and width 100 in a strip 300 wide scrolls to 400
			// - (300 - 100) / 2 = 300, so its middle (450) sits mid-strip. Before layout all
			// widths are 0, which scrolls to the tab's left edge.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabs.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabs.getChildAt(currentPosition + 1);
		// Mid-swipe from tab 0 (0 to 100) toward tab 1 (100 to 180) at offset 0.5, the line runs
		// from 50 to 140.
		if (positionOffset > 0 && next != null) {
			left += (next.getLeft() - left) * positionOffset;
			right += (next.getRight() - right) * positionOffset;
		}
		// Drawn in content coordinates along the bottom edge, so it scrolls along with the tabs.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
