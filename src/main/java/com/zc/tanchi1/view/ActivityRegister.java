/*
 * Drives the registration screen: it checks the mobile number, verification code, password and
 * optional inviter number, then sends them from a worker thread and shows the reply on the UI
 * thread through a Handler. A countdown thread lowers the static seconds value once a second and
 * posts to TimingSecondsHandler, which switches the "get code" button between a disabled countdown
 * and an enabled state. The countdown thread is tied to the activity's lifecycle: onResume starts
 * one, and onPause or onDestroy make it stop. The static seconds and phonenumber fields carry the
 * countdown and the typed number across instances and from ActivityRegisterGetVerify.
 */
package com.zc.tanchi1.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.ToastUtil;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.seller.help.WebViewActivity;

import java.util.LinkedHashMap;

public class ActivityRegister extends MyBaseActivity  implements AMapLocationListener, Runnable {
	EditText editext_passwd,editext_passwd_again;
	TextView tv_get_again;
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation;
	private Handler handler = new Handler();
	boolean isFirstPage=false;
	private ImageView iv_back;
	private EditText et_invite;
	private PushAgent mPushAgent;
	private String device_token;
	TextView tv_user;
	Object detail;
	/**
	 * Holds the countdown thread that is currently meant to run; a TimingSeconds loop that finds
	 * itself no longer stored here stops, so at most one keeps ticking after a pause and resume.
	 */
	volatile Thread timmerThread;
	/**
	 * Set to false in onDestroy so the countdown loop ends.
	 */
	boolean isRunning=true;
	String receive_dish_detail;
	boolean start_register = false;
	/**
	 * Counts non-null location fixes; onLocationChanged ignores the first two.
	 */
	int location_count = 0;
	TextView et_mobile;
	String mobile;
	/**
	 * Countdown left before another code may be requested, shared by every instance;
	 * ActivityRegisterGetVerify sets it to 60 before opening this screen, so the countdown
	 * continues here.
	 */
	public static int seconds=0;
	EditText et_verify_code;
	String verify_code;
	/**
	 * Last typed number: onDestroy stores it and initview puts it back, unless a "Mobile" extra
	 * replaced it first.
	 */
	public static String phonenumber = ""; 
	LatLng latlng;
	ActivityRegister mycontext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mycontext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		Bundle bu = getIntent().getExtras();
		if(bu != null){
			isFirstPage = bu.getBoolean("isFirstPage");			
			// A missing "Mobile" extra keeps the number saved by the previous instance.
			if(bu.getString("Mobile") != null)
				phonenumber = bu.getString("Mobile");
		}
		
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
		// Sent as the "token" parameter with the registration request.
		device_token = UmengRegistrar.getRegistrationId(this);
		findview();
		initview();
	}
	
	@Override
	public void onResume(){
		// A new countdown thread is created only when none is stored, and onPause clears it, so
		// each resume starts exactly one.
		if(timmerThread == null){
			timmerThread = new Thread(new TimingSeconds());
			timmerThread.start();
		}
		super.onResume();
	}

	private void findview() {
		et_verify_code = (EditText)findViewById(R.id.editext_code);
		et_invite = (EditText)findViewById(R.id.et_invite);
		editext_passwd = (EditText)findViewById(R.id.editext_passwd);
		editext_passwd_again = (EditText)findViewById(R.id.editext_passwd2);
		tv_get_again = (TextView)findViewById(R.id.buttonverify);
		et_mobile = (TextView)findViewById(R.id.edittext_mobile);
		iv_back = (ImageView)findViewById(R.id.iv_back);
	}

	private void initview() {
		if(seconds > 0){
			tv_get_again.setText(seconds+"秒");
			tv_get_again.setBackgroundResource(R.color.disable);
		}
		if(phonenumber.length() > 0){	
			et_mobile.setText(phonenumber);
		}
		// Matches the button to the current countdown at once, so a countdown begun on the
		// previous screen shows before the first tick.
		if(seconds > 0){
			tv_get_again.setText("　  " +seconds+"秒");
			tv_get_again.setBackgroundResource(R.color.disable);
			tv_get_again.setClickable(false);
		}else{
			tv_get_again.setText("获取验证码");
			tv_get_again.setBackgroundResource(R.color.title_color);
			tv_get_again.setClickable(true);
		}
		// Hidden when this screen is the entry page, where the back key instead triggers the
		// double-press exit.
		if(isFirstPage){
			iv_back.setVisibility(View.INVISIBLE);
		}
	}
	public void handle_get_verify(View v){
		if(et_mobile.getText().toString().length() <= 0){
			toast("手机号不能为空！");
		} else if (!Utils.isMobileNO(et_mobile.getText().toString())){
			toast("请输入正确的手机号！");
			return;
		}else{
			// While a countdown is running, further taps do nothing.
			if(seconds <= 0){
				// Starts the countdown before the request returns; if the request fails,
				// GetVerifyCodeHandler sets it back to 0 so the button becomes usable on the next
				// tick.
				seconds = 60;
				LoadDialog.show(mycontext);
				new Thread(new GetVerifyCode()).start();
				
			}
		}
			
	}
	public void handle_goto_login(View v){
		Bundle bu = new Bundle();
		bu.putBoolean("isFirstPage", isFirstPage);
		ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class,bu);
		finish();
	}
	
	public void handle_right(View v){
		LinkedHashMap<String, Object> params;
		String method;
		method = "newsview.php";
		params = new LinkedHashMap<String, Object>();
		params.put("id", "14");
		// Only builds the page address; WebViewActivity loads it.
		String ret = api.getApiUrl(method, params);
		Intent intent = new Intent(mycontext,
				WebViewActivity.class);
		intent.putExtra("url", ret);
		mycontext.startActivity(intent);
	}
	public void handle_register(View v) {
		if (et_mobile.getText().toString().length() <= 0) {
			toast("手机号不能为空！");
		} else if (!Utils.isMobileNO(et_mobile.getText().toString())){
			toast("请输入正确的手机号！");
			return;
		}else if(et_verify_code.getText().toString().length() <= 0){
			toast("手机验证码不能为空！");
		}else if(editext_passwd.getText().length() < 6){
			toast("对不起，密码位数要大于6位！");
		} else if (!editext_passwd_again.getText().toString().equals(editext_passwd.getText().toString())) {
			toast("对不起，两次密码不一样！");
		} else if((et_invite.getText().length() > 0)&&(!Utils.isMobileNO(et_invite.getText().toString()))){
			toast("请输入正确的邀请人手机号手机号！");
			return;
		}else{
			LoadDialog.show(mycontext);
			new Thread(new RegisterThread()).start();
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the field makes the running TimingSeconds loop break after its current
		// one-second sleep.
		timmerThread = null;
		stopLocation();
	}

	private void stopLocation() {
		// Checks for null and clears the field, so calling this again is harmless.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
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
			// With location_count at 0 and 1 the fix is only counted; the third non-null fix
			// (count 2) and later ones are stored.
			if(location_count>=2){
				aMapLocation = location;// 判断超时机制
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();
				latlng=new LatLng(geoLat,geoLng);
				// The request is sent again only when start_register is set.
				if (start_register) {
					new Thread(new RegisterThread()).start();
				}	
			}
			location_count++;
		}
	}

	@Override
	public void run() {
		// Stops location when no fix has been stored by the time this Runnable runs.
		if (aMapLocation == null) {
			ToastUtil.show(this, "12秒内还没有定位成功，停止定位");
			stopLocation();// 销毁掉定位
		}
	}
	/**
	 * Static, so the "press again" window is shared by every instance.
	 */
	private static Boolean isExit = false;
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			// A second press inside the window finishes this activity and ends the process.
			System.exit(0);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Keeps the number for the next instance of this screen; initview reads it back.
		phonenumber = et_mobile.getText().toString();
		isRunning = false;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(isFirstPage){
			// Only a back key press on the entry page goes to exit(); returning without calling
			// super keeps the default back action from running.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				exit();
				return false;
			}else{
				return super.dispatchKeyEvent(event);
			}
		}else{
			return super.dispatchKeyEvent(event);
		}			
	}
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	class RegisterThread implements Runnable{
		@Override
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			String ret = "";
			try {
				verify_code = et_verify_code.getText().toString(); 
				String new_passwd = editext_passwd.getText().toString();
				String method = "regvalidate.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("mobile", et_mobile.getText().toString());
				params.put("valcode",verify_code);
				// The password is sent as the MyMD5 hash of the typed text.
				params.put("password", MyMD5.md5(new_passwd));
				if(et_invite.getText().toString().length() > 0){
					params.put("inviter", et_invite.getText().toString());
				}
				params.put("srcfrom", "android");
				params.put("token",device_token);
				// Blocking call on this worker thread; any exception goes to the catch block,
				// which reports FORGET_INTERNET_FAULT with the stock network error text.
				ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug",getClass().getName()+"\t"+method+"\t"+ret);
				}
				Message message = new Message();
				message.what = FORGET_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// Sends the reply to registerHandler, whose code runs on the UI thread, where
				// views and toasts may be used.
				mycontext.registerHandler.sendMessage(message);

			} catch (Exception e) {				
				Message message = new Message();
				message.what = FORGET_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.registerHandler.sendMessage(message);
			}
		}	
	}
	/**
	 * These have the same values as the LOGIN_ codes below; they do not clash because each set
	 * goes to its own Handler.
	 */
	private final int FORGET_SUCCESS = 4097;
	private final int FORGET_ERROR = 4098;
	private final int FORGET_INTERNET_FAULT = 4099;
	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {				
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == FORGET_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else{ // 处理具体的响应信息
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// Success is the string "true" in the response; any other value shows the
					// server's message.
					if(cr.getSuccess().equals("true")){
						toast(cr.getMessage());
						Bundle bu = new Bundle();
						bu.putBoolean("isFirstPage", isFirstPage);
						if(isFirstPage){
							ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class,bu);
							finish();
						}else{
							// On screens that are not the entry page this activity is not
							// finished, and the login screen opens with the extra argument 2.
							ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class,bu,2);
						}
					}else{ // 错误处理
						toast(cr.getMessage());
					}
					super.handleMessage(msg);					
				}
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
	};
	
	private final int LOGIN_SUCCESS = 4097;
	private final int LOGIN_ERROR = 4098;
	private final int LOGIN_INTERNET_FAULT = 4099;
	Handler GetVerifyCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {				
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == LOGIN_INTERNET_FAULT) {
					// Resets the countdown so the next tick re-enables the button for another try.
					seconds = 0;
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else{ // 处理具体的响应信息
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if(cr.getSuccess().equals("true")){
						toast("验证码已发送！");
					}else{ // 错误处理
						toast(cr.getMessage());
					}
					super.handleMessage(msg);					
				}
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
	};
	class GetVerifyCode implements Runnable{
		@Override
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			String ret = "";
			try {				
				String mobile = et_mobile.getText().toString();
				String method = "regmobile.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("mobile", mobile);
				ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("result",ret+"");
				}
				Message message = new Message();
				message.what = LOGIN_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.GetVerifyCodeHandler.sendMessage(message);

			} catch (Exception e) {				
				Message message = new Message();
				message.what = LOGIN_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.GetVerifyCodeHandler.sendMessage(message);
			}
		}	
	}
	Handler TimingSecondsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(seconds >0){
				tv_get_again.setText("　  "+seconds+"秒");
				tv_get_again.setBackgroundResource(R.color.disable);
				tv_get_again.setClickable(false);
			}else{
				tv_get_again.setText("获取验证码");
				tv_get_again.setBackgroundResource(R.color.title_color);
				tv_get_again.setClickable(true);
			}
		}
	};
	class TimingSeconds implements Runnable{
		@Override
		public void run() {
			try {
				while(isRunning){
					Thread.sleep(1000);					
					// Checked after each sleep, so a thread that onPause replaced or cleared ends
					// without another tick.
					if(timmerThread != Thread.currentThread()){
						break;
					}
					if(seconds>0){
						// Stops at 0 and never goes negative.
						seconds--;
					}
					Message message = new Message();
					// Posts every second, even at 0, so TimingSecondsHandler redraws the button on
					// the UI thread.
					mycontext.TimingSecondsHandler.sendMessage(message); 
				}				
		}catch (Exception e) {
				Log.d("reg",e.getMessage());
				e.printStackTrace();
			}
		}	
	}
}
