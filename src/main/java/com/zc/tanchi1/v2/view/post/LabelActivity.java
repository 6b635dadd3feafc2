/*
 * Shows a two-column staggered grid of posts for one label, starting from a list passed in the
 * intent and appending pages as the user scrolls to the end. Each network call runs on a new
 * Thread that reads its request values from activity fields. The thread posts the raw response, or
 * an error text with what 0, to a matching Handler on the main thread. The handlers parse it with
 * CommonResponse, then update the adapter, open the detail screen or start a refresh. A like or
 * unlike is followed by refetching that post, which is written back into this list and
 * PostMainActivity's by id.
 */
package com.zc.tanchi1.v2.view.post;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LabelActivity extends MyBaseActivity{

	/**
	 * Static, so every instance shares it; onCreate sets it from the pt10 dimension before the
	 * item decoration reads it.
	 */
	public static int space = 0;
	
	LabelActivity mycontext = this;
	private RecyclerView lv_post;
	LabelActivity activity;
	LabelAdapter adapter;
	/**
	 * isListviewNew makes a successful page replace the whole list and isListviewAdd makes it
	 * append; the first scroll-triggered load switches to append mode for the rest of the
	 * activity's life.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;
	/**
	 * Set when a page load is scheduled and cleared by HomeHandler, so only one next-page request
	 * is in flight at a time.
	 */
	boolean isLoading;
	DisplayImageOptions options;
	private TextView tv_title;
	int page = 1;
	int pagesize = 20 ;
	/**
	 * Size of the last page received, or of the intent's list at start; paging continues only
	 * while it is at least pagesize.
	 */
	int itemcount = 0;
	
	List<Map<String, Object>> items;
	String labelid = "美食标签";
	String labelname = "0";
	/**
	 * itemid, typeid and itemmid are written on the main thread before a worker thread starts and
	 * are read by that thread, so each request uses the values of the item last tapped.
	 */
	String itemid ;
	String typeid;
	String itemmid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_label_v2);
		
		activity = this;
		
		new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.chi_big) 
			.showImageOnFail(R.drawable.chi_big) 
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		// DATA, ID and NAME come from the starting intent; without extras the list starts empty
		// and the field defaults stay.
		Bundle bu = getIntent().getExtras();
		if (bu != null) {
			items = (List<Map<String, Object>>) bu.getSerializable("DATA");
			labelid = bu.getString("ID");
			labelname = bu.getString("NAME");
		}
		
		// With 20 passed-in items itemcount becomes 20 and scrolling can load page 2; with 7 it
		// stays below pagesize and no further page is requested.
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		} else {
			itemcount = items.size();
		}
		
		space = getResources().getDimensionPixelSize(R.dimen.pt10);
		isListviewNew = true;
		findView();
		initView();
	}
	
	private void findView()
	{
		tv_title =(TextView)findViewById(R.id.tv_title);
		lv_post = (RecyclerView) findViewById(R.id.lv_post);
		
	}
	
	private void initView() {
		tv_title.setText(labelname);
		
		adapter = new LabelAdapter(items);
		adapter.setOnItemClickLitener(new LabelAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				LoadDialog.show(mycontext);
				Map<String, Object> item = items.get(position);
				// itemid and typeid must be set before the thread starts, since PostDetailThread
				// reads them from these fields.
				itemid = api.formatId(""+item.get("id"));
				typeid = api.formatId(""+item.get("typeid"));
				new Thread(new PostDetailThread()).start();
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}

			@Override
			public void onZanCLick(View view, int position) {
				Map<String, Object> item = items.get(position);
				// An empty user_id means no one is logged in, so the tap opens the login screen
				// instead of sending a request.
				if (UserInstance.user_id.length() <= 0) {
					ChangeActivityFunc.enter_activity_slide(LabelActivity.this, ActivityLogin.class);
				} else {
					String islove = api.formatId(""+item.get("islove"));
					typeid = api.formatId(""+item.get("typeid"));
					itemid = api.formatId(""+item.get("id"));
					itemmid = api.formatId(""+item.get("mid"));
					
					// islove equal to "0" sends a like and any other value sends an unlike; both
					// refetch the post when they succeed.
					if(islove.equals("0"))
					{
						new Thread(new ZanThread()).start();
					}
					else
					{
						new Thread(new CancelZanThread()).start();
					}
					
				}
			}
		});
		lv_post.setAdapter(adapter);
		final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
		lv_post.setLayoutManager(layoutManager);
		SpacesItemDecoration decoration = new SpacesItemDecoration(space);
		lv_post.addItemDecoration(decoration);
		lv_post.setItemAnimator(new DefaultItemAnimator());
		
		// Load the next page once scrolling stops at the last item of a full page
		lv_post.setOnScrollListener(new RecyclerView.OnScrollListener() {
			int lastVisibleItem = 0;
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Example: with 20 items, positions run 0 to 19, so when the furthest visible
				// position is 19 and the list stops scrolling, a load of the next page is
				// considered.
				if (newState == RecyclerView.SCROLL_STATE_IDLE 
						&& lastVisibleItem + 1 == adapter.getItemCount()) {
					// itemcount below pagesize means the last page was short, so there is nothing
					// more to fetch.
					if(itemcount>=pagesize && !isLoading){
						isLoading = true;
						// The handler is created on the main thread, so after 500 ms refreshData
						// runs there; page is incremented before the request and HomeHandler
						// decrements it again if the request fails.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isListviewNew = false;
								isListviewAdd = true;
								page++;
								refreshData();
							}
						}, 500);
					}
				}
				
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Each of the two columns reports its own last visible position; the largest one
				// is the lowest item on screen.
				int []lastPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
				lastVisibleItem = getMaxPosition(lastPositions);
			}

			private int getMaxPosition(int[] positions) {
				int size = positions.length;
				// An empty array returns Integer.MIN_VALUE, which never matches the item-count
				// check.
				int maxPosition = Integer.MIN_VALUE;
				for (int i = 0; i < size; i++) {
					maxPosition = Math.max(maxPosition, positions[i]);
				}

				return maxPosition;
			}
		});
	}
	
	

	private void refreshData() {
		new Thread(new HomeThread()).start();
	}

	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {

			// Every item gets spacing on its right and top; only the last adapter position also
			// gets bottom spacing, so the grid ends with a gap below it.
			outRect.right = space;
			outRect.top = space;
			if (parent.getAdapter().getItemCount() - 1 == parent
					.getChildPosition(view)) {
				outRect.bottom = space;
			}
		}
	}
	
	/**
	 * Replaces the first item whose formatted id equals itemid with map and redraws the grid; when
	 * none matches, nothing changes. A match also rewrites the itemid and typeid fields used by
	 * later requests.
	 */
	public void motifyItem(String itemid,Map<String,Object>map)
	{
		int index;
		boolean found = false;
		index = 0;
		for(int i=0;i<items.size();i++)
		{
			Map<String,Object> mm = items.get(i);
			String id = api.formatId(""+mm.get("id"));
			if(itemid.equals(id))
			{
				found = true;
				// this is needed because the parameter itemid shadows the field.
				this.itemid = id ;
				typeid = api.formatId(""+mm.get("typeid"));
				index = i ;
				break;
			}
		}
		
		if(found)
		{
			items.set(index, map);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	/**
	 * Handlers created in field initializers bind to the thread constructing the activity, the
	 * main thread, so UI updates here are allowed.
	 */
	Handler HomeHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// isLoading is cleared on every outcome, including failures, so another scroll can
				// retry.
				isLoading = false;
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					// A failed append request gives back the page number it took, so the next
					// scroll asks for the same page again.
					if (isListviewAdd) {
						page--;
					}
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Codes 40008 and 40007 set itemcount to 0, which stops further paging; only 40008
				// shows the server message.
				if(cr.getCode().equals("40008"))
				{
					itemcount = 0;
					toast(cr.getMessage());
				}
				else if(cr.getCode().equals("40007"))
				{
					itemcount = 0;
				}
				else if(cr.getSuccess().equals("true"))
				{
					// itemcount holds the size of this response, not the total, so a response of
					// 20 allows another page and one of 5 stops paging.
					itemcount = ((List<Map<String, Object>>) cr.getData()).size();
					if(isListviewNew){
						// The adapter and items hold the same list in both modes. Click positions
						// index into items, so the two must stay in step.
						adapter.setItem(((List<Map<String, Object>>) cr.getData()));
						items = ((List<Map<String, Object>>) cr.getData());
						adapter.notifyDataSetChanged();

					}else if(isListviewAdd)
					{
						adapter.addItem(((List<Map<String, Object>>) cr.getData()));
						adapter.notifyDataSetChanged();
					}
					
				}
				else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.getMessage();
			}

		}
	};
	
	Handler PostDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
					// The post map is handed to the next screen through the DataCenter singleton
					// before PostDetailV2Activity is started.
					Map<String,Object> friendMap = (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(mycontext,PostDetailV2Activity.class);
				}
				else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.getMessage();
			}

		}
	};
	
	Handler ZanHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// On success the same post is fetched again with the current itemid and typeid, so
				// the list shows the server's updated copy of that post.
				if (cr.getSuccess().equals("true")) {					
					new Thread(new RefreshPostThread()).start();
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.getMessage();
			}

		}
		
	};
	
	Handler CancelZanHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					
					new Thread(new RefreshPostThread()).start();
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.getMessage();
			}

		}
		
	};
	
	Handler RefreshPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
					
					Map<String,Object> friendMap = (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setPostMap(friendMap);
					// The refreshed post is pushed into PostMainActivity's list and this one, both
					// matched by the refreshed post's id.
					String refreshedId = api.formatId(""+friendMap.get("id"));
					PostMainActivity.motifyItem(refreshedId, friendMap);
					motifyItem(refreshedId, friendMap);
				}
				else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.getMessage();
			}

		}
	};
	
	/**
	 * Fetches one page for the keyword labelid using the current page and pagesize fields; the
	 * result always goes to HomeHandler, with what 1 for a response and 0 with the internet_fault
	 * string after any exception.
	 */
	class HomeThread implements Runnable {
		public void run() {
			try {
				String method = "friendzone_search.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String> ();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("keyword",labelid);
				params.put("page",""+page);
				params.put("pagesize",""+pagesize);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method+ "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Runs the friendzone_detail.php request for the tapped item; its handler opens the detail
	 * screen, unlike RefreshPostThread, which sends the same request to a handler that updates the
	 * list.
	 */
	class PostDetailThread implements Runnable {
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method+ "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Sends action flove for itemid and itemmid; any exception, including a network failure,
	 * becomes a what-0 message to ZanHandler.
	 */
	class ZanThread implements Runnable {
		public void run() {
			try {
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "flove");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method+ "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Same request as ZanThread with action cancel_flove, reported to CancelZanHandler.
	 */
	class CancelZanThread implements Runnable {
		public void run() {
			try {
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "cancel_flove");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Started only after a successful like or unlike; RefreshPostHandler writes the result into
	 * both lists.
	 */
	class RefreshPostThread implements Runnable {
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method+ "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			}
		}
	}
	
	
	
}
