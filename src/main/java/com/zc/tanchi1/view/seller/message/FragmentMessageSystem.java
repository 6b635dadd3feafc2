/*
 * Shows a paged list of messages for the current shop in a pull-to-refresh list, with an edit mode
 * for selecting and removing rows. A pull in either direction runs GetDataTask. After a short wait
 * it chooses between restarting at page 1 and advancing the page, then starts InitThread. The
 * thread calls shop_msg.php with the session, shop and page values and posts the raw reply to
 * InitHandler, which parses it and either replaces or appends the adapter's data. The fields page,
 * isListviewNew and isListviewAdd are shared by these steps and must be set before InitThread
 * reads page. onAttach supplies the context and activity that onCreateView passes into the
 * adapter.
 */
package com.zc.tanchi1.view.seller.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.tanchi1.DataCenter.ConstantGloble;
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

public class FragmentMessageSystem extends Fragment implements MessageInterface {
	protected View mMainView;
	private PullToRefreshListView lv_list;
	/**
	 * True when the next reply should replace the list; isListviewAdd is true when it should be
	 * appended. InitHandler reads both.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;
	List<MyMessage> mymsgList;
	protected Context mContext;
	Activity activity;
	private MessageListAdapter ma;
	FragmentMessageSystem mycontext = this;
	/**
	 * Whether rows currently show their selection controls; only changeEditMode flips it.
	 */
	boolean isEdit = false;
	private boolean isFirstRun = true;
	/**
	 * Page number sent with a page size of 20. It is reset to 1 on pull-down, incremented on
	 * pull-up and decremented again when a pull-up load fails.
	 */
	int page = 1;
	/**
	 * Passed with every SetEditVisible call and never changed here.
	 */
	private int pageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_one_pull, container,
				false);

		lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The same timestamp label is reused in both branches below, with a different
				// prefix in each.
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新
				if (lv_list.isScrollingUp() == false) {
					lv_list.getLoadingLayoutProxy()
							.setRefreshingLabel("正在刷新");// 刷新时
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");// 下拉可以刷新
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					new GetDataTask().execute();
				} else {// 上拉加载更多
					lv_list.getLoadingLayoutProxy()
							.setRefreshingLabel("正在刷新");// 刷新时
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");// 下拉可以刷新
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					new GetDataTask().execute();

				}
			}
		});
		// BOTH lets the list be pulled from the top and from the bottom, so either branch above
		// can fire.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);

		// The list starts empty, so onResume's size check hides the edit control before any data
		// arrives. The adapter holds this same list instance.
		mymsgList = new ArrayList<MyMessage>();
		ma = new MessageListAdapter(mContext, mymsgList, this.activity);
		lv_list.setAdapter(ma);
		return mMainView;
	}

	/**
	 * Runs the API call on a new thread; its result comes back through InitHandler.
	 */
	private void refreshData() {
		new Thread(new InitThread()).start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is kept for toasts and strings, and the activity is kept
		// separately for resources and navigation in the adapter.
		mContext = activity.getApplicationContext();
		this.activity = activity;
	}

	/**
	 * toast--用于提示
	 */
	private boolean toast(String prompt_content) {
		// Shows a long toast and returns true. A null prompt shows nothing and returns false.
		boolean returnValue = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume starts at page 1 in replace mode; later resumes keep the paging state.
		if (this.isFirstRun) {
			this.isListviewNew = true;
			this.isListviewAdd = false;
			this.page = 1;
		}
		// The edit control is shown only when the list already holds messages.
		if (this.mymsgList.size() > 0) {
			ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE,
					this.pageIndex);
		} else {
			ActivityMessageMain.getInstance().SetEditVisible(View.GONE,
					this.pageIndex);
		}

		// Only the first resume loads data; later loads come from pulls or reload().
		if (this.isFirstRun) {
			new Thread(new InitThread()).start();
			this.isFirstRun = false;
		}
	}

	@Override
	public void changeEditMode() {
		// Takes the adapter's current list so the flags are set on the rows that are actually
		// displayed.
		mymsgList = ma.getData();
		if (mymsgList != null) {
			// isEdit flips before the loops, so the mode follows every toggle even with an empty list.
			if (isEdit) {
				isEdit = false;
				for (int i = 0; i < mymsgList.size(); i++) {
					mymsgList.get(i).setEdit(isEdit);
					mymsgList.get(i).setChecked(false);

					// A fresh adapter and setAdapter make every row call getView again, so each
					// row redraws with its new edit flag.
					ma = new MessageListAdapter(
							this.mContext, mymsgList, this.activity);
					ma.notifyDataSetChanged();
					lv_list.setAdapter(ma);
				}

			} else {
				isEdit = true;
				for (int i = 0; i < mymsgList.size(); i++) {
					mymsgList.get(i).setEdit(isEdit);

					ma = new MessageListAdapter(
							this.mContext, mymsgList, this.activity);
					ma.notifyDataSetChanged();
					lv_list.setAdapter(ma);
				}
			}
		}
	}

	@Override
	public List<MyMessage> getCheckItems() {
		// Collects the checked rows in list order; the result is empty when none are checked.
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
		// Ids are compared after api.formatId on both sides. Matches are removed from the
		// adapter's list, which is then shown through a new adapter.
		mymsgList = ma.getData();
		for (int i = 0; i < list.size(); i++) {
			String removedId = api.formatId(list.get(i).getId());
			for (int j = 0; j < mymsgList.size(); j++) {
				String iid = api.formatId(mymsgList.get(j).getId());
				if (removedId.equals(iid)) {
					mymsgList.remove(j);
				}
			}
		}
		ma = new MessageListAdapter(this.mContext,
				mymsgList, this.activity);
		ma.notifyDataSetChanged();
		lv_list.setAdapter(ma);
	}

	// 负责添加新数据
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		/**
		 * Waits about one second and returns null; onPostExecute does not use the result.
		 */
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
			// The page is chosen at completion. A pull-down resets to page 1 in replace mode; a
			// pull-up adds one (page 2 becomes 3) in append mode.
			if (lv_list.isScrollingUp() == false) {// 下拉刷新
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
			} else {// 上拉加载更多
				isListviewAdd = true;
				isListviewNew = false;
				page++;
			}
			refreshData();
			super.onPostExecute(list);
		}
	}

	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "shop_msg.php";
				// A LinkedHashMap keeps the parameters in insertion order. page is read when the
				// thread runs, so it reflects what onPostExecute set just before.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				params.put("typeid", "1");
				params.put("pagesize", "20");
				params.put("page", String.valueOf(page));

				// Any exception, including one from CallApi, goes to the catch, which posts what 0
				// with the network-error text in place of a reply.
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				}

				Message message = new Message();
				// what 1 marks a raw server reply for the handler to parse.
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						mContext.getString(R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The refresh animation and loading dialog are stopped first, so they end even if
				// parsing below throws.
				lv_list.onRefreshComplete();// 实现停止刷新效果
				LoadDialog.dismiss();

				String getdata = msg.getData().getString("MESSAGE_DATA");

				// After this toast the error text still goes to the JSON parser; the catch below
				// stays silent for that case (what 0).
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					// A failed pull-up undoes its page++, so the next pull-up asks for the same
					// page again: page 3 fails, goes back to 2, and the next pull-up requests 3.
					if (isListviewAdd) {
						page--;
					}
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					// 尚未绑定小店
					toast(cr.getMessage());
				}
				// Checked independently of the 40008 check above. For 40007 the adapter gets a new
				// empty list and the edit control is hidden.
				if (cr.getCode().equals("40007")) {
					mymsgList = new ArrayList<MyMessage>();
					ma.setData(mymsgList);
					ma.notifyDataSetChanged();
					ActivityMessageMain.getInstance().SetEditVisible(
							View.GONE, pageIndex);
				} else if (cr.getSuccess().equals("true")) {
					// TypeToken carries the generic element type so Gson can build MyMessage
					// objects.
					Type type = new TypeToken<List<MyMessage>>() {
					}.getType();
					mymsgList = (List<MyMessage>) cr.getDataFromJson(type);
					ActivityMessageMain.getInstance().SetEditVisible(
							View.VISIBLE, pageIndex);

					// In replace mode the adapter takes the parsed page as its list; otherwise
					// AddData appends the page to the list the adapter already holds.
					if (isListviewNew) {
						ma.setData(mymsgList);
						ma.notifyDataSetChanged();
					} else {
						ma.AddData(mymsgList);
						ma.notifyDataSetChanged();
					}
				} else {

					toast(cr.getMessage());
				}
			} catch (Exception ex) {
				// what 0 already showed its toast above, so only parse failures of real replies
				// are reported here.
				if (msg.what != 0) {
					toast(mContext.getString(R.string.internet_fault));
				}
			}
		}
	};

	@Override
	public void reload() {
		// Fetches the current page with the current replace or append flags; page is not reset.
		new Thread(new InitThread()).start();
	}

	@Override
	public List<MyMessage> getMessageList() {
		// Returns the fragment's field. After an append this holds only the last fetched page; the
		// full list is ma.getData().
		return this.mymsgList;
	}

}
