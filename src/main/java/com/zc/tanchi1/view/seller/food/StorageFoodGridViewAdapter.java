/*
 * Shows one grid cell per food map (name, storage count, cover image) and lets the seller raise or
 * lower the count with plus and minus buttons. Each tap updates the shown count at once, stores
 * action, food id and new count in adapter fields, and starts a FoodStorageThread. That thread
 * copies those fields when it is built, posts them to shop_foodstorage.php with isfix "0" and
 * hands the reply to StorageFoodresultHandler. A reply with success "true" dismisses LoadDialog
 * and asks FragmentStorageTdFood to reload.
 */
package com.zc.tanchi1.view.seller.food;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StorageFoodGridViewAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list;

	int num;
	// image
	DisplayImageOptions options;
	/**
	 * Written by each tap and read only when the next FoodStorageThread is constructed, so they
	 * hold the latest tap's values.
	 */
	private String action;
	private String foodid;
	private String storage;

	/**
	 * Message codes for StorageFoodresultHandler: a reply arrived (1011) or the request threw
	 * (1012).
	 */
	private final int STORAGE_FOOD_SUCCESS = 1011;
	private final int INTERNET_FAULT = 1012;

	// imageloader option init
	public StorageFoodGridViewAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		// Both loading and failure show the caip drawable; RGB_565 stores 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// The row position doubles as the id, so ids follow list order.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder viewHolder;
		// A new row is inflated once and its views are cached in a Holder stored as the tag;
		// recycled rows reuse it.
		if (convertView == null) {
			viewHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.seller_inventory_manager_item, null);
			viewHolder.ivstoragefood = (ImageView) convertView
					.findViewById(R.id.iv_storage_food);
			viewHolder.tvstoragefoodname = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvstoragenum = (TextView) convertView
					.findViewById(R.id.tv_count);

			viewHolder.ivadd = (ImageView) convertView
					.findViewById(R.id.iv_add);
			viewHolder.ivsub = (ImageView) convertView
					.findViewById(R.id.iv_sub);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		// Listeners are set again on every bind, so a recycled row's buttons act on this
		// position's map, not on the one it showed before.
		final Map<String, Object> map = list.get(position);
		viewHolder.tvstoragefoodname.setText(String.valueOf((map.get("name"))));
		// A missing storage value shows as "0", which the buttons can still parse.
		if (map.get("storage") == null) {
			viewHolder.tvstoragenum.setText("0");
		} else {
			viewHolder.tvstoragenum
					.setText(api.formatId(String.valueOf(map.get("storage"))));
		}

		String foodurl = String.valueOf(map.get("cover"));
		ImageLoader.getInstance().displayImage(foodurl,
				viewHolder.ivstoragefood, options);

		// 添加
		viewHolder.ivadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The thread copies action, foodid and storage from these fields when it is
				// created, so they are set before it. Example: a shown 3 becomes 4 and sends action "add"
				// with storage "4".
				action = "add";
				int num = Integer.parseInt(viewHolder.tvstoragenum.getText()
						.toString());
				// The shown count changes before the server answers, and the map is not updated,
				// so rebinding this row shows the map's old storage until the fragment reloads.
				viewHolder.tvstoragenum.setText(String.valueOf(num + 1));
				storage = String.valueOf(num + 1);
				foodid = api.formatId(String.valueOf(map.get("id")));
				new Thread(new FoodStorageThread()).start();
			}
		});

		viewHolder.ivsub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int num = Integer.parseInt(viewHolder.tvstoragenum.getText()
						.toString());
				// Stops at zero: a shown 0 sends nothing, while a shown 1 becomes 0 and sends
				// "sub" with storage "0".
				if (num > 0) {
					action = "sub";
					viewHolder.tvstoragenum.setText(String.valueOf(num - 1));
					storage = String.valueOf(num - 1);
					foodid = api.formatId(String.valueOf(map.get("id")));
					new Thread(new FoodStorageThread()).start();
				}
			}

		});

		return convertView;
	}

	/**
	 * Field initializers run when the Runnable is created on the tapping thread, so each request
	 * keeps its own tap's values even if another tap changes the outer fields first.
	 */
	class FoodStorageThread implements Runnable {
		private final String action = StorageFoodGridViewAdapter.this.action;
		private final String foodid = StorageFoodGridViewAdapter.this.foodid;
		private final String storage = StorageFoodGridViewAdapter.this.storage;

		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				String method = "shop_foodstorage.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				params.put("isfix", "0");
				params.put("action", action);
				params.put("foodid", foodid);

				params.put("storage", storage);

				// Runs on the worker thread; any exception here, including from the call, becomes
				// an INTERNET_FAULT message with the localized text.
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = STORAGE_FOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				StorageFoodresultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						context.getString(R.string.internet_fault));
				message.setData(bu);
				StorageFoodresultHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Created without a Looper argument, so handleMessage runs on the thread that built the
	 * adapter, where the toasts and the reload happen.
	 */
	Handler StorageFoodresultHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STORAGE_FOOD_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// Only a success of "true" dismisses the dialog and reloads, which replaces
					// the optimistic counts; any other value does nothing, and a parse failure
					// shows the internet fault toast.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						FragmentStorageTdFood.getInstance().requestStorageTdFood();
					} 
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,
							context.getString(R.string.internet_fault),
							Toast.LENGTH_SHORT).show();
				}

				break;
				
			case INTERNET_FAULT:
				Toast.makeText(context, msg.getData().getString("MESSAGE_DATA"),
						1000).show();
				break;

			}
		};

	};

	/**
	 * Caches the row's views so getView avoids a findViewById per bind.
	 */
	static class Holder {
		ImageView ivstoragefood;
		TextView tvstoragefoodname;
		TextView tvstoragenum;
		ImageView ivadd;
		ImageView ivsub;
	}

}
