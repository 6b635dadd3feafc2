/*
 * Binds bank-card models to withdrawal rows showing a checkbox, the bank name and the card number,
 * reusing recycled rows through a Holder kept in the view's tag. The checkbox only mirrors each
 * model's ischeck flag, so a change has to be made in the model before the list is redrawn.
 */
package com.zc.tanchi1.view.seller.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.emtity.BankCardModel;

import java.util.List;

/**
 * Accounts to withdraw to. The row's first child holds the checkbox, which WithDrawActivity
 * toggles on a tap; the checked account is the one marked ischeck.
 */
public class WithDrawListAdapter extends BaseAdapter {

	private Activity context;
	private List<BankCardModel> list;

	public WithDrawListAdapter(Activity context, List<BankCardModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.seller_withdraw_item, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_draw);
			holder.tvname = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holder.tvnum = (TextView) convertView.findViewById(R.id.tv_card_num);
			// The tag keeps the looked-up views, so a recycled row skips the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		BankCardModel bank = list.get(position);
		// This is set on every bind and not only on inflate, because a recycled row would
		// otherwise keep the previous item's check state.
		holder.cb.setChecked(bank.isIscheck());
		holder.tvname.setText(bank.getCarname());
		holder.tvnum.setText(bank.getCadrnum());
		return convertView;
	}

	static class Holder {
		CheckBox cb;
		TextView tvname, tvnum;
	}
}
