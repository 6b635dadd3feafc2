/*
 * Collects a mobile number, asks the server endpoint "regmobile.php" on a worker thread to send a
 * verification code, and handles the reply on the UI thread. If the request succeeds, it opens
 * ActivityRegister with the number, and ActivityRegister.seconds is already set to 60 so the
 * countdown there is running. The static old_mobile field remembers the last number that received
 * a code, so pressing next again with that same number skips the request and goes straight to
 * registration.
 */
package com.zc.tanchi1.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;

import java.util.LinkedHashMap;

public class ActivityRegisterGetVerify extends MyBaseActivity {

	ActivityRegisterGetVerify mycontext;

	EditText et_mobile;
	Object detail;
	String receive_dish_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mycontext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_getverify);		
		findview();
		initview();
	}
	
	
	private void findview() {
		et_mobile = (EditText)findViewById(R.id.et_mobile);
	}

	private void initview() {
		
	}

	/**
	 * Number that last received a code; being static, it lasts across instances of this screen.
	 */
	static String old_mobile="";
	public void handle_next(View v){
		if(et_mobile.getText().toString().length()<=0){
			toast("帐户不能为空！");
		}else{
			// Same number as last time: no new code is requested, and the existing one is used on
			// the registration screen.
			if(old_mobile.equals(et_mobile.getText().toString())){
				Bundle bu = new Bundle();
				bu.putString("Mobile", et_mobile.getText().toString());
				ChangeActivityFunc.enter_activity_slide(mycontext, ActivityRegister.class,bu);
			}else{
				LoadDialog.show(mycontext);
				new Thread(new GetVerifyCode()).start();
			}
		}
	}
	private final int LOGIN_SUCCESS = 4097;
	private final int LOGIN_ERROR = 4098;
	private final int LOGIN_INTERNET_FAULT = 4099;
	Handler GetVerifyCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {				
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// Parsed before the fault check, so on the fault path the text parsed is the
				// network error string.
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (msg.what == LOGIN_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else{ // 处理具体的响应信息
					// Written with the constant first, so a null success value counts as failure
					// rather than throwing.
					if("true".equals(cr.getSuccess())){
						toast("验证码已发送！");
						old_mobile = et_mobile.getText().toString();
						// Starts the shared countdown, which ActivityRegister shows and
						// decrements.
						ActivityRegister.seconds = 60;
						Bundle bu = new Bundle();
						bu.putString("Mobile", et_mobile.getText().toString());
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityRegister.class,bu);
					}else{
						// Any reply other than success opens the login screen.
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class);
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
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String> ();
					params.put("mobile", mobile);
					// Any exception here is sent as LOGIN_INTERNET_FAULT with the stock network
					// error text.
					ret = api.CallApi(method,params);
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
}
