/*
 * Shows one order's details from a MyOrderDetail passed in the launching Intent and lets the user
 * act on it. onCreate reads the order and builds shared image options, findview binds the views,
 * and initview fills them and toggles the delivery sections by delivery way and shipping state.
 * Button handlers either start other activities directly or start a Runnable that calls a server
 * endpoint off the main thread. Each Runnable posts the raw reply (what 1), or what 0 with an
 * error string after an exception, to its matching Handler, which parses it into a CommonResponse
 * and updates the UI or opens the next screen. Confirming receipt chains two calls:
 * ReceivingThread, then on success CommentThread, whose reply opens the comment screen.
 */
package com.zc.tanchi1.view.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.common.MyOrderDetailItem;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.Des;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.ActivityShopLocation;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityOrderDetail extends MyBaseActivity {
	/**
	 * Views found once in findview; initview and the handlers write into them, so findview must
	 * run before anything touches them.
	 */
	private TextView tv_payback, tv_paycode, tv_name, tv_mobile,
			tv_address, tv_store_name, tv_order_id, 
			tv_order_time, tv_complete_time, tv_complete_time_1,
			tv_playtype, tv_total_price, tv_eat_time, tv_exptype, tv_kd_name,
			tv_kd_code, tv_coupon_1, tv_coupon, tv_coin, tv_coin_1;
	/**
	 * tv_qrcode receives the order's QR code image, loaded from a URL by ImageLoader with the
	 * shared options.
	 */
	private ImageView iv_loc, tv_qrcode;
	@SuppressWarnings("unused")
	private BitmapUtils bitmapUtils;
	ImageView iv_personal_portrait;
	/**
	 * Outer-activity reference used by the handlers and Runnables as the Context for dialogs,
	 * toasts and starting activities.
	 */
	ActivityOrderDetail mycontext = this;
	/**
	 * The order passed in by the launching Intent, set once in onCreate. initview and the refund,
	 * location and phone handlers read it; InitHandler and CommentHandler parse their own local
	 * copies and leave this field unchanged.
	 */
	MyOrderDetail mod;
	/**
	 * Request parameters read by the background Runnables. orderid is set in onCreate, shopid in
	 * initview, and foodid by an item click just before FoodThread starts, so with one shared
	 * field the latest click wins.
	 */
	String orderid, shopid, foodid;
	private DisplayImageOptions options;// DisplayImageOptions是对显示图片参数的封装，通过ImageLoader.displayImage显示图片
	private LinearLayout ll_list, ll_paotui;
	private RelativeLayout rl_kuaidi, rl_kuaidi_daifahuo, rl_runner, rl_bottom;
	/**
	 * Receives the runner-location reply posted by RunnerThread. It is created with the
	 * no-argument constructor while the activity is being built, so it runs on the main thread and
	 * may touch views.
	 */
	Handler RunnerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 means the Runnable caught an exception and the data is the internet_fault
				// text, which is shown as is; parsing still continues, and any failure lands in
				// the catch below.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// The reply's data is treated as a map holding lat and lng; a missing key makes
				// get return null and toString throw, which the catch handles.
				if (cr.getSuccess().equals("true")) {
					@SuppressWarnings({ "rawtypes", "unchecked" })
					String lat = ((Map) cr.getData()).get("lat").toString();
					@SuppressWarnings({ "rawtypes", "unchecked" })
					String lng = ((Map) cr.getData()).get("lng").toString();

					if (lat.equals("") || lng.equals(""))
						toast("获取不到跑腿的位置");
					else {
						// The runner position goes in as "x" = latitude and "y" = longitude, the
						// same key convention handle_loc uses for the shop. Non-numeric text makes
						// parseDouble throw, which the outer catch reports with a toast, so no
						// screen opens.
						Log.d("result", lat + "?????" + lng);
						Bundle bu = new Bundle();
						bu.putDouble("x", Double.parseDouble(lat));
						bu.putDouble("y", Double.parseDouble(lng));
						ChangeActivityFunc.enter_activity_slide(mycontext,
								ActivityOrderRunnerLocation.class, bu);
					}

				} else {
					toast(cr.getMessage());
					Bundle bu = new Bundle();
				}
			} catch (Exception e) {
				// Skips the second toast when what is 0, because the network-failure text was
				// already shown above.
				if (msg.what != 0)
					toast("获取不到跑腿的位置");
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Parses a fresh myorder_detail reply into a local MyOrderDetail and rewrites the basic text
	 * fields, QR code and item rows. Unlike initview, it leaves the coupon, coin and delivery
	 * sections alone and adds no click listeners to the items.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// A reply whose code is 40007 is dropped with no UI change; getCode is checked
				// before getSuccess, so this branch wins even if success is true.
				if (cr.getCode().equals("40007"))
				{

				} else if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<MyOrderDetail>() {
					}.getType();
					MyOrderDetail mod = cr.getDataFromJson(type);

					// A decryption failure leaves the pay code view as it was instead of aborting
					// the rest of the rebind.
					try {
						tv_paycode.setText(Des.decrypt(mod.getPaysn()));
					} catch (Exception e) {
					}
					tv_name.setText(mod.getLinker());
					tv_mobile.setText(mod.getMobile());
					tv_address.setText(mod.getAddress());
					tv_eat_time.setText("就餐时间： "
							+ Utils.getOrderDay(mod.getOrderdate()) + " "
							+ mod.getOrderhour());
					tv_store_name.setText(mod.getShopname());
					tv_order_id.setText(mod.getOrderno());
					// An empty finish time hides both the value and its label; otherwise only the
					// value is set.
					if (mod.getFinnshedtime().equals("")) {
						tv_complete_time.setVisibility(View.GONE);
						tv_complete_time_1.setVisibility(View.GONE);
					} else
						tv_complete_time.setText(mod.getFinnshedtime());
					tv_order_time.setText(mod.getAddtime());
					tv_playtype.setText(mod.getPayway());
					tv_total_price.setText("￥" + mod.getTamount());

					ImageLoader.getInstance().displayImage(mod.getQrcode(),
							tv_qrcode, options);

					// Old rows are cleared first, so a repeated reply replaces the item list
					// instead of appending to it.
					ll_list.removeAllViews();
					if (mod.getItems() != null)
						for (int i = 0; i < mod.getItems().size(); i++) {
							final MyOrderDetailItem mdi = mod.getItems().get(
									i);
							RelativeLayout rl_item = (RelativeLayout) getLayoutInflater()
									.inflate(R.layout.order_food_detail_item,
											null);
							ImageView iv_cover = (ImageView) rl_item
									.findViewById(R.id.iv_cover);
							TextView tv_food_name = (TextView) rl_item
									.findViewById(R.id.tv_food_name);
							TextView tv_price = (TextView) rl_item
									.findViewById(R.id.tv_price);
							TextView tv_count = (TextView) rl_item
									.findViewById(R.id.tv_count);

							ImageLoader.getInstance().displayImage(
									mdi.getCover(), iv_cover, options);
							tv_food_name.setText(mdi.getFoodname());
							tv_price.setText(mdi.getPrice());
							tv_count.setText("x" + mdi.getQty());

							ll_list.addView(rl_item);
						}

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Stores the shop reply map in DataCenter and opens KitchenActivity only when the nameIn flag
	 * is set; the store-name click sets that flag to true, and fooddetialIn to false, just before
	 * starting ShopThread.
	 */
	Handler ShopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					String jsondata = msg.getData().getString("MESSAGE_DATA");
					@SuppressWarnings({ "rawtypes", "unchecked" })
					Map<String, Object> kitMap = (Map) cr.getData();
					DataCenter.getInstance().setKitmap(kitMap);
					if (DataCenter.getInstance().isNameIn()) {
						Intent it = new Intent();
						it.setClass(mycontext, KitchenActivity.class);
						mycontext.startActivity(it);
					}
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Stores the food reply in DataCenter's dish map before opening DishesDetialActivity, so the
	 * map is already in place when that screen starts.
	 */
	Handler FoodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					@SuppressWarnings({ "rawtypes", "unchecked" })
					Map<String, Object> kitMap = (Map) cr.getData();
					DataCenter.getInstance().setDishmap(kitMap);
					Intent intent = new Intent(mycontext,
							DishesDetialActivity.class);
					mycontext.startActivity(intent);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Handles the receipt-confirmation reply started by handle_submit. On success, the three
	 * order-list fragments reload through their static getInstance, and a second request,
	 * CommentThread, fetches the updated detail.
	 */
	Handler ReceivingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					// 将订单由已接单改为已完成
					FragmentOrderUnfinished.getInstance().reload();
					FragmentOrderAll.getInstance().reload();
					FragmentOrderNotComment.getInstance().reload();
					// Like every CallApi request here, this one runs on its own thread and returns
					// through a Handler to the main thread.
					new Thread(new CommentThread()).start();
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Puts the fresh order detail into a Bundle under DATA, the same key onCreate reads, and opens
	 * ActivityOrderComment with the extra argument 1.
	 */
	Handler CommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40007"))
				{

				} else if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<MyOrderDetail>() {
					}.getType();
					MyOrderDetail mod = cr.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", mod);
					ChangeActivityFunc.enter_activity_slide(mycontext,
							ActivityOrderComment.class, bu, 1);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Requires an extra DATA holding a MyOrderDetail; without extras, mod stays null and initview
	 * throws on its first use of it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_detail);

		Bundle bu = getIntent().getExtras();

		if (bu != null) {
			mod = (MyOrderDetail) bu.getSerializable("DATA");
			orderid = api.formatId(mod.getId());
		}

		// Shared by every ImageLoader call in this screen: the chi drawable shows while loading
		// and on failure, and RGB_565 stores two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chi) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.chi) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象

		// findview must come before initview, because initview writes into the views that findview
		// looks up.
		findview();
		initview();
	}

	private void findview() {
		tv_payback = (TextView) findViewById(R.id.tv_payback);
		tv_paycode = (TextView) findViewById(R.id.tv_paycode);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		iv_loc = (ImageView) findViewById(R.id.iv_loc);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_complete_time = (TextView) findViewById(R.id.tv_complete_time);
		tv_complete_time_1 = (TextView) findViewById(R.id.tv_complete_time_1);
		tv_playtype = (TextView) findViewById(R.id.tv_playtype);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_eat_time = (TextView) findViewById(R.id.tv_eat_time);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		ll_paotui = (LinearLayout) findViewById(R.id.ll_paotui);
		rl_kuaidi = (RelativeLayout) findViewById(R.id.rl_kuaidi);
		rl_kuaidi_daifahuo = (RelativeLayout) findViewById(R.id.rl_kuaidi_daifahuo);
		rl_runner = (RelativeLayout) findViewById(R.id.rl_runner);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_exptype = (TextView) findViewById(R.id.tv_exptype);
		tv_kd_name = (TextView) findViewById(R.id.tv_kd_name);
		tv_kd_code = (TextView) findViewById(R.id.tv_kd_code);
		tv_coupon_1 = (TextView) findViewById(R.id.tv_coupon_1);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_coin = (TextView) findViewById(R.id.tv_coin);
		tv_coin_1 = (TextView) findViewById(R.id.tv_coin_1);
		// Clears any rows already in the layout; initview clears again before it adds the items.
		ll_list.removeAllViews();
		tv_qrcode = (ImageView) findViewById(R.id.tv_qrcode);
	}

	/**
	 * Fills every section from mod, hides fee and time rows that have no value, chooses which
	 * delivery sections show, and builds one inflated row per order item with a click that loads
	 * that food.
	 */
	private void initview() {
		try {
			tv_paycode.setText(Des.decrypt(mod.getPaysn()));
		} catch (Exception e) {
		}
		tv_name.setText(mod.getLinker());
		tv_mobile.setText(mod.getMobile());
		tv_address.setText(mod.getAddress());
		tv_eat_time.setText("就餐时间： " + Utils.getOrderDay(mod.getOrderdate())
				+ " " + mod.getOrderhour());
		tv_store_name.setText(mod.getShopname());
		tv_order_id.setText(mod.getOrderno());
		// For example, coinfee "5" shows "5元", while "" or "0" hides both the amount and its
		// label; the coupon fee below follows the same rule.
		String coinfee = api.formatId(mod.getCoinfee());
		if (coinfee.equals("") || coinfee.equals("0")) {
			tv_coin.setVisibility(View.GONE);
			tv_coin_1.setVisibility(View.GONE);
		} else
			tv_coin.setText(coinfee + "元");
		String couponfee = api.formatId(mod.getCouponfee());
		if (couponfee.equals("") || couponfee.equals("0")) {
			tv_coupon.setVisibility(View.GONE);
			tv_coupon_1.setVisibility(View.GONE);
		} else
			tv_coupon.setText(couponfee + "元");
		if (mod.getFinnshedtime().equals("")) {
			tv_complete_time.setVisibility(View.GONE);
			tv_complete_time_1.setVisibility(View.GONE);
		} else
			tv_complete_time.setText(mod.getFinnshedtime());
		tv_order_time.setText(mod.getAddtime());
		tv_playtype.setText(mod.getPayway());
		tv_total_price.setText("￥" + mod.getTamount());
		shopid = api.formatId(mod.getShopid());
		// The flags are set before the thread starts, so ShopHandler sees nameIn true and opens
		// KitchenActivity.
		tv_store_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCenter.getInstance().setFooddetialIn(false);
				DataCenter.getInstance().setNameIn(true);
				new Thread(new ShopThread()).start();
			}
		});

		// 0：等待发货 1：已发货 2：已完成
		// 1：跑腿 2：快递 3：自取
		String deliverway = api.formatId(mod.getDeliveryway());
		String shippingstate = api.formatId(mod.getShippingstate());
		// Visibility is set in two passes: this branch per delivery way, then the shippingstate
		// check below, which always sets rl_runner last. For example, way 2 with state 0 ends with
		// the express details hidden, the awaiting-shipment row shown, and no bottom bar or runner
		// row; with state 1, the express details, bottom bar and runner row all show. Any other
		// way leaves these sections at their layout defaults.
		if (deliverway.equals("1")) {
			// 跑腿
			rl_runner.setVisibility(View.VISIBLE);
			rl_kuaidi.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
		}

		else if (deliverway.equals("2")) {
			// 快递
			rl_kuaidi.setVisibility(View.VISIBLE);
			ll_paotui.setVisibility(View.GONE);
			rl_runner.setVisibility(View.VISIBLE);
			if (shippingstate.equals("0")) {
				rl_kuaidi.setVisibility(View.GONE);
				rl_kuaidi_daifahuo.setVisibility(View.VISIBLE);
			} else {
				rl_kuaidi.setVisibility(View.VISIBLE);
				rl_kuaidi_daifahuo.setVisibility(View.GONE);
			}
			if (shippingstate.equals("1"))
				rl_bottom.setVisibility(View.VISIBLE);
			else
				rl_bottom.setVisibility(View.GONE);
		}

		else if (deliverway.equals("3")) {
			// 自取
			rl_kuaidi.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			rl_runner.setVisibility(View.GONE);
		}

		// State 1 also hides tv_payback, and it re-shows rl_runner for every delivery way,
		// including self pickup, which hid it above.
		if (shippingstate.equals("1")) {
			// 跑腿信息
			tv_payback.setVisibility(View.GONE);
			rl_runner.setVisibility(View.VISIBLE);

		} else {
			rl_runner.setVisibility(View.GONE);
		}

		// Self pickup replaces the address text with 自取 and shows the location icon; the other two
		// ways hide the icon and keep the address.
		if (deliverway.equals("3")) {
			tv_exptype.setText("自取");
			tv_address.setText("自取");
			iv_loc.setVisibility(View.VISIBLE);
		} else if (deliverway.equals("2")) {
			tv_exptype.setText("快递");
			iv_loc.setVisibility(View.GONE);
		} else if (deliverway.equals("1")) {
			tv_exptype.setText("跑腿");
			iv_loc.setVisibility(View.GONE);
		}
		tv_kd_name.setText(mod.getShippingname());
		tv_kd_code.setText(mod.getShippingcode());
		ImageLoader.getInstance().displayImage(mod.getQrcode(), tv_qrcode,
				options);

		ll_list.removeAllViews();
		if (mod.getItems() != null)
			for (int i = 0; i < mod.getItems().size(); i++) {
				final MyOrderDetailItem mdi = mod.getItems().get(i);
				RelativeLayout rl_item = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.order_food_detail_item, null);
				ImageView iv_cover = (ImageView) rl_item
						.findViewById(R.id.iv_cover);
				TextView tv_food_name = (TextView) rl_item
						.findViewById(R.id.tv_food_name);
				TextView tv_price = (TextView) rl_item
						.findViewById(R.id.tv_price);
				TextView tv_count = (TextView) rl_item
						.findViewById(R.id.tv_count);
				// An empty cover URL sets the chi drawable directly instead of asking ImageLoader.
				if (mdi.getCover().equals(""))
					iv_cover.setImageResource(R.drawable.chi);
				else
					ImageLoader.getInstance().displayImage(mdi.getCover(),
							iv_cover, options);
				tv_food_name.setText(mdi.getFoodname());
				tv_price.setText(mdi.getPrice());
				tv_count.setText("x" + mdi.getQty());
				// The name click copies this row's food id into the shared foodid field and
				// fetches it; mdi is final, so each listener keeps its own item.
				tv_food_name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						foodid = api.formatId(mdi.getFoodid());
						new Thread(new FoodThread()).start();
					}
				});

				ll_list.addView(rl_item);
			}
	}

	/**
	 * Opens the refund screen with the current order and a Step value of 2.
	 */
	public void handle_refund_apply(View v) {
		Bundle bu = new Bundle();
		bu.putSerializable("DATA", mod);
		bu.putInt("Step", 2);
		ChangeActivityFunc.enter_activity_slide(mycontext,
				ActivityOrderRefundApply.class, bu);
	}

	/**
	 * Shows the loading dialog, which RunnerHandler dismisses when the reply or the failure
	 * message arrives.
	 */
	public void handle_runner(View v) {
		LoadDialog.show(mycontext);
		new Thread(new RunnerThread()).start();
	}

	/**
	 * An empty coordinate stops with a toast before parseDouble runs; otherwise the shop position
	 * opens in ActivityShopLocation through a plain Intent rather than ChangeActivityFunc.
	 */
	public void handle_loc(View v) {
		Bundle bundle = new Bundle();
		if (mod.getShop_lat().equals("") || mod.getShop_lng().equals("")) {
			toast("获取不到商家的位置");
			return;
		}
		bundle.putDouble("x", Double.parseDouble(mod.getShop_lat()));
		bundle.putDouble("y", Double.parseDouble(mod.getShop_lng()));
		Intent mapintent = new Intent();
		mapintent.putExtras(bundle);
		mapintent.setClass(mycontext, ActivityShopLocation.class);
		mycontext.startActivity(mapintent);
	}

	/**
	 * ACTION_CALL places the call at once with no dialer confirmation, which Android allows only
	 * with the CALL_PHONE permission.
	 */
	public void handle_runner_phone(View v) {
		String tel = api.formatId(mod.getExper_mobile());
		if (tel.equals("")) {
			toast("获取不到跑腿手机号！");
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + tel));
			startActivity(intent);
		}

	}

	/**
	 * Works the same way as handle_runner_phone, but uses the shop's number.
	 */
	public void handle_tel(View v) {
		String tel = api.formatId(mod.getShop_mobile());
		if (tel.equals("")) {
			toast("获取不到商家手机号！");
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + tel));
			startActivity(intent);
		}
	}

	/**
	 * Confirms receipt; the dialog stays up until ReceivingHandler runs.
	 */
	public void handle_submit(View v) {
		LoadDialog.show(mycontext);
		new Thread(new ReceivingThread()).start();
	}

	/**
	 * Fetches foodinfo.php for the foodid set by the last item click, sending the session id and
	 * token with it.
	 */
	class FoodThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "foodinfo.php";
				// A LinkedHashMap keeps the parameters in insertion order when CallApi receives
				// them.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("foodid", foodid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FoodHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// On any exception, the handler gets what 0 and the localized internet_fault text
				// instead of a reply.
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				FoodHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Posts action receiving with orderid to myorder_op.php; when ConstantGloble.isdebug is set,
	 * the raw reply is logged with the class and method names.
	 */
	class ReceivingThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myorder_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "receiving");
				params.put("orderid", orderid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ReceivingHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ReceivingHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Reads myorder_detail.php again for the same order after receipt is confirmed, so the comment
	 * screen gets the updated detail.
	 */
	class CommentThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myorder_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("orderid", orderid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CommentHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CommentHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Asks appuid_get_experloc.php for the runner's position on this order; RunnerHandler turns
	 * lat and lng into the map screen.
	 */
	class RunnerThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "appuid_get_experloc.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("orderid", orderid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.RunnerHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.RunnerHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Requests myorder_detail.php for orderid and hands the reply to InitHandler, which rebinds
	 * the visible fields.
	 */
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myorder_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("orderid", orderid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Requests shop.php with the shopid set in initview; ShopHandler stores the reply and may open
	 * the kitchen screen.
	 */
	class ShopThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "shop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("shopid", shopid);
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ShopHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				ShopHandler.sendMessage(message);
			}
		}
	}
}
