// Stand-in for the com.photo.choosephotos photo chooser: the grid adapter showing the bitmaps the
// app keeps (its "add" tile is one of them).
package com.photo.choosephotos.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class AddImageGridAdapter extends BaseAdapter {

	private static final int CELL_DP = 80;

	private final Activity activity;
	private final ArrayList<Bitmap> bitmaps;

	public AddImageGridAdapter(Activity activity, ArrayList<Bitmap> bitmaps) {
		this.activity = activity;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			int size = (int) (CELL_DP * activity.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
