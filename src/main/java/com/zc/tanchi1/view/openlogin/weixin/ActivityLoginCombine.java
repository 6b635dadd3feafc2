/*
 * Binds a WeChat account to a phone number. onCreate takes the WXUser from the "DATA" extra and
 * enables Umeng push to get a device token. It then watches the mobile field so the get-code
 * button is clickable only when Utils.isMobileNO accepts the trimmed text. Pressing that button
 * shows a load dialog and runs GetVerifyCode on a worker thread, which calls tp_openlogin.php and
 * posts the raw reply to GetVerifyCodeHandler on the main thread. LoginThread and
 * LoginResultHandler follow the same worker-to-handler pattern for a login request, and copy the
 * returned user into the static UserInstance fields.
 */
package com.zc.tanchi1.view.openlogin.weixin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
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
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.wxapi.Util;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class ActivityLoginCombine extends MyBaseActivity {

	/**
	 * The string is both the extra's key and the value that initview expects. result becomes true
	 * only when the extra stored under "RESULT_FLAG" equals "RESULT_FLAG" itself.
	 */
	public static final String RESULT_FLAG = "RESULT_FLAG";
	
	EditText edittext_mobile;
	private Button butgetcode;
	boolean result = false;

	/**
	 * onCreate points this at the live activity. getInstance_2 builds one with the plain
	 * constructor only while it is still null, and an object built that way is not started by the
	 * framework, so onCreate has not run on it.
	 */
	public static ActivityLoginCombine activityLogin = null;
	public static MyBaseActivity getInstance() {
		return getInstance_2();
	}


	private IWXAPI wxapi;
	public static ActivityLoginCombine getInstance_2() {
		if (activityLogin == null)
			activityLogin = new ActivityLoginCombine();
		return activityLogin;
	}

	/**
	 * LOGIN_INTERNET_FAULT works out to 0x1003. GetVerifyCode posts what = 1 on success, which
	 * matches none of these codes, so the handler takes its non-fault branch for it.
	 */
	private final int LOGIN_SUCCESS = 0x1001;
	private final int LOGIN_ERROR = 0x1002;
	private final int LOGIN_INTERNET_FAULT = LOGIN_ERROR + 1;
	EditText editext_passwd;
	private ImageView iv_back;
	ActivityLoginCombine mycontext;
	
	Object detail;

	String verify_code;
	String receive_dish_detail;

	private WXUser wxUser;
	private String device_token;
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is set before super.onCreate, so getInstance returns this activity from then on.
		activityLogin = this;
	
		// The signature check is off here. registerApp is called later, in handle_wxlogin, just
		// before the auth request is sent.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		mycontext = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wx_login);
		
		Bundle bu = this.getIntent().getExtras();
		wxUser=new WXUser();
		if (bu != null) {
			wxUser = (WXUser) bu.getSerializable("DATA");
		}
		

		  // The push agent is enabled before the registration id is read. LoginThread sends that
		  // id as "token".
		  mPushAgent = PushAgent.getInstance(this);
		  mPushAgent.enable();
		  device_token =     UmengRegistrar.getRegistrationId(this);
		  
		findview();
		initview();
	}

	private void findview() {
		butgetcode = (Button) findViewById(R.id.btn_get_code);
		edittext_mobile = (EditText) findViewById(R.id.edittext_mobile);

	}

	/**
	 * When true, back presses go through the double-press exit in dispatchKeyEvent. The flag is
	 * also forwarded to ActivityWXGetCOde.
	 */
	boolean isFirstPage = false;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initview() {

		// result is worked out again on every initview from the intent's RESULT_FLAG extra.
		result = false; // 初始化该值
		Bundle bu = this.getIntent().getExtras();
		String resultFlag = null;
		if (bu != null) {
			resultFlag = bu.getString(RESULT_FLAG);
		}
		if (resultFlag != null) {
			if (resultFlag.equals(RESULT_FLAG)) {
				result = true;
			}
		}
		
		// After every edit the button's drawable and clickability are recomputed.
		edittext_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void afterTextChanged(Editable arg0) {
				if (edittext_mobile.getText().toString().trim().length() < 0) {
					butgetcode.setBackground(getResources().getDrawable(
							R.drawable.getcdeg));
					butgetcode.setClickable(false);
				} else {
					// If isMobileNO accepts the number, the button gets the getcoder drawable and
					// becomes clickable. Otherwise it gets getcdeg and cannot be clicked.
					if (!Utils.isMobileNO(edittext_mobile.getText().toString()
							.trim())) {
						butgetcode.setBackground(getResources().getDrawable(
								R.drawable.getcdeg));
						butgetcode.setClickable(false);
					} else {
						butgetcode.setBackground(getResources().getDrawable(
								R.drawable.getcoder));
						butgetcode.setClickable(true);
					}
				}

			}
		});
		butgetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog opens here on the main thread and is dismissed in
				// GetVerifyCodeHandler. The network call itself runs off the main thread.
				LoadDialog.show(ActivityLoginCombine.this);
				new Thread(new GetVerifyCode()).start();
			}
		});

	}

	/**
	 * Copies the server's User into the static UserInstance fields. user_id and user_name both
	 * take the username. portrait, image_1 and image_2 all take face, and the medium and small
	 * portrait paths are derived from it.
	 */
	private void SetUserIndance(User user) {

		UserInstance.user_id = user.getUsername(); // user_id
		UserInstance.user_name = user.getUsername(); // user_name
		UserInstance.email = user.getEmail(); // email
		UserInstance.gender = user.getSex(); // gender
		UserInstance.photo_mob = user.getMobile(); // photo_mobile
		UserInstance.reg_time = user.getRegtime(); // reg_time
		UserInstance.last_login = user.getLoginnum(); // lastlogin
		UserInstance.portrait = user.getFace(); // photo_original
		UserInstance.portrait_m = getMiddle(user.getFace());
		UserInstance.portrait_s = getSmall(user.getFace());
		UserInstance.image_1 = user.getFace();
		UserInstance.image_2 = user.getFace();
		UserInstance.owner_name = user.getNick();
		UserInstance.tel = user.getMobile(); // tel
		UserInstance.real_name = user.getTruename(); // real_name
		UserInstance.nick_name = user.getNick();

		UserInstance.session_mid = user.getSession_mid();
		UserInstance.session_mtoken = user.getSession_mtoken();
		UserInstance.birth = user.getBirthday(); // birthday
		UserInstance.sign = user.getSign(); // sign
		UserInstance.vocation = user.getVocation(); // vocation
		UserInstance.isseller = user.getIsseller(); // isseller
		UserInstance.sellstatus = user.getSellstatus(); // sellstatus

		UserInstance.shopid = api.formatId(user.getShopid()); // shopid

	}

	// get middle portrait
	private String getMiddle(String face) {
		// The result puts "m_" in front of the part after the last slash, so "/u/a.jpg" becomes
		// "/u/m_a.jpg". When the slash is at index 0 or missing, as in "/a.jpg" or "a.jpg", the
		// result is "".
		if (face != "") {

			int i = face.lastIndexOf("/");
			if (i > 0) {
				String pre = face.substring(0, i + 1);
				String filename = face.substring(i + 1, face.length());
				return pre + "m_" + filename;
			}
		}
		return "";
	}

	// get small portrait
	private String getSmall(String face) {
		// This works like getMiddle but with "s_", so "/u/a.jpg" becomes "/u/s_a.jpg".
		if (face != "") {

			int i = face.lastIndexOf("/");
			if (i > 0) {
				String pre = face.substring(0, i + 1);
				String filename = face.substring(i + 1, face.length());
				return pre + "s_" + filename;
			}
		}
		return "";

	}

	/**
	 * isExit is static, so every instance shares it. mHandler's message clears it again.
	 */
	private static Boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * The first back press shows a toast and schedules a reset of isExit 2000 ms later. A second
	 * press inside that window finishes the activity and ends the process with System.exit(0).
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();

			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {

			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false without calling super means the default back handling does not run for
		// this key press.
		if (isFirstPage && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * This handler is created with the activity, so it runs on the main thread and can update
	 * views. It handles the reply posted by LoginThread.
	 */
	Handler LoginResultHandler = new Handler() {

		private SharedPreferences.Editor editor;

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss(); // 关闭dialog
				// The fault message carries ready text for the toast. Any other what value carries
				// a raw JSON reply.
				if (msg.what == LOGIN_INTERNET_FAULT) {

					String getdata = msg.getData().getString("MESSAGE_DATA");
					toast(getdata);

				} else {

					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// Success is the string "true". In that case the data part is parsed as a
					// User.
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<User>() {}.getType();
						User user = cr.getDataFromJson(type); // Get
																		// detail
																		// from
																		// cr
						SetUserIndance(user); // 归档
						// Only the MD5 of the typed password is stored, and it is then saved along
						// with the rest of the user.
						UserInstance.passwd = MyMD5.md5( editext_passwd
								.getText().toString() );
						UserInstance.saveUser = false;
						UserInstance.saveUser = true; // 微信登录下，默认记住用户名和密码
						
						UserInstance.saveUser(mycontext);
						toast("微信登录成功");
						ChangeActivityFunc.exit_activity_slide(mycontext, 3);
						
					} else {
						toast(cr.getMessage());
					}
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/********************************** 登录处理 **********************************/
	public void handle_wxlogin(View v) {

		// The app is registered again on every tap, and then the auth request is sent. The
		// "snsapi_userinfo" scope asks for the user's profile, and the state string is returned
		// with the SDK's response. That response is not waited for here.
		wxapi.registerApp("YOUR_WECHAT_APP_ID");

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		wxapi.sendReq(req);

	}




	public void get_access_token(String url){
		
		Util.getHtmlByteArray(url);
		String json =new String();

		Log.d("debug",getClass().getName() + "\t" +  json);

		// Only whether an access token is present gets logged, never the token itself. Any
		// exception during parsing is swallowed.
		try {
			CommonResponse cr = CommonResponse.getResponseFromJson(json);
			Type type = new TypeToken<WXToken>() {}.getType();
			WXToken wxToken = cr.getDataFromJson(type); // Get detail from cr
			
			Log.d("debug",getClass().getName() + "\t" + (wxToken.getAccess_token() != null ? "access token received" : "no access token"));

		} catch (Exception e) {
		}

	}
	


	/*************************** inner class *******************************/
	class GetVerifyCode implements Runnable {
		/**
		 * Runs on a worker thread. It sends the trimmed phone number with type "weixin" and action
		 * "get_valcode". Any exception is turned into a LOGIN_INTERNET_FAULT message carrying the
		 * internet_fault string.
		 */
		@Override
		public void run() {
			try {
				String mobile = edittext_mobile.getText().toString().trim();
				// 调用接口,发送验证码
				String method = "tp_openlogin.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("username", mobile);
				params.put("type","weixin");
				params.put("action", "get_valcode");

				String ret = api.CallApi(method, params);
				// The raw reply is logged only in debug builds.
				if(ConstantGloble.isdebug){
					Log.d("result", ret+"");
				}
				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ActivityLoginCombine.this.mycontext.GetVerifyCodeHandler
						.sendMessage(message);

			} catch (Exception e) {

				Message message = new Message();
				message.what = ActivityLoginCombine.this.LOGIN_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				ActivityLoginCombine.this.mycontext.GetVerifyCodeHandler
						.sendMessage(message);
			}

		}
	}

	/**
	 * Sorts on the reply's success string. "true" sets the code flag and opens ActivityWXGetCOde
	 * with the phone number, isFirstPage and the WeChat user. "false" clears the flag without a
	 * message, and any other value shows a failure toast. An exception shows the same failure
	 * toast.
	 */
	Handler GetVerifyCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss(); // 关闭dialog

				String getdata = msg.getData().getString("MESSAGE_DATA");

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (msg.what == LOGIN_INTERNET_FAULT) { // 无法连接到网络
					toast(msg.getData().getString("MESSAGE_DATA"));

				} else { 

					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss(); // 关闭dialog
						DataCenter.getInstance().setCodeflag(true);
						Intent intent = new Intent(ActivityLoginCombine.this,
								ActivityWXGetCOde.class);
						intent.putExtra("tel", edittext_mobile.getText()
								.toString().trim());
						intent.putExtra("isFirstPage", isFirstPage);
						intent.putExtra("DATA", wxUser);
						startActivity(intent);
					} else if (cr.getSuccess().equals("false")) {
						LoadDialog.dismiss(); // 关闭dialog
						DataCenter.getInstance().setCodeflag(false);
					} else {
						LoadDialog.dismiss(); // 关闭dialog
						toast("验证码发送失败，请联系客服！");
					}
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("验证码发送失败，请联系客服！");
			}
		}

	};

	/**
	 * Builds the bind request. It carries the WeChat openid and unionid, the user's raw JSON, the
	 * phone number and MD5 password, and the push token, plus device model, API level, OS release,
	 * device UUID and app version.
	 */
	class LoginThread implements Runnable {

		@Override
		public void run() {
			try {
				String username = edittext_mobile.getText().toString();
				String login_passwd = editext_passwd.getText().toString();
				// 调用接口,校验登录信息
				String method = "tp_openlogin.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("type", "weixin");
				params.put("openid",wxUser.getOpenid());
				params.put("unionid",wxUser.getUnionid());
				params.put("action", "get_valcode");
				params.put("info", wxUser.getJson());
				params.put("username", username);
				params.put("password", MyMD5.md5(login_passwd));
				params.put("token", device_token);
				params.put("srcfrom", "android");
				params.put("model", android.os.Build.MODEL);
				params.put("sdkver", android.os.Build.VERSION.SDK);
				params.put("osver", android.os.Build.VERSION.RELEASE);
				params.put("uuid", new DeviceUuidFactory(mycontext).getTZSMKDeviceUuidString() );
				params.put("appver", getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName + ""); // APP版本号

				String ret = api.CallApi(method, params);
				

				Log.d("debug",getClass().getName() +"\t" +method + "\t" + ret);
				
				if (ret == "") {
					// Throwing here reuses the catch block, so the handler receives
					// LOGIN_INTERNET_FAULT with the internet_fault text.
					throw new Exception();
				}

				Message message = new Message();
				// LOGIN_SUCCESS only tells the handler this is not the fault code. Whether the
				// login actually succeeded is decided by the JSON success field.
				message.what = LOGIN_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ActivityLoginCombine.this.mycontext.LoginResultHandler
						.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = ActivityLoginCombine.this.LOGIN_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				ActivityLoginCombine.this.mycontext.LoginResultHandler
						.sendMessage(message);
			}
		}

	}

}
