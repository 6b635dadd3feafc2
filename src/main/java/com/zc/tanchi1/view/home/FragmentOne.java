/*
 * Shows a pull-to-refresh list of home feed entries and opens a post's detail screen when an entry
 * is tapped. HomeThread calls "home.php" off the main thread and posts the raw reply to
 * HomeResultHandler, which parses it and hands the rows to dataChange to rebind or extend the
 * adapter. The more flag in DataCenter is shared by every path: false asks for page 1 and replaces
 * the list, true sends the page counter and appends. A tap records itemid and typeid before
 * PostDetailThread reads them to call "friendzone_detail.php", whose result the same handler turns
 * into the detail screen.
 */
package com.zc.tanchi1.view.home;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.HomeActivity;
import com.zc.tanchi1.view.MainActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.ActivityFriendzonePostDetail;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentOne extends Fragment {
	public static FragmentOne instance;
	private static final String TAG = FragmentOne.class.getName();

	private PullToRefreshListView mPullRefreshListView;
	private RequestQueue mQueue;
	private Context mContext;
	private HomeAdapter adapter;
	private ListView listview;
	private ImageLoader imageLoader;
	private final int FRIEND_DETIAL_SUCCESS = 378643;
	protected List<Map<String, Object>> list1;
	private View mainOne;
	private List<Map<String, Object>> oneList;
	String itemid;
	String typeid;
	Activity ac;
	int count = 20;
	int pagesize = 0;
	int page = 1;
	int index = 0;

	/**
	 * Lazily creates one shared fragment on the first call and returns that same object
	 * afterwards.
	 */
	public static FragmentOne getInstance() {
		if (instance == null) {
			instance = new FragmentOne();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		ac = activity;
	}

	private DisplayImageOptions options;
	private final int HOME_SUCCESS = 3784;
	private final int HOME_INTERNET_FAULT = 4487;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// instance is set to the fragment whose view was created most recently, even when it was not
		// created through getInstance.
		instance= this;
		Log.d(TAG, "onCreateView");
		// Resetting both flags means the first load asks for page 1 and replaces the list, and
		// onResume will not reload until something sets resum again.
		DataCenter.getInstance().setMore(false);
		DataCenter.getInstance().setResum(false);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
			mQueue.start();
		}
		// The request runs on its own thread and its result comes back through HomeResultHandler
		// on the main looper, so the handler runs only after this method has inflated the view and
		// set listview.
		requestData();

		mainOne = inflater.inflate(R.layout.fragment_one, container, false);
		mPullRefreshListView = (PullToRefreshListView) mainOne
				.findViewById(R.id.list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(ac,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Pulling the header starts a full reload: more is cleared and page goes
						// back to 1, so the reply replaces the list.
						if (refreshView.isShownHeader()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel("最后更新时间:" + label);
							DataCenter.getInstance().setMore(false);
							page =1;
							new GetDataTask().execute();
						}
						// Pulling the footer asks for the next page: page goes from 1 to 2 on the
						// first pull, and more=true makes dataChange append the reply.
						if (refreshView.isShownFooter()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");
							refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel("最后加载时间:" + label);
							DataCenter.getInstance().setMore(true);
							page++;
							new GetDataTask().execute();
						}
					}
		});
		
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						Toast.makeText(ac, "End of List!", Toast.LENGTH_SHORT)
								.show();
					}
		});
		// BOTH turns on the header pull and the footer pull that onRefresh tells apart.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		imageLoader = ImageLoader.getInstance();
		dataChange();
		
		return mainOne;
	}

	/**
	 * Creates the queue if there is none, starts it, and queues a request that clears a disk cache
	 * kept in the "volley" folder under MainActivity's cache directory.
	 */
	private RequestQueue getRequestQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
	    }

	    // Start the queue
		File cacheDir = new File(MainActivity.getInstance().getCacheDir(), "volley");
		DiskBasedCache diskbasedcache = new DiskBasedCache(cacheDir);
		mQueue.start();
		mQueue.add(new ClearCacheRequest(diskbasedcache, null));

		return mQueue;
	}

	protected void refreshfinsh() {
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * A reload happens here only when some other code has set the resum flag, since onCreateView
	 * and the detail handler both clear it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if(DataCenter.getInstance().isResum()){
		requestData();
		}
	}

	/**
	 * Append mode adds the rows of the latest reply (list1) to the current list and just notifies
	 * the adapter; otherwise a new adapter is built over the list stored in DataCenter.
	 */
	public void dataChange() {
		if (DataCenter.getInstance().isMore()) {
			oneList.addAll(list1);
			adapter.notifyDataSetChanged();
		}else{
			oneList = DataCenter.getInstance().getHomeList();
			adapter = new HomeAdapter(mContext,oneList);
			listview.setAdapter(adapter);
		}
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The click position is one ahead of the list index, so position 1 reads oneList
				// element 0.
				Map<String, Object> map = oneList
						.get(arg2 - 1);
				// These two fields are read by PostDetailThread, so they must be set before that
				// thread starts.
				itemid = api.formatId("" + map.get("id"));
				typeid = api.formatId("" + map.get("typeid"));
				index = arg2;
				LoadDialog.show(HomeActivity.getInstance());
				new Thread(new PostDetailThread()).start();
			}
		
		});
	}
	
	

	/**
	 * Waits one second on a worker thread and then starts the real request from onPostExecute on
	 * the main thread; the list it returns is not used.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return oneList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			requestData();
			super.onPostExecute(list);
		}
	}

	private void intAdapter() {
		adapter = new HomeAdapter(mContext, oneList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each call starts a new HomeThread.
	 */
	public void requestData() {
		new Thread(new HomeThread()).start();
	}

	/**
	 * A Volley version of the home request that sends the same parameters as HomeThread plus an
	 * appkey for the method, and handles the reply the same way HOME_SUCCESS does.
	 */
	public void postJson(String method) {
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						Log.d("Response1324341", response);
						LoadDialog.dismiss();
						try {
							LoadDialog.dismiss();
								CommonResponse cr = CommonResponse
										.getResponseFromJson(response);
								if (cr.getSuccess().equals("true")) {
									list1 = (List<Map<String, Object>>) cr
											.getData();
									DataCenter.getInstance().setHomeList(list1);
									dataChange();
									mPullRefreshListView.onRefreshComplete();
								}else{
									mPullRefreshListView.onRefreshComplete();
								}
							}catch (Exception e) {
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(mContext, R.string.internet_fault, 1000).show();
							
						} catch(OutOfMemoryError e){
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(mContext, R.string.internet_fault, 1000).show();
							
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						LoadDialog.dismiss();
						Toast.makeText(mContext, error.toString(),
								1000).show();
						// In append mode the error path leaves the refresh indicator running.
						if (!DataCenter.getInstance().isMore()) {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				}) {
			protected LinkedHashMap<String, String> getParams() {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("appkey", api.getAppKey(method));
				// Session fields are only sent when a user id is set.
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid",UserInstance.session_mid);
					params.put("session_mtoken",UserInstance.session_mtoken);
				}
				params.put("iscmt", "1");
				params.put("pagesize", String.valueOf(count));
				if (DataCenter.getInstance().isMore()) {//上拉加载
					params.put("page", String.valueOf(page));
				} else {
					params.put("page", "1");
				}
				return params;
			}
		};
		// 20000 ms timeout with the default retry count; a backoff multiplier of 1 keeps the
		// timeout the same on each retry.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
		mQueue.add(postRequest);
	}

	/**
	 * Fetches one post's detail with the current session and the ids recorded by the item click;
	 * any exception is reported as HOME_INTERNET_FAULT with a fixed message.
	 */
	class PostDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String ,String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				String ret = api.CallApi(method,params );
				Message message = new Message();
				message.what = FRIEND_DETIAL_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				HomeResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = HOME_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				HomeResultHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Builds the home request on a worker thread with a page size of count (20) and sends either
	 * the success reply or a fault message to HomeResultHandler.
	 */
	class HomeThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "home.php";
				if(UserInstance.user_id.length() > 0){
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("iscmt", "1");
				params.put("pagesize", String.valueOf(count));
				if(DataCenter.getInstance().isMore()){//上拉刷新
					params.put("page", String.valueOf(page));
				}else{
					params.put("page", "1");
				}
				String result = api.CallApi(method,params);
				Log.d("result2", result+"!@#");
				// An empty reply is treated like a network failure and goes to the catch block.
				if ("".equals(result)) {
					throw new Exception();
				}
				Message message = new Message();
				message.what = HOME_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				HomeResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = HOME_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						mContext.getString(R.string.internet_fault));
				message.setData(bu);
				// Undoes the footer's page++ so a failed load of page 3 leaves page at 2, and the
				// next footer pull asks for 3 again.
				if (DataCenter.getInstance().isMore()) {
					page--;
				}
				HomeResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that built the fragment, which is where the list views can be touched.
	 */
	Handler HomeResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Home list loaded
			case HOME_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// On success the rows are stored both in list1 for append mode and in
					// DataCenter for replace mode before dataChange reads them; a reply that is
					// not "true" only stops the indicator.
					if (cr.getSuccess().equals("true")) {
						list1 = (List<Map<String, Object>>) cr.getData();
						DataCenter.getInstance().setHomeList(list1);
						dataChange();
						mPullRefreshListView.onRefreshComplete();
					} else {
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (Exception e) {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(mContext, R.string.internet_fault, 1000).show();
				}
				break;

			case HOME_INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(mContext, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				// The refresh is marked complete here in both modes.
				mPullRefreshListView.onRefreshComplete();
				break;
			// The detail map goes into DataCenter rather than the bundle; the bundle carries only
			// the ids and isFromFriend=false.
			case FRIEND_DETIAL_SUCCESS:// 详情处理
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
						Bundle bu = new Bundle();
						bu.putBoolean("isFromFriend", false);
						bu.putString("typeid", typeid);
						bu.putString("itemid", itemid);
						DataCenter.getInstance().setPostMap(friendMap);
						ChangeActivityFunc.enter_activity_slide(HomeActivity.getInstance(),
								ActivityFriendzonePostDetail.class, bu);
						// Clearing resum here stops onResume from reloading when the user comes
						// back.
						DataCenter.getInstance().setResum(false);
					}
				} catch (Exception e) {
					
				}
				break;
			}
		}
	};

}
