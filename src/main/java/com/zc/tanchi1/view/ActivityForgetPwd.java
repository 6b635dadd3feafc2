/*
 * Lets a user reset a password. The mobile number, the SMS code and the new password (typed twice)
 * are checked on the UI thread. Worker threads then call findpassword.php and post their results
 * to Handlers, which toast and, on success, open ActivityLogin. A static seconds counter is set to
 * 60 when a code is requested; a background thread lowers it once a second, and its value drives
 * the label and clickability of the get-code button. Location callbacks record a fix from the
 * third update on and can start the reset thread.
 */
package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.ToastUtil;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.uitls.Utils;

import java.util.LinkedHashMap;

public class ActivityForgetPwd extends MyBaseActivity  implements AMapLocationListener, Runnable{
	TextView tv_get_again;
	TextView tv_user;
	Object detail;
	String receive_dish_detail;

	ActivityForgetPwd mycontext;

	boolean isRunning = true;
	Thread timmerThread;
	/**
	 * Static, so a countdown in progress outlives this activity, and initview restores the button
	 * state for a new instance.
	 */
	public static int seconds = 0;

	String  mobile;
	TextView et_mobile;
	EditText et_verify_code, editext_passwd, editext_passwd_again;
	String verify_code;
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation;
	
	private Handler handler = new Handler();
	LatLng latlng;
	boolean start_register = false;
	/**
	 * Counts AMapLocation updates; onLocationChanged ignores a fix while this is below 2.
	 */
	int location_count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mycontext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_froget_pwd);
		findview();
		initview();
		
	}
	
	// 启动倒计时线程
	@Override
	public void onResume() {
		// timmerThread is kept in a field, so each instance starts only one countdown thread
		// however often it resumes.
		if (timmerThread == null) {
			timmerThread = new Thread(new TimingSeconds());
			timmerThread.start();
		}
		super.onResume();
	}
	
	private void findview(){
		 et_verify_code = (EditText) findViewById(R.id.editext_code);
		 editext_passwd = (EditText) findViewById(R.id.editext_passwd);
		 editext_passwd_again = (EditText) findViewById(R.id.editext_passwd2);
		 tv_get_again = (TextView)findViewById(R.id.buttonverify);
		 et_mobile = (TextView)findViewById(R.id.edittext_mobile);
	}
	
	private void initview() {
		if (seconds > 0) {
			tv_get_again.setText(seconds + "秒");
		}
		// Overwrites the text set just above. While a countdown runs, the button shows the
		// remaining seconds, greyed and not clickable; otherwise it is re-enabled.
		if (seconds > 0) {
			tv_get_again.setText("　  " + seconds + "秒");
			tv_get_again.setBackgroundResource(R.color.disable);
			tv_get_again.setClickable(false);
		} else {
			tv_get_again.setText("获取验证码");
			tv_get_again.setBackgroundResource(R.color.title_color);
			tv_get_again.setClickable(true);
		}
	}


	public void handle_get_verify(View v) {
			if (et_mobile.getText().toString().length() <= 0) {
				toast("手机号不能为空！");
			} else if (!Utils.isMobileNO(et_mobile.getText().toString())) {
				toast("请输入正确的手机号！");
			} else {
				// Blocks a second request during the countdown. seconds is set to 60 here on the
				// UI thread before the worker starts, so quick repeated taps send only one
				// request.
				if (seconds > 0){
					return;
				}
				seconds = 60;
				LoadDialog.show(mycontext);
				new Thread(new GetVerifyCode()).start();
			}
		
	}

	public void handle_register(View v) {
			if (et_mobile.getText().toString().length() <= 0) {
				toast("手机号不能为空！");
			} else if (!Utils.isMobileNO(et_mobile.getText().toString())) {
				toast("请输入正确的手机号！");
			} else if (et_verify_code.getText().toString().length() <= 0) {
				toast("手机验证码不能为空！");
			} else if (editext_passwd.length() < 6) {
				toast("对不起，密码位数要大于6位！");
			} else if (!editext_passwd_again.getText().toString()
					.equals(editext_passwd.getText().toString())) {
				toast("对不起，两次密码不一样！");
			}else{
				LoadDialog.show(mycontext);
				new Thread( new passwordEditThread()).start();				
			}
	}

	//重置密码
	class passwordEditThread implements Runnable {

		@Override
		public void run() {
			new DeviceUuidFactory(mycontext);

			try {
				// Reads the views from the worker thread. The password passed through MyMD5.md5 is
				// sent as newpwd, together with the mobile and valcode.
				verify_code = et_verify_code.getText().toString();
				String new_passwd = editext_passwd.getText().toString();
				String method = "findpassword.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("mobile", et_mobile.getText().toString());
				params.put("valcode", verify_code);
				params.put("newpwd", MyMD5.md5(new_passwd));
				
				// Any exception from the call lands in the catch, which sends
				// FORGET_INTERNET_FAULT with the internet_fault string in place of a response.
				String ret = api.CallApi(method, params);
				
				Message message = new Message();
				message.what = FORGET_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.passwordEditHandler.sendMessage(message);
				}
			catch (Exception e) {
				Message message = new Message();
				message.what = FORGET_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.passwordEditHandler.sendMessage(message);
		}
	}
	}

	/**
	 * Created on the UI thread, so it runs there and can dismiss the dialog, toast and switch
	 * activity. The catch keeps any parse or lookup error from escaping handleMessage.
	 */
	Handler passwordEditHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (msg.what == FORGET_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else {

					if (cr.getSuccess().equals("true")) {
						toast(cr.getMessage());
						
						Bundle bundle = new Bundle();
						bundle.putBoolean("isFirstPage", true);
						// On success, opens ActivityLogin with isFirstPage set to true in the
						// bundle.
						ChangeActivityFunc
								.exit_activity_slide_to_new_activity(
										mycontext, ActivityLogin.class,
										bundle);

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
	

	class GetVerifyCode implements Runnable {

		@Override
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);

			try {
				String mobile = et_mobile.getText().toString();
				
				String method = "findpassword.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("mobile", mobile);
				// Same endpoint as the reset, but sent with only the mobile parameter.
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug)
					Log.d("result", "" + ret);
				Message message = new Message();
				message.what = LOGIN_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.GetVerifyCodeHandler
						.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = LOGIN_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.GetVerifyCodeHandler
						.sendMessage(message);
			}
		}
	}

	@SuppressWarnings("unused")
	private final int FORGET_SUCCESS = 0x1001;
	private final int FORGET_ERROR = 0x1002;
	private final int FORGET_INTERNET_FAULT = 0x1003;

	Handler GetVerifyCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				// On a network failure the countdown is cleared, so the next tick re-enables the
				// button and the user can ask again at once.
				if (msg.what == LOGIN_INTERNET_FAULT) {
					seconds = 0;
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else {
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")){
						toast("验证码已发送！");
					}
					else{
						toast("验证码发送失败，请联系客服！");
					}
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	

	// 验证码倒计时
	class TimingSeconds implements Runnable {

		@Override
		public void run() {
			try {
				// Ticks once a second until onDestroy clears isRunning. The flag is checked only
				// after each sleep, so the thread can run for up to one more tick. Example: after
				// a request sets 60, the 60th tick brings it to 0 and the button is re-enabled.
				while (isRunning) {
					Thread.sleep(1000);
					if (seconds > 0) {
						seconds--;
					}
					// An empty message is sent on every tick, even at zero, so the button is
					// refreshed on the UI thread each second.
					Message message = new Message();
					mycontext.TimingSecondsHandler.sendMessage(message);
				}
			} catch (Exception e) {
				Log.d("reg", e.getMessage());
				e.printStackTrace();
			}

		}
	}

	@SuppressLint("ResourceAsColor")
	Handler TimingSecondsHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (seconds > 0) {
				tv_get_again.setText("　  " + seconds + "秒");
				tv_get_again.setBackgroundResource(R.color.disable);
				tv_get_again.setClickable(false);
			} else {
				tv_get_again.setText("获取验证码");
				tv_get_again.setBackgroundResource(R.color.title_color);
				tv_get_again.setClickable(true);
			}
		}
	};

	// 获取验证码的消息类型
	private final int LOGIN_SUCCESS = 0x1001;
	/**
	 * These codes have the same values as the FORGET_ ones; each Handler only receives messages
	 * from its own worker, so the values do not clash.
	 */
	private final int LOGIN_ERROR = 0x1002;
	private final int LOGIN_INTERNET_FAULT = 0x1003;

	// =========================================================================================
	// 定位相关
	// =========================================================================================

	@Override
	public void onPause() {
		super.onPause();
		// Releases the location manager whenever the activity leaves the foreground.
		stopLocation();// 停止定位
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	private void stopLocation() {
		// 停止定位
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Nulled even when it was already null, so a repeated call just skips the release.
		aMapLocManager = null;
	}


	@Override
	public void onLocationChanged(Location location) {
		
	}


	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// The first two updates (counts 0 and 1) only raise the counter. From the third on,
			// the fix is stored as latlng, and while start_register is true a new reset thread
			// starts for each update.
			if (location_count >=2){
			this.aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			latlng = new LatLng(geoLat,geoLng);
			if (start_register){
				new Thread( new passwordEditThread()).start();			
			}
			}
			location_count++;
		}

	}

	@Override
	public void run() {
		//	停止定位
		if (aMapLocation == null) {
			ToastUtil.show(this, "12秒内还没有定位成功，停止定位");
			stopLocation();
		}
	
	}

}
