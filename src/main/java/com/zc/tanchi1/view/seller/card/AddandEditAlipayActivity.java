/*
 * Collects an account number, real name and SMS verification code, then posts them to
 * shop_bankpost.php, either as a new account or as an edit; the flag from DataCenter's
 * isWhereaddbannk chooses the mode. The code button calls smssend.php on a worker thread and
 * starts a 60-second countdown in the static seconds counter. A timer thread started in onResume
 * decrements that counter each second and signals TimingSecondsHandler, which relabels the button
 * and locks or unlocks it. The worker threads never touch views; they report back through
 * AddHandler messages that carry the response text under "MESSAGE_DATA".
 */
package com.zc.tanchi1.view.seller.card;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.CustomDialog;

import java.util.LinkedHashMap;

public class AddandEditAlipayActivity extends MyBaseActivity implements
		View.OnClickListener{
	AddandEditAlipayActivity mycontext=this;
	private Button btnQcode,btnsubmit;
	private EditText etcardnum,etcode,etrealname;
	String isdef;
	CheckBox cb;
	private RelativeLayout relcb;
	TextView tv_code_number,tvtitle;
	CustomDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_alp_add);
		initview();
		initdata();
	}

	
	/**
	 * Runs after initview, because the buttons are looked up there and would still be null before
	 * it.
	 */
	private void initdata() {
		btnsubmit.setOnClickListener(this);
		btnQcode.setOnClickListener(this);
	}


	/**
	 * Edit mode fills the fields from the "cardnum" and "realname" intent extras and hides the
	 * default-checkbox row. Add mode shows that row and tracks it in isdef, which BankPostThread
	 * sends only when adding.
	 */
	private void initview() {
		relcb=(RelativeLayout) findViewById(R.id.rel_cb);
		cb=(CheckBox) findViewById(R.id.check1);
		btnQcode = (Button) findViewById(R.id.btn_pcode);
		btnsubmit = (Button) findViewById(R.id.btn_submit);
		etcardnum = (EditText) findViewById(R.id.et_cardnum);
		etcode = (EditText) findViewById(R.id.et_code);
		etrealname= (EditText) findViewById(R.id.et_relname);
		tv_code_number=(TextView) findViewById(R.id.tv_code_number);
		tvtitle=(TextView) findViewById(R.id.textview_title);
		
		// Shows the UserInstance.photo_mob number, which is the same value GetVerifyCode sends as
		// "mobile".
		tv_code_number.setText("验证码将发送到 "+UserInstance.photo_mob);
		if(DataCenter.getInstance().isWhereaddbannk()){
			etcardnum.setText(getIntent().getExtras().getString("cardnum"));
			etrealname.setText(getIntent().getExtras().getString("realname"));
			btnsubmit.setText("保存");
			tvtitle.setText("编辑账户");
			relcb.setVisibility(View.GONE);
		}else{
			relcb.setVisibility(View.VISIBLE);
			tvtitle.setText("添加账户");
			isdef = cb.isChecked() ? "1" : "0";

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// isdef starts from the box's initial state and is updated here when the box
					// changes.
					if(cb.isChecked()){
						isdef="1";
					}else{
						isdef="0";
					}
				}
			});
		}
		
	}

	// 60秒调用
		public static volatile int seconds = 0;

	/**
	 * The null check starts at most one countdown thread per activity instance, so repeated
	 * resumes add no extra tickers.
	 */
	@Override
	public void onResume() {
		if (timmerThread == null) {
			timmerThread = new Thread(new TimingSeconds());
			timmerThread.start();
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag ends TimingSeconds' loop after its current one-second sleep.
		isRunning = false;
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_pcode:
			// A positive count means a countdown is already running, so further taps send nothing.
			// Setting 60 before the request starts means the next tick already shows the button as
			// locked.
			if (seconds <= 0) {
				seconds = 60;
				new Thread(new GetVerifyCode()).start();
			}

			break;
		case R.id.btn_submit:
			// Every field is trimmed, so input made only of spaces counts as empty and shows the
			// toast instead of the confirmation dialog.
			if(etcardnum.getText().toString().trim().equals("")||etrealname.getText().toString().trim().equals("")||etcode.getText().toString().trim().equals("")){
				Toast.makeText(this, "您的信息不能为空", 1000).show();
			}else{
				dialog();

			}
			
			break;
		default:
			break;
		}

	}



/**
 * Only the positive button sends the form. It shows the loading dialog first, and AddHandler
 * dismisses it on each post outcome, success, rejection or fault.
 */
private void dialog() {
	dialog=new CustomDialog(this,"确认绑定","请核对详细信息，是否绑定！！！");
	dialog.setOnPositiveListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoadDialog.show(AddandEditAlipayActivity.this);
			new Thread(new BankPostThread()).start();
			dialog.dismiss();
		}
	});
	dialog.setOnNegativeListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	});
	dialog.show();
	
	
}

/**
 * Edit mode adds action "edit" and the cardid extra, while add mode sends isdef instead. Any
 * exception while building the request or calling the API becomes an INTERNET_FAULT message.
 */
class BankPostThread implements Runnable{

