/*
 * Shows one seller order that has a refund request, and lets the seller agree to the refund or
 * open a refusal screen. onCreate reads a SellerOrderDetail from the intent extra "DATA" and fills
 * the views from it at once through findview and initview. It then starts InitThread, whose
 * myorder_detail.php reply reaches InitHandler on the main thread and overwrites fields with the
 * server's copy. handle_agree starts AgreeThread, whose shop_op.php reply goes to AgreeHandler.
 * Both threads read the sod and orderid fields set in onCreate, and findview and initview
 * dereference sod, so the screen needs the "DATA" extra.
 */
package com.zc.tanchi1.view.seller.order;

import android.graphics.Bitmap;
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
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.common.MyOrderDetailItem;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.common.SellerOrderFood;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.Des;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class ActivityOrderRefund extends MyBaseActivity {
	private RelativeLayout rl_bottom;
	
	private TextView tv_name;
	private TextView tv_store_name, tv_ref_desc;
	private TextView tv_eat_time, tv_refmoney;
	private TextView tv_exptype;
	private LinearLayout ll_list;
	private TextView tv_order_id, tv_ref_time, tv_ref_time_1;
	private TextView tv_order_time, tv_complete_time, tv_complete_time_1;
	private TextView tv_playtype;
	private TextView tv_total_price,tv_coupon_1,tv_coupon,tv_coupon_mid_1,tv_coupon_mid,tv_coin_1,tv_coin,tv_coin_mid_1,tv_coin_mid,tv_refcoupon_1,tv_refcoupon,tv_refcoin_1,tv_refcoin;
	private TextView tv_paycode;
	private ImageView tv_qrcode;
	private DisplayImageOptions options;
	private TextView tv_true_name;
	/**
	 * Alias of the activity, used inside the handlers and worker threads to reach toast, string
	 * resources and the handler fields.
	 */
	ActivityOrderRefund mycontext = this;
	private TextView tv_refund_reason, tv_refund;
	private RelativeLayout rl_1, rl_ref;
	ImageView iv_personal_portrait;
	/**
	 * The order passed in by the caller; initview draws the first state of the screen from it
	 * before any network reply arrives.
	 */
	SellerOrderDetail sod;
	/**
	 * Order id computed once in onCreate and sent by both InitThread and AgreeThread.
	 */
	String orderid;

	/**
	 * Built in a field initializer with the no-argument Handler constructor, so it is bound to the
	 * thread that creates the activity, the main thread. Its handleMessage can therefore touch
	 * views, unlike InitThread.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 comes from InitThread's catch and carries the localized network-fault
				// text, which is toasted. That same text still flows into the JSON parsing below,
				// and any exception there ends in the outer catch.
				if(msg.what == 0) {
					mycontext.toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A reply with code "40007" is passed over silently: no field is updated and
				// nothing is toasted.
				if(!cr.getCode().equals("40007")) {
					if(cr.getSuccess().equals("true")) {
						Type type = new TypeToken<MyOrderDetail>() {}.getType();
						MyOrderDetail mod = (MyOrderDetail) cr.getDataFromJson(type);
						// If decrypting the pay serial throws, the exception is dropped and the
						// pay-code field keeps its previous text.
						try {
							tv_paycode.setText(Des.decrypt(mod.getPaysn()));
						}catch(Exception e) {};
						tv_true_name.setText(mod.getLinker());
						tv_eat_time.setText("就餐时间： "+Utils.getOrderDay(mod.getOrderdate())+" "+mod.getOrderhour());
						tv_store_name.setText(mod.getShopname());
						tv_order_id.setText(mod.getOrderno());
						// An empty finish time hides both the label and the value. A non-empty one
						// only sets the value text.
						if(mod.getFinnshedtime().equals("")) {
							tv_complete_time.setVisibility(View.GONE);
							tv_complete_time_1.setVisibility(View.GONE);
						}
						else {
							tv_complete_time.setText(mod.getFinnshedtime());
						}
						tv_order_time.setText(mod.getAddtime());
						tv_playtype.setText(mod.getPayway());
						tv_total_price.setText("￥"+mod.getTamount());
						if(tv_qrcode != null) {
							ImageLoader.getInstance().displayImage(mod.getQrcode(), tv_qrcode, options);
						}
						// Rows added by initview from sod are removed, and the list is rebuilt
						// from the server's items. Each row is inflated from
						// order_food_detail_item with no parent before being added.
						ll_list.removeAllViews();
						if(mod.getItems()!=null) {
							for(int i=0;i<mod.getItems().size();i++) {
								MyOrderDetailItem mdi = mod.getItems().get(i);
								RelativeLayout rl_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
								ImageView iv_cover = (ImageView) rl_item.findViewById(R.id.iv_cover);
								TextView tv_food_name = (TextView) rl_item.findViewById(R.id.tv_food_name);
								TextView tv_price = (TextView) rl_item.findViewById(R.id.tv_price);
								TextView tv_count = (TextView) rl_item.findViewById(R.id.tv_count);
								ImageLoader.getInstance().displayImage(mdi.getCover(), iv_cover, options);
								tv_food_name.setText(mdi.getFoodname());
								tv_price.setText(mdi.getPrice());
								tv_count.setText("x"+mdi.getQty());
								ll_list.addView(rl_item);
							}
						}
					}
					else {
						mycontext.toast(cr.getMessage());
					}
				}
			}
			catch(Exception e) {
				if(e != null) {
					e.getMessage();
				}
			}
		};
	};
	
	/**
	 * Same what-0 handling as InitHandler. On success it reloads the refund, all-orders and
	 * running lists through their singletons before leaving, so those lists show the new refund
	 * state. It then closes this screen with a slide and toasts the server message.
	 */
	Handler AgreeHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0) {
					mycontext.toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")) {
					FragmentRefund.getInstance().reload();
					FragmentOrderAll.getInstance().reload();
					FragmentRunning.getInstance().reload();
					ChangeActivityFunc.exit_activity_slide(mycontext);
					mycontext.toast(cr.getMessage());
				}
				else {
					mycontext.toast(cr.getMessage());
				}
			}
			catch(Exception e) {
				if(e != null) {
					e.getMessage();
				}
			}
		};
	};
	
	/**
	 * Order matters. options must exist before initview loads cover images with it. findview must
	 * bind the views before initview writes to them. The thread starts last so its reply finds
	 * every view bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_order_detail_refund);

		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory for the
		// cover images. That works because the covers need no transparency.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.caip) //设置图片在下载期间显示的图片
		.showImageOnFail(R.drawable.caip)//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();//构建完成
		
		Bundle bu = getIntent().getExtras();
		if(bu != null) {
			sod = (SellerOrderDetail) bu.getSerializable("DATA");
			orderid = api.formatId(sod.getId());
		}
		findview();
		initview();
		new Thread(new InitThread()).start();
	}
	
	/**
	 * Binds the view fields. It also writes the order number straight from sod, so it already
	 * needs sod to be set.
	 */
	private void findview() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_true_name = (TextView) findViewById(R.id.tv_true_name);

		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
		tv_refund = (TextView) findViewById(R.id.tv_refund);
		tv_exptype = (TextView) findViewById(R.id.tv_exptype);
		tv_order_id.setText(sod.getOrderno());
		
		tv_ref_desc = (TextView) findViewById(R.id.tv_ref_desc);
		
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_complete_time = (TextView) findViewById(R.id.tv_complete_time);
		tv_complete_time_1 = (TextView) findViewById(R.id.tv_complete_time_1);
		tv_playtype = (TextView) findViewById(R.id.tv_playtype);
		tv_paycode = (TextView) findViewById(R.id.tv_paycode);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		
		tv_eat_time = (TextView) findViewById(R.id.tv_eat_time);

		ll_list = (LinearLayout) findViewById(R.id.ll_list);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl_ref = (RelativeLayout) findViewById(R.id.rl_ref);
		tv_refmoney = (TextView) findViewById(R.id.tv_refmoney);
		tv_ref_time = (TextView) findViewById(R.id.tv_ref_time);
		tv_ref_time_1 = (TextView) findViewById(R.id.tv_ref_time_1);
		
		tv_coupon_1 = (TextView)findViewById(R.id.tv_coupon_1);
		tv_coupon = (TextView)findViewById(R.id.tv_coupon);
		tv_coupon_mid_1 = (TextView)findViewById(R.id.tv_coupon_mid_1);
		tv_coupon_mid = (TextView)findViewById(R.id.tv_coupon_mid);
		tv_refcoupon_1 = (TextView)findViewById(R.id.tv_refcoupon_1);
		tv_refcoupon = (TextView)findViewById(R.id.tv_refcoupon);

		tv_coin_1 = (TextView)findViewById(R.id.tv_coin_1);
		tv_coin = (TextView)findViewById(R.id.tv_coin);
		tv_coin_mid_1 = (TextView)findViewById(R.id.tv_coin_mid_1);
		tv_coin_mid = (TextView)findViewById(R.id.tv_coin_mid);
		tv_refcoin_1 = (TextView)findViewById(R.id.tv_refcoin_1);
		tv_refcoin = (TextView)findViewById(R.id.tv_refcoin);
		
		// Clears any rows the layout holds before initview adds one row per food.
		ll_list.removeAllViews();
	}

	/**
	 * Draws the whole screen from sod alone, with no network call.
	 */
	private void initview() {
		tv_name.setText(sod.getNick());
		tv_true_name.setText(sod.getLinker());
		
		tv_refund_reason.setText(sod.getRefundreason());
		tv_refund.setText(sod.getRefundamount());
		
		// An empty or "0" coin fee hides all three coin label/value pairs. Otherwise the same
		// amount is shown in all three with 元 appended, e.g. "5" becomes "5元".
		String coinfee = api.formatId(sod.getCoinfee());
		if(coinfee.equals("") || coinfee.equals("0")) {
			tv_coin.setVisibility(View.GONE);
			tv_coin_1.setVisibility(View.GONE);

			tv_coin_mid_1.setVisibility(View.GONE);
			tv_coin_mid.setVisibility(View.GONE);

			tv_refcoin_1.setVisibility(View.GONE);
			tv_refcoin.setVisibility(View.GONE);
		}
		else {
			tv_coin.setText(coinfee+"元");

			tv_coin_mid.setText(coinfee+"元");

			tv_refcoin.setText(coinfee+"元");
		}

		// Coupon fee follows the coin rule: "" or "0" hides the three coupon pairs, otherwise each
		// shows the amount plus 元.
		String couponfee = api.formatId(sod.getCouponfee());
		if(couponfee.equals("") || couponfee.equals("0")) {
			tv_coupon.setVisibility(View.GONE);
			tv_coupon_1.setVisibility(View.GONE);

			tv_coupon_mid_1.setVisibility(View.GONE);
			tv_coupon_mid.setVisibility(View.GONE);

			tv_refcoupon_1.setVisibility(View.GONE);
			tv_refcoupon.setVisibility(View.GONE);
		}
		else {
			tv_coupon.setText(couponfee+"元");

			tv_coupon_mid.setText(couponfee+"元");

			tv_refcoupon.setText(couponfee+"元");
		}
		
		// refstate "1" hides the bottom bar and the eating-time line and swaps rl_1 for the refund
		// panel rl_ref. Within that, refok "1" shows the refund pay time. Any other refok shows a
		// fixed waiting-for-platform-payment text with the accepted time, and relabels the time
		// field. Any refstate other than "1" shows the bottom bar, the eating time and rl_1.
		String refstate = api.formatId(sod.getRefstate());
		String refok = api.formatId(sod.getRefok());
		if(refstate.equals("1")) {
			if(refok.equals("1")) {
				rl_1.setVisibility(View.GONE);
				rl_ref.setVisibility(View.VISIBLE);
				tv_eat_time.setVisibility(View.GONE);
				tv_refmoney.setText(sod.getRefundamount()+"元");
				tv_ref_time.setText(sod.getRefpaytime());
			}
			else {
				tv_ref_desc.setText("已同意退款，等待平台打款（1-2工作日内）");
				rl_1.setVisibility(View.GONE);
				rl_ref.setVisibility(View.VISIBLE);
				tv_eat_time.setVisibility(View.GONE);
				tv_refmoney.setText(sod.getRefundamount()+"元");
				tv_ref_time.setText(sod.getReftime());
				tv_ref_time_1.setText("受理时间：");
			}
			rl_bottom.setVisibility(View.GONE);
		}
		else {
			rl_bottom.setVisibility(View.VISIBLE);
			tv_eat_time.setText("就餐时间： "+Utils.getOrderDay(sod.getOrderdate())+" "+sod.getOrderhour());
			rl_ref.setVisibility(View.GONE);
			rl_1.setVisibility(View.VISIBLE);
		}
		
		if(sod.getFinnshedtime().equals("")) {
			tv_complete_time.setVisibility(View.GONE);
			tv_complete_time_1.setVisibility(View.GONE);
		}
		else {
			tv_complete_time.setText(sod.getFinnshedtime());
		}
		tv_order_time.setText(sod.getAddtime());
		tv_playtype.setText(sod.getPayway());
		tv_total_price.setText("￥"+sod.getTamount());
		
		// Delivery codes 3, 2 and 1 map to self-pickup, express and errand-runner labels. Any
		// other value leaves the layout's own text.
		String deliverway = api.formatId(sod.getDeliveryway());
		if(deliverway.equals("3")) {
			tv_exptype.setText("自取");
		}
		else if(deliverway.equals("2")) {
			tv_exptype.setText("快递");
		}
		else if(deliverway.equals("1")) {
			tv_exptype.setText("跑腿");
		}
		
		ll_list.removeAllViews();
		// One row per food: the cover comes from api.getThumb of the logo and the quantity is
		// prefixed with x, e.g. 2 shows as "x2". A null list leaves the list empty.
		if(sod.getList()!=null) {
			for(int i=0;i<sod.getList().size();i++) {
				SellerOrderFood sof = sod.getList().get(i);
				RelativeLayout rl_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
				TextView tv_food_name = (TextView) rl_item.findViewById(R.id.tv_food_name);
				TextView tv_price = (TextView) rl_item.findViewById(R.id.tv_price);
				TextView tv_count = (TextView) rl_item.findViewById(R.id.tv_count);
				ImageView iv_cover = (ImageView) rl_item.findViewById(R.id.iv_cover);
				ImageLoader.getInstance().displayImage(api.getThumb(sof.getLogo()), iv_cover, options);
				tv_food_name.setText(sof.getFoodname());
				tv_price.setText(sof.getPrice());
				tv_count.setText("x"+api.formatId(sof.getQty()));
				ll_list.addView(rl_item);
			}
		}
	}
	
	/**
	 * Takes a View, the shape a layout onClick attribute needs. It shows the loading dialog, which
	 * AgreeHandler dismisses when the reply or failure arrives.
	 */
	public void handle_agree(View v) {
		LoadDialog.show(mycontext);
		new Thread(new AgreeThread()).start();
	}

	/**
	 * Hands the same sod, under the same "DATA" key, to the refusal screen. This activity stays
	 * open beneath it.
	 */
	public void handle_refuse(View v) {
		Bundle bu = new Bundle();
		bu.putSerializable("DATA", sod);
		ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySellerOrderRefuse.class, bu);
	}

	/**
	 * Runs the blocking CallApi off the main thread and forwards the result through InitHandler.
	 * It sends what 1 with the raw reply, or what 0 with the internet_fault string when any
	 * exception is thrown.
	 */
	class InitThread implements Runnable {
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
			}
			catch(Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mycontext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Posts the agree action for this shop, order and refund id with the session credentials. The
	 * raw reply is logged only when ConstantGloble.isdebug is set, and success or failure reaches
	 * AgreeHandler with the same what 1 / what 0 split as InitThread.
	 */
	class AgreeThread implements Runnable {
		public void run() {
			try {
				String method = "shop_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("action", "agree");
				params.put("orderid", orderid);
				params.put("refid", api.formatId(sod.getRefid()));
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug) Log.d("debug",getClass().getName()+"\t"+method+"\t"+ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.AgreeHandler.sendMessage(message);
			}
			catch(Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mycontext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.AgreeHandler.sendMessage(message);
			}
		}
	}

}
