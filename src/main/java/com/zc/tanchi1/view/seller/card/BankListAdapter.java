/*
 * Binds the seller's account list to rows and handles taps on them. Each row shows the account's
 * name, number, a default tag and a logo. The checkbox follows the model's exit flag and the tick
 * follows its ischeck, so recycled rows always show their own account's state. Outside delete
 * mode, a tap sets DataCenter's whereaddbannk and opens AddandEditAlipayActivity or
 * AddCardActivity with the account's fields as extras.
 */
package com.zc.tanchi1.view.seller.card;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.emtity.BankCardModel;

import java.util.List;

/**
 * Rows of the seller's accounts (bank cards and Alipay). In delete mode (exit) a row shows its
 * checkbox and a tap ticks it; otherwise a tap opens the account for editing.
 */
public class BankListAdapter extends BaseAdapter {

	private Activity context;
	private List<BankCardModel> list;

	public BankListAdapter(Activity context, List<BankCardModel> list) {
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
		// View-holder reuse: the row's views are looked up once and kept in the view's tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.seller_bank_item, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_bank);
			holder.ivlogo = (ImageView) convertView.findViewById(R.id.iv_bank_logo);
			holder.tvname = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holder.tvnum = (TextView) convertView.findViewById(R.id.tv_card_num);
			holder.tvdef = (TextView) convertView.findViewById(R.id.tv_bank_def);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final BankCardModel bank = list.get(position);
		final CheckBox cb = holder.cb;
		holder.tvname.setText(bank.getCarname());
		holder.tvnum.setText(bank.getCadrnum());
		holder.tvdef.setVisibility(bank.getIsdef().equals("1") ? View.VISIBLE : View.GONE);
		if (bank.getUrl().length() > 0) {
			ImageLoader.getInstance().displayImage(bank.getUrl(), holder.ivlogo);
		} else {
			// Without a URL, any pending load is cancelled and the image cleared, so a recycled
			// row does not show another account's logo.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivlogo);
			holder.ivlogo.setImageDrawable(null);
		}
		cb.setVisibility(bank.isExit() ? View.VISIBLE : View.GONE);
		cb.setChecked(bank.isIscheck());
		// The listener is replaced on each bind and captures this row's model and checkbox.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bank.isExit()) {
					// The tick is kept in the model, so it is restored when the row is bound again
					// after scrolling.
					bank.setIscheck(!bank.isIscheck());
					cb.setChecked(bank.isIscheck());
					return;
				}
				// The edit screens read their fields from these extras when whereaddbannk is set.
				DataCenter.getInstance().setWhereaddbannk(true);
				Intent intent;
				// Typeid "2" opens the Alipay screen, which gets only the number, real name and id
				// set below. Any other type opens the card screen, which also gets the bank, id
				// number, bank id and province.
				if (bank.getTypeid().equals("2")) {
					intent = new Intent(context, AddandEditAlipayActivity.class);
				} else {
					intent = new Intent(context, AddCardActivity.class);
					intent.putExtra("acc", bank.getAccountbank());
					intent.putExtra("idnum", bank.getIdnum());
					intent.putExtra("bankid", bank.getBankid());
					intent.putExtra("provid", bank.getProvinceid());
				}
				intent.putExtra("cardnum", bank.getCadrnum());
				intent.putExtra("realname", bank.getRealname());
				intent.putExtra("cardid", bank.getCarid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class Holder {
		CheckBox cb;
		ImageView ivlogo;
		TextView tvname, tvnum, tvdef;
	}
}
