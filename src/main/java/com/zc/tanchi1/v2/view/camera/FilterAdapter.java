/*
 * Feeds the filter bar from a list of FilterEffect: every row shows the same background bitmap
 * with the filter's title. selectFilter marks one row, and setSelectFilter redraws the rows so the
 * mark follows it.
 */
package com.zc.tanchi1.v2.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.util.List;

/**
 * The filter bar: each filter's name under a thumbnail of the current photo; the chosen one in red.
 */
public class FilterAdapter extends BaseAdapter {

	private final Context context;
	private final List<FilterEffect> filters;
	private final Bitmap background;
	/**
	 * Position of the marked row, starting at the first filter; it is not range-checked, so a
	 * value outside the list marks no row.
	 */
	private int selectFilter = 0;

	public FilterAdapter(Context context, List<FilterEffect> filters, Bitmap background) {
		this.context = context;
		this.filters = filters;
		this.background = background;
	}

	public int getSelectFilter() {
		return selectFilter;
	}

	public void setSelectFilter(int selectFilter) {
		this.selectFilter = selectFilter;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which is also the filter's index in filters.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_camera_filter, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.filter_image);
		TextView name = (TextView) convertView.findViewById(R.id.filter_name);
		// The bitmap is shown as given; no filter is applied to it here.
		image.setImageBitmap(background);
		name.setText(filters.get(position).getTitle());
		// Set on every bind, because a recycled row would otherwise keep the colour from its
		// previous position.
		name.setTextColor(context.getResources().getColor(position == selectFilter ? R.color.red : R.color.black));
		return convertView;
	}
}
