/*
 * Runs the phone login screen: a watcher on the mobile field enables the get-code button only
 * while Utils.isMobileNO accepts the trimmed number. Tapping it shows a loading dialog and starts
 * GetVerifyCode on a worker thread, which calls login.php and posts the reply to
 * GetVerifyCodeHandler on the main thread; a successful reply opens ActivityGetCOde. LoginThread
 * and LoginResultHandler follow the same thread-then-handler pattern for password login; a
 * successful login is copied into the static UserInstance fields and saved. Every worker passes
 * its reply text to its handler under the Bundle key "MESSAGE_DATA". The isFirstPage extra
 * controls the back button, the DataCenter WeChat flag, double-back exit and where the user goes
 * after login.
 */
package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.common.WXToken;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.view.ActivityGetCOde;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.wxapi.Util;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * @category 登陆界面
 */
public class ActivityLogin extends MyBaseActivity {
	/**
	 * Used both as the extra's key and as its expected value: initview sets result only when the
	 * extra stored under this key equals this same string.
	 */
	public static final String RESULT_FLAG = "RESULT_FLAG";// 标志位
	/**
	 * Points at the live screen; onCreate sets it and onDestroy clears it only while it still
	 * refers to the instance being destroyed.
	 */
	public static ActivityLogin activityLogin;
	EditText edittext_mobile;
	EditText editext_passwd;
	Object detail;
	ActivityLogin mycontext;
	String receive_dish_detail;
	String verify_code;
	/**
	 * Umeng registration id read in onCreate and sent as "token" with the password login.
	 */
	private String device_token;// token
	private PushAgent mPushAgent;
	boolean result = false;
	private ImageView iv_back;
	/**
	 * Static, so the double-back state is shared: the first back press sets it and mHandler clears
	 * it two seconds later.
	 */
	private static Boolean isExit = false;
	// 登陆结果Handler常量
	private final int LOGIN_SUCCESS = 4097;// 登陆成功
	private final int LOGIN_ERROR = 4098;// 登陆错误
	private final int LOGIN_INTERNET_FAULT = 4099;// 登陆网络错误
	private Button butgetcode;
	private boolean isWeixin;
	boolean isFirstPage = false;// 当isFirstPage为真时 ， 就是tab首页软件第一次启动
	/**
	 * Page index sent to memberaddress.php; it starts at 1 and nothing in this class changes it.
	 */
	private int pageNum = 1;
	// 注册微信
	private IWXAPI wxapi;
	private static boolean sIsWXAppInstalledAndSupported;// 是否安装了微信客户端且是否支持API
	public static MyBaseActivity getInstance() {
        return ActivityLogin.getInstance_2();
	}
	/**
	 * Returns the instance registered by onCreate, and builds one with new only when no instance
	 * is registered.
	 */
	public static ActivityLogin getInstance_2() {
		if (activityLogin == null) {
			activityLogin = new ActivityLogin();
		}
		return activityLogin;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so getInstance returns this instance from the very
		// start of creation.
		activityLogin = ActivityLogin.this;
		//注册微信
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		mycontext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// 得到从哪儿其他界面跳过来，从而重新登陆. ture false
		Bundle bu = this.getIntent().getExtras();
		// Without extras isFirstPage stays false, which makes this an ordinary login screen with a
		// visible back button.
		if (bu != null)
			isFirstPage = bu.getBoolean("isFirstPage");

		// 应用程序第一次启动
		if (isFirstPage)
			DataCenter.getInstance().setWxflag(true);
		else
			DataCenter.getInstance().setWxflag(false);

		// 友盟推送部分的代码
		mPushAgent = PushAgent.getInstance(this);
		// Push is enabled before the registration id is read into device_token.
		mPushAgent.enable();
		device_token = UmengRegistrar.getRegistrationId(this);
		// 推送部分结束
		findview();
		initview();
	}
	private void findview() {
		butgetcode = (Button) findViewById(R.id.btn_get_code);
		edittext_mobile = (EditText) findViewById(R.id.edittext_mobile);
		editext_passwd = (EditText) findViewById(R.id.editext_passwd);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}
	@SuppressLint("NewApi")
	private void initview() {
		// Reset on every call, then set true only by the exact RESULT_FLAG match below.
		result = false;
		Bundle bu = getIntent().getExtras();
		String resultFlag = null;
		if (bu != null)
			resultFlag = bu.getString(RESULT_FLAG);
		if (resultFlag != null && resultFlag.equals(RESULT_FLAG))
			result = true;
		// 判断是否第一次打开软件，如果是隐藏掉返回按钮
		if (isFirstPage)
			iv_back.setVisibility(View.INVISIBLE);
		edittext_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edittext_mobile.getText().toString().trim().length() < 0) {
					butgetcode.setBackground(getResources().getDrawable(
							R.drawable.getcdeg));
					butgetcode.setClickable(false);
				}
				// The button state is recomputed from the whole trimmed text after each edit. A
				// number Utils.isMobileNO accepts gets the getcoder background and a clickable
				// button; any other text gets getcdeg and an unclickable one.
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
		});
		// 获取验证码
		butgetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog shown here is dismissed by GetVerifyCodeHandler whichever message
				// arrives.
				LoadDialog.show(ActivityLogin.this);
				new Thread(new GetVerifyCode()).start();
			}
		});
	}
	// 验证码返回模块
	class GetVerifyCode implements Runnable {
		@Override
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			try {
				String mobile = edittext_mobile.getText().toString();
				String method = "login.php";
                /*
                 * username 传递手机号码 action 传递 get_valcode 获取验证码
                 */
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("username", mobile);
				params.put("action", "get_valcode");

				// CallApi blocks on the network, which Android does not allow on the main thread;
				// that is why this runs in a Runnable on its own thread.
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("result", ret + "");
				Message message = new Message();
				// GetVerifyCodeHandler treats any value other than LOGIN_INTERNET_FAULT as a
				// server reply to parse, so 1 only needs to differ from 4099.
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// The handler was created with the activity on the main thread, so handleMessage
				// runs there and can show toasts and start activities.
				mycontext.GetVerifyCodeHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = LOGIN_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.GetVerifyCodeHandler.sendMessage(message);
			}
		}
	}

	Handler GetVerifyCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString(
						"MESSAGE_DATA");
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);// 转变成CommonResponse对象
				if (msg.what == LOGIN_INTERNET_FAULT) {// 网络问题
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else {
					// There are three outcomes: "true" sets the code flag and opens the code
					// screen, "false" clears the flag with no toast, and any other value shows a
					// failure toast.
					if (cr.getSuccess().equals("true")) {// 验证码是否获取成功
						LoadDialog.dismiss();
						DataCenter.getInstance().setCodeflag(true);// 缓存验证码获取成功
                        /*
                            获取验证码并跳转到说有验证码界面
                         */
						Intent intent = new Intent(ActivityLogin.this,
								ActivityGetCOde.class);
						// The trimmed number and the isFirstPage mode are passed on, so the code
						// screen keeps the same entry mode.
						intent.putExtra("tel", edittext_mobile.getText().toString().trim());
						intent.putExtra("isFirstPage", isFirstPage);
						startActivity(intent);
					} else if (cr.getSuccess().equals("false")) {// 验证码获取失败
						LoadDialog.dismiss();
						DataCenter.getInstance().setCodeflag(false);
					} else {
						LoadDialog.dismiss();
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

	// ===================================================================
	// =============================Activity登录====================================
	// ===================================================================
	class LoginThread implements Runnable {
		@Override
		public void run() {
			try {
				String username = edittext_mobile.getText().toString();
				String login_passwd = editext_passwd.getText().toString();
				String method = "loginold.php";
				// 注意 passwd 如果是登录，则需要用 md5 加密密码
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("username", username);
				// The server gets the MD5 of the raw password text, and the same hash is stored in
				// UserInstance.passwd after a successful login.
				params.put("password", MyMD5.md5(login_passwd));
				params.put("token", device_token);
				params.put("srcfrom", "android");
				// The app version name plus the device model, SDK level, OS release and a device
				// UUID are sent with each login.
				params.put("appver", getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName
						+ "");
				params.put("model", android.os.Build.MODEL);
				params.put("sdkver", android.os.Build.VERSION.SDK);
				params.put("osver", android.os.Build.VERSION.RELEASE);
				params.put("uuid", new DeviceUuidFactory(mycontext)
						.getTZSMKDeviceUuidString());

				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug)
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				// An empty reply is turned into an exception, so the catch below posts it as a
				// network fault.
				if (ret == "") {
					throw new Exception();
				}
				// 结果代码
				Message message = new Message();
				// This only means a reply arrived; LoginResultHandler decides the result from the
				// reply's success field.
				message.what = LOGIN_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.LoginResultHandler.sendMessage(message);
			} catch (Exception e) {
				// 结果代码
				Message message = new Message();
				message.what = LOGIN_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.LoginResultHandler.sendMessage(message);
			}
		}
	}
	Handler LoginResultHandler = new Handler() {
		private SharedPreferences.Editor editor;

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				if (msg.what == LOGIN_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else {
					String getdata = msg.getData().getString(
							"MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);

					if (cr.getSuccess().equals("true")) {
						// The anonymous TypeToken subclass captures User as a runtime Type, which
						// Gson needs to deserialize the data part.
						java.lang.reflect.Type type = new TypeToken<User>() {
						}.getType();
						User user = cr.getDataFromJson(type);
						// 将来自服务器的user对象赋值到本地单例用户
						SetUserIndance(user);
						// 设置用户名密码
						UserInstance.passwd = MyMD5.md5(editext_passwd
								.getText().toString());
						// 保存用户名密码

						UserInstance.saveUser = false;
						// saveUser must be true before UserInstance.saveUser persists the fields
						// to SharedPreferences.
						UserInstance.saveUser = true;
						UserInstance.saveUser(mycontext);// 将用户数据保存到SP
						// On first launch the login screen opens MainTabActivity and finishes
						// itself, so back does not return to login. In other cases it leaves
						// through ChangeActivityFunc.exit_activity_slide.
						if (isFirstPage) {
							Intent intent = new Intent(mycontext,
									MainTabActivity.class);
							mycontext.overridePendingTransition(
									R.anim.in_from_right, R.anim.out_to_left);// 注意
                            /*
                            页面切换动画set
                             */
							mycontext.startActivity(intent);
							mycontext.finish();
						} else {
							ChangeActivityFunc
									.exit_activity_slide(mycontext);
						}
					} else {
						// A failed login shows the server's own message rather than fixed text.
						toast(cr.getMessage());
					}
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("登录失败，请重试！");
			}
		}
	};
	//一系列操作完成之后 将用户信息 存入到 本地单例模式对象中
	public void SetUserIndance(User user) {
		UserInstance.user_id = user.getUsername();// 用户名
		UserInstance.user_name = user.getUsername();// 用户名
		UserInstance.email = user.getEmail();// 邮箱
		UserInstance.gender = user.getSex();
		UserInstance.photo_mob = user.getMobile();// 电话号码
		UserInstance.reg_time = user.getRegtime();
		UserInstance.last_login = user.getLoginnum();
		UserInstance.portrait = user.getFace();// URL
		UserInstance.portrait_m = getMiddle(user.getFace());// URL
		UserInstance.portrait_s = getSmall(user.getFace());// URL
		UserInstance.image_1 = user.getFace();// URL
		UserInstance.image_2 = user.getFace();// URL
		UserInstance.owner_name = user.getNick();// 昵称
		UserInstance.tel = user.getMobile();// mobile
		UserInstance.real_name = user.getTruename();
		UserInstance.nick_name = user.getNick();
		UserInstance.session_mid = api.formatId(user.getSession_mid()); // sessionmid
		UserInstance.session_mtoken = user.getSession_mtoken();
		UserInstance.birth = user.getBirthday();// 生日
		UserInstance.sign = user.getSign();
		UserInstance.vocation = user.getVocation();// 职业
		UserInstance.isseller = user.getIsseller();// 是否是卖家
		UserInstance.sellstatus = user.getSellstatus();// 卖家审核状态
		UserInstance.shopid = api.formatId(user.getShopid());
		UserInstance.coin = user.getCoin();
	}

	/**
	 * Starts MemberThread; its reply ends in ResultHandler, which caches the addresses in
	 * DataCenter.
	 */
	protected void requestAddress() {
		new Thread(new MemberThread()).start();
	}

	class MemberThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "memberaddress.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// Requests one page of up to 20 addresses for the current session_mid and
				// session_mtoken.
				params.put("pagesize", 20 + "");
				params.put("page", pageNum + "");
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = RECIEVE_ADDRESS_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ResultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = RECIEVE_ADDRESS_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}

	private final int RECIEVE_ADDRESS_INTERNET_FAULT = 4099;
	private final int RECIEVE_ADDRESS_SUCCESS = 4097;
	Handler ResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, before the switch on its type.
			LoadDialog.dismiss();
			switch (msg.what) {
			case RECIEVE_ADDRESS_SUCCESS:
				try {
					String getdata = msg.getData().getString(
							"MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						java.lang.reflect.Type type = new TypeToken<List<Address>>() {
						}.getType();
						List<Address> adresslist = cr
								.getDataFromJson(type);
						// The list is cached only when success is "true"; a failed or unparsable
						// reply leaves the old DataCenter list in place.
						DataCenter.getInstance().setAdresslist(adresslist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case RECIEVE_ADDRESS_INTERNET_FAULT:
				Toast.makeText(ActivityLogin.this,
						msg.getData().getString("MESSAGE_DATA"),
						1000).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Puts "m_" in front of the file name after the last slash, for example "img/face.jpg" has its
	 * slash at index 3 and gives "img/m_face.jpg". A URL with no slash, or with its only slash at
	 * index 0 as in "/face.jpg", gives "".
	 */
	private String getMiddle(String face) {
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

	/**
	 * Works like getMiddle but with the prefix "s_", so "img/face.jpg" becomes "img/s_face.jpg".
	 */
	private String getSmall(String face) {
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
	/** 退出 */
	private void exit() {
		// A second back press within two seconds of the first ends the app; the first only arms
		// isExit and shows a hint.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// Message 0 reaches mHandler after 2000 ms, and mHandler clears isExit so the next
			// press counts as a first press again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			// After finishing this screen the whole process is ended, so no other activity stays
			// alive.
			System.exit(0);
		}
	}
	/**
	 * 退出处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// Only back key-down events on the first-launch screen are intercepted; they go to exit()
		// and are not passed to super. All other events go through the default dispatch.
		if (isFirstPage && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	/**
	 * 微信登陆
	 * @param v
	 */
	public void handle_wxlogin(View v) {
		// The auth request is sent only when the WeChat client is installed and supports the API;
		// otherwise the check itself shows a toast.
		if (isWXAppInstalledAndSupported(wxapi)) {
			isWeixin = true;
			wxapi.registerApp("YOUR_WX_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();// 授权信息
			// The snsapi_userinfo scope asks for access to the user's profile.
			req.scope = "snsapi_userinfo";//获取用户信息
			req.state = "wechat_sdk_demo_test";
			wxapi.sendReq(req);
		}

	}
	/**
	 * 获取access_token
	 * @param url
	 */
	public void get_access_token(String url){
		Util.getHtmlByteArray(url);
		String access_token= new String();
		Log.d("debug", getClass().getName() + "\t" + access_token);
		try {
			CommonResponse cr = CommonResponse.getResponseFromJson(access_token);
			java.lang.reflect.Type type = new TypeToken<WXToken>() {
			}.getType();
			WXToken wxToken = cr.getDataFromJson(type);
			Log.d("debug", getClass().getName() + "\t" + wxToken.getAccess_token());
		} catch (Exception e) {
		}

	}
	/**
	 * 判断用户手机是否安装了微信客户端 和微信客户端是否支持API
	 * @param api
	 * @return
	 */
	private boolean isWXAppInstalledAndSupported(IWXAPI api) {
		// The result is stored in the static field as well as returned.
		sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		if (!sIsWXAppInstalledAndSupported) {
			toast("微信客户端未安装，请确认");
		}
		return sIsWXAppInstalledAndSupported;
	}
	@Override
	protected void onDestroy() {
		if (!isFirstPage) {
		}
		// The static reference is cleared only if it still points here, so a newer login screen
		// registered in the meantime is kept.
		if (activityLogin == this)
			activityLogin = null;
		super.onDestroy();
	}
}
