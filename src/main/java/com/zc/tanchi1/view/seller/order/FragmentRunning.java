/*
 * Lists seller orders from shop_order.php with stateid "2" in a pull-to-refresh list with a
 * keyword search box, one page at a time. Pulling down, searching, reload() and the first onResume
 * reset page to 1 and set isListviewNew, so the results replace the rows. Pulling up goes through
 * GetDataTask, which sets isListviewAdd and advances page, so the results are appended. Each fetch
 * runs InitThread on a plain background thread, which posts the raw reply to InitHandler.
 * requestSeq tags each request so the handler applies only the newest reply.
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
import android.util.Log;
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
import com.zc.tanchi1.DataCenter.ConstantGloble;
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

public class FragmentRunning extends Fragment {

	protected Context mContext;
	protected View mMainView;
	/**
	 * InitThread reaches InitHandler through this reference.
	 */
	FragmentRunning mycontext = this;
	private boolean isFirstRun = true;
	int page = 1;
	/**
	 * Incremented each time an InitThread is constructed; InitHandler compares it with msg.arg1 to
	 * drop replies from requests that were superseded.
	 */
	int requestSeq = 0;
	Activity activityContext;
	/**
	 * onCreateView rebinds this to the fragment whose view exists, and onDestroy clears it only if
	 * it still points here.
	 */
	public static FragmentRunning instance;

	PullToRefreshListView lv_list;
	private TextView search_view;
	OrderListAdapter od;
	/**
	 * A fragment created here has no view yet, so refreshData and reload do nothing until
	 * onCreateView runs.
	 */
	public static FragmentRunning getInstance() {
		if (instance == null) {
			instance = new FragmentRunning();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		// refreshData and reload check this flag because InitThread reads search_view, which
		// exists only after inflation.
		isInited = true;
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
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both branches start GetDataTask and differ only in the label text; GetDataTask
				// checks isScrollingUp again to choose the page and the mode.
				if (!lv_list.isScrollingUp()) {
					// 顶部加载最新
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
		// BOTH allows pulls at the top and at the bottom, so this one listener handles both
		// refresh and load-more.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		search_view = (EditText) mMainView
		.findViewById(R.id.search_view);
		
		search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the IME search action or a hardware Enter key-down; event can be null
				// for IME actions, so it is checked before use.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					isListviewNew = true;
					isListviewAdd = false;
					page = 1;
					new Thread(new InitThread()).start();
					return true;
				}
					
				return false;
			}
		});
		
		// Binds an empty adapter so the list has one before the first reply arrives.
		List<SellerOrder> items = new ArrayList<SellerOrder>();
        od = new OrderListAdapter(mContext, items,activityContext);
		lv_list.setAdapter(od);
		od.notifyDataSetChanged();

		

		return mMainView;
	}

	/**
	 * Keeps page and the mode flags as they are; callers such as GetDataTask set them first.
	 */
	public void refreshData() {
		if(isInited)
		  new Thread(new InitThread()).start();
	}
	public void reload(){
		if(isInited){
			isListviewNew = true;
			isListviewAdd = false;
			page = 1;
			new Thread(new InitThread()).start();
		}	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is used for toasts and strings, and the activity is handed to
		// the adapter.
		mContext = activity.getApplicationContext();
		this.activityContext = activity;
	}

	/**
	 * Shows a long toast and returns true, or returns false and shows nothing when prompt_content
	 * is null.
	 */
	private boolean toast(String prompt_content) {
		Toast tt = null;
		boolean ret = false;
		if (prompt_content != null) {
			if (tt == null) {

				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			ret = true;
		}
		return ret;
	}

	boolean isListviewAdd;
	boolean isListviewNew;
	boolean isInited = false;
	

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {

			try {
				// Simulates a background job.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {

			// Example: with page at 2, a pull up makes it 3 and appends the rows; a pull down
			// resets it to 1 and replaces them.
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
	 * what is 1 for a server reply and 0 when InitThread threw, and MESSAGE_DATA holds the reply
	 * or the error text.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The spinner stops for every reply, stale ones included, because this runs before
				// the sequence check.
				lv_list.onRefreshComplete();
				// Example: two quick searches create requests 3 and 4; if the reply for 3 arrives
				// after requestSeq reached 4, it is ignored.
				if (msg.arg1 != requestSeq)
					return;
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					// Undoes the page++ of a failed load-more, so the next pull up asks for the
					// same page again.
					if (isListviewAdd) page--;
				}

				// On a what 0 message this parses the error text; if that throws, the catch stays
				// silent because a toast was already shown.
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
					return;
				}
				// This code replaces the adapter with a new empty one, which clears the list.
				if (cr.getCode().equals("40007")) {
					List<SellerOrder> items = new ArrayList<SellerOrder>();
			        od = new OrderListAdapter(mContext, items,activityContext);
					lv_list.getRefreshableView().setAdapter(od);
					od.notifyDataSetChanged();
					return;
				}

				if (cr.getSuccess().equals("true")) {

					Type type = new TypeToken<List<SellerOrder>>() {
					}.getType();

					List<SellerOrder> orders = (List<SellerOrder>) cr
							.getDataFromJson(type);
					// When neither flag is set, the parsed orders are discarded.
					if (isListviewNew) {

						od.SetData(orders);
						od.notifyDataSetChanged();
					} else if (isListviewAdd) {
						od.AddData(orders);
						od.notifyDataSetChanged();
					}
					return;
				} else {
					// some error happend
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (msg.what != 0)
					toast(mContext.getString(R.string.internet_fault));
			}
		}
	};

	@Override
	public void onResume() {
		// Only the first resume resets to page 1 in replace mode and fetches. Later
		// resumes keep the current rows and page until a refresh or reload.
		super.onResume();
		if (isFirstRun == true) {
			this.isListviewNew = true;
			this.isListviewAdd = false;
			page = 1;
			new Thread(new InitThread()).start();
			isFirstRun = false;
		}

	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	class InitThread implements Runnable {
		/**
		 * Set when the Runnable is constructed on the caller's thread, so requestSeq has advanced
		 * before the request starts.
		 */
		final int seq = ++requestSeq;

		@Override
		public void run() {
			try {
				String method = "shop_order.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("stateid", "2");
				// The keyword is sent only when the box is not exactly empty; it is trimmed and
				// URL-encoded with the platform default charset.
				if (!search_view.getText().toString()
						.equals("")) {
					params.put("keyword",
							URLEncoder.encode(search_view.getText()
									.toString().trim()));
				}
				params.put("pagesize", "20");
				params.put("page", String.valueOf(page));

				// Any exception in this block, including one from CallApi, becomes a what 0
				// message carrying the internet_fault text.
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);

				Message message = new Message();
				message.what = 1;// handle will get this "what"
				message.arg1 = seq;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);

			} catch (Exception e) {

				Message message = new Message();
				message.what = 0;// handle will get this "what"
				message.arg1 = seq;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						mContext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}

	}

}
