/*
 * Hosts the message tabs, a single 全部 tab backed by FragmentMessageAll, and the edit-and-delete
 * flow over them. Each fragment is driven through MessageInterface. handle_edit flips edit mode on
 * every fragment, and handle_delete collects the checked items of the current tab. InitThread
 * sends their ids to mymsg.php, and InitHandler then removes them from every tab and leaves edit
 * mode. onCreate registers the running screen in a static field so that other screens can call
 * removeItems or setIsRead through getInstance.
 */
package com.zc.tanchi1.view.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyMessage;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;

import java.util.LinkedHashMap;
import java.util.List;

public class ActivityMessageMain extends IndicatorFragmentActivity implements ViewPager.OnPageChangeListener 
{
	private ActivityMessageMain mycontext;
	private RelativeLayout rl_bottom;
	private TextView tv_edit;
	boolean	isEdit = false;
	List<TabInfo> tabs;
	int pageIndex = 0;
	
	//当前编辑状态对应的集合
	private List<MyMessage> checkedList;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that screen, so a
	 * newer screen's registration survives an older one being destroyed.
	 */
	public static ActivityMessageMain activityMessageMain;

	/**
	 * Returns the registered screen. When none is registered it constructs a plain instance that
	 * has not run onCreate, so its tabs and views are null.
	 */
	public static ActivityMessageMain getInstance()
	{
		if(activityMessageMain == null)
		{
			activityMessageMain = new ActivityMessageMain();
		}
		return activityMessageMain;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		activityMessageMain	=	this;
		mycontext	=	this;
		super.onCreate(savedInstanceState);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		findview();
		initview();
	}
	@Override
	protected void onDestroy()
	{
		if(activityMessageMain == this)
		{
			activityMessageMain = null;
		}
		super.onDestroy();
	}
	private void findview()
	{
	}
	private void initview()
	{	
		rl_bottom.setVisibility(View.GONE);
	}
	@Override
	protected int getMainViewResId() 
	{
		return R.layout.layout_message_main;
	}
	@Override
	protected int supplyTabs(List<TabInfo> tabs)
	{
		tabs.add(new TabInfo(1, "全部",  FragmentMessageAll.class));
		this.tabs = tabs;
		return 0;
	}
	/**
	 * Records the page and shows the edit button only when that tab has messages; SetEditVisible
	 * applies the change because index now equals pageIndex.
	 */
	@Override
	public void onPageSelected(int index) 
	{
		super.onPageSelected(index);	
		this.pageIndex = index;
		
		IndicatorFragmentActivity.TabInfo tab = tabs.get(index);
		List<MyMessage> messagelist = ((MessageInterface)tab.fragment).getMessageList();
		if(messagelist.size()>0)
		{
			getInstance().SetEditVisible(View.VISIBLE, pageIndex);
		}
		else
		{
			getInstance().SetEditVisible(View.GONE, pageIndex);
		}
	}
	
	/**
	 * Every fragment toggles its own mode in changeEditMode, so the fragments stay in step with
	 * isEdit only if each toggle goes through here. The bottom bar is shown exactly while edit
	 * mode is on.
	 */
	public void handle_edit(View view)
	{
		if(isEdit)
		{
			isEdit	=	false;
			tv_edit.setText("编辑");
		}
		else
		{
			isEdit	=	true;
			tv_edit.setText("取消");
		}
		
		for(int i=0;i<tabs.size();i++)
		{
			IndicatorFragmentActivity.TabInfo tab = tabs.get(i);
			((MessageInterface)tab.fragment).changeEditMode();
		}
		if(isEdit)
		{
			rl_bottom.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_bottom.setVisibility(View.GONE);
		}
	}
	/**
	 * Reads the checked items from the tab at mCurrentTab. InitThread and InitHandler read
	 * checkedList again, so it must stay as set here until the reply arrives.
	 */
	public void handle_delete(View view)
	{
		IndicatorFragmentActivity.TabInfo tab = tabs.get(this.mCurrentTab);
		checkedList = ((MessageInterface)tab.fragment).getCheckItems();
		if(checkedList.size()==0)
		{
			toast("请至少选择一条消息！");
		}
		else
		{
			LoadDialog.show(mycontext);
        	new Thread(new InitThread()).start();
		}
    }
	
	public void removeItems(List<MyMessage> list)
	{
		for(int i=0;i<tabs.size();i++)
		{
			IndicatorFragmentActivity.TabInfo tab = tabs.get(i);
			((MessageInterface)tab.fragment).removeCheckItems(list);
		}
	}
	
	public void setIsRead(String id)
	{
		for(int i=0;i<tabs.size();i++)
		{
			IndicatorFragmentActivity.TabInfo tab = tabs.get(i);
			((MessageInterface)tab.fragment).setIsRead(id);
		}
	}
	
	/**
	 * On success the same checkedList is removed from every tab, and handle_edit(null) toggles
	 * edit mode off. For what 0 the error text is toasted first; if parsing it then throws, the
	 * catch stays silent, so the error shows once.
	 */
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
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
					for(int i=0;i<tabs.size();i++)
					{
						IndicatorFragmentActivity.TabInfo tab = tabs.get(i);
						((MessageInterface)tab.fragment).removeCheckItems(checkedList);
					}
					handle_edit(null);
					toast("删除成功!");
				}
				else
				{
					toast(cr.getMessage());
				}
			}catch (Exception e) {
				if(msg.what != 0)
				{
					toast(getString(R.string.internet_fault));
				}
			}
		}
	};
	
	class InitThread implements Runnable 
	{		
		public void run() 
		{
			try
			{
				// comma-separated ids of the checked messages
				String msgid = "";
				// Joins the formatted ids with commas and puts none before the first, so ids 5, 8
				// and 12 give "5,8,12". handle_delete starts this only when the list is not empty.
				for(int i=0;i<checkedList.size();i++)
				{
					if(i!=0)
					{
						msgid += "," + api.formatId(checkedList.get(i).getId());
					}
					else
					{
						msgid += api.formatId(checkedList.get(i).getId());
					}
				}
				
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
	
	/**
	 * Shows a new long toast for non-null text and returns true; null shows nothing and returns
	 * false.
	 */
	private boolean toast(String prompt_content)
    {
    	boolean shown = false;
    	if(prompt_content!=null)
    	{
    		Toast tt = null;
    		if(tt==null)
    		{
    			tt = Toast.makeText(mycontext, prompt_content, Toast.LENGTH_LONG);
    		}
    		else
    		{
    			tt.setText(prompt_content);
    			tt.setDuration(Toast.LENGTH_SHORT);
    		}
    		tt.show();
    		shown	=	true;
    	}
    	return shown;
    }
	
	public void handle_back(View v) 
	{
		ChangeActivityFunc.exit_activity_slide(this);
	}
	
	/**
	 * Changes the edit button only when index is the page on display, so a request made for any
	 * other page is ignored.
	 */
	public void SetEditVisible(int mode,int index)
	{
		if(this.pageIndex == index)
		{
			tv_edit.setVisibility(mode);			
		}
	}
}
