package com.zc.tanchi1.widgets.ScrollviewListviewFagment;

import android.support.v4.app.Fragment;

/**
 * A pager page that reports its list's scrolling to mScrollTabHolder and loads its data only once
 * it is shown (lazyLoad, with isVisible set).
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder
{
	protected ScrollTabHolder mScrollTabHolder;

	/** Whether the page is the one shown in its pager. */
	protected boolean isVisible;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder)
	{
		mScrollTabHolder = scrollTabHolder;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser)
			lazyLoad();
	}

	/**
	 * Loads the page's data when it is visible and ready and not loaded yet.
	 */
	protected abstract void lazyLoad();
}
