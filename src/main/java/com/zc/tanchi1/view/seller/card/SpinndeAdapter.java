/*
 * Adapts a list of maps to a spinner, showing each row's "name" value as text, with one layout for
 * the closed spinner and another for the drop-down list. Both views come from the shared text
 * helper, which inflates a new TextView on every call and never reuses convertView.
 */
package com.zc.tanchi1.view.seller.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.util.List;
import java.util.Map;

/**
 * Spinner over a lookup table of mainclass.php (rows {codeid, name}), showing each name.
 */
public class SpinndeAdapter extends BaseAdapter {

	private Activity context;
	private List<Map<String, Object>> list;

	public SpinndeAdapter(Activity context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		return text(R.layout.spinner_text, position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return text(R.layout.spinner_checked_text, position);
	}

	private View text(int layout, int position) {
		TextView tv = (TextView) LayoutInflater.from(context).inflate(layout, null);
		// Concatenating with "" turns a missing name into the text "null" instead of throwing on a
		// null value.
		tv.setText("" + list.get(position).get("name"));
		return tv;
	}
}
