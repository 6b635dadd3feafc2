/*
 * An adapter that shows each entry map as a cover image with its picture count, and opens the
 * entry's detail screen when its cover is tapped. Network calls run on worker threads through the
 * Runnable inner classes. Each one reads the shared fields itemid, typeid, itemmid or userid,
 * calls api.CallApi and sends the raw response to its Handler under the key "MESSAGE_DATA". The
 * message uses what=1 when the call returns and what=0 with a fixed error text when it throws. The
 * handlers run on the looper of the thread that built the adapter, parse the text with
 * CommonResponse and then update the list, start RefreshPostThread, open the login screen on code
 * 30011, or show a toast. RefreshPostThread reloads the entry and writes the result at the shared
 * index, so index must still point at that entry when the reply arrives.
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

public class MySpaceMultiPicAdapter extends BaseAdapter {

	private List<String> pics;

	private LayoutInflater inflater;
	/**
	 * The backing list of entries, one map per row, whose keys are read directly, such as "id",
	 * "typeid", "cover", "pcount", "coverset" and "isnew". It is the caller's list, not a copy, so
	 * edits made here are seen by the caller.
	 */
	private List<Map<String, Object>> mList;
	private Context mContext;
	Activity activity;

	int maxWidth;
	int imagewidth;

	/**
	 * The placeholder caip shows while a cover loads and when it fails. Images are cached in
	 * memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options;

	/**
	 * Shared request state. itemid and typeid hold the last entry found by a lookup method or
	 * tapped in getView, and the worker Runnables send them. itemmid and userid are read by the
	 * like, cancel-like and unfollow Runnables.
	 */
	String itemid;
	String userid;
	String itemmid;
	String postid;
	String classid;
	String typeid;
	/**
	 * The list position of the last entry matched by removeItem or motifyItem. RefreshPostHandler
	 * writes its reply into this slot.
	 */
	int index;

	public MySpaceMultiPicAdapter(Context mContext,
			List<Map<String, Object>> items, Activity activity, int width) {
		super();
		mList = items;
		this.mContext = mContext;
		this.activity = activity;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imagewidth = width;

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
	 * This only swaps the list reference and does not call notifyDataSetChanged, so the caller
	 * must do that before the view reads the new data.
	 */
	public void setItem(List<Map<String, Object>> items) {
		mList = items;
	}

	/**
	 * This appends into the current list in place, so that list must support addAll, and the
	 * caller must refresh the view.
	 */
	public void addItem(List<Map<String, Object>> items) {
		mList.addAll(items);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scans for the first entry whose formatted "id" equals itemId. A missing "id" key is turned
	 * into the text "null" before formatting. A match records itemid, typeid and index, drops that
	 * row and refreshes the view. No match leaves the list and the shared fields unchanged. A null
	 * itemId throws at the equals call.
	 */
	protected void removeItem(String itemId) {
		boolean find = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemId.equals(id)) {
				find = true;
				itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;

				break;
			}
		}
		if (find) {
			mList.remove(index);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Uses the same first-match lookup as removeItem, with the same side effects on itemid, typeid
	 * and index. It then puts the new map in the matched slot. A non-null "coverset" from the old
	 * entry is copied into map first, so map must be mutable. Removing and then adding at the same
	 * index keeps the row's position.
	 */
	public void motifyItem(String itemId, Map<String, Object> map) {
		boolean find = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemId.equals(id)) {
				find = true;
				itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;

				break;
			}
		}
		if (find) {
			Map<String, Object> oldmap = mList.get(index);
			if (oldmap.get("coverset") != null) {
				map.put("coverset", oldmap.get("coverset"));
			}
			mList.remove(index);
			mList.add(index, map);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the first matching entry as seen by setting its "isnew" to "0" in place. The remove
	 * and add put the same object back at the same index, and the view is refreshed. If no entry
	 * matches, nothing changes.
	 */
	public void motifyItem(String itemId) {
		boolean find = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemId.equals(id)) {
				find = true;
				itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;

				break;
			}
		}
		if (find) {
			Map<String, Object> oldmap = mList.get(index);
			oldmap.put("isnew", "0");
			mList.remove(index);
			mList.add(index, oldmap);
			this.notifyDataSetChanged();
		}
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.person_space_multi_pic, null);
			holder = new HolderView();

			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);

			holder.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			holder.tv_pic_count = (TextView) convertView
					.findViewById(R.id.tv_pic_count);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// The listener below captures this row's map, so a tap uses the entry bound at the time,
		// not whatever the recycled view shows later.
		final Map<String, Object> map = mList.get(position);

		// The concatenation never gives null. A missing "cover" key becomes the text "null", which
		// is not empty and goes to the image loader. Only an empty value takes the else branch.
		final String url = "" + map.get("cover");

		if (url != null && !url.equals("")) {
			ImageLoader.getInstance().displayImage(url, holder.iv_cover,
					options);
		} else {
			holder.iv_cover.setImageResource(R.drawable.caip);
		}

		String pcount = api.formatId("" + map.get("pcount"));
		holder.tv_pic_count.setText(pcount);

		holder.iv_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// PostDetailThread copies these when it is created, so a second tap does not
				// change the first request.
				itemid = api.formatId("" + map.get("id"));
				typeid = api.formatId("" + map.get("typeid"));

				// The dialog stays up until PostDetailHandler dismisses it, whether the call
				// succeeds or fails.
				LoadDialog.show(activity);
				new Thread(new PostDetailThread()).start();

			}
		});

		return convertView;
	}

	/**
	 * Returns false and shows nothing for null text. Otherwise tt is still null at the check, so
	 * each call builds and shows a new long-duration toast and returns true.
	 */
	private boolean toast(String prompt_content) {
		boolean ret = false;
		if (prompt_content == null) {
			return ret;
		}
		Toast tt = null;
		if (tt == null) {
			tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
		} else {
			tt.setText(prompt_content);
			tt.setDuration(Toast.LENGTH_SHORT);
		}
		tt.show();
		ret = true;
		return ret;
	}

	/**
	 * Handles the like reply. On what=0 it shows the error text, then still passes that text to
	 * CommonResponse. Any exception from parsing or from a null field is caught and dropped. On
	 * success it reloads the entry through RefreshPostThread, so the row shows the server's new
	 * state.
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

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}

		}
	};

	/**
	 * Handles the cancel-like reply exactly as ZanHandler does: it reloads on success, sends code
	 * 30011 to the login screen, and toasts any other failure.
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

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}

		}
	};

	/**
	 * Replaces the entry at index with the reloaded map, carrying over a non-null "coverset" from
	 * the entry it overwrites. If the list has changed since index was set, this writes over
	 * whatever entry now sits there. An out-of-range index throws, and the catch swallows it.
	 */
	Handler RefreshPostHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();

					Bundle bundle = new Bundle();
					Map<String, Object> oldmap = mList.get(index);
					if (oldmap.get("coverset") != null) {
						friendMap.put("coverset", oldmap.get("coverset"));
					}
					mList.set(index, friendMap);
					MySpaceMultiPicAdapter.this.notifyDataSetChanged();
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}

		}
	};

	/**
	 * Handles the favourite reply the same way as the like handlers: it reloads on success, sends
	 * code 30011 to the login screen, and otherwise shows the server message.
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

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}

		}
	};

	/**
	 * Handles the remove-favourite reply with the same reload, login and toast branches as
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

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread()).start();
				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}

		}
	};

	/**
	 * On a successful unfollow it drops the row matching the last recorded itemid. It then lowers
	 * the cached follow count by one, clamped at zero, and rebuilds the profile header. For
	 * example, "5" becomes "4" and "0" becomes 0. A value that does not parse leaves the count at
	 * 0.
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

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {

					removeItem(itemid);

					int followcount = 0;
					try {
						followcount = Integer.parseInt(UserInstance.follow) - 1;
					} catch (Exception ce) {

					}
					if (followcount < 0) {
						followcount = 0;
					}

					UserInstance.follow = "" + followcount;

					new PersonHeadInit().InitHeadView(activity);

				} else if (cr.getCode().equals("30011")) {
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityLogin.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}

		}
	};

	/**
	 * On success it stores the detail map in DataCenter before starting PostDetailV2Activity.
	 */
	Handler PostDetailHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					Map<String, Object> map = (Map<String, Object>) cr
							.getData();
					DataCenter.getInstance().setPostMap(map);

					ChangeActivityFunc.enter_activity_slide(activity,
							PostDetailV2Activity.class);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				// A what=0 message has already shown its text above, so the fallback toast appears
				// only when a real reply fails to parse or handle.
				if (msg.what != 0) {
					toast("服务器连接不可用，请稍后重试!");
				}
				if (e != null) {
					e.getMessage();
				}
			}

		}
	};

	/**
	 * Reloads one entry from friendzone_detail.php. It reads typeid and itemid when run, not when
	 * created, so it sends whatever entry was recorded last. A returned error body still arrives
	 * with what=1. Only an exception gives what=0.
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

	class PostDetailThread implements Runnable {
		/**
		 * These copies make the request independent of later writes to the adapter's shared
		 * fields.
		 */
		private final String typeid = MySpaceMultiPicAdapter.this.typeid;
		private final String itemid = MySpaceMultiPicAdapter.this.itemid;
		public void run() {
			try {

				String method = "friendzone_detail.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);

				String ret = api.CallApi(method, params);

				// Logs the raw reply only when the global debug flag is set.
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				}

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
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
	 * Sends the "flove" action to friendzone_op.php for itemid with the owner itemmid. A failure
	 * sends the text of the internet_fault string resource instead of a fixed text.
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

				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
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
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));

				message.setData(bu);
				ZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Sends "cancel_flove" for the same itemid and itemmid pair. Its reply goes to
	 * CancelZanHandler.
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
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));

				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Sends the "favpost" action to memberop.php for itemid. Its reply goes to ChiDanHandler.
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
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));

				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Sends "del_favpost" to memberop.php for itemid. Its reply goes to CancelChiDanHandler.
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
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));

				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Sends "del_followmember" with userid as the itemid parameter. UnFollowHandler then removes
	 * the row matching the separately recorded itemid field.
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

				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);

				UnFollowHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));

				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Holds one row's child views, stored as the tag on the row so findViewById runs only when the
	 * row is first inflated.
	 */
	static class HolderView {
		public ImageView iv_cover;
		public TextView tv_pic_count;
		public RelativeLayout rl;

	}
}
