/*
 * Fills a grid with one image per row of a list of maps, using the shared ImageLoader to load each
 * row's first attachment URL. Cell views are recycled through a ViewHolder tag, and a placeholder
 * drawable is shown while an image loads and if it fails.
 */
package com.zc.tanchi1.v2.view.calssfication;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;

import java.util.ArrayList;
import java.util.Map;

public class MRImageGridAdapter extends BaseAdapter {

	private static final boolean DEBUG = true;
	private static final String TAG = "ImageGridAdapter";

	private DisplayImageOptions options;
	private ArrayList<Map<String, Object>> mImageList;
	private LayoutInflater mLayoutInflater;

	public MRImageGridAdapter(Context mActivity, ArrayList<Map<String, Object>> list) {
		mImageList = list;
		mLayoutInflater = LayoutInflater.from(mActivity);
		// Placeholder while loading and on failure, memory and disk caching, and RGB_565 decoding,
		// which stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip) // resource or drawable
				.showImageOnFail(R.drawable.caip) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {

		// A null list gives an empty grid.
		if (mImageList != null && mImageList.size() >= 0) {
			return mImageList.size();
		}

		return 0;
	}

	/**
	 * Items and ids are not exposed, so callers read row data from their own list.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.i(TAG, "position = " + position);

		ViewHolder viewHolder = null;
		// Inflate only when no recycled view is passed in; the holder kept as the tag saves a
		// findViewById on reuse.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.mrimage_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		// Each row must hold a non-empty list under "attach". Only its first element's
		// "full_attachment" is shown. Concatenating with an empty string turns a missing value
		// into the text "null".
		ArrayList<Map<String, Object>> urls=(ArrayList<Map<String, Object>>) mImageList.get(position).get("attach");
		String full_attachment=urls.get(0).get("full_attachment")+"";
		ImageLoader.getInstance().displayImage(full_attachment, viewHolder.imageView, options);

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
	}
}
