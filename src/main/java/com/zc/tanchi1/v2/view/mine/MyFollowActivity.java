/*
 * Shows a paged list fetched from "myfollow.php" in a pull-to-refresh list, seeded from a "DATA"
 * list passed in the starting intent. A pull gesture runs GetDataTask, which sets the page number
 * and the replace-or-append flags and then calls refreshData. refreshData starts MyFollowThread on
 * a worker thread, and that thread posts the raw reply to MyFollowHandler on the thread that
 * created the handlers. Each later onResume also runs InitThread, whose handler updates the
 * UserInstance fields or sends the user to login. A static instance lets other code remove or
 * change rows in the live adapter.
 */
package com.zc.tanchi1.v2.view.mine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.Memberauth;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyFollowActivity extends MyBaseActivity {
	private PullToRefreshListView lv_post;
	Activity activity;
	DisplayImageOptions options;

	/**
	 * itemid and typeid are sent by PostDetailThread as request parameters of the same names.
	 */
	String itemid ;
	String typeid ;
	String itemmid ;

	/**
	 * One-based page number sent by MyFollowThread; set back to 1 on pull-down and on resume, and
	 * raised by one on pull-up.
	 */
	int page = 1;
	int pagesize = 20;
	/**
	 * Lets the first onResume after onCreate skip the reload, because onCreate already shows the
	 * items from the intent; every later resume reloads.
	 */
	boolean isinit = true;
	MyFollowAdapter adapter;
	List<Map<String,Object>> items;
	/**
	 * isListviewNew and isListviewAdd tell MyFollowHandler whether a successful page replaces the
	 * list or is appended to it. GetDataTask always sets one of them true and the other false.
	 */
	boolean isListviewNew ;
	boolean isListviewAdd;
	boolean isListviewNew2 ;
	boolean isListviewAdd2;
	
	
    /**
     * Set in onCreate and cleared in onDestroy, so the static helpers below reach the screen that
     * is currently shown.
     */
    static MyFollowActivity instance;
    public static MyBaseActivity getInstance() {
    	return getInstance_2();
    }
	
	/**
	 * Returns the registered screen; when none is registered it creates one with the constructor
	 * and caches it.
	 */
	public static MyFollowActivity getInstance_2() {
		if (instance == null) {
			instance = new MyFollowActivity();
		}
		return instance;
	}
	
	/**
	 * Does nothing when no screen is registered; otherwise the adapter removes the row matching
	 * itemid.
	 */
	public static void removeItem(String itemid){
		if(instance!=null) {
			instance.adapter.removeItem(itemid);
		}
	}
	public static void motifyItem(String itemid,Map<String,Object> map){
		if(instance!=null) {
			instance.adapter.motifyItem(itemid, map);
		}
	}
	
	private RelativeLayout rl_empty;

	MyFollowActivity mycontext=this;
	/**
	 * page2 and pagesize2 are the paging parameters FriendThread sends to "friend.php".
	 */
	int page2 = 1;

	int pagesize2 = 20;
	/**
	 * Size of the most recent list, from the intent or a reply; the refresh listener compares it
	 * with pagesize.
	 */
	int itemcount = 0;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mine_myfollow);
		activity = this;
		instance = this;

		DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
		builder1.showImageForEmptyUri(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big).cacheInMemory(true)
				.cacheOnDisc(true).build();
		
		
		// With no extras, or no "DATA" entry, items stays null and is replaced by an empty list,
		// so itemcount stays 0 and the empty view is shown.
		Bundle bu = this.getIntent().getExtras();
		if(bu!=null) {
			items = (List<Map<String, Object>>) bu
					.getSerializable("DATA");
			
		}
		if(items==null) {
			items = new ArrayList<Map<String, Object>>();
		}else {
			itemcount = items.size();
		}
		
		rl_empty = (RelativeLayout)findViewById(R.id.rl_empty);
		lv_post = (PullToRefreshListView) this.findViewById(R.id.lv_post);
		// The empty view and the list swap visibility here, based on the items from the
		// intent, and again when a successful reply fills the list.
		if(itemcount==0){
			rl_empty.setVisibility(View.VISIBLE);
			lv_post.setVisibility(View.GONE);
		}
		else{
		rl_empty.setVisibility(View.GONE);
		lv_post.setVisibility(View.VISIBLE);
		}
		lv_post.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mycontext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Both branches start the same GetDataTask and set the same labels; they differ
				// only in the wording of the last-updated prefix. Example: itemcount 5 is less
				// than pagesize 20, so the first branch runs even when pulling down.
				if (lv_post.isScrollingUp() || pagesize > itemcount) {
							lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
							lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
							lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
							new GetDataTask().execute();
				} else {
							lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
							lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
							lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
							new GetDataTask().execute();
				}
			}
		});
		// BOTH allows pulling down and pulling up; GetDataTask tells them apart with
		// isScrollingUp.
		lv_post.setMode(PullToRefreshBase.Mode.BOTH);

		
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mycontext)
				.inflate(R.layout.layout_mine_myfollow_head_divider,
						null);
		// The divider header is added before setAdapter, which ListView required on older platform
		// versions.
		lv_post.getRefreshableView().addHeaderView(view);
		adapter = new MyFollowAdapter(this, items, this);
		lv_post.setAdapter(adapter);
		isListviewNew = true;
		// Fills the profile header from the values held in UserInstance; InitHandler calls it
		// again after it refreshes them.
		new PersonHeadInit().InitHeadView(activity);
	
	}

	/**
	 * Shows the loading dialog first; MyFollowHandler dismisses it on both paths, because the
	 * thread posts a message even when the call throws.
	 */
	public void refreshData() {		
		LoadDialog.show(mycontext);
			new Thread(new MyFollowThread()).start();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static field only if it still refers to this screen, so a newer screen that
		// has already registered stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void handle_addfollow(View view){
			LoadDialog.show(mycontext);
			new Thread(new MyAddFollowThread()).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isinit){
			isinit = false;
		}
		else{
		isListviewNew = true;
		page = 1;
		
		// InitThread and MyFollowThread run at the same time; both of their handlers dismiss the
		// dialog, so whichever reply arrives first closes it.
		new Thread(new InitThread()).start();
		refreshData();
		}
	}

	
 	/**
 	 * Handles the "cmtfollow.php" reply and opens MyAddFollowActivity: with null data on code
 	 * 40007, or with the reply's data "list" on success.
 	 */
 	Handler MyAddFollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			 try{
				lv_post.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// On what 0 the payload is the error text rather than JSON, yet it is still passed
				// to the parser; any exception is caught and logged only in debug builds.
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if(cr.getCode().equals("40007")){
					Bundle bu = new Bundle();
		 			bu.putSerializable("DATA",	null);
		 			ChangeActivityFunc.enter_activity_slide(mycontext, MyAddFollowActivity.class,bu);
				}else if (cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA",	(ArrayList<Map<String,Object>>)((Map<String, Object>)cr.getData()).get("list"));
					ChangeActivityFunc.enter_activity_slide(mycontext, MyAddFollowActivity.class,bu);
				} else {
					toast(cr.getMessage());
				}	
			}
			 catch(Exception e){
					if(ConstantGloble.isdebug && e!=null && e.getMessage()!=null)
						Log.d("debug",e.getMessage());
				}
		}
	};	
	
	/**
	 * Records only how many entries "friend.php" returned; codes 40008 and 40007 reset the count
	 * to 0.
	 */
	Handler FriendHandler = new Handler() {
		public void handleMessage(Message msg) {
			 try{
				lv_post.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					itemcount = 0;
					toast(cr.getMessage());
				} else if(cr.getCode().equals("40007")){
					itemcount  = 0;
				}else if (cr.getSuccess().equals("true")) {
					Map<String,Object> res = ((Map<String, Object>)cr.getData());
					List<Map<String,Object>> arraylist = (List<Map<String, Object>>)res.get("list");
					itemcount  = arraylist.size();
	 			} else {
					toast(cr.getMessage());
				}	
			}
			 catch(Exception e){
					if(e!=null)
					e.getMessage();
				}
		}
	};	
	
    /**
     * On success, stores the reply's data map in DataCenter and then opens PostDetailV2Activity
     * without extras.
     */
    Handler PostDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			 try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Map<String,Object>	friendMap = ((Map<String, Object>)cr.getData());
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(mycontext, PostDetailV2Activity.class);
					
				} else {
					toast(cr.getMessage());
				}	
			}
			 catch(Exception e){
					if(e!=null)
					e.getMessage();
				}
		}
	};	
	
	/**
	 * Always requests page 1 with 20 rows, whatever the page field holds.
	 */
	class MyAddFollowThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "cmtfollow.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// With an empty user_id the request goes out without session parameters.
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid) ;
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("page", "1") ;
				params.put("pagesize", "20");
				// Blocking network call on the worker thread; the reply reaches the views only
				// through the handler message.
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				Log.d("debug",getClass().getName()+"\t"+method+ "\t" +ret );
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.MyAddFollowHandler.sendMessage(message);
			}catch (Exception e) {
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
	 * Reads page when run() starts, so the value GetDataTask sets just before refreshData is the
	 * one that gets sent; the page size is fixed at 20.
	 */
	class MyFollowThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "myfollow.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid) ;
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("page", page+"") ;
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				Log.d("debug",getClass().getName()+"\t"+method+ "\t" +ret );
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyFollowHandler.sendMessage(message);
			}catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				MyFollowHandler.sendMessage(message);
			}
		}
	}
    /**
     * Parses the "myfollow.php" reply and updates the list; here the reply data is the list
     * itself, not a map with a "list" entry.
     */
    Handler MyFollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			 try{
				lv_post.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if(cr.getCode().equals("40007")){
					// Code 40007 replaces the list with an empty one and installs a new adapter.
					items = new ArrayList<Map<String,Object>>();
					itemcount = 0;
					adapter = new MyFollowAdapter(mycontext,
							items, activity);
					adapter.notifyDataSetChanged();
					lv_post.setAdapter(adapter);
				}else if (cr.getSuccess().equals("true")) {
					ArrayList<Map<String,Object>> maps = (ArrayList<Map<String,Object>>)cr.getData();
					itemcount = maps.size();
					// A new page replaces items and the adapter; an added page extends the same
					// list. Example: 20 shown rows plus a second page of 20 gives 40 rows and
					// itemcount 20.
					if (isListviewNew) {
						items = maps;
						adapter = new MyFollowAdapter(mycontext,
								items, activity);
						lv_post.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if (isListviewAdd) {
						items.addAll(maps);
						adapter.notifyDataSetChanged();
					}
					// The empty view and the list swap visibility based on the merged items, not
					// on the size of this page.
					rl_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
					lv_post.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
	 			} else {
					toast(cr.getMessage());
				}	
			}
			 catch(Exception e){
					if(e!=null)
					Log.w("debug", getClass().getName(), e);
				}
		}
	};	
	
	
	/**
	 * Requests "friend.php" with typeid 1 and page2/pagesize2; the reply goes to FriendHandler.
	 */
	class FriendThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friend.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid) ;
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("typeid", "1") ;
				params.put("page",page2+"") ;
				params.put("pagesize", pagesize2+"");
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				Log.d("debug",getClass().getName()+"\t"+method+ "\t" +ret );
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendHandler.sendMessage(message);
			}catch (Exception e) {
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
	 * Unlike the other threads, it always sends the session parameters without checking user_id.
	 */
	class PostDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid) ;
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				Log.d("debug",getClass().getName()+"\t"+method+ "\t" +ret );
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}
		}
	}

	
	/**
	 * Requests "memberauth.php" with the session parameters; this thread logs the reply even in
	 * non-debug builds.
	 */
	class InitThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "memberauth.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid) ;
				params.put("session_mtoken", UserInstance.session_mtoken);
				String ret = api.CallApi(method, params);
				Log.d("debug",getClass().getName()+"\t"+method+ "\t" +ret );
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
			}catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
		}
	}
	
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			 try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// Code 40007 leaves the user data unchanged.
				if (cr.getCode().equals("40007")) {
				} else if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<Memberauth>() {
					}.getType();
					Memberauth ma = (Memberauth) cr.getDataFromJson(type);
					// Copies the seller status and follow, fan and coin values into UserInstance
					// and saves them before redrawing the header.
					UserInstance.sellstatus = api.formatId(ma.getSellstatus());
					UserInstance.isseller = api.formatId(ma.getIsseller());
					UserInstance.follow = api.formatId(ma.getFollownum());
					UserInstance.fans = api.formatId(ma.getFansnum());
					UserInstance.coin = ma.getCoin();
					UserInstance.saveUser(mycontext);
					new PersonHeadInit().InitHeadView(activity);
				} else {
					// Only codes 30011 and 30037 clear the stored user, save the cleared state and
					// open the login screen; other failures are ignored.
					if (cr.getCode().equals("30011")) {
						toast("账号在别处登录， 请重新登录。");
						UserInstance.clearUser(mycontext);
						UserInstance.saveUser(mycontext);
						ChangeActivityFunc.enter_activity_slide(
								mycontext, ActivityLogin.class);
					} else if (cr.getCode().equals("30037")) {
						toast("账号超出登录有效期， 请重新登录。");
						UserInstance.clearUser(mycontext);
						UserInstance.saveUser(mycontext);
						ChangeActivityFunc.enter_activity_slide(
								mycontext, ActivityLogin.class);
					}
				}
			}
			 catch(Exception e){
				Log.w("debug", getClass().getName(), e);
				 
				}
		}
	};
	
	/**
	 * Waits one second off the main thread and returns null; all of its work happens in
	 * onPostExecute on the main thread.
	 */
	private class GetDataTask extends
	AsyncTask<Void, Void, List<Map<String, Object>>> {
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
			// Pulling down starts over at the first page, pulling up moves to the next one.
			if (!lv_post.isScrollingUp()) {
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
			} else {
				isListviewAdd = true;
				isListviewNew = false;
				page++;
			}
			// Runs after the flags and page are set, because MyFollowThread and MyFollowHandler
			// read them.
			refreshData();
			super.onPostExecute(list);
		}		
	}
}
