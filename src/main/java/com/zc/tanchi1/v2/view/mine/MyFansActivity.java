/*
 * Shows a member's fans as a pull-to-refresh list of date-grouped rows, seeded from the DATA map
 * in the launching intent and reloaded or extended from myfans.php. Each network call follows one
 * pattern: a Runnable builds ordered parameters, calls api.CallApi on a new thread and posts the
 * raw reply in a Message to a paired Handler, which dismisses the loading dialog, parses a
 * CommonResponse and updates views. A pull runs GetDataTask, which picks reload or append before
 * refreshData starts MyFansThread; MyFansHandler then rewrites the shared items list and reruns
 * initview to re-annotate rows and toggle the empty view. The static instance lets callers remove
 * or modify rows in the live adapter. Other thread and handler pairs cover home.php, friend.php,
 * post detail, and follow or unfollow of userid.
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

/**
 * Fields here are shared between the UI thread and the worker Runnables; page is set in
 * GetDataTask.onPostExecute before refreshData starts MyFansThread, which reads it.
 */
public class MyFansActivity extends MyBaseActivity{
	
	MyFansActivity mycontext=this;
	MyFansAdapter adapter;
	DisplayImageOptions options;
	/**
	 * Row maps shown by the list; MyFansHandler clears and refills this same object, and initview
	 * writes bg_color, isfirst and islast into each row.
	 */
	List<Map<String,Object>> items;
	private PullToRefreshListView lv_post;
     /**
      * These two flags choose how MyFansHandler and HomeHandler apply a successful reply: New
      * replaces the rows, Add appends them. GetDataTask sets one true and the other false, and
      * initview sets isListviewNew back to true.
      */
     boolean isListviewNew;
     boolean isListviewAdd;
     boolean isListviewNew2;
     boolean isListviewAdd2;
    Activity activity;
    private TextView tv_follow;
    String userid;
    /**
     * Starts at 1, returns to 1 on a reload and grows by one for each append.
     */
    int page=1;
    int pagesize=20;
    
    /**
     * Read only by FriendThread, which pages with these instead of page and pagesize.
     */
    int page2=1;
    int pagesize2=20;
    
    /**
     * Row count of the last load; 0 makes initview show rl_empty instead of the list.
     */
    int itemcount=0;
    String itemmid;
    String itemid;
    String typeid;
    /**
     * Either the DATA extra or an empty HashMap; FollowHandler and UnFollowHandler store isfollow
     * in it.
     */
    Map<String,Object> map;
    private RelativeLayout rl_empty;
    private RelativeLayout rl_empty_myself;
   
