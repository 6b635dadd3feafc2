// Stand-in for Umeng push: the handler the app gives PushAgent for arriving messages. The push
// stand-in receives none, so these are never called by it; the defaults do plain work.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** A custom (non-notification) message: the default does nothing with it. */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** The default notification: the message's title, text and ticker with the app's icon. */
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setSmallIcon(getSmallIconId(context, msg))
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setTicker(msg.ticker)
				.setAutoCancel(true)
				.build();
	}

	/** No large icon comes with a message. */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return null;
	}

	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
