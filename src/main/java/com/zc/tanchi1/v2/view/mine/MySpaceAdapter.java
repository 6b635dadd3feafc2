/*
 * Backs a list of posts, where each row is a map shown as a dated entry with a picture grid and a
 * story list. getView splits a row's "postitem" entries into pictures (gid "1") and stories and
 * hands each group to its own child adapter. Network actions (like, unlike, favourite,
 * unfavourite, unfollow) run as Runnables on worker threads and report back through a Handler
 * paired with each one. A successful post action starts RefreshPostThread, whose handler replaces
 * the row with fresh server data, while a successful unfollow removes the row and lowers the
 * follow count. The threads read the shared fields itemid, itemmid and userid when they run, so
 * these must name the target before a thread is started.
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
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each Handler field below is built with the no-argument constructor, so it binds to the looper of
 * the thread that creates the adapter, and its handleMessage runs there rather than on the worker
 * thread.
 */
public class MySpaceAdapter extends BaseAdapter {

	/**
	 * Image loading setup built in the constructor: chi_big shows while loading and on failure,
	 * results are cached in memory and on disk, and RGB_565 uses two bytes per pixel.
	 */
	private DisplayImageOptions options;

	/**
	 * Indexed by month number minus one, so month 1 maps to index 0.
	 */
	String[] monthList = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };

	Activity activity;

	/**
	 * Held by reference, both here and in setItem, so changes the caller makes to the same list
	 * show up in the adapter. Rows are read by the keys id, typeid, postdate, postcount, postitem,
	 * coverset and isnew.
	 */
	private List<Map<String, Object>> mList;
	private List<String> pics;
	
	/**
	 * index, itemid and typeid are set by removeItem and both motifyItem overloads. The other
	 * worker threads read them only when they run, so a later lookup changes which post they act
	 * on. RefreshPostThread captures itemid and typeid when it is created, and RefreshPostHandler
	 * finds the row to replace by that itemid.
	 */
	int index;
	String itemid, typeid,classid,itemmid,postid,userid;
	int maxWidth;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * The LayoutInflater field is filled here, but getView inflates through
	 * LayoutInflater.from(mContext) instead.
	 */
	public MySpaceAdapter(Context context, List<Map<String, Object>> list,
			Activity activity) {
		mList = list;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
	 * Swaps in the new list without calling notifyDataSetChanged, so the caller must notify
	 * afterwards.
	 */
	public void setItem(List<Map<String, Object>> list) {
		mList = list;
	}

	/**
	 * Appends into the current list, which may be the caller's own list, and does not notify.
	 */
	public void addItem(List<Map<String, Object>> list) {
		mList.addAll(list);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks up ids through api.formatId, so itemid must already be in that form. Only the first
	 * match is removed. As a side effect it records the match's id, typeid and index in the shared
	 * fields that later RefreshPostThread instances read. A missing "id" becomes the text "null"
	 * here, because "" + null yields that string.
	 */
	protected void removeItem(String itemid) {
		boolean find = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemid.equals(id)) {
				find = true;
				this.itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		if (find){
			mList.remove(index);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the first row whose id matches with map, at the same position, and updates the
	 * shared itemid, typeid and index just as removeItem does. The caller's map is changed,
	 * because it receives the old row's coverset. If nothing matches, the list is left as it was.
	 */
	public void motifyItem(String itemid, Map<String, Object> map) {
		boolean find = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemid.equals(id)) {
				find = true;
				this.itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		if (find){
			Map<String, Object> oldmap = mList.get(index);
			if (oldmap.get("coverset") != null) {
				map.put("coverset", oldmap.get("coverset"));
			}
			mList.remove(index);
			mList.add(index, map);
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Sets isnew to "0" on the matching row in place. The remove and re-add put the same map
	 * object back at the same index, so the order does not change.
	 */
	public void motifyItem(String itemid) {
		boolean find = false;
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> mm = mList.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemid.equals(id)) {
				find = true;
				this.itemid = id;
				typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		if (find){
			Map<String, Object> oldmap = mList.get(index);
			oldmap.put("isnew", "0");
			mList.remove(index);
			mList.add(index, oldmap);
			notifyDataSetChanged();
		}
	}

	/**
	 * Rows are recycled, and the holder kept in the view's tag saves repeated findViewById calls.
	 * Every branch below sets visibility and adapters again, because a reused view still holds the
	 * state of its previous row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.person_space_item, null);
			holder = new HolderView();
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_month = (TextView) convertView
					.findViewById(R.id.tv_month);
			holder.rl_pic = (RelativeLayout) convertView
					.findViewById(R.id.rl_pic);
			holder.gv_photo = (GridView) convertView
					.findViewById(R.id.gv_photo);
			holder.lv_story = (ListView) convertView
					.findViewById(R.id.lv_story);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		// Column width for the multi-picture grid is (grid width minus 100) divided by 3. A 700 px
		// grid gives 600 / 3 = 200. Before the first layout the width is 0, and integer division
		// gives -100 / 3 = -33.
		int contentWidth = holder.gv_photo.getWidth();
		contentWidth = contentWidth - 100;
		contentWidth = contentWidth / 3;
		
		Map<String, Object> map = mList.get(position);
		// A missing postdate becomes "null", which is only four characters long, so the length
		// check below skips it.
		String postdate = ""+map.get("postdate");
		// Expects dash-separated parts with day third and month second. A month of "03" gives
		// monthList[2], which is "Mar". Too few parts or a month outside 1 to 12 throws, and the
		// catch leaves any date text not yet set empty.
		holder.tv_day.setText("");
		holder.tv_month.setText("");
		if (postdate.length() >= 10) {
			String[] dateParts = postdate.split("-");
			try {
				holder.tv_day.setText(dateParts[2]);
				holder.tv_month.setText(monthList[Integer.parseInt(dateParts[1]) - 1]);
			} catch (Exception e) {
				if (ConstantGloble.isdebug)
					if (e != null)
						Log.d("debug", e.getMessage());
			}
		}
		// The "postitem" list must be present, because a null value throws at size() below and
		// ends getView with that exception.
		String postcount = api.formatId("" + map.get("postcount"));
		List<Map<String, Object>> postitemList = (List<Map<String, Object>>) map
				.get("postitem");
		if (postitemList.size() != 0) {
			
			// The kind of the first item, together with postcount, chooses between the
			// single-picture layout and the mixed layout.
			String gid = api.formatId(""+postitemList.get(0).get("gid"));
			
			// One post whose only item is a picture: the story list is hidden and the grid gets
			// that item's "photo" list through MySpacePicAdapter. contentWidth is not used on this
			// path.
			if (postcount.equals("1") && gid.equals("1")) {
				// single image
				if (gid.equals("1")){
					holder.lv_story.setVisibility(View.GONE);
					holder.rl_pic.setVisibility(View.VISIBLE);
					MySpacePicAdapter mspAdapter = new MySpacePicAdapter(
							mContext, (List<Map<String, Object>>) postitemList.get(0).get("photo"),activity,postitemList.get(0));
					holder.gv_photo.setAdapter(mspAdapter);
					mspAdapter.notifyDataSetChanged();
				}
			} else {
				// Otherwise every item is sorted by its own gid, "1" going to pictures and
				// anything else to stories, and the original order is kept within each group.
				List<Map<String, Object>> piclist = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> storylist = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < postitemList.size(); i++) {
					Map<String, Object> postitem = postitemList.get(i);
					gid = api.formatId("" + postitem.get("gid"));
					if (gid.equals("1")) {
						piclist.add(postitem);
					} else {
						storylist.add(postitem);
					}
				}
				// Each part is shown only when its group has items. For example, two pictures and
				// no stories show the grid and hide the list.
				if (storylist.size() == 0){
					holder.lv_story.setVisibility(View.GONE);
				}
				else{
					holder.lv_story.setVisibility(View.VISIBLE);
				}
				if (piclist.size() == 0){
					holder.rl_pic.setVisibility(View.GONE);
				}
				else {
					holder.rl_pic.setVisibility(View.VISIBLE);
				}
				// The grid and the list each get a fresh adapter on every getView call. Their
				// heights are set through Utils once the adapter is attached.
				MySpaceMultiPicAdapter mspmultiAdapter = new MySpaceMultiPicAdapter(
						mContext, piclist, activity, contentWidth);
				holder.gv_photo.setAdapter(mspmultiAdapter);
				Utils.setGridViewHeightBasedOnChildren2(holder.gv_photo);
				mspmultiAdapter.notifyDataSetChanged();

				MySpaceStoryAdapter mspstoryAdapter = new MySpaceStoryAdapter(
						mContext, storylist, activity);
				holder.lv_story.setAdapter(mspstoryAdapter);
				mspstoryAdapter.notifyDataSetChanged();
				Utils.setListViewHeightBasedOnChildren(holder.lv_story);
			}
		} else {
			holder.lv_story.setVisibility(View.GONE);
			holder.rl_pic.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * View references for one row, stored in the row view's tag. ll_story is never looked up in
	 * getView.
	 */
	static class HolderView {
		public TextView tv_day;
		public TextView tv_month;
		public GridView gv_photo;
		public RelativeLayout rl_pic;
		public LinearLayout ll_story;
		public ListView lv_story;
	}

	/**
	 * Returns true when a toast was shown and false when prompt_content is null, in which case
	 * nothing is displayed.
	 */
	private boolean toast(String prompt_content) {
		boolean corret = false;
		if (prompt_content != null) {
			Toast tt = null;

			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();

			corret = true;
		}
		return corret;
	}

	/**
	 * Handles ZanThread's result on the adapter's thread. what 0 carries the internet_fault text,
	 * which is toasted before being parsed. On success a new RefreshPostThread is created here, so
	 * it captures itemid and typeid as they are at this moment. Code "30011" opens the login
	 * activity, and any other failure toasts the server's message. Exceptions are caught and have
	 * no visible effect.
	 */
	Handler ZanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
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
				if (e != null)
					e.getMessage();
			}
		}
	};

	/**
	 * Sends the "flove" action for the shared itemid and itemmid. The network call runs here, off
	 * the UI thread. what 1 carries the raw response and what 0 carries a localized network error,
	 * and both go to ZanHandler.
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
					Log.d("debug", new StringBuilder(getClass().getName())
							.append("\t").append(method).append("\t")
							.append(ret).toString());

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
				bu.putString(
						"MESSAGE_DATA",
						activity.getResources()
								.getString(R.string.internet_fault));
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Same flow as ZanHandler, for CancelZanThread's result, and also refreshes the post on
	 * success.
	 */
	Handler CancelZanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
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
				if (e != null)
					e.getMessage();
			}
		}
	};

	/**
	 * Sends "cancel_flove" for the shared itemid and itemmid. Unlike ZanThread, it writes no debug
	 * log.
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
				bu.putString(
						"MESSAGE_DATA",
						activity.getResources()
								.getString(R.string.internet_fault));
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Runs on a worker thread and fetches one post's detail from friendzone_detail.php.
	 */
	class RefreshPostThread implements Runnable {
		String refreshItemid = itemid;
		String refreshTypeid = typeid;

		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);

				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", refreshTypeid);
				params.put("itemid", refreshItemid);

				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				// The id travels with the reply, so the handler can find the right row even if the
				// shared fields or the row order change while the request is in flight.
				bu.putString("ITEM_ID", refreshItemid);
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// The network failure text here is fixed in code, while the other threads read the
				// internet_fault string resource.
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success the response data must be a map, and it becomes the new row. When the request
	 * failed, the error text is toasted and is then also parsed.
	 */
	Handler RefreshPostHandler = new Handler() {

		@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();
					Bundle bundle = new Bundle();
					String refreshid = msg.getData().getString("ITEM_ID");
					// pos stays -1 if the row was removed while the request ran, and the reply is
					// then dropped without changing the list.
					int pos = -1;
					for (int i = 0; i < mList.size(); i++) {
						if (api.formatId("" + mList.get(i).get("id")).equals(refreshid)) {
							pos = i;
							break;
						}
					}
					// Carries coverset over from the old entry, because it is kept only locally.
					// The row with the requested id is then replaced in place.
					if (pos >= 0) {
						Map<String,Object> oldmap = mList.get(pos);
						if (oldmap.get("coverset") != null) {
							friendMap.put("coverset", oldmap.get("coverset"));
						}
						mList.set(pos,friendMap);
						notifyDataSetChanged();
					}
					
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};
	

	/**
	 * Handles ChiDanThread's result in the same way as ZanHandler: refresh on success, login on
	 * code "30011", and a toast otherwise.
	 */
	Handler ChiDanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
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
				if (e != null)
					e.getMessage();
			}
		}
	};

	/**
	 * Sends the "favpost" action to memberop.php with only the shared itemid. itemmid is not sent.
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
				bu.putString(
						"MESSAGE_DATA",
						activity.getResources()
								.getString(R.string.internet_fault));
				message.setData(bu);
				ChiDanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Handles CancelChiDanThread's result in the same way as ChiDanHandler.
	 */
	Handler CancelChiDanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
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
				if (e != null)
					e.getMessage();
			}
		}
	};

	/**
	 * Sends "del_favpost" for the shared itemid and reports back to CancelChiDanHandler.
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
				bu.putString(
						"MESSAGE_DATA",
						activity.getResources()
								.getString(R.string.internet_fault));
				message.setData(bu);
				CancelChiDanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * On success it removes the row for the shared itemid, not for userid, so itemid must point at
	 * the row to drop. It then updates the cached follow count and redraws the header through
	 * PersonHeadInit.
	 */
	Handler UnFollowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					removeItem(itemid);
					// The count is lowered by one and kept at zero or above. "5" becomes "4", "0"
					// stays "0", and text that is not a number leaves followcount at 0, so the
					// count becomes "0".
					int followcount = 0;
					try {
						followcount = Integer.parseInt(UserInstance.follow) - 1;
					} catch (Exception e) {
						
					}
					if (followcount<0) 
						followcount = 0;
					UserInstance.follow = ""+followcount;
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
				if (e != null)
					e.getMessage();
			}
		}
	};
	
	/**
	 * Sends "del_followmember", putting the shared userid in the itemid parameter, and reports
	 * back to UnFollowHandler.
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
				bu.putString(
						"MESSAGE_DATA",
						activity.getResources()
								.getString(R.string.internet_fault));
				message.setData(bu);
				UnFollowHandler.sendMessage(message);
			}
		}
	}
}
