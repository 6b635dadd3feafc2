package com.zc.tanchi1.widgets.SwipyRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 上拉下拉刷新. Wraps one scrolling view (its child). Pulling it down at its top, or up at its
 * bottom, moves it with the finger; let go far enough and the layout shows a spinner on that side
 * and calls the listener with TOP or BOTTOM. It stays refreshing until setRefreshing(false).
 * setDirection limits pulling to one side; both sides by default.
 */
public class SwipyRefreshLayout extends FrameLayout {
	private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTH;
	private OnRefreshListener listener;
	private boolean refreshing;
	private final ProgressBar progress;
	// Side of the current pull (TOP or BOTTOM), null when not pulling.
	private SwipyRefreshLayoutDirection pulling;
	private boolean dragging;
	private float downY;
	private float offset;
	private final int touchSlop;
	private final int triggerDistance;

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		addView(progress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setDirection(SwipyRefreshLayoutDirection direction) {
		this.direction = direction;
	}

	/**
	 * false ends a refresh: the spinner goes and the content slides back.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		View target = getTarget();
		if (refreshing) {
			boolean bottom = pulling == SwipyRefreshLayoutDirection.BOTTOM;
			((LayoutParams) progress.getLayoutParams()).gravity = (bottom ? Gravity.BOTTOM : Gravity.TOP)
					| Gravity.CENTER_HORIZONTAL;
			progress.setVisibility(VISIBLE);
			progress.requestLayout();
			if (target != null) {
				target.animate().translationY(bottom ? -triggerDistance : triggerDistance).setDuration(200);
			}
		} else {
			progress.setVisibility(GONE);
			pulling = null;
			if (target != null) {
				target.animate().translationY(0).setDuration(200);
			}
		}
	}

	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != progress) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean allows(SwipyRefreshLayoutDirection side) {
		return direction == side || direction == SwipyRefreshLayoutDirection.BOTH;
	}

	/**
	 * Starts a pull once the finger has moved past the touch slop towards a side the content
	 * cannot scroll to.
	 */
	private void startDrag(float y) {
		View target = getTarget();
		float dy = y - downY;
		if (target == null || Math.abs(dy) <= touchSlop) {
			return;
		}
		if (dy > 0 && allows(SwipyRefreshLayoutDirection.TOP) && !target.canScrollVertically(-1)) {
			pulling = SwipyRefreshLayoutDirection.TOP;
		} else if (dy < 0 && allows(SwipyRefreshLayoutDirection.BOTTOM) && !target.canScrollVertically(1)) {
			pulling = SwipyRefreshLayoutDirection.BOTTOM;
		} else {
			return;
		}
		dragging = true;
		downY = y;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		View target = getTarget();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDrag(ev.getY());
			}
			if (dragging) {
				// The content follows the finger at half speed, only towards the pulled side.
				float dy = (ev.getY() - downY) / 2;
				offset = pulling == SwipyRefreshLayoutDirection.TOP ? Math.max(0, dy) : Math.min(0, dy);
				target.setTranslationY(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (Math.abs(offset) >= triggerDistance) {
					SwipyRefreshLayoutDirection side = pulling;
					setRefreshing(true);
					if (listener != null) {
						listener.onRefresh(side);
					}
				} else {
					setRefreshing(false);
				}
				offset = 0;
			}
			return true;
		}
		return true;
	}

	public interface OnRefreshListener {
		void onRefresh(SwipyRefreshLayoutDirection direction);
	}
}
