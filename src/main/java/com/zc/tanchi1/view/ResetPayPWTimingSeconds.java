/*
 * Counts ActivityPersonalResetPayPW.seconds down once a second off the UI thread and writes the
 * remaining seconds into tv_get_again. When the count hits 0, it puts back the "获取" label.
 */
package com.zc.tanchi1.view;

import android.widget.TextView;

import com.zc.tanchi1.R;

class ResetPayPWTimingSeconds implements Runnable {
	/**
	 * Must be assigned before run starts; the countdown text is posted through its runOnUiThread.
	 */
	public static ActivityPersonalResetPayPW nowconnext;

	public void run() {
		try {
			while (true) {
				Thread.sleep(1000);
				// A value of 0 ends the loop, so "0秒" stays visible for one second before the
				// label is restored.
				if (ActivityPersonalResetPayPW.seconds > 0) {
					ActivityPersonalResetPayPW.seconds--;
				} else {
					break;
				}
				nowconnext.runOnUiThread(new Runnable() {
					public void run() {
						((TextView) nowconnext.findViewById(R.id.tv_get_again))
								.setText(ActivityPersonalResetPayPW.seconds + "秒");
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
