/*
 * Shows one MyMessage passed in the launching Intent under "DATA" and lets the user delete it.
 * handle_delete starts InitThread, which sends a mymsg.php "del" call for msgid. InitHandler
 * reports the result and, on success, asks the registered ActivityMessageMain to drop the message
 * from its tabs before closing this screen.
 */
package com.zc.tanchi1.view.message;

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

public class ActivityMessageDetail extends MyBaseActivity 
{
	private ActivityMessageDetail mycontext;
	private MyMessage myMessage;
	private TextView tv_title,tv_time,tv_content;
	private String msgid;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		mycontext	=	this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_detail);
		
		Bundle bundle =	getIntent().getExtras();
		if(bundle!=null)
		{
			myMessage = (MyMessage) bundle.getSerializable("DATA");
		}
		// msgid is worked out once here for the worker thread. The screen requires the DATA extra,
		// because myMessage is used here whether or not a bundle was found.
		msgid = api.formatId(myMessage.getId());
		findview();
		initview();
	}
	private void findview()
	{
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}
	private void initview()
	{
		// An empty sender name is replaced on the message object itself by the system-notice
		// label.
		if(myMessage.getFromname().equals(""))
		{
			myMessage.setFromname("系统通知");
		}
		
		tv_title.setText(myMessage.getFromname());
		tv_time.setText(myMessage.getAddtime());
		tv_content.setText(myMessage.getContent());
	}
	@Override
	public void handle_back(View v) 
	{
		ChangeActivityFunc.exit_activity_slide(this);
	}
	
	/**
	 * Shows the loading dialog, which InitHandler dismisses whatever the outcome.
	 */
	public void handle_delete(View view)
	{
    	
    	LoadDialog.show(mycontext);
    	new Thread(new InitThread()).start();
    	
    }
	
	Handler InitHandler	=	new Handler()
	{
		public void handleMessage(Message msg)
		{
			try 
			{
				LoadDialog.dismiss();
				
				String getdata = msg.getData().getString("MESSAGE_DATA"); 
				if(msg.what==0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
					// A placeholder MyMessage that carries only msgid stands for the deleted
					// message in removeItems.
					List<MyMessage> list = new ArrayList<MyMessage>();
					MyMessage mm = new MyMessage();
					mm.setId(msgid);
					list.add(mm);
					// If no main screen is registered, getInstance returns an instance that never
					// ran onCreate and has no tabs. The resulting exception is caught here, so the
					// delete still ends with a toast and a return.
					try
					{
						ActivityMessageMain.getInstance().removeItems(list);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					toast("删除成功!");
					handle_back(null);
				}
				else
				{
					toast(cr.getMessage());
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				toast(getString(R.string.internet_fault));
			}
		}
	};
	class InitThread implements Runnable 
	{		
		/**
		 * Runs off the UI thread and reads only msgid and the session fields. The reply, or the
		 * network-error text, goes back to InitHandler as what 1 or what 0.
		 */
		public void run() 
		{
			try
			{
				String method = "mymsg.php";
    			LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
    			params.put("session_mid", UserInstance.session_mid); 
    			params.put("session_mtoken", UserInstance.session_mtoken); 
    			params.put("action", "del");
    			params.put("msgid", msgid);
    			String ret = api.CallApi(method, params);
    			Message message = new Message();
				message.what	=	1;
				Bundle bundle = new Bundle();
	        	bundle.putString("MESSAGE_DATA", ret);	
	        	message.setData(bundle);
	        	InitHandler.sendMessage(message);	            	
			}
			catch (Exception e)
			{
    			Message message = new Message();
				message.what	=	0;
				Bundle bundle = new Bundle();
	            bundle.putString("MESSAGE_DATA",getString(R.string.internet_fault));	
	        	message.setData(bundle); 	    	
	        	InitHandler.sendMessage(message);
				return;				
			}
		}
	}
	
}
