/*
 * Binds FriendMessage items to list rows and opens the post a message refers to. Face and
 * attachment images load through Universal Image Loader with a shared placeholder. A tap on the
 * row, the reply title or the reply icon copies the position, item id and type id into adapter
 * fields and starts PostDetailThread. That thread reads those fields, calls friendzone_detail.php
 * and posts the raw response to PostDetailHandler. The handler stores the returned post map in
 * DataCenter and opens ActivityFriendzonePostDetail, or shows a toast on failure.
 */
package com.zc.tanchi1.view.friendzone.message;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendMessage;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.ActivityFriendzonePostDetail;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendMessageAdapter extends BaseAdapter{
	/**
	 * index, itemtypeid and itemid are written by the click listeners on the UI thread and read
	 * later by PostDetailThread, so each request uses the values from the most recent tap.
	 */
	int index;
	private List<FriendMessage> mList;
	private Context mContext;
	private LayoutInflater inflater;
	DisplayImageOptions options;
	boolean isFromFriend;
	Activity activity;
	String itemtypeid;
	String itemid;
	String fmobile;
	public FriendMessageAdapter(Context context, List<FriendMessage> items, Activity activity,boolean isFromFriend) {
		this.mList = items;
		this.mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isFromFriend = isFromFriend;
		// Loading and failed images both show the caip drawable. Results are cached in memory and
		// on disk. RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.caip)
		.showImageOnFail(R.drawable.caip)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is simply the position, so ids are not stable when the list changes.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		// A row is inflated once and its child views are cached in a ViewHolder stored as the
		// view's tag. Recycled rows reuse those lookups, so every visibility and listener below
		// must be set again on each bind.
		if(view==null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.friendzone_message_item, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
			holder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
			holder.iv_face = (ImageView) view.findViewById(R.id.iv_face);
			holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
			holder.tv_reply_content = (TextView) view.findViewById(R.id.tv_reply_content);
			holder.tv_reply_title = (TextView)view.findViewById(R.id.tv_reply_title);
			holder.iv_reply = (ImageView) view.findViewById(R.id.iv_reply);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		final FriendMessage friendMessage = mList.get(position);
		ImageLoader.getInstance().displayImage(friendMessage.getRe_face(), holder.iv_face,options);
		// Listeners are reassigned on every bind so that a recycled row captures the current
		// position and message, not the ones it held before.
		holder.rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				index = position;
				itemid = api.formatId(friendMessage.getItemid());
				itemtypeid = api.formatId(friendMessage.getItemtypeid());
				new Thread(new PostDetailThread()).start();
			}
		});
		holder.tv_reply_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				index = position;
				itemid = api.formatId(friendMessage.getItemid());
				itemtypeid = api.formatId(friendMessage.getItemtypeid());
				new Thread(new PostDetailThread()).start();
			}
		});
		holder.iv_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				index = position;
				itemid = api.formatId(friendMessage.getItemid());
				itemtypeid = api.formatId(friendMessage.getItemtypeid());
				new Thread(new PostDetailThread()).start();
			}
		});
		holder.tv_name.setText(friendMessage.getRe_nick());
		holder.tv_datetime.setText(friendMessage.getRe_addtime());//	回复时间
		// A typeid of "1" or "2" shows the zan label and hides the reply text. Any other value,
		// for example "3", shows re_content instead.
		String typeid = api.formatId(friendMessage.getTypeid());
		if (typeid.equals("1") || typeid.equals("2")){
			holder.tv_zan.setVisibility(View.VISIBLE);
			holder.tv_reply_content.setVisibility(View.GONE);
		}else{
			holder.tv_reply_content.setText(friendMessage.getRe_content());
			holder.tv_reply_content.setVisibility(View.VISIBLE);
			holder.tv_zan.setVisibility(View.GONE);
		}
		// A null or empty attachment hides the cover image; otherwise it is loaded with the same
		// options and shown.
		if (friendMessage.getAttachment()==null || friendMessage.getAttachment().equals("")) {
			holder.iv_cover.setVisibility(View.GONE);
		}else{
			ImageLoader.getInstance().displayImage(friendMessage.getAttachment(), holder.iv_cover,options);
			holder.iv_cover.setVisibility(View.VISIBLE);
		}
		// Produces text such as "nick : content" from the original post's author and body.
		holder.tv_content.setText(friendMessage.getNick()+" : "+friendMessage.getContent());//	动态内容
		return view;
	}

	public static class ViewHolder{
		public TextView tv_name;
		public TextView tv_datetime;
		public TextView tv_zan;
		public TextView tv_reply_title,tv_reply_content;
		public TextView tv_content;
		public ImageView iv_face;
		public ImageView iv_cover;
		public ImageView iv_reply;
		public RelativeLayout rl_item;
	}
	/**
	 * Shows a long toast and returns true; a null prompt shows nothing and returns false.
	 */
	private boolean toast(String prompt_content) {
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			return true;
		} else
			return false;
	}
	/**
	 * Handler() with no arguments binds to the looper of the thread that builds the adapter, which
	 * is the activity's UI thread, so the code here may touch views and start activities.
	 */
	Handler PostDetailHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 is the thread's failure path, and its data is already the error text to
				// show. what 1 carries the raw JSON response.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Success is compared as the string "true", not as a boolean.
				if(cr.getSuccess().equals("true")){
					Map<String, Object> friendMap = (Map<String, Object>)cr.getData();
					Bundle bu = new Bundle();
					bu.putBoolean("isFromFriend",isFromFriend);
					// The post map travels through the DataCenter singleton; only the isFromFriend
					// flag goes into the Bundle for the detail screen.
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(activity, ActivityFriendzonePostDetail.class, bu);
				}else{
					toast(cr.getMessage());
				}

			}catch (Exception e){
				if (e!= null){
					e.getMessage();
				}
				// Any parse or cast failure of the response falls back to the same generic
				// connection message.
				toast("服务器连接不可用，请稍后重试!");
			}

		}
	};
	
	class PostDetailThread implements Runnable {
		
		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				// LinkedHashMap keeps the parameters in insertion order when they are handed to
				// api.CallApi.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", itemtypeid);
				params.put("itemid", itemid);//	资源id
				String ret = api.CallApi(method, params);
				Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			} catch (Exception e) {
				// Any exception during the call is reported as what 0 with a fixed message, which
				// the handler toasts without parsing.
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}
		}
	}
}
