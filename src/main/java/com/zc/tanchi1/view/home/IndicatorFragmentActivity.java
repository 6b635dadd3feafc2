package com.zc.tanchi1.view.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs over a ViewPager of fragments. The subclass gives its layout
 * (getMainViewResId, which includes @layout/indicator_tab_pager) and its tabs (supplyTabs).
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener
{
	/** Index of the page shown. */
	protected int mCurrentTab = 0;
	private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private ViewPager mPager;
	private LinearLayout mIndicator;

	/**
	 * One tab: its id (for navigate), its title and its fragment, made when the tabs are set up.
	 */
	public static class TabInfo
	{
		private int id;
		private String name;
		private Class<?> clss;
		public Fragment fragment;

		public TabInfo(int id, String name, Class<?> clss)
		{
			this.id = id;
			this.name = name;
			this.clss = clss;
		}
	}

	/** The layout of the screen; it must include @layout/indicator_tab_pager. */
	protected abstract int getMainViewResId();

	/** Adds the tabs to tabs and returns the index of the page to show first. */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getMainViewResId());
		mCurrentTab = supplyTabs(mTabs);
		for (TabInfo tab : mTabs)
			tab.fragment = Fragment.instantiate(this, tab.clss.getName());

		mPager = (ViewPager) findViewById(R.id.indicator_pager);
		mIndicator = (LinearLayout) findViewById(R.id.indicator_tabs);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < mTabs.size(); i++)
		{
			TextView tabView = (TextView) inflater.inflate(R.layout.indicator_tab_item, mIndicator, false);
			tabView.setText(mTabs.get(i).name);
			final int index = i;
			tabView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mPager.setCurrentItem(index);
				}
			});
			mIndicator.addView(tabView);
		}
		mPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		mPager.setOffscreenPageLimit(mTabs.size());
		mPager.addOnPageChangeListener(this);
		mPager.setCurrentItem(mCurrentTab);
		markTab(mCurrentTab);
	}

	/**
	 * Shows the tab with id tabId.
	 */
	public void navigate(int tabId)
	{
		for (int i = 0; i < mTabs.size(); i++)
		{
			if (mTabs.get(i).id == tabId)
				mPager.setCurrentItem(i);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		mCurrentTab = position;
		markTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	private void markTab(int position)
	{
		for (int i = 0; i < mIndicator.getChildCount(); i++)
			mIndicator.getChildAt(i).setSelected(i == position);
	}

	private class TabsAdapter extends FragmentPagerAdapter
	{
		TabsAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return mTabs.get(position).fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// A fragment kept by the FragmentManager (e.g. after a restart) is the tab's fragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mTabs.get(position).fragment = fragment;
			return fragment;
		}

		@Override
		public int getCount()
		{
			return mTabs.size();
		}
	}
}
