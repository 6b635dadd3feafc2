/*
 * Lets the user pick a dish for ReleaseActivity from a paged grid, with keyword search. The grid
 * starts with the chose-food list cached in DataCenter. A pull-up increments the page, sets
 * DataCenter's foodmore flag and runs GetDataTask, which starts ChoseFoodThread. The search button
 * resets to page 1 and clears foodmore. The thread calls friendzone_selfood.php and posts to
 * SendHandler. SendHandler caches the returned page in DataCenter and calls dataChange, which
 * either appends that page or rebuilds the adapter. Tapping a dish passes its ids and label to
 * ReleaseActivity and finishes.
 */
package com.zc.tanchi1.view.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.ReleaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.PullToRefreshLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoseFoodAvtivity extends MyBaseActivity implements View.OnClickListener{

	private ImageView btnsearch;
	private Button btncanle;

	
	/**
	 * Sent as the pagesize parameter of every request.
	 */
	int count =10; //每一页的个数
	int pagesize=0;
	/**
	 * Incremented before each pull-up load and decremented again on a network failure that is not
	 * a search, so a failed load retries the same page.
	 */
	int page=1;		//页码
	/**
	 * When true, the request always asks for page 1, whatever the value of page is.
	 */
	private boolean isSearch;	//是否刷新或者第一页加载的判断
	/**
	 * Set by the text watcher only while the field is non-empty, and cleared by the cancel button.
	 */
	String keword = "";	//搜索关键字
	
	private EditText et;
	private GridView searchGridView;

	/**
	 * These two values only route thread results inside SendHandler through msg.what.
	 */
	private final int CHOSE_FOOD_SUCCESS = 121989155;
	private final int INTERNET_FAULT = 55575076;
	/**
	 * Holds the latest page returned by the server, while resultList holds everything the main
	 * grid shows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();//加载完成上来的数据
	private List<Map<String, Object>> resultList;//加载过后显示的数据
	private ChoseFoodAdapter adapter;
	private ChoseFoodAdapter adapter1;
	
	
	PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private PullToRefreshLayout pullToRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_food);
		initview();
		showEditText();
		
        resultList = new ArrayList<Map<String, Object>>();
        
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {


			// The mode is set to pull-up only, so this pull-down callback is not expected to fire.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				
			}

			//加载更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(ChoseFoodAvtivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
				mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
				mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
				
				// Before loading more, paging mode is selected, the page is advanced and foodmore
				// is set so that dataChange appends instead of replacing.
				isSearch = false;
				page++;
				DataCenter.getInstance().setFoodmore(true);
				new GetDataTask().execute();//执行加载任务
				
			}
		});

		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		mGridView = mPullRefreshGridView.getRefreshableView();
		
		// On this first call the adapter is still null, so dataChange always takes its replace
		// branch and shows the cached DataCenter list.
		dataChange();
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// The position indexes resultList because that list backs the main grid's adapter.
				Map<String, Object> map = resultList.get(arg2);
				// The label joins shop and dish names, so shopname "A" and name "B" give "A | B".
				// Ids are passed through api.formatId first.
				ReleaseActivity.getInstance_2().getdata(api.formatId(String.valueOf(map.get("shopid"))),String.valueOf(map.get("shopname")) + " | " + String.valueOf(map.get("name")),api.formatId(String.valueOf(map.get("id"))));
			
				Log.d("foodid", api.formatId(String.valueOf(map.get("id"))));
				ChoseFoodAvtivity.this.finish();
			}
		});
		
		searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The search grid reads from list, which holds only the most recently fetched
				// page.
				Map<String, Object> map = list.get(arg2);
				ReleaseActivity.getInstance_2().getdata(api.formatId(String.valueOf(map.get("shopid"))),String.valueOf(map.get("shopname")) + " | " + String.valueOf(map.get("name")),api.formatId(String.valueOf(map.get("id"))));
				Log.d("foodid", api.formatId(String.valueOf(map.get("id"))));
				ChoseFoodAvtivity.this.finish();
				
			}
		});
	}
	
	/**
	 * doInBackground only waits about a second and returns resultList. The real fetch starts in
	 * onPostExecute, on the UI thread, as a separate thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return resultList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			requestData();
			super.onPostExecute(list);
		}
	}

	private void initview() {
		searchGridView = (GridView) findViewById(R.id.gridView1);
		et = (EditText) findViewById(R.id.et_search_food);
		btncanle = (Button) findViewById(R.id.btn_canle);
		btnsearch = (ImageView) findViewById(R.id.btn_send);
		btnsearch.setOnClickListener(this);
		btncanle.setOnClickListener(this);
	}
	
	private void showEditText() {

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString() != null && !"".equals(s.toString())) {
					btncanle.setVisibility(View.VISIBLE);
					keword = s.toString().trim();
				} else {
					btncanle.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}
	
	private void requestData() {
		new Thread(new ChoseFoodThread()).start();
		
	}
	

	

	//重新加载gridview
	private void dataChange(){
		// When foodmore is set and the grid already has an adapter, the new page is appended. For
		// example, a second page of 10 items after the first gives 20 rows. Otherwise resultList
		// is replaced with the DataCenter list and a new adapter is created.
		if (DataCenter.getInstance().isFoodmore() && adapter != null) {
			resultList.addAll(list);
			adapter.notifyDataSetChanged();
		}else {
			resultList = DataCenter.getInstance().getChoseFoodlist();
			adapter = new ChoseFoodAdapter(this, resultList);
			mGridView.setAdapter(adapter);
		}
		Utils.setGridViewHeightBasedOnChildren(mGridView);
	}
	
	class ChoseFoodThread implements Runnable {

		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "friendzone_selfood.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				
				// Without a pid, the request is located by longitude and latitude. With a pid, it
				// sends the pid, cid and ctid values from DataCenter instead.
				if (DataCenter.getInstance().getPid()==null || DataCenter.getInstance().getPid().equals(""))
				{
					params.put("lng", DataCenter.getInstance().getLongitude());
					params.put("lat", DataCenter.getInstance().getLatitude());
				}else{
					params.put("pid",DataCenter.getInstance().getPid());
					params.put("cid", DataCenter.getInstance().getCid());
					params.put("ctid", DataCenter.getInstance().getCtid());
				}
				if(keword.equals("") == false || keword.length() > 0) 
					params.put("keyword", URLEncoder.encode(keword.trim()));
				// A search always requests page 1; paging requests the current page.
				if(isSearch){	
					params.put("pagesize", String.valueOf(count));
					params.put("page", String.valueOf(1));
				}else{		
					params.put("pagesize", String.valueOf(count));
					params.put("page", String.valueOf(page));
				}
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = CHOSE_FOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SendHandler.sendMessage(message);
			} catch (Exception e) {
				// On failure, the internet_fault string is sent under INTERNET_FAULT so the
				// handler can show it and roll back the page.
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				SendHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Clearing foodmore makes dataChange replace the grid with the search results. The
			// page reset happens even when the keyword check below returns early.
			DataCenter.getInstance().setFoodmore(false);
			isSearch = true;
			page=1;
			if(keword.equals("")){
				Toast.makeText(ChoseFoodAvtivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			LoadDialog.show(this);	
			new Thread(new ChoseFoodThread()).start();
			break;
		case R.id.btn_canle:
			// Cancel empties both the field and the keyword, so later requests send no keyword
			// parameter.
			et.setText("");
			keword = "";
			break;
		default:
			break;
		}
		
	}

	
	Handler SendHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHOSE_FOOD_SUCCESS:
				// Ends the pull indicator before parsing, so it stops even if parsing throws.
				mPullRefreshGridView.onRefreshComplete();
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				
					if (cr.getSuccess().equals("true")) {
						// The result page is cached in DataCenter before dataChange, because
						// dataChange's replace branch reads it back from there.
						list = (List<Map<String, Object>>) cr.getData();					
						DataCenter.getInstance().setChoseFoodlist(list);
						
						dataChange();
						
					}else {
						
						// Code 40007 shows a no-matching-dishes toast and 40008 an all-loaded
						// toast. Any other failure code shows nothing.
						if (cr.getCode().equals("40007")) {
							Toast.makeText(ChoseFoodAvtivity.this, "没有相关菜品", 1000).show();
						
						}else if (cr.getCode().equals("40008")) {
							Toast.makeText(ChoseFoodAvtivity.this, "加载完毕", 1000).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case INTERNET_FAULT:
				Toast.makeText(ChoseFoodAvtivity.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				LoadDialog.dismiss();
				// Undoes the page++ made by the pull-up, since only pull-up loads advance the
				// page.
				if (!isSearch) {
					page--;
				}
				mPullRefreshGridView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
