/*
 * Lists the user's favourites returned by myfav.php with typeid 2, 20 per page, in a list that can
 * be pulled at either end. onCreate loads page 1 through InitThread. InitThread posts the raw
 * reply or an error text to InitHandler, which parses MyFav items into FavStoreAdapter, either
 * replacing or appending them. Each pull runs GetDataTask: after one second it either resets page
 * to 1 for a reload or advances it for a load-more, then starts InitThread. page and the two flags
 * carry that choice from the task to the handler, and onResume removes a row whose id was left in
 * DataCenter.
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

public class ActivityPersonalFavFood extends MyBaseActivity {
	/**
	 * Reassigned to an empty adapter on a 40007 reply; removefood in onResume goes to the current
	 * one.
	 */
	FavStoreAdapter adapter;
	PullToRefreshListView lv_list;
	ActivityPersonalFavFood myContext = this;
	/**
	 * One-based page sent as the page parameter. A reload sets it to 1, and a load-more goes from
	 * 2 to 3, returning to 2 if that reply fails.
	 */
	int page = 1;
	/**
	 * isListviewNew makes a reply replace the rows, and isListviewAdd lets a failure undo the page
	 * step. Both start false, so the first reply is appended to the empty adapter.
	 */
	boolean isListviewAdd, isListviewNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_fav);
		lv_list = (PullToRefreshListView) this.findViewById(R.id.fav_listview);

		lv_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(myContext, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Both branches install the same labels and start GetDataTask; only the last-time
				// label wording differs. Reload versus load-more is decided later in
				// onPostExecute.
				if (!lv_list.isScrollingUp()) {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					// 设置提示
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
					new GetDataTask().execute();
				} else {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					// 设置提示
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					new GetDataTask().execute();
				}

			}

		});
		// Pulling at either end triggers onRefresh.
		lv_list.setMode(Mode.BOTH);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("收藏的菜品");
		adapter = new FavStoreAdapter(myContext, new ArrayList<MyFav>(), this);
		adapter.notifyDataSetChanged();
		lv_list.setAdapter(adapter);
		// Dismissed at the top of InitHandler, for success and failure alike.
		LoadDialog.show(myContext);
		new Thread(new InitThread()).start();
	}

	private void refreshData() {
		new Thread(new InitThread()).start();
	}

	/**
	 * Created on the main thread, so InitThread's messages are handled where views may be touched.
	 * The MESSAGE_DATA key is shared with InitThread.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				lv_list.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// A failed request's text is shown, a load-more page step is undone, and nothing
				// is parsed.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					if (isListviewAdd) {
						page -= 1;
					}
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// The 40008 message is toasted here, and the failure branch below skips it so it
				// is shown once.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				}
				// 40007 clears the list by installing a new empty adapter. The else below keeps
				// parsing from running, so no return is needed.
				if (cr.getCode().equals("40007")) {
					List<MyFav> items = new ArrayList<MyFav>();
					adapter = new FavStoreAdapter(myContext, items, myContext);
					lv_list.getRefreshableView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<List<MyFav>>() {
						}.getType();
						List<MyFav> list = cr.getDataFromJson(type);

						// A reload replaces the rows; a load-more appends them, as does the first
						// load, since neither flag is set then.
						if (isListviewNew) {
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						} else {
							adapter.AddData(list);
							adapter.notifyDataSetChanged();
						}

					} else {
						// A failed load-more steps page back, so the next pull requests the same
						// page.
						if (isListviewAdd) {
							page -= 1;
						}
						if (!cr.getCode().equals("40008")) {
							toast(cr.getMessage());
						}
					}
				}

			} catch (Exception e) {

			}

		}
	};

	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myfav.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// Only typeid differs from the request on the favourite-chidan screen, which sends
				// 5.
				params.put("typeid", "2");
				params.put("pagesize", "20");
				params.put("page", page + "");

				String ret = api.CallApi(method, params);
				Message message = new Message();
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

	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			// isScrollingUp() is read after the one-second wait. False resets to page 1 with
			// replacement; true advances the page with appending.
			if (!lv_list.isScrollingUp()) {
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
			} else {
				isListviewAdd = true;
				isListviewNew = false;
				page += 1;
			}
			refreshData();
			super.onPostExecute(list);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending food id is removed from the adapter, then cleared so the same row is not
		// removed again on the next resume. The id is compared with equals, so it must be
		// non-null.
		String id = DataCenter.getInstance().getFavfoodid();
		if (!id.equals("")) {
			adapter.removefood(id);
		}
		DataCenter.getInstance().setFavfoodid("");
	}
}
