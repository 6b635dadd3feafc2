/*
 * Shows the seller help screen with two rows: frequently asked questions and contact us. Tapping
 * the questions row fetches the question list from news.php on a worker thread; on success it
 * stores the list in DataCenter and opens AllQuestionAvtivity. Tapping contact us first requires a
 * non-empty UserInstance.user_id, otherwise the login screen opens. It then fetches appcontact.php
 * and passes the parsed Appcontact under "DATA" to ActivityPersonalContactus. Both threads report
 * to the single QuestionHandler, distinguished by message code, with the response text under
 * "MESSAGE_DATA".
 */
package com.zc.tanchi1.view.seller.help;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Appcontact;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.ActivityPersonalContactus;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 帮助页面：常见问题与联系我们
 * 
 */
public class ActivitySellerSettingHelp extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Reference to this activity, used as the Context inside the anonymous handler where "this"
	 * would be the Handler.
	 */
	ActivitySellerSettingHelp mycontext=this;
	/**
	 * Message codes for QuestionHandler. Both worker threads share one handler, so these values
	 * must stay distinct; either thread sends INTERNET_FAULT when its call throws.
	 */
	private final int INTERNET_FAULT = 0x523402;
	private final int QUESTION_SUCCESS=0x5221;
	private final int CONTACTUS_SUCCESS=0x5991;
	private RelativeLayout question;
	private RelativeLayout contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_setting_help);
		
		findview();
		initview();
	
	}

	/**
	 * Must run before initview, which attaches listeners to the views looked up here.
	 */
	private void findview()
	{
		question =(RelativeLayout) findViewById(R.id.question);
		contact=(RelativeLayout) findViewById(R.id.contactus);
	}
	private void initview()
	{
		question.setOnClickListener(this);
		contact.setOnClickListener(this);
	}

   public void onClick(View v)
{
	   switch(v.getId())
	   {
	   case R.id.question:
		   //常见问题
		   new Thread(new QuestionThread()).start();;
		   break;
	   case R.id.contactus:
		   //联系我们
		   if (UserInstance.user_id.length() > 0) {
				// The handler dismisses this dialog on both INTERNET_FAULT and CONTACTUS_SUCCESS.
				LoadDialog.show(mycontext);
			new Thread(new AppcontactThread()).start();
		} else {
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
		   break;
	   }
}


	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may show toasts and start activities.
	 */
	Handler QuestionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String getdata;
			switch (msg.what) {
			case INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(mycontext, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			case QUESTION_SUCCESS:
				try {
					 getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// A success field other than "true" does nothing here. Parse or cast failures
					// are only printed.
					if (cr.getSuccess().equals("true")) {						
						LoadDialog.dismiss();
						// The data is cast to a list of maps and kept in the DataCenter singleton,
						// because AllQuestionAvtivity reads it from there rather than from intent
						// extras.
						List<Map < String, Object > > list = (List<Map < String, Object > >)cr.getData();
						DataCenter.getInstance().setQuestionlist(list);
						ChangeActivityFunc.enter_activity_slide(ActivitySellerSettingHelp.this, AllQuestionAvtivity.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CONTACTUS_SUCCESS:
				try {
					LoadDialog.dismiss();
					getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {            
						// TypeToken captures the Appcontact type so the response's data field is
						// deserialized into that class.
						Type type = new TypeToken<Appcontact>() {}.getType();
						Appcontact appcontact = (Appcontact) cr.getDataFromJson(type);
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", appcontact);
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityPersonalContactus.class, bu);
					}else {
						// On a server-side failure, the server's own message is shown.
						toast(cr.getMessage());

					}
				} catch (Exception e) {
					if(e!=null){
						e.getMessage();
					}
					// Any exception while parsing or navigating shows the generic internet_fault
					// text.
					toast(getString(R.string.internet_fault));
					break;
				}
			}
		}
	};

	
	/**
	 * Runs the blocking API call off the main thread and posts either the raw response or the
	 * fault text to QuestionHandler.
	 */
	class QuestionThread implements Runnable {
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				String method = "news.php";
				params.put("session_mid",UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("cid", "1");
				params.put("shopid",UserInstance.shopid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = QUESTION_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				QuestionHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
				message.setData(bu);
				QuestionHandler.sendMessage(message);
				
			}
		}
	}
	/**
	 * Calls appcontact.php with an empty parameter map, so no session fields are sent.
	 */
	class AppcontactThread implements Runnable {
		public void run() {
			try {
				String method = "appcontact.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = CONTACTUS_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				QuestionHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				QuestionHandler.sendMessage(message);
			}
		}
	}

}
