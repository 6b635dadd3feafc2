/*
 * Shows a grid or list of picture covers, one map per row, and links a tapped cover to a member's
 * space screen. A cover tap stores the member id from postitem in userid, shows LoadDialog and
 * runs MySpaceThread off the main thread. Each worker Runnable calls api.CallApi and posts a
 * Message to its paired Handler. The Message has what=1 and the raw response under MESSAGE_DATA,
 * or what=0 and an error text. Each handler dismisses LoadDialog, parses a CommonResponse, and
 * then updates mList or opens another screen. Workers read itemid, typeid, index and userid from
 * the shared fields, so a lookup or click must set them before the thread starts.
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
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyAddFollowPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Backing rows; each map is read by "id", "typeid", "attachment", "coverset" and "isnew". The
	 * constructor never leaves it null, but setItem stores whatever it is given.
	 */
	private List<Map<String, Object>> mList;
	private Context mContext;
	/**
	 * Supplies the "mid" read on every cover click, so every row opens the same member's space
	 * whatever row is tapped.
	 */
	Map<String, Object> postitem;
	private List<String> pics;
	private ImageView iv_head, iv_notify;
	private TextView tv_name, tv_posts_count, tv_sign, delete;
	private DisplayImageOptions options;
	String userid;
	private int imagewidth;
	/**
	 * itemid and typeid are set by the lookup loops in removeItem and motifyItem and are then sent
	 * by the worker threads.
	 */
	String postid, itemid, classid, itemmid, typeid;
	Activity activity;
	/**
	 * Position of the last row matched by a lookup; RefreshPostHandler writes its result back at
	 * this position.
	 */
	int index;
	int maxWidth;

	public MyAddFollowPicAdapter(Context context, List<Map<String, Object>> items, Activity activity,Map<String, Object> map) {
		// A null list becomes an empty list so getCount returns 0 instead of throwing.
		mList = (items == null) ? new ArrayList<Map<String, Object>>() : items;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows caip while loading and on failure, caches in memory and on disk, and decodes as
		// RGB_565, which uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		postitem=map;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	/**
	 * Replaces the reference without notifyDataSetChanged, so callers must notify the view
	 * themselves.
	 */
	public void setItem(List<Map<String, Object>> newItems) {
		mList = newItems;
	}

	/**
	 * Appends to the current list object in place, which may be the caller's own list, since the
	 * constructor kept the reference.
	 */
	public void addItem(List<Map<String, Object>> newItems) {
		mList.addAll(newItems);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	/**
	 * Finds the first row whose formatted "id" equals targetId, records its id, typeid and
	 * position in the shared fields, and drops it; targetId must be non-null because equals is
	 * called on it.
	 */
	protected void removeItem(String targetId) {
		int i;
		for (i = 0; i < mList.size(); i++) {
			Map<String, Object> item = this.mList.get(i);
			String id = api.formatId("" + item.get("id"));
			if (targetId.equals(id)) {
				itemid = id;
				typeid = api.formatId("" + item.get("typeid"));
				index = i;
				break;
			}
		}

		// i is below size only when the loop broke on a match; with no match i == size and nothing
		// changes.
		if (i < mList.size()) {
			mList.remove(index);
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Same lookup as removeItem, then swaps in the new map at the same position. An old "coverset"
	 * is copied into the caller's map first. For example, if row 3 has coverset "a", the new map
	 * also gets "a".
	 */
	public void motifyItem(String targetId,Map<String, Object>map) {
		int i;
		for (i = 0; i < mList.size(); i++) {
			Map<String, Object> item = this.mList.get(i);
			String id = api.formatId("" + item.get("id"));
			if (targetId.equals(id)) {
				itemid = id;
				typeid = api.formatId("" + item.get("typeid"));
				index = i;
				break;
			}
		}

		if (i < mList.size()) {
			Map<String, Object>oldmap=mList.get(index);
			if(oldmap.get("coverset")!=null){
				map.put("coverset", oldmap.get("coverset"));
			}
			mList.remove(index);
			 // Re-inserting at index keeps the row order unchanged.
			 mList.add(index, map);
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Clears the "isnew" flag on the matched row in place, then redraws it at the same position.
	 */
	public void motifyItem(String targetId) {
		int i;
		for (i = 0; i < mList.size(); i++) {
			Map<String, Object> item = this.mList.get(i);
			String id = api.formatId("" + item.get("id"));
			if (targetId.equals(id)) {
				itemid = id;
				typeid = api.formatId("" + item.get("typeid"));
				index = i;
				break;
			}
		}

		if (i < mList.size()) {
			Map<String, Object>oldmap=mList.get(index);
			oldmap.put("isnew", "0");
			mList.remove(index);
			 mList.add(index, oldmap);
			notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// View-holder reuse: findViewById runs only when a row is first inflated, and recycled
		// rows get their holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.person_addfollow_pic_item, null);
			holderView = new HolderView();
			holderView.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		// Concatenating with "" makes a missing key the text "null", so the else branch runs only
		// when the value's string form is empty.
		String url=""+map.get("attachment");
		if(url!=null&&!url.equals(""))
		ImageLoader.getInstance().displayImage(""+map.get("attachment"), holderView.iv_cover, options);
		else
		holderView.iv_cover.setImageResource(R.drawable.caip);
		// The listener is set again on every bind, so a recycled view never keeps a stale one.
		holderView.iv_cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// userid must be set before the thread starts, because MySpaceThread reads it as
				// "fmid".
				userid = api.formatId("" + postitem.get("mid"));
				LoadDialog.show(activity);
				new Thread(new MySpaceThread()).start();

			}
		});
		return convertView;
	}

	/**
	 * Holds the one view a row needs, stored in the row's tag.
	 */
	static class HolderView {
		public ImageView iv_cover;
	}

	/**
	 * Returns true when a message was shown and false for a null prompt. Each call builds a new
	 * long-duration Toast.
	 */
	private boolean toast(String prompt_content) {
		boolean ret = false;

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
			ret = true;
		}

		return ret;
	}

	/**
	 * Reply to ZanThread. On what=0 the error text is toasted and then handed to the JSON parser;
	 * any exception there ends in the catch. On success it reloads the post through
	 * RefreshPostThread. Code 30011 opens the login screen, and any other failure toasts the
	 * server message.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();

				}

				else {

					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								com.zc.tanchi1.view.ActivityLogin.class);

					} else {

						toast(cr.getMessage());
						return;

					}

				}

			} catch (Exception e) {

				if (e != null)
					e.getMessage();

			}
		}
	};
	/**
	 * Reply to CancelZanThread, handled like ZanHandler: success reloads the post, 30011 opens
	 * login, and otherwise the server message is toasted.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();

				}

				else {

					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								com.zc.tanchi1.view.ActivityLogin.class);

					} else {

						toast(cr.getMessage());
						return;

					}

				}

			} catch (Exception e) {

				if (e != null)
					e.getMessage();

			}
		}
	};
	/**
	 * Puts freshly fetched post data into the row at index and keeps that row's "coverset", so the
	 * cover choice survives a reload.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					
					Map<String, Object>friendMap = (Map<String, Object>) cr.getData();

					Bundle bundle = new Bundle();
					// index comes from the last lookup. If a lookup matched row 2 and its map held
					// coverset "b", the new map at row 2 also gets coverset "b".
					Map<String, Object>oldmap=mList.get(index);
					if(oldmap.get("coverset")!=null){
						friendMap.put("coverset", oldmap.get("coverset"));
					}
					mList.set(index, friendMap);
					
					notifyDataSetChanged();
				}

				else {
					toast(cr.getMessage());
					return;

				}

			} catch (Exception e) {

				if (e != null)
					e.getMessage();
			}
		}
	};
	/**
	 * Reply to ChiDanThread, handled like ZanHandler: success reloads the post at itemid and
	 * typeid through RefreshPostThread.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();

				}

				else {

					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								com.zc.tanchi1.view.ActivityLogin.class);

					} else {

						toast(cr.getMessage());
						return;

					}

				}

			} catch (Exception e) {

				if (e != null)
					e.getMessage();

			}
		}
	};
	/**
	 * Reply to CancelChiDanThread, with the same success, 30011 and message handling as
	 * ChiDanHandler.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();

				}

				else {

					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								com.zc.tanchi1.view.ActivityLogin.class);

					} else {

						toast(cr.getMessage());
						return;

					}

				}

			} catch (Exception e) {

				if (e != null)
					e.getMessage();
			}
		}
	};
	/**
	 * On success, removes the row whose id equals itemid, lowers the global follow count and
	 * redraws the profile header.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					removeItem(itemid);
		    		 // Trace: "5" gives 4, "0" gives -1, which is clamped to 0, and an unparsable
		    		 // value leaves 0 because the catch keeps the initial value.
		    		 int followcount=0;
		    		 try{
		    			 followcount = Integer.parseInt(UserInstance.follow) - 1;
		    		 }
		    		 catch (Exception e) {
					}
		    		 if (followcount < 0)
		    				followcount = 0;
		    		UserInstance.follow= followcount+"";
		    		new PersonHeadInit().InitHeadView(activity);

				}

				else {

					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								com.zc.tanchi1.view.ActivityLogin.class);

					} else {

						toast(cr.getMessage());
						return;

					}

				}

			} catch (Exception e) {

				if (e != null)
					e.getMessage();
			}
		}
	};
	/**
	 * On success, stores the post map in the DataCenter singleton before starting
	 * PostDetailV2Activity; a failure toasts the server message.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();

					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(activity,
							PostDetailV2Activity.class);

				}

				else {
					toast(cr.getMessage());
					return;

				}

			} catch (Exception e) {

				if (e != null)
					e.getMessage();
			}
		}
	};
	/**
	 * Handles the space lookup. Code 40008 only toasts. Code 40007 and a success reply both open
	 * MySpaceActivity with the data under "DATA". The code checks run before the success flag, so
	 * 40007 opens the space whatever the success field says.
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
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {
					Bundle bu = new Bundle();
					// The cast fails unless the data is a LinkedTreeMap. The catch below then
					// toasts internet_fault.
					bu.putSerializable("DATA",
							(LinkedTreeMap) cr.getData());
					ChangeActivityFunc.enter_activity_slide(activity,
							MySpaceActivity.class, bu);
				} else if (cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA",
							(LinkedTreeMap) cr.getData());
					ChangeActivityFunc.enter_activity_slide(activity,
							MySpaceActivity.class, bu);
				}

				else {
					toast(cr.getMessage());

				}

			} catch (Exception e) {

				if (ConstantGloble.isdebug && e != null && e.getMessage() != null)
					Log.d("debug", e.getMessage());
				// what=0 has already toasted its error text above, so the generic fault toast is
				// added only for a reply that arrived but failed to parse or cast.
				if (msg.what != 0) {
					toast(activity.getString(R.string.internet_fault));
				}
			}
		}
	};
	/**
	 * Posts a "del_favpost" for itemid to memberop.php with the session credentials. Any
	 * exception, such as a network error, is turned into a what=0 message with the internet_fault
	 * text.
	 */
	class CancelChiDanThread implements Runnable {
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

			}

			catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);

				CancelChiDanHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Posts a "favpost" for itemid to memberop.php; the reply or the fault text goes to
	 * ChiDanHandler.
	 */
	class ChiDanThread implements Runnable {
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

			}

			catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);

				ChiDanHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Sends a "flove" for itemid and itemmid to friendzone_op.php and logs the raw reply when
	 * ConstantGloble.isdebug is set.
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

				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);

				ZanHandler.sendMessage(message);

			}

			catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);

				ZanHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Sends a "cancel_flove" for itemid and itemmid to friendzone_op.php; the reply goes to
	 * CancelZanHandler.
	 */
	class CancelZanThread implements Runnable {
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

			}

			catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);

				CancelZanHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Fetches one post by typeid and itemid from friendzone_detail.php for RefreshPostHandler. A
	 * failure sends a fixed literal message instead of the internet_fault resource.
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

			}

			catch (Exception ex) {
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
	 * Calls the same detail endpoint as RefreshPostThread, but its reply opens the detail screen
	 * instead of updating a row.
	 */
	class PostDetailThread implements Runnable {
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

				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);

				PostDetailHandler.sendMessage(message);

			}

			catch (Exception ex) {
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
	 * Requests the first page of 20 entries of member userid's space from friendzone_space.php.
	 */
	class MySpaceThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friendzone_space.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// Session fields are sent only when a user id is present, so a request without a
				// login goes out with just fmid and paging. A null user_id throws here and ends as
				// a what=0 message.
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("fmid", userid);
				params.put("page", "1");
				params.put("pagesize", "20");

				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);

				MySpaceHandler.sendMessage(message);
			}

			catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA",
						activity.getString(R.string.internet_fault));
				message.setData(bu);

				MySpaceHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Sends "del_followmember" to memberop.php with userid as the itemid. UnFollowHandler then
	 * removes the row whose id equals itemid.
	 */
	class UnFollowThread implements Runnable {
		@Override
		public void run() {
			try {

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

			catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);

				UnFollowHandler.sendMessage(message);
			}

		}

	}

}
