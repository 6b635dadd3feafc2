/*
 * Shows a list of circle posts as an image grid in two alternative layouts over one shared list,
 * loading it a page at a time from the circle_home.php API. The first load starts in lazyLoad once
 * the views exist and the page is visible. A pull on either refresh layout either resets to page 1
 * or steps to the next page. Every list request ends in FicationThread, which calls the API off
 * the main thread and posts the raw reply to MyHandler. MyHandler parses the reply, stores it in
 * DataCenter and replaces or extends oneList through datachange. Tapping an item fetches that
 * post's detail in PostDetailThread and opens the detail screen on success.
 */
package com.zc.tanchi1.v2.view.calssfication.fragment;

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

public class FicationFragment2 extends ScrollTabHolderFragment {
	private static final String ARG_POSITION = "position";
	/**
	 * Read back from the arguments in onCreate.
	 */
	private int position;

	/**
	 * The list that both adapters wrap and that item clicks index into; a fresh load replaces it
	 * and an append grows it.
	 */
	private ArrayList<Map<String, Object>> oneList;
	/**
	 * The page most recently received from the API, kept so datachange can append it to oneList.
	 */
	private ArrayList<Map<String, Object>> mylist;
	/**
	 * Uichange shows only one of these two grids at a time: mAdapterView with MRImageGridAdapter,
	 * mAdapterView1 with ImageGridAdapter.
	 */
	private MultiColumnListView mAdapterView;
	private MultiColumnListView mAdapterView1;
	private SwipyRefreshLayout sr;
	private SwipyRefreshLayout sr1;
	private MRImageGridAdapter adapter;
	private ImageGridAdapter adapter1;
	private View mainView;
	/**
	 * Set in onCreate, so getInstance returns the most recently created fragment once one exists.
	 */
	public static  FicationFragment2 ff;
	/**
	 * Set to 0 in onCreate and sent as typeid in both the list request and the detail request.
	 */
	private int typeid;
	
	/**
	 * Stores the tab position in the arguments, where onCreate reads it back.
	 */
	public static FicationFragment2 newInstance(int position) {  
	    FicationFragment2 f = new FicationFragment2();
	    Bundle b = new Bundle();  
	    b.putInt(ARG_POSITION, position);  
	    f.setArguments(b); 
	    return f;  
	} 
	
	/**
	 * Returns ff, and creates a bare fragment with no arguments only when none has been created
	 * yet.
	 */
	public static FicationFragment2 getInstance(){
		if(ff==null){
			ff = new FicationFragment2();
		}
		return ff;
	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	  super.onCreate(savedInstanceState);
	  ff = this;
	  position = getArguments().getInt(ARG_POSITION);  
	  typeid = 0;
	  // Clears the shared append flag, so the first reply replaces the list instead of appending
	  // to it.
	  DataCenter.getInstance().setFicmore(false);
	}
	
