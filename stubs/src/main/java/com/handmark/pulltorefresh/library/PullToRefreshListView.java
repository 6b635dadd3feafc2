// Stand-in for the handmark Android-PullToRefresh library: the pull-to-refresh wrapper around a
// real ListView (see PullToRefreshBase).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// as in the library, the list's first row is the pull header (not selectable), so item
		// positions count it
		getRefreshableView().addHeaderView(new View(context), null, false);
	}

	@Override
	ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs) {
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

	/** True when the last refresh was pulled up from the bottom (to load more). */
	public boolean isScrollingUp() {
		return lastRefreshFromEnd;
	}
}
