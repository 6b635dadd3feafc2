/*
 * Lets a scroll offset be pushed into an implementer, and reports a list's scroll state together
 * with the page index it came from.
 */
package com.zc.tanchi1.widgets.ScrollviewListviewFagment;

import android.widget.AbsListView;

public interface ScrollTabHolder {
		public void adjustScroll(int scrollY);
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount, int pagePosition);
		
		
}
