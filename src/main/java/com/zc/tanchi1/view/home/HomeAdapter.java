/*
 * Binds a list of home-feed posts, each a map keyed by strings, to list rows, and turns taps on a
 * row into server calls. getView fills a recycled Holder with the poster's details, the time since
 * posting, the distance from the stored location, the post text, the counters, and either an image
 * grid or a linked dish card. A tap copies ids from the row map into shared adapter fields and
 * starts a Runnable on a new thread. That Runnable calls api.CallApi and posts the reply to
 * FZResultHandler, which updates the row or opens another screen. The id fields must be set before
 * the thread starts, because the Runnables read them only when they run; the like Runnables copy
 * the row index when they are constructed.
 */
package com.zc.tanchi1.view.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.android.volley.RequestQueue;
import com.google.gson.reflect.TypeToken;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.StringUtil;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.HomeActivity;
import com.zc.tanchi1.view.MainActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.ActivityFriendzonePersonalInfo;
import com.zc.tanchi1.view.friendzone.ActivityFriendzonePostDetail;
import com.zc.tanchi1.view.shop.DishesDetialActivity;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @className HomeAdapter
 * @packgename com.zc.tanchi1.view.home
 * @description 首页适配器类
 */
public class HomeAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, show toasts and read string resources.
	 */
	private Context context;
	/**
	 * The caller's list is stored, not copied, so FZResultHandler's writes to love and islove
	 * change the caller's maps in place.
	 */
	private List<Map<String, Object>> list;
	String action="";
	/**
	 * Points at the Holder of the row being bound and is reassigned on every getView call.
	 */
	Holder holder = null;
	/**
	 * Shared by avatar and dish-cover loads: caip is shown while loading and on failure, results
	 * are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions options;
	private RequestQueue mQueue;
	/**
	 * Replaced by a new grid adapter each time a row with attachments is bound.
	 */
	private HomeGridAdapter homegdAdapter;
	/**
	 * Written by both dish tap listeners and read by FoodThread when it runs.
	 */
	private String foodid;//菜品id	
	/**
	 * These values are the what codes the Runnables send to FZResultHandler. Each one selects a
	 * single branch, so they must stay distinct.
	 */
	final private int RIEND_LOVE_SUCCESS = 1192227;// 点赞成功
	 final private int CANOT_LOVE_SUCCESS = 1099347;// 取消点赞成功
	 final private int GOEATE_SUCCESS = 83052115;// 首页动态菜品成功后执行信息
	 
	 final private int REVIEW_SUCCESS = 19211091;//获取博文详情成功
	 final private int FRIEND_SPACE_SUCCESS = 305493043;//获取空间资料成功
	final private int INTERNET_FAULT = 19075636;// 网络故障
	

	/**
	 * Position of the row whose like area was tapped last. FriendZan and CancelZanThread copy it
	 * into their own row field when constructed.
	 */
	int index;
	public HomeAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;

		// Built once here because every row's image loads use the same options.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before data arrives.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check is made here; position must be below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Created as a field with the no-argument Handler constructor, so it runs on the Looper of the
	 * thread that constructs the adapter. Every branch reads the reply text from the bundle key
	 * MESSAGE_DATA.
	 */
	Handler FZResultHandler =new Handler(){
		  public void handleMessage(Message msg) {
	        	
	        	switch( msg.what ){

		        case RIEND_LOVE_SUCCESS:
		        	
		        	try{
		        		// The row updated is the one whose like button started this request, carried
		        		// in arg1.
		        		Map<String, Object> map = list.get(msg.arg1);
		        		CommonResponse cr = CommonResponse.getResponseFromJson(msg.getData().getString("MESSAGE_DATA"));
		        		if(!cr.getSuccess().equals("true")) { Toast.makeText(context, cr.getMessage(), 1000).show(); break; }
		        		// Only a successful reply is applied. The count is changed locally, so a love of
		        		// "5" becomes the Integer 6. If parsing fails, the exception is swallowed
		        		// and the row stays unchanged.
		        		int loveint=Integer.parseInt(api.formatId(map.get("love")+""));
						loveint=loveint+1;
						// Only keys already in the map are updated. A row with no islove key gets
						// none added, but love still changes if that key exists.
						for(Map.Entry<String, Object> entry:map.entrySet()){
							if(entry.getKey().equals("love")){

								entry.setValue(loveint);
					
							}
							if(entry.getKey().equals("islove")){

								entry.setValue("1");
						
							}
							
						}
						// Redraws the list so getView reads the new love count and islove flag and
						// swaps the like icon.
						HomeAdapter.this.notifyDataSetChanged();
		        	}catch(Exception e){
		        	}
		        break;
		        // Mirrors the like branch: a love of "5" becomes 4 and islove becomes "0", so the
		        // next tap sends love again.
		        case CANOT_LOVE_SUCCESS:
		        	
		        	try{
		        		Map<String, Object> map = list.get(msg.arg1);
		        		CommonResponse cr = CommonResponse.getResponseFromJson(msg.getData().getString("MESSAGE_DATA"));
		        		if(!cr.getSuccess().equals("true")) { Toast.makeText(context, cr.getMessage(), 1000).show(); break; }
		        		int loveint=Integer.parseInt(api.formatId(map.get("love")+""));
						loveint=loveint-1;
						for(Map.Entry<String, Object> entry:map.entrySet()){
							if(entry.getKey().equals("love")){

								entry.setValue(loveint);
					
							}
							if(entry.getKey().equals("islove")){

								entry.setValue("0");
						
							}
							
						}
						HomeAdapter.this.notifyDataSetChanged();
		        	}catch(Exception e){
		        	}
		        break;
		        case GOEATE_SUCCESS:
		        	try{
		        		
		        		// Closes the dialog opened by the dish tap before parsing, so it also
		        		// closes when parsing throws.
		        		LoadDialog.dismiss();
		        		
			            	
			            	Bundle  bundle = msg.getData();
							String getdata = bundle.getString("MESSAGE_DATA");// 返回的数据
							// 封装信息
							CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
							if (!cr.getSuccess().equals("true")) Toast.makeText(context, cr.getMessage(), 1000).show();
						
	                    	if (cr.getSuccess().equals("true")) {
	                    		
	                    		// The dish data is handed over through the DataCenter singleton,
	                    		// and the intent carries no extras.
	                    		DataCenter.getInstance().setDishmap((Map<String, Object>) cr.getData());	                    		
	                    		
	                    		Intent intent= new Intent(HomeActivity.getInstance(), DishesDetialActivity.class);
	                    		
	                    		HomeActivity.getInstance().startActivity(intent);

	                    	} 
	                    	
		        	}catch(Exception e){
		        		// Any exception in this branch, including a failed cast of the data, shows
		        		// the network-fault text.
		        		Toast.makeText(context, context.getString(R.string.internet_fault), 1000).show();
					
		        		if(e!=null){
		        			
		        			String mes=e.getMessage();
		        		}
						
		        	}
		        	
		        	
		        break;
		        // A successful reply stores the post map in DataCenter and opens the detail screen
		        // with isFromFriend set to false. A failed reply only closes the dialog.
		        case REVIEW_SUCCESS:
			        	try{
			        		
			        		LoadDialog.dismiss();
			        		
			        		String  resultdata = msg.getData().getString("MESSAGE_DATA");
			        		CommonResponse responsedata = CommonResponse.getResponseFromJson(resultdata);
			        		if(responsedata.getSuccess().equals("true")){
			                    Map<String, Object> friendMap = (Map<String, Object>) responsedata.getData();
			                    
			        			Bundle bu=new Bundle();
								bu.putBoolean("isFromFriend", false);
								
								DataCenter.getInstance().setPostMap(friendMap);
								ChangeActivityFunc.enter_activity_slide(HomeActivity.getInstance(),ActivityFriendzonePostDetail.class, bu);
			        			
			        		}
			        		
			        	}catch(Exception e){
		            		if(e!=null){
		            			e.getMessage();
		            			Toast.makeText(context, context.getString(R.string.internet_fault), 1000).show();
		            		}
		                }
			    		
		        break;
		        // The data part is read into a FriendSpace through a Gson TypeToken and passed as
		        // a Serializable under the key DATA.
		        case FRIEND_SPACE_SUCCESS:
		        	try{
		        		LoadDialog.dismiss();
		        		
		        		String  resultdata = msg.getData().getString("MESSAGE_DATA");
		        		CommonResponse responsedata = CommonResponse.getResponseFromJson(resultdata);
		        		if(responsedata.getSuccess().equals("true")){
		        		

			        		Type type = new TypeToken<FriendSpace>(){}.getType();
			        		FriendSpace user=(FriendSpace)responsedata.getDataFromJson(type);

		        			Bundle bu=new Bundle();
							bu.putSerializable("DATA", user);
							ChangeActivityFunc.enter_activity_slide(HomeActivity.getInstance(),ActivityFriendzonePersonalInfo.class, bu);
		        		}else{
		        			
		        			// A failed reply whose code is "30067" still opens the personal page
		        			// with the returned data. Any other failure only closes the dialog.
		        			if(responsedata.getCode().equals("30067")){
		        				Type type = new TypeToken<FriendSpace>(){}.getType();
				        		FriendSpace user=(FriendSpace)responsedata.getDataFromJson(type);

			        			Bundle bu=new Bundle();
								bu.putSerializable("DATA", user);
								ChangeActivityFunc.enter_activity_slide(HomeActivity.getInstance(),ActivityFriendzonePersonalInfo.class, bu);
		        			}
		        		
		        		}
		        		
		        	}catch(Exception e){
		        		Toast.makeText(context, context.getString(R.string.internet_fault), 1000).show();
						
		        		if(e!=null){
		        			
		        			String mes=e.getMessage();
		        		}
						
		        	}
		        	
		        	
		        	break;   
		        case INTERNET_FAULT:
		        	// Failure messages carry the text to show in MESSAGE_DATA. This branch also
		        	// closes LoadDialog.
		        	LoadDialog.dismiss();
		        	Toast.makeText(context, msg.getData().getString("MESSAGE_DATA"), 1000).show();
		        	break;     	
	        	}
		  }
	  };

	/**
	 * Time the like request: startTime is set by the like tap, and endTime is set in FriendZan
	 * after the call returns. The difference is printed to standard output.
	 */
	long endTime;
	long startTime;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// Inflation and findViewById run only for a new view. Recycled views bring their Holder
		// back through setTag and getTag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_item, null);
			holder.kitlog = (ImageView) convertView
					.findViewById(R.id.iv_use_pic);
			holder.ivzan=(ImageView)convertView.findViewById(R.id.ivzan);
			holder.gd_iv=(ImageView)convertView.findViewById(R.id.gd_im);
			holder.Kitname = (TextView) convertView
					.findViewById(R.id.text_name);
			
			holder.foodconent=(TextView) convertView
					.findViewById(R.id.foodcontent);
			
			holder.time = (TextView) convertView.findViewById(R.id.text_time);
			
			holder.food_iv=(ImageView) convertView.findViewById(R.id.foodurl);
			holder.foodname=(TextView)convertView.findViewById(R.id.foodname);
			holder.pcnum=(TextView)convertView.findViewById(R.id.pcnum);
			holder.foodll=(LinearLayout)convertView.findViewById(R.id.foodll);
			
			holder.kitcontent = (TextView) convertView
					.findViewById(R.id.tv_content);
			
			holder.tvzan = (TextView) convertView.findViewById(R.id.tv_zan);
			holder.tvmsg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tvdistance = (TextView) convertView.findViewById(R.id.tv_km);
			
			holder.gd = (GridView) convertView.findViewById(R.id.gridView1);
			
			holder.releate=(RelativeLayout)convertView.findViewById(R.id.releate);
			holder.retime=(RelativeLayout)convertView.findViewById(R.id.retime);

			holder.relzan=(RelativeLayout)convertView.findViewById(R.id.relzan);
			holder.relrew=(RelativeLayout)convertView.findViewById(R.id.relrew);
		
			holder.location=(LinearLayout)convertView.findViewById(R.id.location);
			
			holder.llcontent=(LinearLayout)convertView.findViewById(R.id.ll_content);
			
			
			holder.btnflag=(Button)convertView.findViewById(R.id.iv_ues_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final Map<String, Object> map = list.get(position);
		
		String classid = api.formatId(""+map.get("classid"));
		// The dish link shows only when classid is "1" and foodid is positive. INVISIBLE keeps its
		// space in the layout.
		if(api.formatId(String.valueOf(map.get("classid"))).equals("1")&&Integer.parseInt(api.formatId(String.valueOf(map.get("foodid"))))>0){
			
			holder.releate.setVisibility(View.VISIBLE);
		}else {
			holder.releate.setVisibility(View.INVISIBLE);
		}
		
		
		
		
		//商家标识图标
		if(Integer.parseInt(api.formatId(String.valueOf(map.get("shopid"))))<=0){
			
			// A shopid of zero or less hides the shop badge. GONE removes it from the layout
			// entirely.
			holder.btnflag.setVisibility(View.GONE);
		}else{
			
			holder.btnflag.setVisibility(View.VISIBLE);
			
		}
		

		// A dish-link tap records foodid, shows the loading dialog and starts FoodThread. The
		// reply arrives in the GOEATE_SUCCESS branch.
		holder.releate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataCenter.getInstance().setKitopen(false);
				
				foodid=api.formatId(""+map.get("foodid"));
				
				LoadDialog.show(MainActivity.getInstance());
				
				new Thread(new FoodThread()).start();
				
			}
		});
			
		String faceurl=(String)map.get("face");	
		/**
		 * @description 根据发布时间获取发布多久
		 * **/
		String startdate=(String)map.get("addtime");
		
		// The post's addtime and the current date are both parsed with the pattern below. If
		// parsing fails, the stack trace is printed and the unparsed date stays null when passed
		// to twoDateDistance.
		String endate=StringUtil.getDate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date sdate=null;
		Date edate=null;

		try {
			sdate = sdf.parse(startdate);
			edate=sdf.parse(endate);
		} catch (ParseException e1) {

			e1.printStackTrace();
		}	
		
		String time =StringUtil.twoDateDistance(sdate, edate);
		
		
		// An empty elapsed-time string hides the whole time area.
		if(time.equals("")){
			
			holder.retime.setVisibility(View.GONE);
				
		}else
		{
			holder.retime.setVisibility(View.VISIBLE);
			
			holder.time.setText(time);
		}
		
		/**
		 * 计算距离
		 * **/
		if(DataCenter.getInstance().getLatitude()==null||DataCenter.getInstance().getLatitude().equals("")){
			
			// With no stored latitude or longitude, the distance row is hidden.
			holder.location.setVisibility(View.GONE);
		}else if(DataCenter.getInstance().getLongitude()==null||DataCenter.getInstance().getLongitude().equals("")){
			holder.location.setVisibility(View.GONE);
		}else{
			// The post's point comes from the map's lat and lng, the current point from
			// DataCenter. Utils.distance is given the current point first, and its result gets a
			// km suffix.
			double lat=Double.parseDouble(String.valueOf(map.get("lat")));//动态发布点的纬度、经度
			double lng =Double.parseDouble(String.valueOf(map.get("lng")));
			
			double lat1=Double.parseDouble((DataCenter.getInstance().getLatitude()));//当前点的纬度
			double lng1=Double.parseDouble((DataCenter.getInstance().getLongitude()));//当前点的经度
			String distance =Utils.distance(new LatLng(lat1,lng1), new LatLng(lat,lng));

			holder.tvdistance.setText(distance+"km");

		}
		
		holder.Kitname.setText(String.valueOf(map.get("nick")));
		
		// Only an empty string hides the text block, and any other value is shown as it stands.
		if(String.valueOf(map.get("content")).equals("")){
			
			holder.llcontent.setVisibility(View.GONE);
		}else
		{
			holder.llcontent.setVisibility(View.VISIBLE);
			
			holder.kitcontent.setText(String.valueOf(map.get("content")));
		}
		
		// Both counters are shown as api.formatId returns them.
		holder.tvzan.setText(api.formatId(String.valueOf(map.get("love"))));
		holder.tvmsg.setText(api.formatId(String.valueOf(map.get("reviewnum"))));

		
		ImageLoader.getInstance().displayImage(faceurl, holder.kitlog, options);
		
		// islove "1" selects the snum background and anything else selects hzan.
		if(api.formatId(""+map.get("islove")).equals("1")){
			
			holder.ivzan.setBackgroundResource(R.drawable.snum);
		}else{
			holder.ivzan.setBackgroundResource(R.drawable.hzan);
		}
		
		// Each attachment map's full_attachment value is an image URL. strurllist feeds the grid
		// and allurllist feeds the full-screen viewer when there are more than three images.
		final List<Map<String,Object>> urllist= (List<Map<String,Object>>) map.get("attach");
		final List<String> strurllist= new ArrayList<String>();
		final List<String> allurllist= new ArrayList<String>();
		if(urllist.size()>0){
			
			// With more than three images, the grid gets the first three and allurllist gets all
			// of them. With 5 attachments the grid shows 3, the label reads 共5张 and the viewer
			// pages through 5.
			if(urllist.size()>3){
				
				for(int i=0;i<3;i++){
					strurllist.add(urllist.get(i).get("full_attachment")+"");
				}
				for(int i=0;i<urllist.size();i++){
					allurllist.add(urllist.get(i).get("full_attachment")+"");
				}
				holder.pcnum.setVisibility(View.VISIBLE);
				holder.pcnum.setText("共"+urllist.size()+"张");
				
			}else
			{
				for(int i=0;i<urllist.size();i++){
					strurllist.add(urllist.get(i).get("full_attachment")+"");
				}	
				
				holder.pcnum.setVisibility(View.GONE);
			}
		
			
			// With images present, the single-image view and the dish card are hidden and only the
			// grid shows.
			holder.gd_iv.setVisibility(View.GONE);
			holder.gd.setVisibility(View.VISIBLE);		
			holder.foodll.setVisibility(View.GONE);
			
			homegdAdapter =new HomeGridAdapter(context, strurllist);
			holder.gd.setAdapter(homegdAdapter);
			
			// The grid sits inside a list row, so its height is recomputed from its children after
			// the adapter is set.
			Utils.setGridViewHeightBasedOnChildren(holder.gd);			
		}else if(urllist.size()==0){
			
			// Without images, the dish card is used for a dish post, and the separate dish link
			// above is hidden so the dish does not show twice.
			holder.pcnum.setVisibility(View.GONE);
			
			//判断是否有菜品
			if(api.formatId(String.valueOf(map.get("classid"))).equals("1")&&Integer.parseInt(api.formatId(String.valueOf(map.get("foodid"))))>0){
				holder.releate.setVisibility(View.INVISIBLE);
				holder.gd.setVisibility(View.GONE);
				holder.gd_iv.setVisibility(View.GONE);
				holder.foodll.setVisibility(View.VISIBLE);
				String foodurl = ""+map.get("foodcover");
				
				ImageLoader.getInstance().displayImage(foodurl, holder.food_iv, options);
				
				holder.foodname.setText(""+map.get("foodname"));
				holder.foodconent.setText(""+map.get("foodintro"));
			}else
			{
				holder.foodll.setVisibility(View.GONE);
				holder.gd.setVisibility(View.GONE);
			}
			// Registered in every no-image row, including non-dish rows where the card is hidden.
			// It behaves like the dish-link tap.
			holder.foodll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DataCenter.getInstance().setKitopen(false);
					
					foodid=api.formatId(""+map.get("foodid"));
					
					LoadDialog.show(MainActivity.getInstance());
					new Thread(new FoodThread()).start();
					
				}
			});
			
		}
		
		// The tapped grid position indexes the viewer array. Grid cells hold the first three URLs
		// of allurllist, so tapping cell 2 of a 5-image post opens the viewer at image 2 of 5.
		holder.gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				DataCenter.getInstance().setResum(false);

				if(urllist.size()>3){
					
				    imageBrower(position,allurllist.toArray(new String[allurllist.size()]));
				}else
				{
					imageBrower(position,
							strurllist.toArray(new String[strurllist.size()]));
				}
			}
		});
		
		
		// index is set before the Runnable is constructed because the Runnable copies it into its
		// row field at construction. The row's current islove decides between cancel_love and
		// love.
		holder.relzan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				index=position;
				itid =api.formatId(""+String.valueOf(map.get("id")));//获取参数id
				itmid =api.formatId(""+String.valueOf(map.get("mid")));//获取参数mid
				
				
				if(api.formatId(""+String.valueOf(map.get("islove"))).equals("1")){
					new Thread(new CancelZanThread()).start();
				}else{
					new Thread(new FriendZan()).start();
				}
				startTime = System.currentTimeMillis(); //获取开始时间
				
				
			}
		});
		
		// Copies the post id and typeid into the shared fields, then PostDetailThread fetches the
		// post; the reply arrives in the REVIEW_SUCCESS branch.
		holder.relrew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itid =api.formatId(""+String.valueOf(map.get("id")));//获取参数id
				typeid=api.formatId(""+String.valueOf(map.get("typeid")));//获取参数typeid
				
				LoadDialog.show(HomeActivity.getInstance());
				
				new Thread(new PostDetailThread()).start();
			}
		});
		
		
		// Both the avatar and the nickname open the poster's space, keyed by the row's mid.
		holder.kitlog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				itmid =api.formatId(""+String.valueOf(map.get("mid")));//获取参数mid
				
				LoadDialog.show(HomeActivity.getInstance());
				new Thread(new FriendSpaceThread()).start();
			}
		});
		
		holder.Kitname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				itmid =api.formatId(""+String.valueOf(map.get("mid")));//获取参数mid							
				
				LoadDialog.show(HomeActivity.getInstance());	
				new Thread(new FriendSpaceThread()).start();
			
			}
		});
		
		return convertView;
	}

	
	/**
	 * 获取点赞、取消点赞参数
	 * */
	String itid; //参数id
	String islove;  //是否点过赞
	/**
	 * The mid of the tapped post's author. It is sent as itemmid by the like Runnables and as fmid
	 * by FriendSpaceThread.
	 */
	String itmid;
	/**
	 * Sends the love action for the post in itid and itmid, then reports either the reply or a
	 * network fault to FZResultHandler.
	 */
	class FriendZan implements Runnable{
		/**
		 * Copied from index when the Runnable is built, so a later tap on another row cannot
		 * change which row this reply updates.
		 */
		int row=index;
		@Override
		public void run(){
			try{
					// LinkedHashMap keeps the parameters in the order they are put.
					LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
					String method="friendzone_op.php";
	
					params.put("session_mid",UserInstance.session_mid);
					params.put("session_mtoken",UserInstance.session_mtoken);
					params.put("action", "love");
					params.put("itemid", itid);
					params.put("itemmid",itmid);
					
					String result = api.CallApi( method, params );
					
					endTime = System.currentTimeMillis(); //获取结束时间
	            	System.out.println("程序运行时间q："+(endTime - startTime)+"ms");     //输出程序运行时间 
	            	
					// An empty reply is treated as a failure and takes the catch path to
					// INTERNET_FAULT.
					if( "".equals(result) ){//无法接受回复
						throw new Exception( );
					}
					Message message=new Message();
					message.what=RIEND_LOVE_SUCCESS;
					message.arg1=row;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", result);
					message.setData(bu);
		
					// The handler branch for this code checks MESSAGE_DATA before changing the row.
					FZResultHandler.sendMessage(message);	
					
		         }catch(Exception e) {//请求失败，由网络问题引起
		        	
		        	Message message=new Message();
					message.what=INTERNET_FAULT;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", context.getString(R.string.internet_fault));
					message.setData(bu);
	
					FZResultHandler.sendMessage(message);
		         
		        }
		  }
	}
	
	/**
	 * 取消点赞
	 * */
	class CancelZanThread implements Runnable{
		/**
		 * Same capture as in FriendZan: the row is fixed when the Runnable is constructed.
		 */
		int row=index;
		@Override
		public void run(){
			try{
					LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
					String method="friendzone_op.php";
					
					
					params.put("session_mid",UserInstance.session_mid);
					params.put("session_mtoken",UserInstance.session_mtoken);
					// Sends the cancel_love action with the same session and item parameters as
					// the love request. The reply is forwarded without an empty-reply check.
					params.put("action", "cancel_love");
					params.put("itemid", itid);
					params.put("itemmid",itmid);
					
					String result =api.CallApi( method, params);
					
					
					Message message=new Message();
					message.what=CANOT_LOVE_SUCCESS;
					message.arg1=row;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", result);
					message.setData(bu);
			
					FZResultHandler.sendMessage(message);	
								
			         }catch(Exception e) {//请求失败，由网络问题引起
			        	
			        	Message message=new Message();
						message.what=INTERNET_FAULT;
						Bundle bu=new Bundle();
						bu.putString("MESSAGE_DATA", context.getResources().getString(R.string.internet_fault));
						message.setData(bu);
		
						FZResultHandler.sendMessage(message);
			         
			        }
			  }
	}
	/**
	 * 商家菜品信息
	 * **/
	class FoodThread implements Runnable{
		/**
		 * Sends only foodid, with no session parameters.
		 */
		@Override
		public void run(){
			try{
					LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
					String method="foodinfo.php";

					params.put("foodid", foodid);
			
					String result = api.CallApi( method, params );
					
					Message message=new Message();
					message.what=GOEATE_SUCCESS;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", result);
					message.setData(bu);
		
					FZResultHandler.sendMessage(message);	
					
		         }catch(Exception e) {//请求失败，由网络问题引起
		        	
		        	Message message=new Message();
					message.what=INTERNET_FAULT;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", context.getResources().getString(R.string.internet_fault));
					message.setData(bu);
	
					FZResultHandler.sendMessage(message);
		         
		        }
		  }
	}
	
	/**
	 * 发起的动态
	 * **/
	
	String typeid;
	
	  /**
	   * Fetches one post using typeid and itid from the last review tap.
	   */
	  class PostDetailThread implements Runnable{
			@Override
			public void run(){
		        try {
		
		        	String method = "friendzone_detail.php";
		            LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		            params.put("session_mid", UserInstance.session_mid);
		            params.put("session_mtoken", UserInstance.session_mtoken);
		            params.put("typeid", typeid);
		            params.put("itemid",itid);
		            
		            
		            String result = api.CallApi(method, params);
		            
		            Message message=new Message();
					message.what=REVIEW_SUCCESS;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", result);
					message.setData(bu);
		
					FZResultHandler.sendMessage(message);	
		            
		          
		        } catch (Exception e) {

		        	
		        	Message message=new Message();
					message.what=INTERNET_FAULT;
					Bundle bu=new Bundle();
					// This Runnable's failure path sends a fixed text, not the internet_fault
					// resource.
					bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
					message.setData(bu);
		
					FZResultHandler.sendMessage(message);
		            
		            
		        }
			
			}
	  }
	  
	  
	  /**
	   * 查看空间
	   * **/
	  
	  class FriendSpaceThread implements Runnable{
			/**
			 * Fetches the space of the member whose mid is in itmid.
			 */
			@Override
			public void run(){
			
				//获取信息
		        try {
		
		        	String method = "friendspace.php";
		            LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		            params.put("session_mid", UserInstance.session_mid);
		            params.put("session_mtoken", UserInstance.session_mtoken);
		            
		            params.put("fmid", itmid);
		            
		            String result = api.CallApi(method, params);
		            				
		            	
		            Message message=new Message();
					message.what=FRIEND_SPACE_SUCCESS;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", result);
					message.setData(bu);
		
					FZResultHandler.sendMessage(message);	
		            
		          
		        } catch (Exception e) {

		        	
		        	Message message=new Message();
					message.what=INTERNET_FAULT;
					Bundle bu=new Bundle();
					bu.putString("MESSAGE_DATA", context.getResources().getString(R.string.internet_fault));
					message.setData(bu);
		
					FZResultHandler.sendMessage(message);
		            
		            
		        }
			
			}
	  }

		/**
		 * 打开图片浏览器
		 * 
		 * @param position
		 * @param urls
		 */
		private void imageBrower(int position, String[] urls) {
			// Starts the image viewer from the HomeActivity instance, passing the URL array and
			// the start index under the image_urls and image_index keys.
			Intent intent = new Intent(HomeActivity.getInstance(),
					ImagePagerActivity.class);
			
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			HomeActivity.getInstance().startActivity(intent);

		}
	
	
	/**
	 * Static, so a Holder keeps no reference to the adapter. One instance is attached to each
	 * inflated row through setTag.
	 */
	static class Holder {
		TextView kitcontent;
		 
		ImageView kitlog;
		TextView Kitname;
		TextView foodconent;
		TextView time;
		TextView tvzan;
		public TextView getTvzan() {
			return tvzan;
		}
		public void setTvzan(TextView tvzan) {
			this.tvzan = tvzan;
		}
		TextView tvmsg;
		
		ImageView ivzan;
		GridView gd;
		ImageView gd_iv;
		TextView tvdistance;		
		ImageView food_iv;
		Button btnflag;
		TextView foodname;
		TextView pcnum;
		RelativeLayout releate;		
		RelativeLayout retime;
		RelativeLayout relzan;
		RelativeLayout relrew;
		LinearLayout location;
		LinearLayout llcontent;
		
		LinearLayout foodll;

	}
}
