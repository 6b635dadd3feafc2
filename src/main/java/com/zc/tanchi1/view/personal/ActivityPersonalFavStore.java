/*
 * Shows the signed-in user's favourite shops as a paged list that can be pulled down to reload or
 * pulled up to load more. Each pull starts GetDataTask, which waits a second and then, on the UI
 * thread, sets the page number and the replace-or-append flags before starting InitThread.
 * InitThread calls myfav.php on a worker thread with typeid 1 and twenty items per page, and posts
 * either the raw reply or a network-fault text to InitHandler. InitHandler parses the reply on the
 * main thread and fills, extends or empties the adapter, undoing the page step when a load-more
 * fails. onResume drops one shop id left in DataCenter.
 */
package com.zc.tanchi1.view.personal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class ActivityPersonalFavStore extends MyBaseActivity {
	ActivityPersonalFavStore myContext = this;
	/**
	 * GetDataTask sets these two flags together: isListviewNew makes the next reply replace the
	 * list, and isListviewAdd marks a load-more. Both start false, so the first load from onCreate
	 * takes the append path into an empty list.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;
	/**
	 * This is the 1-based page sent to the API. A pull-down resets it to 1, a pull-up adds 1, and
	 * a failed load-more takes the 1 back off.
	 */
	int page = 1;
	private PullToRefreshListView lv_list;
	FavStoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_fav);

		lv_list = (PullToRefreshListView) findViewById(R.id.fav_listview);
		lv_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(myContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The two branches set the same labels and start the same task. Only the prefix of
				// the last-updated text differs (update time for a pull-down, load time for a
				// pull-up), and it overwrites the bare label set just above.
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
		// BOTH turns on pull-down and pull-up, so the direction test in GetDataTask can see either
		// gesture.
		lv_list.setMode(Mode.BOTH);

		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("收藏的店铺");

		adapter = new FavStoreAdapter(myContext, new ArrayList<MyFav>(), this);
		adapter.notifyDataSetChanged();
		lv_list.setAdapter(adapter);

		// InitHandler dismisses this dialog on every reply, whether it is data or a fault.
		LoadDialog.show(myContext);
		new Thread(new InitThread()).start();

	}

	private void refreshData() {
		new Thread(new InitThread()).start();
	}

	/**
	 * The handler is built as a field while the activity is constructed, so it is tied to the main
	 * thread's looper and can touch the list and adapter, which InitThread's worker thread must
	 * not do.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The pull spinner is stopped first, so it ends on every outcome, including a
				// parse error that the empty catch below swallows.
				lv_list.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// On what == 0 the text is the network-fault string. It is shown and not parsed, and
				// a pull-up gives back its page.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					if (isListviewAdd) {
						page--;
					}
					return;
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				}

				// For 40007 a new empty adapter is swapped in rather than clearing the old one.
				// The adapter field now points at it, so later replies fill this new adapter.
				if (cr.getCode().equals("40007")) {
					List<MyFav> items = new ArrayList<MyFav>();
					adapter = new FavStoreAdapter(myContext, items,
							ActivityPersonalFavStore.this.myContext);
					lv_list.getRefreshableView()
							.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<List<MyFav>>() {
					}.getType();
					List<MyFav> list = cr.getDataFromJson(type);
					// Example: page 2 is shown and the user pulls up, so page becomes 3 and
					// isListviewNew is false. The returned items are then appended after the
					// earlier pages.
					if (isListviewNew) {
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} else {
						adapter.AddData(list);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Example: page 2 is shown and a pull-up makes it 3. If the reply fails, page
					// drops back to 2, so the next pull-up asks for 3 again.
					if (isListviewAdd) {
						page--;
					}
					// A 40008 message was already toasted above, so it is not shown twice.
					if (!cr.getCode().equals("40008")) {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * The background step only sleeps a second and returns null. The real work happens in
	 * onPostExecute on the UI thread, which picks the page and starts the fetch.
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
			// The direction reported by the list decides whether this is a fresh reload from page
			// 1 or a load of the next page.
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
	 * run reads page when it starts on its worker thread. Any exception, including one from
	 * CallApi, becomes a what 0 message, so InitHandler always gets exactly one reply per run.
	 */
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myfav.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", "1");
				params.put("pagesize", "20");
				params.put("page", page + "");
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// what 1 only means a reply arrived. The server can still report failure inside
				// it, and InitHandler checks for that.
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
		// A non-empty shop id stored in the shared DataCenter is removed from the adapter without
		// reloading. The id is then cleared so the next resume does not act on it again.
		String id = DataCenter.getInstance().getFavshopid();
		if (!id.equals("")) {
			adapter.removeshop(id);
		}
		DataCenter.getInstance().setFavshopid("");
	}
}
