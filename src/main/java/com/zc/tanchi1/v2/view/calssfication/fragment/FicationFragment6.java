/*
 * Shows a paged grid of posts from circle_home.php for label 41 in one of two layouts, and opens a
 * post's detail screen when an item is tapped. Refresh pulls and lazyLoad start FicationThread on
 * a worker thread, which posts the raw reply to MyHandler; arg1 marks an append request and arg2
 * holds the page asked for. On the UI thread, MyHandler parses the reply and either appends to or
 * replaces oneList through datachange, or rolls back the page counter. The fields page and
 * oneList, and the ficmore flag in DataCenter, are shared between these paths; the flag is read
 * when each request starts. A tap stores itemid and runs PostDetailThread, whose reply is placed
 * in DataCenter before PostDetailV2Activity starts.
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

public class FicationFragment6 extends ScrollTabHolderFragment {

	/**
	 * Bundle key that newInstance writes the position under and onCreate reads back.
	 */
	private static final String ARG_POSITION = "position";
	private int position;
	private MRImageGridAdapter adapter;
	private ImageGridAdapter adapter1;
	private MultiColumnListView mAdapterView;
	private MultiColumnListView mAdapterView1;
	private View mainView;
	/**
	 * Page size sent as pagesize with every list request.
	 */
	int count = 20;
	/**
	 * Next page for append requests: bottom pulls increment it, top pulls reset it to 1, and
	 * rollbackPage undoes an increment whose request failed.
	 */
	int page = 1;
	/**
	 * Rows shown by both grids. Both adapters are built over this same list, so replacing the
	 * reference needs new adapters, while appending only needs notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> oneList = new ArrayList<Map<String,Object>>();
	/**
	 * Distinct message codes that tell MyHandler which kind of reply arrived.
	 */
	private final int POST_DETIAL_SUCCESS = 9439241;
	private final int REquest_SUCCESS = 625049;
	private final int INTERNET_FAULT = 622594;
	/**
	 * Latest instance set by onCreate or getInstance.
	 */
	public static FicationFragment6 ff;
	private SwipyRefreshLayout sr;// 上拉下拉
	private SwipyRefreshLayout sr1;// 上拉下拉
	/**
	 * lazyLoad starts the first load only when isPrepared is set, which happens once onCreateView
	 * has the views, and mHasLoadedOnce is still false.
	 */
	private boolean isPrepared;//是否初始化
	private boolean mHasLoadedOnce;//是否已加载过数据

	/**
	 * Passes the position through the arguments, which onCreate needs because it reads
	 * getArguments() directly.
	 */
	public static FicationFragment6 newInstance(int position) {
		FicationFragment6 f = new FicationFragment6();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * Returns the static instance, creating a bare one without arguments only if none exists yet.
	 */
	public static FicationFragment6 getInstance() {
		if (ff == null) {
			ff = new FicationFragment6();
		}
		return ff;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ff = this;
		position = getArguments().getInt(ARG_POSITION);
		typeid = 0;
		// Clears the shared append flag so that the next request from this page replaces the list.
		DataCenter.getInstance().setFicmore(false);
	}

	/**
	 * Mode 0 shows the second grid and its refresh layout with an ImageGridAdapter; mode 1 shows
	 * the first grid with an MRImageGridAdapter; any other mode changes nothing. Each switch
	 * builds a fresh adapter over oneList for the view being shown.
	 */
	public void Uichange(int mode) {
		if (mode == 0) {
			mAdapterView.setAnimation(Utils.moveToViewBottom());
			mAdapterView.setVisibility(View.GONE);
			sr.setVisibility(View.GONE);
			sr1.setVisibility(View.VISIBLE);
			mAdapterView1.setVisibility(View.VISIBLE);
			mAdapterView1.setAnimation(Utils.moveToViewLocation());
			adapter1 = new ImageGridAdapter(getActivity(), oneList);
			mAdapterView1.setAdapter(adapter1);
		} else if (mode == 1) {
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
		// Both grids handle taps the same way: the tapped row's id becomes itemid, a loading
		// dialog opens, and PostDetailThread fetches the detail; MyHandler closes the dialog.
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				itemid = api.formatId(oneList.get(position).get("id") + "");
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}
		});
		mAdapterView1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				itemid = api.formatId(oneList.get(position).get("id") + "");
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}
		});
		sr = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout);
		sr1 = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout1);
		// A bottom pull sets the append flag and advances page; a top pull clears the flag and
		// resets page to 1. Either way, GetDataTask then starts FicationThread. For example, at
		// page 2 a bottom pull requests page 3 and appends, while a top pull requests page 1 and
		// replaces.
		sr.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Log.d("MainActivity", "Refresh triggered at "
						+ (direction == SwipyRefreshLayoutDirection.TOP ? "top"
								: "bottom"));
				String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top"
						: "bottom";
				if (direction1.equals("bottom")) {
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				} else if (direction1.equals("top")) {
					DataCenter.getInstance().setFicmore(false);
					page = 1;
					new GetDataTask().execute();
				}
				// Stops the spinner after a fixed second, whether or not the reply has arrived.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MainTabActivity.getInstance().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								sr.setRefreshing(false);
							}});
					}
				}, 1000);
			}
		});
		// Same behaviour as the first layout's listener, applied to the second grid.
		sr1.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Log.d("MainActivity", "Refresh triggered at "
						+ (direction == SwipyRefreshLayoutDirection.TOP ? "top"
								: "bottom"));
				String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top"
						: "bottom";
				if (direction1.equals("bottom")) {
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				} else if (direction1.equals("top")) {
					DataCenter.getInstance().setFicmore(false);
					page = 1;
					new GetDataTask().execute();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MainTabActivity.getInstance().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								sr1.setRefreshing(false);
							}});
							
						
					}
				}, 1000);
			}
		});
		// Reports state 1 to FicationActivity before anything has loaded, as lazyLoad also does in
		// that case.
		FicationActivity.getinstance().ImageChange(1);
		// Must be set before lazyLoad runs, or the first load is skipped.
		isPrepared = true;
		lazyLoad();
		return mainView;
	}

	/**
	 * When the request was sent with ficmore on, the reply is appended to oneList. Otherwise
	 * oneList becomes the reply list itself and fresh adapters are set on both views.
	 */
	protected void datachange() {
		if (replyMore) {
			// The append branch relies on adapter and adapter1 having been set by an earlier
			// replace or by Uichange. An exception here is caught in MyHandler, which then rolls
			// back the page.
			oneList.addAll(mylist);
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
		} else {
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


	/**
	 * Last list parsed from a successful reply; datachange either appends it or adopts it as
	 * oneList.
	 */
	private ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String,Object>>();
	/**
	 * Taken from the message rather than the current flag, so a flag change while the request runs
	 * does not alter how its reply is applied.
	 */
	private boolean replyMore;
	/**
	 * Created with the fragment, so replies posted by the worker threads are handled on this
	 * handler's thread, where views can be touched.
	 */
	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POST_DETIAL_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// Any exception while parsing the reply or opening the detail screen falls to
					// the catch below, which shows the network-fault toast.
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> friendMap = (Map<String, Object>) cr
								.getData();
						DataCenter.getInstance().setPostMap(friendMap);
						ChangeActivityFunc.enter_activity_slide(
								getActivity(), PostDetailV2Activity.class);
					} else {
						MyBaseActivity.getInstance().toast(cr.getMessage());
					}
				} catch (Exception e) {
					if(e != null)
						e.getMessage();
					Toast.makeText(MainTabActivity.getInstance(), R.string.internet_fault,
							Toast.LENGTH_SHORT).show();
					}
				break;
			case INTERNET_FAULT:
				LoadDialog.dismiss();
				// Only list requests set arg1 and arg2. Detail failures leave both at 0, so page
				// is left alone.
				rollbackPage(msg);
				Toast t = Toast.makeText(MainTabActivity.getInstance(), msg.getData().getString("MESSAGE_DATA"),
					 1000);
				t.show();
				 break;
			case REquest_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						// Set only after a successful list reply, so lazyLoad tries the first load
						// again after a failure.
						mHasLoadedOnce = true;
						mylist = (ArrayList<Map<String, Object>>) cr
								.getData();
						replyMore = msg.arg1 == 1;
						datachange();
					} else {
						rollbackPage(msg);
					}
				} catch (Exception e) {
					rollbackPage(msg);
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public  void requestData(){
		new Thread(new FicationThread()).start();
	}
	/**
	 * Undoes the increment of a failed append request, but only while page still equals the page
	 * that was asked for. For example, at page 2 a bottom pull makes it 3 and the request fails,
	 * so page returns to 2; if a top pull had already reset page to 1, it stays 1.
	 */
	private void rollbackPage(Message msg) {
		if (msg.arg1 == 1 && page == msg.arg2) {
			page--;
		}
	}
	
	/**
	 * Builds the list request and posts the raw reply with arg1 set to 1 for an append and arg2
	 * set to the page asked for. Any exception becomes an INTERNET_FAULT message carrying the same
	 * args.
	 */
	class FicationThread implements Runnable {
		@Override
		public void run() {
			// The flag and page are captured once at the start, so the request, the reply handling
			// and any rollback all use the same values.
			boolean more = DataCenter.getInstance().isFicmore();
			int requestPage = page;
			try {
				String method = "circle_home.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid + "");
				params.put("labelid", "41");
				params.put("pagesize", String.valueOf(count));
				// A replace request always asks for page 1, whatever page holds.
				if (more) {
					params.put("page", String.valueOf(requestPage));
				} else {
					params.put("page", "1");
				}
				String ret = api.CallApi(method, params);
				Log.d("debug", ret);
				Message message = new Message();
				message.what = REquest_SUCCESS;
				message.arg1 = more ? 1 : 0;
				message.arg2 = requestPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = INTERNET_FAULT;
				message.arg1 = more ? 1 : 0;
				message.arg2 = requestPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						MainTabActivity.getInstance().getResources()
								.getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Does no work off the main thread; its onPostExecute only starts FicationThread from the main
	 * thread.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			return  oneList;
		}
		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			requestData();
			super.onPostExecute(list);
		}
	}
	/**
	 * Type id sent with both kinds of request; onCreate sets it to 0.
	 */
	private int typeid;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	@Override
	protected void lazyLoad() {
		// Reports state 1 to FicationActivity when the first grid is visible or nothing has loaded
		// yet, and state 0 when the first grid is gone.
		if (mHasLoadedOnce) {
			if (mAdapterView.getVisibility() == View.VISIBLE) {
				FicationActivity.getinstance().ImageChange(1);
			} else if (mAdapterView.getVisibility() == View.GONE) {
				FicationActivity.getinstance().ImageChange(0);
			}
		} else {
			FicationActivity.getinstance().ImageChange(1);
		}
		if (isPrepared && isVisible && mHasLoadedOnce==false) {//如果没加载过数据
			// the first load replaces the list (the flag is shared by all the circle pages)
			DataCenter.getInstance().setFicmore(false);
			new AsyncTask<Void, Dialog, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					LoadDialog.show(getActivity(),"正在加载...", true);
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					// The request runs here on the background thread, so onPostExecute dismisses the
					// dialog after the reply has been posted to MyHandler.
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

	/**
	 * Id of the last tapped post, written on the main thread before PostDetailThread starts and
	 * read by that thread.
	 */
	protected String itemid = "";

	/**
	 * Fetches one post's detail by typeid and itemid and posts the raw reply as
	 * POST_DETIAL_SUCCESS. On any exception it posts a fixed error text as INTERNET_FAULT instead.
	 */
	class PostDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid + "");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug",
							this.getClass().getName() + "\t" + method
									+ "\t" + ret);
				}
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
	
	
}
