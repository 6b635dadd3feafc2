/*
 * Shows a seller the details of one order in progress, first from the order object passed in with
 * the launching intent and then from a fresh copy fetched from the server. The passed order fills
 * every field at once, and a background thread calls the order-detail endpoint. That thread hands
 * the raw reply to a Handler, which rewrites the same views with the server's data. The server
 * data therefore wins once it arrives, and the food list is cleared and rebuilt each time so the
 * two passes never stack rows.
 */
package com.zc.tanchi1.view.seller.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.common.MyOrderDetailItem;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.common.SellerOrderFood;
import com.zc.tanchi1.tools.Des;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class ActivityOrderRunning extends MyBaseActivity {
	private TextView tv_name, tv_true_name, tv_mobile, tv_address, tv_store_name, tv_order_id, tv_runner,
			tv_mobile_paotui, tv_kd_name, tv_kd_code, tv_order_time, tv_complete_time, tv_complete_time_1,
			tv_playtype, tv_total_price, tv_paycode, tv_eat_time, tv_exptype, tv_runner1;
	private LinearLayout ll_list;
	/**
	 * Kept so the background thread can reach InitHandler on this activity.
	 */
	ActivityOrderRunning mycontext = this;
	/**
	 * The order passed in under the "DATA" extra; initview reads it directly, so the activity
	 * needs that extra to be present.
	 */
	SellerOrderDetail sod;
	/**
	 * The order id sent to the server, formatted from sod in onCreate.
	 */
	String orderid;
	private DisplayImageOptions options;
	private RelativeLayout rl_paotui, rl_kuaidi;
	private ImageView tv_qrcode;
	private TextView tv_coin, tv_coupon, tv_comment, tv_coin_1, tv_coupon_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_order_detail_running);
		// Shared image options for food covers: a placeholder shows while loading and on failure,
		// images are cached in memory and on disk, and RGB_565 keeps each bitmap smaller.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Reads the order before the views are filled, because initview dereferences sod.
		Bundle bu = getIntent().getExtras();
		if (bu != null) {
			sod = (SellerOrderDetail) bu.getSerializable("DATA");
			orderid = api.formatId(sod.getId());
		}
		// Views must be bound before initview writes to them, and the fetch starts last so the
		// Handler always finds bound views.
		findview();
		initview();
		new Thread(new InitThread()).start();
	}

	private void findview() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_true_name = (TextView) findViewById(R.id.tv_true_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_runner = (TextView) findViewById(R.id.tv_runner);
		tv_runner1 = (TextView) findViewById(R.id.tv_runner1);
		tv_mobile_paotui = (TextView) findViewById(R.id.tv_mobile_paotui);
		tv_exptype = (TextView) findViewById(R.id.tv_exptype);
		tv_kd_name = (TextView) findViewById(R.id.tv_kd_name);
		tv_kd_code = (TextView) findViewById(R.id.tv_kd_code);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_complete_time = (TextView) findViewById(R.id.tv_complete_time);
		tv_complete_time_1 = (TextView) findViewById(R.id.tv_complete_time_1);
		tv_playtype = (TextView) findViewById(R.id.tv_playtype);
		tv_paycode = (TextView) findViewById(R.id.tv_paycode);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_eat_time = (TextView) findViewById(R.id.tv_eat_time);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		rl_paotui = (RelativeLayout) findViewById(R.id.rl_paotui);
		rl_kuaidi = (RelativeLayout) findViewById(R.id.rl_kuaidi);
		tv_coupon_1 = (TextView) findViewById(R.id.tv_coupon_1);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_coin_1 = (TextView) findViewById(R.id.tv_coin_1);
		tv_coin = (TextView) findViewById(R.id.tv_coin);
		// Clears any placeholder rows the layout may hold before the list is filled.
		ll_list.removeAllViews();
	}

	/**
	 * Fills the screen from the passed order alone, so something shows while the server request is
	 * still pending.
	 */
	private void initview() {
		tv_runner.setText(sod.getExpress_log());
		tv_mobile_paotui.setText(sod.getShippingmobile());
		tv_name.setText(sod.getNick());
		tv_true_name.setText(sod.getLinker());
		tv_mobile.setText(sod.getMobile());
		tv_address.setText(sod.getAddress());
		tv_eat_time.setText("就餐时间： " + Utils.getOrderDay(sod.getOrderdate()) + " " + sod.getOrderhour());
		tv_order_id.setText(sod.getOrderno());
		// The coin and coupon rows hide both their label and value when the amount is empty or
		// "0"; an amount of "5", for example, shows as "5元".
		String coinfee = api.formatId(sod.getCoinfee());
		if (coinfee.equals("") || coinfee.equals("0")) {
			tv_coin.setVisibility(View.GONE);
			tv_coin_1.setVisibility(View.GONE);
		} else {
			tv_coin.setText(coinfee + "元");
		}
		String couponfee = api.formatId(sod.getCouponfee());
		if (couponfee.equals("") || couponfee.equals("0")) {
			tv_coupon.setVisibility(View.GONE);
			tv_coupon_1.setVisibility(View.GONE);
		} else {
			tv_coupon.setText(couponfee + "元");
		}

		// An empty finish time means the order has not finished yet, so both the label and the
		// value are hidden.
		if (sod.getFinnshedtime().equals("")) {
			tv_complete_time.setVisibility(View.GONE);
			tv_complete_time_1.setVisibility(View.GONE);
		} else {
			tv_complete_time.setText(sod.getFinnshedtime());
		}
		tv_order_time.setText(sod.getAddtime());
		tv_playtype.setText(sod.getPayway());
		tv_total_price.setText("￥" + sod.getTamount());
		// Delivery way "2" shows the courier block, and any other value shows the runner block.
		String deliverway = api.formatId(sod.getDeliveryway());
		if (deliverway.equals("2")) {
			rl_kuaidi.setVisibility(View.VISIBLE);
			rl_paotui.setVisibility(View.GONE);
		} else {
			rl_kuaidi.setVisibility(View.GONE);
			rl_paotui.setVisibility(View.VISIBLE);
		}
		// Values other than "1", "2" or "3" leave the delivery-type label as the layout set it.
		if (deliverway.equals("3")) {
			tv_exptype.setText("自取");
		} else if (deliverway.equals("2")) {
			tv_exptype.setText("快递");
		} else if (deliverway.equals("1")) {
			tv_exptype.setText("跑腿");
		}
		tv_kd_name.setText(sod.getShippingname());
		tv_kd_code.setText(sod.getShippingcode());
		// Each food item inflates its own row without a parent and is then appended, so the rows
		// appear in list order.
		ll_list.removeAllViews();
		if (sod.getList() != null) {
			for (int i = 0; i < sod.getList().size(); i++) {
				SellerOrderFood sof = sod.getList().get(i);
				RelativeLayout rl_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item,
						null);
				TextView tv_food_name = (TextView) rl_item.findViewById(R.id.tv_food_name);
				TextView tv_price = (TextView) rl_item.findViewById(R.id.tv_price);
				TextView tv_count = (TextView) rl_item.findViewById(R.id.tv_count);
				ImageView iv_cover = (ImageView) rl_item.findViewById(R.id.iv_cover);
				// Covers are loaded through api.getThumb, while the server pass later uses the
				// cover URL as given.
				ImageLoader.getInstance().displayImage(api.getThumb(sof.getLogo()), iv_cover, options);
				tv_food_name.setText(sof.getFoodname());
				tv_price.setText(sof.getPrice());
				tv_count.setText("x" + api.formatId(sof.getQty()));
				ll_list.addView(rl_item);
			}
		}
	}

	ImageView iv_personal_portrait;
	/**
	 * Built while the activity is constructed, so messages from InitThread are handled on the
	 * thread that created the activity, where touching views is allowed.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// A what of 0 means the request itself failed, and the payload is then the
				// network-error text, which is shown as a toast.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A reply with code "40007" is dropped without touching the screen.
				if (cr.getCode().equals("40007")) {
					return;
				}
				// On success, the data block is parsed as a MyOrderDetail and overwrites the
				// fields first filled by initview.
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<MyOrderDetail>() {
					}.getType();
					MyOrderDetail mod = (MyOrderDetail) cr.getDataFromJson(type);
					try {
						// The payment serial arrives encrypted; if decryption throws, the pay-code
						// view keeps its earlier text.
						tv_paycode.setText(Des.decrypt(mod.getPaysn()));
					} catch (Exception e) {
					}
					tv_true_name.setText(mod.getLinker());
					tv_mobile.setText(mod.getMobile());
					tv_address.setText(mod.getAddress());
					tv_eat_time.setText("就餐时间： " + Utils.getOrderDay(mod.getOrderdate()) + " " + mod.getOrderhour());
					tv_store_name.setText(mod.getShopname());
					tv_order_id.setText(mod.getOrderno());
					// The same finish-time rule as in initview, now applied to the server's value.
					if (mod.getFinnshedtime().equals("")) {
						tv_complete_time.setVisibility(View.GONE);
						tv_complete_time_1.setVisibility(View.GONE);
					} else {
						tv_complete_time.setText(mod.getFinnshedtime());
					}
					tv_order_time.setText(mod.getAddtime());
					tv_playtype.setText(mod.getPayway());
					tv_total_price.setText("￥" + mod.getTamount());
					// The QR image loads only when tv_qrcode has been bound to a view.
					if (tv_qrcode != null) {
						ImageLoader.getInstance().displayImage(mod.getQrcode(), tv_qrcode, options);
					}

					// Clears the rows built by initview so the server's item list replaces them.
					ll_list.removeAllViews();
					if (mod.getItems() != null) {
						for (int i = 0; i < mod.getItems().size(); i++) {
							MyOrderDetailItem mdi = mod.getItems().get(i);
							RelativeLayout rl_item = (RelativeLayout) getLayoutInflater()
									.inflate(R.layout.order_food_detail_item, null);
							ImageView iv_cover = (ImageView) rl_item.findViewById(R.id.iv_cover);
							TextView tv_food_name = (TextView) rl_item.findViewById(R.id.tv_food_name);
							TextView tv_price = (TextView) rl_item.findViewById(R.id.tv_price);
							TextView tv_count = (TextView) rl_item.findViewById(R.id.tv_count);
							ImageLoader.getInstance().displayImage(mdi.getCover(), iv_cover, options);
							tv_food_name.setText(mdi.getFoodname());
							tv_price.setText(mdi.getPrice());
							tv_count.setText("x" + mdi.getQty());
							ll_list.addView(rl_item);
						}
					}
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};

	/**
	 * Runs the network call off the main thread and always posts exactly one message back: what 1
	 * with the raw reply, or what 0 with an error string.
	 */
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myorder_detail.php";
				// A LinkedHashMap keeps the session values and the order id in the order they are
				// put.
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
				// Any exception from the call is reported as the generic network-fault string
				// rather than as the exception's own text.
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}
}
