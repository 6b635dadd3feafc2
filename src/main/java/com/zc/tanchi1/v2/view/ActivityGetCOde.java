/*
 * Signs in with the SMS code for the phone number passed in the intent extras. handle_login
 * rejects an empty code, shows the loading dialog and starts LoginThread, which sends the request
 * with device details and posts either the raw reply or a network-failure text to
 * LoginResultHandler. That handler runs on the main thread, closes the dialog and parses the JSON
 * reply. On success it stores and saves the user, opens the main tabs if login was the first
 * screen, and closes the screens.
 */
package com.zc.tanchi1.v2.view;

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
 * @category 输入短信验证码登录（ActivityLogin 获取验证码之后）
 */
public class ActivityGetCOde extends MyBaseActivity {
	ActivityGetCOde mycontext = this;
	private TextView tv_tel;
	private EditText et_code;
	private String tel = "";
	boolean isFirstPage = false;// 登录页是软件启动后的第一页
	private String device_token;

	/**
	 * Message codes telling LoginResultHandler whether MESSAGE_DATA holds the server's reply or
	 * the text of a network failure.
	 */
	private final int LOGIN_SUCCESS = 4097;
	private final int LOGIN_INTERNET_FAULT = 4099;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_get_code);
		Bundle bu = getIntent().getExtras();
		if (bu != null) {
			tel = bu.getString("tel");
			isFirstPage = bu.getBoolean("isFirstPage");
		}
		// Read once when the screen is created and sent as the token parameter of the login
		// request.
		device_token = UmengRegistrar.getRegistrationId(this);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_tel.setText(tel);
	}

	/**
	 * 验证码登录
	 */
	public void handle_login(View v) {
		// The code is trimmed first, so a field holding only spaces counts as empty and no request
		// is sent.
		if (et_code.getText().toString().trim().length() <= 0) {
			toast("手机验证码不能为空！");
			return;
		}
		// The dialog is shown before the thread starts; LoginResultHandler dismisses it for both
		// message codes.
		LoadDialog.show(mycontext);
		new Thread(new LoginThread()).start();
	}

	class LoginThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "login.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("username", tel);
				params.put("valcode", et_code.getText().toString().trim());
				params.put("action", "login");
				params.put("token", device_token);
				params.put("srcfrom", "android");
				params.put("model", Build.MODEL);
				params.put("sdkver", Build.VERSION.SDK);
				params.put("osver", Build.VERSION.RELEASE);
				// The installation id is read from preferences, or created and stored on first
				// use, so every login from this install sends the same uuid.
				params.put("uuid", new DeviceUuidFactory(mycontext).getTZSMKDeviceUuidString());
				// Runs on the worker thread, so waiting for the server does not hold up the
				// screen.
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

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the main thread and may touch views.
	 */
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
				// success arrives as a string, so it is compared with the text "true".
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<User>() {
					}.getType();
					User user = (User) cr.getDataFromJson(type);
					// 与微信登录相同：存入本地单例用户并保存
					ActivityLogin.getInstance_2().SetUserIndance(user);
					// The flag is set before saveUser is called.
					UserInstance.saveUser = true;
					UserInstance.saveUser(mycontext);
					// Only when the login screen was the first screen is the main tab screen
					// started here.
					if (isFirstPage) {
						Intent intent = new Intent(mycontext, MainTabActivity.class);
						startActivity(intent);
					}
					// 关闭本页和登录页
					ChangeActivityFunc.exit_activity_slide(mycontext, 2);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("登录失败，请重试！");
			}
		}
	};
}
