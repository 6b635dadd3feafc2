/*
 * Adapts a list of strings to a spinner, using one layout for the closed view and another for the
 * drop-down list; the text helper builds both, inflating a new view on every call without reusing
 * convertView.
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

/**
 * Spinner over plain names (the provinces of the bank-card form).
 */
public class SpinndePAdapter extends BaseAdapter {

	private Activity context;
	private List<String> list;

	public SpinndePAdapter(Activity context, List<String> list) {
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
		// Inflating with a null parent gives a standalone TextView whose layout root is the text
		// itself, so the cast holds for both layouts.
		TextView tv = (TextView) LayoutInflater.from(context).inflate(layout, null);
		tv.setText(list.get(position));
		return tv;
	}
}
