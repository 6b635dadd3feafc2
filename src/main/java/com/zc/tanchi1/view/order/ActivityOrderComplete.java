/*
 * Shows a finished order that arrives as a serialized MyOrderDetail under the extra "DATA":
 * contact details, delivery way, times, payment, deductions, total and one inflated row per dish.
 * Tapping the shop name or a dish name starts a Runnable that calls a PHP endpoint through
 * api.CallApi with the session credentials. The Runnable posts the raw reply to a matching Handler
 * on the main thread, in a Message bundle under "MESSAGE_DATA". On success the Handler stores the
 * returned map in the DataCenter singleton and opens KitchenActivity or DishesDetialActivity.
 * Fields shopid and foodid are written just before a thread starts and read inside it.
 */
package com.zc.tanchi1.view.order;

import android.content.Intent;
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

public class ActivityOrderComplete extends MyBaseActivity {
	ActivityOrderComplete mycontext=this;
	
	//顶层标题栏的控件
	private TextView tv_store_name;
	//信息区的控件
	private TextView tv_name;
	private TextView tv_mobile;
	private TextView tv_address;
	private TextView tv_exptype;//快递方式
	private TextView tv_order_id;//订单号
	private TextView tv_order_time;//下单时间
	private TextView tv_complete_time;//送达时间
	private TextView tv_complete_time_1;
	private TextView tv_total_price;//总价
	private LinearLayout ll_list;//以下帧的father
	private TextView tv_playtype;//支付方式
	
	private TextView tv_coupon;//优惠券抵扣的金钱
	private TextView tv_coupon_1;
	private TextView tv_coin;
	private TextView tv_coin_1;
	
	//从上个页面传过来的订单详情
	MyOrderDetail myOrder;

	int selected;
	
	String orderid;
	String shopid;
	String foodid;
	
	/**
	 * Shared by every dish row so that all covers use the same placeholder and caching rules.
	 */
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_order_complete);
		// The order must be present under "DATA", because initview reads myOrder with no null
		// check.
		Bundle bu=this.getIntent().getExtras();
		if(bu!=null){
			myOrder=(MyOrderDetail) bu.getSerializable("DATA");
		}
			
		// Built before initview, which passes these options to ImageLoader for each dish row;
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
  				.showImageOnLoading(R.drawable.chi) // 设置图片下载期间显示的图片
  				.showImageOnFail(R.drawable.chi) // 设置图片Uri为空或是错误的时候显示的图片
  				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
  				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
  				.bitmapConfig(Bitmap.Config.RGB_565)      //设置图片的解码类型
  				.build(); // 创建配置过得DisplayImageOption对象		
		
		// findview must run first, so that initview writes into views that are already bound.
		findview();
		initview();
	}
	
	private void findview(){
		tv_store_name=(TextView) findViewById(R.id.tv_store_name);
		
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_mobile=(TextView) findViewById(R.id.tv_mobile);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_exptype=(TextView) findViewById(R.id.tv_exptype);
		tv_order_id=(TextView) findViewById(R.id.tv_order_id);
		tv_order_time=(TextView) findViewById(R.id.tv_order_time);
		tv_complete_time=(TextView) findViewById(R.id.tv_complete_time);
		tv_complete_time_1=(TextView) findViewById(R.id.tv_complete_time_1);
		tv_total_price=(TextView) findViewById(R.id.tv_total_price);
		tv_playtype=(TextView) findViewById(R.id.tv_playtype);
		
		tv_coupon_1=(TextView) findViewById(R.id.tv_coupon_1);
		tv_coupon=(TextView) findViewById(R.id.tv_coupon);
		
		tv_coin=(TextView) findViewById(R.id.tv_coin);
		tv_coin_1=(TextView) findViewById(R.id.tv_coin_1);
		
		ll_list=(LinearLayout) findViewById(R.id.ll_list);
		// Drops any placeholder children from the layout; initview clears the list again before
		// adding rows.
		ll_list.removeAllViews();
	}
	
