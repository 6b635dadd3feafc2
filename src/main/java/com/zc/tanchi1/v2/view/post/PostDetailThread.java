/*
 * Reads typeid and itemid from the detail activity that getInstance_2 returns and calls
 * friendzone_detail.php with the session credentials. The raw reply goes to PostDetailHandler as
 * what 1 under MESSAGE_DATA. If anything throws, a fixed error text goes as what 0 instead.
 * Nothing is sent when there is no detail activity.
 */
package com.zc.tanchi1.v2.view.post;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;

/**
 * Reloads the post the detail screen shows (friendzone_detail.php with its typeid and itemid);
 * the reply goes to the screen's PostDetailHandler.
 */
class PostDetailThread implements Runnable {

	@Override
	public void run() {
		PostDetailV2Activity detail = PostDetailV2Activity.getInstance_2();
		// The reference is fetched once and kept for the whole run, so the error path sends to the
		// same handler.
		if (detail == null)
			return;
		try {
			String method = "friendzone_detail.php";
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("session_mid", UserInstance.session_mid);
			params.put("session_mtoken", UserInstance.session_mtoken);
			params.put("typeid", detail.typeid);
			params.put("itemid", detail.itemid);
			String ret = api.CallApi(method, params);
			if (ConstantGloble.isdebug)
				Log.d("debug", this.getClass().getName() + "\t" + method + "\t" + ret);
			Message message = new Message();
			message.what = 1;
			Bundle bu = new Bundle();
			bu.putString("MESSAGE_DATA", ret);
			message.setData(bu);
			detail.PostDetailHandler.sendMessage(message);
		} catch (Exception e) {
			Message message = new Message();
			message.what = 0;
			Bundle bu = new Bundle();
			bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
			message.setData(bu);
			detail.PostDetailHandler.sendMessage(message);
		}
	}
}
