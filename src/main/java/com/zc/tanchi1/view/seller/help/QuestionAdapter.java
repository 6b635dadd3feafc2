/*
 * Shows each question map's "title" as a single-TextView row, reusing the recycled row when there
 * is one.
 */
package com.zc.tanchi1.view.seller.help;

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
 * Rows of the help questions of news.php, one title each.
 */
public class QuestionAdapter extends BaseAdapter {

	private Activity context;
	private List<Map<String, Object>> list;

	public QuestionAdapter(Activity context, List<Map<String, Object>> list) {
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
		// The row layout's root is itself the TextView, so convertView can be cast directly and no
		// holder is needed.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.question_item, null);
		}
		// A missing title becomes the text "null" through the concatenation.
		tv.setText("" + list.get(position).get("title"));
		return tv;
	}
}
