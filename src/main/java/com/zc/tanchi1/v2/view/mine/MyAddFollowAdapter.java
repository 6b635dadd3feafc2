/*
 * Binds a list of members, each a map parsed from server JSON, into rows that show an avatar,
 * nick, sign, post count, a recommend badge, a follow button and an optional photo grid backed by
 * MyAddFollowPicAdapter. Clicks start worker threads that call api.CallApi with the session
 * credentials and post the raw reply, under "MESSAGE_DATA", to a matching Handler. Each handler
 * dismisses LoadDialog, parses a CommonResponse and then edits mList and calls
 * notifyDataSetChanged, starts RefreshPostThread, opens an activity, or shows a toast. The fields
 * itemid, typeid, index and userid carry state from a lookup or click to the thread and handler
 * that run later, so they must be set before the thread starts. The handlers use the no-argument
 * Handler constructor, which binds them to the constructing thread's Looper, so the adapter must
 * be built on the main thread for their UI work to be legal.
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

/**
 * Keys read from each row map are face, mid, isfollow, nick, sign, postnum, cmt and attach, plus
 * id, typeid and coverset in the lookup and refresh paths; a missing key reads as null and is
 * turned into the text "null" by the "" + value concatenations.
 */
public class MyAddFollowAdapter extends BaseAdapter {
	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_sign;
	private TextView tv_posts_count;
	private TextView delete;
	private List<String> pics;
	private DisplayImageOptions options;

