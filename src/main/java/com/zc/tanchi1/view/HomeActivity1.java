/*
 * Home screen that shows three switchable feed lists, a one-row food strip and a title bar, and
 * opens the search, city picker, dish detail and post detail screens. Worker-thread Runnables call
 * api.CallApi and post each reply as a Message to HomeResultHandler, which runs on the main thread
 * and updates views or DataCenter. Volley POST requests on mQueue do a similar job, and Volley
 * delivers their callbacks on the main thread. The sorid field, set by the tab clicks, picks which
 * feed HomeThread asks for and which list the handler fills. Click handlers set typeid, itemid and
 * foodid before they start the thread that reads them.
 */
package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.LocationCity;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.friendzone.ActivityFriendzonePostDetail;
import com.zc.tanchi1.view.home.FragmentOne;
import com.zc.tanchi1.view.home.FragmentThre;
import com.zc.tanchi1.view.home.FragmentTwo;
import com.zc.tanchi1.view.home.HomeAdapter;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;
import com.zc.tanchi1.view.shop.ChangeCityActivity;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.FoodGridViewAdapter;
import com.zc.tanchi1.view.shop.SearchActivity;
import com.zc.tanchi1.widgets.MyScrollView;
import com.zc.tanchi1.widgets.RePopupWindow;
import com.zc.tanchi1.widgets.SlidingUpPanelLayout;
import com.zc.tanchi1.widgets.SwipyRefreshLayout.SwipyRefreshLayout;
import com.zc.tanchi1.widgets.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity built on IndicatorFragmentActivity. It also listens for clicks, scroll offsets of
 * MyScrollView and pull-to-refresh gestures of SwipyRefreshLayout, so all three callbacks land
 * here.
 */
