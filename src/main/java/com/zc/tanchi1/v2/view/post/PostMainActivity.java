/*
 * Shows a pull-to-refresh list of posts with two tabs, chosen by SelectColumn: FAXIAN loads pages
 * from home.php and DINGYUE loads pages from friend.php. Each fetch runs on a plain worker thread,
 * which posts the raw response to a Handler on the main thread; that handler parses it and either
 * replaces or appends list rows. Paging state (page/page2, the New/Add flags and itemcount) is
 * shared between the refresh listener, GetDataTask, the worker threads and the handlers. Tapping a
 * row loads that post's detail and opens PostDetailV2Activity, and a static instance lets other
 * screens remove or edit rows here.
 */
package com.zc.tanchi1.v2.view.post;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.widgets.ScrollImage;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostMainActivity extends MyBaseActivity {
	public static final int DINGYUE = 0;
	public static final int FAXIAN = 1;
	/**
	 * Set in onCreate and cleared in onDestroy, so the static helpers below act only while this
	 * screen is alive.
	 */
	static PostMainActivity instance;
	Activity activity;
	PostMainActivity mycontext = this;
	DisplayImageOptions options;
	String itemid, typeid, itemmid;
	/**
	 * Starts on FAXIAN, so onCreate's refreshData loads home.php first.
	 */
	public int SelectColumn = 1;
	private PullToRefreshListView lv_post;
	List<Map<String, Object>> items_faxian, items_dingyue;
	PostAdapter adapter;
	/**
	 * page and pagesize are sent by HomeThread, page2 and pagesize2 by FriendThread; itemcount is
	 * the row count of the last successful response.
	 */
	int page = 1, pagesize = 20, page2 = 1,pagesize2 = 20, itemcount = 0;
	/**
	 * Only one flag of each pair is true at a time: New replaces the rows, Add appends them. The
	 * unsuffixed pair belongs to FAXIAN and the suffix-2 pair to DINGYUE.
	 */
	boolean isListviewNew, isListviewAdd, isListviewNew2, isListviewAdd2;
	private ScrollImage scrollImage;
	private View v_1, v_2;
	/**
	 * Receives the upload progress from SendMoodThread's multi-bitmap call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case api.UPLOAD_PROGRESS:
				Integer x=(Integer)msg.obj;
				// Once progress reaches 100, the shared post params and bitmaps in DataCenter are
				// cleared so they are not sent again.
				if(x>=100){
					DataCenter.getInstance().getParam().clear();
					DataCenter.getInstance().getBitmaps().clear();
				}
				
				Log.d("priter", x+"---");
				break;

			}

		}

	};
	/**
	 * Returns the same static instance as getInstance_2, typed as the base activity.
	 */
	public static MyBaseActivity getInstance() {
		return getInstance_2();
	}

	public static PostMainActivity getInstance_2() {
		return instance;
	}

	// 从列表里删除
	public static void removeItem(String itemid) {
		// When the screen is not alive, the call does nothing.
		if (instance != null) {

			instance.adapter.removeItem(itemid);
		}
	}

	// 在列表里修改
	public static void motifyItem(String itemid, Map<String, Object> map) {
		if (instance != null) {
			instance.adapter.motifyItem(itemid, map);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_main_v2);

		this.activity = this;
		// Writes the static field, which removeItem and motifyItem use to reach this adapter.
		this.instance = this;

		new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// This list is handed to the first adapter; HomeHandler later points items_faxian at each
		// replacement page.
		items_faxian = new ArrayList<Map<String, Object>>();

		v_1 = findViewById(R.id.v_1);
		v_2 = findViewById(R.id.v_2);
		lv_post = (PullToRefreshListView) findViewById(R.id.lv_post);
		lv_post.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						PostMainActivity.this.mycontext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both branches start the same GetDataTask; the condition only chooses which
				// last-time label is shown, based on the direction and on whether the last page
				// came back full (itemcount at least pagesize).
				if (!lv_post.isScrollingUp()
						&& pagesize <= itemcount) {
					lv_post.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					new GetDataTask().execute();
				} else {
					lv_post.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					new GetDataTask().execute();
				}

			}
		});
		// Both ends can be pulled, so GetDataTask uses isScrollingUp to tell a pull-down reload
		// from a pull-up next page.
		lv_post.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new PostAdapter(this, items_faxian, PostMainActivity.this);
		lv_post.setAdapter(adapter);
		lv_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item;
				// 列表有一个头部视图，位置要减一
				if (SelectColumn == FAXIAN) {
					item = items_faxian.get(position - 1);
				} else {
					item = items_dingyue.get(position - 1);
				}
				// Stored in fields because PostDetailThread reads them after it starts; they must
				// be set before the thread is created.
				itemid = api.formatId(item.get("id") + "");
				typeid = api.formatId(item.get("typeid") + "");

				LoadDialog.show(PostMainActivity.this.mycontext);
				new Thread(new PostDetailThread()).start();
			}
		});
		// Both tabs begin in replace mode, so the first response for each tab fills the list
		// instead of appending.
		isListviewNew = true;
		isListviewNew2 = true;
		refreshData();

	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static field, so the field is cleared
		// only if it still points to this one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Uses the default display's width in pixels, through the older Display API.
		return display.getWidth();
	}

	public void refreshData() {
		// The dialog is dismissed by the handler that receives the result.
		LoadDialog.show(PostMainActivity.this.mycontext);
		if (SelectColumn == FAXIAN) {
			new Thread(new HomeThread()).start();
		} else {
			new Thread(new FriendThread()).start();
		}
	}
	// 刷新list UI
		public void refreshUI() {
			// Forces the FAXIAN tab in replace mode and refetches with the current page, without
			// showing the loading dialog.
			isListviewNew=true;
			isListviewAdd=false;
			v_2.setVisibility(View.VISIBLE);
			v_1.setVisibility(View.INVISIBLE);
			SelectColumn = FAXIAN;
			new Thread(new HomeThread()).start();
		}
	public void handle_faxian(View v) {

		if (SelectColumn != FAXIAN) {
			SelectColumn = FAXIAN;

			// Cached rows are shown in a fresh adapter with no request; a tab with no rows is
			// fetched through refreshData.
			if (items_faxian != null && items_faxian.size() > 0) {
				adapter = new PostAdapter(this, items_faxian, PostMainActivity
						.this);

				lv_post.setAdapter(adapter);

			} else {
				refreshData();

			}
			v_2.setVisibility(View.VISIBLE);
			v_1.setVisibility(View.INVISIBLE);
		}
	}

	public void handle_dingyue(View v) {

		if (SelectColumn != DINGYUE) {
			SelectColumn = DINGYUE;
			if (items_dingyue != null && items_dingyue.size() > 0) {
				adapter = new PostAdapter(this, items_dingyue,
						PostMainActivity.this);
				lv_post.setAdapter(adapter);

			} else {
				// Subscription data needs a logged-in user, so with an empty user_id the login
				// screen opens, the tab reverts to FAXIAN and the indicators are left unchanged.
				if (UserInstance.user_id.length() <= 0) {
					ChangeActivityFunc.enter_activity_slide(this,
							ActivityLogin.class);
					SelectColumn = FAXIAN;
					return;
				}
				refreshData();

			}
			v_1.setVisibility(View.VISIBLE);
			v_2.setVisibility(View.INVISIBLE);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// 模拟刷新数据
			try {
				// Only waits; the real request happens in refreshData after the flags are set
				// below.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {

			if (SelectColumn == FAXIAN) {// '发现'列表
				// A pull-down goes back to page 1 and replaces the rows. A pull-up increments the
				// page and appends: for example, after page 1 with 20 rows, a pull-up sends
				// page=2&pagesize=20, and HomeHandler adds those rows after the first 20.
				if (!lv_post.isScrollingUp()) {
					isListviewNew = true;
					isListviewAdd = false;
					page = 1;
				} else {
					isListviewAdd = true;
					isListviewNew = false;
					page++;
				}
			} else {// '订阅'列表
				if (!lv_post.isScrollingUp()) {
					isListviewNew2 = true;
					isListviewAdd2 = false;
					page2 = 1;
				} else {
					isListviewAdd2 = true;
					isListviewNew2 = false;
					page2++;
				}
			}
			// The flags and page must be set before this call, because the worker thread reads
			// them when it builds its request.
			refreshData();
			super.onPostExecute(list);
		}
	}

	// 取单个帖子详情信息
	class PostDetailThread implements Runnable {

		public void run() {
			try {
				// Sends the session fields and the typeid/itemid that the row click stored.
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);

				params.put("typeid", PostMainActivity.this.typeid);
				params.put("itemid", PostMainActivity.this.itemid);

				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// what=1 carries the raw response and what=0 carries an error text; the handler
				// runs on the main thread.
				mycontext.PostDetailHandler.sendMessage(message);
			} catch (Exception p) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				mycontext.PostDetailHandler.sendMessage(message);
			}
		}
	}

	// 取帖子详情信息后处理
	Handler PostDetailHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {

				LoadDialog.dismiss();

				String getdata = msg.getData().getString(
						"MESSAGE_DATA");

				// An error text is still passed to the JSON parser below; if that fails, the catch
				// skips a second toast because what is 0.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// On success the post map goes through DataCenter, which is how
				// PostDetailV2Activity receives it.
				if (cr.getSuccess().equals("true")) {

					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();

					DataCenter.getInstance().setPostMap(friendMap);

					ChangeActivityFunc.enter_activity_slide(mycontext,
							PostDetailV2Activity.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception error) {
				if (error != null) {
					error.getMessage();
				}
				if (msg.what != 0) {
					toast(getString(R.string.internet_fault));
				}

			}
		}

	};

	// 取订阅数据
	class FriendThread implements Runnable {

		public void run() {
			try {
				String method = "friend.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// The session fields are sent only when a user is logged in; paging is always
				// sent.
				if (UserInstance.user_id.length() > 0) {
					
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken",
							UserInstance.session_mtoken);
				}
					params.put("typeid", 1+"");
					params.put("page", page2+"");
					params.put("pagesize", pagesize2+"");
				
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendHandler.sendMessage(message);
			} catch (Exception p) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(
						R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendHandler.sendMessage(message);
			}
		}
	}

	// 取订阅数据后处理
	Handler FriendHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {

				// Ends the pull gesture and dismisses the dialog first, so neither stays visible
				// when parsing fails.
				lv_post.onRefreshComplete();
				LoadDialog.dismiss();

				String getdata = msg.getData().getString(
						"MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// Both 40008 and 40007 reset itemcount to 0; only 40008 also shows the server
				// message.
				if (cr.getCode().equals("40008")) {
					itemcount = 0;
					toast(cr.getMessage());

				} else if (cr.getCode().equals("40007")) {
					itemcount = 0;
				} else if (cr.getSuccess().equals("true")) {
					Map<String, Object> res = (Map<String, Object>) cr
							.getData();
					// friend.php wraps its rows in the "list" key of the data map, while home.php
					// returns the row list as data itself.
					itemcount = ((List<Map<String, Object>>) res.get("list"))
							.size();
					
					// Replace mode swaps the adapter contents and keeps items_dingyue pointing at
					// the same rows, which the item click looks up by position. Append mode
					// extends that same list through the adapter.
					if (isListviewNew2) {
						adapter.setItem((List<Map<String, Object>>) res
								.get("list"));
						items_dingyue = (List<Map<String, Object>>) res
								.get("list");
						lv_post.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if (isListviewAdd2) {
						adapter.addItem((List<Map<String, Object>>) res
								.get("list"));
						adapter.notifyDataSetChanged();
					}
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception error) {
				if (error != null) {
					error.getMessage();
				}
			}
		}

	};

	// 取首页/发现数据
	class HomeThread implements Runnable {

		public void run() {
			try {
				String method = "home.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// Same parameter pattern as FriendThread, but with iscmt and the FAXIAN paging
				// fields.
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken",
							UserInstance.session_mtoken);
				}
					params.put("iscmt", 1+"");
					params.put("page", page+"");
					params.put("pagesize", pagesize+"");

				

				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			} catch (Exception p) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(
						R.string.internet_fault));
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			}
		}
	}

	// 取首页/发现数据后处理
	Handler HomeHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {

				lv_post.onRefreshComplete();
				LoadDialog.dismiss();

				String getdata = msg.getData().getString(
						"MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					itemcount = 0;
					toast(cr.getMessage());

				} else if (cr.getCode().equals("40007")) {
					itemcount = 0;
				} else if (cr.getSuccess().equals("true")) {
					// itemcount drives the onRefresh label choice: a page shorter than pagesize
					// shows the other label.
					itemcount = ((List<Map<String, Object>>) cr.getData())
							.size();
					if (isListviewNew) {
						// items_faxian is repointed at the new rows so that a row click and a tab
						// switch both see what the adapter shows.
						adapter.setItem((List<Map<String, Object>>) cr.getData());
						items_faxian = (List<Map<String, Object>>) cr.getData();
						lv_post.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if (isListviewAdd) {
						adapter.addItem((List<Map<String, Object>>) cr.getData());
						adapter.notifyDataSetChanged();
					}
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception error) {
				if (error != null) {
					error.getMessage();
				}
			}
		}

	};
	
	//提交帖子
	class SendMoodThread implements Runnable {

		/**
		 * Sends the post params and bitmaps held in DataCenter to friendzone_post.php and reports
		 * progress to mHandler, which clears them at 100.
		 */
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method ="friendzone_post.php";

				// Any failure is only printed; no message reaches the UI.
				String ret = api.CallApiMutiBitmap2(method,DataCenter.getInstance().getParam(),DataCenter.getInstance().getBitmaps(),mHandler);
				Log.d("result", ret + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
