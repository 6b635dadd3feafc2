package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;

import java.util.List;

/**
 * Pager over prebuilt page views. mItems holds image URLs parallel to _views and needs at least as
 * many entries.
 */
public class PageViewAdpter extends PagerAdapter {

	private List<View> _views;
	private Context _context;
	DisplayImageOptions options;
	Activity activity;
	List<String> mItems;

	public PageViewAdpter(Context context, Activity activity,
			List<View> views, List<String> mItems) {
		_context = context;
		this._views = views;
		this.activity = activity;
		this.mItems = mItems;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 词方法主要作用就是返回当前有多少个同类对象
	 * 
	 * This method returns the total number of objects of the same type
	 */
	@Override
	public int getCount() {
		return _views.size();
	}

	/**
	 * 此方法是为了判断instantiateItem(ViewGroup, int)这个函数所返回来的Key与一个页面视图是否是
	 * 
	 * 此方法是从PagerAdapter继承下来的方法，理解为PagerAdapter的返回值即可
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return arg0 == arg1;
	}

	/**
	 * 
	 * 该方法的作用就是释放指定位置的页面
	 * 
	 * This method is to release the specified position page
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view by position. This is the same object that was returned as the key for
		// that position.
		container.removeView(_views.get(position));
	}

	/**
	 * 返回的是一个当前要添加到View中的对象（View对象和Fragment对象），可以看到是将一个View对象加入到容器当中。
	 * 
	 * Loads the image for the given position into its page view, adds the
	 * page view to the container and returns it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page views are reused, not inflated. A View can have only one parent, so addView below
		// throws IllegalStateException if destroyItem has not removed it first.
		View view = _views.get(position);
		// Every page view must contain imageView1, or the loader gets a null target.
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		String url = mItems.get(position);
		ImageLoader.getInstance().displayImage(url, imageView, options);
		container.addView(view);
		return view;

	}

}
