/*
 * Feeds a list of followed members into a ListView row layout and runs the network actions started
 * from those rows. getView binds each map in mList to a recycled row. Tapping a row clears its
 * new-post flag and fetches that member's space before opening MySpaceActivity; the delete text
 * unfollows the member and, on success, drops the row and lowers the cached follow count. Each
 * network call runs on a plain Thread and posts a Message to a Handler field, with the response in
 * its Bundle under MESSAGE_DATA; the handler parses the reply and updates the UI. The id fields,
 * index and mList are shared by click listeners, lookup methods, workers and handlers.
 */
package com.zc.tanchi1.v2.view.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyFollowAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Holds the list object given to the constructor or setItem, not a copy, so addItem and the
	 * remove and replace methods also change the caller's list.
	 */
	private List<Map<String,Object>> mList;
	private LayoutInflater inflater;
	private TextView tv_name; //名字
	private TextView tv_sign; //签名
	private TextView tv_posts_count; //贴子数
	private TextView delete; //取消关注
	private ImageView iv_head; //头像
	private ImageView iv_notify; //提醒图标---新贴标志
	
	/**
	 * Shared by every head image load: chi_big shows while loading and on failure, results are
	 * cached in memory and on disk, and RGB_565 decodes at two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options; //imageLoader的配置项
	private List<String> pics;
	/**
	 * Position found by the last id lookup in removeItem or a motifyItem overload;
	 * RefreshPostHandler later writes its reply to this position, so it must still point at the
	 * same row when that reply arrives.
	 */
	int index;
	int maxWidth;
	/*
	 * 自定义构造函数，
	 * 上下文mContext,包含数据的映射集合mList
	 */
	public MyFollowAdapter(Context context,List<Map<String,Object>> items,Activity activity){
		// Keeps references to the list and the activity; the handlers use the activity for
		// strings, dialogs and navigation.
		this.mList=items;
		this.mContext=context;
		this.activity=activity;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		options=new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/*
	 * 要显示的项目的总数
	 */
	public int getCount(){
		return mList.size();
	}
	
	/*
	 * 获取对应当前项目的数据对象
	 */
	public Object getItem(int position){
		return mList.get(position);
	}
	
	/*
	 * 设置数据集合
	 */
	public void setItem(List<Map<String,Object>> items){
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.mList=items;
	}
	
	/*
	 * 追加数据记录
	 */
	public void addItem(List<Map<String,Object>> items){
		// Appends into whatever list mList points to now and does not notify, so the caller
		// triggers the redraw.
		this.mList.addAll(items);
	}
	
	/*
	 * 获取对应当前项目的id
	 */
	public long getItemId(int position){
		// Row ids are positions, so they shift when a row is removed.
		return position;
	}
	
	/*
	 * 删除指定的列表项
	 */
	protected void removeItem(String targetId){
		// Linear search comparing api.formatId of each row's id with targetId; the first match
		// wins. Besides removing the row, a match stores itemid, typeid and index in the shared
		// fields. With no match nothing changes, index included.
		boolean found=false;
		for (int i = 0; i < this.mList.size(); i++) {
			Map<String, Object> mm=this.mList.get(i);
			// Concatenating with "" turns a missing id into the text "null", so formatId is never
			// handed a null.
			String id=api.formatId(mm.get("id")+"");
			if(targetId.equals(id)){
				found=true;
				itemid=id; //当前项目的id
				typeid=api.formatId(mm.get("typeid")+"");
				index=i;
				break;
			}
		}
		if(found){
			//如果有找到要删除的项目
			mList.remove(index);
			this.notifyDataSetChanged();
		}		
	}
		
	/*
	 * 修改当前选中项目的数据对象
	 */
	public void motifyItem(String targetId,Map<String,Object> map){
		// Same lookup as removeItem. On a match the row is replaced by map at the same position,
		// and the old coverset is first copied into map, so the caller's map is modified.
		boolean found=false;
		for (int i = 0; i < this.mList.size(); i++) {
			Map<String, Object> mm=this.mList.get(i);
			String id=api.formatId(mm.get("id")+"");
			if(targetId.equals(id)){
				found=true;
				itemid=id; //当前项目的id
				typeid=api.formatId(mm.get("typeid")+"");
				index=i;
				break;
			}
		}
		if(found){
			//如果有找到要进行修改的项目
			Map<String, Object> oldmap=this.mList.get(index);
			//保留原有数据中的coverset
			if(oldmap.get("coverset")!=null){
				map.put("coverset", oldmap.get("coverset"));
			}
			//用新的数据给原有集合中指定项目赋值
			mList.remove(index);
			mList.add(index,map);
			this.notifyDataSetChanged();
		}		
	}
	
	/*
	 * 修改当前选中项目的数据对象---去掉列表项中的"新贴"标志
	 */
	public void motifyItem(String targetId){
		// Used by the row click: finds the row as removeItem does and sets its isnew to "0" in
		// place, so getView hides iv_notify on the redraw that follows.
		boolean found=false;
		for (int i = 0; i < this.mList.size(); i++) {
			Map<String, Object> mm=this.mList.get(i);
			String id=api.formatId(mm.get("id")+"");
			if(targetId.equals(id)){
				found=true;
				itemid=id; //当前项目的id
				typeid=api.formatId(mm.get("typeid")+"");
				index=i;
				break;
			}
		}
		if(found){
			//如果有找到要进行修改的项目
			Map<String, Object> oldmap=this.mList.get(index);
			
			oldmap.put("isnew", "0");
				
			//用新的数据给原有集合中指定项目赋值
			mList.remove(index);
			mList.add(index,oldmap);
			this.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Holder pattern: a row is inflated only when no recycled view is given, and its child views
	 * are looked up once and kept in the tag; later calls reuse the tag. All fields are then
	 * rebound from mList at position. Both listeners are set again so they capture this row's map,
	 * not the one a recycled view showed before.
	 */
	@Override
	/*
	 * position---表示要绘制的当前项目的索引（相对于集合中的所有项目）
	 * convertView--可复用的项目视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {		
		final HolderView hv;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.person_follow_item, null);
		    hv=new HolderView();
			
		    //绑定控件
			hv.iv_head=(ImageView)convertView.findViewById(R.id.iv_head);
			hv.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			hv.tv_sign=(TextView)convertView.findViewById(R.id.tv_sign);
			hv.tv_posts_count=(TextView)convertView.findViewById(R.id.tv_posts_count);
			hv.delete=(TextView)convertView.findViewById(R.id.delete);
			hv.iv_notify=(ImageView)convertView.findViewById(R.id.iv_notify);
			hv.rl_item=(RelativeLayout)convertView.findViewById(R.id.rl_item);
			convertView.setTag(hv);
		}else{
			hv=(HolderView)convertView.getTag();
		}
		final Map<String, Object> map=mList.get(position);
		//设置头像
		String url=map.get("face")==null?"":map.get("face")+"";
		if(url==null || url.equals("")){
			hv.iv_head.setImageResource(R.drawable.default_user);  //默认头像
		}else{
			ImageLoader.getInstance().displayImage(url,hv.iv_head,options);
		}		
		// String concatenation shows a missing nick or sign as the text "null".
		hv.tv_name.setText(map.get("nick")+"");  //设置昵称
		hv.tv_sign.setText(map.get("sign")+"");  //设置签名
		hv.tv_posts_count.setText(api.formatId(map.get("postnum")+""));  //设置贴子数		
		// Both branches set the visibility because a recycled row may still show the icon from
		// another member; the icon appears only when the formatted isnew equals "1".
		if(api.formatId(map.get("isnew")+"").equals("1")){  //用来标明新贴
			hv.iv_notify.setVisibility(View.VISIBLE);			
		}else{
			hv.iv_notify.setVisibility(View.GONE);
		}		
		
		hv.delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// UnFollowThread copies userid and itemid when it is constructed, so both are set
				// before new runs: the mid goes into the request, and the row's id is kept so the
				// row can be removed afterwards.
				userid=api.formatId(map.get("mid")+"");
				itemid=api.formatId(map.get("id")+"");
				new Thread(new UnFollowThread()).start();
			}						
		});
		hv.rl_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// motifyItem also records typeid and index for this row; the loading dialog opened
				// next stays up until MySpaceHandler dismisses it.
				itemid=api.formatId(map.get("id")+"");
				userid=api.formatId(map.get("mid")+"");
				motifyItem(itemid);
				LoadDialog.show(activity);
				new Thread(new MySpaceThread()).start();
			}
		});		
		return convertView;
	}
	Activity activity;
	/**
	 * Most worker threads read these fields when they run, not when they start, so each click sets
	 * itemid, userid or typeid before starting its thread; UnFollowThread copies them when built.
	 */
	String userid,itemmid,itemid,classid,postid,typeid;
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs once per inflated row.
	 */
	static class HolderView{
		public RelativeLayout rl_item;
		public ImageView iv_head;
		public TextView tv_name;
		public TextView  tv_sign;
		public TextView tv_posts_count;
		public TextView delete;
		public ImageView iv_notify;
	}
	/*
	 * 封装消息提示框
	 */
	private boolean toast(String prompt_content){
		// tt is a local that starts as null, so each call builds a new long toast; a null prompt
		// shows nothing and returns false.
		Toast tt=null;
		if(prompt_content!=null){
			if(tt==null){
				tt=Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);				
			}else{
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);				
			}
			tt.show();
			return true;
		}
		return false;		
	}
	
	/**
	 * Runs on the Looper of the thread that built the adapter. A what of 0 carries the
	 * internet_fault text, which is shown and then still handed to the parser; a what of 1 carries
	 * the raw reply. Success starts RefreshPostThread to reload the row at index, code 30011 opens
	 * ActivityLogin, and any other failure shows the server message. Exceptions are caught and
	 * dropped.
	 */
	Handler CancelChiDanHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();				
				}else{
					if(cr.getCode().equals("30011")){
						//跳转登录页面
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}				
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Handles CancelZanThread replies with the same steps as CancelChiDanHandler; success reloads
	 * the row through RefreshPostThread.
	 */
	Handler CancelZanHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();				
				}else{
					if(cr.getCode().equals("30011")){
						//跳转登录页面
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}				
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Sends action del_favpost to memberop.php with the session pair and the itemid field as it
	 * reads when run. A reply goes out as what 1; any exception, network or otherwise, becomes
	 * what 0 carrying the internet_fault string.
	 */
	class CancelChiDanThread implements Runnable{
		String method="memberop.php";
		@Override
		public void run() {
			try{
				LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","del_favpost");
				params.put("itemid", itemid);
				
				String ret=api.CallApi(method,params);
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}catch(Exception e){
				Message message=new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}			
		}		
	}
	
	/**
	 * Sends cancel_flove to friendzone_op.php with itemid and itemmid as read when run; results
	 * reach CancelZanHandler as they do in CancelChiDanThread.
	 */
	class CancelZanThread implements Runnable{
		String method="friendzone_op.php";
		@Override
		public void run() {
			try{
				LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","cancel_flove");
				params.put("itemid", itemid);
				params.put("itemmid",itemmid);
				
				String ret=api.CallApi(method,params);
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}catch(Exception e){
				Message message=new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}			
		}		
	}
	
	/**
	 * Handles ChiDanThread replies with the same steps as CancelChiDanHandler.
	 */
	Handler ChiDanHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();
				}else{
					if(cr.getCode().equals("30011")){
						//跳转登录页面
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}				
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Sends action favpost to memberop.php for itemid; the reply and any exception reach
	 * ChiDanHandler as what 1 and what 0.
	 */
	class ChiDanThread implements Runnable{
		String method="memberop.php";
		@Override
		public void run() {
			try{
				LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","favpost");
				params.put("itemid", itemid);
				
				String ret=api.CallApi(method,params);
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}catch(Exception e){
				Message message=new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}			
		}		
	}
	
	
	/**
	 * Sends flove to friendzone_op.php with itemid and itemmid; when ConstantGloble.isdebug is
	 * set, the raw reply is logged before it is posted to ZanHandler.
	 */
	class ZanThread implements Runnable{
		String method="friendzone_op.php";
		@Override
		public void run() {
			try{
				LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);
				params.put("action","flove");
				params.put("itemid", itemid);
				params.put("itemmid",itemmid); //被赞人mid

				String ret=api.CallApi(method,params);
				if(ConstantGloble.isdebug){
					Log.d("debug",getClass().getName()+"\t"+method+"\t"+ret);
				}			
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}catch(Exception e){
				Message message=new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}			
		}		
	}

	/**
	 * Handles ZanThread replies with the same steps as CancelChiDanHandler.
	 */
	Handler ZanHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();
				}else{
					if(cr.getCode().equals("30011")){
						//跳转登录页面
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}				
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Puts the refreshed item data at index, copying over the old row's coverset so it is kept,
	 * then redraws. Unlike the other handlers it has no login redirect, and every failure just
	 * shows the message. If index is past the end, get throws and the catch drops the update.
	 */
	Handler RefreshPostHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){					
					Map<String,Object> friendMap=(Map<String,Object>) cr.getData();
					Bundle b=new Bundle();
					Map<String,Object> oldmap=mList.get(index);
					//保留原有数据中的coverset
					if(oldmap.get("coverset")!=null){
						friendMap.put("coverset", oldmap.get("coverset"));
					}
					//用新的数据给原有集合中指定项目赋值
					mList.set(index,friendMap);
					MyFollowAdapter.this.notifyDataSetChanged();
				}else{
					toast(cr.getMessage());
				}				
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Fetches friendzone_detail.php for the typeid and itemid fields as they stand when it runs;
	 * on an exception it sends a literal message instead of the internet_fault resource.
	 */
	class RefreshPostThread implements Runnable{
		String method="friendzone_detail.php";
		@Override
		public void run() {
			try{
				LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				
				String ret=api.CallApi(method,params);
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			}catch(Exception e){
				Message message=new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			}			
		}		
	}
	
	/**
	 * On success, removes the row whose id came back in ITEM_ID, lowers UserInstance.follow by one
	 * and rebuilds the profile header through PersonHeadInit. Failures follow the same 30011 login
	 * rule as the other handlers.
	 */
	Handler UnFollowHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				LoadDialog.dismiss();				
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					MyFollowAdapter.this.removeItem(msg.getData().getString("ITEM_ID"));
					// follow is a string: "5" becomes 4, "0" becomes -1 and is clamped to 0, and
					// text that does not parse leaves 0.
					int followcount=0;
					try{
						followcount=Integer.parseInt(UserInstance.follow)-1;					
					}catch(Exception e){
						
					}
					//关注数减一,不小于0,并刷新个人头部信息
					if(followcount<0){
						followcount=0;
					}
					UserInstance.follow=followcount+"";
					new PersonHeadInit().InitHeadView(activity);
				}else{
					if(cr.getCode().equals("30011")){
						//跳转登录页面
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else{
						toast(cr.getMessage());
					}
				}				
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * The server's itemid parameter receives the member's mid held in userid. The row's own id
	 * travels back in ITEM_ID so the handler can find the row. The failure message carries no
	 * ITEM_ID.
	 */
	class UnFollowThread implements Runnable{
		String method="memberop.php";
		String userid=MyFollowAdapter.this.userid;
		String itemid=MyFollowAdapter.this.itemid;
		@Override
		public void run() {
			try{
				LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","del_followmember");
				params.put("itemid", userid);
				
				String ret=api.CallApi(method,params);
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("ITEM_ID", itemid);
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}catch(Exception e){
				Message message=new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}			
		}		
	}
	
	/**
	 * Checks the code before success. 40008 only shows the message. 40007 opens MySpaceActivity
	 * just as a success reply does, passing the reply data as a LinkedTreeMap under DATA. In the
	 * catch, the internet_fault toast is skipped when what is 0, because that text was already
	 * shown above.
	 */
	Handler MySpaceHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getCode().equals("40008")){
					toast(cr.getMessage());
				}else if(cr.getCode().equals("40007")){
					Bundle bu=new Bundle();
					bu.putSerializable("DATA", (LinkedTreeMap<String,Object>)cr.getData());
					ChangeActivityFunc.enter_activity_slide(activity, MySpaceActivity.class, bu);
				}else if(cr.getSuccess().equals("true")){					
					Bundle bu=new Bundle();
					bu.putSerializable("DATA", (LinkedTreeMap<String,Object>)cr.getData());						
					ChangeActivityFunc.enter_activity_slide(activity, MySpaceActivity.class,bu);
				}else{
					toast(cr.getMessage());
				}				
			}catch(Exception e){
				if(ConstantGloble.isdebug){
					if(e!=null&&e.getMessage()!=null){
						Log.d("debug",e.getMessage());
					}
				}
				if(msg.what!=0){
					toast(activity.getString(R.string.internet_fault));
				}
			}
		}
	};
	
	/**
	 * Requests page 1 with 20 entries from friendzone_space.php, using userid as fmid and itemid
	 * as mrid. The session pair is added only when UserInstance.user_id is not empty, so a
	 * signed-out user calls it without credentials.
	 */
	class MySpaceThread implements Runnable{		
		String method="friendzone_space.php";
		@Override
		public void run(){
			try{
				LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
				if(UserInstance.user_id.length()>0){
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken",UserInstance.session_mtoken);
				}
				params.put("fmid", userid);
				params.put("mrid",itemid);
				params.put("page","1");
				params.put("pagesize","20"); //每页显示数量
				
				String ret=api.CallApi(method,params);
				if(ConstantGloble.isdebug){
					Log.d("debug",getClass().getName()+"\t"+method+"\t"+ret);
				}
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			}catch(Exception e){
				Message message=new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", activity.getString(R.string.internet_fault));
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			}
		}
	}
}