	/**
	 * State 0 shows the second grid and hides the first, state 1 does the reverse, and any other
	 * value changes nothing. The grid being shown gets a fresh adapter over the current oneList,
	 * so it includes items appended while it was hidden.
	 */
	public void Uichange(int state){
		if(state == 0){
			mAdapterView.setAnimation(Utils.moveToViewBottom());
			mAdapterView.setVisibility(View.GONE);
			sr.setVisibility(View.GONE);

			sr1.setVisibility(View.VISIBLE);
			mAdapterView1.setVisibility(View.VISIBLE);
			mAdapterView1.setAnimation(Utils.moveToViewLocation());
			adapter1 = new ImageGridAdapter(getActivity(), oneList);
			mAdapterView1.setAdapter(adapter1);
		}else if(state == 1){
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
		mainView = inflater.inflate(R.layout.sample_act, container, false);
		mAdapterView = (MultiColumnListView) mainView.findViewById(R.id.list);
		mAdapterView1 = (MultiColumnListView) mainView.findViewById(R.id.list1);
		
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped item's id in the shared itemid field before the thread starts,
				// because PostDetailThread reads the field and is not passed the id.
				itemid = api.formatId(""+oneList.get(position).get("id"));
				// MyHandler dismisses this dialog on both the detail reply and the fault message.
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}
		});
		
		mAdapterView1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				itemid = api.formatId(""+oneList.get(position).get("id"));
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}
		});
		
		sr = (SwipyRefreshLayout)mainView.findViewById(R.id.swipyrefreshlayout);
		sr1 = (SwipyRefreshLayout)mainView.findViewById(R.id.swipyrefreshlayout1);
		sr.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d("MainActivity", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
                // A bottom pull switches to append mode and advances page, for example from 1 to
                // 2. A top pull returns to replace mode at page 1. GetDataTask then starts the
                // request, which captures both values.
                if(direction1.equals("bottom")){
                	DataCenter.getInstance().setFicmore(true);
                	page++;
					new GetDataTask().execute();
				}else if(direction1.equals("top")){
					DataCenter.getInstance().setFicmore(false);
					page = 1;
					new GetDataTask().execute();
				}
				// Stops the spinner after a fixed 1000 ms, whether or not the request has
				// finished, by posting to MainTabActivity's UI thread.
				new Handler().postDelayed(new Runnable() {
		             @Override
		             public void run() {
		                    MainTabActivity.getInstance().runOnUiThread(new  Runnable() {
		                           @Override
		                           public void run() {
		                        	   sr.setRefreshing(false);
		                           }
		                    });
		             }
		      }, 1000);
            }
		});
		
		// Behaves the same as the first layout's listener, but stops sr1's spinner.
		sr1.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d("MainActivity", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
                if(direction1.equals("bottom")){
                	DataCenter.getInstance().setFicmore(true);
                	page++;
					new GetDataTask().execute();
				}else if(direction1.equals("top")){
					DataCenter.getInstance().setFicmore(false);
					page = 1;
					new GetDataTask().execute();
				}
				new Handler().postDelayed(new Runnable() {
		             @Override
		             public void run() {
		                    MainTabActivity.getInstance().runOnUiThread(new  Runnable() {
		                           @Override
		                           public void run() {
		                        	   sr1.setRefreshing(false);
		                           }
		                    });
		             }
		      }, 1000);
            }
		});
		// Image state 1 goes with mAdapterView being visible, matching the mapping in lazyLoad.
		FicationActivity.getinstance().ImageChange(1);
		// Must be set before lazyLoad is called, because lazyLoad does nothing until the views
		// above exist.
		isPrepared = true;
		lazyLoad();
		return mainView;
	}
	
	public void adjustScroll(int scrollHeight) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}
	
	
	/**
	 * count is sent as pagesize. page is the page requested in append mode and is reset to 1 by a
	 * top pull.
	 */
	int count = 20;
	int page = 1;

	
	/**
	 * The new FicationThread captures the append flag and the page at this moment, on the calling
	 * thread.
	 */
	public void requestData(){
		new Thread(new FicationThread()).start();
	}
	/**
	 * Undoes a bottom pull's page step only for an append request (arg1 is 1) whose page (arg2)
	 * still equals page. Example: a pull moves page from 2 to 3 and the request for page 3 fails,
	 * so page returns to 2. If another pull has already moved page to 4, the stale failure leaves
	 * it alone. Detail-request faults carry arg1 0, so they never change page.
	 */
	private void rollbackPage(Message msg) {
		if (msg.arg1 == 1 && page == msg.arg2) {
			page--;
		}
	}
	
	protected void datachange(boolean more){
		// A request sent in append mode (more) adds the new page to the current oneList. Replace
		// mode swaps oneList for the list held in DataCenter.
		if(more && oneList != null){
			// Both adapters wrap oneList, so notifying both refreshes the visible grid and the
			// hidden one.
			oneList.addAll(mylist);
			
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
			
		}else{
			// MyHandler sets DataCenter's list to mylist just before calling here, so oneList
			// becomes the new page and both grids get new adapters. This branch also covers an
			// append that arrives while oneList is still null.
			oneList = DataCenter.getInstance().getFiclist();
			adapter = new MRImageGridAdapter(getActivity(), oneList);
			adapter1 = new ImageGridAdapter(getActivity(), oneList);
			mAdapterView.setAdapter(adapter);
			mAdapterView1.setAdapter(adapter1);
		}
	}
	
	/**
	 * Does no background work; its only job is to run requestData from onPostExecute, on the main
	 * thread.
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
	
	/**
	 * Message codes for MyHandler; only their being distinct matters.
	 */
	private final int POST_DETIAL_SUCCESS = 9439241;
	private final int REquest_SUCCESS = 625049;
	private final int INTERNET_FAULT = 622594;
	private boolean isPrepared;
	/**
	 * Becomes true only on a successful list reply. lazyLoad uses it both to choose the image
	 * state and to skip loading.
	 */
	private boolean mHasLoadedOnce;

	/**
	 * Created with the no-argument constructor in a field initializer, so it is bound to the
	 * looper of the thread that builds the fragment. The worker threads post to it, so all list
	 * and view changes happen on that thread.
	 */
	Handler MyHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 将要处理的消息通过msg.what传入到这里
			switch (msg.what) {
			case REquest_SUCCESS: {
				try {

					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					
					// On a non-success response the list does not change and a bottom pull's page
					// step is undone, and the fragment can still retry loading.
					if (!cr.getSuccess().equals("true")) {
						rollbackPage(msg);
					}
					if (cr.getSuccess().equals("true")) {	
						mHasLoadedOnce = true;

						// If the data is not an ArrayList this cast throws, and the catch below
						// handles that like a failed request.
						mylist = (ArrayList<Map<String, Object>>) cr.getData();
						DataCenter.getInstance().setFiclist(mylist);
						// arg1 carries the mode captured when the request was built, not the
						// current flag, so a later pull cannot change how this reply is applied.
						datachange(msg.arg1 == 1);
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					rollbackPage(msg);
					Toast.makeText(MainTabActivity.getInstance(), R.string.internet_fault, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case INTERNET_FAULT: {
				// Faults from both request kinds arrive here, so the dialog shown for an item tap
				// is closed here as well.
				LoadDialog.dismiss();
				rollbackPage(msg);
				Toast.makeText(MainTabActivity.getInstance(),
						msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			}
			case POST_DETIAL_SUCCESS: {
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
						// The detail reaches PostDetailV2Activity through DataCenter's post map,
						// not through the started activity.
						DataCenter.getInstance().setPostMap(friendMap);
						ChangeActivityFunc.enter_activity_slide(getActivity(),
								PostDetailV2Activity.class);
					} else {

						MyBaseActivity.getInstance().toast(cr.getMessage());

					}
				} catch (Exception ex) {

					if (ex != null)
						ex.getMessage();
					Toast.makeText(MainTabActivity.getInstance(), R.string.internet_fault, Toast.LENGTH_SHORT).show();

				}
			}
				break;
			}
		}
	};
	/**
	 * Written by the item-click listeners and read by PostDetailThread; taps in quick succession
	 * share this single field.
	 */
	protected String itemid ="";

	/**
	 * Fetches one list page. Its field initializers run where the object is created, fixing more
	 * and reqPage for this request. That is the main thread when started from requestData, or the
	 * AsyncTask thread when started from lazyLoad.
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
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("labelid",	"1");
				params.put("typeid", typeid+"");
				params.put("pagesize", String.valueOf(count));
				// In replace mode page 1 is requested whatever reqPage holds.
				if(more){
					params.put("page", String.valueOf(reqPage));
				}else{
					params.put("page", "1");
				}
				
				
				String ret = api.CallApi(method, params);
				

				Log.d("debug", ret);

				Message message = new Message();
				message.what = REquest_SUCCESS;
				// The mode and page travel with both the reply and the fault, so MyHandler can
				// apply the right mode and rollbackPage can match the page.
				message.arg1 = more ? 1 : 0;
				message.arg2 = reqPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);

			} catch (Exception ex) {
				Message message = new Message();
				message.what = INTERNET_FAULT;
				message.arg1 = more ? 1 : 0;
				message.arg2 = reqPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", MainTabActivity.getInstance()
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);

			}
		}
	};
	
	/**
	 * Fetches the detail of the post whose id is in itemid, and posts either the raw reply or a
	 * fixed fault text to MyHandler. Its messages leave arg1 at 0.
	 */
	class PostDetailThread implements Runnable {

		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("typeid", typeid+"");
				params.put("itemid", itemid);

				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				Message message = new Message();
				message.what = POST_DETIAL_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);

			} catch (Exception ex) {
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}

	}
	
	@Override
	protected void lazyLoad() {
		if(mHasLoadedOnce){
			if(mAdapterView.getVisibility()== View.VISIBLE){
				FicationActivity.getinstance().ImageChange(1);
			}else if(mAdapterView.getVisibility()== View.GONE){
				FicationActivity.getinstance().ImageChange(0);
			}
		}else{
			FicationActivity.getinstance().ImageChange(1);
		}
		// Loads only when the views exist, the page is visible and no load has yet succeeded.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		
		// the first load replaces the list (the flag is shared by all the circle pages)
		DataCenter.getInstance().setFicmore(false);
		new AsyncTask<Void, Dialog, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				LoadDialog.show(getActivity(),
						"正在加载...", true);
			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				// Runs the request on this background thread, so the dialog stays up until the
				// response has been posted to MyHandler.
				new FicationThread().run();
				return true;
			}

			@Override
			protected void onPostExecute(final Boolean isSuccess) {
				// Runs after FicationThread.run returns, so the dialog closes once the reply has
				// been queued to MyHandler, not necessarily after it has been handled.
				LoadDialog.dismiss();
			}

		}.execute();
	}
	
}
