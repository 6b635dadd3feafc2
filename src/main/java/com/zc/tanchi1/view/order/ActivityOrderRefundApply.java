/*
 * Shows a refund request form for one order passed in the launching intent's extras, and sends it
 * to the server in two chained background calls. onCreate reads the serialized order and a step
 * value, then findview and initview fill in the refund amount and show or hide the coin and coupon
 * rows. The three handle_check methods keep one reason in the selected field. handle_submit starts
 * SubmitThread, whose reply reaches SubmitHandler on the main thread. A successful submit starts
 * InitThread to fetch the order again, and InitHandler passes that fresh order to
 * ActivityOrderRefund and reloads both order list fragments.
 */
package com.zc.tanchi1.view.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ActivityOrderRefundApply extends MyBaseActivity {
	private TextView tv_refund;
	private TextView tv_refund_type_coup;
	private TextView tv_refcoupon_1;
	private TextView tv_refcoupon;
	/**
	 * Order read from the "DATA" extra; initview and SubmitThread read it without a null check.
	 */
	MyOrderDetail myOrder;
	private TextView tv_refund_type_coin;
	private TextView tv_refcoin_1;
	private TextView tv_refcoin;
	private EditText et_refund_other_reason;
	private ImageView iv_refund_wrong;
	private ImageView iv_refund_error_address;
	private ImageView iv_refund_not_receive;
	String orderid;
	String shopid;
	/**
	 * Sent as refamount; always the order's pay money, even when the screen shows the total amount
	 * because no coin or coupon was used.
	 */
	String refamount;
	/**
	 * Reason id from 1 to 3, sent as reasonid; initview sets it to 1 and each handle_check method
	 * overwrites it.
	 */
	int selected;
	ActivityOrderRefundApply mycontext=this;
	/**
	 * Handed to ChangeActivityFunc.enter_activity_slide when the refund screen opens; stays 1 only
	 * when the intent has no extras.
	 */
	int step=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_refund_apply);
		Bundle bu=getIntent().getExtras();
		if(bu!=null)
		{
			myOrder=(MyOrderDetail) bu.getSerializable("DATA");
			orderid=api.formatId(myOrder.getId());
			shopid=api.formatId(myOrder.getShopid());
			refamount=myOrder.getPaymoney();
			// A missing "Step" key makes getInt return 0, which replaces the default of 1.
			step=bu.getInt("Step");
		}
		findview();
		initview();
	}
	private void findview() {
		tv_refund=(TextView) findViewById(R.id.tv_refund);
		tv_refund_type_coup=(TextView) findViewById(R.id.tv_refund_type_coup);
		tv_refcoupon_1=(TextView) findViewById(R.id.tv_refcoupon_1);
		tv_refcoupon=(TextView) findViewById(R.id.tv_refcoupon);
		tv_refund_type_coin=(TextView) findViewById(R.id.tv_refund_type_coin);
		tv_refcoin_1=(TextView) findViewById(R.id.tv_refcoin_1);
		tv_refcoin=(TextView) findViewById(R.id.tv_refcoin);
		et_refund_other_reason=(EditText) findViewById(R.id.et_refund_other_reason);
		iv_refund_wrong=(ImageView) findViewById(R.id.iv_refund_wrong);
		iv_refund_error_address=(ImageView) findViewById(R.id.iv_refund_error_address);
		iv_refund_not_receive=(ImageView) findViewById(R.id.iv_refund_not_receive);
		
	}
	private void initview() {
		// Starts with the total amount; either fee branch below replaces it with getPaymoney, so
		// an order with a coin or coupon fee shows the pay money instead.
		tv_refund.setText(myOrder.getTamount()+"元");
		selected=1;
		//如果使用了邮币卡
		String coinfee=api.formatId(myOrder.getCoinfee());
		// An empty or "0" coin fee hides all three coin views; a coin fee of "5" keeps them and
		// shows "5元".
		if(coinfee.equals("")||coinfee.equals("0"))
		{
			tv_refund_type_coin.setVisibility(View.GONE);
			tv_refcoin_1.setVisibility(View.GONE);
			tv_refcoin.setVisibility(View.GONE);
		}
		else
		{
			tv_refund.setText(myOrder.getPaymoney()+"元");
			tv_refcoin.setText(coinfee+"元");
		}
		//如果使用了优惠劵
		String couponfee=api.formatId(myOrder.getCouponfee());
		// Coupons follow the same rule, but their value is shown with the 张 unit instead of 元.
		if(couponfee.equals("")||couponfee.equals("0"))
		{
			tv_refund_type_coup.setVisibility(View.GONE);
			tv_refcoupon_1.setVisibility(View.GONE);
			tv_refcoupon.setVisibility(View.GONE);
		}
		else
		{
			tv_refund.setText(myOrder.getPaymoney()+"元");
			tv_refcoupon.setText(couponfee+"张");
		}
	}
	/**
	 * Each handle_check method sets selected and swaps the three check images so that only the
	 * tapped reason shows as checked; the View parameter fits a layout onClick handler.
	 */
	public void handle_check1(View v)
	{
		selected=1;
		iv_refund_wrong.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_checked));
		iv_refund_error_address.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		iv_refund_not_receive.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
	}
	public void handle_check2(View v)
	{
		selected=2;
		iv_refund_wrong.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		iv_refund_error_address.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_checked));
		iv_refund_not_receive.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
	}
	public void handle_check3(View v)
	{
		selected=3;
		iv_refund_wrong.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		iv_refund_error_address.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		iv_refund_not_receive.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_checked));
	}
	//提交退款申请
	public void handle_submit(View v)
	{
		// The loading dialog stays up until SubmitHandler dismisses it, and the network call runs
		// on a new thread rather than the main thread.
		LoadDialog.show(mycontext);
		new Thread(new SubmitThread()).start();
	}

	/**
	 * Runs on the main thread with the order detail reply from InitThread. A what of 0 carries the
	 * network error text, which is toasted before parsing is tried. Code 40007 does nothing; a
	 * success reply is decoded as a MyOrderDetail and opened in ActivityOrderRefund; any other
	 * reply shows the server message.
	 */
	Handler InitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getCode().equals("40007"))
				{

				}else
				{
					if(cr.getSuccess().equals("true"))//成功
					{
						Type type = new TypeToken<MyOrderDetail>() {}.getType();  
						MyOrderDetail mod = cr.getDataFromJson(type);  
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", mod);
						// Sets ActivityOrderMain.SelectedTab to 3 and calls reload on both list
						// fragments' shared instances before the refund screen opens.
						ActivityOrderMain.SelectedTab=3;
						FragmentOrderAll.getInstance().reload();
						FragmentOrderUnfinished.getInstance().reload();
						ChangeActivityFunc.enter_activity_slide(mycontext,ActivityOrderRefund.class, bu, step);
					}
					else
					{
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				// Any exception ends handling without a message; the dialog was already dismissed
				// at the top.
				if(e!=null)
				{
					String ee=e.getMessage();
				}
					
			}
		}
	};
	/**
	 * Fetches the order detail for orderid after a successful submit. It posts the raw reply with
	 * what 1, or the internet_fault string with what 0 on any exception.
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
	 * On a success reply it shows the loading dialog again and starts InitThread, so the next
	 * screen gets the order as the server returns it after the refund request.
	 */
	Handler SubmitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40007")) {

				} else {
					if (cr.getSuccess().equals("true"))// 成功
					{
						LoadDialog.show(mycontext);
						new Thread(new InitThread()).start();
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					String ee = e.getMessage();
				}

			}
		}
	};
	class SubmitThread implements Runnable {
		public void run() {
			try {
				String method = "orderrefund_post.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("orderid", orderid);
				params.put("shopid", shopid);
				params.put("refamount", refamount);
				params.put("wayid", "1");
				params.put("reasonid", selected+"");
				// reasontxt is sent only when the box is not empty; the text is trimmed before
				// URL-encoding, so input of only spaces sends an empty string.
				if(!et_refund_other_reason.getText().toString().equals(""))
				{
					params.put("reasontxt", URLEncoder.encode(et_refund_other_reason.getText().toString().trim()));
				}
				String mcid=api.formatId(myOrder.getMcid());
				// mcid and couponfee are added only for a non-empty, nonzero mcid; couponfee goes
				// out as the order holds it, without formatId.
				if(!mcid.equals("")&&!mcid.equals("0"))
				{
					params.put("mcid", mcid);
					params.put("couponfee", myOrder.getCouponfee());
				}
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.SubmitHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.SubmitHandler.sendMessage(message);
			}
		}
	}
}
