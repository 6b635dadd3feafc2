/*
 * Shows a finished or refunded order passed in the launching intent's extras under "DATA" as a
 * MyOrderDetail, and opens the shop page or dish page when the user taps the store name or a dish
 * name. onCreate reads the order, binds every view in findview, then initview fills the text
 * fields, hides the coin, coupon and completion rows when they are empty, builds one row per
 * ordered item, and picks the refund panel from the refund state flags. Each tap starts a Runnable
 * on a new thread that calls the server API and posts the raw reply as a Message to a matching
 * Handler. That Handler parses it, stores the data map in the DataCenter singleton and starts the
 * next activity. The shopid and foodid fields carry the tapped id from the click listener to the
 * worker thread.
 */
package com.zc.tanchi1.view.order;

import android.content.Intent;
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
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.common.MyOrderDetailItem;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityOrderRefund extends MyBaseActivity {

	/**
	 * Lets the inner Runnables and Handlers use the activity as a Context for toasts and intents.
	 */
	ActivityOrderRefund mycontext = this;
	private TextView tv_refund ,tv_store_name,tv_refund_reason,tv_name,tv_mobile,tv_address,tv_eat_time,tv_ref_desc,
	        tv_order_id,tv_order_time,tv_complete_time, tv_total_price,tv_playtype, tv_exptype,tv_complete_time_1;
	private ImageView iv_refund_not_receive,iv_refund_wrong,iv_refund_error_address;
	private LinearLayout ll_list;
	/**
	 * Set only from the intent extras; initview reads it without a null check, so the activity
	 * needs the "DATA" extra.
	 */
	MyOrderDetail myOrder;
	private DisplayImageOptions options;
	String orderid;
	/**
	 * Written by a click listener just before its worker thread starts, so the thread sends the id
	 * of the tapped store or dish.
	 */
	String shopid,foodid;
	private BitmapUtils bitmapUtils;
	int selected;
	private RelativeLayout rl_ref,rl_1;
	private TextView tv_refmoney,tv_ref_time,tv_ref_time_1;
	private TextView tv_coupon_1,tv_coupon;
	private TextView tv_coupon_mid_1,tv_coupon_mid;
	private TextView tv_refcoupon_1,tv_refcoupon;
	private TextView tv_coin_1,tv_coin;
	private TextView tv_coin_mid_1,tv_coin_mid;
	private TextView tv_refcoin_1,tv_refcoin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_refund);
		
		// The same placeholder shows while loading and on failure; RGB_565 uses two bytes per
		// pixel instead of four for ARGB_8888, with no alpha channel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chi)
		.showImageOnFail(R.drawable.chi)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// With no extras, myOrder stays null.
		Bundle bu = this.getIntent().getExtras();
		if (bu!=null)
		{
			myOrder = (MyOrderDetail) bu.getSerializable("DATA");
		}
		// findview must run first, because initview writes to the views it binds.
		findview();
		initview();
	}

	private void findview() {
		tv_refund = (TextView)findViewById(R.id.tv_refund);
        tv_store_name = (TextView)findViewById(R.id.tv_store_name);
		
		tv_refund_reason= (TextView)findViewById(R.id.tv_refund_reason);
		tv_name= (TextView)findViewById(R.id.tv_name);
		tv_mobile= (TextView)findViewById(R.id.tv_mobile);
		tv_address= (TextView)findViewById(R.id.tv_address);
		tv_eat_time= (TextView)findViewById(R.id.tv_eat_time);
		tv_ref_desc= (TextView)findViewById(R.id.tv_ref_desc);
		
		
		
		
		tv_order_id= (TextView)findViewById(R.id.tv_order_id);
		tv_order_time= (TextView)findViewById(R.id.tv_order_time);
		tv_complete_time= (TextView)findViewById(R.id.tv_complete_time);
		tv_complete_time_1= (TextView)findViewById(R.id.tv_complete_time_1);
		
		tv_total_price= (TextView)findViewById(R.id.tv_total_price);
		
		tv_playtype= (TextView)findViewById(R.id.tv_playtype);
		tv_exptype= (TextView)findViewById(R.id.tv_exptype);
		
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		
		rl_1=(RelativeLayout) findViewById(R.id.rl_1);
		rl_ref=(RelativeLayout) findViewById(R.id.rl_ref);
		tv_refmoney=(TextView) findViewById(R.id.tv_refmoney);
		tv_ref_time=(TextView) findViewById(R.id.tv_ref_time);
		tv_ref_time_1=(TextView) findViewById(R.id.tv_ref_time_1);
		tv_coupon_1=(TextView) findViewById(R.id.tv_coupon_1);
		tv_coupon=(TextView) findViewById(R.id.tv_coupon);
		tv_coupon_mid_1=(TextView) findViewById(R.id.tv_coupon_mid_1);
		tv_coupon_mid=(TextView) findViewById(R.id.tv_coupon_mid);
		tv_refcoupon_1=(TextView) findViewById(R.id.tv_refcoupon_1);
		tv_refcoupon=(TextView) findViewById(R.id.tv_refcoupon);
		tv_coin_1=(TextView) findViewById(R.id.tv_coin_1);
		tv_coin=(TextView) findViewById(R.id.tv_coin);
		tv_coin_mid_1=(TextView) findViewById(R.id.tv_coin_mid_1);
		tv_coin_mid=(TextView) findViewById(R.id.tv_coin_mid);
		tv_refcoin_1=(TextView) findViewById(R.id.tv_refcoin_1);
		tv_refcoin=(TextView) findViewById(R.id.tv_refcoin);
		
		// Clears any placeholder children the layout puts in the item list.
		ll_list.removeAllViews();
	}

	private void initview() {
		selected = 1;
		tv_name.setText(myOrder.getLinker());
		tv_mobile.setText(myOrder.getMobile());
		tv_address.setText(myOrder.getAddress());
		
		tv_store_name.setText(myOrder.getShopname());
		
		tv_order_id.setText(myOrder.getOrderno());
		
		
		// An empty value and "0" both mean no coin payment; all six coin labels, the title and
		// value of three rows, are then hidden. For example, coinfee "5" shows "5元" in all three
		// value fields.
		String coinfee = api.formatId(myOrder.getCoinfee()); 
		if (!coinfee.equals("") && !coinfee.equals("0") )
		{
			tv_coin.setText(coinfee+"元");
			tv_coin_mid.setText(coinfee+"元");
			tv_refcoin.setText(coinfee+"元");
		}else
		{
			tv_coin.setVisibility(View.GONE);
			tv_coin_1.setVisibility(View.GONE);
			tv_coin_mid_1.setVisibility(View.GONE);
			tv_coin_mid.setVisibility(View.GONE);
			tv_refcoin_1.setVisibility(View.GONE);
			tv_refcoin.setVisibility(View.GONE);
		}
		//couponfee
		String couponfee = api.formatId(myOrder.getCouponfee()); 
		// The first coupon row adds the 元 suffix, and the middle and refund rows add the 张 suffix
		// to the same value, so "2" shows as "2元" and then "2张" twice.
		if (!couponfee.equals("") && !couponfee.equals("0") )
		{
			tv_coupon.setText(couponfee+"元");
			tv_coupon_mid.setText(couponfee+"张");
			tv_refcoupon.setText(couponfee+"张");
		}else
		{
			tv_coupon.setVisibility(View.GONE);
			tv_coupon_1.setVisibility(View.GONE);
			tv_coupon_mid_1.setVisibility(View.GONE);
			tv_coupon_mid.setVisibility(View.GONE);
			tv_refcoupon_1.setVisibility(View.GONE);
			tv_refcoupon.setVisibility(View.GONE);
		}
		// An empty finish time hides both the label and the value.
		if (myOrder.getFinnshedtime().equals(""))
		{
			tv_complete_time.setVisibility(View.GONE);
			tv_complete_time_1.setVisibility(View.GONE);
		}else
		{
			tv_complete_time.setText(myOrder.getFinnshedtime());	
		}
		
		tv_order_time.setText(myOrder.getAddtime());
		
		tv_playtype.setText(myOrder.getPayway());
		tv_total_price.setText("￥"+ myOrder.getTamount());
		
		// The refund amount is shown as received, without the currency sign that the total price
		// gets.
		tv_refund.setText(myOrder.getRefundamount());
		tv_refund_reason.setText(myOrder.getRefundreason());
		
		shopid = api.formatId(myOrder.getShopid());
		
		// Sets NameIn to true; ShopHandler opens KitchenActivity only when that flag is set.
		tv_store_name.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				DataCenter.getInstance().setFooddetialIn(false);
				DataCenter.getInstance().setNameIn(true);
				new Thread(new ShopThread()).start();
			}	
		});
		// Code 3 puts the self-pickup text in both the delivery type and the address fields. Codes
		// 2 and 1 set only the type. Any other code leaves the text set by the layout.
		String deliverway = api.formatId(myOrder.getDeliveryway());
		if (deliverway.equals("3")){
			tv_exptype.setText("自取");
			tv_address.setText("自取");
		}else if (deliverway.equals("2"))
		{
			tv_exptype.setText("快递");
		}else if (deliverway.equals("1"))
		{
			tv_exptype.setText("跑腿");
		}
		
		// Clears the list again so the rows are not added twice if initview runs more than once.
		ll_list.removeAllViews();
		
		if (myOrder.getItems()!=null)
		{
			for ( int i=0;i<myOrder.getItems().size();i++ )
			{
				// Final so the click listener below can capture this row's item.
				final MyOrderDetailItem mdi = myOrder.getItems().get(i);

				// Inflated with a null parent, so the layout_ attributes on the row's root are not
				// applied.
				RelativeLayout rl_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
				ImageView iv_cover = (ImageView) rl_item.findViewById(R.id.iv_cover);
				TextView tv_food_name = (TextView) rl_item.findViewById(R.id.tv_food_name);
				TextView tv_price = (TextView) rl_item.findViewById(R.id.tv_price);
				TextView tv_count = (TextView) rl_item.findViewById(R.id.tv_count);
				
				// An empty cover URL gets the placeholder at once. Otherwise the loader fetches
				// the image in the background, using the cached options.
				if (mdi.getCover().equals(""))
				{
					iv_cover.setImageResource(R.drawable.chi);
				}else
				{
					ImageLoader.getInstance().displayImage(mdi.getCover(), iv_cover,options);
				}
				
				tv_food_name.setText(mdi.getFoodname());
				tv_price.setText(mdi.getPrice());
				tv_count.setText("x"+mdi.getQty());
				
				tv_food_name.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0)
					{
						foodid=api.formatId(mdi.getFoodid());
						new Thread(new FoodThread()).start();
					}	
				});
				
				ll_list.addView(rl_item);
			}	
		}
		// A refstate of "1" shows the refund panel, hides rl_1 and the eat time, and fills the
		// amount. A refok of "1" shows the payout time. Any other refok shows the "seller agreed,
		// awaiting platform payment" notice, the acceptance time and its label. Any other refstate
		// shows rl_1 instead.
		String refstate = api.formatId(myOrder.getRefstate());
		String refok = api.formatId(myOrder.getRefok());
		if (refstate.equals("1"))
		{
			if (refok.equals("1"))
			{
				rl_1.setVisibility(View.GONE);
				rl_ref.setVisibility(View.VISIBLE);
				tv_eat_time.setVisibility(View.GONE);
				tv_refmoney.setText(myOrder.getRefundamount());
				tv_ref_time.setText(myOrder.getRefpaytime());
			}else
			{
				tv_ref_desc.setText("卖家已同意退款，等待平台打款（1-2工作日内）");
				rl_1.setVisibility(View.GONE);
				rl_ref.setVisibility(View.VISIBLE);
				tv_eat_time.setVisibility(View.GONE);
				tv_refmoney.setText(myOrder.getRefundamount());
				tv_ref_time.setText(myOrder.getReftime());
				tv_ref_time_1.setText("受理时间：");
			}	
		}else
		{
			rl_ref.setVisibility(View.GONE);
			rl_1.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * Requests the order detail. It posts what=1 with the raw reply, or what=0 with the network
	 * error text if the call throws.
	 */
	class InitThread implements Runnable
	{
		public InitThread() 
		{
		}
		public void run() 
		{
			try {
				final String method = "myorder_detail.php";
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
				// Sending through the Handler moves the result from the worker thread to the
				// thread that created the Handler.
				mycontext.InitHandler.sendMessage(message);
			} catch (Exception e) 
			{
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
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	Handler InitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismisses the loading dialog whether the call worked or failed.
				LoadDialog.dismiss();

				String getdata = msg.getData().getString("MESSAGE_DATA");
				// After the toast, the network error text still goes on to JSON parsing; any
				// exception from that is caught below.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Code "40007" skips both the success handling and the error toast.
				if (cr.getCode().equals("40007")) {
				} else {
					if (cr.getSuccess().equals("true")) {
			            // The anonymous TypeToken subclass keeps the generic type at runtime so
			            // Gson can build a MyOrderDetail.
			            Type type = new TypeToken<MyOrderDetail>(){}.getType();
			            MyOrderDetail dataFromJson = cr.getDataFromJson(type);
			            
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					String err = e.getMessage();
				}
			}
		}
	};

	/**
	 * Fetches the shop for shopid and reports to ShopHandler in the same what=1 / what=0 form as
	 * InitThread.
	 */
	class ShopThread implements Runnable
	{
		public ShopThread() {
		}

		public void run() {
			try {
				final String method = "shop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("shopid", shopid);//得到当前店铺的id:
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);

				String ret = api.CallApi(method, params);
				Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.ShopHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				// Same Handler as mycontext.ShopHandler; the inner class reaches it through the
				// outer instance.
				ShopHandler.sendMessage(message);
			}
		}
	}

	Handler ShopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));

				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					String mstring = msg.getData().getString("MESSAGE_DATA");
					// Unchecked cast. If the data is not a map, the ClassCastException goes to the
					// catch block.
					Map<String, Object> kitMap = (Map<String, Object>) cr.getData();

					// The shop map is stored in the shared DataCenter before KitchenActivity
					// starts.
					DataCenter.getInstance().setKitmap(kitMap);
					if (DataCenter.getInstance().isNameIn()) {
						Intent it = new Intent();
						it.setClass(ActivityOrderRefund.this.mycontext,KitchenActivity.class);
						ActivityOrderRefund.this.mycontext.startActivity(it);
					}
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				// Toasts only for what=1, because the what=0 path has already shown the error
				// text.
				if (msg.what == 1) {
					toast(getString(R.string.internet_fault));
				}
				if (e != null) {
					String err = e.getMessage();
				}
			}
		}

	};
	/**
	 * Fetches dish details for foodid and posts to FoodHandler, with what=1 on success and what=0
	 * on failure.
	 */
	class FoodThread implements Runnable
	{
		public FoodThread() 
		{
		}
		public void run() 
		{
			try {
				final String method = "foodinfo.php";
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
			} catch (Exception e) 
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				FoodHandler.sendMessage(message);
			}
		}
	}

	Handler FoodHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();

				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// Unlike the shop flow, no DataCenter flag is checked: a successful reply
					// always opens DishesDetialActivity after storing the dish map.
					DataCenter.getInstance().setDishmap((Map<String, Object>) cr.getData());
					Intent intent = new Intent(mycontext, DishesDetialActivity.class);
					mycontext.startActivity(intent);
				}else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				// Shows the network error only when it was not already shown for what=0.
				if (msg.what == 1) {
					toast(getString(R.string.internet_fault));
				}
				if (e != null) {
					String err = e.getMessage();
				}
			}
		}
	};
}
