/*
 * Shows a searchable, pull-to-refresh list of follow entries and runs several related server calls
 * for it. Each request follows one pattern: a Runnable on a new thread builds parameters from the
 * shared session fields and this activity's fields, calls api.CallApi, and posts the raw reply as
 * "MESSAGE_DATA" to a matching Handler. The message has what set to 1 on a reply, or 0 with an
 * error text on an exception. The Handler parses the reply with CommonResponse and then updates
 * the list or the follow button, or opens another screen. Callers must set the shared fields
 * (page, keyword, the isListviewNew/isListviewAdd flags, userid, typeid, itemid) before starting a
 * thread, because the worker reads them when it runs and the handler reads the flags when the
 * reply arrives.
 */
package com.zc.tanchi1.v2.view.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.AddressBook;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.ActivityFriendzoneAddressBook;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyAddFollowActivity extends MyBaseActivity {

	/**
	 * activity and mycontext both refer to this activity; the workers reach the handlers through
	 * mycontext, and activity serves as the context for the loading dialog and new adapters.
	 */
	Activity activity;
	MyAddFollowActivity mycontext = this;
	MyAddFollowAdapter adapter;
	/**
	 * Rows shown by the list; a fresh load replaces the reference and builds a new adapter around
	 * it, while an append grows the same list in place.
	 */
	List<Map<String, Object>> items;
	DisplayImageOptions options;
	String userid;
	/**
	 * Chooses what MyAddFollowHandler, HomeHandler and MyFansHandler do with a successful page:
	 * isListviewNew replaces the rows, isListviewAdd appends them, and when neither is set the
	 * page is parsed but not shown.
	 */
	boolean isListviewNew;
	boolean isListviewNew2;
	boolean isListviewAdd;
	boolean isListviewAdd2;
	/** 关注用方法 */
	Map<String, Object> map;
	/** 帖子用方法 */
	String typeid, itemid, itemmid;

	/**
	 * page and pagesize feed cmtfollow.php, home.php and myfans.php; page2 and pagesize2 are a
	 * separate counter pair sent only by FriendThread.
	 */
	int page = 1;
	int pagesize = 20;
	int page2 = 1;
	int pagesize2 = 20;
	/**
	 * Size of the most recently received page, set to 0 by some error codes; onRefresh compares it
	 * with pagesize.
	 */
	int itemcount = 0;
	/**
	 * Running counter for getStoryBackground; it only grows, and the modulo keeps the colour index
	 * in range.
	 */
	int StoryIndex = 0;

	/**
	 * Search text sent as "keyword" by MyAddFollowThread; the empty string means no keyword
	 * parameter is sent at all.
	 */
	String keyword = "";
	private EditText et_search;

	/**
	 * Returns the next of seven fixed colours in a cycle, one step per call. The index is
	 * StoryIndex modulo 7 taken before the increment: with StoryIndex at 9 the call returns the
	 * third colour (9 % 7 = 2) and leaves StoryIndex at 10. The colour list is rebuilt on every
	 * call.
	 */
	public int getStoryBackground() {
		List<Integer> colorList = new ArrayList<Integer>();
		colorList.add(Color.parseColor("#de385e"));
		colorList.add(Color.parseColor("#f5a623"));
		colorList.add(Color.parseColor("#8b572a"));
		colorList.add(Color.parseColor("#b8e986"));
		colorList.add(Color.parseColor("#417505"));
		colorList.add(Color.parseColor("#4a90e2"));
		colorList.add(Color.parseColor("#9013fe"));
		return colorList.get(StoryIndex++ % colorList.size());
	}

	private RelativeLayout rl_empty;
	private RelativeLayout rl_item;
	private TextView tv_follow;
	private PullToRefreshListView lv_post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mine_addfollow);
		activity = this;
		// Stored in the static field so removeItem and getInstance can reach the newest activity.
		instance = this;
		new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big).cacheInMemory(true).cacheOnDisc(true).build();
		// Starting rows may arrive in the intent extras as a serializable list under "DATA";
		// without extras or that key an empty list is used, so the adapter never receives null.
		Bundle bu = this.getIntent().getExtras();
		if (bu != null) {
			items = (List<Map<String, Object>>) bu.getSerializable("DATA");
		}
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
			itemcount = items.size();
		} else
			itemcount = items.size();
		rl_item = (RelativeLayout) findViewById(R.id.rl_item);
		lv_post = (PullToRefreshListView) findViewById(R.id.lv_post);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for the keyboard's search action, and for a hardware Enter key only on its
				// key-down event.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))) {

					// The keyboard is hidden after a 200 ms delay through a new Handler created on
					// the UI thread.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏软键盘
						}
					}, 200);

					// A search always starts a fresh first page: the flags, page and trimmed text
					// are set before the worker starts, because the worker reads them when it
					// runs. Returning true consumes the action.
					isListviewNew = true;
					isListviewAdd = false;
					page = 1;
					keyword = et_search.getText().toString().trim();
					LoadDialog.show(activity);
					new Thread(new MyAddFollowThread()).start();
					return true;
				}
				return false;
			}
		});

		// The adapter wraps the same list object as items, so in-place changes to items appear
		// after notifyDataSetChanged.
		adapter = new MyAddFollowAdapter(this, items, this);
		lv_post.setAdapter(adapter);
		initview();
		adapter.notifyDataSetChanged();

	}

	/**
	 * Registers the refresh listener and mode; MyFansHandler calls this again, replacing the
	 * listener with a new one that behaves the same.
	 */
	private void initview() {

		// 这个就是刷新接口，只有实现了这个接口才能去刷新列表，可以同时实现上拉，下拉两种刷新方式，
		// 如果只想实现单方向的刷新方式调用另一个setMode就可以

		lv_post.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// The label is the current date and time in abbreviated form; it is set once
				// plainly and again with a prefix in the branch below.
				String label = DateUtils.formatDateTime(mycontext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Both branches set the same pull and release labels and start the same
				// GetDataTask. They differ only in the label prefix: 最后更新时间 when isScrollingUp is
				// false and itemcount is at least pagesize, 最后加载时间 otherwise.
				if (!lv_post.isScrollingUp() && pagesize <= itemcount) {
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

					new GetDataTask().execute();
				}

				else {
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					new GetDataTask().execute();
				}

			}
		});
		// BOTH enables pulling from the top and from the bottom, so both directions reach
		// onRefresh.
		lv_post.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * Waits about one second off the UI thread and returns nothing. The real work happens in
	 * onPostExecute on the UI thread, which chooses between reloading and appending by scroll
	 * direction and then calls refreshData.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {

			// When isScrollingUp is false, paging resets to page 1 and the rows are replaced.
			// Otherwise the next page is requested and appended, so page 2 becomes 3. An
			// interrupted sleep is ignored.
			if (!lv_post.isScrollingUp()) {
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
	 * Takes a View so it can serve as a click handler; it shows the loading dialog and starts
	 * FriendBookThread, whose handler opens the address book screen.
	 */
	public void handle_newfriend_book(View v) {
		LoadDialog.show(mycontext);
		new Thread(new FriendBookThread()).start();
	}

	/**
	 * Shows the loading dialog and fetches the current page with the current flags and keyword;
	 * callers set page and the flags first, as GetDataTask does.
	 */
	public void refreshData() {
		LoadDialog.show(mycontext);
		new Thread(new MyAddFollowThread()).start();
	}

	/**
	 * Reloads from home.php into a fresh list; page is left as it is, so the request uses whatever
	 * value page currently holds.
	 */
	public void refreshUI() {
		isListviewNew = true;
		isListviewAdd = false;
		new Thread(new HomeThread()).start();
	}

	/**
	 * Requests friend.php with typeid 1 and the separate page2 counter; the session fields are
	 * sent only when a user id is present.
	 */
	class FriendThread implements Runnable {

		public void run() {

			try {

				String method = "friend.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("typeid", "1");
				params.put("page", page2 + "");
				params.put("pagesize", pagesize2 + "");
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Only closes the spinner and the dialog and records the page size in itemcount; the returned
	 * list is not shown. Any exception, such as a reply without a "list" entry, ends handling
	 * silently.
	 */
	Handler FriendHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				lv_post.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					itemcount = 0;
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {
					itemcount = 0;
				} else {
					if (cr.getSuccess().equals("true")) {
						@SuppressWarnings("unchecked")
						Map<String, Object> res = (Map<String, Object>) cr.getData();
						// The rows sit under "list" in the data map; the size of that list
						// replaces itemcount.
						List<Map<String, Object>> newitems = (List<Map<String, Object>>) res.get("list");
						itemcount = newitems.size();

					} else {
						toast(cr.getMessage());
					}
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Sends the session fields without checking for a logged-in user, together with the device id
	 * from DeviceUuidFactory and the user name.
	 */
	class FriendBookThread implements Runnable {

		public void run() {
			try {

				String method = "addressbook_follow.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("devid", new DeviceUuidFactory(mycontext).getTZSMKDeviceUuidString());
				params.put("username", UserInstance.user_name);
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendBookHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendBookHandler.sendMessage(message);
			}
		}
	}

	Handler FriendBookHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				ArrayList<AddressBook> bookList;
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A reply with code 40007 is handled like success here, so its data map must still
				// carry the book fields.
				if (cr.getSuccess().equals("true") || cr.getCode().equals("40007")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> mm = (Map<String, Object>) cr.getData();
					Type type = new TypeToken<ArrayList<AddressBook>>() {
					}.getType();
					// Gson converts the untyped "booklist" value into AddressBook objects through
					// the TypeToken. "booksms" and "bookcount" become strings by concatenation, so
					// a missing key turns into "null".
					bookList = (ArrayList<AddressBook>) cr.getDataFromJson(type, mm.get("booklist"));
					String bookmsg = mm.get("booksms") + "";
					DataCenter.getInstance().setBookmsg(bookmsg);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", bookList);
					bu.putString("DATA2", mm.get("bookcount") + "");
					// The address book screen receives the list as "DATA" and the count as
					// "DATA2".
					ChangeActivityFunc.enter_activity_slide(mycontext, ActivityFriendzoneAddressBook.class, bu);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (ConstantGloble.isdebug && e != null && e.getMessage() != null) {
					Log.d("debug", e.getMessage());
				}
			}
		}
	};

	/**
	 * Loads one page of cmtfollow.php. The keyword is URL-encoded and added only when non-empty,
	 * and page, pagesize and keyword are read when the thread runs.
	 */
	class MyAddFollowThread implements Runnable {

		public void run() {
			try {
				String method = "cmtfollow.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);

				}
				if (!keyword.equals("")) {
					params.put("keyword", URLEncoder.encode(keyword));
				}
				params.put("page", page + "");
				params.put("pagesize", pagesize + "");
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.MyAddFollowHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.MyAddFollowHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Like the other handlers, this one is created as a field initializer. It therefore binds to
	 * the Looper of the thread that builds the activity, and handleMessage runs there, where views
	 * may be touched.
	 */
	Handler MyAddFollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The spinner and the dialog are closed first so they end even when parsing fails
				// later; the keyboard is hidden as well.
				lv_post.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				// When what is 0 the error text is shown and then still passed to
				// getResponseFromJson; any exception from here on ends handling silently in the
				// catch.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// 40008 only shows the server message and keeps the rows. 40007 replaces the rows
				// with an empty list behind a newly attached adapter and sets itemcount to 0.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {
					items = new ArrayList<Map<String, Object>>();
					itemcount = 0;
					adapter = new MyAddFollowAdapter(mycontext, items, activity);
					adapter.notifyDataSetChanged();
					lv_post.setAdapter(adapter);
				} else {
					if (cr.getSuccess().equals("true")) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) cr.getData();
						ArrayList<Map<String, Object>> newitems = (ArrayList<Map<String, Object>>) data.get("list");
						itemcount = newitems.size();
						// A fresh load swaps in the new list with a new adapter built around it,
						// so later appends to items reach the adapter that is shown.
						if (isListviewNew) {
							adapter.setItem(newitems);
							items = newitems;
							adapter = new MyAddFollowAdapter(mycontext, items, activity);
							lv_post.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else if (isListviewAdd) {
							// The new page is appended in place to items, the list the attached
							// adapter shows, and that adapter is notified.
							items.addAll(newitems);
							adapter.notifyDataSetChanged();
						}
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Requests home.php with iscmt 1 and the shared page counter; in this class only refreshUI
	 * starts it.
	 */
	class HomeThread implements Runnable {

		public void run() {
			try {
				String method = "home.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);

				}
				params.put("iscmt", "1");
				params.put("page", page + "");
				params.put("pagesize", pagesize + "");
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			}
		}
	}

	Handler HomeHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				lv_post.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					itemcount = 0;
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {
					itemcount = 0;
				} else {
					if (cr.getSuccess().equals("true")) {
						// Unlike cmtfollow.php, the data here is read as the list itself rather
						// than as a map with a "list" entry.
						List<Map<String, Object>> newitems = (List<Map<String, Object>>) cr.getData();
						itemcount = newitems.size();
						if (isListviewNew) {
							adapter.setItem(newitems);
							items = newitems;
							adapter = new MyAddFollowAdapter(mycontext, items, activity);
							lv_post.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else if (isListviewAdd) {
							adapter.addItem(newitems);
							items.addAll(newitems);
							adapter = new MyAddFollowAdapter(mycontext, items, activity);
							adapter.notifyDataSetChanged();
						}
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Holds the activity stored by onCreate; removeItem and the getInstance methods read it.
	 */
	static MyAddFollowActivity instance;

	public static MyBaseActivity getInstance() {
		return MyAddFollowActivity.getInstance_2();
	}

	/**
	 * Returns the stored instance, or one built with new when no activity has stored itself yet.
	 */
	public static MyAddFollowActivity getInstance_2() {
		if (instance == null) {
			instance = new MyAddFollowActivity();
		}
		return instance;
	}

	/**
	 * Static entry point that drops the row with the given itemid from the stored instance's
	 * adapter; it does nothing when no instance is stored.
	 */
	public static void removeItem(String itemid) {
		if (instance != null) {
			instance.adapter.removeItem(itemid);
		}
	}

	/**
	 * Fetches friendzone_detail.php for the typeid and itemid fields, which must be set before the
	 * thread starts. Its error text is a fixed string instead of the internet_fault resource.
	 */
	class PostDetailThread implements Runnable {

		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.PostDetailHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				mycontext.PostDetailHandler.sendMessage(message);
			}
		}
	}

	Handler PostDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					// The detail map is stored in DataCenter before PostDetailV2Activity is
					// started.
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(mycontext, PostDetailV2Activity.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/** handler关注与取消关注方法 */
	class FollowThread implements Runnable {

		/**
		 * Sends followmember for userid, which must hold the target member id before the thread
		 * starts; no debug log is written for this call.
		 */
		public void run() {
			try {

				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "followmember");
				params.put("itemid", userid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FollowHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FollowHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success, sets "isfollow" to 1 in map, so map and tv_follow must be assigned before the
	 * reply arrives. It then styles tv_follow from that value: red-outlined white with 已关注 when
	 * api.formatId gives "1", solid red with 关注 otherwise. Code 30011 opens the login screen, and
	 * any other failure shows the server message.
	 */
	Handler FollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					map.put("isfollow", 1);
					if (api.formatId(map.get("isfollow") + "").equals("1")) {
						tv_follow.setTextColor(getResources().getColor(R.color.myblack));
						tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
						tv_follow.setText("已关注");
					} else {
						tv_follow.setBackgroundResource(R.drawable.xml_red_round);
						tv_follow.setTextColor(getResources().getColor(R.color.white));
						tv_follow.setText("关注");
					}
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/** handler取消关注与取消关注方法 */
	class UnFollowThread implements Runnable {

		/**
		 * Same request as FollowThread, but with the action del_followmember.
		 */
		public void run() {
			try {

				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "del_followmember");
				params.put("itemid", userid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.UnFollowHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.UnFollowHandler.sendMessage(message);
			}
		}
	}

	Handler UnFollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// Mirror of FollowHandler that stores 0, so the same styling check puts the
					// button back into its unfollowed look.
					map.put("isfollow", 0);
					if (api.formatId(map.get("isfollow") + "").equals("1")) {
						tv_follow.setTextColor(getResources().getColor(R.color.myblack));
						tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
						tv_follow.setText("已关注");
					} else {
						tv_follow.setBackgroundResource(R.drawable.xml_red_round);
						tv_follow.setTextColor(getResources().getColor(R.color.white));
						tv_follow.setText("关注");
					}
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Loads a page of myfans.php with the shared page counter; the session fields are sent only
	 * when a user id is present.
	 */
	class MyFansThread implements Runnable {

		public void run() {
			try {

				String method = "myfans.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("page", page + "");
				params.put("pagesize", pagesize + "");
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.MyFansHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.MyFansHandler.sendMessage(message);
			}
		}
	}

	Handler MyFansHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// 40008 only shows the message; 40007 empties items in place and rebinds the list.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				}
				else if (cr.getCode().equals("40007")) {
					Bundle bd = new Bundle();
					bd.putSerializable("DATA", null);
					items.clear();
					initview();
					adapter.notifyDataSetChanged();
				} 
				else {
					if (cr.getSuccess().equals("true")) {
						// A fresh load reads the rows from the "post" entry, while an append below
						// reads "list". items is cleared and refilled in place, so an adapter
						// built around that list sees the change on notify.
						if (isListviewNew) {
							LinkedTreeMap<String, Object> newmap = (LinkedTreeMap<String, Object>) cr.getData();
							items.clear();
							items.addAll((List<Map<String, Object>>) newmap.get("post"));
							initview();
							adapter.notifyDataSetChanged();
						} else if (isListviewAdd) {
							LinkedTreeMap<String, Object> newmap = (LinkedTreeMap<String, Object>) cr.getData();
							List<Map<String, Object>> newitems = (List<Map<String, Object>>) newmap.get("list");
							// Appending merges across the page boundary. When the last kept entry
							// and the last new entry have the same "date", the new entry's
							// "postitem" list is added to the kept entry's "fans" list and its
							// "postcount" becomes "10". New entries 0 to size-2 are then
							// added as rows. Example: a new page of 5 with a matching date adds
							// rows 0, 1, 2 and 3; row 4 is not added as a row. An empty items
							// or newitems list throws here and ends in the catch.
							String date1 = items.get(items.size() - 1).get("date") + "";
							String date2 = newitems.get(newitems.size() - 1).get("date") + "";
							if (date1.equals(date2)) {
								items.get(items.size() - 1).put("postcount", "10");
								((List<Map<String,Object>>)items.get(items.size() - 1).get("fans")).addAll((List<Map<String,Object>>)newitems.get(newitems.size() - 1).get("postitem"));
								for (int i = 0; i < newitems.size() - 1; i++) {
									items.add(newitems.get(i));
								}
							} else {
								items.addAll(newitems);
							}
							// initview registers the refresh listener again before the adapter is
							// notified, as in the other branches.
							initview();
							adapter.notifyDataSetChanged();
						}
					} else {
						toast(cr.getMessage());
					}
				}

			} catch (Exception e) {
				// Exceptions, including those from an empty list in the merge above, are logged
				// only when debugging is on and they carry a message.
				if (ConstantGloble.isdebug) {
					if (e != null) {
						if (e.getMessage() != null) {
							Log.d("debug", e.getMessage());
						}
					}
				}
			}
		}
	};

}
