/*
 * Shows the personal settings screen, whose click handlers either open other settings screens or
 * call a server endpoint on a worker thread. Each of the three network actions (contact info,
 * privacy settings, logout) follows the same path: show the loading dialog, run a Runnable that
 * calls api.CallApi and posts the raw reply in a Message, then let the matching Handler dismiss
 * the dialog, parse the reply as a CommonResponse and navigate. The contact field is the only
 * state shared between a click and its handler, and it tells AppcontactHandler which page to open.
 */
package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Appcontact;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.PersonalSetting;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.setting.ActivitySettingFeedback;
import com.zc.tanchi1.view.setting.ActivitySettingMessage;
import com.zc.tanchi1.view.setting.ActivitySettingPrivate;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * The Handlers below are anonymous inner classes that hold the activity, which is the pattern
 * HandlerLeak would flag.
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class ActivityPersonalSetting extends MyBaseActivity {
	ActivityPersonalSetting mycontext = this;
	// Set by the click handler just before AppcontactThread starts and read when its reply
	// arrives: 1 opens the contact page, 2 opens the about page.
	int contact=1;
	//退出
	private final int	LOGOUT_SUCCESS = 0x1001;
	private final int	LOGOUT_ERROR = 0x1002;
	private final int	LOGOUT_INTERNET_FAULT= 0x1003;
	
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_setting);
		findview();
		initview();
	}

	private void findview() {

	}

	private void initview() {

	}
	
	// 退出登录
	public void handle_logout(View v) {
		// The dialog shown here is closed by logoutHandler whether the call succeeds or fails.
		LoadDialog.show(mycontext);
		new Thread(new LogoutThread()).start();
	}

	// 隐私设置
	public void handle_private(View v) {
		LoadDialog.show(mycontext);
		new Thread(new PrivateInitThread()).start();
	}

	// 消息设置
	public void handle_message(View v) {
        ChangeActivityFunc.enter_activity_slide(this, ActivitySettingMessage.class);
	}

	// 修改密码
	public void handle_change_passwd(View v) {
        ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalChangePasswd.class);
	}

	// 问题反馈
	public void handle_feedback(View v) {
        ChangeActivityFunc.enter_activity_slide(this, ActivitySettingFeedback.class);
	}

	// 关于我们
	public void handle_about(View v) {
		// An empty user id means no one is logged in, so the login screen opens instead of the
		// server call.
		if(UserInstance.user_id.length()<=0)
		{
			 ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
		else
		{
			// Must be set before the thread starts, because AppcontactHandler reads it when the
			// shared endpoint answers.
			contact=2;
			LoadDialog.show(mycontext);
			new Thread(new AppcontactThread()).start();
		}
	}

	// 小助手
	public void handle_assistant(View v) {
		if(UserInstance.user_id.length()<=0)
		{
			 ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
		else
		{
			contact=1;
			LoadDialog.show(mycontext);
			new Thread(new AppcontactThread()).start();
		}
	}

	// 消除缓存
	public void handle_clean(View v) {
		AlertDialog myDialog = new AlertDialog.Builder(mycontext).create();
		myDialog.show();

		// The custom layout is put on the window after show(), and the button and text ids below
		// are looked up in that layout.
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.dialog_prompt_two_button);
		window.findViewById(R.id.textview_two_prompt_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Waits 0 to 499 ms, because Math.random() is below 1 and the cast
							// truncates, before showing the toast and closing the dialog.
							int x = (int) (Math.random() * 500);
							Thread.sleep(x);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						toast("缓存清除完成！");
						myDialog.dismiss();
					}
				});
		window.findViewById(R.id.textview_two_prompt_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});

		TextView tv = (TextView) window
				.findViewById(R.id.textView_two_prompt_text);
		tv.setText("确认清除缓存");
	}

	// Calls the endpoint with no parameters; the same reply feeds both the contact and the about
	// page.
	class AppcontactThread implements Runnable {
		public void run() {
			try {
				
				//调用数据
				String method = "appcontact.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();		
				String ret = api.CallApi(method, params);
				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// The Handler was created with the activity on the main thread, so handleMessage
				// runs there and can touch views.
				mycontext.AppcontactHandler.sendMessage(message);
			} catch (Exception e) {				
				// 网络错误
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.AppcontactHandler.sendMessage(message);
			}
		}
	}

	Handler AppcontactHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {				
				LoadDialog.dismiss();
				
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// On a network fault the error text is shown here, and parsing that text below is
				// then left to the catch block.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				// If the text is not a valid response, the catch block toasts a generic fault only
				// when what is not 0, so a network fault is not reported twice.
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<Appcontact>() {
					}.getType();
					Appcontact appcontact = cr.getDataFromJson(type);
					
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", appcontact);

					// Any value other than 1 opens the about page, so contact=2 from handle_about
					// lands there.
					if(contact==1)
					{
						//小助手
					    ChangeActivityFunc.enter_activity_slide(mycontext, ActivityPersonalContactus.class,bu);
					}
					else
					{
						//关于我们
					    ChangeActivityFunc.enter_activity_slide(mycontext, ActivityPersonalAboutus.class,bu);				    
					}
					
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (msg.what != 0)
					toast(getString(R.string.internet_fault));
			}
		}
	};
	
		
	// Sends the session id and token so the server returns this user's privacy settings.
	class PrivateInitThread implements Runnable {
		public void run() {
			try {
				
				//调用页面数据
				String method = "privacy.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);		
				String ret = api.CallApi(method, params);
				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.PrivateHandler.sendMessage(message);
			} catch (Exception e) {				
				// 网络错误
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.PrivateHandler.sendMessage(message);
			}
		}
	}

	Handler PrivateHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {				
				LoadDialog.dismiss();
				
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<PersonalSetting>() {
					}.getType();
					PersonalSetting personalSetting = cr.getDataFromJson(type);

				    // The settings object goes to DataCenter instead of into a Bundle, so the
				    // privacy screen must read it from there after it opens.
				    DataCenter.getInstance().setPersonalSetting(personalSetting);
					  ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySettingPrivate.class);
					
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (msg.what != 0)
					toast(getString(R.string.internet_fault));
			}
		}
	};
	
	// Posts LOGOUT_SUCCESS whenever CallApi returns, even if the reply reports failure, and posts
	// LOGOUT_INTERNET_FAULT only when it throws.
	class LogoutThread implements Runnable {
		public void run() {
			try {
				//调用数据
				String method = "logout.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid",UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);		
				String ret = api.CallApi(method, params);
				
				Message message = new Message();
				message.what = LOGOUT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.logoutHandler.sendMessage(message);
			} catch (Exception e) {				
				// 网络错误
				Message message = new Message();
				message.what = LOGOUT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.logoutHandler.sendMessage(message);
			}
		}
	}

	Handler logoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {				
				LoadDialog.dismiss();
				
				// A network fault only shows a toast, so the stored user data stays and the screen
				// stays open.
				if (msg.what == LOGOUT_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// Both branches clear the user and go back to the main tab, so the client logs
					// out locally whatever the server answers. If the reply cannot be parsed, the
					// catch block only prints the trace and the user stays logged in.
					if(cr.getSuccess().equals("true"))
					{							
						toast("已登出");
						//清除用户信息
						UserInstance.clearUser(ActivityPersonalSetting.this);
					    ChangeActivityFunc.exit_activity_slide_to_new_activity(ActivityPersonalSetting.this,MainTabActivity.class);
					}
					else
					{
						toast("已登出");
						//清除用户信息
						UserInstance.clearUser(ActivityPersonalSetting.this);
					    ChangeActivityFunc.exit_activity_slide_to_new_activity(ActivityPersonalSetting.this,MainTabActivity.class);
					}
					// Passes the message on to the base Handler after this screen has already been
					// replaced by the main tab.
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	

}
