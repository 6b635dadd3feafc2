/*
 * Shows circle posts of one type in two alternative multi-column lists, loads them page by page
 * from circle_home.php, and opens a post's detail from friendzone_detail.php when an item is
 * tapped. A pull on either SwipyRefreshLayout sets the shared DataCenter append flag and the page
 * field, then a GetDataTask starts a FicationThread, which records both values when it is built.
 * Network work runs off the UI thread and reports back through MyHandler, which parses the reply
 * and then either replaces or extends oneList through datachange, or rolls the page back on
 * failure. Uichange switches which list view is shown; each view has its own adapter over the same
 * oneList.
 */
package com.zc.tanchi1.v2.view.calssfication;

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

public class FicationFragment extends ScrollTabHolderFragment {
	private static final String ARG_POSITION = "position";
	/**
	 * mAdapterView uses MRImageGridAdapter and mAdapterView1 uses ImageGridAdapter; after Uichange
	 * only one of them is visible.
	 */
	private MultiColumnListView mAdapterView,mAdapterView1;
	private MRImageGridAdapter adapter;
	private ImageGridAdapter adapter1;
	private View mainView;
	private int position;
	private int typeid;//type
	int count = 20;//每次加载数目
	/**
	 * Next page for append requests: a bottom pull increments it before the request, a top pull
	 * resets it to 1, and rollbackPage undoes an increment whose request failed.
	 */
	int page = 1;//页码
	/**
	 * Backing list shared by both adapters; datachange either appends mylist to it or replaces it
	 * with mylist.
	 */
	private ArrayList<Map<String, Object>> oneList = new ArrayList<Map<String,Object>>();
	/**
	 * Set only when a list request succeeds, so a failed first load is tried again on the next
	 * lazyLoad.
	 */
	private boolean mHasLoadedOnce;// 布局是否以加载
	private boolean isPrepared;// 标志位：判断Fragment的View是否已经创建
	/**
	 * PostDetailThread reads this field when it runs, so the click handlers assign it before they
	 * start the thread.
	 */
	String itemid = "";//主题贴子id
	private SwipyRefreshLayout sr,sr1;
	/**
	 * Message.what codes for MyHandler; they are only compared against each other in its switch.
	 */
	private final int POST_DETIAL_SUCCESS = 9439241;// 主题贴子详情
	private final int REquest_SUCCESS = 625049;//获取数据
	private final int INTERNET_FAULT = 622594;//网络故障
	public static FicationFragment ff;
	/**
	 * onCreate overwrites ff, so this returns the most recently created fragment and only
	 * constructs one when none exists yet.
	 */
	public static FicationFragment getInstance(){
		if(ff ==null){
			ff = new FicationFragment();
		}
		return ff;
	}
	
