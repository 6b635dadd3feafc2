/*
 * Grid adapter that loads each picture address in list into an ImageView with Universal Image
 * Loader. getView asks url() which address to load, so a subclass can show a derived image by
 * overriding only that method. The caip drawable stands in while a picture loads and when it
 * fails.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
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
 * Pictures in a grid, each at its full size. The caller handles the taps.
 */
public class GridViewPicBigAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public GridViewPicBigAdapter(Context context, List<String> list, Activity activity) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory for the grid.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
		ImageView iv_pic;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_pic_item, null);
			iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			// The ImageView is kept as the tag so recycled rows skip findViewById.
			convertView.setTag(iv_pic);
		} else {
			iv_pic = (ImageView) convertView.getTag();
		}
		// Universal Image Loader ties the load to iv_pic, so a recycled cell shows the new
		// position's picture.
		ImageLoader.getInstance().displayImage(url(list.get(position)), iv_pic, options);
		return convertView;
	}

	/** The address the grid loads for a picture: the picture itself. */
	protected String url(String pic) {
		return pic;
	}
}
