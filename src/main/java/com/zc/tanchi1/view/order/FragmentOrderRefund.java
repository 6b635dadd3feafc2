/*
 * Shows a paged, searchable list of the user's orders in a pull-to-refresh list, ten at a time,
 * requested with stateid 3. Loads start from onResume, a keyboard search, a pull gesture, or the
 * public reload and refreshData calls. Each load runs InitThread on a new thread, which calls
 * myorder.php and posts the raw reply to InitHandler; the handler parses it and either replaces
 * the adapter's rows or appends to them. page, isListviewNew and isListviewAdd are shared by these
 * paths and must be set before the thread starts, since the worker reads page and the handler
 * reads the flags.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class FragmentOrderRefund extends Fragment {
	protected Context mContext;
	protected View mMainView;

	private EditText search_view;

	Activity activityContext;

	/**
	 * Outer-instance reference the worker thread uses to reach InitHandler.
	 */
	FragmentOrderRefund mycontext = this;

	/**
	 * One-based page sent to the server: reset to 1 for fresh loads, raised by one per pull-up,
	 * lowered again by rollbackPage when an append fails.
	 */
	int page = 1;
	
	PullToRefreshListView lv_list;

	OrderListAdapter od;

	/**
	 * One of these two is set true before each load; if both were false, a successful reply would
	 * be dropped.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;

	/**
	 * getInstance creates this lazily; onCreateView overwrites it with whichever instance actually
	 * builds its view.
	 */
	public static FragmentOrderRefund foref = null;

	public static FragmentOrderRefund getInstance() {
		if (foref == null) {
			foref = new FragmentOrderRefund();
		}
		return foref;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		foref=this;
		mMainView = inflater.inflate(R.layout.order_fragment_one, container,
				false);
		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
		lv_list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils
						.formatDateTime(
								mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull down reloads from the first page, pull up loads the next page
				if (!lv_list.isScrollingUp()) {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					// Replaces the plain label set above with a prefixed one; the two branches
					// differ only in this prefix.
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					// Page and mode are not chosen here; GetDataTask decides them after its delay
					// by checking the scroll direction again.
					new GetDataTask().execute();
				} else {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
		// BOTH enables pull-up as well as pull-down, which makes the append path reachable.
		lv_list.setMode(Mode.BOTH);
		search_view = (EditText) mMainView.findViewById(R.id.search_view);
		search_view
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Accepts the IME search action or a hardware Enter key-down; anything
						// else returns false so the editor handles it normally.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))) {
							isListviewNew = true;
							isListviewAdd = false;
							// A search always restarts at page 1 in replace mode; InitThread reads
							// the keyword from the field itself.
							page = 1;
							new Thread(new InitThread()).start();
							return true;
						}
						return false;
					}
				});
		// An empty adapter makes the list usable before the first reply; onAttach has already
		// filled mContext and activityContext by now.
		List<MyOrder> items=new ArrayList<MyOrder>();
		od=new OrderListAdapter(mContext, items, activityContext);
		lv_list.getRefreshableView().setAdapter(od);
		od.notifyDataSetChanged();
		return mMainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		this.activityContext = activity;
	}

	/**
	 * Returns true after showing a long toast, or false without showing anything when the text is
	 * null.
	 */
	private boolean toast(String prompt_content) {
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(this.mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * what 0 means the worker threw and the data is the fault text; what 1 carries the raw server
	 * response.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// Stops the pull spinner first, so it ends on every outcome, including errors.
				lv_list.onRefreshComplete();
				String getdata = msg.getData().getString(
						"MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					rollbackPage();
					return;
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
					rollbackPage();
				} else if (cr.getCode().equals("40007")) {
					// Code 40007 swaps in a fresh empty adapter, which clears the list; the page
					// is not rolled back.
					List<MyOrder> items=new ArrayList<MyOrder>();
					od=new OrderListAdapter(mContext, items, activityContext);
					lv_list.getRefreshableView().setAdapter(od);
					od.notifyDataSetChanged();
				} else if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<List<MyOrder>>() {
					}.getType();
					List<MyOrder> orders = cr
							.getDataFromJson(type);
					if (isListviewNew) {
						od.SetData(orders);
						od.notifyDataSetChanged();
					} else if (isListviewAdd) {
						od.AddData(orders);
						od.notifyDataSetChanged();
					}
				} else {
					toast(cr.getMessage());
					rollbackPage();
				}
			} catch (Exception e) {
				// Any exception here, such as a null code or success field, rolls back the page
				// and shows the generic network fault.
				rollbackPage();
				toast(mContext.getString(R.string.internet_fault));
			}
		}
	};

	/**
	 * Undoes the page++ of a failed pull-up so the next pull asks for the same page again; for
	 * example, 1 advances to 2, the request fails, and page returns to 1. It does nothing for
	 * fresh loads and never goes below 1.
	 */
	private void rollbackPage() {
		if (isListviewAdd && page > 1) {
			page--;
		}
	}

	@Override
	public void onResume() {
		// Every resume reloads page 1 in replace mode, discarding appended pages.
		isListviewNew = true;
		isListviewAdd = false;
		page = 1;
		new Thread(new InitThread()).start();
		super.onResume();
	}

	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myorder.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("stateid", "3");
				// keyword is sent only when the box is non-empty, trimmed and URL-encoded.
				if (!search_view.getText().toString().equals("")) {
					params.put("keyword", URLEncoder.encode(search_view
							.getText().toString().trim()));
				}
				params.put("pagesize", "10");
				// page is read on this worker thread, so callers must update it before starting
				// the thread.
				params.put("page", page + "");
				String ret = api.CallApi(method, params);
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
				bu.putString("MESSAGE_DATA",
						mContext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Waits one second after a pull, then picks the mode and page on the UI thread and starts the
	 * load.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Short delay before the actual reload
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Pull-down resets to page 1 in replace mode; pull-up moves to the next page in append
			// mode, for example from 2 to 3.
			if (!lv_list.isScrollingUp()) {
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
			} else {
				isListviewAdd = true;
				isListviewNew = false;
				page++;
			}
			refreshData();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Starts a load with the current page and mode, leaving both unchanged.
	 */
	public void refreshData() {
		new Thread(new InitThread()).start();
	}
	
	public void reload() {
		isListviewNew = true;
		isListviewAdd = false;
		page = 1;
		new Thread(new InitThread()).start();
	}
}
