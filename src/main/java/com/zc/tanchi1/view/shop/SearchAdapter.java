/*
 * Turns search results into list rows and opens shop or dish screens when a row is tapped. Each
 * row is a shop map from the list, with a nested "food" map whose fields fill the dish part of the
 * row. A tap stores the shop or food id in a field of the adapter, shows the loading dialog and
 * starts a background Runnable. That Runnable calls the remote API and sends one message to
 * ResultHandler on the adapter's thread. The handler parses the response, puts the data in
 * DataCenter and starts the matching activity.
 */
package com.zc.tanchi1.view.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.App;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Written by the click listeners just before a thread starts and read inside that thread's
	 * run, so a second tap before the read replaces the id the first request sends.
	 */
	String shopid, foodid;
	/**
	 * Built once in the constructor and shared by the logo and cover image loads in every row.
	 */
	DisplayImageOptions options;
	List<Map<String, Object>> foods;
	/**
	 * Message codes for ResultHandler; they must stay distinct from REV_SUCCESS (3) and
	 * REV_INTERNET_FAULT (4) declared further down.
	 */
	private final int KIT_SUCCESS = 1;
	private final int KIT_INTERNET_FAULT = 2;
	private final int FOOD_SUCCESS = 5;
	String id;

	/**
	 * Keeps the caller's list reference rather than a copy, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public SearchAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		// RGB_565 stores two bytes per pixel instead of four, and the same placeholder drawable
		// covers loading, failure and an empty URI.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.showImageOnLoading(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).build();

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView asks for no items.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int possion, View contentview, ViewGroup parent) {
		Holder holder;
		if (contentview == null) {
			holder = new Holder();
			contentview = LayoutInflater.from(context).inflate(
					R.layout.search_item, null);
			holder.merlogo = (ImageView) contentview.findViewById(R.id.mer_logo);
			holder.head = (ImageView) contentview.findViewById(R.id.head);
			holder.name = (TextView) contentview.findViewById(R.id.tv_sname);
			holder.disname = (TextView) contentview.findViewById(R.id.dis_name);
			holder.discontent = (TextView) contentview
					.findViewById(R.id.dis_content);
			holder.tvlove = (TextView) contentview.findViewById(R.id.tv_love);
			holder.review = (LinearLayout) contentview.findViewById(R.id.review);
			holder.llcontent = (LinearLayout) contentview.findViewById(R.id.llc);
			holder.lloc = (LinearLayout) contentview.findViewById(R.id.loc);
			holder.tvdistance = (TextView) contentview.findViewById(R.id.distance);
			holder.tvrest = (TextView) contentview.findViewById(R.id.tv_rest);
			holder.price = (TextView) contentview.findViewById(R.id.price);
			holder.disnum = (TextView) contentview.findViewById(R.id.dis_spnum);
			holder.retop = (RelativeLayout) contentview.findViewById(R.id.retop);
			holder.btnt = (Button) contentview.findViewById(R.id.btn_tang);
			holder.btnq = (Button) contentview.findViewById(R.id.btn_qu);
			holder.btns = (Button) contentview.findViewById(R.id.btn_song);
			holder.rb = (RatingBar) contentview
					.findViewById(R.id.ratingbar_kitchen);
			contentview.setTag(holder);
		} else {
			holder = (Holder) contentview.getTag();
		}
		final Map<String, Object> map = list
				.get(possion);
		
		// The rest label shows only when the formatted "isbiz" value is exactly "1".
		if (api.formatId("" + map.get("isbiz")).equals("1")) {
			holder.tvrest.setVisibility(View.VISIBLE);
		} else {
			holder.tvrest.setVisibility(View.GONE);
		}
		
		String merurl = String.valueOf(map.get("logo"));
		// 评分设置
		int rveffect = Integer.parseInt(api.formatId(String.valueOf(map
				.get("rveffect"))));
		holder.rb.setRating(Utils.getrating(rveffect));

		// 外卖
		if (api.formatId(String.valueOf(map.get("istake"))).equals("1")) {
			holder.btnq.setBackgroundResource(R.drawable.btn_r1);
		} else {
			holder.btnq.setBackgroundResource(R.drawable.btn_g1);
		}

		// 订座

		if (api.formatId(String.valueOf(map.get("isrest"))).equals("1")) {
			holder.btnt.setBackgroundResource(R.drawable.btn_r);
		} else {
			holder.btnt.setBackgroundResource(R.drawable.btn_g);
		}

		// 送达

		if (api.formatId(String.valueOf(map.get("isdelivery"))).equals("1")) {
			holder.btns.setBackgroundResource(R.drawable.btn_r2);
		} else {
			holder.btns.setBackgroundResource(R.drawable.btn_g2);
		}

		ImageLoader.getInstance().displayImage(merurl, holder.head, options);

		// 距离
		if (DataCenter.getInstance().getLatitude() != null
				&& !DataCenter.getInstance().getLatitude().equals("")
				&& DataCenter.getInstance().getLongitude() != null
				&& !DataCenter.getInstance().getLongitude().equals("")) {
			double lat = Double.parseDouble(String.valueOf(map.get("lat")));
			double lng = Double.parseDouble(String.valueOf(map.get("lng")));
			double lat1 = Double.parseDouble(DataCenter.getInstance()
					.getLatitude());
			double lng1 = Double.parseDouble(DataCenter.getInstance()
					.getLongitude());

			String distance = Utils.distance(new LatLng(lat1, lng1),
					new LatLng(lat, lng));
			holder.lloc.setVisibility(View.VISIBLE);
			// Utils.distance returns a string, and the kilometre unit is appended to it here.
			holder.tvdistance.setText(distance + "公里");
		} else {
			holder.lloc.setVisibility(View.GONE);

		}
		String name = String.valueOf(map.get("name"));
		holder.name.setText(name);
		// Unchecked cast: every row must carry a "food" map, because a missing one leaves foodmap
		// null and the next line throws NullPointerException.
		final Map<String, Object> foodmap = (Map<String, Object>) map
				.get("food");
		holder.tvlove.setText(api.formatId(String.valueOf(foodmap.get("love"))));
		// String concatenation turns a null intro into the text "null", and the same applies to
		// name and price below.
		holder.discontent.setText(("" + foodmap.get("intro")).trim());
		holder.disname.setText(foodmap.get("name") + "");
		holder.price.setText("¥ " + foodmap.get("price"));
		holder.disnum.setText("卖出" + api.formatId("" + foodmap.get("salenum"))
				+ "份");
		final String foodurl = String.valueOf(foodmap.get("cover"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The cover height is 56% of the screen width, truncated. For example, a width of 1080
		// gives 604.8, which becomes 604.
		params.height = (int) (App.getApp().getScreenWidth() * 0.56);
		holder.merlogo.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(foodurl, holder.merlogo, options);

		// Sets NameIn to true because the KIT_SUCCESS branch opens KitchenActivity only when that
		// flag is set. shopid must be assigned before the thread starts because run reads it.
		holder.retop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCenter.getInstance().setFooddetialIn(false);
				DataCenter.getInstance().setNameIn(true);
				LoadDialog.show(SearchActivity.getInstance_2());
				shopid = api.formatId(String.valueOf(map.get("id")));
				new Thread(new KitThread()).start();
			}
		});

		// The cover image and the content block (next listener) both request the same dish details
		// for this row's food id.
		holder.merlogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadDialog.show(SearchActivity.getInstance_2());
				DataCenter.getInstance().setKitopen(false);
				foodid = api.formatId(""
						+ String.valueOf(foodmap.get("id")));
				new Thread(new DishDetials()).start();
			}
		});

		holder.llcontent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadDialog.show(SearchActivity.getInstance_2());
				DataCenter.getInstance().setKitopen(false);
				foodid = api.formatId(""
						+ String.valueOf(foodmap.get("id")));
				new Thread(new DishDetials()).start();

			}
		});

		return contentview;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * handleMessage and its startActivity calls run there, not on the worker threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler ResultHandler = new Handler() {
		public void handleMessage(final Message msg) {
			// The dialog is dismissed for every message code, including failures and unmatched
			// codes.
			LoadDialog.dismiss();
			switch (msg.what) {

			// Only the string "true" counts as success. Any other value just closes the dialog. A
			// parse error, cast error or null field falls into the catch and shows the
			// network-fault toast.
			case KIT_SUCCESS: {
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> kitMap = (Map<String, Object>) cr
								.getData();
						// The shop data goes into DataCenter before the activity starts, so
						// KitchenActivity has it available.
						DataCenter.getInstance().setKitmap(kitMap);
						if (DataCenter.getInstance().isNameIn()) {
							Intent it = new Intent();
							it.setClass(context, KitchenActivity.class);
							context.startActivity(it);
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.internet_fault),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			// Every worker thread reports failure with this code, and the text it shows is the
			// string the thread put in the bundle.
			case KIT_INTERNET_FAULT: {
				Toast.makeText(context, msg.getData().getString("MESSAGE_DATA"),
						1000).show();
			}
				break;
			// Unlike KIT_SUCCESS, this branch opens KitchenActivity without checking NameIn, and
			// any exception here is ignored.
			case REV_SUCCESS: {
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> revMap = (List<Map<String, Object>>) cr
								.getData();
						DataCenter.getInstance().setRevmap(revMap);
						Intent it = new Intent();
						it.setClass(context, KitchenActivity.class);
						context.startActivity(it);
					}
				} catch (Exception e) {

				}
			}
				break;
			case REV_INTERNET_FAULT: {
				break;
			}
			// The dish map is stored in DataCenter before DishesDetialActivity starts.
			case FOOD_SUCCESS: {
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> dishMap = (Map<String, Object>) cr
								.getData();
						DataCenter.getInstance().setDishmap(dishMap);
						Intent intent = new Intent(context,
								DishesDetialActivity.class);
						context.startActivity(intent);

					}
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.internet_fault),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			}
		}
	};

	/**
	 * These are constant variables (final with a constant initializer), which is why the case
	 * labels above can use them before this declaration.
	 */
	private final int REV_SUCCESS = 3;
	private final int REV_INTERNET_FAULT = 4;

	/**
	 * Static, so cached holders keep no reference to the adapter.
	 */
	static class Holder {
		TextView price;
		ImageView merlogo, head;
		TextView name;
		TextView time;
		Button btnt, btnq, btns;
		TextView disname, discontent, disnum, tvdistance, tvrest,
				tvlove;
		RelativeLayout retop;
		LinearLayout llcontent,lloc;
		ListView foodlist;
		LinearLayout review;
		RatingBar rb;
		TextView tvreview;
	}

	/**
	 * Requests shop.php with the session pair and the current shopid and sends exactly one
	 * message: KIT_SUCCESS with the raw response, or KIT_INTERNET_FAULT.
	 */
	class KitThread implements Runnable {
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", shopid);

				String result = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					// The raw response is logged only in debug builds.
					Log.d("result", result);
				}
				// An empty response is thrown into the catch so it is reported the same way as a
				// network error.
				if ("".equals(result)) {
					throw new Exception();
				}
				Message message = new Message();
				message.what = KIT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				ResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = KIT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						context.getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Requests review.php with shopid only and no session fields. Its failure path sends
	 * KIT_INTERNET_FAULT, so the user sees a toast rather than the REV_INTERNET_FAULT branch.
	 */
	class RevThread implements Runnable {
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "review.php";
				params.put("shopid", shopid);

				String result = api.CallApi(method, params);
				if ("".equals(result)) {
					throw new Exception();
				}
				Message message = new Message();
				message.what = REV_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				ResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = KIT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						context.getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Requests foodinfo.php with the session pair and foodid, and replies with FOOD_SUCCESS or the
	 * shared KIT_INTERNET_FAULT code.
	 */
	class DishDetials implements Runnable {
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "foodinfo.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// String.valueOf turns a null foodid into the text "null" rather than throwing.
				params.put("foodid", String.valueOf(foodid));

				String result = api.CallApi(method, params);
				if ("".equals(result)) {
					throw new Exception();
				}
				Message message = new Message();
				message.what = FOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				ResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = KIT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						context.getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}

}
