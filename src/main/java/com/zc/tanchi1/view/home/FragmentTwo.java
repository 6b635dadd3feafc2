/*
 * Shows a pull-to-refresh list of home entries from the "home.php" API, twenty per request, with
 * the same flow as FragmentThre: pull, GetDataTask delay, HomeThread fetch, HomeResultHandler
 * parse, dataChange. The replace/append mode is not a field here but DataCenter.isMore(), held by
 * the DataCenter singleton, so any other code that sets it changes which page this fragment
 * requests and how it merges the reply. Results are kept through DataCenter's first home list. It
 * also prints the milliseconds from HomeThread starting to a successful parse.
 */
package com.zc.tanchi1.view.home;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MainActivity;
import com.zc.tanchi1.view.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentTwo extends BaseFragment {

	private static final String TAG = FragmentTwo.class.getName();
	/**
	 * Set by getInstance and again by onCreateView, so it refers to the last instance whose view
	 * was created.
	 */
	public static FragmentTwo instance;

	private ListView listview;

	private Context mContext;

	private View mainOne;

	private HomeAdapter adapter;

	public FragmentTwo() {
	}

	public static FragmentTwo getInstance() {
		if (instance == null) {
			instance = new FragmentTwo();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreateView dereferences mContext, so onAttach must run first.
		mContext = activity.getApplicationContext();
	}

	/**
	 * Adapter's backing list; null until a replace-mode response, then extended in place by
	 * append-mode pages.
	 */
	private List<Map<String, Object>> oneList;

	protected List<Map<String, Object>> list1;

	private RequestQueue mQueue;

	private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	instance = this;
        Log.d(TAG, "onCreateView");
        //1.创建一个volley请求队列
        mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        //2.启动队列
        mQueue.start();
        mainOne = inflater.inflate(R.layout.fragment_one, container, false);
		// Puts the shared DataCenter flag in replace mode so the first reply builds a new adapter;
		// this also changes the flag for every other reader of it.
		DataCenter.getInstance().setMore(false);
		mPullRefreshListView = (PullToRefreshListView) mainOne.findViewById(R.id.list);
		
			// First load starts immediately, without the GetDataTask delay.
			requestData();
		
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(MainActivity.getInstance(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						// 刷新逻辑
						if (refreshView.isShownHeader()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后更新时间:" + label);

							// Header pull: shared flag to replace mode, and page reset so the next
							// footer pull requests page 2.
							DataCenter.getInstance().setMore(false);
							page = 1;
							new GetDataTask().execute();
						}
						if (refreshView.isShownFooter()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后加载时间:" + label);
							// Footer pull: shared flag to append mode; page goes from 1 to 2
							// before the request and is taken back by HOME_INTERNET_FAULT if it
							// fails.
							DataCenter.getInstance().setMore(true);
					    	page++;
							new GetDataTask().execute();
						}
					}

				});

		// BOTH enables header and footer pulls for the two branches above.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Shown each time the last row becomes visible, using the MainActivity
						// instance as context.
						Toast.makeText(MainActivity.getInstance(),
								"End of List!", Toast.LENGTH_SHORT).show();
					}
				});

		// Set before any result can be handled, since the handler runs on the main thread only
		// after onCreateView returns.
		listview = mPullRefreshListView.getRefreshableView();

		return mainOne;
	}



	/**
	 * Sent as "pagesize" with every request.
	 */
	int count = 20;
	private PullToRefreshListView mPullRefreshListView;


	int pagesize = 0;
	int page = 1;
	/**
	 * Timing pair: HomeThread sets startTime, a successful parse sets endTime, and their
	 * difference is printed in milliseconds.
	 */
	long endTime;
	long startTime;

	/**
	 * @category 数据转换
	 */
	public void dataChange() {
		
		// Append mode needs oneList and adapter from an earlier replace-mode call; it adds the new
		// page in place and refreshes.
		if (DataCenter.getInstance().isMore()) {
			
			oneList.addAll(list1);
			adapter.notifyDataSetChanged();
		}else {
			

			// Replace mode reads the just-stored list back from DataCenter and builds a new
			// adapter, dropping earlier pages.
			oneList = DataCenter.getInstance().getHomeList1();
			adapter = new HomeAdapter(mContext, oneList);
			listview.setAdapter(adapter);
		}
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		// Pauses image loading while scrolling and flinging; set again on every data change.
		listview
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader
						.getInstance(), true, true));

	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the Volley queue created in onCreateView.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    /**
     * Message codes for HomeResultHandler; they only have to differ from each other.
     */
    private final int HOME_SUCCESS = 37848;
	private final int HOME_INTERNET_FAULT = 44878;

	/**
	 * Bound to the thread that constructs the fragment, so HomeThread's messages are handled there
	 * and may touch views.
	 */
	Handler HomeResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOME_SUCCESS:
				try {

					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// A reply whose success is not "true" only stops the spinner; list and page
					// stay as they are.
					if(cr.getSuccess().equals("true")){
					// E.g. startTime 1000 and endTime 1850 print 850ms.
					endTime = System.currentTimeMillis(); 
			        System.out.println("程序运行时间1："+(endTime-startTime)+"ms");
					LoadDialog.dismiss();
					
					// A non-List payload throws ClassCastException here and is handled by the
					// catch below.
					list1 = (List<Map<String, Object>>) cr.getData();
					
					// Stored first because dataChange in replace mode reads it back from
					// DataCenter.
					DataCenter.getInstance().setHomeList1(list1);
					
					dataChange();
					mPullRefreshListView.onRefreshComplete();
					
					}else {
						
						mPullRefreshListView.onRefreshComplete();
					}

					
				} catch (Exception e) {
					// Parse and cast failures are logged, then dialog, spinner and toast are
					// handled; page is not rolled back on this path.
					Log.e(TAG, "handle home result", e);
					LoadDialog.dismiss();
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(mContext, R.string.internet_fault, 1000).show();
				}
				break;
			case HOME_INTERNET_FAULT:// 网络不给力
				LoadDialog.dismiss();
				Toast.makeText(mContext, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				// Only a footer pull incremented page, so only then is it undone.
				if (DataCenter.getInstance().isMore()) {
					page--;
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 *@category 上拉刷新和下拉加载触发的异步类
	 * */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		/**
		 * Runs off the main thread; its return value is passed only to super.onPostExecute.
		 */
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
	/**
	 * 发送线程获取数据
	 */
	public void requestData() {
		
		// Each call starts a new thread, so overlapping pulls can have several fetches running at
		// once.
		new Thread(new HomeThread()).start();
		  
	}
	 /**
	  * Volley variant of the fetch with an appkey and classid "1"; a successful reply goes through
	  * the same steps as HOME_SUCCESS and also prints the elapsed time.
	  */
	 public void postJson(final String method) {  

	        String url = api.getBaseUrl() + method; 

	        StringRequest postRequest = new StringRequest(Request.Method.POST, url,  
	                new Response.Listener<String>() {  
	                    @Override  
	                    public void onResponse(String response) {  
	                        Log.d("Response1324341", response);
	                    	
	                    	 try {
	                             CommonResponse cr = CommonResponse.getResponseFromJson(response);

	    						if (cr.getSuccess().equals("true")) {
	    	                        endTime = System.currentTimeMillis(); 
	    	                        System.out.println("程序运行时间1："+(endTime-startTime)+"ms");    
	    	                        
	    	        					LoadDialog.dismiss();
	    	        					
	    	        					list1 = (List<Map<String, Object>>) cr.getData();
	    	        					
	    	        					DataCenter.getInstance().setHomeList1(list1);
	    	        					
	    	        					dataChange();
	    	        					mPullRefreshListView.onRefreshComplete();
	    						}else {
	    							
	    							mPullRefreshListView.onRefreshComplete();
	    						}

	    					} catch (Exception | OutOfMemoryError e) {
	    						
	    					}
	                        
	                    }  
	                }, new Response.ErrorListener() {  
	                    @Override  
	                    public void onErrorResponse(VolleyError error) {
	                    	
	                    }  
	                }) {
	            //2.提交参数设置
	            @Override
	            protected Map<String, String> getParams() {
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("appkey", api.getAppKey(method));
	                // Session fields only when a user id is set.
	                if(UserInstance.user_id.length()>0){
	                	params.put("session_mid", UserInstance.session_mid);
	                	params.put("session_mtoken", UserInstance.session_mtoken);
	                }
	                params.put("classid", "1");
	                params.put("iscmt", "0");
                    params.put("pagesize", String.valueOf(count));
           	 // Same page rule as HomeThread: the current page in append mode, "1" otherwise.
           	 if (DataCenter.getInstance().isMore()) {
           		 params.put("page", String.valueOf(page));
           	 }else {
               		params.put("page", "1");
               	 }    
	                return params;
	            }
	        };
	        //3.设置请求过期时间，否则提示请求超时
	        postRequest.setRetryPolicy(new DefaultRetryPolicy(  
	                20000,  
	                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));  
	        //4.添加一个请求到队列
	        mQueue.add(postRequest);  
	    }
	/**
	 * Fetches one page on a worker thread and reports the raw reply or an error text to
	 * HomeResultHandler.
	 */
	class HomeThread implements Runnable {
		

		public HomeThread() {
			
		}

		@Override
		public void run() {
			String result = "";
			try {
				// Timing starts before parameters are built, so the printed time covers the whole
				// call and parsing.
				startTime = System.currentTimeMillis(); 
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();					
				String method = "home.php";

				if(UserInstance.user_id.length()>0){
                	params.put("session_mid", UserInstance.session_mid);
                	params.put("session_mtoken", UserInstance.session_mtoken);
                }
                
                // No classid is added here, so this request carries only iscmt, pagesize, page and
                // the optional session fields.
                params.put("iscmt", "0");
                params.put("pagesize",
                        String.valueOf(count));
       	 if (DataCenter.getInstance().isMore()) {
       		 params.put("page",
                     String.valueOf(page));
       	 }else {
       		params.put("page",
                    "1");
       	 }
		
				// Blocking call on this worker thread; a thrown exception becomes
				// HOME_INTERNET_FAULT below.
				result = api.CallApi(method,params);
				Log.d("result2", result + "!");
				
				// An empty reply is treated like a failed call, so the user sees the network-fault
				// toast and a footer page is rolled back.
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
				HomeResultHandler.sendMessage(message);
			}
		}

	}
	 
     	    
}