	@Override
	public void run() {
		try {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

			String method = "shop_bankpost.php";
			
			params.put("session_mid", UserInstance.session_mid);
			params.put("session_mtoken", UserInstance.session_mtoken);
			params.put("typeid", "2");
			params.put("shopid", UserInstance.shopid);
			
			if(DataCenter.getInstance().isWhereaddbannk())
			{
				
				
				params.put("action", "edit");
				params.put("cardid", getIntent().getExtras().getString("cardid"));
				
			}else{
				params.put("isdef", isdef);
			}
			params.put("cardnum", etcardnum.getText().toString().trim());
			params.put("realname", etrealname.getText().toString().trim());
			params.put("bankid", "27");
			params.put("valcode", etcode.getText().toString().trim());
			
			String ret;
			ret = api.CallApi(method, params);

			if (ConstantGloble.isdebug)
				Log.d("result", ret + "");
			// The raw reply travels in the bundle and is parsed only on the handler side, so a
			// malformed reply is caught there rather than here.
			Message message = new Message();
			message.what = BANK_POST_SUCCESS;
			Bundle bu = new Bundle();
			
			bu.putString("MESSAGE_DATA", ret);
			message.setData(bu);
			AddHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = INTERNET_FAULT;
			Bundle bu = new Bundle();
			bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
			message.setData(bu);
			AddHandler.sendMessage(message);
		}
	}
	
}

/**
 * On failure it sets seconds back to 0, so the next tick re-enables the button and the user can
 * request again. On success the countdown simply continues.
 */
class GetVerifyCode implements Runnable {

	@Override
	public void run() {
		try {

			String method = "smssend.php";
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("mobile",UserInstance.photo_mob);
			params.put("typeid", "2");

			String ret;
			ret = api.CallApi(method, params);

			if (ConstantGloble.isdebug)
				Log.d("result", ret + "");
			Message message = new Message();
			message.what = QCODE_SUCCESS;
			Bundle bu = new Bundle();
			bu.putString("MESSAGE_DATA", ret);
			message.setData(bu);
			mycontext.AddHandler.sendMessage(message);
		} catch (Exception e) {
			seconds = 0;
			Message message = new Message();
			message.what = INTERNET_FAULT;
			Bundle bu = new Bundle();
			bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
			message.setData(bu);
			mycontext.AddHandler.sendMessage(message);
		}
	}
}



/**
 * These values only need to differ from each other so AddHandler's switch can route each message.
 */
private final int INTERNET_FAULT = 1122359;
private final int BANK_POST_SUCCESS = 69670;
private final int QCODE_SUCCESS = 17848663;
/**
 * Built while the activity is constructed, so it runs on the main thread and may update views and
 * call finish. Each case treats only a parsed success value of "true" as success; a parse error
 * falls into the catch.
 */
Handler AddHandler = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BANK_POST_SUCCESS:
			try {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// The screen is closed only when success is "true".
				if (cr.getSuccess().equals("true")) {
					LoadDialog.dismiss();
					Toast.makeText(AddandEditAlipayActivity.this,
							DataCenter.getInstance().isWhereaddbannk() ? "保存成功" : "添加成功",
							1000).show();
					finish();
				} else {
					LoadDialog.dismiss();
					toast("绑定失败，请核对信息！");
				}

			} catch (Exception e) {
				e.printStackTrace();
				LoadDialog.dismiss();
				toast("绑定失败，请稍后重试！");
			}
			break;
		case QCODE_SUCCESS:
			try {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A rejected request and an unreadable reply give the same toast, and neither one
				// resets the countdown.
				if (cr.getSuccess().equals("true")) {
					toast("验证码已发送！");
				}else{
					toast("验证码发送失败，请联系客服！");
				}

			} catch (Exception e) {
				e.printStackTrace();
				toast("验证码发送失败，请联系客服！");
			}
			break;
		// Both worker threads use this case, so it dismisses the loading dialog even when no
		// dialog came from a submit.
		case INTERNET_FAULT:
			LoadDialog.dismiss();
			Toast.makeText(AddandEditAlipayActivity.this,
					msg.getData().getString("MESSAGE_DATA"), 1000).show();
			break;
		default:
			break;
		}
	};
};

/**
 * Read by the timer thread and cleared in onDestroy; volatile makes the change visible across
 * threads.
 */
volatile boolean isRunning = true;

Thread timmerThread;

@SuppressLint("ResourceAsColor")
Handler TimingSecondsHandler = new Handler() {

	public void handleMessage(Message msg) {

		if (seconds > 0) {
			btnQcode.setText(seconds + "秒");
			btnQcode.setTextColor(getResources().getColor(R.color.black));
			btnQcode.setClickable(false);
		} else {
			btnQcode.setText("获取验证码");
			btnQcode.setTextColor(getResources().getColor(R.color.red));
			btnQcode.setClickable(true);
		}

	}
};

/**
 * Sleeps before it decrements, so a tap at 60 shows 59 after about one second and the button
 * unlocks about 60 seconds later. It posts on every tick, even at zero, which keeps the button
 * state refreshed. An interrupt or other exception ends the loop.
 */
class TimingSeconds implements Runnable {
	public void run() {
		try {
			while (isRunning) {
				Thread.sleep(1000); // sleep 1000ms
				if (seconds > 0) {
					--seconds;
				}
				Message message = new Message();
				TimingSecondsHandler.sendMessage(message);
			}
		} catch (Exception e) {
			Log.d("reg", e.getMessage());
			e.printStackTrace();
		}
	}
}



}
