/*
 * Shows a list of entry maps as rows, each with a day and month parsed from "date", a solid colour
 * swatch from "bg_color", and a nested grid of that entry's "fans" list. Items can be swapped,
 * appended, removed or patched in place by matching a formatted "id". Each lookup also stores the
 * matched itemid, typeid and index in adapter fields. The Runnable classes send member and
 * friend-zone requests through api.CallApi on a worker thread and pass the reply to a matching
 * Handler. When ZanHandler, CancelZanHandler, ChiDanHandler or CancelChiDanHandler succeeds, it
 * starts RefreshPostThread, which reloads the entry by typeid and itemid and writes it back at
 * index.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyFansAdapter extends BaseAdapter{

	/**
	 * Configured in the constructor with the chi_big drawable as loading and failure placeholder,
	 * memory and disk caching, and RGB_565 decoding.
	 */
	private DisplayImageOptions options;
	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	/**
	 * Index 0 is January, and getView subtracts 1 from the parsed month, so a month part of "03"
	 * parses to 3 and selects index 2, "Mar".
	 */
	String[] monthList = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Both fields are set by the id lookups below and read later by the request threads, so a
	 * lookup must run before a request that needs them.
	 */
	String typeid=null;
	String itemid=null;
	/**
	 * UnFollowThread sends this value under the "itemid" parameter.
	 */
	String userid;
	int maxWidth;
	Activity activity;
	private TextView tv_name;
	private TextView tv_posts_count;
	private ImageView iv_head;
	private ImageView iv_notify;
	private TextView tv_sign;
	public TextView tv_day;
	public TextView tv_month;

	public ImageView iv_middle;
	public RelativeLayout rl_pic;
	public GridView gv_photo;
	public ListView lv_story;

	public View v_top;
	public View v_bottom;
	private Context mContext;
	/**
	 * Position of the last entry matched by an id lookup; RefreshPostHandler reads and overwrites
	 * the entry at this position when its reply arrives.
	 */
	int index;
	private List<String> pics;
	private TextView delete;
	/**
	 * Sent as "itemmid" alongside itemid by ZanThread and CancelZanThread.
	 */
	String itemmid;
	String classid;
	/**
	 * The list is kept by reference, so later additions and removals here also change the caller's
	 * list object.
	 */
	public MyFansAdapter(Context context, List<Map<String, Object>> items , Activity activity){
		mList = items;
		mContext = context;
		this.activity=activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chi_big)
		.showImageOnFail(R.drawable.chi_big)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		// mList must not be null; every list method here dereferences it directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	/**
	 * Swaps in a new list without notifyDataSetChanged, so the caller must notify before the view
	 * redraws.
	 */
	public void setItem(List<Map<String, Object>> items){
		mList=items;
	}
	/**
	 * Appends to the current list object in place, which may be the caller's own list, and also
	 * leaves notification to the caller.
	 */
	public void addItem(List<Map<String, Object>> items){
		mList.addAll(items);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever an earlier entry is removed.
		return position;
	}
	/**
	 * Finds the first entry whose formatted "id" equals itemId, records its id, typeid and
	 * position, then removes it and refreshes. A null itemId throws on equals, and an id with no
	 * match changes nothing, not even index.
	 */
	protected void removeItem(String itemId){
		boolean find = false;
		int i;
		for(i=0;i<this.mList.size();i++){
			Map<String, Object> mm=mList.get(i);
			// Concatenating with "" turns a missing "id" into the text "null" before formatting,
			// so the lookup never passes null to api.formatId.
			String id = api.formatId(mm.get("id")+"");
			if(!itemId.equals(id)) continue;
			find = true;
			this.itemid = id;
			this.typeid = api.formatId(mm.get("typeid")+"");
			break;
		}
		if(find){
			// The break leaves i at the matched position; without it i would end at mList.size().
			this.index = i;
			mList.remove(index);
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Replaces the matched entry with map. If the old entry had a "coverset" value, it is first
	 * copied into map, so the caller's map is mutated.
	 */
	public void motifyItem(String  itemId, Map<String, Object> map){
		boolean find = false;
		int i;
		for(i=0;i< this.mList.size();i++){
			Map<String, Object> mm=mList.get(i);
			String id = api.formatId(mm.get("id")+"");
			if(!itemId.equals(id)) continue;
			find = true;
			this.itemid = id;
			this.typeid = api.formatId(mm.get("typeid")+"");
			break;
		}
		if(find){
			this.index = i;
			Map<String, Object> oldmap=mList.get(index);
			if(oldmap.get("coverset")!=null)
				map.put("coverset", oldmap.get("coverset"));
			
			// Removing and then re-adding at the same index keeps the entry's position, so rows
			// after it do not move.
			mList.remove(index);
			mList.add(index, map);
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Marks the matched entry as seen by setting "isnew" to "0" on the existing map. The same map
	 * object is then put back at its original position before the list refreshes.
	 */
	public void motifyItem(String  itemId){
		boolean find = false;
		int i;
		for(i=0;i<this.mList.size();i++){
			Map<String, Object> mm=mList.get(i);
			String id = api.formatId(mm.get("id")+"");
			if(!itemId.equals(id)) continue;
			find = true;
			this.itemid = id;
			this.typeid = api.formatId(mm.get("typeid")+"");
			break;
		}
		if(find){
			this.index = i;
			Map<String, Object> oldmap=mList.get(index);
			oldmap.put("isnew","0");
			mList.remove(index);
			mList.add(index, oldmap);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Rows are recycled: a new layout is inflated and its child views cached in a HolderView
		// tag only when convertView is null. Otherwise the cached views are reused.
		if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.person_fans_item, null);
            holder = new HolderView();

            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);

			holder.iv_middle = (ImageView) convertView.findViewById(R.id.iv_middle);
            holder.rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
            holder.gv_photo = (GridView) convertView.findViewById(R.id.gv_photo);

			holder.v_top = convertView.findViewById(R.id.v_top);
			holder.v_bottom = convertView.findViewById(R.id.v_bottom);
			convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        } 
		int contentWidth = holder.gv_photo.getWidth()-100;
		int i =  contentWidth / 3;
		
		Map<String, Object> map = mList.get(position);
		// A missing "date" becomes "null" (length 4) and skips the block. A value such as
		// "YYYY-MM-DD" splits into three parts: day from the third and month from the second.
		String postdate = ""+map.get("date");
		if(postdate.length()>=10){
			String dateParts[]  = postdate.split("-");
			try{
				holder.tv_day.setText(dateParts[2]);
				holder.tv_month.setText(monthList[Integer.parseInt(dateParts[1])-1]);
			}
			catch(Exception e){
				if(ConstantGloble.isdebug && e!=null)
					Log.d("debug", e.getMessage());
			}
		}
		
		// fill a small bitmap with the item's background colour
		int color = (Integer) map.get("bg_color");
		// "bg_color" must hold an Integer, or the unboxing cast throws. A new 20 by 20 bitmap is
		// built on every bind, and the nested loops make 400 setPixel calls.
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.RGB_565);
		for(int x=0;x<bmp.getWidth();x++)
			for(int j=0;j<bmp.getHeight();j++)
				bmp.setPixel(x, j, color);
		
		
		holder.iv_middle.setImageBitmap(bmp);
		// Each bind builds a fresh MyFansPicAdapter from the entry's "fans" list and also passes
		// it the whole entry map.
		List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("fans");
		MyFansPicAdapter mFansPicAdapter = new MyFansPicAdapter(mContext, items ,activity, map);
		holder.gv_photo.setAdapter(mFansPicAdapter);
		Utils.setGridViewHeightBasedOnChildren2(holder.gv_photo);
		
		// The connector lines hide at the ends of the list: row 0 hides v_top and the last row
		// hides v_bottom, so a one-row list hides both. INVISIBLE keeps their space in the layout.
		if(position == 0 ){
			holder.v_top.setVisibility(View.INVISIBLE);
		}else{
			holder.v_top.setVisibility(View.VISIBLE);
			}

		if(position == mList.size()-1){
			holder.v_bottom.setVisibility(View.INVISIBLE);
		}else{
			holder.v_bottom.setVisibility(View.VISIBLE);
		}
        return convertView;
	}
	
	
	/**
	 * Caches the child views found on first inflation so recycled rows skip findViewById.
	 */
	static class HolderView {
        public TextView tv_day;
        public TextView tv_month;

		public ImageView  iv_middle;
		public RelativeLayout rl_pic;
        public GridView gv_photo;
        public ListView lv_story;

		public View v_top;
		public View v_bottom;
	}

	/**
	 * Returns false and shows nothing for a null prompt. Otherwise it builds a new long Toast on
	 * each call, shows it and returns true.
	 */
	private boolean toast(String prompt_content){
		if (prompt_content==null) return false;
		Toast tt = null;
		if(tt == null)	tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
		else{
			tt.setText(prompt_content);
			tt.setDuration(Toast.LENGTH_SHORT);
		}
		tt.show();
		return true;
	}

	/**
	 * Runs off the main thread and posts del_followmember for userid. The reply goes to
	 * UnFollowHandler with what 1 and the raw reply, or with what 0 and the internet_fault string
	 * if anything throws.
	 */
	class UnFollowThread implements Runnable{
		@Override
		public void run() {
			try{
				String method = "memberop.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","del_followmember");
				params.put("itemid", userid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);				
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}catch(Exception e){
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));				
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}
		}
	}
	/**
	 * The Handler is created with the adapter, so messages run on that thread's Looper. It
	 * dismisses the loading dialog, toasts the error text for what 0, then still tries to parse
	 * it, with any parse or null failure swallowed by the outer catch.
	 */
	Handler UnFollowHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0) toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					// Removes the entry matching the itemid field from the last lookup, not
					// userid.
					removeItem(itemid);
					int followcount = 0;
					try{
						// A follow count of "5" becomes 4. A non-numeric value leaves followcount
						// at 0, and the clamp below also keeps "0" from going to -1.
						followcount =Integer.parseInt(UserInstance.follow) -1;
					}catch(Exception e){}
					if(followcount<0) followcount=0;
					UserInstance.follow = followcount+"";
					new PersonHeadInit().InitHeadView(activity);
					
				}else{
					// Code "30011" opens the login screen instead of showing the server message.
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}
					else{
						toast(cr.getMessage());
					}
				}

			}
			catch(Exception e){
				if(e!=null)e.getMessage();
			}
		}
	};

	/**
	 * Posts the flove action to friendzone_op.php with itemid and itemmid from the fields, logging
	 * the reply in debug builds.
	 */
	class ZanThread implements Runnable{
		@Override
		public void run() {
			try{
				String method = "friendzone_op.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","flove");
				params.put("itemid", itemid);
				params.put("itemmid",itemmid);
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug) Log.d("debug", this.getClass().getName() +"\t"+method+"\t"+ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);				
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}catch(Exception e){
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
	 * Same dispatch as UnFollowHandler, except success reloads the current entry on a new
	 * RefreshPostThread instead of changing the list directly.
	 */
	Handler ZanHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0) toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();
				}else{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}
					else{
						toast(cr.getMessage());
					}
				}

			}
			catch(Exception e){
				if(e!=null)e.getMessage();
			}
		}
	};
	
	/**
	 * Posts cancel_flove with the same itemid and itemmid parameters as ZanThread.
	 */
	class CancelZanThread implements Runnable{
		@Override
		public void run() {
			try{
				String method = "friendzone_op.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","cancel_flove");
				params.put("itemid", itemid);
				params.put("itemmid",itemmid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);				
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}catch(Exception e){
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
	 * On success it reloads the entry through RefreshPostThread, so the row shows the server's
	 * state.
	 */
	Handler CancelZanHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0) toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();
				}else{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}
					else{
						toast(cr.getMessage());
					}
				}

			}
			catch(Exception e){
				if(e!=null)e.getMessage();
			}
		}
	};

	/**
	 * Posts favpost to memberop.php for the itemid field.
	 */
	class ChiDanThread implements Runnable{
		@Override
		public void run() {
			try{
				String method = "memberop.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","favpost");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);				
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}catch(Exception e){
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));				
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Success starts RefreshPostThread. Code "30011" opens login, and other failures toast the
	 * server message.
	 */
	Handler ChiDanHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0) toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();
				}else{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}
					else{
						toast(cr.getMessage());
					}
				}

			}
			catch(Exception e){
				if(e!=null)e.getMessage();
			}
		}
	};
	/**
	 * Posts del_favpost to memberop.php for the itemid field.
	 */
	class CancelChiDanThread implements Runnable{
		@Override
		public void run() {
			try{
				String method = "memberop.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action","del_favpost");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);				
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}catch(Exception e){
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));				
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Same reply handling as ChiDanHandler.
	 */
	Handler CancelChiDanHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0) toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					new Thread(new RefreshPostThread()).start();
				}else{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}
					else{
						toast(cr.getMessage());
					}
				}

			}
			catch(Exception e){
				if(e!=null)e.getMessage();
			}
		}
	};
	/**
	 * Fetches the entry's details from friendzone_detail.php using the typeid and itemid values
	 * held when the thread runs. On failure it sends a fixed literal message, not the
	 * internet_fault resource.
	 */
	class RefreshPostThread implements Runnable{
		@Override
		public void run() {
			try{
				String method = "friendzone_detail.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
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
			}catch(Exception e){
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
	 * Writes the fetched entry back at index, so the list must not have shifted since the lookup.
	 * An index past the end throws into the catch and leaves the list untouched.
	 */
	Handler RefreshPostHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0) toast(msg.getData().getString("MESSAGE_DATA"));
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					// getData must return a map, or the cast throws and the outer catch drops the
					// reply.
					Map<String,Object> friendMap = (Map<String, Object>) cr.getData();
					Bundle bb = new Bundle();
					Map<String, Object> oldmap=mList.get(index);
					// Carries the old entry's "coverset" into the fresh data so the value survives
					// the reload.
					if(oldmap.get("coverset")!=null)
						friendMap.put("coverset", oldmap.get("coverset"));
					mList.set(index,friendMap);
					MyFansAdapter.this.notifyDataSetChanged();
					}else{
						toast(cr.getMessage());
				}
			}
			catch(Exception e){
				if(e!=null)e.getMessage();
			}
		}
	};
	
}
