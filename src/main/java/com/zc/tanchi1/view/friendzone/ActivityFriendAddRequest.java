/*
 * Lets the user write and send a friend request to the member whose id arrives in the "fmid"
 * extra. onCreate reads that id, then findview and initview prefill the message and reset the
 * "noviewme" checkbox. handle_send shows the load dialog and starts SubmitCommentThread, which
 * posts the request to friend_addrequest.php off the UI thread. The thread always hands a Message
 * to SubmitCommentHandler, which dismisses the dialog, reports the outcome by toast and on success
 * calls handle_back.
 */
package com.zc.tanchi1.view.friendzone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ActivityFriendAddRequest extends MyBaseActivity
{
	/**
	 * Kept so the worker Runnable and the Handler can reach the activity's resources and handler
	 * fields.
	 */
	ActivityFriendAddRequest mycontext = this;
	private ImageView iv_check;
	String fmid;
	private EditText et_content;
	/**
	 * Holds 1 or 0 and is sent as "noviewme"; initview sets it to 0, so the box always starts
	 * unchecked despite this initializer.
	 */
	private int checked = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friend_addrequest);
		
		// Stays "0" only when no extras were passed; if extras exist without an "fmid" key,
		// Bundle.getString returns null and null is what gets sent.
		fmid = "0";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			fmid = bundle.getString("fmid");
		}
		
		findview();
		initview();
	}
	
	private void findview()
	{
		et_content = (EditText) findViewById(R.id.et_content);
		iv_check = (ImageView)findViewById(R.id.iv_check);
	}
	
	private void initview()
	{
		checked = 0;
		iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		// Prefills the request text with the current user's nick name so an untouched form still
		// sends a message.
		et_content.setText("我是"+UserInstance.nick_name);
	}
	
	public void handle_send(View v)
	{
		LoadDialog.show(mycontext);
		new Thread(new SubmitCommentThread()).start();
	}
	
	public void handle_check(View v)
	{
		// Flips between 1 and 0 and swaps the drawable to match; any other value would leave both
		// state and image unchanged.
		if(checked == 1)
		{
			checked = 0;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable( 
					R.drawable.my_refund_unchecked));
		}
		else if(checked == 0)
		{
			checked = 1;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable( 
					R.drawable.my_refund_checked));
		}
	}
	
	class SubmitCommentThread implements Runnable
	{
		public void run()
		{
			try
			{
				String method = "friend_addrequest.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				// 添加参数
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				
				params.put("action", "send");
				params.put("fmid", fmid);
				// The text is trimmed, then encoded with the one-argument URLEncoder.encode, which
				// uses the platform default charset.
				params.put("content", URLEncoder.encode(et_content.getText().toString().trim()));
				
				params.put("noviewme", String.valueOf(checked));
				
                String ret = api.CallApi(method, params);

                // 回传消息
                Message message = new Message();
                // what = 1 carries the raw server reply and what = 0 carries the localized network
                // error text; the handler branches on this.
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                mycontext.SubmitCommentHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.SubmitCommentHandler.sendMessage(message);
			}
		}
	}

	// SubmitComment调用handler
	Handler SubmitCommentHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();

				String getdata = msg.getData().getString("MESSAGE_DATA");

				// 请求错误Toast
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				
				// A "40007" code ends handling with no toast and no navigation.
				if (cr.getCode().equals("40007") == true)
				{
					return;
				}

				if (cr.getSuccess().equals("true"))
				{
					toast(cr.getMessage());
					handle_back(null);
					handle_back(null);
				}
				else
				{
					toast(cr.getMessage());
				}
			}
			catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
				// Any exception while parsing or handling the reply is shown as the same network
				// error.
				toast(getString(R.string.internet_fault));
			}
		}
	};
}
