/*
 * Shows a pull-to-refresh list of the orders that the server returns for state id 4, ten per page,
 * with an optional search keyword. Resume, search and reload reset to page 1 in replace mode. Pull
 * gestures pass through GetDataTask, which sets the mode and page and then calls refreshData. Each
 * fetch runs an InitThread on its own thread, which takes a snapshot of the mode and page, calls
 * myorder.php and posts the result to InitHandler with that snapshot in arg1 and arg2. The handler
 * uses the snapshot, not the live fields, to choose between replace and append and to decide
 * whether to undo a page increment.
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

public class FragmentOrderNotComment extends Fragment {
	/**
	 * Holds the instance created by getInstance, or the fragment whose view was built most
	 * recently, because onCreateView overwrites it with this.
	 */
	public static FragmentOrderNotComment fonc;
	Activity activityContext;

	/**
	 * Lazily creates one shared instance. Later calls return that instance, or the fragment that
	 * last built its view.
	 */
	public static FragmentOrderNotComment getInstance() {
		if (fonc == null) {
			fonc = new FragmentOrderNotComment();
		}
		return fonc;
	}

	protected View mMainView;
	/**
	 * Application context taken in onAttach. The view setup, the toasts and the worker thread use
	 * it, so the fragment must be attached first.
	 */
	protected Context mContext;
	PullToRefreshListView lv_list;
	OrderListAdapter od;
	private EditText search_view;
	/**
	 * Read only when an InitThread is constructed. Every path that sets one flag clears the other.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;
	FragmentOrderNotComment mycontext = this;
	/**
	 * Live page counter. Each request keeps its own copy in reqPage.
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fonc = this;
		mMainView = inflater.inflate(R.layout.order_fragment_one, container,
				false);
		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
		// Both gestures run the same delayed task and differ only in label text.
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
				// && binds tighter than ||, so this fires on the search action or on an Enter key
				// press, but not on the key's release.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					isListviewNew = true;
					isListviewAdd = false;
					page = 1;
					new Thread(new InitThread()).start();
					handled = true;
				}
				return handled;
			}
		});
		// Starts with an empty adapter so the list renders before the first reply arrives.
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

		/**
		 * Runs on the main thread once the delay ends, and the scroll direction at that moment
		 * chooses reload or load-more.
		 */
		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			// Page and flags are updated before refreshData because InitThread captures page and
			// flags when it is created. Example: from page 1, three pull-ups fetch page 4 and
			// append it.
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

	// 待评价订单
	class InitThread implements Runnable {
		/**
		 * These initializers run when the InitThread is constructed, on the caller's thread. 1
		 * means replace, 2 means append, and 0 means neither flag was set.
		 */
		private final int reqMode = isListviewNew ? 1 : (isListviewAdd ? 2 : 0);
		/**
		 * Example: two quick pull-ups create threads for pages 2 and 3, and each reply is tagged
		 * with its own page.
		 */
		private final int reqPage = page;

		public void run() {
			try {
				String method = "myorder.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("stateid", "4");
				// The emptiness check uses the untrimmed text. The keyword that is sent is trimmed
				// and URL-encoded with the platform default charset.
				if (!search_view.getText().toString().equals("")) {
					params.put("keyword", URLEncoder.encode(search_view
							.getText().toString().trim()));
				}
				params.put("pagesize", "10");
				params.put("page", String.valueOf(reqPage));// 页码

				// Any exception, including one from this call, becomes a what 0 message carrying
				// the same snapshot.
				String ret = api.CallApi(method, params);
				Message message = new Message();// 只有message是可以被传递的，传入主线程去执行
				message.what = 1;// 网络执行成功
				// The snapshot travels on both success and failure, so the handler can roll back
				// the right page.
				message.arg1 = reqMode;
				message.arg2 = reqPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();// 只有message是可以被传递的，传入主线程去执行
				message.what = 0;// 网络执行失败
				message.arg1 = reqMode;
				message.arg2 = reqPage;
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
	 * Handles every fetch result on the looper of the thread that built the fragment.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Becomes true only when an append request got at least one order. An error code, an
			// empty page or an exception on a load-more leaves it false.
			boolean pageLoaded = false;
			try {
				// Stops the refresh indicator first so it ends on every outcome.
				lv_list.onRefreshComplete();// 点完刷新后恢复
				// 假如你有主页的什么的更新，可以放这个里面去，不过必须先把key的返回判断放到前面
				String getdata = (msg.getData().getString("MESSAGE_DATA"));
				// A failure does not return early, so its fault text goes on to the parser.
				// Whatever the parser does, the rollback after the catch still runs.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// 40008 shows the server message. 40007 swaps in a new empty adapter, and on a
				// load-more the page is also rolled back.
				if (cr.getCode().equals("40008")) {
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
						// The mode of the request decides. New data replaces
						// the list on a reload and is appended on a load-more.
						if (msg.arg1 == 1) {
							od.SetData(orders);
							od.notifyDataSetChanged();
						} else if (msg.arg1 == 2) {
							od.AddData(orders);
							od.notifyDataSetChanged();
							pageLoaded = orders != null && !orders.isEmpty();
						}
					} else {
						// A reply whose success field is not "true" shows its message. On a
						// load-more, the page is rolled back below.
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
			}
			// Undo the increment only if nothing newer has moved page. Example: a pull-up moves
			// page from 2 to 3 and page 3 comes back empty; page equals arg2 (3), so it returns to
			// 2. If a reload had meanwhile reset page to 1, then 1 is not 3 and nothing changes.
			if (msg.arg1 == 2 && !pageLoaded && page == msg.arg2) {
				page--;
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
	 * The new InitThread takes a snapshot of the flags and page as they are at this call.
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
