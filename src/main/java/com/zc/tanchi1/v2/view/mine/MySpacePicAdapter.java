/*
 * Backs an Android list of picture rows, each showing one cover image loaded through Universal
 * Image Loader from the row map's "full_attachment" value. Tapping any cover fetches the detail of
 * the single post held in postitem on a worker thread, hands the parsed map to the DataCenter
 * singleton and opens PostDetailV2Activity. The other runnables call like, favourite and follow
 * endpoints with the session values from UserInstance and post the raw reply to a matching
 * Handler. Each handler runs on the Looper of the thread that built the adapter, parses a
 * CommonResponse and updates the list or the UI. The fields itemid, typeid and index are shared
 * across these steps: the id lookups and the click listener write them, and the runnables and
 * handlers read them later.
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

public class MySpacePicAdapter extends BaseAdapter {

	/**
	 * Row data; each map is read by the keys "full_attachment", "id", "typeid", "coverset" and
	 * "isnew". setItem replaces it and addItem appends to it in place, so the list given must be
	 * mutable.
	 */
	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	private Context mContext;
	private List<String> pics;
	private TextView tv_name;
	private ImageView iv_head;
	private ImageView iv_notify;
	private TextView tv_sign;
	private TextView delete;
	private TextView tv_posts_count;
	private int imagewidth;

	int maxWidth;

	private DisplayImageOptions options;
	Activity activity;
	
	/**
	 * Target item for the network runnables, written by the id lookups and by the cover click.
	 * Most runnables read it when they run, not when they are created.
	 */
	String itemid;
	String typeid;
	String classid;

	String postid;
	String itemmid;
	String userid;

	/**
	 * Position found by the last successful id lookup; RefreshPostHandler writes the refreshed map
	 * back at this position, so it must still point at the same row.
	 */
	int index;
	
	/**
	 * The post whose id and typeid every cover click requests, whatever row was tapped.
	 */
	Map<String, Object> postitem;
	
	public MySpacePicAdapter(Context context,
			List<Map<String, Object>> photoList, Activity activity,Map<String, Object> postitem) {
		mList = photoList;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same drawable serves as the loading placeholder, the failure image and the fallback
		// in getView. RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.caip) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		this.postitem=postitem;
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
	 * Only swaps the reference; the list is not redrawn until the caller calls
	 * notifyDataSetChanged.
	 */
	public void setItem(List<Map<String, Object>> items) {
		mList = items;
	}

	public void addItem(List<Map<String, Object>> items) {
		mList.addAll(items);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear scan in which the first row whose formatted id equals targetId wins; ids are compared
	 * as strings after api.formatId. A null targetId throws on equals. As a side effect the
	 * match's id, typeid and position are stored in the shared fields. If nothing matches, the
	 * list and those fields stay unchanged.
	 */
	protected void removeItem(String targetId) {
		int i = 0;
		boolean found = false;
		for (i = 0; i < mList.size(); i++) {
			Map<String, Object> item = mList.get(i);
			String id = api.formatId("" + item.get("id"));
			if (targetId.equals(id)) {
				found = true;
				this.itemid = id;
				this.typeid = api.formatId("" + item.get("typeid"));
				index = i;
				break;
			}
		}
		if (found) {
			mList.remove(index);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the matching row with map at the same position, so a row at position 2 of 5 stays
	 * at 2. A "coverset" value from the old row is copied into the caller's map first, so a cover
	 * chosen locally survives the replacement.
	 */
	public void motifyItem(String targetId, Map<String, Object> map) {
		int i = 0;
		boolean found = false;
		for (i = 0; i < mList.size(); i++) {
			Map<String, Object> item = mList.get(i);
			String id = api.formatId("" + item.get("id"));
			if (targetId.equals(id)) {
				found = true;
				this.itemid = id;
				this.typeid = api.formatId("" + item.get("typeid"));
				index = i;
				break;
			}
		}
		if (found) {
			Map<String, Object> oldmap = mList.get(index);
			if (oldmap.get("coverset") != null)
				map.put("coverset", oldmap.get("coverset"));

			mList.remove(index);
			mList.add(index, map);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears the "isnew" flag of the matching row to "0", editing the existing map, and puts the
	 * same object back at its old position before redrawing.
	 */
	public void motifyItem(String targetId) {
		int i = 0;
		boolean found = false;
		for (i = 0; i < mList.size(); i++) {
			Map<String, Object> item = mList.get(i);
			String id = api.formatId("" + item.get("id"));
			if (targetId.equals(id)) {
				found = true;
				this.itemid = id;
				this.typeid = api.formatId("" + item.get("typeid"));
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
	 * Uses the view-holder pattern: a new row is inflated only when no recycled view is offered,
	 * and the holder kept in the tag saves the findViewById lookup.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.person_space_pic, null);
			holderView = new HolderView();
			holderView.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);
		// Concatenation means a missing key yields the text "null", which passes the test below.
		// Only an empty string value falls back to the local drawable.
		String url = ""+map.get("full_attachment");

		if (url != null && !url.equals("")) {
			ImageLoader.getInstance().displayImage(url,
					holderView.iv_cover, options);
			
		} else {
			holderView.iv_cover.setImageResource(R.drawable.caip);
		}
		// A fresh listener replaces the old one on every bind, so recycled views never keep a
		// stale one. It ignores position and always uses postitem.
		holderView.iv_cover.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Both fields must be set before the runnable is constructed, because
				// PostDetailThread copies them in its field initializers.
				MySpacePicAdapter.this.itemid=api.formatId(""+postitem.get("id"));
				MySpacePicAdapter.this.typeid=api.formatId(""+postitem.get("typeid"));
				
				// The dialog is dismissed by PostDetailHandler on every outcome, including a
				// network failure.
				LoadDialog.show(activity);
				new Thread(new PostDetailThread()).start();
			}
		});
		return convertView;
	}

	/**
	 * Returns false only for null text; otherwise it builds and shows a new long toast on each
	 * call.
	 */
	private boolean toast(String prompt_content) {
		boolean showed = true;
		if (null == prompt_content) {
			showed = false;
		} else {
			Toast tt = null;
			if (null == tt) {
				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
		}
		return showed;
	}

	/**
	 * Holds the cover view so a recycled row can be rebound without searching its layout again.
	 */
	static class HolderView {
		public ImageView iv_cover;
	}

	/**
	 * Sends the "flove" action for the current itemid and itemmid. A reply is posted with what 1
	 * and the raw text; any exception is posted with what 0 and the localized network-fault text.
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

				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);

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
	 * Runs on the handler's Looper. On what 0 the fault text is toasted, and its parse then fails
	 * into the catch, which drops the error. On success the item is reloaded; code "30011" opens
	 * the login screen; any other failure toasts the server message.
	 */
	Handler ZanHandler = new Handler() {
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
					// 刷新自己
					new Thread(new RefreshPostThread()).start();;
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	/**
	 * Same request as ZanThread but with "cancel_flove", and without the debug log.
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
	 * Same handling as ZanHandler: a successful reply reloads the current item through
	 * RefreshPostThread.
	 */
	Handler CancelZanHandler = new Handler() {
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
					// 刷新自己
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
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	/**
	 * Reloads the current item from friendzone_detail.php using the shared typeid and itemid as
	 * they are when the thread runs. On an exception it sends a fixed message instead of the
	 * string resource.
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

	/**
	 * A successful reply replaces the row at index with the fresh map, keeping any old "coverset".
	 * If the list has changed since the lookup, this writes to whatever row is now at that
	 * position. An out-of-range index ends in the catch, which drops the error silently.
	 */
	Handler RefreshPostHandler = new Handler() {
		@SuppressWarnings("unchecked")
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
					Bundle data = new Bundle();

					Map<String, Object> oldmap = mList.get(index);
					if (oldmap.get("coverset") != null)
						friendMap.put("coverset", oldmap.get("coverset"));

					mList.set(index, friendMap);
					notifyDataSetChanged();

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	/**
	 * Posts "favpost" to memberop.php with only itemid; unlike the like calls, no member id is
	 * sent.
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
	 * On success the item is reloaded so the row shows the new favourite state; "30011" sends the
	 * user to login.
	 */
	Handler ChiDanHandler = new Handler() {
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
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	/**
	 * Reverses ChiDanThread through the "del_favpost" action, with the same reply and error
	 * messages.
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
	 * Same handling as ChiDanHandler, with the reload started after the favourite is removed.
	 */
	Handler CancelChiDanHandler = new Handler() {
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
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	/**
	 * The followed member is sent as "itemid" from the userid field, not from the shared itemid.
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
	 * On success it removes the row whose id equals the shared itemid, lowers the global follow
	 * count and redraws the profile header.
	 */
	Handler UnFollowHandler = new Handler() {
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

					int followcount = 0;
					try {
						// Example: "3" becomes 2. If the count cannot be parsed, the exception is
						// ignored and followcount keeps its initial 0.
						followcount = Integer.parseInt(UserInstance.follow) - 1;
						;
					} catch (Exception e) {
					}
					// Clamps the count so "0" gives -1 and is stored back as "0".
					if (followcount < 0) {
						followcount = 0;
					}

					UserInstance.follow = followcount + "";
					// Rebuilds the profile header from UserInstance so it shows the updated follow
					// count.
					new PersonHeadInit().InitHeadView(activity);;

				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	/**
	 * The two final fields copy the outer typeid and itemid when the runnable is created. A later
	 * click that overwrites the outer fields therefore does not change a request already in
	 * flight.
	 */
	class PostDetailThread implements Runnable {
		private final String typeid = MySpacePicAdapter.this.typeid;
		private final String itemid = MySpacePicAdapter.this.itemid;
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
	 * On success the detail map is stored in the DataCenter singleton before PostDetailV2Activity
	 * is opened.
	 */
	Handler PostDetailHandler = new Handler() {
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

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
				// The network-fault toast is added only for what 1, because a what 0 message has
				// already toasted that text above. A parse failure therefore shows exactly one
				// toast.
				if (msg.what != 0) {
					toast(activity.getResources().getString(
							R.string.internet_fault));
				}
			}
		}
	};
}
