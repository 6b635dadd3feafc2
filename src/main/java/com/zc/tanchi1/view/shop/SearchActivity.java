/*
 * Shows a paged, filterable list of shops for a keyword, fetched from the shoplist.php API.
 * Keyword search (KitSearchThread), filtering (screen with three ids), sorting (screen with a sort
 * id) and pull refresh or paging (onRefresh through GetDataTask to changeLocation) each build the
 * request on a worker thread and post the raw response to SearchResultHandler on the UI thread. On
 * success the handler stores the page in DataCenter and calls dataChange. DataCenter's
 * shoplistmore flag decides whether that page is appended or replaces the list, so every caller
 * sets the flag before requesting. The lastExid, lastFcid, lastFtid and lastSortid fields record
 * which filters were chosen, so later requests repeat them.
 */
package com.zc.tanchi1.view.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.NearPopupWindow;
import com.zc.tanchi1.widgets.PullToRefreshLayout;
import com.zc.tanchi1.widgets.ScreenPopupWindow;
import com.zc.tanchi1.widgets.ScrollImage;
import com.zc.tanchi1.widgets.SwipyRefreshLayout.SwipyRefreshLayout;
import com.zc.tanchi1.widgets.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//点击搜索
public class SearchActivity extends MyBaseActivity implements View.OnClickListener,SwipyRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener
{
	/**
	 * Set to this in onCreate, so other classes reach the live screen through getInstance or
	 * getInstance_2.
	 */
	public static SearchActivity sa = null;

	private ListView sList;
	private SearchAdapter adapter;
	/**
	 * Images handed to scrollImage by adverterror. The list is created in onCreate after
	 * scrollImage is found, so adverterror must run after onCreate.
	 */
	private List<ImageView> listBitmap;
	private ImageView fenlei, search, city;
	private RelativeLayout shopScreen, nearScreen;
	private  ScrollImage scrollImage;
	private TextView tvcity ,tvsordname, tvtitle;
	private EditText et;
	DisplayImageOptions options;
	DisplayImageOptions options1; 
	/**
	 * Last page parsed from the server. The handler assigns it before calling dataChange, whose
	 * append path reads it.
	 */
	protected List<Map<String,Object>> pageList;
	private RelativeLayout relsearch;
	private Button ivcanle;
	/**
	 * Rows asked for per request, sent as pagesize. With 20, page 3 covers rows 41 to 60.
	 */
	int count = 20;
	private View headView;
	/**
	 * Rows the adapter shows. In replace mode it becomes the very list object DataCenter returns,
	 * so later appends also grow that object.
	 */
	private List<Map<String, Object>> searchList;
	private SwipyRefreshLayout mSwipyRefreshLayout;
	private PullToRefreshLayout ptrl;
	int pagesize = 0;
	/**
	 * Page number for bottom-pull paging. It is reset to 1 by each new search, filter or top pull,
	 * and only sent to the server when shoplistmore is true.
	 */
	int page = 1;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	public static MyBaseActivity getInstance(){
		return getInstance_2();
	}
	
	public SearchActivity() {}

	/**
	 * Returns sa. Only when sa is still null does it build a new instance with the plain
	 * constructor.
	 */
	public static SearchActivity getInstance_2() {
		if (sa == null) {
			sa = new SearchActivity();
		}
		return sa;
	}
	BitmapUtils bit;
	String id;
	/**
	 * An empty value means that filter or sort was never chosen. The request builders test these
	 * to decide which parameters to send.
	 */
	String lastExid = "", lastFcid = "", lastFtid = "", lastSortid = "";
    
    private String pid = "";
    private String cid = "";
    private String ctid = "";
    
    /**
     * Filter and nearby popups, created anew on each click of their bar.
     */
    ScreenPopupWindow scWindow;
    NearPopupWindow neWindow;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		sa = this;
		// Clears DataCenter's resume flag when the screen opens.
		DataCenter.getInstance().setFlagresume(false);
		searchList = new ArrayList<Map<String,Object>>();
		headView = LayoutInflater.from(sa).inflate(R.layout.home_bg, null);
		// Volley queue on the application context, started right away.
		mQueue = Volley.newRequestQueue(getApplicationContext());
	 	mQueue.start();
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mSwipyRefreshLayout.setOnRefreshListener(this);
		
