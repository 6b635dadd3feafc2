/*
 * Shows a pull-to-refresh list of the orders that the server returns for state id 2, ten per page,
 * with an optional search keyword. Each fetch runs InitThread on a new background thread. That
 * thread calls myorder.php and posts the raw reply, or a fault text, to InitHandler, which then
 * replaces or appends the adapter's rows. The fields page, isListviewNew and isListviewAdd are
 * shared by every path. Resume, search and reload set page 1 in replace mode, while pull gestures
 * go through GetDataTask, which picks the mode and page before fetching.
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

public class FragmentOrderFinished extends Fragment {
	/**
	 * Holds the instance created by getInstance, or the fragment whose view was built most
	 * recently, because onCreateView overwrites it with this.
	 */
	public static FragmentOrderFinished fof;
	Activity activityContext;

	/**
	 * Lazily creates one shared instance. Later calls return that instance, or the fragment that
	 * last built its view.
	 */
	public static FragmentOrderFinished getInstance() {
		if (fof == null) {
			fof = new FragmentOrderFinished();
		}
		return fof;
	}

	protected View mMainView;
	/**
	 * Application context taken in onAttach. onCreateView, the toasts and the worker thread use
	 * it, so the fragment must be attached first.
	 */
	protected Context mContext;
	PullToRefreshListView lv_list;
	OrderListAdapter od;
	private EditText search_view;
	/**
	 * Replace mode: the next successful reply overwrites the list. Every path that sets one flag
	 * clears the other.
	 */
	boolean isListviewNew;
	/**
	 * Append mode: the next reply is added to the list, and a failed reply undoes the page
	 * increment.
	 */
	boolean isListviewAdd;
	FragmentOrderFinished mycontext = this;
	/**
	 * One-based page number sent to the server. InitThread reads it when it runs, not when it is
	 * created.
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fof = this;
		mMainView = inflater.inflate(R.layout.order_fragment_one, container,
				false);
		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
		// Both gestures run the same delayed task and differ only in label text. GetDataTask
		// checks the scroll direction again to choose between reload and next page.
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!lv_list.isScrollingUp()) {
					// 下拉刷新业务
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					new GetDataTask().execute();
				} else {
					// 加载更多业务
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
		// BOTH allows a pull-down at the top and a pull-up at the bottom.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		search_view = (EditText) mMainView.findViewById(R.id.search_view);
		search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// && binds tighter than ||, so this fires on the keyboard's search action or on an
				// Enter key press, but not on the key's release.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					isListviewNew = true;
					isListviewAdd = false;
					// A new search restarts paging at page 1 and replaces the list.
					page = 1;
					new Thread(new InitThread()).start();
					handled = true;
				}
				return handled;
			}
		});
		// Starts with an empty adapter so the list can render before the first reply arrives;
		// InitHandler fills it later.
		List<MyOrder> items = new ArrayList<MyOrder>();
		od = new OrderListAdapter(mContext, items, activityContext);
		lv_list.getRefreshableView().setAdapter(od);
		od.notifyDataSetChanged();
		return mMainView;
	}

	// 下拉刷新或者加载更多数据
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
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
			if (!lv_list.isScrollingUp()) {
				// 下拉刷新业务
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
			} else {
				// 加载更多业务
				isListviewAdd = true;
				isListviewNew = false;
				page++;
			}
			refreshData();
			super.onPostExecute(list);
		}
	}

	// 已完成订单列表
	class InitThread implements Runnable {
		/**
		 * Builds the request from the current page and search text.
		 */
		public void run() {
			try {
				String method = "myorder.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("stateid", "2");
				// The emptiness check uses the untrimmed text. The keyword that is sent is trimmed
				// and URL-encoded with the platform default charset.
				if (!search_view.getText().toString().equals("")) {
					params.put("keyword", URLEncoder.encode(search_view
							.getText().toString().trim()));
				}
				params.put("pagesize", "10");
				params.put("page", String.valueOf(page));// 页码

				// Any exception, including one from this call, is turned into a what 0 message
				// below.
				String ret = api.CallApi(method, params);
				// what 1 carries the raw reply. what 0 carries a localized fault text that is
				// shown as-is.
				Message message = new Message();// 只有message是可以被传递的，传入主线程去执行
				message.what = 1;// 网络执行成功
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();// 只有message是可以被传递的，传入主线程去执行
				message.what = 0;// 网络执行失败
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						mContext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		activityContext = activity;
	}

	/**
	 * Shows the text as a long toast and returns true. If the text is null, it shows nothing and
	 * returns false.
	 */
	private boolean toast(String prompt_content) {
		boolean isOk = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Handles every fetch result on the looper of the thread that built the fragment, so the
	 * adapter is only changed there.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Stops the refresh indicator first so it ends on every outcome, including early
				// returns and exceptions.
				lv_list.onRefreshComplete();// 点完刷新后恢复
				// 假如你有主页的什么的更新，可以放这个里面去，不过必须先把key的返回判断放到前面
				String getdata = (msg.getData().getString("MESSAGE_DATA"));
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					// Undo the pull-up increment so the next pull-up asks for the same page again.
					if (isListviewAdd) {
						page--;
					}
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// 40008 is treated as a failure with a server message. 40007 resets the list to
				// empty with a fresh adapter.
				if (cr.getCode().equals("40008")) {
					if (isListviewAdd) {
						page--;
					}
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {
					List<MyOrder> items = new ArrayList<MyOrder>();
					od = new OrderListAdapter(mContext, items, activityContext);
					lv_list.getRefreshableView().setAdapter(od);
					od.notifyDataSetChanged();
				} else {
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<List<MyOrder>>() {
						}.getType();

						List<MyOrder> orders = cr.getDataFromJson(type);
						if (isListviewNew) {
							od.SetData(orders);
							od.notifyDataSetChanged();
						} else if (isListviewAdd) {
							od.AddData(orders);
							od.notifyDataSetChanged();
						}
					} else {
						if (isListviewAdd) {
							page--;
						}
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				// The fault text is shown here only when the what 0 branch has not already shown
				// one.
				if (msg.what != 0) {
					toast(mContext.getString(R.string.internet_fault));
				}
			}
		}

	};

	@Override
	public void onResume() {
		isListviewNew = true;
		isListviewAdd = false;
		page = 1;
		new Thread(new InitThread()).start();
		super.onResume();
	}

	/**
	 * Fetches with the current page and flags unchanged, so callers set them first, as GetDataTask
	 * does.
	 */
	public void refreshData() {
		new Thread(new InitThread()).start();
	}

	/**
	 * Public full reload, with the same reset as onResume.
	 */
	public void reload() {
		isListviewNew = true;
		isListviewAdd = false;
		page = 1;
		new Thread(new InitThread()).start();
	}

}
