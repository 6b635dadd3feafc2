/*
 * Binds a list of maps to grid cells that show each item's "name". It holds the caller's checklist
 * by reference, so positions the caller adds or removes there take effect on the next getView.
 * Checked cells are drawn white on red, and the others black on the textviewshape drawable.
 */
package com.zc.tanchi1.v2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * A grid of labels by name; the positions in the checked list (shared with the activity) are shown
 * selected.
 */
public class LableAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, Object>> list;
	private ArrayList<Integer> checklist;

	public LableAdapter(Context context, ArrayList<Map<String, Object>> list, ArrayList<Integer> checklist) {
		this.context = context;
		this.list = list;
		this.checklist = checklist;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.use_lable_grid_item, null);
		}
		TextView tvname = (TextView) convertView.findViewById(R.id.edtext);
		// String.valueOf turns a missing name into the text "null".
		tvname.setText(String.valueOf(list.get(position).get("name")));
		// The int position is boxed and matched by value. Both branches set the text colour and
		// the background, so a recycled cell never keeps the look of its earlier position.
		if (checklist.contains(position)) {
			tvname.setTextColor(context.getResources().getColor(R.color.white));
			tvname.setBackgroundColor(context.getResources().getColor(R.color.myred));
		} else {
			tvname.setTextColor(context.getResources().getColor(R.color.black));
			tvname.setBackgroundResource(R.drawable.textviewshape);
		}
		return convertView;
	}
}
