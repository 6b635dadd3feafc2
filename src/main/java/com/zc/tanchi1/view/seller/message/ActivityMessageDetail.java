/*
 * Shows one message received as a Serializable MyMessage under the "DATA" extra and lets the user
 * delete it. Deleting posts action=delete to shop_msg.php on a worker thread. InitHandler gets
 * message code 1 with the response or 0 with the fault text. On success it removes the message
 * from every tab of ActivityMessageMain and closes this screen.
 */
package com.zc.tanchi1.view.seller.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyMessage;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityMessageDetail extends MyBaseActivity {
	private ActivityMessageDetail mycontext;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private MyMessage myMessage;
	private String msgid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the context is available to anything the base class
		// triggers.
		mycontext=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_detail);
		Bundle bu = this.getIntent().getExtras();
		if (bu != null) {
			myMessage=(MyMessage)bu.getSerializable("DATA");
		}
		// Requires the DATA extra, since myMessage is dereferenced here. The formatted id is kept
		// for the delete request.
		msgid=api.formatId(myMessage.getId());
		findview();
		initview();
	}
	private void findview()
	{
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_content=(TextView) findViewById(R.id.tv_content);	
	}
	private void initview()
	{
		String fromName = myMessage.getFromname();
		tv_title.setText(fromName);
		// Two type ids replace the sender name with a fixed title: "5" shows 订单消息 and "1" shows
		// 系统消息. Any other type keeps fromName.
		String typeid=api.formatId(myMessage.getTypeid());
		if(typeid.equals("5"))
		{
			tv_title.setText("订单消息");
		}
		else if(typeid.equals("1"))
		{
			tv_title.setText("系统消息");
		}
		tv_time.setText(myMessage.getAddtime());
		tv_content.setText(myMessage.getContent());
	}
	public void handle_delete(View view)
	{
		// The handler dismisses the dialog first on every path, including failures.
		LoadDialog.show(mycontext);
		new Thread(new InitThread()).start();
	}
	@Override
	public void handle_back(View v) {
		ChangeActivityFunc.exit_activity_slide(this);
	}

	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// Code 0 carries the fault text, which is shown here. Parsing that text as JSON
				// then throws, and the catch block skips a second toast for code 0.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// Builds a one-element list holding a MyMessage with only this id, the form
					// removeItems hands to each tab's removeCheckItems.
					List<MyMessage>list=new ArrayList<MyMessage>();
					MyMessage mm=new MyMessage();
					mm.setId(msgid);
					list.add(mm);
					// getInstance returns the ActivityMessageMain registered in its onCreate.
					ActivityMessageMain.getInstance().removeItems(list);
					toast("删除成功!");
					// Closes this screen after a successful delete; the View argument is not used.
					handle_back(null);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (msg.what != 0) {
					toast(getString(R.string.internet_fault));
				}
			}
		}
	};

	class InitThread implements Runnable {
		public void run() {
			try {
				String method = "shop_msg.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				params.put("action", "delete");
				params.put("msgid", msgid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
		}
	}
}
