/*
 * Binds withdrawal-record maps to rows showing amount, state, bank and time, reusing recycled rows
 * through a Holder held in the view's tag. On each bind every field is read from the map by key
 * and turned into text by string concatenation.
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
 * Rows of the withdrawal records of shop_drawcash.php: amount, account, state and time.
 */
public class WithDrawRecordAdapter extends BaseAdapter {

	private Activity context;
	private List<Map<String, Object>> list;

	public WithDrawRecordAdapter(Activity context, List<Map<String, Object>> list) {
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.seller_withdraw_record_item, null);
			holder.tvmoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvstate = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tvbank = (TextView) convertView.findViewById(R.id.tv_bank);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// A curmoney of 50 gives "提现 50元"; a missing key prints "null" in its place.
		holder.tvmoney.setText("提现 " + map.get("curmoney") + "元");
		holder.tvstate.setText("" + map.get("statename"));
		// Bank name and card number share one view, joined by a space; a bankname of X and a
		// cardnum of 1234 show "X 1234".
		holder.tvbank.setText(map.get("bankname") + " " + map.get("cardnum"));
		holder.tvtime.setText("" + map.get("addtime"));
		return convertView;
	}

	static class Holder {
		TextView tvmoney, tvstate, tvbank, tvtime;
	}
}
