/*
 * Shows a paged grid of circle posts fetched from circle_home.php, and opens a post's detail
 * screen when an item is tapped. Requests run on background threads (FicationThread,
 * PostDetailThread) and report back through MyHandler, which parses the JSON and has datachange
 * replace or append to oneList. The page counter and the DataCenter Ficmore flag are shared state:
 * the swipe listeners set them before a request, the request thread copies them, and its message
 * echoes them back so a failed load-more can undo its page increment. Two MultiColumnListViews,
 * each inside its own SwipyRefreshLayout, show the same oneList, and Uichange swaps which one is
 * visible. The first fetch happens in lazyLoad once the views exist and the fragment is visible.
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

public class FicationFragment4 extends ScrollTabHolderFragment {
	private final static String ARG_POSITION = "position";

	private int position;

	private View mainView;

	/**
	 * Sent as pagesize. The 1-based page is raised by a bottom pull before its request and reset
	 * to 1 by a top pull.
	 */
	int count = 20;
	int page = 1;
	/**
	 * Backing list shared by both grid adapters. A refresh replaces it by reference rather than
	 * clearing it.
	 */
	private ArrayList<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();

	/**
	 * Distinct message codes for MyHandler; the values only need to differ from one another.
	 */
	private final int POST_DETIAL_SUCCESS = 9439241;
	private final int REquest_SUCCESS = 625049;
	private final int INTERNET_FAULT = 622594;

	/**
	 * Set only after a successful reply, so a failed first load lets lazyLoad try again on a later
	 * call.
	 */
	private boolean mHasLoadedOnce;
	private boolean isPrepared;
	/**
	 * Append or replace choice for the reply being handled, copied from the message's arg1.
	 */
	private boolean moreResult;

	private SwipyRefreshLayout sr, sr1;
	/**
	 * Latest page returned by the server, before datachange merges it into oneList or adopts it.
	 */
	private ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();

	public static FicationFragment4 newInstance(int position) {
		FicationFragment4 f = new FicationFragment4();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	public static FicationFragment4 ff;
	private int typeid;

	/**
	 * Returns the instance last recorded in onCreate. If there is none yet, it builds a bare one
	 * without a position argument.
	 */
	public static FicationFragment4 getInstance() {
		if (ff == null) {
			ff = new FicationFragment4();
		}
		return ff;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ff = this;
		position = getArguments().getInt(ARG_POSITION);
		// typeid 0 is sent with every circle and detail request.
		typeid = 0;
		// Starts in replace mode so the first reply overwrites oneList instead of appending.
		DataCenter.getInstance().setFicmore(false);
	}

	private MultiColumnListView mAdapterView, mAdapterView1;
	private MRImageGridAdapter adapter;
	private ImageGridAdapter adapter1;

	/**
	 * Mode 0 shows the second grid with an ImageGridAdapter, and mode 1 shows the first grid with
	 * an MRImageGridAdapter. Both bind a new adapter to the same oneList, so switching keeps the
	 * loaded items without a new request. Any other value does nothing.
	 */
	public void Uichange(int i) {
		if (i == 0) {
			mAdapterView.setAnimation(Utils.moveToViewBottom());
			mAdapterView.setVisibility(View.GONE);
			sr.setVisibility(View.GONE);
			sr1.setVisibility(View.VISIBLE);
			mAdapterView1.setVisibility(View.VISIBLE);
			mAdapterView1.setAnimation(Utils.moveToViewLocation());
			adapter1 = new ImageGridAdapter(getActivity(), oneList);
			mAdapterView1.setAdapter(adapter1);
		} else if (i == 1) {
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
				// The position indexes oneList directly. itemid is a field that PostDetailThread
				// reads once started, and the dialog shown here is dismissed by MyHandler on the
				// detail reply or a fault.
				itemid = api.formatId("" + oneList.get(position).get("id"));
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}

		});
		mAdapterView1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Same click handling as the first grid, since both adapters show oneList.
				itemid = api.formatId("" + oneList.get(position).get("id"));
				LoadDialog.show(getActivity());
				new Thread(new PostDetailThread()).start();
			}

		});

		sr = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout);
		sr1 = (SwipyRefreshLayout) mainView.findViewById(R.id.swipyrefreshlayout1);

		sr.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Log.d("MainActivity", "Refresh triggered at "
						+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

				String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
				// The Ficmore flag must be set before the request, because FicationThread reads it
				// to pick the page sent and to tell datachange whether to append or replace. For example,
				// after two bottom pulls page is 3 and, with pagesize 20, the request asks for
				// items 41 to 60.
				if (direction1.equals("bottom")) {
					// 上啦加载更多
					DataCenter.getInstance().setFicmore(true);
					page++;
					new GetDataTask().execute();
				} else if (direction1.equals("top")) {
					DataCenter.getInstance().setFicmore(false);
					page = 1;
					new GetDataTask().execute();
				}

				// Stops the spinner after a fixed second, whether or not the reply has arrived.
				// The request itself ends in MyHandler.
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

				String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
				// Mirrors the first layout's listener with the same flag and page rules, but hides
				// sr1's spinner.
				if (direction1.equals("bottom")) {
					// 上啦加载更多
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
		// Tells the host activity that the first grid is the shown layout before the first load.
		FicationActivity.getinstance().ImageChange(1);
		isPrepared = true;
		// Covers the case where the fragment was already visible before its views were built.
		lazyLoad();
		return mainView;
	}

	// 下拉刷新数据

	protected void datachange() {
		// Appending relies on adapters already built. The first successful reply always takes the
		// replace branch, because Ficmore is false for it, and that branch creates both adapters.
		if (moreResult) {
			oneList.addAll(mylist);
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
		} else {
			// oneList becomes the response list itself. New adapters are needed because the old
			// ones still point at the previous list.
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
	 * Undoes a bottom pull's page++ after a failed load-more, but only when page still equals the
	 * page that request sent. Example: page 2 fails while page is still 2, so page returns to 1.
	 * If a top pull has meanwhile reset page to 1, it is left alone. Replace requests (arg1 0) are
	 * never rolled back.
	 */
	private void rollbackPage(Message msg) {
		if (msg.arg1 == 1 && page == msg.arg2) {
			page--;
		}
	}

	class FicationThread implements Runnable {

		@Override
		public void run() {
			// Copies the flag and page at the start, so the reply describes this request even if a
			// later pull changes them.
			boolean more = DataCenter.getInstance().isFicmore();
			int requestPage = page;
			try {
				String method = "circle_home.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid + "");
				params.put("labelid", "20");
				params.put("pagesize", String.valueOf(count));
				if (more) {
					// 上啦加载更多
					params.put("page", String.valueOf(requestPage));
				} else {
					// 下啦刷新
					params.put("page", "1");
				}
				String ret = api.CallApi(method, params);
				Log.d("debug", ret);
				Message message = new Message();
				message.what = FicationFragment4.this.REquest_SUCCESS;
				// arg1 and arg2 carry the mode and page back to MyHandler for moreResult and
				// rollbackPage.
				message.arg1 = more ? 1 : 0;
				message.arg2 = requestPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);

			} catch (Exception e) {
				// A failure posts INTERNET_FAULT with the same mode and page, so the handler can
				// roll back the page.
				Message message = new Message();
				message.what = FicationFragment4.this.INTERNET_FAULT;
				message.arg1 = more ? 1 : 0;
				message.arg2 = requestPage;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", MainTabActivity.getInstance().getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);
			}

		}

	};

	/**
	 * Does no background work of its own. It only runs requestData from onPostExecute, which then
	 * starts FicationThread.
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

	@Override
	protected void lazyLoad() {
		// 设置改变背景
		if (mHasLoadedOnce) {
			// After a successful load, tells the host activity which layout is shown. Before that,
			// the first grid is assumed.
			if (mAdapterView.getVisibility() == View.VISIBLE) {
				FicationActivity.getinstance().ImageChange(1);
			} else if (mAdapterView.getVisibility() == View.GONE) {
				FicationActivity.getinstance().ImageChange(0);
			}
		} else {

			FicationActivity.getinstance().ImageChange(1);
		}

		// Loads automatically at most once. It needs built views, a visible fragment and no
		// successful load yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		// 如果是第一次加载，并且view是可见状态，才加载userlist(通过异步)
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
				// The request runs here on the background thread, so onPostExecute dismisses the
				// dialog after the reply has been posted to MyHandler.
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

	protected String itemid = "";

	/**
	 * Handles the reply of every network call made here, on the looper of the thread that created
	 * the fragment.
	 */
	Handler MyHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REquest_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						mHasLoadedOnce = true;
						// data is cast to a list of maps. Any other shape throws, and the catch
						// treats it like a failed reply.
						mylist = (ArrayList<Map<String, Object>>) cr.getData();
						moreResult = msg.arg1 == 1;

						datachange(); // 对集合进行更新

					} else {
						// An unsuccessful reply keeps the current list and undoes a load-more page
						// bump.
						rollbackPage(msg);
					}

				} catch (Exception e1) {
					rollbackPage(msg);
					e1.printStackTrace();
				}
				break;
			case INTERNET_FAULT:
				// Also closes the dialog shown on an item click. Detail failures set no arg1, so
				// rollbackPage leaves page as it is.
				LoadDialog.dismiss();
				rollbackPage(msg);
				Toast.makeText(MainTabActivity.getInstance(), msg.getData().getString("MESSAGE_DATA"), 1000).show();

				break;

			case POST_DETIAL_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

					if (cr.getSuccess().equals("true")) {
						// The detail data reaches PostDetailV2Activity through DataCenter, which
						// is filled before the activity opens.
						Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
						DataCenter.getInstance().setPostMap(friendMap);
						ChangeActivityFunc.enter_activity_slide(getActivity(), PostDetailV2Activity.class);
					} else {
						MyBaseActivity.getInstance().toast(cr.getMessage());
					}

				} catch (Exception e1) {

					if (e1 != null) {
						e1.getMessage();

					}
					Toast.makeText(MainTabActivity.getInstance(), R.string.internet_fault, Toast.LENGTH_SHORT).show();
				}
				break;

			}
		};
	};

	class PostDetailThread implements Runnable {

		@Override
		public void run() {
			try {

				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid + "");
				// itemid is the field set by the latest click, read when this thread runs.
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = POST_DETIAL_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);

			} catch (Exception e) {
				// Posted without arg1 or arg2, so both stay 0 and rollbackPage ignores this
				// message.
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
