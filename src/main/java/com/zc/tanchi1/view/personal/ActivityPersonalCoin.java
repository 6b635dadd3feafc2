/*
 * Shows the signed-in user's coin total, a remark and a paged list of coin records fetched from
 * mycoin.php. onCreate shows a loading dialog and starts InitThread for page 1. InitThread calls
 * the API off the main thread and posts the raw reply, or an error text, to InitHandler.
 * InitHandler then updates the two text views and the CoinAdapter on the main thread. Pulling at
 * the end of the list runs GetDataTask, which waits, advances page and starts InitThread again.
 * page and the two flags are shared by these steps, and a failed load-more steps page back so the
 * same page is asked for next time.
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
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CoinDetail;
import com.zc.tanchi1.common.CoinList;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityPersonalCoin extends MyBaseActivity {
	/**
	 * Replaced by a fresh empty adapter when the server answers 40007, so later setData/AddData
	 * calls go to that new one.
	 */
	CoinAdapter adapter;
	private TextView tv_coin;
	private TextView tv_desc;
	PullToRefreshListView lv_list;
	ActivityPersonalCoin myContext = this;
	/**
	 * One-based page number sent as the page parameter. For example, a pull raises it from 1 to 2,
	 * and a failed reply lowers it back to 1.
	 */
	int page = 1;
	/**
	 * isListviewAdd marks the current request as a load-more whose page step is undone on failure.
	 * isListviewNew makes results replace the list instead of appending. Both start false, so the
	 * first load appends onto the empty adapter.
	 */
	boolean isListviewAdd, isListviewNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_coin);
		lv_list = (PullToRefreshListView) this.findViewById(R.id.list);
		lv_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(myContext, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
				lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
				lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
				// 设置提示
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
				// Nothing is fetched here; GetDataTask advances page after its delay and then
				// starts the real request.
				new GetDataTask().execute();
			}

		});
		// Only a pull past the end triggers onRefresh, so every refresh on this screen is a
		// load-more of the next page.
		lv_list.setMode(Mode.PULL_FROM_END);

		tv_coin = (TextView) this.findViewById(R.id.tv_coin);
		tv_desc = (TextView) this.findViewById(R.id.tv_desc);
		// Placeholders until the first successful reply sets the real coin total and remark.
		tv_coin.setText("0.00");

		tv_desc.setText("\n");
		adapter = new CoinAdapter(myContext, new ArrayList<CoinDetail>(), this);
		adapter.notifyDataSetChanged();
		lv_list.setAdapter(adapter);
		LoadDialog.show(myContext);
		new Thread(new InitThread()).start();
	}

	private void refreshData() {
		new Thread(new InitThread()).start();
	}

	/**
	 * Built on the main thread, so it runs on the main looper and every view change from
	 * InitThread's replies happens there. The reply text travels under MESSAGE_DATA, with what 1
	 * for a returned call and 0 for a thrown one.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				lv_list.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 means the request threw. The error text is shown and handling stops there.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					if (isListviewAdd) {
						page -= 1;
					}
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A 40008 message is shown here, and the failure branch below skips it so it is
				// toasted only once.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				}
				// 40007 empties the list by installing a new adapter, but still shows the coin
				// total and remark from the reply before returning.
				if (cr.getCode().equals("40007")) {
					Type type = new TypeToken<CoinList>() {
					}.getType();
					CoinList list = cr.getDataFromJson(type);
					List<CoinDetail> items = new ArrayList<CoinDetail>();
					adapter = new CoinAdapter(myContext, items, myContext);
					lv_list.getRefreshableView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
					tv_coin.setText(list.getCoin());
					tv_desc.setText(list.getRemark());
					return;
				} else {
					// If getSuccess() returns null, this call throws and the catch below handles
					// it.
					if (cr.getSuccess().equals("true")) {

						Type type = new TypeToken<CoinList>() {
						}.getType();
						CoinList list = cr.getDataFromJson(type);
						tv_coin.setText(list.getCoin());
						tv_desc.setText(list.getRemark());
						if (isListviewNew) {
							adapter.setData(list.getList());
							adapter.notifyDataSetChanged();
						} else {
							adapter.AddData(list.getList());
							adapter.notifyDataSetChanged();
						}

					} else {
						if (!cr.getCode().equals("40008")) {
							toast(cr.getMessage());
						}
						// A failed load-more puts page back, so the next pull asks for the same
						// page again.
						if (isListviewAdd) {
							page -= 1;
						}
					}
				}

			} catch (Exception e) {
				if (isListviewAdd) {
					page -= 1;
				}
				toast(getString(R.string.internet_fault));
			}

		}
	};

	/**
	 * page is read when run() executes, so the value set just before the thread starts is the one
	 * sent. Any exception from the call becomes a what-0 message with the network-fault text.
	 */
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "mycoin.php";
				// LinkedHashMap keeps insertion order, so the parameters reach CallApi in this
				// order, with 20 rows per page.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("pagesize", "20");
				params.put("page", page + "");

				String ret = api.CallApi(method, params);
				Log.d("debug", ret);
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

	/**
	 * Only delays; its null result is ignored, and the real work happens in onPostExecute on the
	 * main thread.
	 */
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
			// Marks this request as a load-more and advances the page before fetching, so page 1
			// becomes 2.
			isListviewAdd = true;
			isListviewNew = false;
			page += 1;
			refreshData();
			super.onPostExecute(list);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
