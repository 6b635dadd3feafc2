// Stand-in for the handmark Android-PullToRefresh library: the pull-to-refresh wrapper around a
// real GridView (see PullToRefreshBase).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs) {
			// the app's scroll listener is chained behind the wrapper's own
			@Override
			public void setOnScrollListener(OnScrollListener listener) {
				if (listener == scrollWatcher) {
					super.setOnScrollListener(listener);
				} else {
					appScrollListener = listener;
				}
			}
		};
	}
}
