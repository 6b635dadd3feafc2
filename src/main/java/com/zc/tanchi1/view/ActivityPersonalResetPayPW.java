/*
 * Lets the user set a new payment password after a verification code has been sent. It reads
 * UserName and Mobile from the intent extras and shows a 60-second countdown kept in static state,
 * which it shares with ResetPayPWTimingSeconds through nowconnext, seconds and timingThread. The
 * resend tap starts SendMessageThread only after seconds reaches 0. The submit tap checks the
 * code, length and repeat, then starts ChangePasswdThread. Each thread posts a message to its own
 * handler, which dismisses the loading dialog and shows a toast only for the fault code.
 */
package com.zc.tanchi1.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;

public class ActivityPersonalResetPayPW extends MyBaseActivity{
	
	/**
	 * Static so the countdown keeps its value across instances of this screen; a value above 0 is
	 * shown as "N秒" and blocks resending.
	 */
	public static int seconds=60;
	
	ActivityPersonalResetPayPW  mycontext;
	TextView tv_get_again;
	
	EditText et_verify_code,editext_passwd,editext_passwd_again;
	
	String  user_name;
	String  mobile;
	
	String receive_dish_detail;
	Object detail;
	
	String verify_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mycontext=this;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_personal_forget_pw_change);
		
		findview();
		initview();
	}

	/**
	 * ビューを取得する
	 */
	private void findview() {
		
		et_verify_code =(EditText) findViewById(R.id.et_verify_code);
		editext_passwd=(EditText) findViewById(R.id.editext_passwd);
		editext_passwd_again =(EditText) findViewById(R.id.editext_passwd_again);
		tv_get_again=(TextView) findViewById(R.id.tv_get_again);
	}
	
	
	/**
	 * イニシャライズ画面
	 */
	private void initview() {
		// The extras must be present; getExtras returns null when the intent has none, and this
		// line would then throw.
		Bundle bu = this.getIntent().getExtras();
		user_name=bu.getString("UserName");
		mobile =bu.getString("Mobile");

		
		// The timer is handed this instance before it starts, so it can update this screen's
		// views.
		ResetPayPWTimingSeconds.nowconnext=mycontext;
    	if(seconds>0){
    		tv_get_again.setText(seconds+"秒");
    	}
    	// A new timer starts only when the previous one has finished, so reopening the screen
    	// mid-countdown does not run two timers; a finished Thread cannot be restarted, hence the
    	// new object.
    	if (!timingThread.isAlive()) {
			timingThread=new Thread(new ResetPayPWTimingSeconds());
			timingThread.start();
		}
		
	}
	
	
	static Thread timingThread=new Thread(new ResetPayPWTimingSeconds());

	/**
	 * カウントダウン終了後、認証コードを再取得する
	 * @param v
	 */
	public void handle_get_verify(View v){
		
		// While seconds is above 0 the tap does nothing.
		if(seconds<=0){
	    	new Thread(new SendMessageThread()).start();
		}
	
	}
	
	/**
	 * 入力を検証し、パスワード変更スレッドを開始する
	 * @param v
	 */
	public void handle_forget(View v){
		
		if(et_verify_code.getText().toString().length()<=0){
			toast("手机验证码不能为空！");
			return;
		}
		
		// length() counts the characters entered; 5 is rejected, 6 passes.
		if(editext_passwd.length()<6){
			toast("对不起，密码位数要大于6位！");
			return;
		}
		
		if(!editext_passwd_again.getText().toString().equals(editext_passwd.getText().toString())){
			toast("对不起，两次密码不一样！");
			return;
		}
		

		
		// Dismissed by forgetResultHandler when the thread posts its result.
		LoadDialog.show(mycontext);
		
		new Thread(new ChangePasswdThread()).start();
	}
	
	/**
	 * These share values with the SENDMESSAGE codes; no clash, because each code set goes only to
	 * its own handler.
	 */
	private final int FORGET_SUCCESS=0x1001;
	private final int FORGET_ERROR=0x1002;
	private final int FORGET_INTERNET_FAULT=0x1003;
	
	Handler forgetResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				if (msg.what == FORGET_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));

				} else {
					String returnStr= msg.getData().getString("MESSAGE_DATA");
					
					super.handleMessage(msg);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * パスワード変更スレッド
	 */
	class ChangePasswdThread implements Runnable{

		public void run() {
			

			get_uuid=new DeviceUuidFactory(mycontext);
			try {
				
				// The fields are read on the worker thread.
				String verify_code =et_verify_code.getText().toString();
				String password=editext_passwd.getText().toString();
				
				/*** 通過Handler更新UI ***/
				Message message = new Message();
				// The success message carries an empty Bundle, so the handler's MESSAGE_DATA
				// lookup returns null.
				message.what = FORGET_SUCCESS;// 标志是哪个线程传数据
				Bundle bu = new Bundle();
				message.setData(bu);
				mycontext.forgetResultHandler.sendMessage(message);// 发送message信息
				// sendmessage:立即发送信息
			} catch (Exception e) {
				
				Message message = new Message();
				message.what = FORGET_INTERNET_FAULT;// 标志是哪个线程传数据
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.forgetResultHandler.sendMessage(message);// 发送message信息

			}
			
		}
		
	}
	
	
	
	private final int SENDMESSAGE_SUCCESS=0x1001;
	private final int SENDMESSAGE_ERROR=0x1002;
	private final int SENDMESSAGE_INTERNET_FAULT=0x1003;

	Handler sendMessageResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();//返回數據，進度條消失
				if (msg.what == SENDMESSAGE_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));

				} else {
					String ret = msg.getData().getString("MESSAGE_DATA");
					
					super.handleMessage(msg);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * 認証コード要求スレッド
	 */
	class SendMessageThread implements Runnable{

		public void run() {
			

			get_uuid=new DeviceUuidFactory(mycontext);
			try {
				

				// The request string has action F1 and the mobile and user name from the extras.
				String requestString="<RequestBean><action>F1</action><mobile>"+mobile+"</mobile><user_name>"+user_name+"</user_name></RequestBean>";
				
				/*** 通過Handler更新UI ***/
				Message message = new Message();
				message.what = SENDMESSAGE_SUCCESS;//标志是哪个线程传数据
				Bundle bu = new Bundle();
				message.setData(bu);
				// As with the password thread, success posts an empty Bundle and only the fault
				// path carries text.
				mycontext.sendMessageResultHandler.sendMessage(message);// 发送message信息
				// sendmessage:立即发送信息
			} catch (Exception e) {
				
				Message message = new Message();
				message.what = SENDMESSAGE_INTERNET_FAULT;// 标志是哪个线程传数据
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.sendMessageResultHandler.sendMessage(message);// 发送message信息

			}
			
		}
		
	}
	
	
}