	//得到实例的方法
	public static FicationFragment newInstance(int position) {
		FicationFragment f = new FicationFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ff = this;
		// Requires the Bundle that newInstance attaches.
		position = getArguments().getInt(ARG_POSITION);
		typeid = 1;//type
		// Start in replace mode, so the first request asks for page 1.
		DataCenter.getInstance().setFicmore(false);
	}
	/**
	 * Mode 0 shows mAdapterView1 and hides mAdapterView, mode 1 does the reverse, and any other
	 * value changes nothing; the shown view gets a fresh adapter over the current oneList.
	 */
	public void Uichange(int i){
		if(i ==0){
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
		mainView = inflater.inflate(R.layout.sample_act, container, false);
		mAdapterView = (MultiColumnListView)mainView.findViewById(R.id.list);
		mAdapterView1 = (MultiColumnListView)mainView.findViewById(R.id.list1);

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> pa, View view, int position, long arg3) {
				// The tapped position indexes oneList directly; the formatted id is stored in
				// itemid for PostDetailThread.
				itemid = api.formatId(oneList.get(position).get("id")+"");
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}
		});
		mAdapterView1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> pa, View view, int position, long arg3) {
				itemid = api.formatId(oneList.get(position).get("id")+"");
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}
		});
		
		sr = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout);
		sr1 = (SwipyRefreshLayout)mainView.findViewById(R.id.swipyrefreshlayout1);
		// A bottom pull appends: it sets the append flag and advances page, e.g. from 2 to 3. A
		// top pull replaces: it clears the flag and resets page to 1. Both values are read later,
		// when GetDataTask's onPostExecute builds the FicationThread.
		sr.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Log.d("MainActivity", "Refresh triggered at "
						+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
				String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
				if (direction1.equals("bottom")) {
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				} else if(direction1.equals("top")){
					DataCenter.getInstance().setFicmore(false);
					page = 1;
					new GetDataTask().execute();
				}
				// The spinner is hidden after a fixed 1000 ms, not when the request finishes.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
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
		// Same logic as the listener on sr, applied to the second list's layout.
		sr1.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Log.d("MainActivity", "Refresh triggered at "
						+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
				String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
				if (direction1.equals("bottom")) {
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				} else if(direction1.equals("top")){
					DataCenter.getInstance().setFicmore(false);
					page = 1;
					new GetDataTask().execute();
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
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
		
		// lazyLoad loads nothing until this flag is set, so it must be set before the call.
		isPrepared = true;
		lazyLoad();
		return mainView;
	}
    //数据处理成功后给UI赋值显示
	protected void datachange(boolean more) {
		// If the request was sent in append mode (more), once both adapters exist, the new rows are
		// added to oneList in place. Otherwise mylist becomes the shared list, and both views are
		// rebound so they read it.
		if(more && adapter != null && adapter1 != null){
			oneList.addAll(mylist);
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
		}else{
			// From here oneList and mylist are the same object, until the next successful reply
			// assigns a new mylist.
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}
	//请求网络数据
	public void requestData(){
		// The new FicationThread records the append flag and page at this moment, not when its run
		// starts.
		Thread t = new Thread(new FicationThread());
		t.start();
	}
	/**
	 * Undoes the increment of a failed append, but only while page still equals the requested
	 * page. Example: page goes from 2 to 3 and the request for page 3 fails, so page returns to 2
	 * and the next bottom pull asks for 3 again. If a top pull has meanwhile reset page to 1, then
	 * 1 != 3 and nothing changes. Replace requests and detail failures carry arg1 0, so they never
	 * roll back.
	 */
	private void rollbackPage(Message msg) {
		if (msg.arg1 == 1 && page == msg.arg2) {
			page--;
		}
	}
	@Override
	protected void lazyLoad() {
		// After the first load, FicationActivity's image follows the visible list: a visible
		// mAdapterView gives 1 and a gone one gives 0. An invisible view gives no call.
		if(mHasLoadedOnce == true){
			if(mAdapterView.getVisibility() == View.VISIBLE){
				FicationActivity.getinstance().ImageChange(1);
			}else if(mAdapterView.getVisibility() == View.GONE){
				FicationActivity.getinstance().ImageChange(0);
			}
		}else{
			FicationActivity.getinstance().ImageChange(1);
		}
		// 如果当前界面可见，预加载完成（）
		if (isPrepared && isVisible && !mHasLoadedOnce) {
			// 加载数据
			// the first load replaces the list (the flag is shared by all the circle pages)
			DataCenter.getInstance().setFicmore(false);
			// The dialog opens before the request and closes once doInBackground returns. Loading
			// happens only when the views exist, the fragment is visible and no load has succeeded
			// yet.
			new AsyncTask<Void, Dialog, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					LoadDialog.show(getActivity(), "正在加载...", true);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs the request on this background thread; the result is posted to MyHandler.
					new FicationThread().run();
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					LoadDialog.dismiss();
				}
			}.execute();
		}

	}
	private ArrayList<Map<String, Object>>  mylist = new ArrayList<Map<String,Object>>();
	/**
	 * Fetches one page from circle_home.php for typeid and posts the raw reply to MyHandler. arg1
	 * carries the mode and arg2 the requested page, so the handler can apply that particular
	 * request or roll it back.
	 */
	class FicationThread implements Runnable{
		// mode and page at the time the request is created
		final boolean more = DataCenter.getInstance().isFicmore();
		final int reqPage = page;

		@Override
		public void run() {
			try{
				String method = "circle_home.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid+"");
				params.put("pagesize", String.valueOf(count));
				// Replace mode asks for page 1 whatever reqPage holds.
				if(more){
					params.put("page", String.valueOf(reqPage));
				}else{
					params.put("page", "1");
				}
				
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug",ret);
				}
			
				Message message = new Message();
				message.what = REquest_SUCCESS;
				message.arg1 = more ? 1 : 0;
				message.arg2 = reqPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);
			}catch(Exception e){
				// Any exception, including one from CallApi, becomes INTERNET_FAULT with the same
				// mode and page tags, so rollbackPage can still act on it.
				Message message = new Message();
				message.what = INTERNET_FAULT;
				message.arg1 = more ? 1 : 0;
				message.arg2 = reqPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", MainTabActivity.getInstance().getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}
		
	}
	/**
	 * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
	 * that constructs the fragment; worker threads send every result through it.
	 */
	Handler MyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){ 
			case INTERNET_FAULT:
				LoadDialog.dismiss();
				rollbackPage(msg);
				Toast.makeText(MainTabActivity.getInstance(),
						msg.getData().getString("MESSAGE_DATA"),
						Toast.LENGTH_SHORT).show();
				break;
			case REquest_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// Only "true" and "false" are handled; any other value leaves the list and
					// page untouched.
					if (cr.getSuccess().equals("true")) {
						mHasLoadedOnce = true;
						// A reply whose data is not a list of maps fails this cast and goes to the
						// catch, which rolls back the page.
						mylist = (ArrayList<Map<String,Object>>) cr.getData();
						datachange(msg.arg1 == 1);
					} else if (cr.getSuccess().equals("false")) {
						rollbackPage(msg);
						Toast.makeText(getActivity(), cr.getMessage(), Toast.LENGTH_SHORT)
								.show();					}
				} catch (Exception e) {
					rollbackPage(msg);
					e.printStackTrace();
				}
				break;
			case POST_DETIAL_SUCCESS: // 获取帖子详情
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						// The detail map is stored in DataCenter before PostDetailV2Activity is
						// opened.
						Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
						DataCenter.getInstance().setPostMap(friendMap);
						ChangeActivityFunc.enter_activity_slide(getActivity(), PostDetailV2Activity.class);
					} else {
						MyBaseActivity.getInstance().toast(cr.getMessage());
					}
				} catch (Exception e) {
					if (e != null) {
						e.getMessage();
					}
					Toast.makeText(MainTabActivity.getInstance(), R.string.internet_fault, Toast.LENGTH_SHORT).show();
				}
			
				break;
			}
		}
	};
	/**
	 * Does no background work; its only effect is to call requestData from onPostExecute on the UI
	 * thread, after the refresh listener has updated page and the flag.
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
	//打开圈子帖子详情
	class PostDetailThread implements Runnable {
		/**
		 * Fetches the post whose id is in itemid and posts the raw reply as POST_DETIAL_SUCCESS,
		 * where the handler dismisses the loading dialog shown by the click.
		 */
		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid+"");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}

				Message message = new Message();
				message.what = POST_DETIAL_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);
			} catch (Exception e) {
				// arg1 is left at 0 here, so the INTERNET_FAULT case dismisses the dialog and
				// shows this text without touching page.
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				MyHandler.sendMessage(message);
			}

		}
	}
}
