/*
 * Shows the friends passed in the intent extra "DATA" (a FriendList) and, on a tap, fetches that
 * friend's zone and opens ActivityFriendzonePersonalInfo with it. The click listener stores the
 * friend id in fmid, shows the loading dialog and starts FriendSpaceThread. That thread posts
 * friendspace.php's reply (what 1) or the network-fault text (what 0) to FriendSpaceHandler. The
 * handler runs on the UI thread, closes the dialog, and either toasts or parses a FriendSpace and
 * slides to the next screen.
 */
package com.zc.tanchi1.view.friendzone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendList;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My friends (DATA = FriendList of myfriend.php). Tapping a friend opens the friend's zone
 * (friendspace.php → ActivityFriendzonePersonalInfo).
 */
public class ActivityFriendList extends MyBaseActivity {

	private ActivityFriendList mycontext = this;
	private List<Map<String, Object>> list;
	/**
	 * Id of the tapped friend, set on the UI thread just before FriendSpaceThread starts and read
	 * by that thread as the fmid parameter.
	 */
	private String fmid;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friend_list);
		// The starter must put a FriendList under "DATA"; if the intent has no extras, getExtras()
		// returns null and this line throws.
		FriendList friendList = (FriendList) getIntent().getExtras().getSerializable("DATA");
		list = friendList.getList();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true).cacheOnDisk(true).build();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// The title carries the friend count in brackets, so three friends give "(3)" after the
		// label.
		tv_title.setText("好友(" + list.size() + ")");
		ListView lv_friend = (ListView) findViewById(R.id.lv_friend);
		lv_friend.setAdapter(new FriendAdapter());
		lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Map values from JSON can arrive as numbers such as 12.0; formatId turns that
				// text into "12" so the server gets a plain id.
				fmid = api.formatId("" + list.get(position).get("fmid"));
				LoadDialog.show(mycontext);
				new Thread(new FriendSpaceThread()).start();
			}
		});
	}

	class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mycontext).inflate(R.layout.member_item, null);
			}
			Map<String, Object> item = list.get(position);
			// A remark name is preferred; a missing or empty one falls back to the friend's nick.
			String remarkname = item.get("remarkname") == null ? "" : "" + item.get("remarkname");
			((TextView) convertView.findViewById(R.id.tv_name))
					.setText(remarkname.equals("") ? "" + item.get("nick") : remarkname);
			((TextView) convertView.findViewById(R.id.tv_sign))
					.setText(item.get("sign") == null ? "" : "" + item.get("sign"));
			ImageLoader.getInstance().displayImage("" + item.get("face"),
					(ImageView) convertView.findViewById(R.id.iv_head), options);
			return convertView;
		}
	}

	// 请求朋友空间网络数据线程
	class FriendSpaceThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "friendspace.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("fmid", fmid);
				// CallApi throws on a network error or a non-200 reply; both land in the catch
				// below as a what 0 message.
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// The result goes through the Handler so that the toast and the screen change run
				// on the UI thread, not on this worker.
				mycontext.FriendSpaceHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendSpaceHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so the handler is bound to the main
	 * looper.
	 */
	Handler FriendSpaceHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed first so that every outcome, failure or success, removes it.
			LoadDialog.dismiss();
			if (msg.what == 0) {
				toast(msg.getData().getString("MESSAGE_DATA"));
				return;
			}
			try {
				CommonResponse cr = CommonResponse.getResponseFromJson(msg.getData().getString("MESSAGE_DATA"));
				// Any exception while parsing, including a missing success field, is caught below
				// and shown as the network-fault toast.
				if (cr.getSuccess().equals("true")) {
					// The TypeToken gives Gson the target type for the data part of the reply.
					Type type = new TypeToken<FriendSpace>() {
					}.getType();
					FriendSpace user = (FriendSpace) cr.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", user);
					ChangeActivityFunc.enter_activity_slide(mycontext, ActivityFriendzonePersonalInfo.class, bu);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast(getString(R.string.internet_fault));
			}
		}
	};
}
