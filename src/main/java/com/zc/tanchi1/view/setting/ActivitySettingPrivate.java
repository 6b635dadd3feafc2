/*
 * Shows four privacy switches from the PersonalSetting taken from DataCenter and lets the user
 * toggle each one. Every toggle flips the value between "1" and "0", swaps its icon, then calls
 * update. update sends all four current values together to privacy.php on a worker thread.
 * InitHandler receives the raw reply or an error text and shows a toast when the call or the
 * server reports failure.
 */
package com.zc.tanchi1.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrder;
import com.zc.tanchi1.common.PersonalSetting;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;

public class ActivitySettingPrivate extends MyBaseActivity{
	ActivitySettingPrivate mycontext = this;
	
	private PersonalSetting psp;
	private ImageView iv_verification;
	private ImageView iv_book;
	private ImageView iv_see_eat;
	private ImageView iv_see_circle;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_setting_private);
        psp = DataCenter.getInstance().getPersonalSetting();
        findview();
        initview();
    }
    
    private void findview()
    {
    	iv_verification = (ImageView)findViewById(R.id.iv_verification);
    	iv_book = (ImageView)findViewById(R.id.iv_book);
    	iv_see_eat = (ImageView)findViewById(R.id.iv_see_eat);
    	iv_see_circle = (ImageView)findViewById(R.id.iv_see_circle);
    }
    
    /**
     * Each switch shows as checked only for "1"; any other value shows as unchecked.
     */
    private void initview()
    {
    	if(psp.getVerification().equals("1"))
    		iv_verification.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
    	else 
    		iv_verification.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
    	if(psp.getBook().equals("1"))
    		iv_book.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
    	else 
    		iv_book.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
    	if(psp.getSee_eat().equals("1"))
    		iv_see_eat.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
    	else 
    		iv_see_eat.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
    	if(psp.getSee_circle().equals("1"))
    		iv_see_circle.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
    	else 
    		iv_see_circle.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));

    }
	
	/**
	 * All four handlers follow the same pattern: flip the value, swap the icon, then send. The
	 * local value and the icon change at once, before the server replies and whatever it replies.
	 */
	public void handle_verification(View v)
	{
		if(psp.getVerification().equals("1"))
		{
			psp.setVerification("0");
			iv_verification.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else
		{
			psp.setVerification("1");
			iv_verification.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}					
		update();
	}
	
	public void handle_book(View v)
	{
		if(psp.getBook().equals("1"))
		{
			psp.setBook("0");
			iv_book.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else
		{
			psp.setBook("1");
			iv_book.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}					
		update();
	}
	
	public void handle_see_eat(View v)
	{
		if(psp.getSee_eat().equals("1"))
		{
			psp.setSee_eat("0");
			iv_see_eat.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else
		{
			psp.setSee_eat("1");
			iv_see_eat.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}					
		update();
	}
	
	public void handle_see_circle(View v)
	{
		if(psp.getSee_circle().equals("1"))
		{
			psp.setSee_circle("0");
			iv_see_circle.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else
		{
			psp.setSee_circle("1");
			iv_see_circle.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}					
		update();
	}
	
	/**
	 * Each tap starts a new thread. Quick taps can therefore start several requests, and each one
	 * carries the values as they stand when it reads them.
	 */
	private void update()
	{
		new Thread(new InitThread()).start();
	}
	
	class InitThread implements Runnable
	{
		@Override
		public void run() 
		{
			try
			{
				// ActivitySettingMessage uses this same endpoint for voice and vibration. This
				// screen sends only its own four fields, with action "edit".
				String method = "privacy.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "edit");
				// The server field names differ from the setting names: addverify carries
				// verification, cmtaf carries book, vieworder carries see_eat and viewfz carries
				// see_circle.
				params.put("addverify", psp.getVerification());
				params.put("cmtaf", psp.getBook());
				params.put("vieworder", psp.getSee_eat());
				params.put("viewfz", psp.getSee_circle());
								
				String ret = api.CallApi(method, params);
				
				// what 1 carries the raw JSON reply. The catch branch sends what 0 with the
				// internet_fault text.
				Message message =new Message();
				message.what= 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		    catch(Exception e)
			{
		    	Message message =new Message();
				message.what= 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}		
		}		
	}
	
	/**
	 * Created with the activity on the main thread, so toasts from handleMessage run there.
	 */
	Handler InitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				String getdata = msg.getData().getString("MESSAGE_DATA");				
				
				// If the error text then fails to parse, the catch block skips a second toast
				// because what is 0. A reply that fails to parse while what is 1 shows
				// internet_fault instead.
				if(msg.what==0)toast(msg.getData().getString("MESSAGE_DATA"));
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Code "40007" gives no toast. Any other unsuccessful reply shows the server
				// message, and a successful one changes nothing on screen.
				if(!cr.getCode().equals("40007"))
				{
					if(cr.getSuccess().equals("true"))
					{
						new TypeToken<List<MyOrder>>(){}.getType();
					}
					else toast(cr.getMessage());
				}				
			} 
			catch (Exception e) 
			{
				if(msg.what==1)toast(getString(R.string.internet_fault));
				
			}			
		}
	};
	
}
