/*
 * Shows a seller's completed order in two passes. It first fills the views from a
 * SellerOrderDetail passed in the launching Intent's "DATA" extra. It then fetches the order
 * detail from the server on a background thread and overwrites the same views with the reply.
 * onCreate has to run findview before initview, because initview reads the view fields that
 * findview assigns, and both dereference sod, so the extra must be present. InitThread hands the
 * raw response, or an error string, to InitHandler with what set to 1 or 0; the handler parses it
 * into MyOrderDetail and rebuilds the food list.
 */
package com.zc.tanchi1.view.seller.order;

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
import com.zc.tanchi1.view.seller.comment.ReplyActivity;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class ActivityOrderComplete extends MyBaseActivity{
	/**
	 * Kept as the Intent context in handle_reply and used by the InitThread runnable to reach
	 * InitHandler.
	 */
	ActivityOrderComplete mycontext=this;
	private LinearLayout ll_list;
	private TextView tv_name,tv_true_name,tv_mobile,tv_address,tv_store_name,tv_order_id,tv_order_time,tv_complete_time,tv_complete_time_1,tv_playtype,tv_paycode,tv_coin_1,tv_coupon_1,tv_coupon,tv_coin,tv_exptype,tv_total_price,tv_eat_time,tv_time,tv_name_comment,tv_comment,tv_comment_replay;
	private RelativeLayout rl_address,rl_comment,rl_order1,rl_comment_replay;
	private ImageView iv_logo,tv_qrcode;
	ImageView iv_personal_portrait;
	private DisplayImageOptions options;   
	/**
	 * String form of the order id that InitThread sends as the "orderid" request parameter.
	 */
	String orderid;
	/**
	 * Order summary received from the caller; initview, findview and handle_reply all read it.
	 */
	SellerOrderDetail sod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_order_detail_complete);
		Bundle bu=getIntent().getExtras();
		if(bu!=null){
			sod=(SellerOrderDetail) bu.getSerializable("DATA");
			orderid=api.formatId(sod.getId());
		}
		  // Shared by every ImageLoader call here: it shows the caip drawable while loading and on
		  // failure, caches in memory and on disk, and decodes as RGB_565 at 2 bytes per pixel.
		  options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.caip)
		  .showImageOnFail(R.drawable.caip) 
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .bitmapConfig(Bitmap.Config.RGB_565).build();
		findview();
		initview();
		// The network call runs off the UI thread; its result comes back through InitHandler.
		new Thread(new InitThread()).start();
	}
	private void findview(){
		tv_name=(TextView) findViewById(R.id.tv_name);
	    tv_true_name=(TextView) findViewById(R.id.tv_true_name);
	    tv_mobile=(TextView) findViewById(R.id.tv_mobile);
	    tv_address=(TextView) findViewById(R.id.tv_address);
	    tv_store_name=(TextView) findViewById(R.id.tv_store_name);
	    tv_order_id=(TextView) findViewById(R.id.tv_order_id);
	    tv_order_id.setText(sod.getOrderno());
	    tv_order_time=(TextView) findViewById(R.id.tv_order_time);
	    tv_complete_time=(TextView) findViewById(R.id.tv_complete_time);
	    tv_complete_time_1=(TextView) findViewById(R.id.tv_complete_time_1);
	    tv_playtype=(TextView) findViewById(R.id.tv_playtype);
	    tv_paycode=(TextView) findViewById(R.id.tv_paycode);
	    tv_total_price=(TextView) findViewById(R.id.tv_total_price);
	    tv_eat_time=(TextView) findViewById(R.id.tv_eat_time);
	    tv_exptype=(TextView) findViewById(R.id.tv_exptype);
	    ll_list=(LinearLayout) findViewById(R.id.ll_list);
	    // Clears any children the layout puts in the list, so only rows built from order data
	    // appear.
	    ll_list.removeAllViews();
	    rl_comment=(RelativeLayout) findViewById(R.id.rl_comment);
	    iv_logo=(ImageView) findViewById(R.id.iv_logo);
	    rl_order1=(RelativeLayout) findViewById(R.id.rl_order1);
	    rl_address=(RelativeLayout) findViewById(R.id.rl_address);
	    tv_name_comment=(TextView) findViewById(R.id.tv_name_comment);
	    tv_comment=(TextView) findViewById(R.id.tv_comment);
	    tv_time=(TextView) findViewById(R.id.tv_time);
	    rl_comment_replay=(RelativeLayout) findViewById(R.id.rl_comment_replay);
	    tv_comment_replay=(TextView) findViewById(R.id.tv_comment_replay);
	    tv_coupon_1=(TextView) findViewById(R.id.tv_coupon_1);
        tv_coupon=(TextView) findViewById(R.id.tv_coupon);
	    tv_coin_1=(TextView) findViewById(R.id.tv_coin_1);
	    tv_coin=(TextView) findViewById(R.id.tv_coin);
	}
	private void initview(){
		tv_name.setText(sod.getNick());
		tv_true_name.setText(sod.getLinker());
		tv_mobile.setText(sod.getMobile());
		tv_address.setText(sod.getAddress());
		tv_eat_time.setText("就餐时间： "+Utils.getOrderDay(sod.getOrderdate())+" "+sod.getOrderhour());
		
		// The fee is normalized by formatId; an empty result or "0" hides both the label and the
		// value, while "5" shows "5元".
		String coinfee=api.formatId(sod.getCoinfee());
		if(coinfee.equals("")||coinfee.equals("0")){
			tv_coin.setVisibility(View.GONE);
			tv_coin_1.setVisibility(View.GONE);
		}else{
			tv_coin.setText(coinfee+"元");
		}
		
		String couponfee=api.formatId(sod.getCouponfee());
		if(couponfee.equals("")||couponfee.equals("0")){
			tv_coupon.setVisibility(View.GONE);
			tv_coupon_1.setVisibility(View.GONE);
		}else{
			tv_coupon.setText(couponfee+"元");
		}
		
		// getFinnshedtime must not return null, because equals is called on it directly; an empty
		// value hides both completion-time views.
		if(sod.getFinnshedtime().equals("")){
			tv_complete_time.setVisibility(View.GONE);
			tv_complete_time_1.setVisibility(View.GONE);
		}else{
			tv_complete_time.setText(sod.getFinnshedtime());
			}
		tv_order_time.setText(sod.getAddtime());
		tv_playtype.setText(sod.getPayway());
		tv_total_price.setText("￥"+sod.getTamount());
		ll_list.removeAllViews();
		if(sod.getList()!=null){
			for(int i=0;i<sod.getList().size();i++){
				SellerOrderFood sof=sod.getList().get(i);
				
				// Each food gets a freshly inflated row, inflated without a parent and then added
				// to ll_list.
				RelativeLayout rl_item=(RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
				TextView tv_food_name=(TextView) rl_item.findViewById(R.id.tv_food_name);
				TextView tv_price=(TextView) rl_item.findViewById(R.id.tv_price);
				TextView tv_count=(TextView) rl_item.findViewById(R.id.tv_count);
				ImageView iv_cover=(ImageView) rl_item.findViewById(R.id.iv_cover);
				// Loads the thumbnail URL that api.getThumb derives from the food's logo.
				ImageLoader.getInstance().displayImage(api.getThumb(sof.getLogo()), iv_cover,options);
				tv_food_name.setText(sof.getFoodname());
				tv_price.setText(sof.getPrice());
				tv_count.setText("x"+api.formatId(sof.getQty()));
				ll_list.addView(rl_item);
			}
		}
		// The review block and the reply block start hidden. The review appears only when isreview
		// formats to "1", and the reply appears only when the response text is non-empty, which
		// also hides rl_order1.
		rl_comment.setVisibility(View.GONE);
		rl_comment_replay.setVisibility(View.GONE);
		if(api.formatId(sod.getIsreview()).equals("1")){
			rl_comment.setVisibility(View.VISIBLE);
			tv_name_comment.setText(sod.getNick());
			tv_comment.setText(sod.getReview_content());
			tv_time.setText(sod.getReview_addtime());
			ImageLoader.getInstance().displayImage(api.getSmall(sod.getFace()), iv_logo,options);
			if(sod.getReview_response().length()>0){
				rl_comment_replay.setVisibility(View.VISIBLE);
				tv_comment_replay.setText(sod.getReview_response());
				rl_order1.setVisibility(View.GONE);
			}
		}
		// Delivery codes: "3" is self-pickup and also replaces the address text, "2" is express,
		// "1" is errand delivery; any other value leaves tv_exptype as the layout set it.
		String deliverway=api.formatId(sod.getDeliveryway());
		if(deliverway.equals("3")){
			tv_exptype.setText("自取");
			tv_address.setText("自取");
		}else if(deliverway.equals("2")){
			tv_exptype.setText("快递");
		}else if(deliverway.equals("1")){
			tv_exptype.setText("跑腿");
		}
	}
	/**
	 * Public, with a single View parameter, which is the signature a layout click handler uses; it
	 * passes the order id and review fields to ReplyActivity as extras.
	 */
	public void handle_reply(View v){
		Intent intent=new Intent(mycontext,ReplyActivity.class);
		intent.putExtra("id", sod.getId());
		intent.putExtra("time", sod.getReview_addtime());
		intent.putExtra("name", sod.getNick());
		intent.putExtra("url", sod.getFace());
		intent.putExtra("content", sod.getReview_content());
		intent.putExtra("reviewid", sod.getReview_id());
		mycontext.startActivity(intent);
	}
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myorder_detail.php";
				// LinkedHashMap keeps the parameters in the order they are put, so the session
				// fields come before orderid in the call.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("orderid", orderid);
			
				// A blocking call; any exception it throws goes to the catch block, which sends
				// what=0 with the internet_fault text.
				String ret = api.CallApi(method, params);
				// 如果返回结果，就发送结果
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
				bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);			
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {	
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// After the failure toast the code still goes on to parse the error text; any
				// exception from that parse is caught at the end.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40007")) {// response code 40007 is left unhandled
				} else {
					if (cr.getSuccess().equals("true")) {
						
						// The anonymous TypeToken subclass captures the MyOrderDetail type for
						// Gson deserialization.
						Type type = new TypeToken<MyOrderDetail>(){}.getType();   
						MyOrderDetail mod = (MyOrderDetail) cr.getDataFromJson(type);
						
						try {
							// If decryption fails, the exception is swallowed and tv_paycode keeps
							// its previous text.
							tv_paycode.setText(Des.decrypt(mod.getPaysn()));
						} catch (Exception e) {}
						tv_true_name.setText(mod.getLinker());
						tv_mobile.setText(mod.getMobile());
						tv_address.setText(mod.getAddress());

						// Combines the date from the passed-in sod with the hour from the server
						// response.
						tv_eat_time.setText("就餐时间： "+Utils.getOrderDay(sod.getOrderdate())+" "+mod.getOrderhour());
						tv_store_name.setText(mod.getShopname());
						tv_order_id.setText(mod.getOrderno());
						if(mod.getFinnshedtime().equals("")){
							tv_complete_time.setVisibility(View.GONE);
							tv_complete_time_1.setVisibility(View.GONE);
						}else{
							tv_complete_time.setText(mod.getFinnshedtime());
							}
						tv_order_time.setText(mod.getAddtime());
						tv_playtype.setText(mod.getPayway());
						tv_total_price.setText("￥"+mod.getTamount());
						// The null check skips the QR image whenever the field holds no view.
						if(tv_qrcode!=null){
							ImageLoader.getInstance().displayImage(mod.getQrcode(), tv_qrcode,options);
						}
						// Replaces the rows built by initview. Here the cover URL is used as
						// given, without getThumb, and qty is shown without formatId.
						ll_list.removeAllViews();
						if(mod.getItems()!=null){
							for(int i=0;i<mod.getItems().size();i++){
								MyOrderDetailItem mdi=mod.getItems().get(i);
								
								RelativeLayout rl_item=(RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
								ImageView iv_cover=(ImageView) rl_item.findViewById(R.id.iv_cover);
								TextView tv_food_name=(TextView) rl_item.findViewById(R.id.tv_food_name);
								TextView tv_price=(TextView) rl_item.findViewById(R.id.tv_price);
								TextView tv_count=(TextView) rl_item.findViewById(R.id.tv_count);
								ImageLoader.getInstance().displayImage(mdi.getCover(), iv_cover,options);
								tv_food_name.setText(mdi.getFoodname());
								tv_price.setText(mdi.getPrice());
								tv_count.setText("x"+mdi.getQty());
								ll_list.addView(rl_item);
							}
						}
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};
}
