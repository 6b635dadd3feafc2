/*
 * Shows a list of people as a grid of pictures: each row map supplies a picture URL (face) and a
 * nick. Tapping a picture fetches that person's space on a background thread and opens
 * MySpaceActivity with the result. Every network task follows the same path: a Runnable calls
 * api.CallApi and wraps the raw response in a Message with what 1, or an error text with what 0 if
 * it throws. It then sends that Message to its paired Handler, which dismisses LoadDialog, parses
 * a CommonResponse and then updates mList, navigates or shows a toast. The threads and handlers
 * share the fields itemid, typeid, index and userid, so an id lookup or a tap has to set them
 * before the matching thread runs.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyFansPicAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing rows, read by the keys id, typeid, face, mid, nick, coverset and isnew; it is held
	 * by reference, so the caller's list and this adapter see the same changes.
	 */
	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	private List<String> pics;

	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_sign;

	private TextView tv_posts_count;

	private TextView delete;

	private ImageView iv_notify;
	Activity activity;
	

	int maxWidth;
	private DisplayImageOptions options;
    /**
     * Position of the last row matched by removeItem or either motifyItem; RefreshPostHandler
     * writes its fresh row back at this position, so rows must not shift between the lookup and
     * that callback.
     */
    int index;
    String postid;
    /**
     * itemid and typeid are copied from the last matched row and sent as request parameters by the
     * threads that run afterwards.
     */
    String itemid;
    String typeid;
    
    String itemmid;
    /**
     * Member id taken from the tapped row's mid, read by MySpaceThread and UnFollowThread when
     * they run.
     */
    String userid;
    
    
    String classid;
    
    private int imagewidth;
	
	/**
	 * context serves the inflater and toasts, while activity is used for LoadDialog and screen
	 * changes; map is only stored in postitem.
	 */
	public MyFansPicAdapter(Context context, List<Map<String, Object>> items,Activity activity, Map<String, Object> map)
	{
		this.mList = items;
		this.mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 // The same default_user drawable is shown while loading and on failure; RGB_565 uses 2
		 // bytes per pixel instead of 4, halving bitmap memory at the cost of alpha.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_user)
			.showImageOnFail(R.drawable.default_user)
			.cacheInMemory(true)
			.cacheOnDisk(true)
		    
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		postitem = map;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller must do that
	 * for the list to redraw.
	 */
	public void setItem(List<Map<String, Object>> items) {
		mList = items;
	}

	/**
	 * Appends into the current list object, so that list must be mutable; no redraw is triggered
	 * here either.
	 */
	public void addItem(List<Map<String, Object>> items)
	{
		mList.addAll(items);
	}
	/**
	 * The position doubles as the id, so ids are not stable when rows are removed or inserted.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Removes the first row whose formatted id equals targetId; later duplicates stay. As a side
	 * effect it also sets itemid, typeid and index. targetId must be non-null because equals is
	 * called on it.
	 */
	protected void removeItem(String targetId)
	{
		boolean found=false;
		for (int i = 0; i < mList.size(); i++) 
		{
			Map<String, Object> mm = mList.get(i);

			
			// The row value is joined with "" before formatting, so a missing id is formatted from
			// the text "null" rather than throwing.
			String id = api.formatId("" + mm.get("id"));
			if (targetId.equals(id)) 
			{
				found=true;
				itemid =  id;
				
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;

				break;
			}
		}
		
		// With no match nothing changes and no redraw happens.
		if(found)
		{ 
			mList.remove(index);
			notifyDataSetChanged();
	 
		}
	}

	Map<String, Object> postitem;
	/**
	 * Replaces the matching row with map but keeps the old row's coverset. For example, if the old
	 * row has coverset X and the new map has none, the new map gets X put into it, so map must be
	 * mutable.
	 */
	public void motifyItem(String targetId,Map<String, Object> map)
	{
		boolean found=false;
		for (int i = 0; i < mList.size(); i++) 
		{
			Map<String, Object> mm = mList.get(i);

			
			String id = api.formatId("" + mm.get("id"));
			if (targetId.equals(id)) 
			{
				found=true;
				itemid =  id;
				
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;

				break;
			}
		}
		
		if(found)
		{ 
			Map<String, Object> oldmap = mList.get(index);
			if(oldmap.get("coverset") != null){
				map.put("coverset", oldmap.get("coverset"));
			}
			mList.remove(index);
			// Remove followed by add at the same index keeps the row in its place, like set.
			mList.add(index,map);
			notifyDataSetChanged();
	 
		}
	}
	
	/**
	 * Marks the matching row's isnew as "0" in place; the same map object is put back at the same
	 * position before the redraw.
	 */
	public void motifyItem(String targetId){
		boolean found=false;
		for (int i = 0; i < mList.size(); i++) 
		{
			Map<String, Object> mm = mList.get(i);

			
			String id = api.formatId("" + mm.get("id"));
			if (targetId.equals(id)) 
			{
				found=true;
				itemid =  id;
				
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;

				break;
			}
		}
		
		if(found)
		{ 
			Map<String, Object> oldmap = mList.get(index);
			oldmap.put("isnew", "0");
			mList.remove(index);
			mList.add(index,oldmap);
			notifyDataSetChanged();
	 
		}
	}
    

	/**
	 * Uses the holder pattern: a fresh view is inflated only when none is recycled, and otherwise
	 * its cached child views come from the tag.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		HolderView holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.person_fans_pic_item, null);
			holder = new HolderView();
			holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
			holder.tv_pic_count = (TextView) view
					.findViewById(R.id.tv_pic_count);
			view.setTag(holder);
		} else {
			holder = (HolderView) view.getTag();
		}

		final Map<String, Object> map = mList.get(position);

		
		// A missing face gives "", so the default picture is shown.
		String url = map.get("face") == null ? "" : "" + map.get("face");
		if(url!=null && !url.equals(""))
		{
			   ImageLoader.getInstance().displayImage(url, holder.iv_cover, options);
		}
		else
		{
			holder.iv_cover.setImageResource(R.drawable.default_user);
		}
		
		// The listener is set again on every bind, so a recycled view always acts on the row it
		// currently shows, not the one it was first made for.
		holder.iv_cover.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// userid is written before the thread starts; MySpaceThread reads the field only
				// when it runs.
				userid =api.formatId(   ""+ map.get("mid"));
				LoadDialog.show(activity);
				new Thread(new MySpaceThread()).start();
			}
		});
		
		
		// Joining with "" turns a missing nick into the text "null".
		holder.tv_pic_count.setText("" + map.get("nick"));

		return view;
	}
	
	/**
	 * On what 0 the error text is toasted first and is then still given to the parser. Any
	 * exception from parsing or from a missing field is caught and dropped without a message. On
	 * success it starts RefreshPostThread to reload the row for itemid and typeid.
	 */
	Handler ZanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();
				} else {
					// Code 30011 opens ActivityLogin; any other failure shows the server's
					// message.
					if (cr.getCode().equals("30011")) {

						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {

				}
			}
		}
	};
	
	/**
	 * Same shape as ZanHandler: success starts RefreshPostThread, code 30011 opens the login
	 * screen, and other failures are toasted.
	 */
	Handler CancelZanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
			
					new Thread(new RefreshPostThread()).start();
					
				} else {
					if (cr.getCode().equals("30011")) {

						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {

				}
			}
		}
	};

	/**
	 * On success it replaces the row at index with the freshly fetched map, carrying over the old
	 * row's coverset the same way motifyItem does. The cast of getData is unchecked, so a non-map
	 * payload ends in the silent catch.
	 */
	Handler RefreshPostHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();

					Bundle bundle = new Bundle();

					

					Map<String, Object> oldmap = mList.get(index);
					if(oldmap.get("coverset") != null){
						friendMap.put("coverset", oldmap.get("coverset"));
					}
					mList.set(index, friendMap);
					notifyDataSetChanged();
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {

				}
			}
		}
	};

	/**
	 * Same flow as ZanHandler, used for the favpost action.
	 */
	Handler ChiDanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					
					new Thread(new RefreshPostThread()).start();
					
				} else {
					if (cr.getCode().equals("30011")) {

						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {

				}
			}
		}
	};
	/**
	 * Same flow as ZanHandler, used for the del_favpost action.
	 */
	Handler CancelChiDanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
		
					new Thread(new RefreshPostThread()).start();
					
				} else {
					if (cr.getCode().equals("30011")) {

						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {

				}
			}
		}
	};
	/**
	 * On success it drops the row for the last looked-up itemid and lowers UserInstance.follow by
	 * one, clamped at zero. It then rebuilds the header through PersonHeadInit.
	 */
	Handler UnFollowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

				
				   
					removeItem(itemid);
					
					
					int followcount = 0;
					try
					{ 
						 // For example "5" becomes 4 and "0" becomes -1, which is then clamped to
						 // 0; text that does not parse leaves followcount at 0.
						 followcount=Integer.parseInt(UserInstance.follow) - 1;
					}
					catch(Exception e)
					{
						
					}
					
					if(followcount<0) followcount=0;
					
					
					UserInstance.follow =  followcount+"";
				  
					new PersonHeadInit().InitHeadView(activity);
					
					
				} else {
					if (cr.getCode().equals("30011")) {

						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {

				}
			}
		}
	};

	/**
	 * On success it stores the post map in the DataCenter singleton and opens PostDetailV2Activity
	 * without extras.
	 */
	Handler PostDetailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();

					DataCenter.getInstance().setPostMap(friendMap);

					ChangeActivityFunc.enter_activity_slide(activity,
							PostDetailV2Activity.class);

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {

				}
			}
		}

	};

	/**
	 * Runs off the main thread because CallApi does network I/O. It sends typeid and itemid from
	 * the last lookup, and the response only reaches the UI through RefreshPostHandler.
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

				String Callresult = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// On any exception a fixed text with what 0 goes to the handler, which toasts it.
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);

				RefreshPostHandler.sendMessage(message);

			}
		}
	}
	
	/**
	 * Posts action flove to friendzone_op.php for itemid and itemmid, and logs the raw response
	 * only when ConstantGloble.isdebug is set.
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

				String Callresult = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ Callresult);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
				message.setData(bu);
				ZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// The fallback text comes from the internet_fault string resource, resolved
				// through activity.
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);

				ZanHandler.sendMessage(message);

			}
		}
	}

	/**
	 * Same request as ZanThread but with action cancel_flove; its reply goes to CancelZanHandler.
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

				String Callresult = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			} catch (Exception e) {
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
	 * Posts action favpost to memberop.php with only itemid; ChiDanHandler receives the reply.
	 */
	class ChiDanThread implements Runnable {

		public void run() {
			try {
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);

				params.put("action", "favpost");

				params.put("itemid", itemid);

				String Callresult = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);

				ChiDanHandler.sendMessage(message);

			}
		}
	}

	/**
	 * Posts action del_favpost to memberop.php with only itemid; CancelChiDanHandler receives the
	 * reply.
	 */
	class CancelChiDanThread implements Runnable {

		public void run() {
			try {
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);

				params.put("action", "del_favpost");

				params.put("itemid", itemid);

				String Callresult = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			} catch (Exception e) {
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
	 * Sends userid, not itemid, as the itemid parameter of del_followmember; UnFollowHandler then
	 * removes the row by itemid.
	 */
	class UnFollowThread implements Runnable {
		public void run() {
			try {
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);

				params.put("action", "del_followmember");

				params.put("itemid", userid);

				String Callresult = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			} catch (Exception e) {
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
	 * Same request as RefreshPostThread, but it logs in debug mode and routes the reply to
	 * PostDetailHandler, which opens the detail screen instead of patching a row.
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

				String Callresult = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ Callresult);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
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
	 * Code 40008 only shows the server message. Code 40007 or success opens MySpaceActivity with
	 * the response data under the key DATA, cast to Gson's LinkedTreeMap, which is Serializable.
	 * Other failures are toasted.
	 */
	Handler MySpaceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr;
				cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007") || cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", (LinkedTreeMap<String, Object>) cr.getData());
					ChangeActivityFunc.enter_activity_slide(activity, MySpaceActivity.class,bu);
				} else if (cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", (LinkedTreeMap<String, Object>) cr.getData());
					ChangeActivityFunc.enter_activity_slide(activity, MySpaceActivity.class,bu);

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				// Exceptions are logged only in debug mode.
				if (ConstantGloble.isdebug && e != null && e.getMessage() != null) {
					Log.d("debug", e.getMessage());
				}
				// The internet_fault toast appears only when what is not 0, so a what 0 error
				// already shown above is not shown twice if parsing it then throws.
				if (msg.what != 0) {
					toast(activity.getString(R.string.internet_fault));
				}
			}
		}
	};

	/**
	 * Static, so it holds no reference to the adapter; it caches the two child views found once
	 * per inflated row.
	 */
	static class HolderView {
		public ImageView iv_cover;
		public TextView tv_pic_count;
	}
	
	class MySpaceThread implements Runnable {
		public void run() {
			try {
				String method = "friendzone_space.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// Session fields are sent only when user_id is non-empty, so a guest queries the
				// space anonymously; the page is fixed at 1 with 20 items.
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}

				params.put("fmid", userid);

				params.put("page", "1");
				params.put("pagesize", "20");

				String Callresult = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + Callresult);
				}

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", Callresult);
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getString(R.string.internet_fault));
				message.setData(bu);

				MySpaceHandler.sendMessage(message);

			}
		}
	}

	
	/**
	 * A null text shows nothing and returns false. Otherwise a new LENGTH_LONG toast is built on
	 * mContext, shown, and true is returned.
	 */
	private boolean toast(String text) {
		if(text!=null)
		{
			Toast tt=null;
			
			if(tt==null){
				tt = Toast.makeText(mContext, text, Toast.LENGTH_LONG); }
				else {
					tt.setText(text);
					tt.setDuration(Toast.LENGTH_SHORT);
				}
				tt.show(); 
			return true;
		}
		return false;
	}
}
