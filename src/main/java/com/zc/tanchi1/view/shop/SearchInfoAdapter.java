/*
 * Binds search results into a list, one shop per row. Each row shows the shop logo, rating,
 * service flags, distance from the device and the shop's first dish, with the full dish list in a
 * nested ListView. Clicks on the row header, review area, dish image, dish text or a nested dish
 * each start KitThread, RevThread or DishDetials on a new thread. The Runnable reads the shopid or
 * foodid field set by the click, calls the server and sends the raw response to ResultHandler.
 * ResultHandler dismisses the loading dialog, stores the parsed data in DataCenter and opens
 * KitchenActivity or DishesDetialActivity; DataCenter's nameIn flag decides whether shop and
 * review responses open KitchenActivity.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.ExpandAnimation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a reference to the caller's list rather than a copy, so changes the caller makes to it are
 * seen by the next getCount and getView.
 */
public class SearchInfoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Used for the shop logo in the row header; options1 below has the same settings and is used
	 * for the dish cover.
	 */
	DisplayImageOptions options;
	DisplayImageOptions options1;

	/**
	 * Message codes that ResultHandler switches on. All three Runnables report a failed call with
	 * KIT_INTERNET_FAULT, carrying the internet_fault string as the toast text.
	 */
	private final int KIT_SUCCESS = 1;
	private final int KIT_INTERNET_FAULT = 2;
	/**
	 * Written on the UI thread by the header and review clicks and read by KitThread and RevThread
	 * only when they run, so a second click before a thread reads it replaces the id that thread
	 * sends.
	 */
	String shopid;

	/**
	 * Written by the dish clicks and read by DishDetials when it runs; it holds the most recent
	 * click's id.
	 */
	String foodid;

	public SearchInfoAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		// The caip drawable shows both while loading and on failure; images are cached in memory
		// and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip).showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip).showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		if (list != null && list.size() != 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int possion, View contentview, ViewGroup parent) {

		if (contentview == null) {
			contentview = LayoutInflater.from(context).inflate(
					R.layout.search_info_item, null);
		}
		// A new Holder is built on every call and never stored on the view, so each bind,
		// including on a recycled view, repeats all the findViewById lookups.
		final Holder holder = new Holder();
		holder.merlogo = (ImageView) contentview.findViewById(R.id.mer_logo);
		holder.head = (ImageView) contentview.findViewById(R.id.head);
		holder.name = (TextView) contentview.findViewById(R.id.tv_sname);
		holder.disname = (TextView) contentview.findViewById(R.id.dis_name);
		holder.discontent = (TextView) contentview
				.findViewById(R.id.dis_content);
		holder.tvlove = (TextView) contentview.findViewById(R.id.tv_love);
		holder.tvreview = (TextView) contentview.findViewById(R.id.tv_review);
		holder.foodlist = (ListView) contentview.findViewById(R.id.food_list);
		holder.more = (RelativeLayout) contentview.findViewById(R.id.xiala);
		holder.tvdistance = (TextView) contentview.findViewById(R.id.distance);
		holder.review = (LinearLayout) contentview.findViewById(R.id.review);
		holder.llcontent = (LinearLayout) contentview.findViewById(R.id.llc);
		holder.retop = (RelativeLayout) contentview.findViewById(R.id.retop);
		holder.price = (TextView) contentview.findViewById(R.id.price);
		holder.disnum = (TextView) contentview.findViewById(R.id.dis_spnum);

		holder.btnt = (Button) contentview.findViewById(R.id.btn_tang);
		holder.btnq = (Button) contentview.findViewById(R.id.btn_qu);
		holder.btns = (Button) contentview.findViewById(R.id.btn_song);
		holder.rb = (RatingBar) contentview.findViewById(R.id.ratingbar_kitchen);

		holder.toolbar = (LinearLayout) contentview.findViewById(R.id.expandable);
		// Each bind collapses the toolbar again (margin -50, GONE), so a recycled row does not
		// keep the state left by an earlier ExpandAnimation.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.toolbar.getLayoutParams();
		params.bottomMargin = -50;
		holder.toolbar.setVisibility(View.GONE);

		final Map<String, Object> map = list.get(possion);

		// A rveffect value that does not parse as an int throws NumberFormatException out of
		// getView.
		int rveffect = Integer.parseInt(api.formatId(String.valueOf(map.get("rveffect"))));
		holder.rb.setRating(Utils.getrating(rveffect));

		// Each service flag works the same way: "1" gives the btn_r background and any other value
		// gives btn_g, set on both branches so a recycled button is always overwritten.
		if (api.formatId(String.valueOf(map.get("istake"))).equals("1")) {
			holder.btnq.setBackgroundResource(R.drawable.btn_r);
		} else {
			holder.btnq.setBackgroundResource(R.drawable.btn_g);
		}

		if (api.formatId(String.valueOf(map.get("isrest"))).equals("1")) {
			holder.btnt.setBackgroundResource(R.drawable.btn_r);
		} else {
			holder.btnt.setBackgroundResource(R.drawable.btn_g);
		}

		if (api.formatId(String.valueOf(map.get("isdelivery"))).equals("1")) {
			holder.btns.setBackgroundResource(R.drawable.btn_r);
		} else {
			holder.btns.setBackgroundResource(R.drawable.btn_g);
		}

		// May be null; the check further down hides the dish area in that case.
		final List<Map<String, Object>> foods = (List<Map<String, Object>>) map
				.get("food");
		// 来自哪一家商铺
		String merurl = (String) map.get("logo");
		ImageLoader.getInstance().displayImage(merurl, holder.head, options);
		// Distance is set only when "lat" and the device position from DataCenter are non-empty;
		// otherwise it is cleared. Both must then parse as doubles.
		holder.tvdistance.setText("");
		if (!map.get("lat").equals("")
				&& !TextUtils.isEmpty(DataCenter.getInstance().getLatitude())
				&& !TextUtils.isEmpty(DataCenter.getInstance().getLongitude())) {
			double lat = Double.parseDouble(String.valueOf(map.get("lat")));
			double lng = Double.parseDouble(String.valueOf(map.get("lng")));
			double lat1 = Double.parseDouble(DataCenter.getInstance()
					.getLatitude());
			double lng1 = Double.parseDouble(DataCenter.getInstance()
					.getLongitude());
			String distance = Utils.distance(new LatLng(lat1, lng1),
					new LatLng(lat, lng));
			// For example, a distance string of "0.8" shows as 附近0.8千米.
			holder.tvdistance.setText("附近" + distance + "千米");
		}

		holder.name.setText(String.valueOf(map.get("name")));
		holder.tvlove.setText(String.valueOf(map.get("love")));
		holder.tvreview.setText(String.valueOf(map.get("review")));
		// The first dish fills the header fields, and the nested list below shows every dish, the
		// first included.
		if (foods != null && foods.size() > 0) {
			holder.foodlist.setVisibility(View.VISIBLE);
			holder.more.setVisibility(View.VISIBLE);
			Map<String, Object> foodmap = foods.get(0);
			// 菜名
			holder.disname.setText("" + foodmap.get("name"));
			holder.discontent.setText(String.valueOf(foodmap.get("content")));
			holder.price.setText("¥" + foodmap.get("price"));
			holder.disnum.setText("已售" + api.formatId("" + foodmap.get("salenum")) + "份");
			String headurl = (String) foodmap.get("cover");
			ImageLoader.getInstance().displayImage(headurl, holder.merlogo,
					options1);

			// A new FoodAdapter is created on each bind, using the same foods list that the item
			// click listener indexes.
			holder.foodlist.setAdapter(new FoodAdapter(context, foods));

			// Pauses image loading in the nested list while it scrolls and while it flings.
			holder.foodlist.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));
			// The position is used as an index into the foods list captured for this row, and that
			// dish's id is fetched by DishDetials.
			holder.foodlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LoadDialog.show(SearchActivity.getInstance_2());
					Map<String, Object> foodlistmap = foods.get(position);
					foodid = (String) foodlistmap.get("id");
					new Thread(new DishDetials()).start();
				}
			});

			// Runs after setAdapter, so it works with this row's food adapter.
			Utils.setListViewHeightBasedOnChildren(holder.foodlist);
		} else {
			holder.foodlist.setVisibility(View.GONE);
			holder.more.setVisibility(View.GONE);

		}

		// The listener is attached even when "more" is hidden because the shop has no dishes.
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Runs a 500 ms ExpandAnimation on the toolbar, which the bind above left hidden.
				ExpandAnimation expandAni = new ExpandAnimation(holder.toolbar,
						500);
				holder.toolbar.startAnimation(expandAni);

				Utils.setListViewHeightBasedOnChildren(holder.foodlist);
			}
		});

		// 整个头部 餐厅
		holder.retop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nameIn is set to true so that, when the shop response arrives, ResultHandler
				// opens KitchenActivity.
				DataCenter.getInstance().setFooddetialIn(false);
				DataCenter.getInstance().setNameIn(true);
				LoadDialog.show(SearchActivity.getInstance_2());
				shopid = api.formatId(String.valueOf(map.get("id")));
				new Thread(new KitThread()).start();
			}
		});
		// 评价
		holder.review.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				DataCenter.getInstance().setFooddetialIn(false);
				LoadDialog.show(SearchActivity.getInstance_2());
				shopid = api.formatId(String.valueOf(map.get("id")));
				// Without a stored shop map, one thread fetches the shop and then the reviews.
				// nameIn is false during the shop call, so KIT_SUCCESS only stores the map. The
				// runnable posted next is queued behind that message and sets nameIn to true
				// before REV_SUCCESS is handled, so only the review response opens
				// KitchenActivity.
				if (DataCenter.getInstance().getKitmap() == null) {
					DataCenter.getInstance().setNameIn(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							new KitThread().run();
							ResultHandler.post(new Runnable() {
								@Override
								public void run() {
									DataCenter.getInstance().setNameIn(true);
								}
							});
							new RevThread().run();
						}
					}).start();
				} else {
					// A shop map is already stored, so only the reviews are fetched, and
					// REV_SUCCESS opens KitchenActivity.
					DataCenter.getInstance().setNameIn(true);
					new Thread(new RevThread()).start();
				}
			}
		});

		// 菜品图片
		holder.merlogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoadDialog.show(SearchActivity.getInstance_2());
				DataCenter.getInstance().setKitopen(false);
				// Reads the row's dishes again at click time. The dialog was already shown, so it
				// must be dismissed when there is no dish.
				List<Map<String, Object>> rowFoods = (List<Map<String, Object>>) list
						.get(possion).get("food");
				if (rowFoods == null || rowFoods.isEmpty()) {
					LoadDialog.dismiss();
					return;
				}
				foodid = api.formatId(String.valueOf(rowFoods.get(0).get("id")));
				new Thread(new DishDetials()).start();

			}
		});
		// 菜品内容
		holder.llcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoadDialog.show(SearchActivity.getInstance_2());
				DataCenter.getInstance().setKitopen(false);
				List<Map<String, Object>> rowFoods = (List<Map<String, Object>>) list.get(possion).get("food");
				if (rowFoods != null && rowFoods.size() > 0) {
					foodid = api.formatId(String.valueOf(rowFoods.get(0).get("id")));
				} else {
					LoadDialog.dismiss();
					return;
				}
				new Thread(new DishDetials()).start();

			}
		});
		return contentview;
	}

	/**
	 * Calls shop.php with the session fields and shopid. It sends either KIT_SUCCESS with the raw
	 * response or KIT_INTERNET_FAULT.
	 */
	class KitThread implements Runnable {

		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", shopid);

				String result = api.CallApi(method, params);
				// An empty response is treated like an exception, so it also ends in the network
				// fault toast.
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
				bu.putString("MESSAGE_DATA", context
						.getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor in a field initializer, so it runs on the
	 * looper of the thread that constructs the adapter. Every message first dismisses the loading
	 * dialog opened by the click.
	 */
	Handler ResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch (msg.what) {
			case KIT_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					Log.d("responseResult", "" + cr.getData());
					// A response whose success is not "true" shows the server's message and a parse
					// error the network fault toast; the dialog is already dismissed.
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> kitMap = (Map<String, Object>) cr
								.getData();
						DataCenter.getInstance().setKitmap(kitMap);
						if (DataCenter.getInstance().isNameIn()) {
							Intent it = new Intent();
							it.setClass(context, KitchenActivity.class);
							context.startActivity(it);
						}
					} else {
						Toast.makeText(context, cr.getMessage(), 1000).show();
					}
				} catch (Exception r) {
					Toast.makeText(context, context.getString(R.string.internet_fault),
							1000).show();
				}
				break;
			// Shows the text carried in the message, which all three Runnables set to the
			// internet_fault string.
			case KIT_INTERNET_FAULT:
				Toast.makeText(context, msg.getData().getString("MESSAGE_DATA"),
						1000).show();
				break;
			// A review response whose success is not "true", or that fails to parse, is dropped
			// with no toast.
			case REV_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> revMap = (List<Map<String, Object>>) cr
								.getData();
						DataCenter.getInstance().setRevmap(revMap);
						if (DataCenter.getInstance().isNameIn()) {
							Intent it = new Intent();
							it.setClass(context, KitchenActivity.class);
							context.startActivity(it);
						}
					}
				} catch (Exception r) {
				}
				break;
			case FOOD_SUCCESS:
				// A dish response whose success is "true" is stored as the dish map before
				// DishesDetialActivity opens.
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						DataCenter.getInstance().setDishmap(
								(Map<String, Object>) cr.getData());
						// 跳转到详细菜单页面
						Intent intent = new Intent(context,
								DishesDetialActivity.class);
						context.startActivity(intent);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * These are compile-time constants, which is why the switch above can use them as case labels
	 * although they are declared after it.
	 */
	private final int REV_SUCCESS = 3;
	private final int REV_INTERNET_FAULT = 4;
	/**
	 * 评价
	 */
	class RevThread implements Runnable {
		@Override
		public void run() {
			// Unlike KitThread, it sends only shopid, without the session fields. Its success goes
			// to ResultHandler as REV_SUCCESS and its failure as KIT_INTERNET_FAULT.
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
				bu.putString("MESSAGE_DATA", context
						.getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Dismisses the dialog, toasts the message for REV_INTERNET_FAULT, and parses any other code
	 * as a review response, storing it and opening KitchenActivity when nameIn is true. Any
	 * exception, a parse error included, is swallowed.
	 */
	Handler RevResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				switch (msg.what) {
				case REV_INTERNET_FAULT:
					Toast.makeText(context,
							msg.getData().getString("MESSAGE_DATA"), 1000)
							.show();
					break;
				default:
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> revMap = (List<Map<String, Object>>) cr
								.getData();
						DataCenter.getInstance().setRevmap(revMap);
						Log.d("jsonresult", "" + revMap);
						if (DataCenter.getInstance().isNameIn()) {
							Intent it = new Intent();
							it.setClass(context, KitchenActivity.class);
							context.startActivity(it);
						}
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Sent by DishDetials on a non-empty response.
	 */
	private final int FOOD_SUCCESS = 5;

	class DishDetials implements Runnable {

		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "foodinfo.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// String.valueOf turns a null foodid into the text "null" instead of throwing.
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
				bu.putString("MESSAGE_DATA", context
						.getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Holds one row's views for the duration of a single getView call.
	 */
	static class Holder {
		ImageView merlogo; // 菜品图片
		ImageView head; // 头像
		TextView name; // 店铺名字
		TextView tvlove; // 推荐数量
		TextView tvreview; // 评论
		TextView disname;// 菜品名
		TextView discontent;// 菜品描述
		ListView foodlist;// 下面的出餐列表
		RelativeLayout more; // 更多菜品
		RelativeLayout retop; // 图片，名称
		/**
		 * The expandable area that getView collapses on each bind and the "more" click animates.
		 */
		private LinearLayout toolbar;
		TextView tvdistance; // 距离

		Button btnt, btnq, btns; // 堂，取，送
		TextView price;// 价格
		TextView disnum;// 已售份数
		TextView time;
		RatingBar rb;// 评分
		LinearLayout review;// 评论
		/**
		 * The dish text area; clicking it fetches the row's first dish, like clicking the dish
		 * image.
		 */
		LinearLayout llcontent;
	}
}
