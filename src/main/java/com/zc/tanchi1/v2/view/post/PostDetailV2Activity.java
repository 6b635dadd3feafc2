/*
 * Displays one feed post in full: a header with the author, a swipeable row of pictures carrying
 * positioned text marks, topic labels and counts, placed above a pull-to-refresh comment list,
 * with a bottom bar for like, chidan, share and owner actions. The post arrives as a map taken
 * from DataCenter in onCreate; initView reads every field from that map and wires the listeners,
 * and it runs again whenever a fresh map arrives. Each server action runs in a plain Thread that
 * calls api.CallApi and posts the raw reply to its own Handler on the UI thread, using what=1 for
 * a reply and what=0 for a network error text. A successful like, chidan or follow chains into
 * RefreshPostThread, whose handler replaces the map, writes it back to DataCenter and updates
 * PostMainActivity's copy before redrawing.
 */
package com.zc.tanchi1.v2.view.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.widgets.ScrollImage;
import com.zc.tanchi1.v2.widgets.breath.LabelLayout;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.Comment_PopupWindow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostDetailV2Activity extends MyBaseActivity
{

	/**
	 * The most recently created screen, reachable from other classes through the two getters
	 * below; onDestroy clears it only while it still points at this object.
	 */
	static PostDetailV2Activity instance ;
	/**
	 * Returns the same object as getInstance_2, typed as the base activity for callers that only
	 * need MyBaseActivity.
	 */
	public static MyBaseActivity getInstance(){
		return getInstance_2();
	}
	
	public static PostDetailV2Activity getInstance_2(){
		return instance;
	}
	
	int selfWidth;
	int selfHeight;
	
	/**
	 * Post data behind every view here. PostDetailHandler and RefreshPostHandler replace it
	 * wholesale and then rerun initView, so no view keeps its own copy of these values.
	 */
	private Map<String, Object> map;
	Activity activity;
	DisplayImageOptions options,options2;
	/**
	 * One share controller per screen; handle_share configures it and opens its panel.
	 */
	final UMSocialService mController = UMServiceFactory
	.getUMSocialService("com.umeng.share");
	Context mycontext = this;
	int screenWidth;
	Comment_PopupWindow menuWindow; 
	/**
	 * Set by a label tap just before LabelThread starts; LabelThread sends labelid as the search
	 * keyword, and LabelHandler forwards both values to LabelActivity.
	 */
	String labelid = "",labelname="";
	String content,shopid,foodid;
	String sharetitle="",sharecontent = "",sharepicurl = "",shareurl = "";

	/**
	 * The worker Runnables read these fields, not the map, so each click handler copies the
	 * current ids out of map immediately before it starts its thread.
	 */
	String typeid,classid,itemid,remid,userid,itemmid;
	
	/**
	 * page and the two flags are changed together: GetDataTask sets append mode and moves to the
	 * next page, while CommentHandler sets new mode and goes back to page 1.
	 */
	int page=1,pagesize=20;  
	List<Map<String, Object>> items;
	PostCommentAdapter adapter;
	boolean isListviewNew;
	boolean isListviewAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail_v2);
		instance=this;
		activity = this;
		// Options for post pictures: chi_big stands in for an empty URL or a failed load, and
		// results are cached in memory and on disc.
		this.options=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.chi_big)
		.showImageOnFail(R.drawable.chi_big)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		// Options for the avatar. resetViewBeforeLoading clears iv_logo before each load, so when
		// initView reruns the old face does not stay visible while the new one downloads.
		this.options2=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_user)
		.showImageOnFail(R.drawable.default_user)
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.build();
		// initView dereferences this map right away, so the caller must store the post in
		// DataCenter before it starts this screen.
		map = DataCenter.getInstance().getPostMap();
		screenWidth=PostMainActivity.getScreenWidth(activity);
		// findView must come first, because initView only fills and wires the views that findView
		// looked up.
		findView();
		initView();
	}

	@Override
	public void onDestroy()
	{
		// Checking identity means an older screen destroyed after a newer one was created does not
		// wipe the newer reference.
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}
	
	private View headview;
	private ImageView iv_logo,iv_location,iv_fav;
	private TextView tv_name,tv_follow,tv_followed,tv_distance,tv_dian;
	private TextView tv_content,tv_post_time,tv_comment_count;
	private TextView tv_fav_count;
	private LinearLayout ll_detail,ll_story,ll_fav,ll_share,ll_chidan,ll_lable,ll_pics;
	private ImageView iv_cover;
	private TextView tv_title,tv_1,tv_2;
	
	private RelativeLayout rl_chidan;
	private TextView tv_chidan,tv_chidan1;

	private PullToRefreshListView lv_comment;
	private RelativeLayout rl_comment;
	
	private ScrollImage scrollImage;
	
	private void findView(){
		// The header is inflated by itself and added to the list as a header view, so it scrolls
		// together with the comments. Its children are looked up on headview, while the bottom bar
		// views further down come from the activity layout.
		headview = LayoutInflater.from(mycontext).inflate(R.layout.post_detail_head_v2, null);
		ll_lable =  (LinearLayout) headview.findViewById(R.id.ll_lable);
		iv_logo=(ImageView) headview.findViewById(R.id.iv_logo);
		tv_name = (TextView) headview.findViewById(R.id.tv_name);
		tv_follow = (TextView) headview.findViewById(R.id.tv_follow);
		tv_followed = (TextView) headview.findViewById(R.id.tv_followed);
		tv_distance = (TextView) headview.findViewById(R.id.tv_distance);
		iv_location = (ImageView) headview.findViewById(R.id.iv_location);
		ll_detail = (LinearLayout)headview.findViewById(R.id.ll_detail);
		tv_content = (TextView) headview.findViewById(R.id.tv_content);
		scrollImage = (ScrollImage) headview.findViewById(R.id.simage);
		ll_story = (LinearLayout)headview.findViewById(R.id.ll_story);
		ll_pics =  (LinearLayout) headview.findViewById(R.id.ll_pics);
		iv_cover =  (ImageView) headview.findViewById(R.id.iv_cover);
		tv_title =  (TextView) headview.findViewById(R.id.tv_title); 
		tv_1 =  (TextView) headview.findViewById(R.id.tv_1); 
		tv_2 =  (TextView) headview.findViewById(R.id.tv_2); 
		tv_post_time = (TextView) headview.findViewById(R.id.tv_post_time);
		tv_comment_count = (TextView) headview.findViewById(R.id.tv_comment_count);
		lv_comment= (PullToRefreshListView) findViewById(R.id.lv_comment);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		View view = new View(mycontext);
		view.setBackgroundColor(Color.parseColor("#F1EFEF"));
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,1);
		view.setLayoutParams(param);
		// Added here, before initView calls setAdapter, because older ListView versions accept
		// header views only before an adapter is set.
		lv_comment.getRefreshableView().addHeaderView(headview);
		
		tv_fav_count = (TextView) findViewById(R.id.tv_fav_count);
		iv_fav = (ImageView) findViewById(R.id.iv_fav);
		ll_fav = (LinearLayout) findViewById(R.id.ll_fav);
		ll_chidan = (LinearLayout) findViewById(R.id.ll_chidan);
		rl_chidan = (RelativeLayout) findViewById(R.id.rl_chidan);
		tv_chidan = (TextView) findViewById(R.id.tv_chidan);
		tv_chidan1 = (TextView) findViewById(R.id.tv_chidan1);
		tv_dian = (TextView) findViewById(R.id.tv_dian);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
	}
	
	private void initView()
	{

		// No divider is drawn between the header and the first comment.
		lv_comment.getRefreshableView().setHeaderDividersEnabled(false);
        // Both branches stamp the current date and time into the loading label and start
        // GetDataTask. They differ only in the label prefix, which depends on
        // lv_comment.isScrollingUp.
        lv_comment.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mycontext, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                        | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	            if (!lv_comment.isScrollingUp()) {
	            	lv_comment.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
	            	lv_comment.getLoadingLayoutProxy().setPullLabel("拉动刷新");
	            	lv_comment.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
	            	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+label);
	                new GetDataTask().execute();
	            } else {
	            	lv_comment.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
	            	lv_comment.getLoadingLayoutProxy().setPullLabel("拉动刷新");
	            	lv_comment.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
	            	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:"+label);
	                new GetDataTask().execute();
	            }
			}
		});
        // With the mode set to DISABLED, pull gestures do nothing, so the listener above stays
        // idle while this mode holds.
        lv_comment.setMode(Mode.DISABLED);

		// The ids are taken as strings through api.formatId. The worker threads send these fields,
		// and rl_comment, ll_fav and the follow buttons copy them again before they act.
		itemid = api.formatId(""+map.get("id"));  
		typeid = api.formatId(""+map.get("typeid"));
		classid = api.formatId(""+map.get("classid"));
		userid = api.formatId(""+map.get("mid"));
		sharetitle = api.formatId(""+map.get("title"));
		sharecontent = api.formatId(""+map.get("content"));
		// The author viewing their own post gets tv_dian, which opens the share/delete popup.
		// Anyone else gets the plain share button instead.
		if(userid.equals(UserInstance.session_mid))
		{
			tv_dian.setVisibility(View.VISIBLE);
			ll_share.setVisibility(View.GONE);
		}
		else
		{
			tv_dian.setVisibility(View.GONE);
			ll_share.setVisibility(View.VISIBLE);
		}
		tv_dian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				initPopWindow();
			}
		});
		
		
		// The comments embedded in the post seed the list, and a missing list becomes an empty one
		// so the adapter always gets a list. The adapter also receives this activity and the
		// post's ids.
		items = (List<Map<String, Object>>) map.get("review");
		if(items==null){
			items=new ArrayList<Map<String,Object>>();
		}
		adapter = new PostCommentAdapter(this,items,this,itemid,classid,typeid);
		lv_comment.setAdapter(adapter);

		// Only attachments with a non-empty full_attachment are kept. strurllist and shownlist are
		// filled in step, so index i means the same picture in both and in adlist below. The share
		// image is always the first attachment, whether or not it is empty.
		final List<Map<String, Object>> urllist = (List<Map<String, Object>>) map.get("attach");
		final List<String> strurllist = new ArrayList<String>();
		final List<Map<String, Object>> shownlist = new ArrayList<Map<String, Object>>();
		if(urllist.size()>0){
			sharepicurl =""+urllist.get(0).get("full_attachment");

			for (int i = 0; i < urllist.size(); i++) {
				if(!(""+urllist.get(i).get("full_attachment")).equals("")){
					strurllist.add(""+urllist.get(i).get("full_attachment"));
					shownlist.add(urllist.get(i));
				}
			}
		}
		List<String> adlist=new ArrayList<String>();
		adlist.addAll(strurllist);
		
		ArrayList<ImageView> listBitmap=new ArrayList<ImageView>();
		ArrayList<RelativeLayout> listRl = new ArrayList<RelativeLayout>();
		// A tap opens the full-screen viewer at the carousel's current page with the filtered URL
		// list, which is in the same order as the pages.
		scrollImage.setClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				imageBrower(scrollImage.getPosition(), strurllist.toArray(new String[strurllist.size()]));
				
			}
		});
		for (int i=0;i<adlist.size();i++) {
			ImageView iv = new ImageView(activity);
			LayoutParams lp = new ViewGroup.LayoutParams(
					new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			final int iwidth = Integer.parseInt(api.formatId("" + shownlist.get(i).get("width")));
			final int iheight1 = Integer.parseInt(api.formatId("" + shownlist.get(i).get("height")));
			// Height scales to the screen width while keeping the aspect ratio. For example, with
			// screenWidth 1080 and a 800x600 picture, iheight = 1080*600/800 = 810. A zero width
			// falls back to WRAP_CONTENT and leaves iheight at 0.
			int iheight = iwidth != 0 ? screenWidth * iheight1 / iwidth : 0;
			lp.height = iwidth != 0 ? iheight : ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.width=screenWidth;
			iv.setLayoutParams(lp);
			iv.setMaxWidth(screenWidth);
			iv.setMaxHeight(screenWidth*10);
			iv.setAdjustViewBounds(true);
			// Pictures wider than the screen are drawn from the top-left with FIT_START; narrower
			// ones fill the box with CENTER_CROP.
			if (iwidth > screenWidth){
				iv.setScaleType(ScaleType.FIT_START);
			}else{
				iv.setScaleType(ScaleType.CENTER_CROP);
			}

			String url=adlist.get(i);
			ImageLoader.getInstance().displayImage(url,iv,options);
			RelativeLayout rl = new RelativeLayout(mycontext);
			rl.addView(iv);

			// The cast sits inside a try so that a mark value that is not a list leaves marks
			// null, and the picture then shows with no marks.
			List<Map<String, Object>> marks = null;
			try {
				marks = (List<Map<String, Object>>) shownlist.get(i).get("mark");
			} catch (Exception e) {
			}

			if(marks!=null && marks.size()>0){
				for (int j = 0; j < marks.size(); j++) {
					final Map<String, Object> mark = marks.get(j);
					// Each mark stays INVISIBLE until the delayed Runnable has its measured size
					// and has placed it, so it never flashes at 0,0.
					final LabelLayout ll = new LabelLayout(mycontext, null);
					String markContent = api.formatId(""+mark.get("content"));
					ll.setLabelText(markContent);
					ll.setVisibility(View.INVISIBLE);
					
					// place the label once it has been measured
					ll.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							float x = Float.parseFloat(""+mark.get("posx"));
							float y = Float.parseFloat(""+mark.get("posy"));
							// posx and posy are fractions of the picture's width and height. The
							// label shifts 14.5dp left of the point and is centred on it
							// vertically. For example, with screenWidth 1080, iheight 810, posy
							// 0.5 and a 40px label, y = 405-20 = 385. The clamps keep it inside
							// the picture: with a 200px label, x stops at 879 and y at 770.
							x = ((float) screenWidth) * x - Utils.dip2px(mycontext,14.5f);
							y = iheight * y - ((float) ll.getHeight()) / 2.0f;
							if ( x > screenWidth - 1 - ll.getMeasuredWidth())
								x = screenWidth - 1 - ll.getMeasuredWidth();
							if ( y > iheight - ll.getMeasuredHeight())
								y = iheight - ll.getMeasuredHeight();
							ll.setX(x);
							ll.setY(y);
							ll.setVisibility(View.VISIBLE);
							Log.d("result", "labellayout width = "+ll.getWidth()+" , height = "+ll.getHeight()+" widthtext = "+ll.getTextWidth()+" , heighttext = "+ll.getTextHeight()+" x = "+x+ " , y = "+y);
						}
					}, 300);
					
					// The RelativeLayout stacks the picture and its marks, and setX/setY then move
					// each mark freely over the image.
					rl.addView(ll);
				}
			}
			listBitmap.add(iv);
			listRl.add(rl);
		}
		// The carousel gets the wrappers, not the bare ImageViews, so the marks scroll along with
		// their picture.
		scrollImage.setBitmapList(listRl);
		adlist.clear();
		adlist.add("红烧肉");
		adlist.add("佛跳墙");
		adlist.add("糖醋排骨");
		adlist.add("麻辣香锅");
		adlist.add("可乐鸡翅");
		List<Map<String, Object>> labels = null;
		try {
			// The cast is wrapped the same way as the marks: a label value that is not a list
			// leaves labels null, and the label row is hidden.
			labels = (List<Map<String, Object>>) map.get("label");
		} catch (Exception e) {
		}
		// Cleared first because initView runs again after each refresh, and the pills would
		// otherwise be added twice.
		ll_lable.removeAllViews();
		if(labels!=null){
			for (int i = 0; i < labels.size(); i++) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.post_lable_v2, null);
				ImageView iv_left = (ImageView) layout.findViewById(R.id.iv_left);
				ImageView iv_right = (ImageView) layout.findViewById(R.id.iv_right);
				TextView tv_lablename = (TextView) layout.findViewById(R.id.tv_lablename);
				final String curname = ""+labels.get(i).get("label_name");
				final String curid = ""+labels.get(i).get("label_id");
				tv_lablename.setText(curname);
				// Only the first pill gets a rounded left end and only the last gets a rounded
				// right end; a single label is both, so it gets both.
				if(i ==0){
					iv_left.setImageResource(R.drawable.half_circle_left);
				}
				if(i == labels.size()-1){
					iv_right.setImageResource(R.drawable.half_circle_right);
				}
				// A tap records which label was chosen, shows the loading dialog and searches
				// posts by that label. LabelHandler dismisses the dialog.
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						labelid = curid;
						labelname  = curname;
						LoadDialog.show(activity);
						new Thread(new LabelThread()).start();
					}
				});
				ll_lable.addView(layout);
			}
		}else{
			ll_lable.setVisibility(View.GONE);
		}
		// A missing or empty face URL shows default_user directly instead of going through the
		// loader.
		String url=""+map.get("face");
		if(url!=null && !(url.equals(""))){
			ImageLoader.getInstance().displayImage(url,iv_logo,options2);
		}else{
			iv_logo.setImageResource(R.drawable.default_user);
		}
		tv_name.setText("" + map.get("nick"));
		String lng=""+map.get("lng");
		String lat=""+map.get("lat");
		// When Utils.distance yields an empty result, the location icon and text are hidden;
		// otherwise the value is shown with a km suffix.
		String distance=Utils.distance(lat,lng);
		if (distance == "")
		{
			iv_location.setVisibility(View.GONE);
			tv_distance.setVisibility(View.GONE);
		} else 
		{
			iv_location.setVisibility(View.VISIBLE);
			tv_distance.setVisibility(View.VISIBLE);
			tv_distance.setText(distance + "km");
		}
		String content=""+map.get("content");
		if(content.length()>0)
		{
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText("" + map.get("content"));
		}
		else
		{
			tv_content.setVisibility(View.GONE);
		}

		
		String addtime;
		// Checked explicitly because ""+null would give the text "null", while getStandardDate
		// should receive an empty string for a missing time.
		if(map.get("addtime")==null){
			addtime = "";
		}else{
			addtime=""+map.get("addtime");
		}
		String s = Utils.getStandardDate(addtime);
		// An empty formatted time hides the row rather than leaving a blank line.
		if(s.equals("")){
			tv_post_time.setVisibility(View.GONE);
		}else{
			tv_post_time.setVisibility(View.VISIBLE);
			tv_post_time.setText(Utils.getStandardDate(addtime));
		}
		String reviewnum=api.formatId(""+map.get("reviewnum"));
		tv_comment_count.setText("评论("+reviewnum+")");
		// A guest is sent to login. Otherwise the ids are refreshed, remid is set to "0", shopid
		// and foodid are captured for CommentThread, and the comment box opens at the bottom, with
		// itemsOnClick handling its send button.
		rl_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (UserInstance.user_id.length() == 0)
				{
					ChangeActivityFunc.enter_activity_slide(PostDetailV2Activity.this, ActivityLogin.class);
				}
				else
				{
					typeid = api.formatId(""+map.get("typeid"));
					itemid = api.formatId(""+map.get("id"));
					classid = api.formatId(""+map.get("classid"));
					remid = "0";
					shopid = api.formatId(""+map.get("shopid"));
					foodid = api.formatId(""+map.get("foodid"));
					menuWindow = new Comment_PopupWindow(activity, itemsOnClick);
					menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
					menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					menuWindow.showAtLocation(rl_comment, Gravity.BOTTOM|Gravity.CENTER, 0, 0);
				}
			}
		});
		// Only "1" counts as already following; any other value shows the follow button.
		String isfollow=api.formatId(""+map.get("isfollow"));
		if(isfollow.equals("1")){
			tv_follow.setVisibility(View.GONE);
			tv_followed.setVisibility(View.VISIBLE);
		}else{
			tv_followed.setVisibility(View.GONE);
			tv_follow.setVisibility(View.VISIBLE);
		}

		tv_fav_count.setText(api.formatId(""+map.get("love")));

		String islove=api.formatId(""+map.get("islove"));

		if(islove.equals("1")){
			iv_fav.setImageResource(R.drawable.parise__red_v2);
		}else{
			iv_fav.setImageResource(R.drawable.parise_v2);
		}

		// When iseatbill is "1" the button turns gray with the tv_chidan1 text. Any other value
		// shows the red selector with tv_chidan.
		String iseatbill=api.formatId(""+map.get("iseatbill"));
		if(iseatbill.equals("1")){
			rl_chidan.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gray_btn_selector));
			tv_chidan1.setVisibility(View.VISIBLE);
			tv_chidan.setVisibility(View.GONE);
		}else{
			tv_chidan1.setVisibility(View.GONE);
			tv_chidan.setVisibility(View.VISIBLE);
			rl_chidan.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.red_btn_selector));
		}
		// The like state is read from map at click time, so after RefreshPostHandler swaps the map
		// the next tap toggles the right way. "0" likes and any other value cancels. Each branch
		// ends with a refresh of the post.
		ll_fav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(UserInstance.user_id.length()<=0){
					ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
				}else{
					String islove=api.formatId(""+map.get("islove"));

					typeid=api.formatId(""+map.get("typeid"));
					itemid=api.formatId(""+map.get("id"));
					itemmid=api.formatId(""+map.get("mid"));
					if(islove.equals("0")){
						new Thread(new ZanThread()).start();
					}else{
						new Thread(new CancelZanThread()).start();
					}
				}
			}
		});
		// Same toggle pattern as the like button, keyed on iseatbill: "0" adds through
		// ChiDanThread, and anything else removes through CancelChiDanThread.
		ll_chidan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(UserInstance.user_id.length()<=0){
					ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
				}else{
					String iseatbill=api.formatId(""+map.get("iseatbill"));

					typeid=api.formatId(""+map.get("typeid"));
					itemid=api.formatId(""+map.get("id"));
					itemmid=api.formatId(""+map.get("mid"));
					if(iseatbill.equals("0")){
						new Thread(new ChiDanThread()).start();
					}else{
						new Thread(new CancelChiDanThread()).start();
					}
				}
			}
		});
		// Both follow buttons act on the post author's mid, copied into userid right before the
		// thread starts.
		tv_follow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(UserInstance.user_id.length()<=0){
					ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
				}else{
					userid = api.formatId(""+map.get("mid"));
					new Thread(new FollowThread()).start();
				}
			}
		});
		tv_followed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(UserInstance.user_id.length()<=0){
					ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
				}else{
					userid = api.formatId(""+map.get("mid"));
					new Thread(new UnFollowThread()).start();
				}
			}
		});
		
		// gid "2" swaps the plain detail block for the story layout that initStory builds. Any
		// other value keeps the detail block.
		String gid = api.formatId(""+map.get("gid"));
		if(gid.equals("2")){
			ll_detail.setVisibility(View.GONE);
			ll_story.setVisibility(View.VISIBLE);
			initStory();
		}else{
			ll_detail.setVisibility(View.VISIBLE);
			ll_story.setVisibility(View.GONE);
		}
	}
	
	private PopupWindow popupWindow;
	/**
	 * Builds the owner's menu under tv_dian. It is 90dp wide and shifted 70dp left, so it opens
	 * toward the screen's inner side instead of running past the right edge.
	 */
	private void initPopWindow(){
		// 获取LayoutInflater实例
		View popView = LayoutInflater.from(mycontext).inflate(R.layout.friendinfo_popup, null);
		int popupWidth =Utils.dip2px(mycontext, 90);
		int w2=Utils.dip2px(mycontext, 10);
		int xOffset=Utils.dip2px(mycontext, -70);
		this.popupWindow = new PopupWindow(popView,popupWidth,LayoutParams.WRAP_CONTENT);
		// A background drawable is set because PopupWindow needs one on older platform versions to
		// close on an outside touch or the back key.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置popWindow弹出窗体可获取焦点
		this.popupWindow.setFocusable(true);
		this.popupWindow.setAnimationStyle(R.style.AnimUp);
		TextView tv_share = (TextView) popView.findViewById(R.id.tv_add);
		TextView tv_delete =(TextView)  popView.findViewById(R.id.tv_kit);
		TextView tv_eat =(TextView)  popView.findViewById(R.id.tv_eat);
		View v1 =(View)  popView.findViewById(R.id.v1);
		View v2 =(View)  popView.findViewById(R.id.v2);
		// The shared friendinfo_popup layout is reused: tv_add becomes share and tv_kit becomes
		// delete, while tv_eat and its divider v2 are hidden, leaving two entries.
		tv_share.setText("分享");
		tv_delete.setText("删除");

		tv_eat.setVisibility(View.GONE);
		v2.setVisibility(View.GONE);
		
		this.popupWindow.showAsDropDown(findViewById(R.id.tv_dian),xOffset,0);  

		// Touching the popup's root dismisses it and clears the field. Returning false leaves the
		// event unconsumed.
		popView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				if (popupWindow != null && popupWindow.isShowing())
				{
					// 销毁弹出框
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		tv_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				handle_share(null);
				popupWindow.dismiss();
			}
		});
		tv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				handle_delete(null);
				popupWindow.dismiss();
			}
		});
	}

	
	//点击查看大图
	private void imageBrower(int position, String[] urls) {
		// The viewer receives the URL array and the starting index under the keys image_urls and
		// image_index.
		Intent intent = new Intent(mycontext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mycontext.startActivity(intent);
	}
	
	/**
	 * The view argument is not read; the popup calls this with null. An empty title gets a
	 * default, the link is built from itemid, and the RENREN and DOUBAN platforms are removed from
	 * the panel before it opens.
	 */
	public void handle_share(View view)
	{
		if(sharetitle.equals("")){
			sharetitle="贪吃App，你的美食厨房";
		}
		shareurl="http://www.foodapp.example/wap/friendzone/info/id/"+itemid;
		Utils.share(this, mController,shareurl, sharepicurl, sharetitle, sharecontent);
		mController
				.getConfig()
				.removePlatform(SHARE_MEDIA.RENREN,  SHARE_MEDIA.DOUBAN);
		mController.openShare(this, false);
	}
	/**
	 * The ids are copied fresh from map before the confirmation dialog, because DeleteThread reads
	 * the fields.
	 */
	public void handle_delete(View view)
	{
		itemid=api.formatId(""+map.get("id"));
		itemmid=api.formatId(""+map.get("mid"));
		DeletePost();
	}
	
	
	/**
	 * Builds the story layout: a cover from the first attachment, a title and a meta line, then
	 * one block per artinfo entry with its own text, meta line and picture carousel. ll_pics is
	 * cleared first so a rerun of initView does not stack the blocks twice.
	 */
	private void initStory(){
		ll_pics.removeAllViews();
		List<Map<String, Object>> urllist = (List<Map<String, Object>>) map.get("attach");
		if(urllist!=null && urllist.size()>0){
			Map<String, Object> attach = urllist.get(0);
			String url=""+attach.get("full_attachment");
			if(!url.equals("")){
				LayoutParams lp = new RelativeLayout.LayoutParams(
						new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Same aspect scaling as the carousel; for example, 1080 wide and a 1200x900 cover
				// give 1080*900/1200 = 810. A zero width leaves iv_cover's layout as it is.
				int iwidth = Integer.parseInt( api.formatId(""+attach.get("width")));
				int iheight = Integer.parseInt( api.formatId(""+attach.get("height")));
				if(iwidth!=0){
					lp.height = screenWidth*iheight/iwidth;
					lp.width = screenWidth;
					iv_cover.getLayoutParams().width = lp.width;
					iv_cover.getLayoutParams().height = lp.height;
					iv_cover.requestLayout();
				}
				ImageLoader.getInstance().displayImage(url, iv_cover, options);
				// A tap on the cover opens the viewer with that single URL at index 0.
				final ArrayList<String> coverUrls = new ArrayList<String>();
				coverUrls.add(url);
				iv_cover.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						imageBrower(0, coverUrls.toArray(new String[1]));
					}
				});
			}
		}
		String content=""+map.get("content");
		tv_title.setText(content);
		tv_1.setText(""+map.get("title"));
		String stringtv2="";
		List<String> ls=new ArrayList<String>();
		String attachtime = ""+map.get("attachtime");
		if(!attachtime.equals("")){
			// Only the first ten characters of the time text are kept; an empty value is skipped
			// so substring is never called on it.
			attachtime = attachtime.substring(0,10);
		}

		String address = ""+map.get("address");
		String shopname = ""+map.get("name");
		if(!attachtime.equals("")){
			ls.add(attachtime);
		}
		if(!address.equals("")){
			ls.add(address);
		}
		if(!shopname.equals("")){
			ls.add(shopname);
		}
		// Non-empty parts are joined with " / ", so time, address and shop give "T / A / S", and
		// an empty address gives "T / S".
		for (int i = 0; i < ls.size(); i++) {
			if(i!=0){
				stringtv2=stringtv2+" / "+ls.get(i);
			}else{
				stringtv2=ls.get(i);
			}
		}
		
		tv_2.setText(stringtv2);
		final List<Map<String, Object>> artinfolist = (List<Map<String, Object>>) map.get("artinfo");
		if(artinfolist!=null && artinfolist.size()>0){
			for (int i = 0; i < artinfolist.size(); i++) {
				View view = LayoutInflater.from(mycontext).inflate(R.layout.post_store_item_v2, null);
				final ScrollImage simage = (ScrollImage) view.findViewById(R.id.simage);
				
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
				TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
				
				Map<String, Object> artinfo = artinfolist.get(i);
				// item_attach is read as a list, and the item text fields are cast straight to
				// String, so each artinfo entry must carry all of them.
				final List<Map<String, Object>> item_attach = (List<Map<String, Object>>) artinfo.get("item_attach");
				String item_content = (String) artinfo.get("item_content");
				String item_addtime = (String) artinfo.get("item_addtime");
				if(!item_addtime.equals("")){
					item_addtime = item_addtime.substring(0,10);
				}
				String item_address = (String) artinfo.get("item_address");
				String item_shop = (String) artinfo.get("item_shopname");
				
				if(item_content.equals("")){
					tv_content.setVisibility(View.GONE);
				}else{
					tv_content.setText(item_content);
				}
				
				String item_stringtv2="";
				List<String> item_ls=new ArrayList<String>();
				if(!item_addtime.equals("")){
					item_ls.add(item_addtime);
				}
				if(!item_address.equals("")){
					item_ls.add(item_address);
				}
				if(!item_shop.equals("")){
					item_ls.add(item_shop);
				}
				for (int a = 0; a < item_ls.size(); a++) {
					if(a!=0){
						item_stringtv2=item_stringtv2+" / "+item_ls.get(a);
					}else{
						item_stringtv2=item_ls.get(a);
					}
				}
				
				if(item_stringtv2.equals("")){
					tv_info.setVisibility(View.GONE);
				}else{
					tv_info.setText(item_stringtv2);
				}
				
				
				ArrayList<RelativeLayout> listRl = new ArrayList<RelativeLayout>();
				// Every attachment URL goes in, empty ones included, so the viewer's index matches
				// the carousel page that was tapped.
				final List<String> strurllist = new ArrayList<String>();
				for (int j = 0; j < item_attach.size(); j++) {
					strurllist.add(""+item_attach.get(j).get("full_attachment"));
				}
				simage.setClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						imageBrower(simage.getPosition(), strurllist.toArray(new String[strurllist.size()]));

					}
				});
				
				for (int j = 0; j < item_attach.size(); j++) {
					ImageView iv = new ImageView(activity);

					LayoutParams lp = new ViewGroup.LayoutParams(
							new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
					int iwidth = Integer.parseInt(api.formatId("" + item_attach.get(j).get("width")));
					int iheight = Integer.parseInt(api.formatId("" + item_attach.get(j).get("height")));
					// The height is computed once into a final local so the delayed mark Runnable
					// below can use it. It is 0 when the width is 0.
					final int newheight = iwidth != 0 ? screenWidth * iheight / iwidth : 0;
					if(iwidth!=0){
						lp.height = screenWidth * iheight / iwidth;
						lp.width = screenWidth;
						iv.setLayoutParams(lp);
					}
					iv.setMaxWidth(screenWidth);
					iv.setMaxHeight(screenWidth * 10);
					iv.setAdjustViewBounds(true);
					if (iwidth > screenWidth)
					{
						iv.setScaleType(ScaleType.FIT_START);
					} else
					{
						iv.setScaleType(ScaleType.FIT_START);
					}
					
					String uurl=""+item_attach.get(j).get("full_attachment");
					// An empty URL gets chi_big as a background instead of a load request.
					if(uurl.equals("")){
						iv.setBackgroundResource(R.drawable.chi_big);
					}else{
						ImageLoader.getInstance().displayImage(uurl,iv,options);
					}
					RelativeLayout rl = new RelativeLayout(mycontext);
					rl.addView(iv);

					List<Map<String, Object>> marks = null;
					try {
						marks = (List<Map<String, Object>>) item_attach.get(j).get("mark");
					} catch (Exception e) {
					}

					if(marks!=null && marks.size()>0){
						for (int k = 0; k < marks.size(); k++) {
							final Map<String, Object> mark = marks.get(k);
							final LabelLayout ll = new LabelLayout(mycontext, null);
							String markContent = api.formatId(""+mark.get("content"));
							ll.setLabelText(markContent);
							ll.setVisibility(View.INVISIBLE);
							ll.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									float x = Float.parseFloat(""+mark.get("posx"));
									float y = Float.parseFloat(""+mark.get("posy"));
									x = ((float) screenWidth) * x - Utils.dip2px(mycontext,14.5f);
									// Same placement and clamping as the main carousel, measured
									// against this picture's newheight.
									y = newheight * y - ((float) ll.getHeight()) / 2.0f;
									if ( x > screenWidth - 1 - ll.getMeasuredWidth())
										x = screenWidth - 1 - ll.getMeasuredWidth();
									if ( y > newheight - ll.getMeasuredHeight())
										y = newheight - ll.getMeasuredHeight();
									ll.setX(x);
									ll.setY(y);
									ll.setVisibility(View.VISIBLE);
									
								}
							}, 300);
							rl.addView(ll);
						}
					}
					listRl.add(rl);
				}
				simage.setBitmapList(listRl);
				ll_pics.addView(view);
			}
		}
	}
	
	/**
	 * Starts PostDetailThread on a new thread; it is the reload entry point used by CommentHandler
	 * and GetDataTask.
	 */
	public void refreshData(){
		new Thread(new PostDetailThread()).start();
	}
	
	/**
	 * Ends the pull-to-refresh animation and the loading dialog first, so both close whatever the
	 * outcome. On success the new map goes to DataCenter and to map, and initView redraws
	 * everything.
	 */
	Handler PostDetailHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (lv_comment != null)
				{
					lv_comment.onRefreshComplete();
				}
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setPostMap(friendMap);
					map = friendMap;
					initView();
				} else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					Log.e("PostDetailV2Activity", "reload failed", e);
					// When what is 0 the network error text was already shown above, and parsing
					// it as JSON is what threw, so the second toast is suppressed.
					if (msg.what != 0)
						toast("加载失败，请稍后重试");
				}
			}
		}
	};
	
	/**
	 * After a comment posts successfully, paging goes back to page 1 in new mode and the post is
	 * reloaded, so the new comment appears.
	 */
	Handler CommentHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					isListviewNew = true;
					isListviewAdd = false;
					page = 1;
					refreshData();
				} else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Code 40008 shows the server message, and 40007 is passed over silently. Any other code opens
	 * LabelActivity with the returned list under DATA when the reply succeeds, and toasts the
	 * message otherwise.
	 */
	Handler HomeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008"))
				{
					toast(cr.getMessage());
				} else if (!cr.getCode().equals("40007"))
				{
					if (cr.getSuccess().equals("true"))
					{
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", (ArrayList<Map<String, Object>>) cr.getData());
						ChangeActivityFunc.enter_activity_slide(activity, LabelActivity.class, bu);
					} else
					{
						toast(cr.getMessage());
					}
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Requests the first page of 20 from home.php with iscmt=1. Session credentials are added only
	 * when a user is logged in.
	 */
	class HomeThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				String method = "home.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0)
				{
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("iscmt", "1");
				params.put("page", "1");
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				HomeHandler.sendMessage(message);
			} catch (Exception e)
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
	 * Same code handling as HomeHandler, but it also passes the tapped label's id and name to
	 * LabelActivity under ID and NAME.
	 */
	Handler LabelHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008"))
				{
					toast(cr.getMessage());
				} else if (!cr.getCode().equals("40007"))
				{
					if (cr.getSuccess().equals("true"))
					{
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", (ArrayList<Map<String, Object>>) cr.getData());
						bu.putString("ID", labelid);
						bu.putString("NAME", labelname);
						ChangeActivityFunc.enter_activity_slide(activity, LabelActivity.class, bu);
					} else
					{
						toast(cr.getMessage());
					}
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Searches friendzone_search.php with the label id as keyword, first page of 20. The
	 * credentials are sent even for a guest.
	 */
	class LabelThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				String method = "friendzone_search.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("keyword", labelid);
				params.put("page", "1");
				params.put("pagesize", "20");
				
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				LabelHandler.sendMessage(message);
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				LabelHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * On success the post is fetched again so the count and icon reflect the server. Code 30011
	 * opens the login screen, and any other failure shows the server message.
	 */
	Handler ZanHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();
				}else{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Sends action flove for the post id and its author's mid. On an exception the handler gets
	 * what=0 with the internet_fault text.
	 */
	class ZanThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "flove");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ZanHandler.sendMessage(message);
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}
		}
	}
	
	Handler CancelZanHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					new Thread(new RefreshPostThread()).start();
				} else
				{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}	
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Same request as ZanThread with action cancel_flove.
	 */
	class CancelZanThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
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
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Fetches the current post by typeid and itemid from friendzone_detail.php. Every toggle and
	 * follow handler uses it to pull the updated state.
	 */
	class RefreshPostThread implements Runnable{

		@Override
		public void run() {
			try
			{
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
				RefreshPostHandler.sendMessage(message);
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			}
		}
		
	}
	
	/**
	 * map and DataCenter are updated before PostMainActivity.motifyItem, so the list screen and
	 * any later reader see the same map. initView then redraws this screen from it.
	 */
	Handler RefreshPostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					map = friendMap;
					DataCenter.getInstance().setPostMap(friendMap);
					PostMainActivity.motifyItem(itemid, map);
					initView();
				} else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};	
	
	/**
	 * The comment box is dismissed before the text is read. The emptiness check and CommentThread
	 * both use the trimmed text.
	 */
	private OnClickListener itemsOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			menuWindow.dismiss();
			switch (v.getId())
			{
				case R.id.bn_send:
					content = menuWindow.getEt_comment().getText().toString();
					if (content.trim().equals(""))
					{
						toast("请输入评论！");
					} else
					{
						new Thread(new CommentThread()).start();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Posts the comment against classid and itemid with remid from the comment click and fromid 3.
	 * The text is read again from the box, trimmed and URL-encoded.
	 */
	class CommentThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				String method = "friendreview_post.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("classid", classid);
				params.put("reid", itemid);
				params.put("remid", remid);
				params.put("fromid", "3");
				params.put("content", URLEncoder.encode(menuWindow.getEt_comment().getText().toString().trim()));
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				// shopid and foodid are assigned only in the rl_comment listener, which is also
				// the only place menuWindow is created. A "0" value means the parameter is left
				// out.
				if (!shopid.equals("0")){
					params.put("shopid", shopid);
				}
				if (!foodid.equals("0")){
					params.put("foodid", foodid);
				}
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CommentHandler.sendMessage(message);
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CommentHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Same outcome handling as ZanHandler: refresh on success, login on code 30011, server message
	 * otherwise.
	 */
	Handler FollowHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					new Thread(new RefreshPostThread()).start();
				} else
				{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Sends followmember to memberop.php with the author's mid as itemid.
	 */
	class FollowThread implements Runnable
	{
		@Override
		public void run()
		{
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
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				FollowHandler.sendMessage(message);
			}
		}
	}
	
	Handler UnFollowHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					new Thread(new RefreshPostThread()).start();
				} else
				{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Sends del_followmember with the same author id.
	 */
	class UnFollowThread implements Runnable
	{
		@Override
		public void run()
		{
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
			} catch (Exception e)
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
	
	Handler ChiDanHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					new Thread(new RefreshPostThread()).start();
				} else
				{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}	
				}
			} catch (Exception e) {
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Sends favpost for this post to memberop.php. ChiDanHandler then refreshes the post, which
	 * updates the button state.
	 */
	class ChiDanThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "favpost");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}
		}
	}
	
	Handler CancelChiDanHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true"))
				{
					new Thread(new RefreshPostThread()).start();
				} else
				{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}	
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Sends del_favpost, the reverse of ChiDanThread.
	 */
	class CancelChiDanThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "del_favpost");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Waits one second off the UI thread, ignoring an interruption. onPostExecute then runs on the
	 * UI thread, switches to append mode, moves to the next page and reloads through refreshData.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>
	{
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0)
		{
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list)
		{
			isListviewAdd = true;
			isListviewNew = false;
			page++;
			refreshData();
			super.onPostExecute(list);

		}
	}
	
	/**
	 * On success the screen slides closed, the post is dropped from PostMainActivity's list, and
	 * the server message is shown.
	 */
	Handler DeleteHandler = new Handler(){
		 
		@Override
		public void handleMessage(Message msg){
			try
			{
				LoadDialog.dismiss();
				String getdata = msg
						.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				
				if (cr.getSuccess().equals("true"))
				{
					ChangeActivityFunc.exit_activity_slide(activity);
					PostMainActivity.removeItem(itemid);
					toast(cr.getMessage());
				} else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Sends action delete to friendzone_op.php with the post id and its author's mid.
	 */
	class DeleteThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid",
					UserInstance.session_mid);
				params.put("session_mtoken",
					UserInstance.session_mtoken);
				params.put("action", "delete");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				String ret = api.CallApi(method, params);
				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			} catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Asks for confirmation with a custom two-button dialog. Only the OK button starts
	 * DeleteThread.
	 */
	private void DeletePost(){
		final AlertDialog myDialog=new AlertDialog.Builder(activity).create();   
		myDialog.show();   
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// first shown, which would replace one set earlier.
		myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok).setOnClickListener(new View.OnClickListener()  {   
			@Override   
			public void onClick(View v)  { 
				new Thread(new DeleteThread()).start();
				myDialog.dismiss();
			}   
		});   
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel).setOnClickListener(new View.OnClickListener()  {   
			@Override   
			public void onClick(View v)  {   
				myDialog.dismiss(); 
			}   
		});   
		TextView tv = (TextView)myDialog.getWindow().findViewById(R.id.textView_two_prompt_text);
		tv.setText("确认删除该状态！！！");
	}
	
	
	
}
