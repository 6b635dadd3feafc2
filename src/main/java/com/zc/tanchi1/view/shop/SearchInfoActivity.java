/*
 * Runs a shop search screen with a keyword box, a city label and two filter drop-downs above a
 * result list. Searches go one of two ways. A background Runnable calls api.CallApi and hands the
 * raw reply to SearchResultHandler on the main thread, or a Volley POST on mQueue delivers its
 * reply straight to main-thread listeners. Both paths parse a CommonResponse and, when success is
 * "true", replace the list with a new SearchInfoAdapter. Request parameters come from DataCenter's
 * location fields, the trimmed keyword and optional filter ids, which screen(exid, fcid, ftid)
 * remembers so screen(sortid) can reuse them.
 */
package com.zc.tanchi1.view.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.NearPopupWindow;
import com.zc.tanchi1.widgets.ScreenPopupWindow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchInfoActivity extends MyBaseActivity implements View.OnClickListener {
	RequestQueue mQueue;
	/**
	 * Assigned in onCreate to the live instance so other classes can reach this screen through
	 * getInstance or getInstance_2.
	 */
	public static SearchInfoActivity sa;

	/**
	 * Returns the same object as getInstance_2, typed as MyBaseActivity.
	 */
	public static MyBaseActivity getInstance() {

		return SearchInfoActivity.getInstance_2();

	}

	public static SearchInfoActivity getInstance_2() {
		if (sa == null) {
			sa = new SearchInfoActivity();
		}
		return sa;

	}

	ImageLoader imageLoader;
	private ListView sList;
	private List<Map<String, Object>> searchList;
	private SearchInfoAdapter adapter;
	private EditText et;
	private ImageView city, ivcanle, fenlei;
	private TextView tvcity;
	private RelativeLayout shopScreen, nearScreen;
	private ImageView search;
	ScreenPopupWindow scWindow;
	NearPopupWindow neWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchinfo);
		sa = this;
		// Each instance owns its own Volley queue. It is started here and stopped in onDestroy,
		// and every postXxx method adds its request to it.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		mQueue.start();
		imageLoader = ImageLoader.getInstance();
		sList = (ListView) findViewById(R.id.search_list);
		// The list first shows whatever DataCenter already holds as search info, before any search
		// runs on this screen.
		searchList = DataCenter.getInstance().getSearchInfoList();
		adapter = new SearchInfoAdapter(this, searchList);
		sList.setAdapter(adapter);
		// initView must run before initData and before the listeners below, because both use the
		// view fields (et, search, ivcanle…) that initView looks up.
		initView();
		initData();
		// The two true flags make the image loader pause while the list is scrolled by touch and
		// while it flings, which keeps rows from loading images mid-scroll.
		sList.setOnScrollListener(new PauseOnScrollListener(imageLoader, true,
				true));

		// The watcher is added after initView has already put the "key" extra into the box, so
		// that first text does not toggle the icons; their starting visibility comes from the
		// layout.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text shows the clear icon (btn_canle) and hides the search icon.
				// Clearing the text swaps them back.
				if (s.toString() != null && !"".equals(s.toString()))
				{
					ivcanle.setVisibility(View.VISIBLE);
					search.setVisibility(View.GONE);
				}
				else
				{
					ivcanle.setVisibility(View.GONE);
					search.setVisibility(View.VISIBLE);
				}


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean result = false;
				// With an empty box the method returns false, so the editor action is not consumed
				// and no search starts. Otherwise the IME search action, or a hardware Enter
				// key-down, shows the loading dialog and runs KitSearchThread. An Enter key-up
				// still returns false.
				if (et.getText().toString().equals("")) {

				} else if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
						) {
					LoadDialog.show(SearchInfoActivity.this);
					new Thread(new KitSearchThread()).start();
					result = true;
				}
				return result;

			}
		});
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
		et = (EditText) findViewById(R.id.search_input);
		// The launching Intent must carry extras, because getExtras() is dereferenced directly;
		// the "key" string pre-fills the search box.
		et.setText(getIntent().getExtras().getString("key"));
		search = (ImageView) findViewById(R.id.search_search);
		ivcanle = (ImageView) findViewById(R.id.btn_canle);
		city = (ImageView) findViewById(R.id.citydown);
		tvcity = (TextView) findViewById(R.id.tv_city);
		 shopScreen = (RelativeLayout)findViewById(R.id.shop_screen);
		 nearScreen = (RelativeLayout) findViewById(R.id.near_screen);
		// The label starts with DataCenter's current city name. onResume refreshes it later, but
		// only when that name is non-null and non-empty.
		setText(DataCenter.getInstance().getCityname());
	}

	public void setText(String text) {
		tvcity.setText(text);
		Log.d("city", text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_canle:
			et.setText("");
			break;
			// Both city views (tv_city here, citydown below) clear the same two DataCenter flags
			// before loading the area list, only in a different order.
			case R.id.tv_city:
			DataCenter.getInstance().setSearchFlag(false);
				DataCenter.getInstance().setFirstlction(false);

				postArea("openarea.php");
			break;
		case R.id.search_search:
			// Starts a search only when the trimmed text is non-empty. A box holding only spaces
			// does nothing.
			if (!(et.getText().toString().trim().length() < 0)
					&& !(et.getText().toString().trim().equals(""))) {
				LoadDialog.show(SearchInfoActivity.this);
				new Thread(new KitSearchThread()).start();
			}
			break;
			case R.id.citydown:
				DataCenter.getInstance().setFirstlction(false);
				DataCenter.getInstance().setSearchFlag(false);
				postArea("openarea.php");
				break;
		case R.id.shop_screen:
			DataCenter.getInstance().setSearchFlag(false);
			 // A new popup is built on every tap and shown as a drop-down under the R.id.screen
			 // view; the field keeps only the latest one.
			 scWindow = new ScreenPopupWindow(SearchInfoActivity.this);
			 scWindow.showAsDropDown(findViewById(R.id.screen));
			 scWindow.setFocusable(true);
			break;
		case R.id.near_screen:
			DataCenter.getInstance().setSearchFlag(false);
			 neWindow = new NearPopupWindow(SearchInfoActivity.this);
			neWindow.showAsDropDown(findViewById(R.id.screen));
			 neWindow.setFocusable(true);
			break;


		default:
			break;
		}

	}

	/**
	 * POSTs only the appkey for the given method. On a "true" reply it turns each returned map
	 * into a LocationCity, stores the list in DataCenter and then slides to ChangeCityActivity, so
	 * that screen can read the list on arrival.
	 */
	public void postArea(final String method) {
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", getClass().getName() + "\t" + method + "\t" + response);
						LoadDialog.dismiss();
						try {
						CommonResponse cr = CommonResponse.getResponseFromJson(response);
							if (cr.getSuccess().equals("true")) {
								List<Map<String, Object>> ctlist = (List<Map<String, Object>>) cr
										.getData();
								ArrayList<LocationCity> mycities = new ArrayList<LocationCity>();
								// String.valueOf on a missing key yields the text "null"; for
								// example, a row without "alias" gets alias "null". id, level, cid
								// and pid also pass through api.formatId.
								for (int i = 0; i < ctlist.size(); i++) {
									LocationCity city = new LocationCity();
									city.setId(api
											.formatId(String.valueOf(ctlist
													.get(i).get("id"))));
									city.setName(String.valueOf(ctlist.get(i)
											.get("name")));
									city.setAlias(String.valueOf(ctlist.get(i)
											.get("alias")));
									city.setLetter(String.valueOf(ctlist.get(i)
											.get("letter")));
									city.setLevel(api.formatId(String
											.valueOf(ctlist.get(i).get("level"))));
									city.setCid(api.formatId(String
											.valueOf(ctlist.get(i).get("cid"))));
									city.setPid(api.formatId(String
											.valueOf(ctlist.get(i).get("pid"))));
									mycities.add(city);

								}

								// The list must be stored before the activity switch below, since
								// the next screen is expected to find it in DataCenter.
								DataCenter.getInstance().setLocationlist(
										mycities);

								ChangeActivityFunc.enter_activity_slide(
										SearchInfoActivity.this,
										ChangeCityActivity.class);
							}
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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
/**
 * Filter ids from the last screen(exid, fcid, ftid) call. They start empty and are read again by
 * screen(sortid).
 */
String lastExid = "",lastFcid= "",lastFtid = "";
/**
 * Stores the three ids unchanged, shows the loading dialog and runs the search off the main
 * thread. A filter equal to "" or "0" is left out of the request. For example, exid "0", fcid "12"
 * and ftid "" send only fcid=12 besides location and keyword.
 */
public void screen(final  String exid,final  String fcid,final  String ftid){
	lastExid = exid;
	lastFcid = fcid;
	lastFtid = ftid;
	LoadDialog.show(this);

	class MySearchThread implements Runnable {
		@Override
		public void run() {
			try {
				// LinkedHashMap keeps the insertion order (lng, lat, pid, cid, then the optional
				// keys) when api.CallApi builds the request.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();;
				String method = "shopsearch.php";
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				params.put("pid", DataCenter.getInstance().getPid());
				params.put("cid", DataCenter.getInstance().getCid());
				if (!DataCenter.getInstance().getCtid().equals("")) {
					params.put("ctid", DataCenter.getInstance().getCtid());
				}
				// Unlike KitSearchThread, the keyword is sent here without URL encoding.
				if(!(et.getText().toString().trim().equals(""))){
					params.put("keyword", et.getText().toString().trim());
				}
				if(!exid.equals("")&&!exid.equals("0")){
					params.put("expressway", exid);
				}
				if(!fcid.equals("")&&!fcid.equals("0")){
					params.put("fcid", fcid);
				}
				if(!ftid.equals("")&&!ftid.equals("0")){
					params.put("ftid", ftid);
				}
				String result = api.CallApi(method, params);
				if (result == "")
					throw new Exception();
				// The reply travels in a Bundle under "MESSAGE_DATA" to SearchResultHandler, so
				// parsing and the adapter swap happen on the main thread rather than on this
				// worker.
				Message message = new Message();
				message.what = KIT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				SearchInfoActivity.this.SearchResultHandler
						.sendMessage(message);
			} catch (Exception e) {

				// Any exception in building, calling or posting ends here and sends the
				// internet_fault string, which the handler shows as a toast.
				Message message = new Message();
				message.what = KIT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						SearchInfoActivity.this.getString(R.string.internet_fault));
				message.setData(bu);
				SearchInfoActivity.this.SearchResultHandler
						.sendMessage(message);
			}
		}
	}
	new Thread(new MySearchThread()).start();
}
/**
 * Volley form of the filtered search. It uses the same "" / "0" skip rule as screen(exid, fcid,
 * ftid) but sends no keyword, and it adds the appkey itself. Its listeners run on the main thread,
 * so the adapter is replaced directly.
 */
public void postshopsearch(final  String method,final  String exid,final  String fcid,final  String ftid){
	String url = api.getBaseUrl() + method;
	StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("Response1324341", response);

					LoadDialog.dismiss();
					try {
						CommonResponse cr = CommonResponse
								.getResponseFromJson(response);
						// A "true" reply replaces the adapter. A reply with code 40007 instead
						// shows a fixed no-results toast and leaves the list unchanged. A parse
						// exception shows internet_fault.
						if (cr.getSuccess().equals("true")) {
							LoadDialog.dismiss();
							ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) cr
									.getData();
							adapter = new SearchInfoAdapter(SearchInfoActivity.this, list);
							sList.setAdapter(adapter);
						} else if (cr.getCode().equals("40007")) {
							Toast.makeText(SearchInfoActivity.this,
									"抱歉！没有您要找的信息", 1000).show();

						}
					} catch (Exception e) {
						Toast.makeText(SearchInfoActivity.this, getString(R.string.internet_fault),
								Toast.LENGTH_SHORT).show();
					}

				}
			}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LoadDialog.dismiss();
			Toast.makeText(SearchInfoActivity.this, getString(R.string.internet_fault),
					Toast.LENGTH_SHORT).show();
		}
	}) {
		@Override
		protected Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appkey", api.getAppKey(method));
			params.put("lng",
					DataCenter.getInstance().getLongitude());
			params.put("lat",
					DataCenter.getInstance().getLatitude());
			params.put("pid", DataCenter.getInstance().getPid());
			params.put("cid", DataCenter.getInstance().getCid());
			if (!DataCenter.getInstance().getCtid().equals("")) {
				params.put("ctid", DataCenter.getInstance().getCtid());
			}
			if(!exid.equals("")&&!exid.equals("0")){
				params.put("expressway", exid);
			}
			if(!fcid.equals("")&&!fcid.equals("0")){
				params.put("fcid", fcid);
			}
			if(!ftid.equals("")&&!ftid.equals("0")){
				params.put("ftid", ftid);
			}

			return params;
		}
	};
	mQueue.add(postRequest);
}
	/**
	 * Sort-only search: sends location, the appkey and sortid when it is non-empty, with no
	 * keyword and no filters. Reply handling matches the filtered overload.
	 */
	public void postshopsearch(final String method,final String sortid) {
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", response);
						LoadDialog.dismiss();
						try {
							CommonResponse cr = CommonResponse
									.getResponseFromJson(response);
							if (cr.getSuccess().equals("true")) {
								LoadDialog.dismiss();
								ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) cr
										.getData();
								adapter = new SearchInfoAdapter(
										SearchInfoActivity.this, list);
								sList.setAdapter(adapter);
							} else if (cr.getCode().equals("40007")) {
								Toast.makeText(SearchInfoActivity.this, "抱歉！没有您要找的信息",
										1000).show();

							}
						} catch (Exception e) {
							Toast.makeText(SearchInfoActivity.this, getString(R.string.internet_fault),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadDialog.dismiss();
						Toast.makeText(SearchInfoActivity.this, getString(R.string.internet_fault),
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected LinkedHashMap<String, String> getParams() {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("appkey", api.getAppKey(method));
				params.put("lng",
						DataCenter.getInstance().getLongitude());
				params.put("lat",
						DataCenter.getInstance().getLatitude());
				params.put("pid", DataCenter.getInstance().getPid());
				params.put("cid", DataCenter.getInstance().getCid());
				if (!DataCenter.getInstance().getCtid().equals("")) {
					params.put("ctid", DataCenter.getInstance().getCtid());
				}

				if (!sortid.equals("")) {
					params.put("sortid", sortid);
				}
				// Writes the assembled request, as built by Utils.getRequest, to standard output
				// each time Volley asks for the parameters.
				System.out.print(Utils.getRequest(params, method));
				return params;
			}
		};
		mQueue.add(postRequest);
	}
/**
 * Runs the shop search again with the filters stored in lastExid, lastFcid and lastFtid and the
 * current keyword. Only non-empty filters are sent.
 */
public void screen(final String sortid){
	LoadDialog.show(this);

	class MySearchThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();;
				String method = "shopsearch.php";
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				params.put("pid", DataCenter.getInstance().getPid());
				params.put("cid", DataCenter.getInstance().getCid());
				if (!DataCenter.getInstance().getCtid().equals("")) {
					params.put("ctid", DataCenter.getInstance().getCtid());
				}
				// These checks skip only empty strings. A "0" stored by screen(exid, fcid, ftid)
				// is therefore sent here, even though that method itself leaves "0" out.
				if(!lastExid.equals("")){
					params.put("expressway", lastExid);
				}
				if(!lastFcid.equals("")){
					params.put("fcid", lastFcid);
				}
				if(!lastFtid.equals("")){
					params.put("ftid", lastFtid);
				}
				if(!(et.getText().toString().trim().equals(""))){
					params.put("keyword", et.getText().toString().trim());
				}
				String result = api.CallApi(method, params);
				if (result == "")
					throw new Exception();
				Message message = new Message();
				message.what = KIT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				SearchInfoActivity.this.SearchResultHandler
						.sendMessage(message);
			} catch (Exception e) {

				Message message = new Message();
				message.what = KIT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						SearchInfoActivity.this.getString(R.string.internet_fault));
				message.setData(bu);
				SearchInfoActivity.this.SearchResultHandler
						.sendMessage(message);
			}
		}
	}
	new Thread(new MySearchThread()).start();

}
	/**
	 * Keyword search over Volley: location, the appkey and the trimmed keyword when present, with
	 * no filters. changeLocation uses it to rerun the search with DataCenter's current location.
	 */
	public void postShopSearch(final String method) {
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", getClass().getName() + "\t" + method + "\t" + response);
								LoadDialog.dismiss();
								try {
								CommonResponse cr = CommonResponse
										.getResponseFromJson(response);
									if (cr.getSuccess().equals("true")) {
										LoadDialog.dismiss();
										List<Map<String, Object>> list = (ArrayList<Map<String, Object>>) cr
												.getData();
										adapter = new SearchInfoAdapter(
												SearchInfoActivity.this, list);
										sList.setAdapter(adapter);
									} else if (cr.getCode().equals("40007")) {
										Toast.makeText(SearchInfoActivity.this, "抱歉！没有您要找的信息",
												1000).show();

									}
								} catch (Exception e) {
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								LoadDialog.dismiss();
								Toast.makeText(SearchInfoActivity.this, getString(R.string.internet_fault),
										Toast.LENGTH_SHORT).show();
							}
						}) {
					@Override
					protected LinkedHashMap<String, String> getParams() {
						LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
						params.put("appkey", api.getAppKey(method));
						params.put("lng",
								DataCenter.getInstance().getLongitude());
						params.put("lat",
								DataCenter.getInstance().getLatitude());
						params.put("pid", DataCenter.getInstance().getPid());
						params.put("cid", DataCenter.getInstance().getCid());
						if (!DataCenter.getInstance().getCtid().equals("")) {
							params.put("ctid", DataCenter.getInstance().getCtid());
						}
						if (!et.getText().toString().trim().equals("")) {
							params.put("keyword", et.getText().toString().trim());
						}
						return params;
					}
				};
				mQueue.add(postRequest);
			}

	/**
	 * Rerun the current keyword search as shopsearch.php with whatever location DataCenter holds
	 * now.
	 */
	public void changeLocation() {
		postShopSearch("shopsearch.php");
	}

	// Message codes sent from the search threads to SearchResultHandler
	private static final int KIT_SUCCESS = 19881;
	/**
	 * Only the two values' difference matters; SearchResultHandler switches on them.
	 */
	private static final int KIT_INTERNET_FAULT = 12312;

	/**
	 * The search started from the keyboard action and the search icon. It sends location plus the
	 * keyword and no filters. The keyword passes through the one-argument URLEncoder.encode, which
	 * uses the platform default charset, so "a b" is sent as "a+b".
	 */
	class KitSearchThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();;
				String method = "shopsearch.php";
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				params.put("pid", DataCenter.getInstance().getPid());
				params.put("cid", DataCenter.getInstance().getCid());
				if (!DataCenter.getInstance().getCtid().equals("")) {
					params.put("ctid", DataCenter.getInstance().getCtid());
				}
				// The keyword is read from the EditText on this worker thread, at the moment the
				// thread runs.
				if (!et.getText().toString().trim().equals("")) {
					params.put("keyword", URLEncoder.encode(et.getText()
							.toString().trim()));
				}
				String result = api.CallApi(method, params);
				if (result == "")
					throw new Exception();
				Message message = new Message();
				message.what = KIT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				SearchInfoActivity.this.SearchResultHandler
						.sendMessage(message);
			} catch (Exception e) {

				Message message = new Message();
				message.what = KIT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						SearchInfoActivity.this.getString(R.string.internet_fault));
				message.setData(bu);
				SearchInfoActivity.this.SearchResultHandler
						.sendMessage(message);
			}
		}
	}

	/**
	 * Built as a field initializer when the activity is created on the main thread, so the
	 * no-argument Handler binds to the main looper. Messages sent from the worker Runnables are
	 * therefore handled there.
	 */
	Handler SearchResultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case KIT_SUCCESS:
				LoadDialog.dismiss();
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// When success is not "true", the dialog is already closed and the list keeps
					// its old adapter without any message. A parse exception shows the
					// internet_fault toast.
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> list = (ArrayList<Map<String, Object>>) cr
								.getData();
						adapter = new SearchInfoAdapter(SearchInfoActivity.this, list);
						sList.setAdapter(adapter);
					}
				} catch (Exception e) {
					Toast.makeText(SearchInfoActivity.this, getString(R.string.internet_fault),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// The text to show travels in the message bundle; each Runnable fills it with the
			// internet_fault string.
			case KIT_INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(SearchInfoActivity.this, msg.getData().getString("MESSAGE_DATA"),
						1000).show();
				break;

			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every return to this screen, so a city name changed in DataCenter while away,
		// for example through the city picker, shows on the label.
		if (DataCenter.getInstance().getCityname() != null
				&& !DataCenter.getInstance().getCityname().equals("")){
			setText(DataCenter.getInstance().getCityname());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue started in onCreate.
		mQueue.stop();
	}


}
