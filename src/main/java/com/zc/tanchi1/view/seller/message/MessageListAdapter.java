/*
 * Binds a list of messages to rows that show a title, time, content, a notify icon and a check
 * icon, and handles taps on them. Tapping the check icon flips that message's checked flag.
 * Tapping the content opens the detail screen directly, or, when isread formats to "1", first
 * sends a read action on a worker thread and opens the detail from ReadMsgHandler after a
 * successful reply. The list is held by reference; setData replaces it and AddData extends it, and
 * the caller then calls notifyDataSetChanged. curMessage, index and msgid are set by the click and
 * read later by the thread and the handler.
 */
package com.zc.tanchi1.view.seller.message;

import android.app.Activity;
import android.content.Context;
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

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyMessage;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes made through getData or by the caller show up in
	 * the rows directly.
	 */
	private List<MyMessage> mList;
	private Context mContext;
	private LayoutInflater inflater;// 动态布局映射
	/**
	 * These view fields are overwritten on every getView call and refer only to the last row
	 * built; the listeners capture position instead.
	 */
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private RelativeLayout rl_edit;
	private RelativeLayout rl_content;
	private ImageView iv_check;
	private ImageView iv_notify;
	Activity activity;
	int pos;
	private String id;
	private String typeid;
	
	/**
	 * Set by a content click and read later by ReadMsgThread and ReadMsgHandler; a second tap
	 * before the reply arrives changes which row the handler updates.
	 */
	private int index;
	MyMessage curMessage;
	String msgid;

	public MessageListAdapter(Context context, List<MyMessage> items,
			Activity activity) {
		this.mList = items;
		this.mContext = context;
		this.activity = activity;
		// 按照一个布局解析
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 将自定义好的布局文件赋值给View
		View v = inflater.inflate(R.layout.message_item, null);
		// 获取控件

		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_time = (TextView) v.findViewById(R.id.tv_time);
		tv_content = (TextView) v.findViewById(R.id.tv_content);
		rl_edit = (RelativeLayout) v.findViewById(R.id.rl_edit);
		rl_content = (RelativeLayout) v.findViewById(R.id.rl_content);
		iv_check = (ImageView) v.findViewById(R.id.iv_check);
		iv_notify = (ImageView) v.findViewById(R.id.iv_notify);

		// 动态给控件赋值,一个TAG标记为item的位置
		v.setTag(position);

		MyMessage myMessage = mList.get(position);
		id = api.formatId(myMessage.getId());
		// A typeid that formats to "5" gets the order-message title; every other value gets the
		// system-message title.
		typeid = api.formatId(myMessage.getTypeid());
		if(typeid.equals("5")){
			tv_title.setText("订单消息");
		}else{
			tv_title.setText("系统消息");
		}
		tv_time.setText(myMessage.getAddtime());
		tv_content.setText(myMessage.getContent());

		// Every row is newly inflated and convertView is never reused, so only the visible case
		// needs setting; otherwise the layout default stays.
		if (api.formatId(myMessage.getIsread()).equals("1")) {
			iv_notify.setVisibility(View.VISIBLE);
		}

		if (myMessage.isEdit()) {
			rl_edit.setVisibility(View.VISIBLE);
		} else {
			rl_edit.setVisibility(View.GONE);
		}
		if (myMessage.isChecked()) {
			iv_check.setImageDrawable(activity
					.getResources().getDrawable(
							R.drawable.msg_check));
		} else {
			iv_check.setImageDrawable(activity
					.getResources().getDrawable(
							R.drawable.msg_uncheck));
		}
		// The listener reads the message at click time through the captured position. v is the
		// icon itself, so findViewById returns that same icon.
		iv_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyMessage myMessage = mList.get(position);
				ImageView iv_check = (ImageView) v
						.findViewById(R.id.iv_check);
				if (myMessage.isChecked()) {
					iv_check.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.msg_uncheck));
					myMessage.setChecked(false);
				} else {
					iv_check.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.msg_check));
					myMessage.setChecked(true);
				}
			}
		});
		
		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Saved in fields because ReadMsgThread and ReadMsgHandler take no arguments.
				curMessage = mList.get(position);
				index = position;
				msgid = api.formatId(curMessage.getId());
				
				// The read call runs only for isread "1"; the dialog shown here is dismissed by
				// ReadMsgHandler.
				if(api.formatId(curMessage.getIsread()).equals("1")){
					//读取消息
					LoadDialog.show(activity);
					new Thread(new ReadMsgThread()).start();
				}else{
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", curMessage);
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityMessageDetail.class, bu);
				}
			}
		});
		return v;
	}

	private boolean toast(String prompt_content) {
		// Shows a long toast and returns true; a null prompt shows nothing and returns false.
		boolean returnValue = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Both of these handlers show the same fixed toast text.
	 */
	public void handle_order1(View v) {
		toast("btn1");
	}

	public void handle_order2(View v) {
		toast("btn1");
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged.
	 */
	public void setData(List<MyMessage> mymsgList) {
		this.mList = mymsgList;
	}

	/**
	 * Appends in place, so the change also reaches any list passed in earlier through the
	 * constructor or setData.
	 */
	public void AddData(List<MyMessage> mymsgList) {
		this.mList.addAll(mymsgList);
	}

	public List<MyMessage> getData() {
		return this.mList;
	}
	
	/**
	 * Sends the read action for msgid with the session and formatted shop id, and posts the reply,
	 * or the network-error text with what 0, to ReadMsgHandler.
	 */
	class ReadMsgThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "shop_msg.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("action", "read");
				params.put("msgid", msgid);

				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ReadMsgHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ReadMsgHandler.sendMessage(message);
			}
		}

	}
	
	Handler ReadMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismisses the dialog that the content click showed, before any parsing that
				// might throw.
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					// index is the position saved by the content click, so the row updated here is
					// the one that was tapped last.
					curMessage = mList.get(index);
					// The original gets isread "1" and is sent to the detail. The replacement row
					// copies only id, typeid, fromname, addtime, content, edit and checked, not
					// isread.
					curMessage.setIsread("1");
					MyMessage mm = new MyMessage();
					mm.setId(curMessage.getId());
					mm.setTypeid(curMessage.getTypeid());
					mm.setFromname(curMessage.getFromname());
					mm.setAddtime(curMessage.getAddtime());
					mm.setContent(curMessage.getContent());
					mm.setEdit(curMessage.isEdit());
					mm.setChecked(curMessage.isChecked());
					mList.set(index, mm);
					// Redraws the rows so the replacement message is shown before the detail
					// screen opens.
					MessageListAdapter.this.notifyDataSetChanged();

					Bundle bu = new Bundle();
					bu.putSerializable("DATA", curMessage);
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityMessageDetail.class, bu);

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception ex) {

			}
		}
	};
}
