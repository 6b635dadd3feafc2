/*
 * Shows the users the signed-in user follows as a paged list that can be pulled down to reload or
 * pulled up to load more. It uses the same myfav.php call as the shop list, but with typeid 6, and
 * shows the results through FavStoreAdapter. A pull runs GetDataTask, which after a one-second
 * wait sets page and the replace-or-append flags on the UI thread and starts InitThread.
 * InitThread fetches on a worker thread and posts the reply, or a network-fault text, to
 * InitHandler. InitHandler parses on the main thread, then replaces, appends or empties the list
 * and undoes the page step when a load-more fails.
 */
package com.zc.tanchi1.view.personal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyFav;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityPersonalFavUser extends MyBaseActivity {
	ActivityPersonalFavUser myContext = this;
	/**
	 * These flags are set only in GetDataTask and both start false, so the first load from
	 * onCreate appends into the empty adapter instead of replacing it.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;
	/**
	 * This is the 1-based page requested. It is reset to 1 on pull-down, raised by 1 on pull-up,
	 * and lowered again if that load-more fails.
	 */
	int page = 1;
	private PullToRefreshListView lv_list;
	FavStoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_fav);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("关注的用户");

		lv_list = (PullToRefreshListView) findViewById(R.id.fav_listview);
		lv_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(myContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both branches differ only in the last-updated prefix (update time for a
				// pull-down, load time for a pull-up). That prefix replaces the plain label set
				// just above, and both branches start the same task.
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
		// BOTH allows pulling from the top and the bottom, which gives GetDataTask the two
		// directions it tells apart.
		lv_list.setMode(Mode.BOTH);

		adapter = new FavStoreAdapter(myContext, new ArrayList<MyFav>(), this);
		adapter.notifyDataSetChanged();
		lv_list.setAdapter(adapter);

		// The loading dialog shown before the first fetch is dismissed by InitHandler whatever the
		// reply is.
		LoadDialog.show(myContext);
		new Thread(new InitThread()).start();

	}

	private void refreshData() {
		new Thread(new InitThread()).start();
	}

	/**
	 * The handler is created as a field on the main thread, so handleMessage runs there and may
	 * update the list that InitThread cannot touch.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The spinner is stopped and the dialog closed before any parsing, so both end
				// even if parsing throws into the empty catch below.
				lv_list.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					if (isListviewAdd) {
						// A network fault on a load-more gives back its page. Example: page 3
						// becomes 2 again, so the retry asks for 3.
						page--;
					}
					return;
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// This ends handling. The 40007 and success checks below do not run.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
					if (isListviewAdd) {
						page--;
					}
				} else if (cr.getCode().equals("40007")) {
					List<MyFav> items = new ArrayList<MyFav>();
					adapter = new FavStoreAdapter(myContext, items,
							ActivityPersonalFavUser.this.myContext);
					lv_list.getRefreshableView()
							.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<List<MyFav>>() {
					}.getType();
					List<MyFav> list = cr.getDataFromJson(type);
					// After a pull-down page is 1 and the list is replaced. After a pull-up the
					// new page's items are added after those already shown.
					if (isListviewNew) {
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} else {
						adapter.AddData(list);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any other failure is shown to the user. A failed load-more also has its page
					// step undone.
					toast(cr.getMessage());
					if (isListviewAdd) {
						page--;
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * doInBackground only waits a second and returns null. onPostExecute then sets the direction
	 * state on the UI thread and triggers the fetch.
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
			// A pull-down means a fresh list from page 1, and a pull-up means the next page
			// appended.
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
			super.onPostExecute(list);
		}
	}

	/**
	 * The request runs off the main thread and reads page as it is at that moment. Any exception
	 * is turned into a what 0 message carrying the network-fault text.
	 */
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myfav.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", "6");
				params.put("pagesize", "20");
				params.put("page", page + "");
				String ret = api.CallApi(method, params);
				// The raw reply is logged, tagged with this class name and the method, only when
				// the debug flag is on.
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				}
				Message message = new Message();
				// what 1 tells InitHandler to parse the reply. Whether the call succeeded is
				// decided from the parsed response.
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				myContext.InitHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				myContext.InitHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A shop id left in DataCenter is removed from this list's adapter without a reload. It is
		// then cleared, so a later resume does not repeat the removal.
		String id = DataCenter.getInstance().getFavshopid();
		if (!id.equals("")) {
			adapter.removeshop(id);
		}
		DataCenter.getInstance().setFavshopid("");
	}
}
