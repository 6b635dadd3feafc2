/*
 * Shows one page of circle posts in two interchangeable grids that share one item list, and loads
 * further pages on demand. Pull-to-refresh and the first lazy load start a FicationThread. That
 * thread calls the server on a background thread and posts the reply to MyHandler, which replaces
 * or extends oneList through datachange. Tapping an item fetches its detail with PostDetailThread
 * and opens the detail screen when the reply succeeds. The page counter and the shared DataCenter
 * "more" flag are set before each request, and the handler rolls the counter back if a load-more
 * request fails.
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

public class FicationFragment3 extends ScrollTabHolderFragment {

	/**
	 * Bundle key under which newInstance stores the position that onCreate reads back.
	 */
	private static final String ARG_POSITION = "position";
    private int position;
    /**
     * Set only after a successful list reply, so a failed first load lets lazyLoad try again on
     * its next call.
     */
    private boolean mHasLoadedOnce;
	private View mainView;
	private MultiColumnListView mAdapterView;
	private SwipyRefreshLayout sr;
	private SwipyRefreshLayout sr1;
	/**
	 * Page size sent as pagesize with every list request.
	 */
	int count=20;
	/**
	 * 1-based page of the latest request; a bottom pull raises it and a top pull resets it to 1.
	 */
	int page=1;
	private MRImageGridAdapter adapter;
	private MultiColumnListView mAdapterView1;
	private ImageGridAdapter adapter1;
	/**
	 * Items shown by both grids; datachange either replaces this reference or appends to it.
	 */
	private ArrayList<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();
	private boolean isPrepared;// 标志位，标志已经初始化完成
	/**
	 * Distinct msg.what codes that route replies inside MyHandler.
	 */
	private final int POST_DETIAL_SUCCESS = 9439241;
	private final int REquest_SUCCESS = 625049;
	private final int INTERNET_FAULT = 622594;// 接口报错
	/**
	 * The most recently created instance, set again in each onCreate.
	 */
	public static FicationFragment3 ff;
	/**
	 * Sent as typeid with both list and detail requests; onCreate sets it to 0.
	 */
	private int typeid;
	/**
	 * The most recent page returned by the server, as cast in MyHandler.
	 */
	private ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();

	/**
	 * Passes the position through the arguments bundle so onCreate can read it after the fragment
	 * is recreated.
	 */
	public static FicationFragment3 newInstance(int position) {
		FicationFragment3 f = new FicationFragment3();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	/**
	 * Returns the instance most recently recorded in ff, creating a bare one without arguments
	 * only when none exists yet.
	 */
	public static FicationFragment3 getInstance() {
		if(ff==null){
			ff=new FicationFragment3();
		}
		return ff;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ff = this;
		position = getArguments().getInt(ARG_POSITION);
		typeid = (0);
		// Starts in replace mode, so the first request asks for page 1.
		DataCenter.getInstance().setFicmore(false);
	}
	/**
	 * Mode 0 shows mAdapterView1 and hides mAdapterView, and mode 1 does the reverse; any other
	 * value changes nothing. Each switch builds a fresh adapter over the current oneList for the
	 * grid being shown.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.sample_act, container, false);
		mAdapterView = (MultiColumnListView) mainView.findViewById(R.id.list);
		mAdapterView1 = (MultiColumnListView) mainView.findViewById(R.id.list1);
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// position indexes oneList directly, and itemid is the field that PostDetailThread
				// reads when it builds its request.
				itemid = api.formatId(oneList.get(position).get("id") + "");
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}

		});
		mAdapterView1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				itemid = api.formatId(oneList.get(position).get("id") + "");
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}

		});
		sr = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout);
		sr1 = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout1);
		sr.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Log.d("MainActivity",
						"Refresh triggered at "
								+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
				String dire = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
				// A bottom pull asks for the next page in append mode. A top pull resets to page 1
				// in replace mode. The flag and page are set before GetDataTask is constructed
				// because that task captures them at construction.
				if (dire.equals("bottom")) {
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				} else if (dire.equals("top")) {
					DataCenter.getInstance().setFicmore(false);
					page=1;
					new GetDataTask().execute();
				}
				// Hides the spinner after one second whether or not the request has finished.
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
				Log.d("MainActivity",
						"Refresh triggered at "
								+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
				String dire = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
				if (dire.equals("bottom")) {
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				} else if (dire.equals("top")) {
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
		// Reports grid 1 before anything is loaded, the same rule lazyLoad applies.
		FicationActivity.getinstance().ImageChange(1);
		// isPrepared must be true before lazyLoad runs, or its gate returns without loading.
		isPrepared = true;
		lazyLoad();
		return mainView;
	}
	@SuppressLint("HandlerLeak")
	Handler MyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REquest_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					// Any parse failure or missing field falls into the catch below, which rolls
					// the page back like a server-side failure.
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						mHasLoadedOnce = true;
						mylist = (ArrayList<Map<String, Object>>) cr.getData();
						// arg1 carries the mode the request was sent with, so a later change to
						// the shared flag cannot turn an append into a replace.
						datachange(msg.arg1 == 1);
					} else {
						rollbackPage(msg);
					}

				} catch (Exception e) {
					rollbackPage(msg);
					e.printStackTrace();
				}
				break;
			case POST_DETIAL_SUCCESS:
				try {

					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");

					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

					if (cr.getSuccess().equals("true")) {

						// On success the detail map goes to DataCenter, and PostDetailV2Activity
						// is opened after it has been stored.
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
			case INTERNET_FAULT:
				LoadDialog.dismiss();
				// Detail requests leave arg1 at 0, so only failed load-more requests change page
				// here.
				rollbackPage(msg);

				Toast.makeText(MainTabActivity.getInstance(), msg.getData().getString("MESSAGE_DATA"),
						1000).show();
				break;

			}
		};
	};
	protected void datachange(boolean more) {
		// more (the mode the request was sent with) true appends the new page to oneList once both
		// adapters exist. Otherwise oneList becomes the same list object as mylist, replacing all
		// items, and fresh adapters are attached to both grids.
		if (more && adapter != null && adapter1 != null) {
			// Example: with a page size of 20, a full first page and one full load-more give 40
			// items in both grids.
			oneList.addAll(mylist);
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
		} else {
			// After this, oneList and mylist are the same object until the next successful reply
			// gives mylist a new list.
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
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition) {
	}

	public void requestData() {
		new Thread(new FicationThread()).start();
	}
	/**
	 * Undoes a load-more increment only when the failed request was a load-more and page has not
	 * moved since. Example: a bottom pull takes page from 2 to 3, the request fails with arg2 3,
	 * and page returns to 2. If a top pull has reset page to 1 in the meantime, page is left
	 * unchanged.
	 */
	private void rollbackPage(Message msg) {
		if (msg.arg1 == 1 && page == msg.arg2) {
			page--;
		}
	}

	@Override
	protected void lazyLoad() {
		// Reports which grid is showing: 1 while mAdapterView is View.VISIBLE and 0 while it
		// is View.GONE. Before the first successful load it always reports 1.
		if (mHasLoadedOnce) {
			if(mAdapterView.getVisibility() == View.VISIBLE) {
				FicationActivity.getinstance().ImageChange(1);
			}else if(mAdapterView.getVisibility() == View.GONE) {
				FicationActivity.getinstance().ImageChange(0);
			}
		}else {
			FicationActivity.getinstance().ImageChange(1);
		}
		
		// Loads only once the view exists, the fragment is visible and no list has loaded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// the first load replaces the list (the flag is shared by all the circle pages)
		DataCenter.getInstance().setFicmore(false);
		// The request runs here on the background thread, so onPostExecute dismisses the dialog
		// after the reply has been posted to MyHandler.
		new AsyncTask<Void, Dialog, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LoadDialog.show(getActivity(), "正在加载...", true);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				new FicationThread().run();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				if (isSuccess) {
				}
				LoadDialog.dismiss();
			}
		}.execute();
	}

	/**
	 * Fetches one page of the circle list and reports it to MyHandler as REquest_SUCCESS, or as
	 * INTERNET_FAULT when the call throws.
	 */
	class FicationThread implements Runnable {
		// mode and page of this request, taken when it is created
		boolean more = DataCenter.getInstance().isFicmore();
		int reqPage = page;

		@Override
		public void run() {
			try {
				String method = "circle_home.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid + "");
				// labelid is always 16.
				params.put("labelid", 16 + "");
				params.put("pagesize", String.valueOf(count));
				// In replace mode page 1 is always sent, whatever reqPage holds.
				if (more) {
					params.put("page", String.valueOf(reqPage));
				}else {
					params.put("page", "1");
				}
				String ret = api.CallApi(method, params);
				Log.d("debug", ret);
				Message message = new Message();
				message.what = REquest_SUCCESS;
				// Mode and page travel with the reply so MyHandler can choose append or replace
				// and rollbackPage can match the page.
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
				bu.putString("MESSAGE_DATA",
						MainTabActivity.getInstance().getResources().getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Takes its mode and page on the UI thread, at the moment onRefresh has just set them.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		private final boolean more = DataCenter.getInstance().isFicmore();
		private final int reqPage = page;

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			// No work happens here; the request starts in onPostExecute on a new thread.
			return oneList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			FicationThread t = new FicationThread();
			// Replaces the values the thread captured in its own field initializers, which were
			// read later and may reflect a newer refresh.
			t.more = more;
			t.reqPage = reqPage;
			new Thread(t).start();
			super.onPostExecute(list);
		}
	}

	/**
	 * Fetches the detail of the post whose id is in itemid and reports it to MyHandler as
	 * POST_DETIAL_SUCCESS, or as INTERNET_FAULT with a fixed message when the call throws.
	 */
	class PostDetailThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				// 封装
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid + "");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);

				Message message = new Message();
				message.what = POST_DETIAL_SUCCESS;
				// 放进验证结果
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);
			} catch (Exception e) {

				// This message carries no mode or page, so arg1 stays 0 and no page rollback
				// happens.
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
	 * Written by the grid click listeners on the UI thread and read by PostDetailThread when its
	 * run starts.
	 */
	protected String itemid = "";
}