	private Context mContext;
	String[] monthList = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	private ImageView iv_notify;
	Activity activity;
	int maxWidth;
	public MyAddFollowAdapter(Context context, List<Map<String, Object>> items,
			Activity activity) {
		// The caller's list is kept by reference, so addItem and the row edits below change the
		// caller's list too.
		mList = items;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Shows chi_big while a avatar loads and when it fails, caches in memory and on disk, and
		// decodes as RGB_565, which takes 2 bytes per pixel instead of the 4 that ARGB_8888 takes.
		options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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
	 * Only swaps the backing list; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setItem(List<Map<String, Object>> newList) {
		mList = newList;
	}

	/**
	 * Appends to the current list in place, so that list must be modifiable, and as with setItem
	 * no redraw is triggered here.
	 */
	public void addItem(List<Map<String, Object>> newItems) {
		mList.addAll(newItems);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when a row is removed and are not stable
		// across changes.
		return position;
	}
	/**
	 * Scans rows in order and stops at the first whose formatted "id" equals targetId, which must
	 * be non-null; as a side effect it records itemid, typeid and index for RefreshPostThread and
	 * its handler to read later.
	 */
	protected void removeItem(String targetId) {
		boolean found = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (targetId.equals(id)) {
				found = true;
				itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		// With no match the list and the recorded fields stay as they were, and no redraw happens.
		if (found) {
			mList.remove(index);
			notifyDataSetChanged();
		}
	}
	/**
	 * Matches on "mid" rather than "id", so it finds a member's row; FollowHandler passes "1" and
	 * UnFollowHandler passes "0". Only the first row for that member changes, and the map is
	 * edited in place, so the set call stores the same object back.
	 */
	public void motifyItem(String targetId,String isfollow){
		boolean found = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("mid"));
			if (targetId.equals(id)) {
				found = true;
				itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		if (found) {
			Map<String, Object> oldmap = mList.get(index);
			
			oldmap.put("isfollow", isfollow);
			mList.set(index, oldmap);
			notifyDataSetChanged();
		}
	}
	/**
	 * Matches on "id" and clears the "isnew" flag to "0"; removing and re-adding at the same index
	 * keeps the row in place.
	 */
	public void motifyItem(String targetId) {
		boolean found = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (targetId.equals(id)) {
				found = true;
				itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		if (found) {
			Map<String, Object> oldmap = mList.get(index);
			oldmap.put("isnew", "0");
			mList.remove(index);
			mList.add(index, oldmap);
			notifyDataSetChanged();
		}
	}

	/**
	 * Written by the lookup methods and read later by RefreshPostThread and RefreshPostHandler;
	 * index must still point at the same row when the handler runs, or the wrong row is replaced.
	 */
	String itemid;
	String itemmid;
	String typeid;
	String classid;
	String postid;
	int index;

	/**
	 * Recycles views through HolderView, and rebinds every listener on each call so a reused view
	 * never acts on the map of the row it showed before.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		HolderView holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.person_addfollow_item, null);
			holder = new HolderView();
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_sign = (TextView) view.findViewById(R.id.tv_sign);
			holder.tv_tuijian = (TextView) view.findViewById(R.id.tv_tuijian);
			holder.tv_follow = (TextView) view.findViewById(R.id.tv_follow);
			holder.tv_posts_count = (TextView) view
					.findViewById(R.id.tv_posts_count);
			holder.rl_pic = (RelativeLayout) view.findViewById(R.id.rl_pic);
			holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.gv_photo = (GridView) view.findViewById(R.id.gv_photo);
			view.setTag(holder);
		} else {
			holder = (HolderView) view.getTag();
		}
		final Map<String, Object> map = mList.get(position);
		//头像
		String url = map.get("face") == null ? "" : map.get("face")+"";
		if(url!=null&&!url.equals("")){
			ImageLoader.getInstance().displayImage(url, holder.iv_head,options);
		}else{
			holder.iv_head.setImageResource(R.drawable.default_user);
		}
		// The follow button is hidden on the signed-in member's own row; UserInstance.session_mid
		// must be non-null here or this line throws.
		if (UserInstance.session_mid.equals(api.formatId(""+map.get("mid")))) {//个人
			holder.tv_follow.setVisibility(View.GONE);
		}else{//别人的
			holder.tv_follow.setVisibility(View.VISIBLE);
		}
		// The follow state is captured at bind time, so a click acts on the state shown; after
		// motifyItem and notifyDataSetChanged the row is rebound with a listener built on the new
		// state.
		final String isfollow=api.formatId(""+map.get("isfollow"));
		if (isfollow.equals("1")) {
			//已关注
			holder.tv_follow.setTextColor(activity.getResources().getColor(R.color.myblack));
			holder.tv_follow.setBackgroundResource(R.drawable.xml_white_round_red);
			holder.tv_follow.setText("已关注");
		}else{
			//未关注
			holder.tv_follow.setBackgroundResource(R.drawable.xml_red_round);
			holder.tv_follow.setTextColor(activity.getResources().getColor(R.color.white));
			holder.tv_follow.setText("关注");
		}
		holder.tv_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// userid is set before the thread object is created because FollowThread and
				// UnFollowThread copy it in their field initializers.
				userid = api.formatId(""+map.get("mid"));
				if (isfollow.equals("1")) {
					//取消关注
					new Thread(new UnFollowThread()).start();	
				}else{
					//关注
					new Thread(new FollowThread()).start();	
				}
				
			}
		});
		//昵称
		holder.tv_name.setText(""+map.get("nick"));
		//签名
		holder.tv_sign.setText(""+map.get("sign"));
		//发帖数
		holder.tv_posts_count.setText(api.formatId(""+map.get("postnum")));
		// Only a cmt value that formats to "1" shows the recommend badge; any other value, null
		// included, hides it.
		if (api.formatId(""+map.get("cmt")).equals("1")) {
			//推荐
			holder.tv_tuijian.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tuijian.setVisibility(View.GONE);
		}
		//点击事件
		holder.rl_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row and the picture area both fetch and open the tapped member's space; the
				// loading dialog shown here is dismissed by MySpaceHandler.
				userid = api.formatId(""+map.get("mid"));
				LoadDialog.show(activity);
				new Thread(new MySpaceThread()).start();
			}
		});
		holder.rl_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userid = api.formatId(""+map.get("mid"));
				LoadDialog.show(activity);
				new Thread(new MySpaceThread()).start();
			}
		});
		
		// The attach value is cast without a check, so a non-list value throws here. Null hides
		// the grid, and any list, even an empty one, gets a new picture adapter on every bind.
		List<Map<String, Object>> items = ( List<Map<String, Object>>) map.get("attach");
		if (items==null) {
			holder.gv_photo.setVisibility(View.GONE);
		} else {
			//图片
			holder.gv_photo.setVisibility(View.VISIBLE);
			MyAddFollowPicAdapter addFollowPicAdapter=new MyAddFollowPicAdapter(mContext, items, activity,map);
			holder.gv_photo.setAdapter(addFollowPicAdapter);
		}
		return view;
	}
	/**
	 * Sends action flove with itemid and itemmid to friendzone_op.php; a thrown call still posts a
	 * message, with what 0 and the internet_fault text, so the handler always runs.
	 */
	class ZanThread implements Runnable {
		@Override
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
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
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
				bu.putString("MESSAGE_DATA", activity
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}
		}
	}
	/**
	 * On success it reloads the post through RefreshPostThread; code 30011 opens ActivityLogin,
	 * and any other failure shows the server message.
	 */
	Handler ZanHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					//赞成功
					new Thread(new RefreshPostThread()).start();
				}else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(
								activity, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					e.getMessage();
				}
			}

		}

	};

	// 取消点赞
	class CancelZanThread implements Runnable {
		/**
		 * Same request shape as ZanThread but with action cancel_flove, and its reply goes to
		 * CancelZanHandler.
		 */
		@Override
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
				bu.putString("MESSAGE_DATA", activity
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Mirrors ZanHandler: success reloads the post, code 30011 goes to the login screen, and other
	 * failures show the server message.
	 */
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
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(
								activity, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					e.getMessage();
				}
			}

		}

	};

	/**
	 * Fetches one post from friendzone_detail.php using the typeid and itemid left by the last
	 * lookup; its failure message is a fixed string instead of the internet_fault resource.
	 */
	class RefreshPostThread implements Runnable {
		@Override
		public void run() {
			try {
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

	/**
	 * Replaces the row at the shared index with the fresh data map, carrying the old row's
	 * coverset over when there is one, because the refreshed data is stored whole in its place.
	 */
	Handler RefreshPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// 获取正确,更新数据
					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();
					Bundle bu = new Bundle();
					Map<String, Object> oldmap = mList.get(index);
					if (oldmap.get("coverset") != null) {
						friendMap.put("coverset", oldmap.get("coverset"));
					}
					mList.set(index, friendMap);
					notifyDataSetChanged();
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					e.getMessage();
				}
			}

		}

	};
	// 吃单
	class ChiDanThread implements Runnable {
		/**
		 * Adds the post named by itemid to favourites with action favpost on memberop.php;
		 * ChiDanHandler reloads the post on success.
		 */
		@Override
		public void run() {
			try {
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
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Same reply handling as ZanHandler: a success triggers RefreshPostThread, so itemid, typeid
	 * and index must still describe the same row.
	 */
	Handler ChiDanHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// 获取正确,更新数据
					new Thread(new RefreshPostThread()).start();

				}else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(
								activity, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					e.getMessage();
				}
			}

		}

	};

	// 取消吃单
	class CancelChiDanThread implements Runnable {
		/**
		 * Removes the favourite with action del_favpost and the same itemid.
		 */
		@Override
		public void run() {
			try {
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
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success reloads the post; code 30011 goes to login; other failures are toasted.
	 */
	Handler CancelChiDanHandler = new Handler() {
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
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(
								activity, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					e.getMessage();
				}
			}

		}

	};
	/**
	 * userid is set by each click just before its thread starts. FollowThread and UnFollowThread
	 * copy it when created and hand it back with the reply, so the row updated is the one the
	 * request was for.
	 */
	String  userid;
	// 关注
	class FollowThread implements Runnable {
		final String mid = userid;
		@Override
		public void run() {
			try {
				// Follows the member in mid with action followmember. The reply carries mid back
				// as "MID" so the handler updates that member's row even if userid was changed by
				// a later click.
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "followmember");
				params.put("itemid", mid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("MID", mid);
				message.setData(bu);
				FollowHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				FollowHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success it marks the member's row as followed through motifyItem with "1". The failure
	 * message has no "MID", so only the toast and the parse path run for it.
	 */
	Handler FollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					//更改状态
					motifyItem(msg.getData().getString("MID"),"1");
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(
								activity, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					e.getMessage();
				}
			}

		}

	};

	// 取消关注
	class UnFollowThread implements Runnable {
		final String mid = userid;
		@Override
		public void run() {
			try {
				// Unfollows the member in mid with action del_followmember and hands mid back
				// under "MID", as FollowThread does.
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "del_followmember");
				params.put("itemid", mid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("MID", mid);
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success it marks the row as not followed through motifyItem with "0"; code 30011 opens
	 * ActivityLogin.
	 */
	Handler UnFollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					//更改状态
					motifyItem(msg.getData().getString("MID"),"0");
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(
								activity, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					e.getMessage();
				}
			}

		}

	};

	// 进入个人空间
	class MySpaceThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friendzone_space.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// The session fields are sent only when UserInstance.user_id is non-empty, so a
				// viewer who is not signed in still gets the space; the request asks for page 1
				// with 20 entries for the member in userid.
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("fmid", userid);
				params.put("page", "1");
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity
						.getString(R.string.internet_fault));
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			}
		}
	}

	Handler MySpaceHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Code 40008 only shows the message. Code 40007 or a success opens
				// MySpaceActivity. The cast below expects Gson's LinkedTreeMap, and a different
				// type ends in the catch, which toasts internet_fault.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007") || cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA",
							(LinkedTreeMap<String, Object>) cr.getData());
					ChangeActivityFunc.enter_activity_slide(
							activity, MySpaceActivity.class, bu);

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (ConstantGloble.isdebug) {
					if (e != null && e.getMessage() != null) {
						Log.d("debug", e.getMessage());
					}
				}
				// A what of 0 was already toasted above, so internet_fault is shown here only for
				// a reply that came back but could not be handled.
				if (msg.what != 0) {
					toast(activity.getString(R.string.internet_fault));
				}
			}
		}
	};

	/**
	 * Returns false and shows nothing for null text; otherwise it shows a long toast and returns
	 * true.
	 */
	private boolean toast(String prompt_content) {
		boolean set_successed = false;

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
			set_successed = true;
		}

		return set_successed;
	}

	/**
	 * Holds the row's child views so getView looks each one up once per inflated view; it is
	 * stored as the view's tag.
	 */
	static class HolderView {
		public ImageView iv_head;
		public TextView tv_name;
		public TextView tv_sign;
		public TextView tv_tuijian;
		public TextView tv_follow;
		public TextView tv_posts_count;
		public RelativeLayout rl_pic;
		public RelativeLayout rl_item;
		public GridView gv_photo;
	}
}
