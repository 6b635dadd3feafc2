/*
 * Shows the comments on one post in a ListView and lets the user reply to a comment or delete
 * their own. Tapping a row stores that row's author in fields. The user's own comment opens a
 * confirm dialog whose OK button starts DeleteThread (friendzone_op.php, review_delete). Any other
 * comment opens a Comment_PopupWindow whose send button starts CommentThread
 * (friendreview_post.php). Each worker thread posts a Message to its Handler: what 1 with the
 * server reply, or what 0 with the internet_fault text. On the UI thread the Handler parses a
 * CommonResponse, refreshes PostDetailV2Activity on success and toasts the message.
 */
package com.zc.tanchi1.v2.view.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.Comment_PopupWindow;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostCommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<Map<String, Object>> mList;
	private DisplayImageOptions options;
	Activity activity;
	Comment_PopupWindow menuWindow;
	/**
	 * content takes the trimmed popup text when send is tapped; re_mid and re_nick are overwritten
	 * on every row tap.
	 */
	String content, re_nick, re_mid;
	/**
	 * These fields hold the row last tapped, and the worker threads read them only when they run.
	 * postitemid is the post id, sent as reid.
	 */
	String itemid, itemmid, postitemid, classid, typeid;

	/**
	 * postid and _classid stay fixed for the adapter's life and go into every comment request as
	 * reid and classid.
	 */
	public PostCommentAdapter(Context context, List<Map<String, Object>> items,
							  Activity _activity, String postid, String _classid, String _typeid) {
		mList = items;
		mContext = context;
		activity = _activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()

				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)

				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		postitemid = postid;
		classid = _classid;
		typeid = _typeid;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	public void addItem(Map<String, Object> item) {
		mList.add(item);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// A new row is inflated only when there is no recycled view; its HolderView rides in the
		// view tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new HolderView();

			convertView = inflater.inflate(R.layout.post_comment_v2, null);

			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		final Map<String, Object> item = mList.get(position);
		String url = item.get("face") + "";
		if (url != null && !url.equals("")) {
			ImageLoader.getInstance().displayImage(url, holder.iv_head, options);
		} else {
			holder.iv_head.setImageResource(R.drawable.default_user);
		}

		holder.tv_username.setText(item.get("nick") + "");
		String addtime = "";
		// A missing addtime becomes "", and the time view is hidden whenever Utils.getStandardDate
		// returns "".
		if(item.get("addtime") == null) {
			addtime = "";
		} else {
			addtime = item.get("addtime") + "";
		}
		if (Utils.getStandardDate(addtime).equals("")) {
			holder.tv_time.setVisibility(View.GONE);
		} else {
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_time.setText(Utils.getStandardDate(addtime));
		}

		String reply = "";
		// Each item must carry a renick entry, because equals is called on it; an empty renick
		// means a plain comment with no reply prefix.
		if (!item.get("renick").equals("")) {
			// For example renick "Ann" and content "hi" display as " 回复 Ann : hi".
			reply = " 回复 " + item.get("renick") + " : ";
		}

		holder.tv_content.setText(reply + item.get("content"));
		// Copied into a final local so the anonymous listener can anchor the popup to this row.
		final RelativeLayout rl_item_temp = holder.rl_item;

		holder.rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped comment becomes the reply target: its author's mid is sent as remid.
				re_mid = api.formatId(item.get("mid") + "");
				re_nick = api.formatId(item.get("nick") + "");

				// own comments can be deleted, others open the reply window
				if (re_mid.equals(UserInstance.session_mid)) {
					// Taken from the same row, these reach the server as itemid and itemmid when
					// the user confirms deletion.
					itemid = api.formatId(item.get("id") + "");
					itemmid = api.formatId(item.get("mid") + "");

					DeletePost();
				} else {

					// A new popup is built on each tap and stored in menuWindow, so itemsOnClick
					// and CommentThread act on the popup opened last.
					menuWindow = new Comment_PopupWindow(activity, itemsOnClick);

					menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
					menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					menuWindow.showAtLocation(rl_item_temp,
							 Gravity.BOTTOM | Gravity.CENTER, 0, 0);
					menuWindow.getEt_comment().setHint("  回复" +item.get("nick")+":");

				}
		
			}
		});

		return convertView;
	}


	/**
	 * Dismisses the popup first, whichever button was tapped; only bn_send goes on to do anything.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {


				case R.id.bn_send:


					// Input that is empty or only whitespace gets a prompt toast and sends no
					// request.
					content = menuWindow.getEt_comment().getText().toString().trim();
					if (content.equals("")) {
						toast("请输入评论！");
					}
					else{

						new Thread(new CommentThread()).start();
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Returns false and shows nothing for a null prompt; otherwise it builds and shows a new long
	 * toast on each call.
	 */
	private boolean toast(String prompt_content) {
		if(prompt_content!=null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(activity, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the adapter is constructed, so it binds
	 * to that thread's Looper; constructing on the UI thread makes handleMessage run where views
	 * and toasts may be touched.
	 */
	Handler CommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 carries the internet_fault text, not JSON; if parsing that text then
				// throws, the catch skips its own toast because what is 0, so the text is not
				// shown twice.
				if (msg.what == 0) {
					toast(
							msg.getData().getString(
									"MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// Success is the string "true"; the detail screen is refreshed only if an instance
				// is live, and the server message is toasted in both branches.
				if (cr.getSuccess().equals("true")){
					if (PostDetailV2Activity.getInstance_2() != null)
						PostDetailV2Activity.getInstance_2().refreshData();
					toast(cr.getMessage());

				} else{
					toast(cr.getMessage());

				}


			} catch (Exception e) {
				e.getMessage();
				if (msg.what != 0) {
					toast(activity.getResources().getString(R.string.internet_fault));
				}
			}
		}
	};


	class CommentThread implements Runnable {
		public void run() {
			// Runs off the UI thread because api.CallApi blocks on the network; any exception
			// becomes a what 0 message carrying the internet_fault string.
			try {
				String method = "friendreview_post.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("classid", classid);
				params.put("reid", postitemid);
				params.put("remid", re_mid);
				params.put("fromid", "3");
				// The text is read again from the popup when the thread runs, not from the content
				// field, and is URL-encoded like the address.
				params.put(
						"content",
						URLEncoder.encode(menuWindow.getEt_comment()
								.getText().toString().trim()));

				params.put("lng", DataCenter.getInstance().getLongitude());

				params.put("lat", DataCenter.getInstance().getLatitude());

				params.put(
						"address",
						URLEncoder.encode(DataCenter.getInstance()
								.getAddress().trim()));
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CommentHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				CommentHandler.sendMessage(message);

			}

		}
	}

	/**
	 * Handles delete results with the same what 0 and what 1 rules and the same toasts as
	 * CommentHandler.
	 */
	Handler DeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(
							msg.getData().getString(
									"MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")){
					if (PostDetailV2Activity.getInstance_2() != null)
						PostDetailV2Activity.getInstance_2().refreshData();
					toast(cr.getMessage());

				} else{
					toast(cr.getMessage());

				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
				if (msg.what != 0) {
					toast(activity.getResources().getString(R.string.internet_fault));
				}

			}
		}
	};

	/**
	 * Opens a confirm dialog built from the two-button layout; only OK starts DeleteThread, and
	 * both buttons close the dialog.
	 */
	private void DeletePost() {
		final AlertDialog myDialog = new AlertDialog.Builder(activity)
				.create();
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
		TextView tv = (TextView) myDialog.getWindow().findViewById(
				R.id.textView_two_prompt_text);
		tv.setText("确认删除该评论！！！");
	}

	class DeleteThread implements Runnable {
		public void run() {
			try {
				// Sends review_delete for the comment ids stored by the last tap on one of the
				// user's own comments.
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);

				params.put("action", "review_delete");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);

				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				DeleteHandler.sendMessage(message);

			}

		}
	}

	/**
	 * Holds one row's views so getView can refill a recycled row without looking them up again.
	 */
	static class HolderView {

		public ImageView iv_head;
		public TextView tv_username, tv_time, tv_content;
		public RelativeLayout rl_item;

	}

}
