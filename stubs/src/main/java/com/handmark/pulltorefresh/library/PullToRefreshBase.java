// Stand-in for the handmark Android-PullToRefresh library (PullToRefreshBase): a small working
// replacement, since the served 2.1.1 lacks isShownHeader, isShownFooter and isScrollingUp. A
// vertical LinearLayout holding a header label, the real list or grid (getRefreshableView) and a
// footer label. Dragging down with the list at its top (or up with it at its bottom) as far as
// PULL_DISTANCE_DP, as the Mode allows, starts a refresh and calls the listener; onRefreshComplete
// hides the label again. Scrolling to rest on the last item calls the OnLastItemVisibleListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	static final int PULL_DISTANCE_DP = 60;

	public enum Mode {
		DISABLED(false, false), PULL_FROM_START(true, false), PULL_FROM_END(false, true),
		BOTH(true, true),
		/** The old name of PULL_FROM_END. */
		PULL_UP_TO_REFRESH(false, true);

		final boolean fromStart;
		final boolean fromEnd;

		Mode(boolean fromStart, boolean fromEnd) {
			this.fromStart = fromStart;
			this.fromEnd = fromEnd;
		}
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The texts the header and footer show while pulling, past the pull distance and refreshing. */
	public class LoadingLabels {
		CharSequence pullLabel = "拉动刷新";
		CharSequence releaseLabel = "释放开始刷新";
		CharSequence refreshingLabel = "正在刷新";
		CharSequence lastUpdatedLabel;

		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
			if (refreshing) {
				showLabel(refreshingLabel);
			}
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
		}
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final LoadingLabels labels = new LoadingLabels();
	private final int touchSlop;
	private final float pullDistance;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	/** the list's scroll listener set by the app; the wrapper watches scrolling first */
	AbsListView.OnScrollListener appScrollListener;
	final AbsListView.OnScrollListener scrollWatcher = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && onLastItemVisibleListener != null
					&& view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
				onLastItemVisibleListener.onLastItemVisible();
			}
			if (appScrollListener != null) {
				appScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (appScrollListener != null) {
				appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	private float downY;
	private boolean pulling;
	private boolean pullFromStart;
	boolean refreshing;
	/** where the last refresh was pulled from; kept after it completes */
	boolean lastRefreshFromEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// the wrapper's padding belongs to the list, which reads it from the same attributes
		setPadding(0, 0, 0, 0);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

		header = createLabel(context);
		footer = createLabel(context);
		refreshableView = createRefreshableView(context, attrs);
		// the list reads the XML attributes too, but must not take the wrapper's id or visibility
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);
		refreshableView.setOnScrollListener(scrollWatcher);

		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The real list or grid, made with the wrapper's XML attributes. */
	abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(padding, padding, padding, padding);
		label.setGravity(android.view.Gravity.CENTER);
		label.setVisibility(View.GONE);
		return label;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLabels getLoadingLayoutProxy() {
		return labels;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	/** True while a refresh pulled down from the top runs. */
	public boolean isShownHeader() {
		return refreshing && !lastRefreshFromEnd;
	}

	/** True while a refresh pulled up from the bottom runs. */
	public boolean isShownFooter() {
		return refreshing && lastRefreshFromEnd;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && mode.fromStart && isAtStart()) {
				pulling = true;
				pullFromStart = true;
			} else if (dy < -touchSlop && mode.fromEnd && isAtEnd()) {
				pulling = true;
				pullFromStart = false;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				onInterceptTouchEvent(event);
			}
			if (pulling) {
				showLabel(pulledFarEnough(event) ? labels.releaseLabel : labels.pullLabel);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling && pulledFarEnough(event)) {
				startRefresh();
			} else {
				onRefreshComplete();
			}
			pulling = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		default:
			return true;
		}
	}

	private boolean pulledFarEnough(MotionEvent event) {
		float dy = event.getY() - downY;
		return pullFromStart ? dy >= pullDistance : -dy >= pullDistance;
	}

	private void startRefresh() {
		refreshing = true;
		lastRefreshFromEnd = !pullFromStart;
		showLabel(labels.refreshingLabel);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (pullFromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	void showLabel(CharSequence text) {
		TextView shown = pullFromStart ? header : footer;
		(pullFromStart ? footer : header).setVisibility(View.GONE);
		shown.setText(labels.lastUpdatedLabel == null ? text : text + "\n" + labels.lastUpdatedLabel);
		shown.setVisibility(View.VISIBLE);
	}

	private boolean isAtStart() {
		ListAdapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || refreshableView.getChildCount() == 0) {
			return true;
		}
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	private boolean isAtEnd() {
		ListAdapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || refreshableView.getChildCount() == 0) {
			return true;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}
}
