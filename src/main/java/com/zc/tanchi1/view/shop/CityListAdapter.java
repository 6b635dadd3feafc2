/*
 * Lists the "name" of each map and colours one chosen row differently; the choice is set through
 * setSelectedPos. A recycled row keeps its title TextView in the tag, and the colour is set again
 * on every bind, so a reused row does not carry an old highlight.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.util.List;
import java.util.Map;

/**
 * The provinces of the area picker (CityActivity), the chosen one in red.
 */
public class CityListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * -1 matches no position, so until a choice is made every row has the plain colour.
	 */
	private int selected = -1;

	public CityListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedPos(int position) {
		selected = position;
		// Redraws the list so the old choice loses its colour and the new one gains it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		TextView title;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_category_item, null);
			title = (TextView) convertView.findViewById(R.id.catergoryitem_title);
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		title.setText(String.valueOf(list.get(position).get("name")));
		title.setTextColor(context.getResources().getColor(
				position == selected ? R.color.order_store_name : R.color.order_price));
		return convertView;
	}
}
