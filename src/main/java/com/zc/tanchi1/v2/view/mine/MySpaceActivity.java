/*
 * Shows one member's personal space: a pull-to-refresh list of that member's posts grouped by
 * date, empty-state views, and a follow/unfollow button. The screen starts from a serializable map
 * in the "DATA" extra whose "id", "isfollow" and "post" entries drive everything; each "post"
 * entry is a date group with "postdate", "postcount" and a "postitem" list. A pull runs
 * GetDataTask, which picks reload or next-page mode and calls refreshData; MySpaceThread then
 * calls friendzone_space.php off the main thread and posts the raw reply to MySpaceHandler. That
 * handler merges the reply into items and calls initview again, which recounts the posts, recolors
 * story posts and switches the views. The follow threads and handlers work the same way, and the
 * static instance lets other screens edit this list through its adapter.
 */
package com.zc.tanchi1.v2.view.mine;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySpaceActivity extends MyBaseActivity {
	
	/**
	 * Returns the same object as getInstance_2. While this screen is open that is the running
	 * activity, because onCreate stores it; otherwise it is an object made with new, which the
	 * system has not started.
	 */
	public static MyBaseActivity getInstance() {
		return getInstance_2();
	}
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so destroying an older screen does not clear a newer one's reference.
	 */
	static MySpaceActivity instance = null;
	public static MySpaceActivity getInstance_2() {
		if(instance == null) {
			instance = new MySpaceActivity();
		}
		return instance;
	}

	/**
	 * Static hook for other screens to drop a post from this list by id. It does nothing when no
	 * instance is stored.
	 */
	public static void removeItem(String itemid) {
		if(instance != null) {
			instance.adapter.removeItem(itemid);
		}
	}
	/**
	 * Static hook that passes an item id and its new field map to the adapter. Like removeItem, it
	 * does nothing without an instance.
	 */
	public static void motifyItem(String itemid, Map<String, Object> map) {
		if(instance != null) {
			instance.adapter.motifyItem(itemid, map);
		}
	}
	
	private LinearLayout ll_empty;
	private RelativeLayout rl_empty_myself;
	private PullToRefreshListView lv_post;
	
	/**
	 * page is the 1-based page number sent to the server. A pull-down resets it to 1, a pull-up
	 * raises it, and a failed next-page load lowers it again so the same page is asked for next
	 * time.
	 */
	int page = 1;
	int pagesize = 20;
	int page2 = 1;
	int pagesize2 = 20;
	List<Map<String, Object>> items;
	/**
	 * The total number of posts, not date groups. initview sums every group's "postcount" into it,
	 * onRefresh compares it with pagesize, and HomeHandler and FriendHandler overwrite it with
	 * their own counts.
	 */
	int itemcount = 0;
	
	Activity activity;
	/**
	 * isListviewNew and isListviewAdd tell MySpaceHandler whether the next reply replaces items or
	 * is appended to them. GetDataTask.onPostExecute and refreshUI set them as a pair.
	 */
	boolean isListviewNew;
	boolean isListviewNew2;
	boolean isListviewAdd;
	boolean isListviewAdd2;

	MySpaceActivity mycontext = this;
	
	MySpaceAdapter adapter;

	String itemid, itemmid;
	String typeid;
	String userid;
	DisplayImageOptions options;
	
	Map<String, Object> map;
	
	private TextView tv_follow;
	
	/**
	 * Position in the story color rotation. refreshData resets it before every load, so the
	 * following initview pass, which recolors every story post in items, starts again from the
	 * first color.
	 */
	int StoryIndex = 0;
	/**
	 * Picks the color at StoryIndex modulo 7 and then advances the index. For example, StoryIndex
	 * 8 gives 8 % 7 = 1, so "#f5a623" is returned and the index becomes 9.
	 */
	public int getStoryBackground() {
		List<Integer> colorList = new ArrayList<Integer>();

		colorList.add(Color.parseColor("#de385e"));
		colorList.add(Color.parseColor("#f5a623"));
		colorList.add(Color.parseColor("#8b572a"));
		colorList.add(Color.parseColor("#b8e986"));
		colorList.add(Color.parseColor("#417505"));
		colorList.add(Color.parseColor("#4a90e2"));
		colorList.add(Color.parseColor("#9013fe"));
		return colorList.get( (StoryIndex++)%colorList.size() ).intValue();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mine_myspace);
		
		activity = this;
		// Stores this activity so the static removeItem and motifyItem reach this screen's
		// adapter.
		instance = this;

		new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.chi_big)//图片加载地址路径为空时显示的图片
			.showImageOnFail(R.drawable.chi_big)//图片加载失败时显示的图片
			.cacheInMemory(true)
			//开启内存缓存
			.cacheOnDisc(true)
			//开启硬盘缓存
			.build();
		
		// With no extras, map stays null and the empty branch below builds an empty screen.
		Bundle bu = getIntent().getExtras();
		if(bu != null ) {
			map = (Map<String, Object>) bu.getSerializable("DATA");
		}
		
		// Without data, items is an empty list, so initview computes itemcount 0 and shows an
		// empty view instead of the list.
		if(map == null) {
			
			map = new HashMap<String, Object>();
			items = new ArrayList<Map<String, Object>>();
			itemcount = items.size();
			
		} else {

			// A missing "post" entry is replaced by an empty list, so the adapter and initview
			// always get a list to walk.
			items = (List<Map<String, Object>>) map.get("post");
			if(items == null) {
				items = new ArrayList<Map<String, Object>>();
			}
			
			// The space owner's id. It is sent as fmid when loading posts and as itemid when
			// following or unfollowing.
			userid = api.formatId(map.get("id") + "");
			
			itemcount = items.size();
			
			
		}
				
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		rl_empty_myself = (RelativeLayout) findViewById(R.id.rl_empty_myself);
		lv_post = (PullToRefreshListView) findViewById(R.id.lv_post);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		
		// The divider header is added before setAdapter, because older Android versions require
		// header views to be added before the adapter is set.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mycontext).inflate(R.layout.layout_mine_myspace_head_divider, null);
		lv_post.getRefreshableView().addHeaderView(view);
		
		// The handlers below change this same items list in place and then call
		// notifyDataSetChanged.
		adapter = new MySpaceAdapter(this, items, this);
		
		initview();
		
		lv_post.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads a group's post count through api.formatId. Text that is not a number counts as 0, so
	 * "3" gives 3 and "abc" gives 0.
	 */
	private int parsePostcount(Object value) {
		try {
			return Integer.parseInt(api.formatId(value + ""));
		} catch(NumberFormatException e) {
			return 0;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Runs once in onCreate and again after every reply that changes items. It recounts the posts,
	 * tags story posts with colors, shows either the list or an empty view, restyles the follow
	 * button and installs the click and refresh listeners, which replace the ones set on the
	 * previous run.
	 */
	private void initview() {
		
		int count = 0;
		for(int i = 0; i < items.size(); i++) {
			Map<String, Object> map = items.get(i);
			int postcount = 0;
			// A group whose postcount is not a number adds 0. For example, groups with "2", "x"
			// and "5" give itemcount 7.
			try {
				postcount = Integer.parseInt(api.formatId(map.get("postcount") + ""));
			}catch(NumberFormatException e) {
				
			}
			count += postcount;
			
			// story posts get a rotating background color
			List<Map<String, Object>> postitemList = (List<Map<String, Object>>) map.get("postitem");
			// Every group must carry a "postitem" list, because size() is called on it without a
			// null check.
			for(int j = 0; j < postitemList.size(); j++) {
				Map<String, Object> postitem = postitemList.get(j);
				// Only posts whose gid formats to "2" get a bg_color entry, and it is assigned
				// again on every pass, so the colors follow the current StoryIndex.
				if( api.formatId(postitem.get("gid") + "").equals("2") ) {
					postitem.put("bg_color", getStoryBackground());
				}
			}
		}
		
		itemcount = count;
		
		// With no posts the list is hidden. The owner looking at their own space gets
		// rl_empty_myself, and anyone else gets ll_empty.
		if( itemcount == 0 ) {
			
			lv_post.setVisibility(View.GONE);
			
			if( UserInstance.session_mid.equals(api.formatId(map.get("id") + "")) ) {
				
				rl_empty_myself.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);				
			}else {
				
				rl_empty_myself.setVisibility(View.GONE);
				ll_empty.setVisibility(View.VISIBLE);
			}
			
		}  else {
			
			ll_empty.setVisibility(View.GONE);
			rl_empty_myself.setVisibility(View.GONE);
			lv_post.setVisibility(View.VISIBLE);
		}
		
		// The owner cannot follow themselves, so the button is hidden on their own space. For
		// other users this code leaves its visibility as it is.
		if( UserInstance.session_mid.equals(api.formatId(map.get("id") + "")) ) {
			tv_follow.setVisibility(View.GONE);
		}
		
		// "1" means the viewer already follows this member; any other value shows the plain follow
		// style.
		final String isfollow = api.formatId(map.get("isfollow") + "");
		
		if( isfollow.equals("1") ) {
			
			tv_follow.setTextColor(getResources().getColor(R.color.myblack));
			tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
			tv_follow.setText("已关注");
			
		} else {
			
			tv_follow.setBackgroundResource(R.drawable.xml_red_round);
			tv_follow.setTextColor(getResources().getColor(R.color.white));
			tv_follow.setText("关注");
		}
		
		// The click reads "isfollow" from map again instead of using the captured isfollow. After
		// FollowHandler or UnFollowHandler updates map, the next click therefore sends the
		// opposite request.
		tv_follow.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
			
				// Refreshes userid just before a worker thread reads it as itemid.
				userid = api.formatId(map.get("id") + "");
				
				if( api.formatId(map.get("isfollow") + "").equals("1") ) {
					new Thread(new UnFollowThread()).start();
					
				} else {
					new Thread(new FollowThread()).start();
				}
			}			
		});
		
		// Both branches set the same labels and start GetDataTask. They differ only in the
		// last-updated prefix ("last update time" or "last load time"). The first branch is taken
		// only when isScrollingUp() is false and itemcount is at least pagesize; with 5 posts and
		// pagesize 20, a pull-down goes to the second branch.
		lv_post.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mycontext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (!lv_post.isScrollingUp() && pagesize <= itemcount ) {
					
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
					
					new GetDataTask().execute();
				} else {
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					new GetDataTask().execute();
					
				}
			}
		});
		
		// Enables both pull-down and pull-up. GetDataTask treats a true isScrollingUp() as the
		// next-page gesture.
		lv_post.setMode(PullToRefreshBase.Mode.BOTH);
		
		isListviewNew = true;
		
		new PersonHeadInit().InitHeadView(activity, map);
		
	}
	
	/**
	 * The background step only waits about one second and returns null; an interrupt just ends the
	 * wait early. The real load starts from onPostExecute on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>
	{

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{

			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list)
		{
			// A pull-down reloads from page 1 and replaces the list. A pull-up asks for the next
			// page and appends it; for example, page 2 becomes 3, and a failed reply brings it
			// back to 2.
			if (!lv_post.isScrollingUp()) {
				isListviewNew = true;
				isListviewAdd = false;
				page = 1;
			}  
			else  
			{
				isListviewAdd = true;
				isListviewNew = false;
				page++;
			}
			
			refreshData();

			super.onPostExecute(list);
		}
	}
	
	/**
	 * Resets the color rotation, shows the loading dialog and starts MySpaceThread. MySpaceHandler
	 * dismisses the dialog as its first step, whatever the reply is.
	 */
	public void refreshData() {
		StoryIndex = 0;
		LoadDialog.show(mycontext);
		new Thread(new MySpaceThread()).start();
	}
	
	/**
	 * Loads home.php in replace mode for the current page through HomeThread and HomeHandler.
	 */
	public void refreshUI() {
		isListviewNew = true;
		isListviewAdd = false;
		new Thread(new HomeThread()).start();
	}
	
	/**
	 * Requests one post's detail for the current typeid and itemid fields. It sends what=1 with
	 * the raw reply, or what=0 with an error text, to PostDetailHandler.
	 */
	class PostDetailThread implements Runnable{
		@Override
		public void run() {
			try{
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);
				
				params.put("typeid", typeid);
				params.put("itemid", itemid);
			
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				{
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}
			catch(Exception e)
			{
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
	 * Runs on a worker thread. Session fields are sent only when UserInstance.user_id is
	 * non-empty, and every result, including a failure with the internet_fault text, goes to
	 * MySpaceHandler as a message.
	 */
	class MySpaceThread implements Runnable{
		@Override
		public void run() {
			try
			{
				String method = "friendzone_space.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				if(UserInstance.user_id.length()>0)
				{
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				
				params.put("fmid", userid);
				params.put("page", page+"");
				params.put("pagesize", pagesize+"");
				
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				{
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			}	
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			}
			
		}
	}
	
	/**
	 * This Handler is created during field setup on the main thread, so handleMessage runs on the
	 * UI thread and can touch the views and items. Any exception thrown while parsing or merging
	 * ends in the catch below, which only logs in debug builds.
	 */
	Handler MySpaceHandler = new Handler(){
		
        @SuppressWarnings({ "unchecked", "unchecked" })
		@Override  
        public void handleMessage(Message msg) {   
            try
            {
            	LoadDialog.dismiss();
            	lv_post.onRefreshComplete();
            	
            	String getdata =msg.getData().getString("MESSAGE_DATA");
            	if(msg.what == 0)
            	{
            		toast(msg.getData().getString("MESSAGE_DATA"));
            		if(isListviewAdd) {
            			// A failed next-page load gives back the page number it had taken.
            			page--;
            		}
            	}
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
            	
            	// 40008 shows the server message; on a next-page load page steps back. 40007 on a
            	// reload is "no posts" and switches to the empty view; on a next-page load it only
            	// steps page back.
            	if(cr.getCode().equals("40008")) {
            		if(isListviewAdd) {
            			page--;
            		}
            		toast(cr.getMessage());
            	} else if(cr.getCode().equals("40007")) {
            		if(isListviewAdd) {
            			page--;
            			return;
            		}
            		Bundle data = new Bundle();
					data.putSerializable("DATA", null);				
					// A reload with no posts empties the list; initview then finds itemcount 0 and
					// shows the matching empty view.
					items.clear();				
					initview();
					adapter.notifyDataSetChanged();
				} else if(cr.getSuccess().equals("true")) {
					
					// Replaces the contents of the same list object that was given to the adapter,
					// instead of assigning a new list.
					if(isListviewNew) {
						
						LinkedTreeMap<String, Object> newmap = (LinkedTreeMap<String, Object>) cr.getData();
						items.clear();
						items.addAll( (List<Map<String, Object>>)newmap.get("post"));
						
						initview();
						adapter.notifyDataSetChanged();
						
					} else if(isListviewAdd) {
												
						List<Map<String, Object>> newitems = (List<Map<String, Object>>)((LinkedTreeMap<String, Object>)cr.getData()).get("post");
						// When the last date group already shown and the first group of the new
						// page have the same postdate, the new group's posts are added to the
						// existing group instead of starting a second group with that date.
						String date1 = ""+items.get(items.size()-1).get("postdate");
						String date2 = ""+newitems.get(0).get("postdate");
						if( date1.equals(date2) ) {
							
							// The counts are added as numbers and stored back as text. For
							// example, "3" plus "2" is stored as "5", and non-numeric counts are
							// treated as 0.
							items.get(items.size()-1).put("postcount", (parsePostcount(items.get(items.size()-1).get("postcount")) + parsePostcount(newitems.get(0).get("postcount"))) + "");
							
							((List<Map<String, Object>>)items.get(items.size()-1).get("postitem")).addAll(
									(List<Map<String, Object>>)newitems.get(0).get("postitem")
									);

							// The new page's first group has already been merged, so copying
							// starts at index 1.
							for(int i = 1; i < newitems.size(); i++) {
								items.add(newitems.get(i));
							}
							
						} else {
							items.addAll(newitems);
						}
						
						// Recounts and recolors across the whole merged list, not just the new
						// page.
						initview();
						adapter.notifyDataSetChanged();
					}
					
					
				} else  {
					toast(cr.getMessage());
				}
                
            }	
	        catch(Exception e)
	        {
	        	if(ConstantGloble.isdebug)
	        	{
	        		if(e!=null)
	        		{
	            		if(e.getMessage()!=null)
	            		{
	            			Log.d("debug",e.getMessage());
	            		}
	            	}
	        	}
	        }  
        } 
    }; 
	
    /**
     * On success, the detail map is stored in DataCenter before PostDetailV2Activity is opened.
     * Otherwise the server message is shown.
     */
    Handler PostDetailHandler = new Handler(){
		
        @SuppressWarnings({ "unchecked", "unchecked" })
		@Override  
        public void handleMessage(Message msg) {   
            try
            {
            	
            	LoadDialog.dismiss();
            	
            	String getdata =msg.getData().getString("MESSAGE_DATA");
            	if(msg.what == 0)
            	{
            		toast(msg.getData().getString("MESSAGE_DATA"));
            	}
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                
                if (cr.getSuccess().equals("true"))
                {
                	Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(mycontext, PostDetailV2Activity.class);
                	
                }else {
                	
                	toast(cr.getMessage());
                }
                
            }	
	        catch(Exception e)
	        {
	        	if(e!=null)
	        	{
	        		e.getMessage();
	        	}
	        }  
        } 
    }; 
    
    
	/**
	 * Sends the followmember action for userid to memberop.php, which the click handler set just
	 * before starting this thread. The result goes to FollowHandler.
	 */
	class FollowThread implements Runnable{
		@Override
		public void run() {
			try
			{
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "followmember");
				params.put("itemid", userid);
				
				String ret = api.CallApi(method, params);
			
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FollowHandler.sendMessage(message);
			}
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// Uses activity resources for the error text; activity is assigned in onCreate,
				// before any click can start this thread.
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				FollowHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * On success, stores isfollow as 1 and restyles the button with the same check initview uses,
	 * so the next click unfollows. Code 30011 opens the login screen; any other failure shows the
	 * server message.
	 */
	Handler FollowHandler = new Handler(){
        @SuppressWarnings("unchecked")
		@Override  
        public void handleMessage(Message msg) {   
            try
            {
            	LoadDialog.dismiss();
            	
            	String getdata =msg.getData().getString("MESSAGE_DATA");
            	if(msg.what == 0)
            	{
            		toast(msg.getData().getString("MESSAGE_DATA"));
            	}
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
            	
               	if(cr.getSuccess().equals("true"))
				{						
					map.put("isfollow", 1);
					
					if( api.formatId(map.get("isfollow") + "").equals("1") ) {
						tv_follow.setTextColor(getResources().getColor(R.color.myblack));
						tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
						tv_follow.setText("已关注");
						
					} else {
						
						tv_follow.setBackgroundResource(R.drawable.xml_red_round);
						tv_follow.setTextColor(getResources().getColor(R.color.white));
						tv_follow.setText("关注");
					}					
							
				}
               	else if(cr.getCode().equals("30011"))
    			{
               		ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
               		
    			} 
               	else
				{
					toast(cr.getMessage());
				}	
            }	
	        catch (Exception e	) {   
	        	if(e!=null)
	        	{
	        		e.getMessage();
	        	}
	        }  
        } 
    }; 
	
	
	/**
	 * Mirror of FollowThread with the del_followmember action, reporting to UnFollowHandler.
	 */
	class UnFollowThread implements Runnable{
		@Override
		public void run() {
			try
			{
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "del_followmember");
				params.put("itemid", userid);
				
				String ret = api.CallApi(method, params);
			
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * On success, stores isfollow as 0 so the button shows the follow style and the next click
	 * follows again. Code 30011 opens the login screen.
	 */
	Handler UnFollowHandler = new Handler(){

		@Override  
        public void handleMessage(Message msg) {   
            try
            {
            	LoadDialog.dismiss();
            	
            	String getdata =msg.getData().getString("MESSAGE_DATA");
            	if(msg.what == 0)
            	{
            		toast(msg.getData().getString("MESSAGE_DATA"));
            	}
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
            	
               	if(cr.getSuccess().equals("true"))
				{
               		map.put("isfollow", 0);
                    
                    if( api.formatId(map.get("isfollow") + "").equals("1") ) {
						tv_follow.setTextColor(getResources().getColor(R.color.myblack));
						tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
						tv_follow.setText("已关注");
						
					} else {
						tv_follow.setBackgroundResource(R.drawable.xml_red_round);
						tv_follow.setTextColor(getResources().getColor(R.color.white));
						tv_follow.setText("关注");
					}
					
				}
               	else if(cr.getCode().equals("30011"))
    			{
               		ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
    			}
               	else
				{
					toast(cr.getMessage());
				}	
            }	
	        catch (Exception e	) {   
	        	if(e!=null)
	        	{
	        		e.getMessage();
	        	}
	        }  
        } 
    }; 
	

	/**
	 * Requests home.php with iscmt set to 1 and the current page and pagesize. Session fields are
	 * sent only for a logged-in user, and the reply goes to HomeHandler.
	 */
	class HomeThread implements Runnable{
		@Override
		public void run() {
			try
			{
				String method = "home.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				if(UserInstance.user_id.length()>0)
				{
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				
				params.put("iscmt", "1");
				params.put("page", page+"");
				params.put("pagesize", pagesize+"");
				
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				{
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				HomeHandler.sendMessage(message);
			}	
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				HomeHandler.sendMessage(message);
			}
			
		}
	}
	
	/**
	 * Here the data is treated as a flat list, so itemcount becomes the number of entries rather
	 * than a sum of postcount fields. Codes 40008 and 40007 set it to 0, and only 40008 also shows
	 * the server message.
	 */
	Handler HomeHandler = new Handler(){
		
        @SuppressWarnings({ "unused", "unchecked" })
		@Override  
        public void handleMessage(Message msg) {   
            try
            {
            	lv_post.onRefreshComplete();
            	LoadDialog.dismiss();
            	
            	String getdata =msg.getData().getString("MESSAGE_DATA");
            	if(msg.what == 0)
            	{
            		toast(msg.getData().getString("MESSAGE_DATA"));
            	}
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                
                if (cr.getCode().equals("40008"))
                {
                	itemcount = 0;
                	toast(cr.getMessage());
                	
                } else if (cr.getCode().equals("40007"))
				{
                	itemcount = 0;
					
				} else if (cr.getSuccess().equals("true"))
                {
					itemcount = ((List<Map<String, Object>>)cr.getData()).size();
					
					if (isListviewNew) {
						
						// Reload mode builds a new adapter around the returned list and sets it on
						// lv_post.
						adapter.setItem((List<Map<String, Object>>)cr.getData());
						items = (List<Map<String, Object>>)cr.getData();
						adapter = new MySpaceAdapter(mycontext, items, activity);
						lv_post.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if(isListviewAdd) {
						
						// Append mode adds the returned entries both through the current adapter
						// and to items.
						adapter.addItem((List<Map<String, Object>>)cr.getData());
						items.addAll((List<Map<String, Object>>)cr.getData());
						adapter = new MySpaceAdapter(mycontext, items, activity);
						adapter.notifyDataSetChanged();
					}
					
                	
                } else  {
                	
                	toast(cr.getMessage());
                }
                
            }	
	        catch(Exception e)
	        {
	        	if(e!=null)
        		{
            		e.getMessage();
				}
	        }  
        } 
    }; 
    
	/**
	 * Requests friend.php with typeid 1 and the current page and pagesize, and reports to
	 * FriendHandler.
	 */
	class FriendThread implements Runnable{
		@Override
		public void run() {
			try
			{
				String method = "friend.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				if(UserInstance.user_id.length()>0)
				{
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				
				params.put("typeid", "1");
				params.put("page", page+"");
				params.put("pagesize", pagesize+"");
				
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug)
				{
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FriendHandler.sendMessage(message);
			}	
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				FriendHandler.sendMessage(message);
			}
			
		}
	}
	
	/**
	 * Changes only itemcount: the size of the reply's "list" entry on success, or 0 for codes
	 * 40008 and 40007.
	 */
	Handler FriendHandler = new Handler(){
		
        @SuppressWarnings({ "unused", "unchecked" })
		@Override  
        public void handleMessage(Message msg) {   
            try
            {
            	lv_post.onRefreshComplete();
            	LoadDialog.dismiss();
            	
            	String getdata =msg.getData().getString("MESSAGE_DATA");
            	if(msg.what == 0)
            	{
            		toast(msg.getData().getString("MESSAGE_DATA"));
            	}
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                
                if (cr.getCode().equals("40008"))
                {
                	itemcount = 0;
                	toast(cr.getMessage());
                	
                } else if (cr.getCode().equals("40007"))
				{
                	itemcount = 0;
					
				} else if (cr.getSuccess().equals("true"))
                {
					Map<String, Object> res = (Map<String, Object>)cr.getData();
					itemcount = ((List<Map<String, Object>>)res.get("list")).size();
                	
                } else  {
                	
                	toast(cr.getMessage());
                }
                
            }	
	        catch(Exception e)
	        {
	        	if(e!=null)
        		{
            		e.getMessage();
				}
	        }  
        } 
    };
	
}
