/*
 * Shows the seller's orders in a pull-to-refresh list that loads 20 per page from shop_order.php,
 * with an optional search keyword. A pull gesture runs GetDataTask, which waits one second and
 * then, by pull direction, picks replace mode (page 1) or append mode (next page) before starting
 * an InitThread. Search, reload and the first onResume start an InitThread directly in replace
 * mode. Each InitThread calls the API off the UI thread and posts the raw reply to InitHandler.
 * InitHandler drops stale replies by sequence number, parses the rest and fills or extends the
 * OrderListAdapter. page, the two mode flags and requestSeq are the state all these paths share.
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

public  class FragmentOrderAll extends Fragment {
	
	/**
	 * Holds the most recently created view instance. getInstance returns it, or makes a new
	 * fragment when none is held, and onDestroy clears it only if it still points at this object.
	 */
	public static FragmentOrderAll instance;
	public static FragmentOrderAll getInstance() {
        if (instance == null) {
            instance =	new FragmentOrderAll();
        }
        return instance;
	}
	
	//app common global data
	protected Context mContext;
	protected View mMainView;
	Activity activityContext;
	
	//user define data
	FragmentOrderAll mycontext = this;
	/**
	 * Lets onResume start the first load only once per fragment object, so coming back to the
	 * screen keeps the list instead of refetching it.
	 */
	private boolean isFirstRun = true;
	
	private TextView search_view;
	PullToRefreshListView lv_list;
	OrderListAdapter orderAdapter;
	
	/**
	 * Decide how InitHandler applies a successful reply: isListviewNew replaces the list and
	 * isListviewAdd appends to it. When both are false, as before the first onResume, the data is
	 * parsed but not shown.
	 */
	boolean isListviewNew , isListviewAdd ;
	/**
	 * One-based page sent to the server. It is reset to 1 for replace mode, incremented for
	 * append, and decremented again when an append request fails, so the next pull retries the
	 * same page.
	 */
	int page = 1;
	/**
	 * Counter of issued requests; the newest value marks the only reply InitHandler will apply.
	 */
	int requestSeq = 0;
	
	/**
	 * Set once the view exists. refreshData and reload do nothing before that, because InitThread
	 * reads search_view and InitHandler uses lv_list.
	 */
	boolean isInited = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Registers this object as the shared instance, since the framework can create the
		// fragment without going through getInstance.
		instance = this;
		isInited = true;
		
        //app common global data
		mMainView = inflater.inflate(R.layout.order_fragment_one, container, false);
		
        lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Both branches set the same labels and start the same delayed task; they differ
                // only in the prefix of the last-updated label. The pull direction is checked
                // again when the task finishes.
                if (!lv_list.isScrollingUp()) {
                    lv_list.getLoadingLayoutProxy().setRefreshingLabel(
                    		"正在刷新");
                    lv_list.getLoadingLayoutProxy().setPullLabel(
                            "拉动刷新");
                    lv_list.getLoadingLayoutProxy().setReleaseLabel(
                            "释放开始刷新");
                    refreshView.getLoadingLayoutProxy()
                    .setLastUpdatedLabel("最后更新时间:"+label);
                    new GetDataTask().execute();
                } else {
                    lv_list.getLoadingLayoutProxy().setRefreshingLabel(
                            "正在刷新");
                    lv_list.getLoadingLayoutProxy().setPullLabel(
                            "拉动刷新");
                    lv_list.getLoadingLayoutProxy().setReleaseLabel(
                            "释放开始刷新");
                    refreshView.getLoadingLayoutProxy()
                    .setLastUpdatedLabel("最后加载时间:"+label);
                    new GetDataTask().execute();
                    

                }
            }
        });
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        lv_list.setMode(PullToRefreshBase.Mode.BOTH);
        
        search_view = (EditText) mMainView.findViewById(R.id.search_view);
        search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's search action or a hardware Enter key-down, so one
				// press starts one search rather than one for key-down and another for key-up.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || 
						((event != null) && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))){
					
					isListviewNew = true;
					isListviewAdd = false;
					page = 1;
					
					new Thread(new InitThread()).start();
		        	return true;
				}
				return false;
			}
		});
        
        // Starts with an empty adapter so the list is usable before the first reply arrives.
        List<SellerOrder> items = new ArrayList();
        orderAdapter = new OrderListAdapter(mContext, items, activityContext);
        lv_list.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
		
		return mMainView;
	}
	
	/**
	 * Fetches with the current page and mode left as they are; GetDataTask calls this after
	 * adjusting them.
	 */
	public void refreshData(){
		if (isInited){
			new Thread(new InitThread()).start();
		}
	}
	
	public void reload(){
		if (isInited){
			isListviewNew = true;
			isListviewAdd = false;
			page = 1;
			
			new Thread(new InitThread()).start();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Keeps the application context for toasts and strings, and keeps the activity separately
		// for the adapter.
		this.mContext = activity.getApplicationContext();
		activityContext = activity;
	}
	
	//inner thread and fuction
	
	private boolean toast(String prompt_content) {
		if (prompt_content != null) {
			Toast tt = null;
			if (null == tt) {
				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Runs on the thread that created the fragment, so list and adapter updates happen there and
	 * not on the worker threads.
	 */
	Handler InitHandler = new Handler() {
        public void handleMessage(Message msg) {
        	try{
        		// Called before the staleness check so that every reply, even a dropped one, ends
        		// the refresh animation.
        		lv_list.onRefreshComplete();
            	
            	// Ignores replies from superseded requests. For example, if a search starts
            	// request 3 while request 2 is pending, request 2's reply carries arg1 2 while
            	// requestSeq is 3, so it is dropped.
            	if (msg.arg1 != requestSeq){
            		return;
            	}
            	
            	String getdata = msg.getData().getString("MESSAGE_DATA");
            	
            	// what 0 means the call threw and the payload is the network error text rather
            	// than JSON, and a failed append undoes its page increment. If parsing that text
            	// below throws, the catch shows no second toast because what is 0.
            	if (msg.what == 0){
            		if (isListviewAdd){
            			page--;
            		}
            		toast(msg.getData().getString("MESSAGE_DATA"));
            	}
            	
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
            	
            	// 40008 only shows the server message; processing then continues to the success
            	// check.
            	if (cr.getCode().equals("40008") ){
            		toast(cr.getMessage());
            	}
            	
            	// 40007 swaps in a fresh empty adapter, which clears the list, and stops.
            	if (cr.getCode().equals("40007") ){
            		List<SellerOrder> items = new ArrayList();
                    orderAdapter = new OrderListAdapter(mContext, items, activityContext);
                    lv_list.getRefreshableView().setAdapter(orderAdapter);
                    orderAdapter.notifyDataSetChanged();
            		return;
            	}
            	
            	if (!cr.getSuccess().equals("true") ){
            		toast(cr.getMessage());
            		return;
            	}
            	
            	//更新订单列表(All)
            	Type type = new TypeToken<List<SellerOrder>>() {}.getType();
            	// Reads the response's data field as a list of SellerOrder through a Gson type
            	// token.
            	List<SellerOrder> orders = (List<SellerOrder>)cr.getDataFromJson(type);
                
                //plus order item
                if (isListviewNew){
                	orderAdapter.SetData(orders);
                	orderAdapter.notifyDataSetChanged();
                }else if(isListviewAdd){
                	orderAdapter.AddData(orders);
                	orderAdapter.notifyDataSetChanged();
                }
        	}catch(Exception e){
        		if (msg.what != 0)
        			toast(mContext.getString(R.string.internet_fault));
        	}
        }
    };
	class InitThread implements Runnable {
		/**
		 * The number is taken on the creating thread when the runnable is constructed, before its
		 * thread starts, so the most recently constructed request always holds the highest number.
		 */
		final int seq = ++requestSeq;
        public void run() {
        	try{
            	String method = "shop_order.php";
            	
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", api.formatId(UserInstance.shopid));
                // The keyword is added only for non-empty text and is trimmed and URL-encoded
                // first, so text of only spaces sends an empty keyword.
                if(!search_view.getText().toString().equals("")){
                	params.put("keyword", URLEncoder.encode(search_view.getText().toString().trim()));
                }
                params.put("pagesize", "20");
                // page is read when the thread runs, not when the runnable was created.
                params.put("page", page + "");
                String ret = api.CallApi(method, params);
                if (ConstantGloble.isdebug){Log.d("debug",getClass().getName()+"\t"+method+"\t"+ret);}
                
                Message message = new Message();
        		message.what = 1;
        		message.arg1 = seq;
        		  
        		Bundle bu = new Bundle();
        		bu.putString("MESSAGE_DATA", ret);
        		message.setData(bu);
        		
        		// Any exception while building or sending the request goes to the catch. It posts
        		// a what 0 message with the same sequence number, so the handler still ends the
        		// refresh and can roll back page.
        		mycontext.InitHandler.sendMessage(message);
            } catch (Exception e) {
            	Message message = new Message();
        		message.what = 0;
        		message.arg1 = seq;
        		  
        		Bundle bu = new Bundle();
        		bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
        		message.setData(bu);
        		
        		mycontext.InitHandler.sendMessage(message);
            }
        }
    }
	
	@Override
	public void onResume() {
		// Only the first resume resets to page 1 in replace mode and fetches.
		super.onResume();	
		if(isFirstRun)
		{			
			isListviewNew = true;
			isListviewAdd = false;
			page = 1;
			new Thread(new InitThread()).start();
			isFirstRun = false;
		}
	}
	
	@Override
	public void onDestroy() {
		// Clears the shared instance only when it is this object, so destroying an older fragment
		// does not drop a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Sleeps one second off the UI thread, then in onPostExecute on the UI thread picks the mode
	 * from the pull direction. A pull-down sets replace mode and page 1; a pull-up sets append
	 * mode and advances page, for example from 2 to 3. It then fetches through refreshData.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        @Override
        protected void onPostExecute(List<Map<String, Object>> list) {
            if(!lv_list.isScrollingUp()){
            	isListviewNew = true;
    			isListviewAdd = false;
    			page = 1;
            }else{
            	isListviewAdd = true;
            	isListviewNew = false;
            	page++;
            }
            refreshData();
            super.onPostExecute(list);
        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... arg0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            return null;
        }
    }

}