	/**
	 * Set to the running screen in onCreate so the static helpers can reach its adapter; null
	 * until then.
	 */
	static MyFansActivity instance;
	public static MyBaseActivity getInstance()
	{
		return getInstance_2();
	}
	/**
	 * Returns the running screen when there is one, otherwise a new activity object that is not
	 * stored in instance.
	 */
	public static MyFansActivity getInstance_2() {
		if(instance==null)
			return new MyFansActivity();
		return instance;
	}
	/**
	 * Does nothing before onCreate has set instance; otherwise the adapter removes the row
	 * matching itemid.
	 */
	public static void removeItem(String itemid)
	{
		if(instance!=null)
			instance.adapter.removeItem(itemid);
	}
	/**
	 * Same guard as removeItem; the adapter applies map to the row matching itemid.
	 */
	public static void motifyItem(String itemid,Map<String, Object> map)
	{
		if(instance!=null)
		{
			instance.adapter.motifyItem(itemid, map);
		}
	}
	int StoryIndex=0;
	/**
	 * Hands out the seven colours in turn through the modulo: calls one to seven return entries 0
	 * to 6, and the eighth call (StoryIndex 7) returns entry 0 again. StoryIndex only grows, so
	 * the sequence carries on across reloads.
	 */
	public int getStoryBackground()
	{
		List<Integer> colorList=new ArrayList<Integer>();
		colorList.add(Color.parseColor("#de385e"));
		colorList.add(Color.parseColor("#f5a623"));
		colorList.add(Color.parseColor("#8b572a"));
		colorList.add(Color.parseColor("#b8e986"));
		colorList.add(Color.parseColor("#417505"));
		colorList.add(Color.parseColor("#4a90e2"));
		colorList.add(Color.parseColor("#9013fe"));
		return colorList.get(StoryIndex++%colorList.size());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mine_myfans);	
		activity=this;	
		instance=this;
		new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.chi_big)
		.showImageOnFail(R.drawable.chi_big)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// When the extra is present, items becomes the very list stored under the map's list
		// entry, so edits to items also show through map.
		Bundle bu=getIntent().getExtras();				
		if(bu!=null)
		{
			map=(Map<String, Object>) bu.getSerializable("DATA");
		}		
		// With no DATA extra the screen starts empty: itemcount 0 makes initview show rl_empty.
		if(map==null)
		{
			map=new HashMap<String, Object>();	
			items=new ArrayList<Map<String,Object>>();
			itemcount=items.size();
		}
		else 
		{
			items = (List<Map<String, Object>>) map.get("list"); 
			itemcount=items.size();
		}
		rl_empty = (RelativeLayout)findViewById(R.id.rl_empty);
		lv_post=(PullToRefreshListView) findViewById(R.id.lv_post);	
		tv_follow=(TextView) findViewById(R.id.tv_follow);
		// The header is added before setAdapter, which older ListView versions require.
		RelativeLayout view=(RelativeLayout) LayoutInflater.from(mycontext).inflate(R.layout.layout_mine_myspace_head_divider, null);
	    lv_post.getRefreshableView().addHeaderView(view);    
		adapter = new MyFansAdapter( this, items,this);
		lv_post.setAdapter(adapter);
		initview();
		adapter.notifyDataSetChanged();		
	}
	/**
	 * Runs from onCreate and after every MyFansHandler load, so each call re-registers the refresh
	 * listener, re-annotates all rows and re-runs the head view setup.
	 */
	private void initview() {	
		if(itemcount==0)
		{
			lv_post.setVisibility(View.GONE);
			rl_empty.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_empty.setVisibility(View.GONE);
			lv_post.setVisibility(View.VISIBLE);
		}		
		lv_post.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mycontext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新显示的label
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新文本
				if(!lv_post.isScrollingUp()&&pagesize<=itemcount)
				{
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
					new GetDataTask().execute();
				}
				else
				{
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
		// BOTH allows pulling at either end; GetDataTask then chooses reload or append from
		// lv_post.isScrollingUp().
		lv_post.setMode(PullToRefreshBase.Mode.BOTH);
		// With 3 rows, isfirst becomes 1,0,0 and islast 0,0,1; rerunning after an append moves
		// islast from the old final row to the new one.
		for(int i=0;i<items.size();i++)
		{
			Map<String,Object> map=items.get(i);
			map.put("bg_color", getStoryBackground());
			map.put("isfirst", i==0?1:0);
			map.put("islast", i==items.size()-1?1:0);
		}
		// The next reply counts as a full reload unless GetDataTask sets the Add flag first.
		isListviewNew=true;
		new PersonHeadInit().InitHeadView(activity);		
		
		
	}
    /**
     * Waits about a second off the UI thread and returns null; the real work is in onPostExecute,
     * which runs on the UI thread and starts the load.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> 
    {
        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
        	try {
				// An interrupted sleep is ignored and the task still completes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
			}
			return null;
        }
        @Override
        protected void onPostExecute(List<Map<String, Object>> result) 
        {
        	// Not scrolling up reloads from page 1; scrolling up asks for the next page, so two
        	// such pulls after the first load request page 2 and then page 3.
        	if(!lv_post.isScrollingUp())
        	{
        		isListviewNew=true;
        		isListviewAdd=false;
        		page=1;
        	}
        	else
        	{
        		isListviewAdd=true;
        		isListviewNew=false;
        		page++;
        	}
        	refreshData();
            super.onPostExecute(result);            
        }    	
    }    
    /**
     * Shows the loading dialog here. MyFansHandler dismisses it when the reply arrives.
     * MyFansThread pages by page and pagesize.
     */
    public void refreshData() {
    	LoadDialog.show(mycontext);
    	new Thread(new MyFansThread()).start();
	}
    /**
     * Requests home.php as a fresh load on a worker thread; it shows no dialog itself, though
     * HomeHandler still calls LoadDialog.dismiss.
     */
    public void refreshUI() {
    	isListviewNew=true;
        isListviewAdd=false;
		new Thread(new HomeThread()).start();
	}
	/**
	 * Created without an explicit looper while the activity is constructed, so it binds to that
	 * thread's looper and handleMessage runs there, where views may be touched.
	 */
	Handler HomeHandler = new Handler() {
        public void handleMessage(Message msg) 
        {
        	try {
        		// The pull animation and dialog are stopped first, so they end even when parsing
        		// below throws.
        		lv_post.onRefreshComplete();
        		LoadDialog.dismiss();

	        	String getdata=msg.getData().getString("MESSAGE_DATA");
	        	// what 0 marks a failed call whose text is a local error message; it is toasted
	        	// and then still passed to the JSON parser, with any exception caught below.
	        	if(msg.what==0)
	        	{
	        		toast(msg.getData().getString("MESSAGE_DATA"));
	        	}
	        	CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
	            // Both 40008 and 40007 zero itemcount, but only 40008 shows the server message.
	            if(cr.getCode().equals("40008"))
	            {
	            	itemcount=0;
					toast(cr.getMessage());
	            }
	            else if(cr.getCode().equals("40007"))
	            {      
	            	itemcount=0;
	            }
	            else if(cr.getSuccess().equals("true"))
	            {
	            	itemcount=((List<Map<String, Object>>)cr.getData()).size();	            	
	            	// A fresh load replaces items with the reply list and installs a new adapter
	            	// built on it.
	            	if(isListviewNew)
					{
	            		adapter.setItem((List<Map<String, Object>>)cr.getData());
	            		items=(List<Map<String, Object>>) cr.getData();
	            		adapter = new MyFansAdapter( MyFansActivity.this, items,activity);
						lv_post.setAdapter(adapter);
	            		adapter.notifyDataSetChanged();
					}
					else if(isListviewAdd)
					{
						// An append adds the reply rows to both the adapter and items.
						adapter.addItem((List<Map<String, Object>>)cr.getData());
	            		items.addAll((List<Map<String, Object>>)cr.getData());
	            		adapter = new MyFansAdapter( MyFansActivity.this, items,activity);
	            		adapter.notifyDataSetChanged();
					}
	            }
	            else 
				{
					toast(cr.getMessage());
				}
        	}
	    	catch (Exception e) 
	    	{
	    		// Exceptions are absorbed here; the message is read and discarded.
	    		if(e!=null)
    				e.getMessage();
	    	}
        } 
	};		
	/**
	 * Sends home.php with iscmt 1 and the current page and pagesize; session fields are added only
	 * when UserInstance.user_id is non-empty.
	 */
	class HomeThread  implements Runnable 
	{
        @Override
        public void run() { 
        	try 
        	{
            	String method="home.php";               
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				if(UserInstance.user_id.length()>0)
	            {            	
	            	params.put("session_mid", UserInstance.session_mid);
	            	params.put("session_mtoken", UserInstance.session_mtoken);
	            }
				params.put("iscmt", "1");
				params.put("page", page+"");
				params.put("pagesize", pagesize+"");
            	
            	String ret=api.CallApi(method,params);
            	
            	if(ConstantGloble.isdebug)
    			{
    				Log.d("debug",	this.getClass().getName()+"\t"+method+"\t"+ret);
    			}           
  	           
                Message message = new Message();
                // what 1 carries the raw reply, while the catch path sends what 0 with the
                // internet_fault text, so either path posts one message.
                message.what = 1;
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);   
                mycontext.HomeHandler.sendMessage(message);
            }
        	catch (Exception e) 
        	{
        		Message message = new Message();
            	message.what=0;
            	Bundle bu=new Bundle();	         	
            	bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
            	message.setData(bu);         	
            	mycontext.HomeHandler.sendMessage(message);	
			}
        }
    }   
    /**
     * Same flow as HomeHandler, but the data is a map whose list entry only sets itemcount; no
     * rows or adapter change here.
     */
    Handler FriendHandler = new Handler() {
        public void handleMessage(Message msg) 
        {
        	try {
        		lv_post.onRefreshComplete();
        		LoadDialog.dismiss();

	        	String getdata=msg.getData().getString("MESSAGE_DATA");
	        	if(msg.what==0)
	        	{
	        		toast(msg.getData().getString("MESSAGE_DATA"));
	        	}
	        	CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
	            if(cr.getCode().equals("40008"))
	            {
	            	itemcount=0;
					toast(cr.getMessage());
	            }
	            else if(cr.getCode().equals("40007"))
	            {      
	            	itemcount=0;
	            }
	            else if(cr.getSuccess().equals("true"))
	            {
					Map<String,Object> res=(Map<String, Object>) cr.getData();
	            	itemcount=((List<Map<String, Object>>)res.get("list")).size();	            
	            }
	            else 
				{
					toast(cr.getMessage());
				}
        	}
	    	catch (Exception e) 
	    	{
	    		if(e!=null)
    				e.getMessage();
	    	}
        } 
	};		
	/**
	 * Calls friend.php with typeid 1 and its own page2 and pagesize2 counters.
	 */
	class FriendThread  implements Runnable 
	{
        @Override
        public void run() { 
        	try 
        	{
            	String method="friend.php";               
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				if(UserInstance.user_id.length()>0)
	            {            	
	            	params.put("session_mid", UserInstance.session_mid);
	            	params.put("session_mtoken", UserInstance.session_mtoken);
	            }
				params.put("typeid", "1");
				params.put("page", page2+"");
				params.put("pagesize", pagesize2+"");
            	
            	String ret=api.CallApi(method,params);
            	
            	if(ConstantGloble.isdebug)
    			{
    				Log.d("debug",	this.getClass().getName()+"\t"+method+"\t"+ret);
    			}           
  	           
                Message message = new Message();
                message.what = 1;
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);   
                mycontext.FriendHandler.sendMessage(message);
            }
        	catch (Exception e) 
        	{
        		Message message = new Message();
            	message.what=0;
            	Bundle bu=new Bundle();	         	
            	bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
            	message.setData(bu);         	
            	mycontext.FriendHandler.sendMessage(message);	
			}
        }
    }
    /**
     * On success the reply map goes into DataCenter before PostDetailV2Activity is opened, so it
     * is in place when that screen starts.
     */
    Handler PostDetailHandler = new Handler() {
        public void handleMessage(Message msg) 
        {
        	try {
        		LoadDialog.dismiss();

	        	String getdata=msg.getData().getString("MESSAGE_DATA");
	        	if(msg.what==0)
	        	{
	        		toast(msg.getData().getString("MESSAGE_DATA"));
	        	}
	        	CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
	            if(cr.getSuccess().equals("true"))
	            {          
	            	Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
	            	DataCenter.getInstance().setPostMap(friendMap);
	            	ChangeActivityFunc.enter_activity_slide(MyFansActivity.this,PostDetailV2Activity.class);
	            }
	            else 
				{
					toast(cr.getMessage());
				}
        	}
	    	catch (Exception e) 
	    	{
	    		if(e!=null)
    				e.getMessage();
	    	}
        } 
	};		
	/**
	 * Always sends the session fields plus the typeid and itemid fields as they stand when the
	 * thread runs; its failure text is a fixed string rather than a resource.
	 */
	class PostDetailThread  implements Runnable 
	{
        @Override
        public void run() { 
        	try 
        	{
            	String method="friendzone_detail.php";               
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
            	params.put("session_mid", UserInstance.session_mid);
            	params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
            	
            	String ret=api.CallApi(method,params);
            	
            	if(ConstantGloble.isdebug)
    			{
    				Log.d("debug",	this.getClass().getName()+"\t"+method+"\t"+ret);
    			}           
  	           
                Message message = new Message();
                message.what = 1;
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);   
                PostDetailHandler.sendMessage(message);
            }
        	catch (Exception e) 
        	{
        		Message message = new Message();
            	message.what=0;
            	Bundle bu=new Bundle();	         	
            	bu.putString("MESSAGE_DATA","服务器连接不可用，请稍后重试!");
            	message.setData(bu);         	
            	PostDetailHandler.sendMessage(message);	
			}
        }
    } 
	  /**
	   * On success records isfollow 1 in map and restyles tv_follow from it; code 30011 opens
	   * ActivityLogin, and any other failure toasts the server message.
	   */
	  Handler FollowHandler = new Handler() {
	        public void handleMessage(Message msg) 
	        {
	        	try 
	        	{
	        		LoadDialog.dismiss();
	
		        	String getdata=msg.getData().getString("MESSAGE_DATA");
		        	if(msg.what==0)
		        	{
		        		toast(msg.getData().getString("MESSAGE_DATA"));
		        	}
		        	CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
		            if(cr.getSuccess().equals("true"))
		            {		            	
		            	map.put("isfollow", 1);
		            	// The value just stored is read back through api.formatId: a result of "1"
		            	// gives the followed look (已关注), anything else the red follow button.
		            	if(api.formatId(map.get("isfollow")+"").equals("1"))
						{
		            		tv_follow.setTextColor(getResources().getColor(R.color.myblack));
		            		tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
		            		tv_follow.setText("已关注");
						}
						else
						{
							tv_follow.setBackgroundResource(R.drawable.xml_red_round);
							tv_follow.setTextColor(getResources().getColor(R.color.white));
							tv_follow.setText("关注");
						}          	
		            }
		            else if(cr.getCode().equals("30011"))
		            {
		            	ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
		            }
		            else 
					{
						toast(cr.getMessage());
					}
	        	}
		    	catch (Exception e) 
		    	{
		    		if(e!=null)
	    				e.getMessage();
		    	}
	        } 
		};			
		/**
		 * Posts action followmember for userid to memberop.php; the error text is fetched through
		 * activity resources.
		 */
		class FollowThread  implements Runnable 
		{
	        @Override
	        public void run() { 
	        	try 
	        	{
	            	String method="memberop.php";               
					LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
	            	params.put("session_mid", UserInstance.session_mid);
	            	params.put("session_mtoken", UserInstance.session_mtoken);
					params.put("action", "followmember");
					params.put("itemid", userid);
	            	
	            	String ret=api.CallApi(method,params);
	  	           
	                Message message = new Message();
	                message.what = 1;
	                Bundle bu=new Bundle();
	                bu.putString("MESSAGE_DATA", ret);
	                message.setData(bu);   
	                FollowHandler.sendMessage(message);
	            }
	        	catch (Exception e) 
	        	{
	        		Message message = new Message();
	            	message.what=0;
	            	Bundle bu=new Bundle();	         	
	            	bu.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));
	            	message.setData(bu);         	
	            	FollowHandler.sendMessage(message);	
				}
	        }
	    }
		  /**
		   * Mirrors FollowHandler but records isfollow 0 before the same restyle check.
		   */
		  Handler UnFollowHandler = new Handler() {
		        public void handleMessage(Message msg) 
		        {
		        	try 
		        	{
		        		LoadDialog.dismiss();
		
			        	String getdata=msg.getData().getString("MESSAGE_DATA");
			        	if(msg.what==0)
			        	{
			        		toast(msg.getData().getString("MESSAGE_DATA"));
			        	}
			        	CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
			            if(cr.getSuccess().equals("true"))
			            {
			            	map.put("isfollow", 0);
			            	if(api.formatId(map.get("isfollow")+"").equals("1"))
							{
			            		tv_follow.setTextColor(getResources().getColor(R.color.myblack));
			            		tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
			            		tv_follow.setText("已关注");
							}
							else
							{
								tv_follow.setBackgroundResource(R.drawable.xml_red_round);
								tv_follow.setTextColor(getResources().getColor(R.color.white));
								tv_follow.setText("关注");
							}                  	
			            }
			            else if(cr.getCode().equals("30011"))
			            {
			            	ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
			            }
			            else 
						{
							toast(cr.getMessage());
						}
		        	}
			    	catch (Exception e) 
			    	{
			    		if(e!=null)
		    				e.getMessage();
			    	}
		        } 
			};	
	         
			/**
			 * Same request as FollowThread except the action is del_followmember.
			 */
			class UnFollowThread  implements Runnable 
			{
		        @Override
		        public void run() { 	
		        	try 
		        	{
		            	String method="memberop.php";               
						LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
		            	params.put("session_mid", UserInstance.session_mid);
		            	params.put("session_mtoken", UserInstance.session_mtoken);
						params.put("action", "del_followmember");
						params.put("itemid", userid);
		            	
		            	String ret=api.CallApi(method,params);
		  	           
		                Message message = new Message();
		                message.what = 1;
		                Bundle bu=new Bundle();
		                bu.putString("MESSAGE_DATA", ret);
		                message.setData(bu);   
		                UnFollowHandler.sendMessage(message);
		            }
		        	catch (Exception e) 
		        	{
		        		Message message = new Message();
		            	message.what=0;
		            	Bundle bu=new Bundle();	         	
		            	bu.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));
		            	message.setData(bu);         	
		            	UnFollowHandler.sendMessage(message);	
					}
		        }
		    }
			/**
			 * Applies myfans.php replies: 40008 only toasts, 40007 empties the list, and success
			 * reloads from data.post or appends from data.list according to the flags GetDataTask
			 * set.
			 */
			Handler MyFansHandler = new Handler() {
		        public void handleMessage(Message msg) 
		        {
		        	try {
		        		lv_post.onRefreshComplete();
		        		LoadDialog.dismiss();

			        	String getdata=msg.getData().getString("MESSAGE_DATA");
			        	if(msg.what==0)
			        	{
			        		toast(msg.getData().getString("MESSAGE_DATA"));
			        	}
			        	CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
			            // Unlike HomeHandler, 40008 leaves items and itemcount untouched.
			            if(cr.getCode().equals("40008"))
			            {
							toast(cr.getMessage());
			            }
			            else if(cr.getCode().equals("40007"))
			            {      
	            			Bundle bu=null;
			            	bu=new Bundle();
			            	bu.putSerializable("DATA", null);
			            	// Empties items in place, resets itemcount and reruns initview, so
			            	// the empty view is re-evaluated.
			            	items.clear();
			            	itemcount=0;
			            	initview();  //会调用initview()，进行重新加载配置
			            	adapter.notifyDataSetChanged();
			            }
			            else if(cr.getSuccess().equals("true"))
			            {
		            		// A reload refills items in place from the post entry of the data map,
		            		// so the list handed to the adapter in onCreate is the one that
		            		// changes; initview then picks list or empty view from the new count.
		            		if(isListviewNew)
		            		{
		            			// The reply data must be Gson's LinkedTreeMap here; any other type
		            			// throws a ClassCastException into the catch.
		            			LinkedTreeMap<String,Object> newmap=(LinkedTreeMap<String,Object>)cr.getData();
		            			items.clear();
		            			items.addAll((List<Map<String, Object>>)newmap.get("post"));
		            			itemcount=items.size();
		            			initview();  //会调用initview()，进行重新加载配置		    		    
		            			adapter.notifyDataSetChanged();
		            		}
		            		else
		            		{
		            			// An append leaves itemcount at its earlier value, so initview
		            			// keeps the current visibility and the refresh listener compares
		            			// pagesize with the old count.
		            			if(isListviewAdd)
		            			{
		            				// For an appended page, rows come from data.list. Either list
		            				// being empty makes the lookups below throw, and the catch
		            				// below absorbs that.
		            				List<Map<String, Object>> newitems=(List<Map<String, Object>>)((LinkedTreeMap<String,Object>)cr.getData()).get("list");
		            				String date1=items.get(items.size()-1).get("date")+"";
		            				String date2=newitems.get(0).get("date")+"";
		            				
		            				// When the old last row and the new first row share a date, the
		            				// new first row's fans are merged into the old last
		            				// row's fans list. Then new rows 1 to size-1 are added. A 4-row
		            				// page adds rows 1, 2 and 3.
		            				if(date1.equals(date2))
		            				{		 
		            					items.get(items.size()-1).put("postcount", "10");
		            					((List<Map<String, Object>>)items.get(items.size()-1).get("fans")).addAll((List<Map<String, Object>>)newitems.get(0).get("fans"));
		            					for(int i=1;i<newitems.size();i++)
		            					{		            					
		            						items.add(newitems.get(i));	            					
		            					}			            					
		            				}
		            				else
		            				{
		            					// Different dates: every new row is appended as its own
		            					// group.
		            					items.addAll(newitems);
		            				}
		            				initview();  //会调用initview()，进行重新加载配置
				    		    	adapter.notifyDataSetChanged();
		            			}
		            		}		            		
			            }
			            else 
						{
							toast(cr.getMessage());
						}
		        	}
			    	catch (Exception e) 
			    	{
			    		// Failures here are only logged, and only when ConstantGloble.isdebug is
			    		// true.
			    		if(ConstantGloble.isdebug)
				    		if(e!=null&&e.getMessage()!=null)
		    					Log.d("debug", e.getMessage());
			    	}
		        } 
			};			
			/**
			 * Sends session fields only when UserInstance.user_id is non-empty, then page and
			 * pagesize as strings: page 3 with pagesize 20 goes out as "3" and "20".
			 */
			class MyFansThread  implements Runnable 
			{
		        @Override
		        public void run() { 
		        	try 
		        	{
		            	String method="myfans.php";               
						LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
						if(UserInstance.user_id.length()>0)
			            {            			               	
			            	params.put("session_mid", UserInstance.session_mid);
			            	params.put("session_mtoken", UserInstance.session_mtoken);  
			            }
						params.put("page", page+"");
						params.put("pagesize", pagesize+"");
		            	
		            	String ret=api.CallApi(method,params);
		            	
		            	// With isdebug set, logs the class name, method and raw reply.
		            	if(ConstantGloble.isdebug)
						{
							Log.d("debug",	this.getClass().getName()+"\t"+method+"\t"+ret);
						}           
		  	           
		                Message message = new Message();
		                message.what = 1;
		                Bundle bu=new Bundle();
		                bu.putString("MESSAGE_DATA", ret);
		                message.setData(bu);   
		                MyFansHandler.sendMessage(message);
		            }
		        	catch (Exception e) 
		        	{
		        		Message message = new Message();
		            	message.what=0;
		            	Bundle bu=new Bundle();	         	
		            	bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
		            	message.setData(bu);         	
		            	MyFansHandler.sendMessage(message);	
					}
		        }
		    }
		
}
