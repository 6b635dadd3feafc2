/*
 * Shows one category of posts as two staggered grids over one shared list, with only one grid
 * visible at a time and each inside a pull-to-refresh layout. The first visible load and every top
 * or bottom pull end in FicationThread. It posts the raw server reply to MyHandler, tagged with
 * the mode (append or replace) and the page it asked for. The handler parses the reply on its
 * looper thread, appends to or replaces oneList, and rolls page back when an append fails. Tapping
 * a cell fetches that post's detail on another thread, stores it in DataCenter and opens the
 * detail screen.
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

public class FicationFragment1  extends ScrollTabHolderFragment{ 
	
	/**
	 * Page size, sent as pagesize with every list request.
	 */
	int count=20;
	/**
	 * A 1-based page number: a bottom pull increments it before requesting, a top pull resets it
	 * to 1, and rollbackPage undoes an increment whose append failed.
	 */
	int page=1;
	/**
	 * Set to 2 in onCreate and sent as typeid in both the list and the detail request.
	 */
	private int typeid;
	private static final String ARG_POSITION = "position";
	private int position;
	/**
	 * Backing data for both grids. datachange either appends a page to it or swaps in the newly
	 * parsed list, and new adapters are built whenever the reference changes.
	 */
	private ArrayList<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();
	private SwipyRefreshLayout sr;
	private SwipyRefreshLayout sr1;
	private MultiColumnListView mAdapterView;
	private MultiColumnListView mAdapterView1;
	private View mainView;
	private MRImageGridAdapter adapter;
	private ImageGridAdapter adapter1;

	/**
	 * Message codes for MyHandler; the values only need to differ from one another.
	 */
	private final int POST_DETIAL_SUCCESS =9439241;
	private final int REquest_SUCCESS =625049;
	private final int INTERNET_FAULT = 622594;
	private boolean mHasLoadedOnce=false;
	/**
	 * Points at the instance whose onCreate ran last. getInstance creates a bare instance only
	 * while none exists.
	 */
	public static FicationFragment1 ff; 
	public static FicationFragment1 getInstance(){
		if(ff == null){
			ff = new FicationFragment1();
		}
		return ff;
	}
	public static FicationFragment1 newInstance(int position) {
		FicationFragment1 f = new FicationFragment1();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ff = this;
		position = getArguments().getInt(ARG_POSITION);
		typeid=2;
		// Start in replace mode so the first reply replaces the list instead of appending.
		DataCenter.getInstance().setFicmore(false);
	}
	/**
	 * 0 shows the second grid with ImageGridAdapter and hides the first; 1 does the reverse with
	 * MRImageGridAdapter; any other value does nothing. The shown grid gets a fresh adapter over
	 * the current oneList, so it reflects data loaded while it was hidden.
	 */
	public void Uichange(int i){
		if(i==0){
			mAdapterView.setAnimation(Utils.moveToViewBottom());
			mAdapterView.setVisibility(View.GONE);
			sr.setVisibility(View.GONE);
			sr1.setVisibility(View.VISIBLE);
			mAdapterView1.setVisibility(View.VISIBLE);
			mAdapterView1.setAnimation(Utils.moveToViewLocation());
			adapter1 = new ImageGridAdapter(getActivity(), oneList);
			mAdapterView1.setAdapter(adapter1);
		}else if(i==1){
			mAdapterView.setAnimation(Utils.moveToViewLocation());
			sr.setVisibility(View.VISIBLE);
			mAdapterView.setVisibility(View.VISIBLE);
			mAdapterView1.setAnimation(Utils.moveToViewBottom());
			sr1.setVisibility(View.GONE);
			mAdapterView1.setVisibility(View.GONE);
			adapter = new MRImageGridAdapter(getActivity(), oneList);
			mAdapterView.setAdapter(adapter);
		}
	}
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 
		 	mainView  = inflater.inflate(R.layout.sample_act, container,
	                false);
		 	 mAdapterView = (MultiColumnListView) mainView.findViewById(R.id.list);
			 mAdapterView1  = (MultiColumnListView) mainView.findViewById(R.id.list1);
			 mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(PLA_AdapterView<?> parent, View view,
			                int position, long id) {
			        	// The id is stored on the fragment before the thread starts, because
			        	// PostDetailThread reads itemid from this field. Both grids index the same
			        	// oneList, so a position maps to the same post in either.
			        	itemid = api.formatId(oneList.get(position).get("id")+"");
						LoadDialog.show(getActivity());
						Thread thread = new Thread(new PostDetailThread());
						thread.start();
			        }
			    });
			 mAdapterView1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
				 @Override
				public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
						long id) {
					 itemid = api.formatId(oneList.get(position).get("id")+"");
					 LoadDialog.show(getActivity());
					 Thread thread = new Thread(new PostDetailThread());
					 thread.start();
				 }
			 });
			sr = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout);
			sr1 = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout1);

		// A bottom pull switches to append mode and asks for the next page. A top pull switches to
		// replace mode and restarts at page 1. For example, after two bottom pulls page is 3, and
		// a top pull sets it back to 1.
		sr.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(SwipyRefreshLayoutDirection direction) {
					Log.d("MainActivity", "Refresh triggered at "
							+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
					String direction1=direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
					if(direction1.equals("bottom")){
						DataCenter.getInstance().setFicmore(true);
						page++;
						new GetDataTask().execute();
					}else if(direction1.equals("top")){
						DataCenter.getInstance().setFicmore(false);
						page=1;
						new GetDataTask().execute();
					}
					// The spinner is cleared after one second whatever happens to the request; the
					// reply is handled separately in MyHandler.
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
		sr1.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Log.d("MainActivity", "Refresh triggered at "
						+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
				String direction1=direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
				if(direction1.equals("bottom")){
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				}else if(direction1.equals("top")){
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
		FicationActivity.getinstance().ImageChange(1);

		// Mark the views ready first, since lazyLoad starts the first request only when isPrepared
		// is true.
		isPrepared = true;
		lazyLoad();

		return mainView;
	 }
	/**
	 * Uses the mode stored in DataCenter now, which may differ from the mode the last request was
	 * sent with.
	 */
	protected void datachange() {
		datachange(DataCenter.getInstance().isFicmore());
	}
	/**
	 * more is the mode the request was sent with. Without both adapters the page replaces oneList.
	 */
	private void datachange(boolean more) {
		// Both adapters are notified because they share oneList. For example, a 20-row page
		// appended to a 20-row list leaves 40 rows in both grids.
		if(more && adapter != null && adapter1 != null){
			oneList.addAll(mylist);
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
		}else{
			// oneList now refers to the same object as mylist until the next reply reassigns
			// mylist.
			oneList = mylist;
			adapter = new MRImageGridAdapter(getActivity(), oneList);
			adapter1 = new ImageGridAdapter(getActivity(), oneList);
			mAdapterView.setAdapter(adapter);
			mAdapterView1.setAdapter(adapter1);
		}
		
	}
	@Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

	

	/**
	 * The runnable is constructed here on the calling thread, so it captures the mode and page as
	 * they are at this moment.
	 */
	public void requestData(){

		Thread thread = new Thread(new FicationThread());
		thread.start();
	}
	/**
	 * Undo a bottom pull's increment only when the failed request was an append (arg1 is 1) and
	 * page has not moved since. Example: a page-3 request fails while page is still 3, so page
	 * becomes 2. If a top pull reset page to 1 meanwhile, nothing changes. Detail failures leave
	 * arg1 at 0, so they never touch page.
	 */
	private void rollbackPage(Message msg) {
		if (msg.arg1 == 1 && page == msg.arg2) {
			page--;
		}
	}
	 @SuppressLint("HandlerLeak")
		Handler MyHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				
				case REquest_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// mHasLoadedOnce is set only when success is the string "true", and it stops
					// lazyLoad from loading again.
					if (cr.getSuccess().equals("true")) {
						mHasLoadedOnce=true;
						// getData must return a list of maps here; otherwise the cast throws into
						// the catch below, which rolls the page back.
						mylist = (ArrayList<Map<String, Object>>) cr.getData();
						// The mode comes from arg1, fixed when the request was made, rather than
						// from DataCenter's current flag.
						datachange(msg.arg1 == 1);
					} else {
						rollbackPage(msg);
					}
				} catch (Exception e) {
					rollbackPage(msg);
					e.printStackTrace();
				}
					break;
				case INTERNET_FAULT:
					// This also dismisses a detail request's dialog, since PostDetailThread
					// reports its exceptions with this code.
					LoadDialog.dismiss();
					rollbackPage(msg);
					Toast.makeText(MainTabActivity.getInstance(),
							msg.getData().getString("MESSAGE_DATA"), 1000).show();
					break;
				case POST_DETIAL_SUCCESS:	
					try {

						LoadDialog.dismiss();
						String getdata = msg.getData().getString("MESSAGE_DATA");
						CommonResponse cr = CommonResponse
								.getResponseFromJson(getdata);
						if (cr.getSuccess().equals("true")) {
							Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
							// The detail map is handed over through DataCenter before the detail
							// screen is launched.
							DataCenter.getInstance().setPostMap(friendMap);
							ChangeActivityFunc.enter_activity_slide(getActivity(),
									PostDetailV2Activity.class);
						} else {
							MyBaseActivity.getInstance().toast(cr.getMessage());
						}

					} catch (Exception e) {
						if (e != null) {
							e.getMessage();
						}
						Toast.makeText(MainTabActivity.getInstance(),
								R.string.internet_fault, 1000).show();
					}
					break;

				default:
					break;
				}
			};
		};
		ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
		/**
		 * These fields are set when the runnable is constructed, not when it runs, so each request
		 * keeps the mode and page of its creation.
		 */
		class FicationThread implements Runnable {
			// mode and page at the time the request is created
			final boolean more = DataCenter.getInstance().isFicmore();
			final int reqPage = page;

			public void run() {
				try {
					String method = "circle_home.php";
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
					params.put("typeid", typeid+"");
					params.put("pagesize", String.valueOf(count));
					// Replace mode always asks for page 1, whatever page holds.
					if(more){
						params.put("page", String.valueOf(reqPage)); 
					}else{
						params.put("page", "1");
					}
					String ret = api.CallApi(method, params);
					Log.d("debug", ret);
					Message message = new Message();
					message.what = REquest_SUCCESS;
					// Mode and requested page travel back in arg1 and arg2 for datachange and
					// rollbackPage.
					message.arg1 = more ? 1 : 0;
					message.arg2 = reqPage;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", ret);
					message.setData(bu);
					MyHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = INTERNET_FAULT;
					message.arg1 = more ? 1 : 0;
					message.arg2 = reqPage;
					Bundle bu = new Bundle();
					bu.putString(
							"MESSAGE_DATA",
							MainTabActivity.getInstance().getResources()
									.getString(R.string.internet_fault));
					message.setData(bu);
					MyHandler.sendMessage(message);
				}
			}
		}
		
		/**
		 * Does nothing in the background; it only returns oneList so that onPostExecute calls
		 * requestData on the main thread.
		 */
		private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

			@Override
			protected List<Map<String, Object>> doInBackground(Void... arg0) {
				
				return oneList;
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> list) {
				requestData();
				super.onPostExecute(list);
			}
		}


	protected String itemid="";
	/**
	 * Fetches the post named by itemid. The reply reaches MyHandler as POST_DETIAL_SUCCESS, or as
	 * INTERNET_FAULT with arg1 left at 0.
	 */
	class PostDetailThread implements Runnable {
		
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid+""); 
				params.put("itemid", itemid);

				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				Message message = new Message();
				message.what = POST_DETIAL_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}
	}
    /**
     * 判断fragment是否加载完成
     */
    private boolean isPrepared;

    @Override
	protected void lazyLoad() {
    	
    	if (mHasLoadedOnce) {
			if (mAdapterView.getVisibility() == View.VISIBLE) {
				FicationActivity.getinstance().ImageChange(
						1);
			} else if (mAdapterView.getVisibility() == View.GONE) {
				FicationActivity.getinstance().ImageChange(
						0);
			}
		} else {
			FicationActivity.getinstance().ImageChange(
					1);
		}
    	if (isPrepared && isVisible && !mHasLoadedOnce) {
            // the first load replaces the list (the flag is shared by all the circle pages)
            DataCenter.getInstance().setFicmore(false);
            new AsyncTask<Void, Dialog, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    LoadDialog.show(getActivity(), "正在加载...", true);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                	// Runs synchronously inside doInBackground, so the loading dialog stays up
                	// until the request finishes and its message is posted. Constructed on this
                	// background thread, it captures replace mode and the current page.
                	new FicationThread().run();
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    LoadDialog.dismiss();
                }
            }.execute();
        }
    }
}
