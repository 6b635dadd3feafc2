package com.zc.tanchi1.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 下拉/上拉布局. Its first child, if it is Pullable, can be pulled down when canPullDown() and up
 * when canPullUp(): it follows the finger at half speed and slides back when let go.
 */
public class PullToRefreshLayout extends RelativeLayout {
	private final int touchSlop;
	private float downY;
	private boolean dragging;
	private boolean pullingDown;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private Pullable pullable() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child instanceof Pullable ? (Pullable) child : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Pullable pullable = pullable();
		if (pullable == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
			float dy = ev.getY() - downY;
			pullingDown = dy > 0;
			dragging = (dy > touchSlop && pullable.canPullDown()) || (dy < -touchSlop && pullable.canPullUp());
			if (dragging) {
				downY = ev.getY();
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (!dragging || child == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - downY) / 2;
			child.setTranslationY(pullingDown ? Math.max(0, dy) : Math.min(0, dy));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			child.animate().translationY(0).setDuration(200);
			break;
		}
		return true;
	}
}
