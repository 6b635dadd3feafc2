/*
 * Receives WeChat SDK callbacks and finishes a WeChat login when the authorisation succeeds.
 * onResp turns the returned code into an access_token URL and starts InitThread. InitThread
 * fetches the token, then the user profile, then posts both, with device details, to
 * tp_openlogin.php. The result returns to the main thread through InitHandler as what 1 (server
 * reply plus WXUser) or what 0 (error text). The handler then either opens the combine screen,
 * stores the user and closes the login screens, or shows a message and finishes. onResp and
 * onCreate set url and device_token on the main thread before the background thread reads them.
 */
package com.zc.tanchi1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.UmengRegistrar;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.common.WXToken;
import com.zc.tanchi1.common.WXUser;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.openlogin.weixin.ActivityCombine;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxapi;

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Read before handleIntent so that InitThread can later send it as the token parameter.
		device_token = UmengRegistrar.getRegistrationId(this);

		wxapi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);

		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest callback intent before that intent is
		// handled.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	String device_token;
	WXEntryActivity mycontext = this;

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		try{
			// The string resource id only selects a branch below; it is never displayed.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}
			
			// The cast assumes an authorisation response. Any other response type throws here, and
			// the catch below finishes the activity.
			String code = ((SendAuth.Resp) resp).code;
			
			if (result == R.string.errcode_success) {
				url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+Constants.APP_ID_LOGIN+"&secret="+ Constants.SECRET_LOGIN + "&code=" + code + "&grant_type=authorization_code";
				
				// The code exchange runs off the main thread because Android rejects network calls
				// on the main thread.
				new Thread(new InitThread()).start();
				
			} else if (result == R.string.errcode_cancel || result == R.string.errcode_deny) {
			WXEntryActivity.this.finish();
		} else {
			WXEntryActivity.this.finish();
		}
		}catch(Exception e){	
			WXEntryActivity.this.finish();	
			return;	
		}
		
	}
	
	String url;
	String userInfoUrl;
	
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {

				byte[] bs = Util.httpGet(url);

				// Decoded with the platform default charset.
				String ret = new String(bs);

				Gson gson = new GsonBuilder().create();

				Type type = new TypeToken<WXToken>() {}.getType();

				WXToken wxToken = gson.fromJson(ret, type);

				// For an empty token reply, Gson returns null, so this line throws and the catch
				// posts what 0.
				userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+wxToken.getAccess_token()+"&openid="+wxToken.getOpenid();

				bs = Util.httpGet(userInfoUrl);

				ret = new String(bs);

				gson = new GsonBuilder().create();

				type = new TypeToken<WXUser>() {}.getType();

				WXUser wxUser = gson.fromJson(ret, type);

				// The raw profile JSON is kept and sent as info; unionid comes from the token
				// reply, not the profile.
				wxUser.setJson(ret);

				wxUser.setUnionid(wxToken.getUnionid());
				
				String method = "tp_openlogin.php";
				
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("type","weixin");
				params.put("openid", wxUser.getOpenid());
				params.put("unionid", wxToken.getUnionid());
				params.put("info", wxUser.getJson());
				params.put("srcfrom", "android");
				params.put("token", device_token);

				// Device model, SDK level, OS release and a device UUID go along with the login
				// request.
				params.put("model", Build.MODEL);// 手机型号
				params.put("sdkver", Build.VERSION.SDK);// sdk版本
				params.put("osver", Build.VERSION.RELEASE);// os版本
				params.put("uuid", new DeviceUuidFactory(mycontext).getTZSMKDeviceUuidString());// uuid
				ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", this.getClass().getName()+"\t"+method+"\t"+ret);
				}
				// what 1 carries the server reply and the WXUser; the handler uses DATA only in
				// the combine branch.
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putSerializable("DATA", wxUser);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
				
			} catch (Exception e) {
				// A failure at any step (network, parsing or null data) ends up here and becomes
				// the generic internet-fault message.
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
	 * The Handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may update the UI.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			try {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					Toast.makeText(mycontext, getdata, Toast.LENGTH_LONG).show();
					WXEntryActivity.this.finish();
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Code 30072 sends the WeChat profile to ActivityCombine instead of completing the
				// login.
				if(cr.getCode().equals("30072")){
					Bundle bundle = new Bundle();
					bundle.putSerializable("DATA", msg.getData().getSerializable("DATA"));
					ChangeActivityFunc.exit_activity_slide_to_new_activity(
							mycontext, ActivityCombine.class,
							bundle);
				}
				else{
				// Success is the string "true"; any other value shows the server's message and
				// finishes.
				if (cr.getSuccess().equals("true")) {

					Type type = new TypeToken<User>() {}.getType();

					User user = cr.getDataFromJson(type);

					ActivityLogin.getInstance_2().SetUserIndance(user);
					UserInstance.saveUser = false;
					UserInstance.saveUser = true;
					// Persists the user object just set on ActivityLogin.
					UserInstance.saveUser(mycontext);
					
					Toast.makeText(mycontext, "微信登录成功", Toast.LENGTH_LONG).show();
					// isWxflag decides whether to open MainTabActivity or just slide back; in both
					// branches the ActivityLogin instance is finished.
					if(DataCenter.getInstance().isWxflag()){
						Intent intent = new Intent(mycontext,MainTabActivity.class);
						mycontext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						mycontext.startActivity(intent);
						ActivityLogin.getInstance_2().finish();
						mycontext.finish();
					}else{
					ActivityLogin.getInstance_2().finish();
					ChangeActivityFunc.exit_activity_slide(mycontext);
					}
				} else {
					Toast.makeText(mycontext, cr.getMessage(), Toast.LENGTH_LONG).show();
					
					WXEntryActivity.this.finish();
				}
				}
			} catch (Exception e) {
				
				if(e != null){
					e.getMessage();
				}
				// Any exception while parsing or acting on the reply shows the generic fault text
				// and closes this activity.
				Toast.makeText(mycontext, getString(R.string.internet_fault), Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
			}
			
		}
	};
	
}
