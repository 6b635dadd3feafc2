/*
 * Makes each row's content area react to taps. A tap stores the row's message and id in shared
 * fields. A row whose isread is "1" first goes through ReadMsgThread, which posts the mymsg.php
 * answer to ReadMsgHandler; only a "true" success there updates ActivityMessageMain and opens the
 * detail screen. Other rows open the detail screen at once. The fields always hold the last tapped
 * row, and the thread and handler read them.
 */
package com.zc.tanchi1.view.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The seller's message rows, for the member's inbox: tapping an unread row (isread "1") marks it
 * read through mymsg.php and in every tab of ActivityMessageMain, then opens this package's
 * ActivityMessageDetail.
 */
public class MessageListAdapter extends com.zc.tanchi1.view.seller.message.MessageListAdapter {
	private Context mContext;
	Activity activity;
	MyMessage curMessage;
	String msgid;

	public MessageListAdapter(Context context, List<MyMessage> items,
			Activity activity) {
		super(context, items, activity);
		this.mContext = context;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The listener is set again on every bind, so a recycled view always acts on its current
		// position.
		v.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				curMessage = getData().get(position);
				msgid = api.formatId(curMessage.getId());
				if (api.formatId(curMessage.getIsread()).equals("1")) {
					LoadDialog.show(activity);
					// The network call runs off the main thread, and the loading dialog stays
					// until ReadMsgHandler dismisses it.
					new Thread(new ReadMsgThread()).start();
				} else {
					openDetail();
				}
			}
		});
		return v;
	}

	private void openDetail() {
		Bundle bu = new Bundle();
		bu.putSerializable("DATA", curMessage);
		ChangeActivityFunc.enter_activity_slide(activity,
				ActivityMessageDetail.class, bu);
	}

	class ReadMsgThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "mymsg.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "read");
				// msgid is read when the thread runs, so it is whichever row was tapped last.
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

	/**
	 * Built with no looper argument, so it handles messages on the thread that created the
	 * adapter. what 1 carries the server text and what 0 the network fault text.
	 */
	Handler ReadMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// For what 0 the fault text is shown and then still passed to getResponseFromJson;
				// if that throws, the empty catch ends the handler without opening the detail.
				if (msg.what == 0) {
					Toast.makeText(mContext, getdata, Toast.LENGTH_LONG).show();
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// The tabs are updated before the detail opens; a failed or unparsable answer
					// leaves them unchanged.
					ActivityMessageMain.getInstance().setIsRead(msgid);
					openDetail();
				} else {
					Toast.makeText(mContext, cr.getMessage(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}
		}
	};
}
