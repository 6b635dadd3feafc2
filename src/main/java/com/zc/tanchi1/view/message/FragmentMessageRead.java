/*
 * Shows a filtered message list (requested with stateid "2") in a pull-to-refresh list, fetched
 * from "mymsg.php" twenty at a time. GetDataTask waits one second after a pull, then sets page to
 * 1 for a replacing refresh or increments it for an append, and InitThread calls the API on a
 * worker thread. InitHandler on the Looper thread parses the reply, fills or extends the adapter,
 * reports tab index 1 to ActivityMessageMain and steps page back when an append fails. Marking a
 * message as read here refetches the first page rather than editing the list in place.
 */
package com.zc.tanchi1.view.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyMessage;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentMessageRead extends Fragment implements MessageInterface {
	
	/**
	 * Reassigned in onCreateView, so getInstance returns the fragment whose view was created last.
	 */
	public static FragmentMessageRead instance;
	FragmentMessageRead mycontext = this;
	protected Context mContext;
	protected View mMainView;
	PullToRefreshListView lv_list;
	List<MyMessage> mymsgList;
	MessageListAdapter ma;
	Activity activity;
	boolean isEdit = false;
	
	private boolean isFirstRun = true;

	boolean isListviewNew;
	boolean isListviewAdd;
	int page = 1;
	
	/**
	 * Tab index passed to SetEditVisible for this list.
	 */
	private int pageIndex = 1;

	public static FragmentMessageRead getInstance() {
		if (instance == null) {
			instance = new FragmentMessageRead();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Keeps instance pointing at the live fragment even if the system built it without
		// getInstance.
		instance = this;

		mMainView = inflater.inflate(R.layout.fragment_one_pull, container,
				false);

		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
				
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Both gesture branches set the same labels and start GetDataTask, which re-checks
				// the direction itself.
				String label = DateUtils.formatDateTime(
						mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				if (lv_list.isScrollingUp() != true) {
					// Update the LastUpdatedLabel
					lv_list.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									"最后更新时间:"
											+ label);

					// Do Your Pull Down Refresh Work Here
					// 调用异步任务
					new GetDataTask().execute();

				} else {

					lv_list.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									"最后加载时间:" + label);

					// Do Your Pull Up to Load Work Here
					// 调用异步任务
					new GetDataTask().execute();
				}
			}

		});
		
		// BOTH allows pull-down refresh and pull-up paging.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);

		mymsgList = new ArrayList<MyMessage>();
		ma = new MessageListAdapter(mContext, mymsgList, activity);
		lv_list.setAdapter(ma);

		return mMainView;
	}
	
	private void refreshData(){
		//***连接接口*****
		new Thread(new InitThread()).start();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored before onCreateView runs, which passes it to the adapter and uses it for toasts.
		mContext = activity.getApplicationContext();
		this.activity = activity;
	}	

	
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the view work below runs
	 * on that thread.
	 */
	Handler InitHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			try{
				lv_list.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 carries an error text; rollbackPage clears the append flag, so the catch
				// calling it again cannot step back twice.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					rollbackPage();
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
					
				}
				
				// 40007 empties the list and hides the edit control.
				if (cr.getCode().equals("40007")) {
					rollbackPage();
					mymsgList = new ArrayList<MyMessage>();
					ma.setData(mymsgList);
					ma.notifyDataSetChanged();
					ActivityMessageMain.getInstance().SetEditVisible(View.GONE,pageIndex); 
				} else {
						if (cr.getSuccess().equals("true")) {
							Type type = new TypeToken<List<MyMessage>>() {
							}
									.getType();
							mymsgList = (List<MyMessage>) cr
									.getDataFromJson(type);

							// The edit control is shown on any successful reply, even an empty
							// one.
							ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE,pageIndex); 
							
							if(isListviewNew){
								ma.setData(mymsgList);
								lv_list.setAdapter(ma);
								ma.notifyDataSetChanged();
							}else{
								// Only an empty append is rolled back, e.g. page 4 returns nothing
								// and page returns to 3; an empty refresh simply clears the list.
								if (mymsgList == null || mymsgList.isEmpty()) {
									rollbackPage();
								}
								ma.AddData(mymsgList);
								lv_list.setAdapter(ma);
								ma.notifyDataSetChanged();
							}
							
						} else {
							rollbackPage();
							toast(cr.getMessage());
						}
				}				
			}catch(Exception ex){ rollbackPage(); }
		}
	};
	
	class InitThread implements Runnable {

		public void run() {
			try {
				String method = "mymsg.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// Extra filter sent only by this list.
				params.put("stateid", "2");
				params.put("pagesize", "20");
				params.put("page", page+"");
				String ret = api.CallApi(method, params);
				android.os.Message message = new android.os.Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
			} catch (Exception e) {
				android.os.Message message = new android.os.Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
		}
	}
	
		
	/**
	 * The background step only sleeps one second; onPostExecute on the main thread decides the
	 * request mode and starts the fetch.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// 下拉刷新
			if (lv_list.isScrollingUp() != true) {

				// Pull-down restarts at page 1 and replaces the list.
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
				refreshData();
			}// 上拉加载
			else {
				// Pull-up advances page, e.g. 1 to 2, and flags the reply as an append.
				isListviewAdd = true;
				isListviewNew = false;
				page = page + 1;
				refreshData();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Steps back only for a pending append and never below 1, e.g. 2 becomes 1 but 1 stays 1; the
	 * flag is cleared in every case.
	 */
	private void rollbackPage() {
		if (isListviewAdd && page > 1) {
			page = page - 1;
		}
		isListviewAdd = false;
	}
	
	/**
	 * Returns whether a toast was shown; null text shows nothing.
	 */
	private boolean toast(String prompt_content) {
		boolean shown = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			shown = true;
		}
		return shown;
	}
	
    @Override
    public void onResume() {
     
    	// Each resume restores first-page replace mode and shows the edit control only when the
    	// list has items.
    	isListviewNew = true;
		isListviewAdd = false;
		page = 1;		
		//判断当前列表中是否存在数据
		if(mymsgList.size()>0){
			ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE,pageIndex); 
		}else{
			ActivityMessageMain.getInstance().SetEditVisible(View.GONE,pageIndex); 
		}
		
		super.onResume();
		// Only the first resume triggers a load; later ones keep the shown list.
		if (isFirstRun) {
		    //执行初始化
			//***连接接口*****
			new Thread(new InitThread()).start();
		    isFirstRun = false;
		}
     }

	@Override
	public void changeEditMode() {

		// isEdit only toggles when the list is non-empty because it is assigned inside the loops;
		// leaving edit mode also unchecks every item.
		mymsgList = ma.getData();

		if (mymsgList != null) {
			if (isEdit) {
				// 修改为不可修改状态
				for (int i = 0; i < mymsgList.size(); i++) {
					isEdit = false;
					mymsgList.get(i).setEdit(isEdit);
					mymsgList.get(i).setChecked(false);
					MessageListAdapter ma = new MessageListAdapter(
							mContext, mymsgList, activity);
					ma.notifyDataSetChanged();
					lv_list.setAdapter(ma);
				}

			} else {
				// 修改为可修改状态
				for (int i = 0; i < mymsgList.size(); i++) {
					isEdit = true;
					mymsgList.get(i).setEdit(isEdit);
					MessageListAdapter ma = new MessageListAdapter(
							mContext, mymsgList, activity);
					ma.notifyDataSetChanged();
					lv_list.setAdapter(ma);
				}

			}

		}
	}

	@Override
	public List<MyMessage> getCheckItems() {

		// Returns the checked messages in adapter order.
		mymsgList = ma.getData();
		List<MyMessage> list = new ArrayList<MyMessage>();
		for (int i = 0; i < mymsgList.size(); i++) {
			if (mymsgList.get(i).isChecked()) {
				list.add(mymsgList.get(i));
			}
		}
		return list;
	}
	
	@Override
	public void removeCheckItems(List<MyMessage> list) {
		
		// Matches ids through api.formatId and drops them from the local list only.
		mymsgList = ma.getData();

		// 逻辑删除
		for (int i = 0; i < list.size(); i++) {
			String removedId = api.formatId(list.get(i).getId());
			for (int j = 0; j < mymsgList.size(); j++) {
				String curid = api.formatId(mymsgList.get(j).getId());
				if (removedId.equals(curid)) {
					mymsgList.remove(j);
				}
			}
		}
		
		MessageListAdapter ma = new MessageListAdapter(
				mContext, mymsgList, activity);
		ma.notifyDataSetChanged();
		lv_list.setAdapter(ma);
	}
	
	@Override
	public void setIsRead(String id) {
		
		//重新获取已读列表刷新数据
		isListviewNew = true;
		isListviewAdd = false;
		page = 1;
		refreshData();
	}
	
	@Override
	public void reload(){
		// Uses the current page and flags as they stand.
		new Thread(new InitThread()).start();
	}
	
	@Override
	public List<MyMessage> getMessageList(){
		// After an append this holds only the last fetched page until another method reloads it
		// from the adapter.
		return mymsgList;
	}
}
