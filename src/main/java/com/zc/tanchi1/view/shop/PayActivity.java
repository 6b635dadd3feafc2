/*
 * Shows the order held in DataCenter's orderMap and, when the pay button is tapped, sends a signed
 * payment request to WeChat through its SDK. Any intent that reaches this activity, in onCreate or
 * in onNewIntent when the activity is reused, goes to handleIntent. handleIntent calls onResp when
 * the intent carries a payment result.
 */
package com.zc.tanchi1.view.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.wxapi.Constants;

import java.util.Map;
import java.util.UUID;

/**
 * 支付订单: pays the order in DataCenter's orderMap (order.php with is_wxpaynew=1) by WeChat Pay.
 * WeChat answers through onResp; only a paid answer (errCode 0) leads to PayDetial.
 */
public class PayActivity extends MyBaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	private IWXAPI api_wx;
	private Map<String, Object> orderMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_pay);
		orderMap = DataCenter.getInstance().getOrderMap();
		((TextView) findViewById(R.id.tv_shopname)).setText(String.valueOf(orderMap.get("shopname")));
		((TextView) findViewById(R.id.tv_orderno)).setText("订单号：" + orderMap.get("orderno"));
		((TextView) findViewById(R.id.tv_paymoney)).setText("应付金额：¥" + orderMap.get("paymoney"));
		findViewById(R.id.btn_pay).setOnClickListener(this);
		api_wx = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// registerApp has to run before sendReq so that requests go out under this app id.
		api_wx.registerApp(Constants.APP_ID);
		api_wx.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before that intent is handled.
		setIntent(intent);
		api_wx.handleIntent(intent, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pay) {
			// sendReq returns false when the request could not be handed over, and the user is
			// asked to retry.
			if (!api_wx.sendReq(payReq())) {
				toast("支付未完成，请稍后重试");
			}
		}
	}

	/** The WeChat Pay request for the order's prepay id, signed with the merchant key. */
	private PayReq payReq() {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = String.valueOf(orderMap.get("prepayid"));
		req.packageValue = "Sign=WXPay";
		// Hashes a random UUID to give a fresh nonce for each request.
		req.nonceStr = MyMD5.md5(UUID.randomUUID().toString());
		// Seconds since the epoch, not milliseconds: 1700000000123 ms becomes 1700000000.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The signed string lists the fields in ascending key order as key=value pairs joined with
		// &, then appends the key, hashes with MD5 and upper-cases the result.
		req.sign = MyMD5.md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + Constants.API_KEY).toUpperCase();
		// extData carries the order id through to the payment response.
		req.extData = api.formatId(String.valueOf(orderMap.get("orderid")));
		return req;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK opens PayDetial; a cancel or an error keeps this screen open so the user can
		// try again.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			startActivity(new Intent(this, PayDetial.class));
			if (OrderAvtivity.oa != null) {
				// The order screen is closed as well, so going back from the details does not
				// return to an order that is already paid.
				OrderAvtivity.oa.finish();
			}
			finish();
		} else {
			toast("支付未完成，请稍后重试");
		}
	}
}
