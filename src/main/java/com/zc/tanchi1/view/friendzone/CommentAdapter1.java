/*
 * Backs the comment list under one post, where each row is a map of server fields. Tapping a row
 * opens a delete confirmation when the comment's mid is the logged-in member's, and a reply popup
 * otherwise. Tapping a name loads that member's space and opens the personal info screen. Each
 * action runs its server call on a new thread that posts a Message to its own Handler. A
 * successful comment or delete asks postAdapter1 to refresh the parent post at position.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter1 extends BaseAdapter {
	private List<Map<String, Object>> mList;
	private Context mContext;
	private LayoutInflater inflater;
	Activity activity;
	/**
	 * Chooses the fromid sent with a reply: "4" when true, "3" otherwise.
	 */
	boolean isFromFriend = false;
	String classid;
	/**
	 * Id of the parent post; it is sent as reid with each reply and passed to refreshItem after a
	 * reply or delete.
	 */
	String postitemid;
	String re_mid;
	String re_nick;
	String itemid;
	String itemmid;
	/**
	 * Reply popup, rebuilt on each tap of another member's comment; CommentThread reads its text
	 * field when the thread runs.
	 */
	Comment_PopupWindow menuWindow;
	private boolean isdetail;
	PostAdapter1 postAdapter1;
	/**
	 * Position of the parent post in postAdapter1, not of a comment row; getView's own position
	 * parameter hides this field inside that method.
	 */
	int position;
	String typeid;

	public CommentAdapter1(Context context, List<Map<String, Object>> items,
			Activity activity, boolean isFromFriend, String classid,
			String postitemid, boolean isDetail, PostAdapter1 postAdapter1,
			int position, String typeid) {
		mList = items;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isFromFriend = isFromFriend;
		this.classid = classid;
		this.postitemid = postitemid;
		this.isdetail = isDetail;
		this.postAdapter1 = postAdapter1;
		this.position = position;
		this.typeid = typeid;
	}

	/**
	 * Replaces the list and context fields but keeps isdetail, postAdapter1, position and typeid
	 * from the constructor; it does not call notifyDataSetChanged itself.
	 */
	public void updata(List<Map<String, Object>> items, Activity activity,
			boolean isFromFriend, String classid, String postitemid) {
		mList = items;
		this.activity = activity;
		this.isFromFriend = isFromFriend;
		this.classid = classid;
		this.postitemid = postitemid;
	}

	@Override
	public int getCount() {
		return mList.size();

	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Listeners are set again on every bind, so a recycled view's handlers always capture the map
	 * of the row now shown.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		HolderView holder;
		if (view == null) {
			holder = new HolderView();

			view = inflater.inflate(R.layout.post_comment_item, null);

			holder.tv_username = (TextView) view
					.findViewById(R.id.tv_username);

			holder.tv_username_reply = (TextView) view
					.findViewById(R.id.tv_username_reply);
			holder.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			view.setTag(holder);
		} else {
			holder = (HolderView) view.getTag();
		}

			final Map<String, Object> map;

			map = mList.get(position);
			// Concatenation with "" turns a missing or null value into the text "null", so only an
			// empty string value counts as having no reply target below.
			String renick = "" + map.get("renick");
			String nick = "" + map.get("nick");
			String addtime = "" + map.get("addtime");
			String content = "" + map.get("content");

			if (renick.equals("")) {
				holder.tv_username_reply.setVisibility(View.GONE);
				holder.tv_reply.setVisibility(View.GONE);
			} else {
				holder.tv_username_reply.setVisibility(View.VISIBLE);
				holder.tv_reply.setVisibility(View.VISIBLE);
				holder.tv_username_reply.setText(renick);
			}
			final RelativeLayout rl_item_temp = holder.rl_item;
			holder.rl_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// re_mid, re_nick, itemid and itemmid are shared by every row. The last tap
					// sets them, and each worker thread copies them when it is created.
					re_mid = api.formatId("" + map.get("mid"));
					re_nick = api.formatId("" + map.get("nick"));
					// A comment written by the logged-in member can only be deleted from here; any
					// other comment opens the reply popup aimed at its author.
					if (re_mid.equals(UserInstance.session_mid)) {
						itemid = api.formatId("" + map.get("id"));
						itemmid = api.formatId("" + map.get("mid"));
						DeletePost();
					} else {
						menuWindow = new Comment_PopupWindow(activity,
								itemsOnClick);

						// setSoftInputMode stores one mode, so the second call below replaces this
						// value.
						menuWindow.setSoftInputMode(
								PopupWindow.INPUT_METHOD_NEEDED);
						menuWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						menuWindow.showAtLocation(rl_item_temp,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0);
						// The hint uses the raw nick from the map, not the formatted value held in
						// re_nick.
						menuWindow.getEt_comment().setHint(
								"  回复" + map.get("nick") + ":");
					}
				}
			});
			holder.tv_username.setText(nick);
			holder.tv_time.setText(api.getStandardDate(addtime));
			holder.tv_comment.setText(content);

			// The author's name opens the author's space; the reply name below opens the space of
			// remid instead.
			holder.tv_username.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemmid = api.formatId("" + map.get("mid"));

					new Thread(new FriendSpaceThread()).start();
				}
			});

			holder.tv_username_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemmid = api.formatId("" + map.get("remid"));

					new Thread(new FriendSpaceThread()).start();

				}
			});
		return view;
	}

	/**
	 * Dismisses the popup before reading it. The empty check runs on trimmed text, so
	 * whitespace-only input is rejected here.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.bn_send:// 发送评论

				// CommentThread does not use content; it reads the popup field again and trims it
				// when it runs.
				content = menuWindow.getEt_comment().getText().toString();
				if (content.trim().equals("")) {
					toast("请输入评论！");
				} else {
					new Thread(new CommentThread()).start();
				}
				break;

			default:
				break;
			}
		}
	};
	String content;

	class CommentThread implements Runnable {
		/**
		 * Copied when the thread object is built, right after the send tap, so it names the author
		 * of the last tapped row.
		 */
		String remid = re_mid;

		public void run() {

			try {
				String method;
				LinkedHashMap<String, String> params;
				String ret;
				Message message;
				Bundle bu;
				method = "friendreview_post.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("classid", classid);
				params.put("reid", postitemid);
				params.put("remid", remid);
				String fromid;
				if (isFromFriend) {
					fromid = "4";
				} else {
					fromid = "3";
				}
				params.put("fromid", fromid);

				params.put("content", URLEncoder.encode(menuWindow
						.getEt_comment().getText().toString().trim()));
				// Location comes from DataCenter at send time; only the address is trimmed and
				// URL-encoded, while lng and lat are sent as returned.
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				params.put("address", URLEncoder.encode(DataCenter.getInstance()
						.getAddress().trim()));
				ret = api.CallApi(method, params);
				message = new Message();
				message.what = 1;
				bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CommentHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));
				message.setData(bu);
				CommentHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Bound to the thread that builds the adapter. It dismisses LoadDialog, toasts the fault text
	 * for what 0 and then still tries to parse it. On success it refreshes the parent post before
	 * showing the server message, and exceptions here end silently.
	 */
	Handler CommentHandler = new Handler() {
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
					postAdapter1.refreshItem(position, typeid, postitemid);
					toast(cr.getMessage());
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
	 * tt is a new local on each call, so the first branch always runs and every prompt gets a
	 * fresh long toast; it returns false only for a null prompt.
	 */
	private boolean toast(String prompt_content) {
		boolean shown = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(activity, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			shown = true;
		}
		return shown;
	}

	/**
	 * Takes the same steps as CommentHandler: on success, the parent post at position is reloaded
	 * through refreshItem.
	 */
	Handler DeleteHandler = new Handler() {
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
					postAdapter1.refreshItem(position, typeid, postitemid);
					toast(cr.getMessage());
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
	 * The dialog is shown before its window content is replaced with dialog_prompt_two_button, and
	 * the button and text lookups read that layout. Cancel only dismisses; OK starts DeleteThread
	 * and then dismisses.
	 */
	private void DeletePost() {
		final AlertDialog myDialog;
		myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);

		myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new Thread(new DeleteThread()).start();
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		((TextView) myDialog.getWindow().findViewById(
				R.id.textView_two_prompt_text)).setText("确认删除该评论！！！");
	}

	class DeleteThread implements Runnable {
		/**
		 * Both ids are copied when OK is tapped, so they hold whatever the most recent row tap
		 * stored at that moment.
		 */
		String delitemid = itemid;
		String delitemmid = itemmid;

		public void run() {

			try {
				String method;
				LinkedHashMap<String, String> params;
				String ret;
				Message message;
				Bundle bu;
				method = "friendzone_op.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "review_delete");
				params.put("itemid", delitemid);
				params.put("itemmid", delitemmid);

				ret = api.CallApi(method, params);
				message = new Message();
				message.what = 1;
				bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				DeleteHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			}
		}
	}

	class FriendSpaceThread implements Runnable {
		/**
		 * Copied at construction, so it is the mid set by the name tap that started this thread.
		 */
		String fmid = itemmid;

		public void run() {
			try {
				String method;
				LinkedHashMap<String, String> params;
				String ret;
				Message message;
				Bundle bu;

				method = "friendspace.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("fmid", fmid);

				ret = api.CallApi(method, params);
				message = new Message();
				message.what = 1;
				bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FriendSpaceHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));
				message.setData(bu);
				FriendSpaceHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success, the data is read as a FriendSpace and passed under "DATA" to
	 * ActivityFriendzonePersonalInfo; on failure, only the server message is shown.
	 */
	Handler FriendSpaceHandler = new Handler() {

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
					Type type = new TypeToken<FriendSpace>() {
					}.getType();
					FriendSpace user = (FriendSpace) cr
							.getDataFromJson(type);

					Bundle bu = new Bundle();
					bu.putSerializable("DATA", user);
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityFriendzonePersonalInfo.class, bu);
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
	 * Caches the row views, including rl_item, which carries the row tap listener.
	 */
	public static class HolderView {
		public TextView tv_username, tv_username_reply, tv_reply, tv_time,
				tv_comment;
		public RelativeLayout rl_item;
	}

}