private void initview(){
		
		selected=1;
		
		tv_name.setText(myOrder.getLinker());
		tv_mobile.setText(myOrder.getMobile());
		tv_address.setText(myOrder.getAddress());
		tv_store_name.setText(myOrder.getShopname());
		tv_order_id.setText(myOrder.getOrderno());
		
		// formatId yields strings; an empty string or "0" means no deduction, and then both the
		// label and the amount view are hidden.
		String couponfee=api.formatId(myOrder.getCouponfee());
		String coinfee=api.formatId(myOrder.getCoinfee());
		
		if(coinfee.equals("")||coinfee.equals("0")){
			tv_coin.setVisibility(View.GONE);
			tv_coin_1.setVisibility(View.GONE);
		}else{
			tv_coin.setText(coinfee+"元");
		}
		
		if(couponfee.equals("")||couponfee.equals("0")){
			tv_coupon.setVisibility(View.GONE);
			tv_coupon_1.setVisibility(View.GONE);
		}else{
			tv_coupon.setText(couponfee+"元");
		}
		
		// With no finish time, the label and the value are both hidden rather than left blank.
		if(myOrder.getFinnshedtime().equals("")){
			tv_complete_time.setVisibility(View.GONE);
			tv_complete_time_1.setVisibility(View.GONE);
		}else{
			tv_complete_time.setText(myOrder.getFinnshedtime());
		}
		tv_order_time.setText(myOrder.getAddtime());
		tv_playtype.setText(myOrder.getPayway());
		tv_total_price.setText("￥"+myOrder.getTamount());
		// Kept in a field because ShopThread reads it on its own thread.
		shopid=api.formatId(myOrder.getShopid());
		tv_store_name.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// ShopHandler opens KitchenActivity only while NameIn is true, so this flag must
				// be set before the request starts.
				DataCenter.getInstance().setFooddetialIn(false);
				DataCenter.getInstance().setNameIn(true);
				new Thread(new ShopThread()).start();
			}
			
		});
		
		//快递方式 1跑腿 2快递 3自取
		String deliverway=api.formatId(myOrder.getDeliveryway());
		// Code "3" also replaces the address with the pickup label. Any code outside 1–3 leaves
		// the delivery text as the layout supplies it.
		if(deliverway.equals("3")){
			tv_exptype.setText("自取");
			tv_address.setText("自取");
		}else if(deliverway.equals("2")){
			tv_exptype.setText("快递");
		}else if(deliverway.equals("1")){
			tv_exptype.setText("跑腿");
		}
		
		ll_list.removeAllViews();
		
		// A null item list leaves the dish area empty; the header fields above are already filled.
		if(myOrder.getItems()==null){
			return;
		}
		for(int i=0;i<myOrder.getItems().size();i++){
			final MyOrderDetailItem mdi=myOrder.getItems().get(i);
			// Inflated without a parent, so layout attributes on the row's root are not applied;
			// addView at the end of the loop attaches it.
			RelativeLayout rl_item=(RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
			ImageView iv_cover=(ImageView) rl_item.findViewById(R.id.iv_cover);
			TextView tv_food_name=(TextView) rl_item.findViewById(R.id.tv_food_name);
			TextView tv_price=(TextView) rl_item.findViewById(R.id.tv_price);
			TextView tv_count=(TextView) rl_item.findViewById(R.id.tv_count);
			
			// An empty cover URL skips the loader and shows the placeholder directly.
			if (mdi.getCover().equals("")) {
				iv_cover.setImageResource(R.drawable.chi);
			} else {
				ImageLoader.getInstance().displayImage(mdi.getCover(), iv_cover, options);
			}
			tv_food_name.setText(mdi.getFoodname());
			tv_price.setText(mdi.getPrice());
			tv_count.setText("x"+mdi.getQty());
			tv_food_name.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Set at tap time from the item captured for this row, so FoodThread fetches
					// the dish that was tapped (e.g. tapping the third row sends that row's
					// foodid).
					foodid=api.formatId(mdi.getFoodid());
					new Thread(new FoodThread()).start();
				}
			});
			ll_list.addView(rl_item);
		}
		
	}
	
/**
 * Handles the order-detail reply from InitThread: what 0 carries an error text, which is toasted;
 * code "40007" returns silently; otherwise success is parsed as a MyOrderDetail.
 */
Handler InitHandler = new Handler() {
		
		public void handleMessage(Message msg) {

			try {
				// Each reply, success or failure, closes the loading dialog first.
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
			
				// 转化
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
		
				if(cr.getCode().equals("40007")){
					
					return;
					
				}
				
				if(cr.getSuccess().equals("true")){
					 Type type = new TypeToken<MyOrderDetail>(){}.getType();
					 MyOrderDetail dataFromJson = cr.getDataFromJson(type);
					 
				}else{
					
					toast(cr.getMessage());
					
				}
					
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};
	

	/**
	 * Handles the shop reply. When what is 0 the error text is toasted first, and the catch toasts
	 * internet_fault only when what is not 0, so a failed parse of that text does not toast a
	 * second time.
	 */
	Handler ShopHandler = new Handler() {

		public void handleMessage(Message msg) {

			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				// 转化
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {

					String data = msg.getData().getString("MESSAGE_DATA");
					@SuppressWarnings("unchecked")
					Map<String, Object> kitMap= (Map<String, Object>) cr.getData();
					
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
				if (e != null)
					e.getMessage();
				if (msg.what != 0)
					toast(getString(R.string.internet_fault));
			}
		}
	};
	
	/**
	 * Same flow as ShopHandler, but on success it always opens the dish screen, after storing the
	 * dish map for it in DataCenter.
	 */
	Handler FoodHandler = new Handler(){
		
		public void handleMessage(Message msg) {

			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				// 转化
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dishesMap= (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setDishmap(dishesMap);
					
					Intent intent = new Intent(mycontext,
							DishesDetialActivity.class);
					mycontext.startActivity(intent);
				
				} else {

					toast(cr.getMessage());

				}

			} catch (Exception e) {
				if (e != null)
					e.getMessage();
				if (msg.what != 0)
					toast(getString(R.string.internet_fault));
			}
		}
	};
	/**
	 * Posts to InitHandler with what 1 and the raw reply, or with what 0 and the internet_fault
	 * text if the call throws.
	 */
	class InitThread implements Runnable {
		public void run() {

			try {

				String method = "myorder_detail.php";

				// A LinkedHashMap keeps the parameters in insertion order when they are sent.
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
	 * Runs off the main thread because CallApi blocks; the result reaches the UI only through
	 * FoodHandler.
	 */
	class FoodThread implements Runnable {

		public void run() {

			try {

				String method = "foodinfo.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("foodid", foodid);
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);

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
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				FoodHandler.sendMessage(message);
			}

		}

	}
	/**
	 * Sends the shopid set from the order to the shop endpoint and reports to ShopHandler with the
	 * same what 1/0 convention.
	 */
	class ShopThread implements Runnable {

		public void run() {

			try {

				String method = "shop.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);
				params.put("shopid", shopid);
				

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
