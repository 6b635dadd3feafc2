package com.zc.tanchi1.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画. Slides a view open or shut by animating its bottom margin: a hidden view (bottom
 * margin below 0) is shown and its margin goes to 0; a shown view's margin goes to minus its height
 * and it is hidden at the end.
 */
public class ExpandAnimation extends Animation {
	private View view;
	private ViewGroup.MarginLayoutParams params;
	private int marginStart, marginEnd;
	private boolean wasVisible;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		this.view = view;
		params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		wasVisible = view.getVisibility() == View.VISIBLE;
		marginStart = params.bottomMargin;
		marginEnd = wasVisible ? -view.getHeight() : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
		view.requestLayout();
		if (interpolatedTime >= 1.0f && wasVisible) {
			view.setVisibility(View.GONE);
		}
	}
}
