/*
 * Shows a paged grid of circle posts fetched from the server, and opens a post's detail screen
 * when an item is tapped. Two MultiColumnListViews share one backing list, oneList, and Uichange
 * decides which of them is visible. The first load starts in lazyLoad once the view is built and
 * visible. Later loads come from the swipe layouts, which set page and the shared "more" flag in
 * DataCenter and then start FicationThread through GetDataTask. Worker threads post raw replies to
 * MyHandler, which parses them on the main thread and either merges them through datachange or
 * launches the detail screen.
 */
package com.zc.tanchi1.v2.view.calssfication.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.view.calssfication.FicationActivity;
import com.zc.tanchi1.v2.view.calssfication.ImageGridAdapter;
import com.zc.tanchi1.v2.view.calssfication.MRImageGridAdapter;
import com.zc.tanchi1.v2.view.calssfication.plview.MultiColumnListView;
import com.zc.tanchi1.v2.view.calssfication.plview.PLA_AdapterView;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.ScrollviewListviewFagment.ScrollTabHolderFragment;
import com.zc.tanchi1.widgets.SwipyRefreshLayout.SwipyRefreshLayout;
import com.zc.tanchi1.widgets.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class FicationFragment5 extends ScrollTabHolderFragment 
{
	private static final String ARG_POSITION = "position";
	private int position;
	private int typeid;	
	/**
	 * Page size sent as "pagesize" on every list request, so each page holds up to 20 posts.
	 */
	int count=20;
	/**
	 * One-based number of the last requested page. A bottom pull raises it before the request is
	 * sent and a failed request lowers it again, so it can run ahead of the data actually shown.
	 */
	int page=1;
	private View mainView;
	/**
	 * Static handle to the most recently created instance; onCreate sets it so other screens can
	 * reach this fragment.
	 */
	static public FicationFragment5 ff;
	private MultiColumnListView mAdapterView,mAdapterView1;
	/**
	 * Backing list shared by both adapters. datachange either appends to it or replaces the
	 * reference, and in the second case it builds new adapters on the new list.
	 */
	private ArrayList<Map<String, Object>> oneList = new ArrayList<Map<String,Object>>();
	private MRImageGridAdapter adapter;
	private ImageGridAdapter adapter1;
	/**
	 * Set at the end of onCreateView, so lazyLoad never requests data before the views exist.
	 */
	private boolean isPrepared;
	/**
	 * Set on the first successful list reply. After that, lazyLoad only syncs the toggle image and
	 * never reloads.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * Message codes for MyHandler; the values only need to differ from each other.
	 */
	private final int POST_DETIAL_SUCCESS=9439241;
	private final int REquest_SUCCESS=625049;
	private final int INTERNET_FAULT=622594;
	
	private SwipyRefreshLayout sr,sr1;
	/**
	 * Mode of the reply being merged, read by datachange. It is taken from the message rather than
	 * from DataCenter because the shared flag may have changed since the request was sent.
	 */
	private boolean responseMore;
	/**
	 * Stores the tab position in the arguments so onCreate can read it back, including after the
	 * system recreates the fragment.
	 */
	public static FicationFragment5 newInstance(int position) 
	{
		FicationFragment5 f = new FicationFragment5();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	/**
	 * Returns the last instance registered in onCreate, or creates a bare one with no arguments if
	 * there is none yet.
	 */
	public static FicationFragment5 getInstance()
	{
		if(ff==null)
			ff=new FicationFragment5();
		return ff;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ff=this;
		position = getArguments().getInt(ARG_POSITION);
		typeid=0;
		// Starts in replace mode so the first reply replaces oneList instead of being appended to
		// it.
		DataCenter.getInstance().setFicmore(false);
	}
	/**
	 * State 0 shows the second list (ImageGridAdapter) with its refresh layout, and state 1 shows
	 * the first list (MRImageGridAdapter); any other value changes nothing. A fresh adapter over
	 * the same oneList is attached to the list being shown, so both layouts display the same
	 * posts.
	 */
	public void Uichange(int state)
	{
		if(state==0)
		{
			mAdapterView.setAnimation(Utils.moveToViewBottom());
			mAdapterView.setVisibility(View.GONE);
			sr.setVisibility(View.GONE);
			sr1.setVisibility(View.VISIBLE);
			mAdapterView1.setVisibility(View.VISIBLE);
			mAdapterView1.setAnimation(Utils.moveToViewLocation());
			adapter1=new ImageGridAdapter(getActivity(), oneList);
			mAdapterView1.setAdapter(adapter1);
		}
		else if(state==1)
		{
			mAdapterView.setAnimation(Utils.moveToViewLocation());
			sr.setVisibility(View.VISIBLE);
			mAdapterView.setVisibility(View.VISIBLE);
			mAdapterView1.setAnimation(Utils.moveToViewBottom());
			sr1.setVisibility(View.GONE);
			mAdapterView1.setVisibility(View.GONE);
			adapter=new MRImageGridAdapter(getActivity(), oneList);
			mAdapterView.setAdapter(adapter);
		}
	}
	@SuppressWarnings("unused")
	@SuppressLint("HandlerLeak") 
	@Override
	public View onCreateView(LayoutInflater inflater, 
	ViewGroup container, Bundle savedInstanceState) 
	{
		mainView = inflater.inflate(R.layout.sample_act, container, false);
		mAdapterView = (MultiColumnListView) mainView.findViewById(R.id.list);
		mAdapterView1 = (MultiColumnListView) mainView.findViewById(R.id.list1);
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped post's id is stored in itemid, which PostDetailThread reads when it
				// runs.
				itemid=api.formatId(oneList.get(position).get("id")+"");
				LoadDialog.show(getActivity());
	            Thread workerThread=new Thread(new PostDetailThread());
	    		workerThread.start();
			}			 
		});
		
		mAdapterView1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				itemid=api.formatId(oneList.get(position).get("id")+"");
				LoadDialog.show(getActivity());
	            Thread workerThread=new Thread(new PostDetailThread());
	    		workerThread.start();				
			}			 
		});
		
		  sr = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout);
		  sr1 = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout1);
	        // A bottom pull asks for the next page and appends it; a top pull resets to page 1 and
	        // replaces the list. For example, with page at 2 a bottom pull sets page to 3, and the
	        // request sends page=3.
	        sr.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh(SwipyRefreshLayoutDirection direction) {
	                Log.d("MainActivity", "Refresh triggered at "
	                        + (((direction == SwipyRefreshLayoutDirection.TOP)) ? "top" : "bottom"));
	                String direction1=(((direction == SwipyRefreshLayoutDirection.TOP)) ? "top" : "bottom");
	                if(direction1.equals("bottom"))
	                {
	                	DataCenter.getInstance().setFicmore(true);
	               	 	page=page+1;
	               	 	new GetDataTask().execute();
	                }else if(direction1.equals("top"))
	                {
	                	DataCenter.getInstance().setFicmore(false);
	                	page=1;
	                	new GetDataTask().execute();
	                }
	                // The spinner is hidden after a fixed 1000 ms on the main tab's UI thread,
	                // whether or not the reply has arrived.
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {                                   
	                    	MainTabActivity.getInstance().runOnUiThread(new Runnable() {  

	                    	    @Override  
	                    	    public void run() {  
	                          sr.setRefreshing(false);  
	                    	    }  
	                    	});   
	                  
	                    }
	                }, 1000);
	                
	            }
	        });
	        // Same behaviour as sr, for the refresh layout around the second list.
	        sr1.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh(SwipyRefreshLayoutDirection direction) {
	                Log.d("MainActivity", "Refresh triggered at "
	                        + (((direction == SwipyRefreshLayoutDirection.TOP)) ? "top" : "bottom"));
	                String direction1=(((direction == SwipyRefreshLayoutDirection.TOP)) ? "top" : "bottom");
	                if(direction1.equals("bottom"))
	                {
	                	DataCenter.getInstance().setFicmore(true);
	               	 	page=page+1;
	               	 	new GetDataTask().execute();
	                }else if(direction1.equals("top"))
	                {
	                	DataCenter.getInstance().setFicmore(false);
	                	page=1;
	                	new GetDataTask().execute();
	                }
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {                                   
	                    	MainTabActivity.getInstance().runOnUiThread(new Runnable() {  

	                    	    @Override  
	                    	    public void run() {  
	                          sr1.setRefreshing(false);  
	                    	    }  
	                    	});   
	                  
	                    }
	                }, 1000);
	                
	            }
	        }); 
		// Sets the host activity's toggle image to state 1, the same state Uichange uses for
		// showing the first list.
		FicationActivity.getinstance().ImageChange(1);
		
		// isPrepared must be true before lazyLoad is called, or lazyLoad skips the first load.
		isPrepared=true;
        lazyLoad();		
		return mainView;
	}
	/**
	 * Latest page parsed from a successful reply; datachange reads it.
	 */
	private ArrayList<Map<String, Object>>mylist=new ArrayList<Map<String,Object>>();
	/**
	 * Created on the main thread as a field, so handleMessage runs there and can update views. For
	 * list requests, arg1 is 1 for a next-page request and arg2 is the page the request asked for.
	 */
	Handler MyHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
				 
				// If a next-page reply reports failure or cannot be parsed, page is lowered again
				// so the next bottom pull retries the same page.
				case REquest_SUCCESS:
					try{
						String getdata=msg.getData().getString("MESSAGE_DATA");
						CommonResponse response=CommonResponse.getResponseFromJson(getdata);
						if(response.getSuccess().equals("true"))
						{
							mHasLoadedOnce=true;
							mylist=(ArrayList<Map<String, Object>>) response.getData();
							// A next-page response is dropped once a top pull has reset the page.
							if(msg.arg1==1 && msg.arg2>page)
								break;
							responseMore=msg.arg1==1;
							datachange();
						}
						else if(msg.arg1==1 && msg.arg2==page)
							page=page-1;
					}catch (Exception e) 
					{
						// Example: page went from 2 to 3 and the reply for page 3 fails, so page
						// returns to 2. If another pull has already moved page to 4, arg2 no
						// longer matches and page is left alone.
						if(msg.arg1==1 && msg.arg2==page)
							page=page-1;
						e.printStackTrace();
					}
					break;
					 
				// Reply for a tapped post. On success the post map is handed over through
				// DataCenter and PostDetailV2Activity opens with a slide transition; otherwise the
				// server's message is shown.
				case POST_DETIAL_SUCCESS:
					try{
						LoadDialog.dismiss();
						String getdata=msg.getData().getString("MESSAGE_DATA");
						CommonResponse response=CommonResponse.getResponseFromJson(getdata);
						if(response.getSuccess().equals("true"))
						{
							Map<String, Object> friendMap =(Map<String, Object>)response.getData();
							DataCenter.getInstance().setPostMap(friendMap);
							ChangeActivityFunc.enter_activity_slide(getActivity(), PostDetailV2Activity.class);
						}
						else
						{
							MyBaseActivity.getInstance().toast(response.getMessage());
						}
					}catch (Exception e) 
					{
						if(e!=null)
						e.getMessage();
						Toast.makeText(MainTabActivity.getInstance(), R.string.internet_fault, Toast.LENGTH_SHORT).show();
					}
					break;
					
				// Network failure from either worker. Only list requests can set arg1 to 1, so a
				// failed detail request never changes page.
				case INTERNET_FAULT:
					LoadDialog.dismiss();
					if(msg.arg1==1 && msg.arg2==page)
						page=page-1;
					Toast.makeText(MainTabActivity.getInstance(), 
							msg.getData().getString("MESSAGE_DATA"), 1000).show();
					break;
			}
		};
	};
	protected void datachange() 
	{
		// The "more" flag the request was sent with decides the merge. When set, the new page is appended to oneList. When
		// clear, oneList is swapped for the new list and fresh adapters are attached to both
		// views.
		if(responseMore)
		{
			oneList.addAll(mylist);
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
		}
		else
		{
			// oneList now refers to the reply's own list object, so later appends also grow that
			// object.
			oneList=mylist;
			adapter=new MRImageGridAdapter(getActivity(), oneList);
			adapter1=new ImageGridAdapter(getActivity(), oneList);
			mAdapterView.setAdapter(adapter);
			mAdapterView1.setAdapter(adapter1);
			
		}
		
	}
	/**
	 * Background request for one page of posts. It reads the flag and page once at the start, so
	 * the values sent and the values echoed in the message match, even if a pull changes them
	 * meanwhile.
	 */
	class FicationThread implements Runnable
	{
		@Override
		public void run() 
		{
			boolean more=DataCenter.getInstance().isFicmore();
			int reqPage=page;
			try{
				String method = "circle_home.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid+"");
				params.put("labelid", "24");
				params.put("pagesize", count+"");
				// In replace mode page 1 is always requested, whatever page holds.
				if(more)
					params.put("page", reqPage+"");
				else
					params.put("page", "1");
				
				String ret = api.CallApi(method , params);
				Log.d("debug", ret);
				
				Message message = new Message();
				message.what = REquest_SUCCESS;
				// Echoes the request's mode and page so MyHandler can discard stale replies and
				// roll back page.
				message.arg1 = more?1:0;
				message.arg2 = reqPage;
				Bundle bu = new Bundle();
		    	bu.putString("MESSAGE_DATA", ret);
		    	message.setData(bu);
		    	MyHandler.sendMessage(message);
			}
			catch (Exception e) {
				Message message = new Message();
				message.what = INTERNET_FAULT;
				message.arg1 = more?1:0;
				message.arg2 = reqPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", MainTabActivity.getInstance().getResources().getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}
	}
	@Override
	public void adjustScroll(int scrollHeight) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		
	}
	/**
	 * Starts FicationThread on a new thread; callers must set page and the DataCenter flag before
	 * calling.
	 */
	public void requestData() 
	{
		Thread workerThread=new Thread(new FicationThread());
		workerThread.start();
	}
	@Override
	protected void lazyLoad() 
	{
		// The toggle image is synced on every call. Once data has loaded it follows whichever list
		// is visible; before that it shows state 1.
		if(mHasLoadedOnce){
			if (mAdapterView.getVisibility() == View.VISIBLE) {
				FicationActivity.getinstance().ImageChange(1);
			}else if (mAdapterView.getVisibility() ==View.GONE) {
				FicationActivity.getinstance().ImageChange(0);
			}
		}else{
		FicationActivity.getinstance().ImageChange(1);
		}
		// Load only once, and only when the view is ready and visible
		if (!isPrepared || !isVisible || mHasLoadedOnce) 
			return;
        // the first load replaces the list (the flag is shared by all the circle pages)
        DataCenter.getInstance().setFicmore(false);
        // The request runs here on the background thread, so onPostExecute dismisses the dialog
        // after the reply has been posted to MyHandler.
        new AsyncTask<Void, Dialog, Boolean>() 
        {
        	@Override
        	protected void onPreExecute() 
        	{
        		super.onPreExecute();
        		LoadDialog.show(getActivity(), "正在加载...", true);
        	}
			@Override
			protected Boolean doInBackground(Void... params) 
			{
				// Runs the request synchronously on the AsyncTask's thread instead of starting
				// another thread, so the dialog stays up for the whole call.
				new FicationThread().run();
				return true;
			}
			@Override
			protected void onPostExecute(Boolean isSuccess) 
			{
				LoadDialog.dismiss();
			}
        }.execute();
	}
	 /**
	  * Fetches one post's detail for the current itemid and typeid, then posts either the raw
	  * reply or a fixed error text to MyHandler.
	  */
	 class PostDetailThread implements Runnable
	    {
	    	@Override
			public void run() 
	    	{
				try{					
					String method = "friendzone_detail.php";
					LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
					params.put("typeid",typeid+"");
					params.put("itemid",itemid);
					String ret = api.CallApi(method , params);
					if(ConstantGloble.isdebug)
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
					
					Message message = new Message();
					message.what = POST_DETIAL_SUCCESS;
					Bundle bu = new Bundle();
			    	bu.putString("MESSAGE_DATA", ret);
			    	message.setData(bu);
			    	MyHandler.sendMessage(message);
				}
				catch (Exception e) {
					Message message = new Message();
					message.what = INTERNET_FAULT;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
					message.setData(bu);
					MyHandler.sendMessage(message);
				}
			}
	    }
	    protected String itemid="";
	    /**
	     * Does no work in the background; its only effect is to call requestData from the main
	     * thread when onPostExecute runs.
	     */
	    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>>
	    {
	        @Override
			protected List<Map<String,Object>> doInBackground(Void... params) {
	            return oneList;
	        }
	        @Override
	        protected void onPostExecute(List<Map<String,Object>> list) {
	        	requestData();
	            super.onPostExecute(list);
	        }
	    }
}
