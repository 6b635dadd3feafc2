/*
 * Counts ActivityPersonalForgetPwChangePW.seconds down once a second on a worker thread, updating
 * tv_get_again through the activity's UI thread. When the count reaches 0, it writes "获取" back.
 */
package com.zc.tanchi1.view;

import android.widget.TextView;

import com.zc.tanchi1.R;

class TimingSeconds implements Runnable {
	/**
	 * Has to be set before the thread runs, since every update goes through it.
	 */
	public static ActivityPersonalForgetPwChangePW nowconnext;

	public void run() {
		try {
			while (true) {
				Thread.sleep(1000);
				// Starting from 1: the label shows "0秒", the next tick finds 0, leaves the loop
				// and restores the label.
				if (ActivityPersonalForgetPwChangePW.seconds > 0) {
					ActivityPersonalForgetPwChangePW.seconds--;
				} else {
					break;
				}
				nowconnext.runOnUiThread(new Runnable() {
					public void run() {
						((TextView) nowconnext.findViewById(R.id.tv_get_again))
								.setText(ActivityPersonalForgetPwChangePW.seconds + "秒");
					}
				});
			}
			nowconnext.runOnUiThread(new Runnable() {
				public void run() {
					((TextView) nowconnext.findViewById(R.id.tv_get_again))
							.setText("获取");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
