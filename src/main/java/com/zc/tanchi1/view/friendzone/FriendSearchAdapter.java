/*
 * Lists users from a search as rows showing avatar, nickname and signature, and turns taps into
 * background API calls. A row tap stores the user's id in fmid and starts FriendBasedataThread,
 * which posts to friend_personbase.php; FriendBasedataHandler then decodes a User and opens
 * ActivityFriendBaseData with it under the key "DATA". The add button runs the same way through
 * FriendThread and FriendHandler, posting to friend_addrequest.php with action "agree". Both
 * workers report with what 1 and the raw reply, or what 0 and an error string, under
 * "MESSAGE_DATA".
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

public class FriendSearchAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The constructor keeps the caller's list reference, so addData grows that same list.
	 */
	private List<User> users;

	private LayoutInflater inflater;
	/**
	 * The default_user drawable shows while loading and on failure; images are cached in memory
	 * and on disk and decoded as RGB_565, which uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;
	/**
	 * Supplies resources for the error messages and is the starting point for opening the profile
	 * screen.
	 */
	Activity activity;

	public FriendSearchAdapter(Context context,
			List<User> users, Activity activity) {
		this.users = users;
		this.mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow the list order.
		return position;
	}

	/**
	 * Replaces the list without notifying the view, so call notifyDataSetChanged afterwards for
	 * getCount to be read again.
	 */
	public void setmList(List<User> users) {
		this.users = users;
	}

	/**
	 * Appends to whichever list is current; the same notify call is needed afterwards.
	 */
	public void addData(List<User> users) {
		this.users.addAll(users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row instead of reusing convertView, so nothing from a
		// recycled row carries over.
		convertView = inflater.inflate(R.layout.friend_add_item, null);

		ImageView iv_cover = (ImageView) convertView
				.findViewById(R.id.iv_cover);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_content = (TextView) convertView
				.findViewById(R.id.tv_content);

		RelativeLayout rl_order1 = (RelativeLayout) convertView
				.findViewById(R.id.rl_order1);
		RelativeLayout rl_item = (RelativeLayout) convertView
				.findViewById(R.id.rl_item);
		rl_order1.setVisibility(View.GONE);

		final User user = users.get(position);

		// getFace must not be null. An empty string skips loading and leaves the image set by the
		// layout.
		if (!user.getFace().equals("")) {
			ImageLoader.getInstance().displayImage(user.getFace(), iv_cover,
					options);
		}

		rl_order1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fmid = api.formatId(user.getFmid());
				fmobile = api.formatId(user.getFmobile());
				// FriendThread reads fmid and fmobile when run executes, not when it is built.
				new Thread(new FriendThread()).start();
			}
		});
		rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// fmid has to be set before the runnable is constructed, because
				// FriendBasedataThread copies the field in its initializer.
				fmid = user.getId();
				new Thread(new FriendBasedataThread()).start();
			}
		});

		tv_content.setText(user.getSign());
		tv_name.setText(user.getNick());
		tv_content.setText(user.getSign());

		return convertView;
	}

	/**
	 * Returns true only when a non-null message was shown as a long toast.
	 */
	private boolean toast(String prompt_content) {
		boolean result = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (null == tt) { // 如果toast对象为null则新建一个
				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else { // 否则调用setText方法设置toast的值
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			result = true; // 正常要返回true
		}
		return result;
	}

	/**
	 * Handler() binds to the Looper of the thread that creates the adapter, so replies from the
	 * worker thread are handled there, where views and toasts may be touched.
	 */
	Handler FriendHandler = new Handler() {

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
				// Success is the literal string "true"; any other value shows the server's
				// message.
				if (cr.getSuccess().equals("true")) {

				} else {
					toast(cr.getMessage());
				}

			} catch (final Exception e) {

				if (e != null) {
					String errmsg = e.getMessage();
				}
			}
		}
	};

	/**
	 * Sends the session credentials from UserInstance, then the request fields, in insertion order
	 * because LinkedHashMap keeps that order.
	 */
	class FriendThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "friend_addrequest.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// 将参数放入HashMap
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "agree");
				params.put("noviewme", "0");
				params.put("fmid", fmid);
				params.put("mobile", fmobile);
				// The call blocks this worker thread; any exception it throws becomes a what 0
				// message carrying the internet_fault string.
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FriendHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));
				message.setData(bu);
				FriendHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Written by the row listeners on the UI thread and read by the runnables on worker threads.
	 */
	String fmid, fmobile;

	Handler FriendBasedataHandler = new Handler() {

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
				// TypeToken keeps the generic type so getDataFromJson can build a User, which is
				// then passed to the next screen as a Serializable under "DATA".
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<User>() {
					}.getType();
					User user = (User) cr.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", user);
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityFriendBaseData.class, bu);
				} else {
					toast(cr.getMessage());
				}

			} catch (final Exception e) {

				if (e != null) {
					String errmsg = e.getMessage();
				}
			}
		}
	};

	class FriendBasedataThread implements Runnable {

		// Captured on the tapping thread when the runnable is built.
		private final String tappedFmid = FriendSearchAdapter.this.fmid;

		@Override
		public void run() {
			try {
				String method = "friend_personbase.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// 将参数放入HashMap
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// Uses the fmid captured at the moment of the tap.
				params.put("fmid", tappedFmid);
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FriendBasedataHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));
				message.setData(bu);
				FriendBasedataHandler.sendMessage(message);
			}
		}
	}

}