		imageLoader = ImageLoader.getInstance();
		// Both option sets show R.drawable.caip while loading and on failure, and cache in memory
		// and on disk with RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// initView must come first: initData sets listeners on the views that initView looks up,
		// and they would be null otherwise.
		initView();
		initData();
		// Shows the kitchens the opener loaded.
		if (DataCenter.getInstance().getSearchList() != null) {
			// Forces the replace path in dataChange. pageList is still null at this point, so the
			// append path would fail on addAll.
			DataCenter.getInstance().setShoplistmore(false);
			dataChange();
		}
		scrollImage = (ScrollImage) headView.findViewById(R.id.simage);
		listBitmap = new ArrayList<ImageView>();
		
		et.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                if (s.toString() != null) {
                    if (!"".equals(s.toString())) {

                    }
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });
    	// A search starts only for non-empty text and either the IME search action or an Enter
    	// key-down. Page is reset and replace mode is set so the response replaces the list.
    	// Returning true consumes the event; false leaves it to the system.
    	et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId,
                                          KeyEvent event) {
                if (!et.getText().toString().equals("")) {
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)))
                    {
                    	page = 1;
    					LoadDialog.show(SearchActivity.this);
    					DataCenter.getInstance().setShoplistmore(false);
    					new Thread(new KitSearchThread()).start();
                        return true;
                    }
                }
                return false;
            }
        });
		
	}
	
	/**
	 * Append mode adds the page just received (pageList) to the rows already shown. Otherwise the
	 * list becomes DataCenter's list alone and a new adapter is set. pageList must be assigned
	 * before this runs.
	 */
	private void dataChange(){
		if (DataCenter.getInstance().isShoplistmore()) {
			searchList.addAll(pageList);
			// The first visible row is saved because setting a new adapter scrolls to the top.
			// setSelection then puts the user back where they were before the page was appended.
			int pos = sList.getFirstVisiblePosition();
			adapter = new SearchAdapter(SearchActivity.this, searchList);
			sList.setAdapter(adapter);
			sList.setSelection(pos);
			sList.requestLayout();
			adapter.notifyDataSetChanged();
		} else {
			// The handler has just stored pageList in DataCenter, so this is the newest page
			// itself, not a copy.
			searchList = DataCenter.getInstance().getSearchList();
			adapter = new SearchAdapter(SearchActivity.this, searchList);
			sList.setAdapter(adapter);
		}
		
	}
	
	private void initData() {
		city.setOnClickListener(this);
		tvcity.setOnClickListener(this);
		shopScreen.setOnClickListener(this);
		nearScreen.setOnClickListener(this);
		search.setOnClickListener(this);
		ivcanle.setOnClickListener(this);
	}

	private void initView() {
		tvsordname = (TextView) findViewById(R.id.sordname);
		sList = (ListView) findViewById(R.id.list);
		et = (EditText) findViewById(R.id.search_input);
		shopScreen = (RelativeLayout) findViewById(R.id.shop_screen);
		relsearch = (RelativeLayout) findViewById(R.id.rel_search);
		nearScreen = (RelativeLayout) findViewById(R.id.near_screen);
		city = (ImageView) findViewById(R.id.citydown);
		search = (ImageView) findViewById(R.id.search_search);
		ivcanle = (Button) findViewById(R.id.btn_canle);
		tvcity = (TextView) findViewById(R.id.tv_city);
		tvtitle = (TextView) findViewById(R.id.tv_title);
		setText(DataCenter.getInstance().getCityname());
	}

	public void setSordname() {
		tvsordname.setText(DataCenter.getInstance().getSordname());
	}
	
	public void setText(String str) {
		tvcity.setText(str);
	}

	public void getCtid(String id) {

	}

	public void adverterror() {
		ImageView img1 = new ImageView(this);
		img1.setBackgroundResource(R.drawable.caip);
		listBitmap.add(img1);
		scrollImage.setBitmapList(listBitmap);
		scrollImage.start(6000);
		scrollImage.setClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int position = scrollImage.getPosition();
				Log.i("Home", position + "");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first press hides the keyboard and clears any text. A press on empty text closes the
		// search bar and brings back the title and search icon with slide animations.
		case R.id.btn_canle:
			
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			if (!et.getText().toString().equals("")) {
				et.setText("");
			}else{
				if (et.getText().toString().equals("")) {
					ivcanle.setVisibility(View.INVISIBLE);
					relsearch.setVisibility(View.GONE);
					tvtitle.setVisibility(View.VISIBLE);
					search.setVisibility(View.VISIBLE);
					relsearch.setAnimation(AnimationUtils.makeOutAnimation(this, true));
					tvtitle.setAnimation(AnimationUtils.makeInAnimation(this, false));
					ivcanle.setAnimation(AnimationUtils.makeOutAnimation(this, true));
					search.setAnimation(AnimationUtils.makeInAnimation(this, false));
				}
			}
			
			break;

		// Opens the search bar: the title and icon slide out while the input and cancel button
		// slide in, the reverse of btn_canle.
		case R.id.search_search:
			search.setVisibility(View.INVISIBLE);
			tvtitle.setVisibility(View.GONE);
			relsearch.setVisibility(View.VISIBLE);
			ivcanle.setVisibility(View.VISIBLE);
			
			tvtitle.setAnimation(AnimationUtils.makeOutAnimation(this, true));
			relsearch.setAnimation(AnimationUtils.makeInAnimation(this, false));
			
			search.setAnimation(AnimationUtils.makeOutAnimation(this, true));
			ivcanle.setAnimation(AnimationUtils.makeInAnimation(this, false));
			
			break;
		// Sets replace mode and DataCenter's search flag before the filter popup opens under
		// R.id.screen.
		case R.id.shop_screen:
			DataCenter.getInstance().setShoplistmore(false);
			DataCenter.getInstance().setSearchFlag(true);
			scWindow = new ScreenPopupWindow(this);
			scWindow.showAsDropDown(findViewById(R.id.screen));
			scWindow.setFocusable(true);
			break;

		// Same steps as shop_screen, but opens the nearby popup.
		case R.id.near_screen:
			DataCenter.getInstance().setShoplistmore(false);
			DataCenter.getInstance().setSearchFlag(true);
			neWindow = new NearPopupWindow(this);
			neWindow.showAsDropDown(findViewById(R.id.screen));
			neWindow.setFocusable(true);
			break;

		default:
			break;
		}
	}


	/**
	 * Filter search. The ids go into DataCenter and into lastExid, lastFcid and lastFtid so later
	 * sort and refresh requests reuse them. It always fetches page 1, replacing the list.
	 */
	public void screen(final String exid, final String fcid, final String ftid) {
		// A filter always starts over at page 1 with replace mode, so the response replaces the
		// list.
		page = 1;
		DataCenter.getInstance().setShoplistmore(false);
		DataCenter.getInstance().setExid(exid);
		DataCenter.getInstance().setFcid(fcid);
		DataCenter.getInstance().setFtid(ftid);
		lastExid = exid;lastFcid = fcid;lastFtid = ftid;
		LoadDialog.show(SearchActivity.this);
		class MySearchThread implements Runnable {
			public void run() {
				try {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					String method = "shoplist.php";
					params.put("lng", DataCenter.getInstance().getLongitude());
					params.put("lat", DataCenter.getInstance().getLatitude());
					params.put("srcfrom", "android");
					if (!et.getText().toString().trim().equals("")) {
						// The trimmed keyword is URL-encoded with the one-argument
						// URLEncoder.encode, which uses the platform default charset. An empty
						// keyword is left out.
						params.put("keyword", URLEncoder.encode(et.getText().toString().trim()));
					}
					// An id of "" or "0" sends no parameter. A "0" is still stored in lastExid,
					// and changeLocation tests only for "", so a later refresh would send
					// expressway=0.
					if (!exid.equals("") && !exid.equals("0")) {
						params.put("expressway", DataCenter.getInstance().getExid());
					}
					if (!fcid.equals("") && !fcid.equals("0")) {
						params.put("fcid", DataCenter.getInstance().getFcid());
					}
					if (!ftid.equals("") && !ftid.equals("0")) {
						params.put("ftid", DataCenter.getInstance().getFtid());
					}
					// Sort is added only after a sort has been chosen once (lastSortid set by the
					// other screen overload).
					if (!lastSortid.equals("")) {
						params.put("sortid", DataCenter.getInstance().getSortid());
					}
					params.put("pagesize", String.valueOf(count));
					params.put("page", String.valueOf(1));
					// Blocking network call, which is why it runs on this worker thread. Only the
					// raw string crosses to the handler.
					String result = api.CallApi(method, params);
					if (result == "") {
						throw new Exception();
					} else {
						Message message = new Message();
						message.what = SEARCH_SUCCESS;
						Bundle bu = new Bundle();
						bu.putString("MESSAGE_DATA", result);
						message.setData(bu);
						SearchResultHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = KIT_INTERNET_FAULT;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
					message.setData(bu);
					SearchResultHandler.sendMessage(message);
				}
			}
		}
		new Thread(new MySearchThread()).start();
	}
 
	/**
	 * Sort change. It keeps the remembered filters lastExid, lastFcid and lastFtid and fetches
	 * page 1.
	 */
	public void screen(final String sortid) {
		// Replace mode and page 1, so the sorted results replace the list instead of being
		// appended.
		DataCenter.getInstance().setShoplistmore(false);
		page = 1;
		DataCenter.getInstance().setSortid(sortid);
		lastSortid = sortid;
		LoadDialog.show(SearchActivity.this);
		class MySearchThread implements Runnable {
			public void run() {
				try {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					String method = "shoplist.php";
					params.put("srcfrom", "android");
					params.put("lng", DataCenter.getInstance().getLongitude());
					params.put("lat", DataCenter.getInstance().getLatitude());
					if (!et.getText().toString().trim().equals("")) {
						params.put("keyword", URLEncoder.encode(et.getText().toString().trim()));
					}
					// Filters are chosen by the remembered last ids being non-empty, not by "0" as
					// in the filter overload. The values themselves are read back from DataCenter.
					if (!lastExid.equals("")) {
						params.put("expressway", DataCenter.getInstance().getExid());
					}
					if (!lastFcid.equals("")) {
						params.put("fcid", DataCenter.getInstance().getFcid());
					}
					if (!lastFtid.equals("")) {
						params.put("ftid", DataCenter.getInstance().getFtid());
					}
					if (!lastSortid.equals("")) {
						params.put("sortid", DataCenter.getInstance().getSortid());
					}
					params.put("pagesize", String.valueOf(count));
					params.put("page", String.valueOf(1));
					String result = api.CallApi(method, params);
					Log.d("result", result);
					if (result == "") {
						throw new Exception();
					} else {
						Message message = new Message();
						message.what = SEARCH_SUCCESS;
						Bundle bu = new Bundle();
						bu.putString("MESSAGE_DATA", result);
						message.setData(bu);
						SearchResultHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = KIT_INTERNET_FAULT;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
					message.setData(bu);
					SearchResultHandler.sendMessage(message);
				}
			}
		}
		new Thread(new MySearchThread()).start();
	}
 
	/**
	 * Reloads with the current keyword and every remembered filter and sort (lastExid, lastFcid,
	 * lastFtid and lastSortid). It does not reset page; callers do that.
	 */
	public void changeLocation() {

		class MySearchThread implements Runnable {
			public void run() {
				try {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					String method = "shoplist.php";
					params.put("lng", DataCenter.getInstance().getLongitude());
					params.put("lat", DataCenter.getInstance().getLatitude());
					params.put("pagesize", String.valueOf(count));
					params.put("srcfrom", "android");
					if (!et.getText().toString().trim().equals("")) {
						params.put("keyword", URLEncoder.encode(et.getText().toString().trim()));
					}
					if (!lastExid.equals("")) {
						params.put("expressway", DataCenter.getInstance().getExid());
					}
					if (!lastFcid.equals("")) {
						params.put("fcid", DataCenter.getInstance().getFcid());
					}
					if (!lastFtid.equals("")) {
						params.put("ftid", DataCenter.getInstance().getFtid());
					}
					if (!lastSortid.equals("")) {
						params.put("sortid", DataCenter.getInstance().getSortid());
					}
					// The page counter is only honoured while appending. For example, two bottom
					// pulls after a fresh search leave page at 3 with shoplistmore true, so page=3
					// is sent; otherwise page 1 is always requested.
					if (DataCenter.getInstance().isShoplistmore()) {
						params.put("page", String.valueOf(page));
					} else {
						params.put("page", String.valueOf(1));
					}
					String result = api.CallApi(method, params);
					if (result == "") {
						throw new Exception();
					} else {
						Message message = new Message();
						message.what = SEARCH_SUCCESS;
						Bundle bu = new Bundle();
						bu.putString("MESSAGE_DATA", result);
						message.setData(bu);
						SearchResultHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = KIT_INTERNET_FAULT;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
					message.setData(bu);
					SearchResultHandler.sendMessage(message);
				}
			}
		}
		new Thread(new MySearchThread()).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the city label each time the screen returns, in case it was changed elsewhere.
		if (DataCenter.getInstance().getCityname() != null && !DataCenter.getInstance().getCityname().equals("")) {
			setText(DataCenter.getInstance().getCityname());
		}
		// Fetches only when DataCenter holds no rows, in replace mode, using the current filters.
		if (DataCenter.getInstance().getSearchList() == null || DataCenter.getInstance().getSearchList().size() <= 0) {
			DataCenter.getInstance().setShoplistmore(false);
			changeLocation();
		}
	}
	
	/**
	 * Message tags for SearchResultHandler; the values only need to differ from each other.
	 */
	private final int KIT_INTERNET_FAULT = 12312;
	private final int SEARCH_SUCCESS = 9926529;
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread, where the
	 * worker threads' results can safely touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler SearchResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KIT_INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(SearchActivity.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;

			case SEARCH_SUCCESS:
				LoadDialog.dismiss();
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// Success is the string "true" in the response. Any other value goes to the
					// code checks below.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						// cr.getData() is cast to a list of row maps. A failed cast lands in the
						// empty catch below.
						pageList = (List<Map<String, Object>>) cr.getData();
						// Must happen before dataChange, because the replace path reads the list
						// back from DataCenter.
						DataCenter.getInstance().setSearchList(pageList);
						dataChange();
						mSwipyRefreshLayout.setRefreshing(false);
					} else {
						// Codes 40007 and 40008 each show their own toast, and any other code
						// shows nothing. The refresh indicator is stopped in every case.
						if (cr.getCode().equals("40007")) {
							Toast.makeText(SearchActivity.this, "抱歉！没有您要找的信息", 1000).show();
						} else if (cr.getCode().equals("40008")) {
							Toast.makeText(SearchActivity.this, "加载完毕", 1000).show();
						}
						mSwipyRefreshLayout.setRefreshing(false);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
 
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		Log.d("MainActivity", "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
		String direction1 = direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom";
		// A bottom pull appends the next page (page 1 becomes 2) in append mode. A top pull goes
		// back to page 1 in replace mode.
		if (direction1.equals("bottom")) {
			DataCenter.getInstance().setShoplistmore(true);
			page++;
			new GetDataTask().execute();
		} else if (direction1.equals("top")) {
			DataCenter.getInstance().setShoplistmore(false);
			page = 1;
			new GetDataTask().execute();
		}
		// One second later the indicator is stopped whatever the request is doing. The Runnable
		// runs through MainTabActivity's runOnUiThread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MainTabActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});
			}
		}, 1000);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader,true, true);
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	/**
	 * doInBackground only returns searchList. The real work starts in onPostExecute on the UI
	 * thread, where changeLocation launches its own worker thread that reads the page and
	 * shoplistmore values onRefresh just set.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			return searchList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			changeLocation();
			super.onPostExecute(list);
		}
	}
	
	/* 模糊搜索 */
	class KitSearchThread implements Runnable
	{
		/**
		 * Sends only the keyword, location and page 1. The remembered filters and sort are left
		 * untouched, so a later refresh or sort still applies earlier filters.
		 */
		public void run()
		{
			try
			{
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shoplist.php";
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				// The editor listener checks only for non-empty text, so text made of spaces
				// reaches here and sends no keyword at all.
				if (!et.getText().toString().trim().equals("")) {
					params.put("keyword", URLEncoder.encode(et.getText().toString().trim()));
				}
				params.put("pagesize", String.valueOf(count));
				params.put("page", String.valueOf(1));
				params.put("srcfrom", "android");
				String result = api.CallApi(method, params);
				if(result == "")
				{
					throw new Exception();
				}
				else
				{
					Message message = new Message();
					message.what = SEARCH_SUCCESS;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", result);
					message.setData(bu);
					SearchResultHandler.sendMessage(message);
				}
			}
			catch (Exception e)
			{
				// Any failure posts the internet_fault string under KIT_INTERNET_FAULT, the same
				// path the filter and sort requests use.
				Message message = new Message();
				message.what = KIT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				SearchResultHandler.sendMessage(message);
			}
		}
	}

}
