/*
 * Shows the detail of one friend-zone post as a single-row list. onCreate takes the post map from
 * the shared DataCenter, derives itemid, typeid and index from it, and binds a PostAdapter1 over a
 * one-element list. Each resume after the first calls refresh. refresh runs PostDetailThread,
 * which queries friendzone_detail with those ids and hands the reply to PostDetailHandler on the
 * main thread. That handler stores the new post in DataCenter and gives the adapter a fresh list.
 * The static afPostDetail records the live instance between onCreate and onDestroy, and onDestroy
 * refreshes the matching row on the friend-zone home screen when isFromFriend is set.
 */
package com.zc.tanchi1.view.friendzone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.Post;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerKitchenInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityFriendzonePostDetail extends MyBaseActivity {
	
    /**
     * pDetailAdapter renders this screen's single row; parentAdapter is taken from the map's
     * "postAdpter" entry only when that key exists.
     */
    PostAdapter1 pDetailAdapter;
	PostAdapter1 parentAdapter;
	private ListView lv_post;
	private Map<String, Object> map;
	private List<Map<String,Object>> list;
	String itemid;
	String typeid;
	int index;
	/**
	 * Read from the Intent extras in onCreate; decides whether onDestroy refreshes the home
	 * screen's row.
	 */
	boolean isFromFriend;
	boolean isFirstLoad=true;//页面第一次加载
    ActivityFriendzonePostDetail mycontext= this;
	private List<Post> postList;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to the instance being
	 * destroyed.
	 */
	private static ActivityFriendzonePostDetail afPostDetail = null;

    public static MyBaseActivity getInstance() {
		return getInstance_2();
	}
    
    /**
     * Returns the instance recorded by onCreate; when none is recorded it creates one with the
     * plain constructor and records that.
     */
    public static ActivityFriendzonePostDetail getInstance_2() {

		if (null == afPostDetail) {
			afPostDetail = new ActivityFriendzonePostDetail();
		}

		return afPostDetail;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friendzone_post);
		afPostDetail = this;
		map = DataCenter.getInstance().getPostMap();
		list= new ArrayList<Map<String, Object>>();
		list.add(map);
		// A missing key becomes the text "null" through string concatenation before formatId sees
		// it.
		itemid=api.formatId(map.get("id")+"");
		typeid=api.formatId(map.get("typeid")+"");
		// Requires the starting Intent to carry extras; a missing isFromFriend key reads as false.
		isFromFriend = this.getIntent().getExtras().getBoolean("isFromFriend");
		try {
			// index is the row's position in the caller's list; an absent or non-numeric value
			// (e.g. "null") falls back to -1, meaning the position is unknown.
			index=Integer.parseInt(map.get("index")+"");
		} catch (Exception e) {
			index=-1;
		}
		if (map.containsKey("postAdpter")) {
			parentAdapter = (PostAdapter1)map.get("postAdpter");
		}
		pDetailAdapter=new PostAdapter1(mycontext,list,this,true,isFromFriend);
		
		findview();
		initview();
	}
	
	private void findview(){
		lv_post=(ListView)findViewById(R.id.lv_post);
	}
	
	private void initview(){
		
		lv_post.setAdapter(pDetailAdapter);
		pDetailAdapter.notifyDataSetChanged();
		
	}
	
	public void handle_apply(View v){
		
    	ChangeActivityFunc.enter_activity_slide(this, ActivitySellerKitchenInfo.class);
    	
    }
	
	public void setHeight(){
		// Sizes lv_post to the total height of its rows via Utils.
		Utils.setListViewHeightBasedOnChildren(lv_post);
	}

	@Override   
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.getInstance().setResum(false);
        // The identity check keeps a newer detail screen's registration if an older instance is
        // destroyed after it.
        if (afPostDetail == this) {
        	afPostDetail = null;
        }
        // With a known position, e.g. index 3, the home adapter refreshes row 3 by type and id;
        // with -1 it searches for the row by itemid.
        if (isFromFriend) {
        	if (index>=0) {
				ActivityFriendzoneHome.getInstance_2().adapter.refreshItem(index,typeid,itemid);
			} else {
				ActivityFriendzoneHome.getInstance_2().adapter.refreshItemByItemid(itemid);
			}
		}
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Ids and index are re-read from map on every resume, before refresh passes them to the
		// server.
		itemid=api.formatId(map.get("id")+"");
		typeid=api.formatId(map.get("typeid")+"");
		try {
			index=Integer.parseInt(map.get("index")+"");
		} catch (Exception e) {
			index=-1;
		}
		// The first resume directly follows onCreate, which already shows the map's data, so only
		// later resumes fetch from the server.
		if (isFirstLoad == false) {
			refresh();
		}else{
			isFirstLoad = false;
		}
	}
	
	public void refresh() {
		new Thread(new PostDetailThread()).start();
	}
	
	class PostDetailThread implements Runnable {
		
		@Override
		public void run() {
			try
			{
				// Runs on a worker thread and reads the typeid and itemid fields at the time it
				// starts.
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);

				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// Unlike the add screen, the error text is a literal here rather than a string
				// resource.
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}
			
			
		}
		
	}
	
	/**
	 * Created on the main thread, so replies are applied to the adapter on the UI thread.
	 */
	Handler PostDetailHandler = new Handler()
    {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				 String getdata = msg.getData().getString("MESSAGE_DATA");
				 if(msg.what==0){
					 toast(msg.getData().getString("MESSAGE_DATA"));
				 }
				 CommonResponse cr  = CommonResponse.getResponseFromJson(getdata);
				 if(cr.getSuccess().equals("true")){
					 	Map<String, Object>  friendMap = (Map<String, Object>)cr.getData();
						Bundle bu = new Bundle();
						bu.putBoolean("isFromFriend", isFromFriend);
						bu.putString("typeid", typeid);
						bu.putString("itemid", itemid);
						// The new post goes into DataCenter first; the list is then rebuilt from
						// DataCenter so the adapter shows the same map object that DataCenter
						// holds.
						DataCenter.getInstance().setPostMap(friendMap);
						list = new ArrayList<Map<String,Object>>();
						list.add(DataCenter.getInstance().getPostMap());
						pDetailAdapter.setItem(list);
						pDetailAdapter.notifyDataSetChanged();
					} else if(cr.getCode().equals("40007")){
						ChangeActivityFunc.exit_activity_slide(mycontext);
					}else{
						toast(cr.getMessage());
				}
			}
			catch (Exception e)
			{
				if(e!=null){
					e.getMessage();
				}
			}
			
		}
    };
}
