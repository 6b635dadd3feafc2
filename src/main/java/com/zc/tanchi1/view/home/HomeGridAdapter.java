/*
 * Grid adapter for a post's pictures: each URL in list becomes one ImageView loaded by Universal
 * Image Loader, with the caip placeholder while loading and on failure. Pictures are cached in
 * memory and on disk and decoded as RGB_565.
 */
package com.zc.tanchi1.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;

import java.util.List;

/**
 * Grid of a post's pictures: one image per URL. The callers handle the clicks.
 */
public class HomeGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	DisplayImageOptions options;

	public HomeGridAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the layout's own size
			// parameters; the root of home_grid_item must be an ImageView for this cast.
			iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.home_grid_item, parent, false);
		} else {
			// A recycled cell is the ImageView itself, so no lookup or tag is needed.
			iv = (ImageView) convertView;
		}
		ImageLoader.getInstance().displayImage(list.get(position), iv, options);
		return iv;
	}
}
