/*
 * Shows the user's orders in a pull-to-refresh list, ten per page, with a keyword search box, and
 * keeps one shared instance that other screens call reload on. Every load runs InitThread, which
 * calls myorder.php with the current page and keyword and posts the reply to InitHandler. Two
 * flags decide what a success does: isListviewNew replaces the adapter and isListviewAdd appends
 * to it. Pulling down resets to page 1 and pulling up advances page; a failed append moves page
 * back, so the next pull asks for the same page.
 */
package com.zc.tanchi1.view.order;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrder;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentOrderAll extends Fragment {
	Activity activityContext;
	protected View mMainView;
	protected Context mContext;
	OrderListAdapter od;
	PullToRefreshListView lv_list;
	/**
	 * Shared instance; getInstance creates one if none exists, and onCreateView overwrites it with
	 * the fragment that has inflated views.
	 */
	public static FragmentOrderAll foa;
	private EditText search_view;
	FragmentOrderAll mycontext=this;
	/**
	 * Only the first onResume starts InitThread directly; later ones call refreshData, which
	 * starts the same thread.
	 */
	private boolean isFirstRun = true;
	/**
	 * Every place that starts a load sets these two flags to opposite values. A failed append
	 * clears isListviewAdd, and after that a success changes nothing until the flags are set
	 * again.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;
	int page=1;
	public static FragmentOrderAll getInstance()
	{
		if(foa==null)
		{
			foa=new FragmentOrderAll();
		}
		return foa;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		foa=this;
		mMainView = inflater.inflate(R.layout.order_fragment_one, container, false);
		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both branches set the same labels apart from the last-updated prefix;
				// GetDataTask.onPostExecute decides the paging direction later.
				if (!lv_list.isScrollingUp()) {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
					new GetDataTask().execute();
				} else {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
		// BOTH allows pulling down to refresh and pulling up to load the next page.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		search_view = (EditText) mMainView.findViewById(R.id.search_view);
		search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard search action or an Enter key-down; a search restarts from
				// page 1 and replaces the list.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
					isListviewNew = true;
					isListviewAdd = false;
					page = 1 ;
					new Thread(new InitThread()).start();
					return true;
				}
				return false;
			}
		});
		// Starts with an empty adapter; rows arrive once onResume triggers the first load.
		List<MyOrder> items = new ArrayList<MyOrder>();
		od = new OrderListAdapter(mContext, items,activityContext);
		lv_list.getRefreshableView().setAdapter(od);
		od.notifyDataSetChanged();

		return mMainView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext keeps the application context for toasts and strings; activityContext keeps the
		// activity for the adapters.
		mContext = activity.getApplicationContext();
		this.activityContext = activity;
	}
	/**
	 * Returns false and shows nothing for a null prompt; otherwise it shows a long toast and
	 * returns true.
	 */
	private boolean toast(String prompt_content) {

		if (prompt_content == null)
			return false;

		Toast tt = null;
		if (tt == null)
			tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
		else
		{
			tt.setText(prompt_content);
			tt.setDuration(Toast.LENGTH_SHORT);
		}
		tt.show();
		return true;
	}
	
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Ends the pull animation for every reply, whether it succeeded or failed.
				lv_list.onRefreshComplete();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					// Undoes the page step of a failed append: if a pull-up moved page from 2 to
					// 3, the error sets it back to 2 and clears isListviewAdd.
					if (isListviewAdd) { page--; isListviewAdd = false; }
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// 40008 shows the server message and gives back a pulled-up page. 40007 replaces
				// the list with an empty adapter.
				if(cr.getCode().equals("40008")) {
					if (isListviewAdd) { page--; isListviewAdd = false; }
					toast(cr.getMessage());
				}
				else if (cr.getCode().equals("40007")) {
					List<MyOrder> items = new ArrayList<MyOrder>();
					od = new OrderListAdapter(mContext, items,activityContext);
					lv_list.getRefreshableView().setAdapter(od);
					od.notifyDataSetChanged();
				} else {
					if (cr.getSuccess().equals("true"))// 成功
					{
						Type type = new TypeToken<List<MyOrder>>() {
						}.getType();
						List<MyOrder> orders = cr
								.getDataFromJson(type);
						if(isListviewNew)
						{
							od = new OrderListAdapter(mContext, orders,activityContext);
							lv_list.getRefreshableView().setAdapter(od);
						}
						else if(isListviewAdd)
						{
							od.AddData(orders);
							od.notifyDataSetChanged();
						}
					} else {
						if (isListviewAdd) { page--; isListviewAdd = false; }
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				// Parse failures also roll back an append; the fault toast is skipped for what 0
				// because that message was already shown above.
				Log.e("debug", getClass().getName() + "\t" + e);
				if (isListviewAdd) { page--; isListviewAdd = false; }
				if (msg.what != 0)
					toast(mContext.getString(R.string.internet_fault));
			}
		}
	};
	
	/**
	 * Does no background work: the one-second sleep only delays onPostExecute, which runs on the
	 * main thread, picks the paging mode and starts the load.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			// A false isScrollingUp means a pull-down that reloads page 1; true means a pull-up
			// that requests page + 1.
			if (!lv_list.isScrollingUp()) {
				isListviewNew=true;
				isListviewAdd=false;
				page = 1;
			} else {
				isListviewAdd=true;
				isListviewNew=false;
				page += 1;
			}
			refreshData();
			super.onPostExecute(list);
		}
	}
	@Override
	public void onResume() {
		// The paging flags reset on every resume, and every resume fetches page 1 again. Other
		// loads come from a pull, a search or reload.
		isListviewNew=true;
		isListviewAdd=false;
		page = 1;
		super.onResume();
		if(isFirstRun)
		{
			new Thread(new InitThread()).start();
			isFirstRun=false;
		}
		else
		{
			refreshData();
		}
	}
	class InitThread implements Runnable {
		public void run() {
			try {
				String method = "myorder.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// keyword is sent only for a non-empty box; it is trimmed and then URL-encoded, so
				// input of only spaces sends an empty keyword.
				if(!search_view.getText().toString().equals(""))
				{
					String keyword=search_view.getText().toString().trim();
					params.put("keyword", URLEncoder.encode(keyword));
				}
				params.put("pagesize", "10");
				params.put("page", page+"");
				String ret = api.CallApi(method, params);
				// Logs the raw reply only when ConstantGloble.isdebug is set.
				if(ConstantGloble.isdebug)
					Log.d("debug", (getClass().getName()+"\t"+method+"\t"+ret));
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Loads with the current page and flags as they stand, whereas reload first resets to page 1
	 * with a full replace.
	 */
	public void refreshData()
	{
		new Thread(new InitThread()).start();
	}
	public void reload()
	{
		isListviewNew = true;
		isListviewAdd = false;
		page = 1;
		new Thread(new InitThread()).start();
	}
}
