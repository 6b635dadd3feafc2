/*
 * Finishes a WeChat login by binding a phone number: the user types the SMS code sent to the
 * number in the "tel" extra. handle_login checks that the code is not blank, shows the loading
 * dialog and starts LoginThread. LoginThread sends the WeChat identity, number, code and device
 * details to tp_openlogin.php and posts the answer or a network fault to LoginResultHandler. On
 * success the handler stores the returned User through ActivityLogin, saves it, may open the main
 * tabs and closes the login screens; otherwise it shows the server's message.
 */
package com.zc.tanchi1.view.openlogin.weixin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengRegistrar;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.common.WXUser;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * 微信绑定手机号：输入短信验证码（ActivityLoginCombine 获取验证码之后）
 */
public class ActivityWXGetCOde extends MyBaseActivity {
	ActivityWXGetCOde mycontext = this;
	private TextView tv_tel;
	private EditText et_code;
	private String tel = "";
	boolean isFirstPage = false;
	private WXUser wxUser;
	private String device_token;

	/**
	 * These are what codes for LoginResultHandler. LOGIN_SUCCESS means a server answer arrived,
	 * not that the login succeeded; LOGIN_INTERNET_FAULT means the call threw.
	 */
	private final int LOGIN_SUCCESS = 0x1001;
	private final int LOGIN_INTERNET_FAULT = 0x1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_get_code);
		wxUser = new WXUser();
		Bundle bu = getIntent().getExtras();
		if (bu != null) {
			tel = bu.getString("tel");
			isFirstPage = bu.getBoolean("isFirstPage");
			// Replaces the empty WXUser made above. If the extras lack "DATA", wxUser becomes null
			// and LoginThread's getOpenid then throws.
			wxUser = (WXUser) bu.getSerializable("DATA");
		}
		// The Umeng push registration id is read once here and sent as the "token" parameter.
		device_token = UmengRegistrar.getRegistrationId(this);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_tel.setText(tel);
	}

	/**
	 * 验证码绑定并登录
	 */
	public void handle_login(View v) {
		// Only a blank code is rejected here; its format is left to the server.
		if (et_code.getText().toString().trim().length() <= 0) {
			toast("手机验证码不能为空！");
			return;
		}
		LoadDialog.show(mycontext);
		new Thread(new LoginThread()).start();
	}

	class LoginThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "tp_openlogin.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("type", "weixin");
				params.put("openid", wxUser.getOpenid());
				params.put("unionid", wxUser.getUnionid());
				params.put("action", "get_valcode");
				params.put("info", wxUser.getJson());
				params.put("username", tel);
				// The code is read from the field on this worker thread, at the moment the request
				// is built.
				params.put("valcode", et_code.getText().toString().trim());
				params.put("token", device_token);
				params.put("srcfrom", "android");
				params.put("model", Build.MODEL);
				params.put("sdkver", Build.VERSION.SDK);
				params.put("osver", Build.VERSION.RELEASE);
				params.put("uuid", new DeviceUuidFactory(mycontext).getTZSMKDeviceUuidString());
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				Message message = new Message();
				message.what = LOGIN_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.LoginResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = LOGIN_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.LoginResultHandler.sendMessage(message);
			}
		}
	}

	Handler LoginResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == LOGIN_INTERNET_FAULT) {
					toast(getdata);
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<User>() {
					}.getType();
					User user = cr.getDataFromJson(type);
					ActivityLogin.getInstance_2().SetUserIndance(user);
					UserInstance.saveUser = true;
					UserInstance.saveUser(mycontext);
					toast("微信登录成功");
					// isFirstPage comes from the extras and is false when absent, so only that
					// flow opens the main tabs before the four screens close.
					if (isFirstPage) {
						Intent intent = new Intent(mycontext, MainTabActivity.class);
						startActivity(intent);
					}
					// 关闭本页、绑定页、微信登录页和登录页
					ChangeActivityFunc.exit_activity_slide(mycontext, 4);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
