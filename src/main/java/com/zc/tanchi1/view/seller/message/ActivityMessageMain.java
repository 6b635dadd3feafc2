/*
 * Shows a two-tab message inbox, order and system messages, on top of IndicatorFragmentActivity.
 * Each tab's fragment is cast to MessageInterface. Edit mode toggles the bottom bar and every
 * fragment's edit state. Delete takes the current tab's checked items, sends their comma-joined
 * ids to shop_msg.php on a worker thread, and on success removes them from all tabs and leaves
 * edit mode. A static instance lets ActivityMessageDetail and other screens reach this activity.
 */
package com.zc.tanchi1.view.seller.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.ConstantGloble;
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

public class ActivityMessageMain extends IndicatorFragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Set in onCreate and read through getInstance.
	 */
	public static ActivityMessageMain activityMessageMain;
	private TextView tv_edit;
	private ActivityMessageMain mycontext;
	private RelativeLayout rl_bottom;
	private int pageIndex;
	boolean isEdit=false;
	private List<MyMessage> checkedList;
	List<TabInfo> tabs;
	/**
	 * Returns the activity registered in onCreate. Before any onCreate it constructs a plain
	 * instance whose onCreate never ran, so its views and tabs stay null.
	 */
	public static ActivityMessageMain getInstance() {
		if (activityMessageMain == null) {
			activityMessageMain = new ActivityMessageMain();
		}
		return activityMessageMain;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so anything reaching getInstance during the base class
		// setup gets this activity.
		activityMessageMain = this;
		mycontext = this;
		super.onCreate(savedInstanceState);
		// This class never calls setContentView, so these lookups depend on the layout already
		// being set during super.onCreate.
		tv_edit=(TextView) findViewById(R.id.tv_edit);
		rl_bottom=(RelativeLayout) findViewById(R.id.rl_bottom);
		findview();
		initview();
	}
	private void findview()
	{
	}
	private void initview()
	{
		rl_bottom.setVisibility(View.GONE);
	}
	@Override
	protected int getMainViewResId() {
		return R.layout.layout_message_main;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(1, "订单消息", FragmentMessageOrder.class));
		tabs.add(new TabInfo(2, "系统消息", FragmentMessageSystem.class));
		// Kept so the edit, delete and remove methods can reach each tab's fragment.
		this.tabs = tabs;
		return 0;
	}
	@Override 
	public void onPageSelected(int position) { 
		super.onPageSelected(position); 
		pageIndex=position;
		// The edit button is shown only when the selected tab holds messages; switching to an
		// empty tab hides it.
		List<MyMessage> messagelist=((MessageInterface)tabs.get(position).fragment).getMessageList();
		if (messagelist.size()>0) {
			getInstance().SetEditVisible(View.VISIBLE,pageIndex);
		} else {
			getInstance().SetEditVisible(View.GONE,pageIndex);
		}
	}	
	public void handle_edit(View view)
	{
		if(isEdit)
		{
		isEdit=false;
		tv_edit.setText("编辑");
		rl_bottom.setVisibility(View.GONE);
		}
		else{
			isEdit=true;
			tv_edit.setText("取消");
			rl_bottom.setVisibility(View.VISIBLE);
		}
		// Every tab flips its edit state along with isEdit, so all fragments stay in the same
		// mode.
		for (int i = 0; i < tabs.size(); i++) {
			TabInfo tab = tabs.get(i);
			((MessageInterface)tab.fragment).changeEditMode();
		}
	}
	public void handle_delete(View view)
	{
		// Only the visible tab's checked items are deleted.
		TabInfo tab = tabs.get(mCurrentTab);
		checkedList=((MessageInterface)tab.fragment).getCheckItems();
		// An empty selection only shows a prompt and sends no request.
		if(checkedList.size()==0)
		{
			toast("请至少选择一条消息！");
		}else
		{
			LoadDialog.show(mycontext);
			new Thread(new InitThread()).start();
		}
	}
	
	/**
	 * Shows a long toast for non-null text and returns whether one was shown; null text is
	 * ignored.
	 */
	private boolean toast(String prompt_content) {
		boolean result = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mycontext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			result = true;
		}
		return result;
	}
	
	public void handle_back(View v) {
		ChangeActivityFunc.exit_activity_slide(this);
	}
	/**
	 * Applies only when index matches the current page, so a tab that is not showing cannot change
	 * the edit button.
	 */
	public void SetEditVisible(int mode,int index)
	{
		if(pageIndex==index)
			tv_edit.setVisibility(mode);
	}
	/**
	 * Each tab's removeCheckItems is handed the same list.
	 */
	public void removeItems(List<MyMessage> list)
	{
		for (int i = 0; i < tabs.size(); i++) {
			TabInfo tab = tabs.get(i);
			((MessageInterface)tab.fragment).removeCheckItems(list);
		}
	}

	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// Same handling as the detail screen: code 0 shows the fault text once, and the
				// later JSON parse failure adds no second toast.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// Removes the deleted items from every tab, not only the current one.
					for (int i = 0; i < tabs.size(); i++) {
						TabInfo tab = tabs.get(i);
						((MessageInterface)tab.fragment).removeCheckItems(checkedList);
					}
					// Toggles isEdit back to false, hides the bottom bar and switches the
					// fragments out of edit mode.
					handle_edit(null);
					toast("删除成功!");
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
				// Joins the formatted ids with commas. For example, three checked items give
				// id1,id2,id3, with no leading comma because the first item is assigned rather
				// than appended. checkedList is set in handle_delete before this thread starts.
				String msgid="";
				for (int i = 0; i < checkedList.size(); i++) {
					if(i!=0)
					{
						msgid+=","+api.formatId(checkedList.get(i).getId());
					}else
					{
						msgid=api.formatId(checkedList.get(i).getId());
					}
				}
				String method = "shop_msg.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				params.put("action", "delete");
				params.put("msgid", msgid);
				String ret = api.CallApi(method, params);
				// The raw response is logged only in debug builds flagged by
				// ConstantGloble.isdebug.
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				}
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
