/*
 * Shows the user's messages in a pull-to-refresh list, fetching them from "mymsg.php" twenty at a
 * time. A pull gesture starts GetDataTask, which waits one second and then either resets page to 1
 * for a fresh list (pull-down) or increments it for an append (pull-up), before InitThread calls
 * the API on a worker thread. The worker posts the raw reply (what 1) or a network-fault text
 * (what 0) to InitHandler, which parses it, fills or extends the adapter, tells
 * ActivityMessageMain whether to show its edit control, and undoes a page increment on failure.
 * The fields page, isListviewNew and isListviewAdd carry the request mode between these steps.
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

public class FragmentMessageAll extends Fragment implements MessageInterface {
	
	/**
	 * Reassigned in onCreateView, so getInstance returns the fragment whose view was created last,
	 * not only one it built lazily.
	 */
	public static FragmentMessageAll instance;
	FragmentMessageAll mycontext = this;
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
	 * Tab index passed to SetEditVisible to identify this list; the read-messages fragment passes
	 * 1.
	 */
	int pageIndex = 0;

	public static FragmentMessageAll getInstance() {
		if (instance == null) {
			instance = new FragmentMessageAll();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Points instance at the live fragment even when the system created it without going
		// through getInstance.
		instance = this;

		mMainView = inflater.inflate(R.layout.fragment_one_pull, container,
				false);

		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
				
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Both gesture branches below set the same labels and start GetDataTask; the task
				// itself re-checks the direction to pick refresh or append.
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
		
		// BOTH enables pull-down and pull-up, the two gestures the rest of the paging logic tells
		// apart.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);

		mymsgList = new ArrayList<MyMessage>();
		// mContext and activity are already set here because onAttach runs before onCreateView.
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
		// Application context is used for toasts, the date label and the adapter.
		mContext = activity.getApplicationContext();
		this.activity = activity;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there and can touch the list view.
	 */
	Handler InitHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			try{
				// Ends the refresh spinner first so it stops whatever the reply turns out to be.
				lv_list.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 carries an error text, not JSON; rollbackPage clears isListviewAdd, so a
				// later call in the catch does not step the page back a second time.
				if (msg.what == 0) {
					rollbackPage();
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				// 40008 only shows the server message; handling then continues with the checks
				// below.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
					
				}
				
				// 40007 is handled as "no messages": the list is emptied and the edit control
				// hidden.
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
							// An empty page after a pull-up steps page back, e.g. page 3 returns
							// nothing, page becomes 2, and the next pull-up asks for 3 again.
							if (mymsgList == null || mymsgList.isEmpty()) {
								rollbackPage();
							}
							ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE,pageIndex); 
							
							// A pull-down or first load replaces the adapter data; a pull-up
							// passes the page to AddData instead.
							if(isListviewNew){
								ma.setData(mymsgList);
								lv_list.setAdapter(ma);
								ma.notifyDataSetChanged();
							}else{
								ma.AddData(mymsgList);
								lv_list.setAdapter(ma);
								ma.notifyDataSetChanged();
							}
							
						} else {
							rollbackPage();
							toast(cr.getMessage());
						}
				}				
			}catch(Exception ex){
				// Any exception while parsing or applying the reply also undoes a pending page
				// increment.
				rollbackPage();
			}
		}
	};

	/**
	 * Undoes the increment only when the last request was a pull-up, e.g. 3 back to 2, then clears
	 * the flag so repeated calls for one reply change nothing.
	 */
	private void rollbackPage() {
		if (isListviewAdd) {
			page = page - 1;
			isListviewAdd = false;
		}
	}
	
	/**
	 * Runs the network call off the main thread and reads page when it runs, so the value set by
	 * GetDataTask just before start is the one sent.
	 */
	class InitThread implements Runnable {

		public void run() {
			try {
				String method = "mymsg.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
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
	 * The background step only sleeps one second and returns null; the real work is started from
	 * onPostExecute on the main thread.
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

				// Pull-down restarts at page 1 and marks the reply to replace the list.
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
				refreshData();
			}// 上拉加载
			else {
				// Pull-up advances page, e.g. 2 to 3, and marks the reply as an append that
				// rollbackPage may undo.
				isListviewAdd = true;
				isListviewNew = false;
				page = page + 1;
				refreshData();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Returns whether a toast was shown; a null text, such as a missing server message, shows
	 * nothing.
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
     
    	// Each resume puts the fragment back in first-page replace mode and sets the edit control
    	// from whether the list holds items.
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
		// Only the first resume loads automatically; later ones keep the current list until a pull
		// or reload.
		if (isFirstRun) {
		    //执行初始化
			//***连接接口*****
			new Thread(new InitThread()).start();
		    isFirstRun = false;
		}
     }

	@Override
	public void changeEditMode() {

		// isEdit is assigned inside the loops, so it only toggles when the list has items; leaving
		// edit mode also clears every check mark.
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

		// Collects checked messages in the adapter's order; an empty result means nothing is
		// selected.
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
		
		// Entries are matched by api.formatId on both sides and removed from the local list only;
		// the server is not called here.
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
		
		// The matching entry is marked with isread "1" and then replaced in its slot by a new
		// MyMessage built from its fields.
		mymsgList = ma.getData();
		
		for (int j = 0; j < mymsgList.size(); j++) {
			String curid = api.formatId(mymsgList.get(j).getId());
			if (id.equals(curid)) {
				MyMessage curMessage = mymsgList.get(j);
				curMessage.setIsread("1");
				MyMessage mm = new MyMessage();
				mm.setId(curMessage.getId());
				mm.setFromname(curMessage.getFromname());
				mm.setAddtime(curMessage.getAddtime());
				mm.setContent(curMessage.getContent());
				mm.setEdit(curMessage.isEdit());
				mm.setChecked(curMessage.isChecked());

				mymsgList.set(j, mm);
			}
		}
		
		MessageListAdapter ma = new MessageListAdapter(
				mContext, mymsgList, activity);
		ma.notifyDataSetChanged();
		lv_list.setAdapter(ma);
	}
	
	@Override
	public void reload(){
		// Fetches again using the current page and mode flags without resetting them.
		new Thread(new InitThread()).start();
	}
	
	@Override
	public List<MyMessage> getMessageList(){
		// Returns the field, which after an append holds the last fetched page until another
		// interface method reloads it from the adapter.
		return mymsgList;
	}
}