@SuppressLint("NewApi")
public class HomeActivity1 extends IndicatorFragmentActivity implements
		View.OnClickListener, MyScrollView.OnScrollListener, SwipyRefreshLayout.OnRefreshListener {
	protected TextView adress;
	protected ImageView iv_search;
	protected ImageView ivsend;
	protected TextView mine;
	LinearLayout foodll;
	RePopupWindow menuWindow; // 自定义的弹出框类

	
	/**
	 * Feed selector. An empty string means the first feed, "1" the second and "3" the third. Any
	 * other value makes HomeThread send only session fields, and the handler then ignores the
	 * reply.
	 */
	String sorid = "";
	/**
	 * Items of the horizontal food strip, taken from DataCenter. It is replaced by an empty list
	 * when DataCenter has none, so size() and get() never see null.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Backing lists of the three ListViews. A dataChange method either appends the newest page to
	 * one of them or replaces it with the list kept in DataCenter.
	 */
	private List<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> oneList2 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> oneList3 = new ArrayList<Map<String, Object>>();

	private RequestQueue mQueue;
	private String pid = "";
	private String cid = "";
	private String ctid = "";
	/**
	 * Message codes for HomeResultHandler. Each code must differ from every other code, including
	 * HOME_SUCCESS and FRIEND_DETIAL_SUCCESS declared further down, or two switch cases would
	 * clash.
	 */
	private final int GOEATE_SUCCESS = 83052118;
	private final int SEARCH_SUCCESS = 9996673;
	private final int AD_SUCCESS = 5;
	GridView gridView;
	LinearLayout llllll;
	private final int HOME_INTERNET_FAULT = 4;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread. Worker threads can therefore post results here and the cases may touch
	 * views.
	 */
	Handler HomeResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HOME_INTERNET_FAULT:
				LoadDialog.dismiss();
				mSwipyRefreshLayout.setRefreshing(false);
				Toast.makeText(HomeActivity1.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			// The list that gets updated is chosen by sorid at the moment the message is handled,
			// not when the request was sent. If the user switches tabs while a request is in
			// flight, the reply goes to the newly selected feed.
			case HOME_SUCCESS:
				try {
					LoadDialog.dismiss();
					mSwipyRefreshLayout.setRefreshing(false);
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr =  CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						if (sorid.equals("")) {
							list1 = (List<Map<String, Object>>) cr.getData();
							// The list is stored in DataCenter before dataChange runs, because in
							// replace mode dataChange reads the list back from DataCenter rather
							// than from list1.
							DataCenter.getInstance().setHomeList(list1);
							dataChange();
						} else if (sorid.equals("1")) {
							list2 = (List<Map<String, Object>>) cr.getData();
							DataCenter.getInstance().setHomeList3(list2);
							dataChange2();
						} else if (sorid.equals("3")) {
							list3 = (List<Map<String, Object>>) cr.getData();
							DataCenter.getInstance().setHomeList4(list3);
							dataChange3();
						}
					}else {
						mSwipyRefreshLayout.setRefreshing(false);
						// On an unsuccessful reply only this one code produces a toast. Every
						// other failure code just stops the refresh spinner.
						if (cr.getCode().equals("40008")) {
							Toast.makeText(HomeActivity1.this, "加载完毕", 1000).show();
						}
					}
				} catch (Exception e) {
					// A parse or cast failure ends the case silently. The loading dialog was
					// already dismissed at the top of the try block.
					break;
				}
				break;
			// Reply to PostDetailThread. The post map goes into DataCenter, and typeid and itemid
			// from the last list click travel in the Bundle to the detail screen.
			case FRIEND_DETIAL_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> friendMap = (Map<String, Object>)cr.getData();
						Bundle bu = new Bundle();
						
						bu.putBoolean("isFromFriend", false);
						
						bu.putString("typeid", typeid);
						bu.putString("itemid", itemid);
						
						DataCenter.getInstance().setPostMap(friendMap);
						
						// getInstance returns ha, which points at this activity between onCreate
						// and onDestroy.
						ChangeActivityFunc.enter_activity_slide(HomeActivity1.getInstance(), ActivityFriendzonePostDetail.class, bu);
						DataCenter.getInstance().setResum(false);
					}
				} catch (Exception e) {
					break;
				}
				break;
			case SEARCH_SUCCESS:
				// Dismissing before the try block closes the dialog even when the reply cannot be
				// parsed.
				LoadDialog.dismiss();
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) cr
								.getData();
						DataCenter.getInstance().setSearchList(list);
						Intent it = new Intent();
						it.setClass(HomeActivity1.this, SearchActivity.class);
						// These ids were copied into DataCenter by onClick just before
						// SearchThread started, so they match the request that was sent.
						it.putExtra("pid", DataCenter.getInstance().getPid());
						it.putExtra("cid", DataCenter.getInstance().getCid());
						it.putExtra("ctid", DataCenter.getInstance().getCtid());
						startActivity(it);
					}
				} catch (Exception e) {
					break;
				}
				break;
			// Reply to FoodThread. The dish map is stored in DataCenter before
			// DishesDetialActivity starts.
			case GOEATE_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						DataCenter.getInstance().setDishmap(
								(Map<String, Object>) cr.getData());
						Intent intent = new Intent(HomeActivity1.this,
								DishesDetialActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					break;
				}
				break;
			// No dialog is dismissed here, because the ad request is started from onCreate without
			// showing one.
			case AD_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> adlist = (List<Map<String, Object>>) cr.getData();
						DataCenter.getInstance().setShopAdlist(adlist);
					}
				} catch (Exception e) {
					break;
				}
				break;
			default:
				break;
			}
		}

	};
	protected TextView tv1;
	protected TextView tv2;
	protected TextView tv3;
	RelativeLayout l1;
	RelativeLayout l2;
	RelativeLayout l3;
	View v1;
	View v2;
	View v3;
	/**
	 * Newest page of each feed as received. The dataChange methods append it to the matching
	 * oneList when DataCenter's "more" flag is set.
	 */
	protected List<Map<String, Object>> list1;
	protected List<Map<String, Object>> list2;
	protected List<Map<String, Object>> list3;
	private ImageLoader imageLoader;
	/**
	 * Written on the main thread by the list item clicks. Read afterwards by PostDetailThread and
	 * by the FRIEND_DETIAL_SUCCESS case.
	 */
	String typeid;
	String itemid;
	private HomeAdapter adapter;
	private HomeAdapter adapter1;
	private HomeAdapter adapter2;
	// scrollview
	private MyScrollView myScrollView;
	// 搜索布局
	LinearLayout search01;
	LinearLayout search02;
	LinearLayout llshoulist;
	RelativeLayout relfood;
	// 搜索
	private int searchLayoutTop;
		
	/**
	 * Page size sent as pagesize by every HomeThread request.
	 */
	int count = 20;// 每次加载的条数
	int pagesize = 0;
	/**
	 * Per-feed page numbers. HomeThread sends one of them only when the matching DataCenter more
	 * flag is true, and sends page 1 otherwise.
	 */
	int page = 1;
	int page2 = 1;
	int page3 = 1;
	/**
	 * Position of the last clicked feed item.
	 */
	int index=0;
	public static final String GPSLOCATION_BROADCAST_ACTION = "12";
	/**
	 * Sliding panel checked by onBackPressed. Whenever it is null, back falls straight through to
	 * the default behaviour.
	 */
	private SlidingUpPanelLayout mLayout;
	protected String foodid;
	private ListView listview;
	private ListView listview2;
	private ListView listview3;
	private SharedPreferences.Editor editor;
	public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
	private SwipyRefreshLayout mSwipyRefreshLayout;
	double latitude;
	double longitude;
	long startTime;
	long endTime;
	private final int HOME_SUCCESS = 3784;

	public HomeActivity1() {
	}

	/**
	 * Running instance, set in onCreate and cleared in onDestroy. Other code reaches the activity
	 * through getInstance.
	 */
	public static HomeActivity1 ha;

	/**
	 * Returns ha when it is set. When ha is null it builds an instance with new, which the
	 * framework has not started and which therefore has no window or views.
	 */
	public static HomeActivity1 getInstance() {
		if (null == ha) {
			ha = new HomeActivity1();
		}
		return ha;
	}

	/**
	 * Sets ha first, then creates the Volley queue, binds the title bar, food strip and refresh
	 * layout, and starts the address display, ad request and food strip. Views are looked up only
	 * after super.onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ha = this;
	    DisplayMetrics metric = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(metric);
	    int widthPixels= metric.widthPixels;
	    int heightPixels = metric.heightPixels;
		
		// The queue is built on the application Context, so it does not hold this activity.
		// onDestroy stops it.
		mQueue = Volley.newRequestQueue(this.getApplicationContext());
		mQueue.start();
	
		adress = (TextView) findViewById(R.id.tv_adress);
		iv_search = (ImageView) findViewById(R.id.iv_find);
		ivsend = (ImageView) findViewById(R.id.iv_send);
		iv_search.setOnClickListener(this);
		ivsend.setOnClickListener(this);
		// The food list is read again in setGridView; this early read only guarantees the field is
		// non-null before then.
		list = DataCenter.getInstance().getFoodhomelist();
		foodll=(LinearLayout) findViewById(R.id.foodl);
		foodll.setFocusable(true);
		foodll.setFocusableInTouchMode(true);
		foodll.requestFocus();

		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		// Only the TOP direction is enabled, so onRefresh fires for a pull-down gesture only.
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mSwipyRefreshLayout.setOnRefreshListener(this);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		gridView = (GridView) findViewById(R.id.grid);
		relfood = (RelativeLayout) findViewById(R.id.rel_food);
		relfood.setOnClickListener(this);
		
		// getloc fills the address text, sendShopAdlist starts AdThread in the background, and
		// setGridView sizes and fills the food strip.
		initdata();
		getloc();
		sendShopAdlist();
		setGridView();
		UserInstance.read_from_preferences(this);
	}
	
	/**
	 * By the time the window gains focus the layout has been measured, so getBottom returns a real
	 * position instead of 0. onScroll compares the scroll offset against this value.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			searchLayoutTop = foodll.getBottom();
		}
	}
	/**
	 * All four variants start the same HomeThread. What gets fetched depends on sorid and the
	 * DataCenter more flags at the moment the thread reads them.
	 */
	private void requestData() {
		new Thread(new HomeThread()).start();
	}

	private void requestData1() {
		new Thread(new HomeThread()).start();
	}

	private void requestData2() {
		new Thread(new HomeThread()).start();
	}

	private void requestData3() {
		new Thread(new HomeThread()).start();
	}

	private void initdata() {
	}

	/**
	 * Binds the tab headers, the scroll view and the three ListViews, then fills all three lists.
	 * It must run before any dataChange method, since those use listview, listview2 and listview3.
	 * It also registers ha as the scroll listener, so ha must already be set.
	 */
	private void initview() {
		l1 = (RelativeLayout) findViewById(R.id.l1);
		l2 = (RelativeLayout) findViewById(R.id.l2);
		l3 = (RelativeLayout) findViewById(R.id.l3);
		v1 = (View) findViewById(R.id.v1);
		v2 = (View) findViewById(R.id.v2);
		v3 = (View) findViewById(R.id.v3);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		l1.setOnClickListener(this);
		l2.setOnClickListener(this);
		l3.setOnClickListener(this);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		search01 = (LinearLayout) findViewById(R.id.search01);
		search02 = (LinearLayout) findViewById(R.id.search02);
		llshoulist = (LinearLayout) findViewById(R.id.showlist);
		myScrollView.setOnScrollListener(ha);
		listview = (ListView) findViewById(R.id.list);
		listview2 = (ListView) findViewById(R.id.list1);
		listview3 = (ListView) findViewById(R.id.list2);
		// dataChange hands this imageLoader to its PauseOnScrollListener, so it is assigned before
		// the dataChange calls.
		imageLoader = ImageLoader.getInstance();
		dataChange();
		dataChange2();
		dataChange3();
}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Resolves the theme's actionBarSize attribute into pixels and returns 0 when the theme does
	 * not define it. For example, 56dp at density 3.0 gives 168 px.
	 */
	private int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
	/**
	 * Lays the food strip out as one horizontal row: one column per item, a fixed column width and
	 * no stretching. The grid is therefore as wide as all its items together.
	 */
	private void setGridView() {
		list = DataCenter.getInstance().getFoodhomelist();
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}

		int size = list.size();
		int length = 110;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		float density = dm.density;
		// Each item reserves 110dp plus 4dp, converted with the screen density. For 5 items at
		// density 2.0 the width is 5 × 114 × 2 = 1140 px and each column is 220 px wide. An empty
		// list gives width 0.
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params); // 重点
		gridView.setColumnWidth(itemWidth); // 重点
		// setHorizontalSpacing takes pixels, not dp.
		gridView.setHorizontalSpacing(5); // 间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size); // 重点

		FoodGridViewAdapter adapter = new FoodGridViewAdapter(this,
				list);
		gridView.setAdapter(adapter);

		// A tap stores the item's formatted id in foodid, clears DataCenter's kitopen flag, shows
		// the loading dialog and starts FoodThread. The reply arrives as GOEATE_SUCCESS.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {		
				DataCenter.getInstance().setKitopen(false);
				// The listener reads the list field at tap time, so arg2 indexes whatever list
				// setGridView last assigned.
				foodid = api.formatId(list.get(arg2).get("id") + "");
				LoadDialog.show(HomeActivity1.this);
				new Thread(new FoodThread()).start();
			}
		});
	}

	/**
	 * When the sliding panel is expanded or anchored, back collapses it instead of leaving the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (mLayout != null
				&& (mLayout.isPanelExpanded() || mLayout.isPanelAnchored())) {
			mLayout.collapsePanel();
		} else {
			super.onBackPressed();
		}
	}

	// 显示定位地址
	public void getloc() {
		if (DataCenter.getInstance().getAddress() != null && !DataCenter.getInstance().getAddress().equals("")) {
			adress.setText(DataCenter.getInstance().getAddress());
		} else {
			adress.setText("定位中...");
		}
	}

	/**
	 * When DataCenter.isMore3 is true, the newest page in list3 is appended to oneList3 and a new
	 * adapter is built over it. Otherwise oneList3 is replaced by DataCenter's stored list and a
	 * fresh adapter is set on listview3. Both paths then reset the listeners and recompute the
	 * list height.
	 */
	public void dataChange3() {
		if (DataCenter.getInstance().isMore3()) {
			oneList3.addAll(list3);
			adapter2 = new HomeAdapter(this, oneList3);
			adapter2.notifyDataSetChanged();
		} else {
			oneList3 = DataCenter.getInstance().getHomeList4();
			adapter2 = new HomeAdapter(this, oneList3);
			listview3.setAdapter(adapter2);
		}
		listview3.setHeaderDividersEnabled(false);
		listview3.setFooterDividersEnabled(false);
		// Image loading pauses while the list scrolls or flings and resumes when it stops.
		listview3.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		// The click listener reads oneList3 at tap time, so arg2 indexes the list as it stands
		// after the latest append or replace.
		listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> map = oneList3.get(arg2);
				itemid = api.formatId("" + map.get("id"));
				typeid = api.formatId("" + map.get("typeid"));
				index = arg2;
				LoadDialog.show(getInstance());
				new Thread(new PostDetailThread()).start();
			}
		});
		Utils.setListViewHeightBasedOnChildren(listview3);
	}

	/**
	 * Same append-or-replace logic as dataChange3, driven by isMore2, list2 and
	 * DataCenter.getHomeList3, for the second feed.
	 */
	public void dataChange2() {
		if (DataCenter.getInstance().isMore2()) {
			oneList2.addAll(list2);
			adapter1 = new HomeAdapter(this, oneList2);
			adapter1.notifyDataSetChanged();
		} else {
			oneList2 = DataCenter.getInstance().getHomeList3();
			adapter1 = new HomeAdapter(this, oneList2);
			listview2.setAdapter(adapter1);
		}
		listview2.setHeaderDividersEnabled(false);
		listview2.setFooterDividersEnabled(false);
		listview2.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> map = oneList2.get(arg2);
				itemid = api.formatId("" + map.get("id"));
				typeid = api.formatId("" + map.get("typeid"));
				index = arg2;
				LoadDialog.show(getInstance());
				new Thread(new PostDetailThread()).start();
			}
		});
		Utils.setListViewHeightBasedOnChildren(listview2);
	}

	/**
	 * Same append-or-replace logic as dataChange3, driven by isMore, list1 and
	 * DataCenter.getHomeList, for the first feed. The scroll listener uses the imageLoader field,
	 * which initview assigns.
	 */
	public void dataChange() {
		if (DataCenter.getInstance().isMore()) {
			oneList.addAll(list1);
			adapter = new HomeAdapter(this, oneList);
			adapter.notifyDataSetChanged();
		} else {
			oneList = DataCenter.getInstance().getHomeList();
			adapter = new HomeAdapter(this, oneList);
			listview.setAdapter(adapter);
		}
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Clicks on any of the three feeds store id and typeid, show the dialog and start
				// PostDetailThread, whose reply is FRIEND_DETIAL_SUCCESS.
				Map<String, Object> map = oneList.get(arg2);
				itemid = api.formatId("" + map.get("id"));
				typeid = api.formatId("" + map.get("typeid"));
				index = arg2;
				LoadDialog.show(getInstance());
				new Thread(new PostDetailThread()).start();
			}
		});
		Utils.setListViewHeightBasedOnChildren(listview);
	}

	/**
	 * Unlike getloc, this writes DataCenter's address as it is, with no "locating" placeholder
	 * when the address is empty.
	 */
	public void getloc1() {
		TextView adress = (TextView) findViewById(R.id.tv_adress);
		adress.setText(DataCenter.getInstance().getAddress());
	}

	/**
	 * Ads are fetched on a worker thread, and AD_SUCCESS stores the list in DataCenter.
	 */
	private void sendShopAdlist() {
		new Thread(new AdThread()).start();
	}

	/**
	 * 获取广告列表
	 */
	public void postAd(final String method) {
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", getClass().getName()
								+ "\t" + method + "\t" + response);
						try {
							CommonResponse cr = CommonResponse.getResponseFromJson(response);
							if (cr.getSuccess().equals("true")) {
								List<Map<String, Object>> adlist = (List<Map<String, Object>>) cr.getData();
								DataCenter.getInstance().setShopAdlist(adlist);
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// LinkedHashMap keeps the parameters in insertion order: appkey first, then posid.
			@Override
			protected LinkedHashMap<String, String> getParams() {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("appkey", api.getAppKey(method));
				params.put("posid", "1");
				return params;
			}
		};
		mQueue.add(postRequest);
	}

	@Override
	protected void onPause()

	{

		super.onPause();

	}

	/**
	 * rel_food and iv_find run the same steps. They load the saved ids from the "city"
	 * preferences, where "0" is the default, and copy them into DataCenter. With no province or
	 * city saved, a logged-in user gets the city picker through openarea.php and a guest gets the
	 * login screen. Otherwise a logged-in user gets SearchThread and a guest gets the login
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_food:
			// An empty saved city name leaves DataCenter's current name unchanged.
			SharedPreferences sp1 = getSharedPreferences("city", Context.MODE_PRIVATE);
			
			pid = sp1.getString("pid", "0");
			cid = sp1.getString("cid", "0");
			ctid = sp1.getString("ctid", "0");
			String cityname1 = sp1.getString("name", "");
			if (!cityname1.equals("")) {
				DataCenter.getInstance().setCityname(cityname1);
			}
			DataCenter.getInstance().setPid(pid);
			DataCenter.getInstance().setCid(cid);
			// A district id of "0" or "" is stored as an empty string. postShopList relies on that
			// to leave ctid out of its parameters.
			if (ctid.equals("0") || ctid == null || ctid.equals("")) {
				DataCenter.getInstance().setCtid("");
			} else {
				DataCenter.getInstance().setCtid(ctid);
			}
			if (pid.equals("0") || cid.equals("0")) {
				// A non-empty user_id marks a logged-in user, and only logged-in users reach the
				// network calls from here.
				if (UserInstance.user_id.length() > 0) {
					DataCenter.getInstance().setFirstlction(true);
					postJson("openarea.php");
				} else { 
					ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
				}
			} else {
				LoadDialog.show(this);
				if (UserInstance.user_id.length() > 0) {
					DataCenter.getInstance().setShoplistmore(false);
					new Thread(new SearchThread()).start();
				} else {
					ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
				}
			}
			break;
		case R.id.iv_send:
			// A new popup is built on every tap and anchored under the title view.
			menuWindow = new RePopupWindow(this);
			menuWindow.showAsDropDown(findViewById(R.id.title));//显示在底部或顶部
			menuWindow.setFocusable(true);
			break;
		case R.id.iv_find:
			SharedPreferences sp = getSharedPreferences("city", Context.MODE_PRIVATE);
			
			pid = sp.getString("pid", "0");
			cid = sp.getString("cid", "0");
			ctid = sp.getString("ctid", "0");
			
			String cityname = sp.getString("name", "");
			if (!cityname.equals("")) {
				DataCenter.getInstance().setCityname(cityname);
			}
			DataCenter.getInstance().setPid(pid);
			DataCenter.getInstance().setCid(cid);
			if (ctid.equals("0") || ctid == null || ctid.equals("")) {
				DataCenter.getInstance().setCtid("");
			} else {
				DataCenter.getInstance().setCtid(ctid);
			}
			if (pid.equals("0") || cid.equals("0")) {
				if (UserInstance.user_id.length() > 0) {
					DataCenter.getInstance().setFirstlction(true);
					postJson("openarea.php");
				} else {
					ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
				}
				
			} else {
				LoadDialog.show(this);
				if (UserInstance.user_id.length() > 0) {
					DataCenter.getInstance().setShoplistmore(false);
					new Thread(new SearchThread()).start();
				} else {
					ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
				}
			}
			break;

		// Selects the first feed: highlights its label, shows only listview and only the v1
		// indicator, and sets sorid so the next HomeThread request and its reply target this feed.
		case R.id.l1:
			tv1.setTextColor(this.getResources().getColor(
					R.color.order_store_name));
			tv2.setTextColor(this.getResources()
					.getColor(R.color.order_price));
			tv3.setTextColor(this.getResources()
					.getColor(R.color.order_price));
			listview2.setVisibility(View.GONE);
			listview3.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			v2.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.INVISIBLE);
			v1.setVisibility(View.VISIBLE);

			sorid = "";
			// With searchLayoutTop at 0, every scroll offset from 0 upward satisfies onScroll's
			// check. The list header stays pinned until the window regains focus and the value is
			// measured again.
			searchLayoutTop=0;
			break;
		case R.id.l2:
			tv2.setTextColor(this.getResources().getColor(
					R.color.order_store_name));
			tv1.setTextColor(this.getResources()
					.getColor(R.color.order_price));
			tv3.setTextColor(this.getResources()
					.getColor(R.color.order_price));
			listview.setVisibility(View.GONE);
			listview3.setVisibility(View.GONE);
			listview2.setVisibility(View.VISIBLE);
			v1.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.VISIBLE);
			
			sorid = "1";
			searchLayoutTop=0;
			break;
		case R.id.l3:
			tv3.setTextColor(this.getResources().getColor(
					R.color.order_store_name));
			tv2.setTextColor(this.getResources()
					.getColor(R.color.order_price));
			tv1.setTextColor(this.getResources()
					.getColor(R.color.order_price));
			listview.setVisibility(View.GONE);
			listview2.setVisibility(View.GONE);
			listview3.setVisibility(View.VISIBLE);
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.INVISIBLE);
			v3.setVisibility(View.VISIBLE);
			sorid = "3";
			searchLayoutTop=0;
			break;
		default:
			break;
		}

	}

	private final int FRIEND_DETIAL_SUCCESS = 378643;
	
	/**
	 * Reads typeid and itemid from the fields when run starts, so they must be set before the
	 * thread starts. The session fields go with the request. An exception posts
	 * HOME_INTERNET_FAULT with a fixed message, which closes the dialog and shows a toast.
	 */
	class PostDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);  
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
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
	
	// 获取菜品详情
	class FoodThread implements Runnable {
		/**
		 * Fetches one dish by the foodid set in the food strip click and posts the raw reply as
		 * GOEATE_SUCCESS. An exception posts HOME_INTERNET_FAULT with the internet_fault string.
		 */
		@Override
		public void run() {
			try {
				String method = "foodinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("foodid", foodid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = GOEATE_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				HomeResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = HOME_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getResources().getString(R.string.internet_fault));
				message.setData(bu);
				HomeResultHandler.sendMessage(message);
			}
		}
	}

	// 获取开通地区列表
	public void postJson(final String method) {
		// Requests the list of opened areas and turns each entry into a LocationCity, then stores
		// the list and opens ChangeCityActivity. A parse failure or a network error shows the
		// internet_fault toast.
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", getClass().getName()
								+ "\t" + method + "\t" + response);
						LoadDialog.dismiss();
						try {
							CommonResponse cr = CommonResponse.getResponseFromJson(response);
							if (cr.getSuccess().equals("true")) {
								List<Map<String, Object>> mtlist = (List<Map<String, Object>>) cr.getData();
								ArrayList<LocationCity> mycities = new ArrayList<LocationCity>();
								for (int i = 0; i < mtlist.size(); i++) {
									LocationCity city = new LocationCity();
									// String.valueOf on a missing key yields the text "null", so
									// an absent field becomes "null" before formatId sees it and
									// is never a Java null.
									city.setId(api
											.formatId(String.valueOf(mtlist.get(i).get("id"))));
									city.setName(String
											.valueOf(mtlist.get(i).get("name")));
									city.setAlias(String.valueOf(mtlist.get(i)
											.get("alias")));
									city.setLetter(String.valueOf(mtlist.get(i)
											.get("letter")));
									city.setLevel(api
											.formatId(String.valueOf(mtlist.get(i).get("level"))));
									city.setCid(api
											.formatId(String.valueOf(mtlist.get(i).get("cid"))));
									city.setPid(api
											.formatId(String.valueOf(mtlist.get(i).get("pid"))));
									mycities.add(city);
								}
								DataCenter.getInstance().setLocationlist(
										mycities);
								ChangeActivityFunc.enter_activity_slide(HomeActivity1.this, ChangeCityActivity.class);
							}
						} catch (Exception e) {
							Toast.makeText(HomeActivity1.this, getString(R.string.internet_fault), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(HomeActivity1.this, getString(R.string.internet_fault), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appkey", api.getAppKey(method));
				return params;
			}
		};
		mQueue.add(postRequest);
	}

	// 获取商家列表
	public void postShopList(final String method) {
		// Requests page 1 of 20 shops for the location in DataCenter, stores the result as the
		// search list and opens SearchActivity. The request parameters come from DataCenter, while
		// the Intent extras come from this activity's pid, cid and ctid fields.
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", getClass().getName()
								+ "\t" + method + "\t" + response);
						LoadDialog.dismiss();
						try {
							CommonResponse cr = CommonResponse.getResponseFromJson(response);
							if (cr.getSuccess().equals("true")) {
								LoadDialog.dismiss();
								ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) cr.getData();
								DataCenter.getInstance().setSearchList(list);
								Intent it = new Intent();
								it.setClass(HomeActivity1.this,
										SearchActivity.class);
								// ctid is put into the Intent only when non-empty, matching the
								// way getParams omits an empty DataCenter ctid.
								it.putExtra("pid", pid);
								it.putExtra("cid", cid);
								if (ctid!=null&&!ctid.equals("")) {
									it.putExtra("ctid", ctid);
								}
								startActivity(it);
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadDialog.dismiss();
						Toast.makeText(HomeActivity1.this, getString(R.string.internet_fault), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appkey", api.getAppKey(method));
				params.put("pid", DataCenter.getInstance().getPid());
				params.put("cid", DataCenter.getInstance().getCid());
				// An empty ctid means "no district", so the key is left out of the request
				// altogether.
				if (!DataCenter.getInstance().getCtid().equals("")) {
					params.put("ctid", DataCenter.getInstance().getCtid());
				}
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				params.put("pagesize", String.valueOf(20));
				params.put("page", "1");
				return params;
			}
		};
		mQueue.add(postRequest);
	}

	/**
	 * Reloads the shop list for the current DataCenter location and opens the search screen with
	 * it.
	 */
	public void changeLocation() {
		postShopList("shoplist.php");
	}

	/**
	 * Waits about one second in the background, then starts HomeThread on the main thread for
	 * whichever feed sorid selects at that moment. The list returned by doInBackground is not
	 * used.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return oneList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			requestData();
			super.onPostExecute(result);
		}
	}

	/**
	 * Moves the llshoulist header between its inline container search02 and the pinned container
	 * search01 as scrollY crosses searchLayoutTop. For example, with searchLayoutTop 300, scrollY
	 * 320 pins it and scrollY 280 puts it back inline.
	 */
	@Override
	public void onScroll(int scrollY) {
		if (scrollY >= searchLayoutTop) {
			// The parent check stops the view being added twice. A view can have only one parent,
			// and adding it to a second one throws.
			if (llshoulist.getParent() != search01) {
				search01.setVisibility(View.VISIBLE);
				search02.removeView(llshoulist);
				search01.addView(llshoulist);
			}
		} else {
			if (llshoulist.getParent() != search02) {
				search01.removeView(llshoulist);
				search02.addView(llshoulist);
				search01.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A pull-down only schedules the spinner to stop after 2000 ms. No data request is made
		// here.
		Log.d("MainActivity", "Refresh triggered at "
                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        // 下拉刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity1.this.mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 2000);
        
    }
	
	 @Override  
	    protected void onResume() {  
	        super.onResume();  
	    }

	    /**
	     * Stops the Volley queue and clears ha only if it still points here. That way a newer
	     * instance that has already set ha in its own onCreate keeps its reference.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        mQueue.stop();
	        if (ha == this) {
	            ha = null;
	        }
	    }

	    /**
	     * Layout resource handed to the superclass for this screen.
	     */
	    @Override
	    protected int getMainViewResId() {
	        return R.layout.titled_fragment_tab_activity1;
	    }

	    /**
	     * Registers three fragment tabs whose ids are FRAGMENT_ONE to FRAGMENT_THREE and returns
	     * FRAGMENT_ONE. The third tab takes its title from the fragment_four string.
	     */
	    @Override
	    protected int supplyTabs(List<TabInfo> tabs) {
	        tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.fragment_one), FragmentOne.class));
	        tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.fragment_two), FragmentTwo.class));
	        tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.fragment_four), FragmentThre.class));
	        return FRAGMENT_ONE;
	    }
	    public static final int FRAGMENT_ONE = 0;
	    public static final int FRAGMENT_TWO = 1;
	    public static final int FRAGMENT_THREE = 2;
	    /**
	     * 获取广告列表线程
	     */
	    class AdThread implements Runnable {
	        /**
	         * Requests the ads for posid 1 and posts the raw reply as AD_SUCCESS. On an exception
	         * it posts HOME_INTERNET_FAULT, so a failed ad fetch also closes the dialog, stops the
	         * spinner and shows a toast.
	         */
	        @Override
	        public void run() {
	            try {
	                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	                String method = "ad.php";
	                params.put("posid", "1");
	                String result = api.CallApi(method, params);
	                Log.d("result", result);
	                if (result == "") {
	                    throw new Exception();
	                }
	                Message message = new Message();
	                message.what = AD_SUCCESS;
	                Bundle bu = new Bundle();
	                bu.putString("MESSAGE_DATA", result);
	                message.setData(bu);
	                HomeResultHandler.sendMessage(message);
	            } catch (Exception e) {
	                Message message = new Message();

	                message.what = HOME_INTERNET_FAULT;
	                Bundle bu = new Bundle();
	                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
	                message.setData(bu);
	                HomeResultHandler.sendMessage(message);
	            }
	        }
	    }
	    /**
	     * Builds the home.php request for the feed sorid names and posts the raw reply as
	     * HOME_SUCCESS, or HOME_INTERNET_FAULT on an exception. For example, sorid "1" with
	     * isMore2 true and page2 3 sends classid=1, iscmt=0, pagesize=20, page=3. sorid "" with
	     * isMore false sends iscmt=1, pagesize=20, page=1.
	     */
	    class HomeThread implements Runnable {
	        @Override
	        public void run() {
	            try {
	                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	                String method = "home.php";
	                // Session credentials are added only for a logged-in user, so guests get the
	                // feed without them.
	                if (UserInstance.user_id.length() > 0) {
						params.put("session_mid", UserInstance.session_mid);
						params.put("session_mtoken", UserInstance.session_mtoken);
					}
	                if (sorid.equals("")) {
	                	params.put("iscmt","1");
						params.put("pagesize", String.valueOf(count));
						if (DataCenter.getInstance().isMore()) {
							params.put("page", String.valueOf(page));
						} else {
							params.put("page", "1");
						}
					}else if (sorid .equals("1")) {
						params.put("classid", "1");
						params.put("iscmt","0");
						params.put("pagesize", String.valueOf(count));
						if (DataCenter.getInstance().isMore2()) {
							params.put("page", String.valueOf(page2));
						} else {
							params.put("page", "1");
						}
					}else if (sorid .equals("3")) {
						params.put("classid", "3");
						params.put("iscmt","0");
						params.put("pagesize", String.valueOf(count));
						if (DataCenter.getInstance().isMore3()) {
							params.put("page", String.valueOf(page3));
						} else {
							params.put("page", "1");
						}
					}
	                // CallApi returns the reply text to this worker thread, so the Message below
	                // is sent only after the call has finished.
	                String result = api.CallApi(method, params);
	                Log.d("result223", result+"!@#");
	                if (result == "") {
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
	                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
	                message.setData(bu);
	                HomeResultHandler.sendMessage(message);
	            }
	        }
	    }
	    /**
	     * Requests the shop list for the location stored in DataCenter and posts it as
	     * SEARCH_SUCCESS. Unlike postShopList it sends no app key or paging, and it sends ctid
	     * even when it is empty.
	     */
	    class SearchThread implements Runnable {
	        @Override
	        public void run() {
	            try {
	                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	                String method = "shoplist.php";
	                params.put("pid", DataCenter.getInstance().getPid());
	                params.put("cid", DataCenter.getInstance().getCid());
	                params.put("ctid", DataCenter.getInstance().getCtid());
	                params.put("lng", DataCenter.getInstance().getLongitude());
	                params.put("lat", DataCenter.getInstance().getLatitude());
	                String result = api.CallApi(method, params);
	                Log.d("result", result);
	                if (result == "") {
	                    throw new Exception();
	                }
	                Message message = new Message();
	                message.what = SEARCH_SUCCESS;
	                Bundle bu = new Bundle();
	                bu.putString("MESSAGE_DATA", result);
	                message.setData(bu);
	                HomeResultHandler.sendMessage(message);
	            } catch (Exception e) {
	                Message message = new Message();

	                message.what = HOME_INTERNET_FAULT;
	                Bundle bu = new Bundle();
	                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
	                message.setData(bu);
	                HomeResultHandler.sendMessage(message);
	            }
	        }
	    }
}
