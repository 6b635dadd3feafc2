/*
 * Changes the signed-in user's password. handle_change_passwd validates the three fields on the UI
 * thread, shows the loading dialog and starts ChangePasswdThread. That thread sends MD5 hashes of
 * the old and new passwords to passwordedit.php and posts the outcome to LoginResultHandler. On a
 * successful response the handler ends the session and opens the login screen; otherwise it shows
 * the server's message.
 */
package com.zc.tanchi1.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.tools.UserInstance;

import java.util.LinkedHashMap;

public class ActivityPersonalChangePasswd extends MyBaseActivity {
	ActivityPersonalChangePasswd mycontext;
	EditText editext_passwd, editext_passwd_again, edittext_old_passwd;
	String verify_code;
	TextView textview_user_name, tv_mobile;
	String receive_dish_detail;
	Object detail;

	/**
	 * The worker thread and the handler reach the activity only through mycontext, so it must be
	 * set before any save can start.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		mycontext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_change_passwd);
		findview();
		initview();
	}

	private void findview() {
		edittext_old_passwd = (EditText) findViewById(R.id.edittext_old_passwd);
		editext_passwd = (EditText) findViewById(R.id.editext_passwd);
		editext_passwd_again = (EditText) findViewById(R.id.editext_passwd_again);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		textview_user_name = (TextView) findViewById(R.id.textview_user_name);
	}

	private void initview() {
		tv_mobile.setText(UserInstance.photo_mob);
	}

	/**
	 * New passwords shorter than 6 characters are rejected, so 6 is the shortest length accepted.
	 * The confirmation must match exactly, which is why the thread can send the same hash for both
	 * newpwd and renewpwd.
	 */
	public void handle_change_passwd(View v) {
		if (edittext_old_passwd.getText().toString().length() <= 0)
			toast("对不起，旧密码不能为空！");
		else if (editext_passwd.getText().length() < 6)
			toast("对不起，密码位数要大于6位！");
		else if (!editext_passwd_again.getText().toString()
				.equals(editext_passwd.getText().toString()))
			toast("对不起，两次密码不一样！");
		else {
			LoadDialog.show(mycontext);
			new Thread(new ChangePasswdThread()).start();
		}

	}

	/**
	 * These codes share their values with the LOGIN_* constants below. As a result, the handler's
	 * LOGIN_INTERNET_FAULT check catches CHANGEPASSWD_INTERNET_FAULT (both 0x1003), and every
	 * other code goes down the response path.
	 */
	private final int CHANGEPASSWD_SUCCESS = 0x1001;
	private final int CHANGEPASSWD_ERROR = 0x1002;
	private final int CHANGEPASSWD_INTERNET_FAULT = 0x1003;

	class ChangePasswdThread implements Runnable {
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			try {
				String old_passwd = edittext_old_passwd.getText().toString();
				String new_passwd = editext_passwd.getText().toString();
				String api_name = "passwordedit.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("oldpwd", MyMD5.md5(old_passwd));
				params.put("newpwd", MyMD5.md5(new_passwd));
				params.put("renewpwd", MyMD5.md5(new_passwd));
				String ret = api.CallApi(api_name, params);
				Message message = new Message();
				message.what = CHANGEPASSWD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.LoginResultHandler.sendMessage(message);
			} catch (Exception ex) {
				Message message = new Message();
				message.what = CHANGEPASSWD_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.LoginResultHandler.sendMessage(message);
			}
		}
	}

	private final int LOGIN_SUCCESS = 0x1001;
	private final int LOGIN_ERROR = 0x1002;
	private final int LOGIN_INTERNET_FAULT = 0x1003;
	/**
	 * Any exception while parsing or handling the response is caught and reported with the same
	 * internet-fault text as a network failure.
	 */
	Handler LoginResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				if (msg.what == LOGIN_INTERNET_FAULT) {// 网络不给力
					String getdata = msg.getData().getString("MESSAGE_DATA");
					toast(getdata);
				} else {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// On success the session is cleared through exit_login before switching to
					// ActivityLogin, so the user has to sign in again with the new password.
					if (cr.getSuccess().equals("true")) {
						toast(cr.getMessage());
						UserInstance.exit_login(mycontext);
						toast("修改密码成功，请重新登录！");
						ChangeActivityFunc.exit_activity_slide_to_new_activity(
								mycontext, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast(getString(R.string.internet_fault));
			}
		}
	};

}
