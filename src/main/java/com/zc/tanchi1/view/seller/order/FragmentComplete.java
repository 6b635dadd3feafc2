/*
 * Lists the shop's orders that the server returns for stateid 4, in a pull-to-refresh list with
 * keyword search and paging. A pull down, a pull up, a search or the first resume each set
 * isListviewNew, isListviewAdd and page, and then start InitThread. InitThread asks shop_order.php
 * for 20 rows of that page and posts the reply to InitHandler, tagged with a request sequence
 * number. InitHandler ignores any reply except the newest one. It then replaces or appends the
 * adapter rows according to the flags, or clears the list for one server code.
 */
package com.zc.tanchi1.view.seller.order;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.SellerOrder;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentComplete extends Fragment {
	FragmentComplete mycontext = this;
	private boolean isFirstRun = true;
	/**
	 * getInstance creates a fragment only when none is stored. onCreateView overwrites the
	 * reference with the live fragment, and onDestroy clears it.
	 */
	public static FragmentComplete instance = null;
	PullToRefreshListView lv_list;
	OrderListAdapter orderAdapter;
	Activity activityContext;
	protected Context mContext;
	protected View mMainView;
	private TextView search_view;
	/**
	 * Page numbers start at 1, with 20 rows per page.
	 */
	int page =1;
	/**
	 * Incremented once for each InitThread constructed. For example, if a search creates seq 3
	 * while the refresh with seq 2 is still running, the reply tagged 2 no longer matches
	 * requestSeq 3 and is dropped.
	 */
	int requestSeq = 0;
	boolean isListviewNew,isListviewAdd;
	boolean isInited=false;

	public static FragmentComplete getInstance() {
		if (instance == null) {
			instance = new FragmentComplete();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Lets refreshData fetch only after the list and search views exist, because InitThread
		// reads search_view.
		isInited=true;
		instance = this;
		mMainView = inflater.inflate(R.layout.order_fragment_one, container,
				false);
		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);

		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both branches differ only in the timestamp label. The direction is checked again
				// in onPostExecute, which decides between reload and next page.
				if (!lv_list.isScrollingUp()) {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					new GetDataTask().execute();
				} else {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
		// Pull-to-refresh is enabled at both ends: pulling from the top reloads page 1, and
		// pulling from the bottom loads the next page.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		search_view = (EditText)mMainView.findViewById(R.id.search_view);
		search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Runs on the keyboard search action or an Enter key-down, and restarts from page
				// 1 in replace mode.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					// 开始搜索
					isListviewNew=true;
					isListviewAdd=false;
					page=1;
					new Thread(new InitThread()).start();
					return true;
				}
				return false;
			}
		});
		List<SellerOrder> items = new ArrayList<SellerOrder>();
		// mContext is set in onAttach, which runs before onCreateView, so it is non-null here.
		orderAdapter = new OrderListAdapter(mContext, items, activityContext);
		lv_list.setAdapter(orderAdapter);
		orderAdapter.notifyDataSetChanged();
		return mMainView;
	}
	public void refreshData(){
		if(isInited)
			new Thread(new InitThread()).start();		
	}
	/**
	 * doInBackground only waits about a second and returns null. The real work happens in
	 * onPostExecute on the main thread.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			if (!lv_list.isScrollingUp()) {
				isListviewNew=true;
				isListviewAdd=false;
				page=1;
			} else {
				isListviewAdd=true;
				isListviewNew=false;
				// For example, page 1 becomes 2 on a pull up. If that request fails, InitHandler
				// decrements it back to 1.
				page++;
			}
			refreshData();
			super.onPostExecute(list);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		activityContext = activity;
	}
	class InitThread implements Runnable {
		/**
		 * Captured when the Runnable is built on the calling thread, so each request carries its
		 * own number.
		 */
		final int seq = ++requestSeq;
		@Override
		public void run() {
			try {
				String method = "shop_order.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid",
						api.formatId(UserInstance.shopid));
				params.put("stateid", "4");
				// The keyword is sent only when the field is non-empty. Text of spaces alone is
				// not equal to "", so it still sends an empty trimmed keyword.
				if(!search_view.getText().toString().equals(""))
					params.put("keyword", URLEncoder.encode(search_view.getText().toString().trim()));
				params.put("pagesize","20");
				params.put("page",""+page);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				message.arg1 = seq;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				message.arg1 = seq;
				Bundle bu = new Bundle();
				// The application context is used because the worker thread only needs a string
				// resource.
				bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}

	}

	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The refresh indicator stops for every reply, even a stale one, before the
				// sequence check.
				lv_list.onRefreshComplete();
				if (msg.arg1 != requestSeq)
					return;
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// There is no return here, so the error text goes on to parsing. If that throws,
				// the catch sees what 0 and skips a second toast.
				if (msg.what == 0)// 失敗
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
					if (isListviewAdd) page--;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if(cr.getCode().equals("40007")){
					// Binds a fresh empty adapter to the inner ListView. orderAdapter is replaced,
					// so later SetData and AddData calls go to this new adapter.
					List<SellerOrder> al = new ArrayList<SellerOrder>();
					orderAdapter = new OrderListAdapter(mContext, al,
							activityContext);
					// 绑定适配器
					lv_list.getRefreshableView().setAdapter(orderAdapter);
					orderAdapter.notifyDataSetChanged();
				} else if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<List<SellerOrder>>() {}.getType();
					List<SellerOrder> orders = (List<SellerOrder>) cr.getDataFromJson(type);
					// Replace mode swaps in the new rows and append mode adds them after the
					// current rows. With neither flag set, the reply is ignored.
					if (isListviewNew) {
						orderAdapter.SetData(orders);
						orderAdapter.notifyDataSetChanged();
					}
					else if(isListviewAdd){
						orderAdapter.AddData(orders);
						orderAdapter.notifyDataSetChanged();
					}
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				// Shows the generic error only when the worker reported success, because a failure
				// was already toasted above.
				if (msg.what != 0)
					toast(mContext.getString(R.string.internet_fault));
			}
		}
	};

	/**
	 * Returns true only for non-null text. Each call builds a new long toast on the application
	 * context.
	 */
	private boolean toast(String prompt_content) {
		boolean rt = false;
		Toast tt = null;
		if (prompt_content != null) {
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			rt = true;
		}
		return rt;
	}
	/**
	 * Flags and page are set only on the first resume, which also fetches. Later resumes keep
	 * the rows already shown and the current page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(isFirstRun){
			isListviewNew=true;
			isListviewAdd=false;
			page=1;
			new Thread(new InitThread()).start();		
			isFirstRun=false;
		}		
	}

	@Override
	public void onDestroy() {
		// The reference is cleared only if it still points to this fragment, so a newer fragment's
		// reference is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
