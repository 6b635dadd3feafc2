/*
 * Counts ActivityRegister.seconds down once a second on a background thread, showing the remaining
 * seconds on the verify button with a disabled background. When the count reaches 0, it restores
 * the button's original label and colour.
 */
package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.zc.tanchi1.R;

@SuppressLint("ResourceAsColor")
class RegisterTimingSeconds implements Runnable {
	/**
	 * Must be set before the thread starts; all UI updates go through its runOnUiThread.
	 */
	public static ActivityRegister nowconnext;

	public void run() {
		try {
			while (true) {
				Thread.sleep(1000);
				// Example: from 2, the button shows "1秒" and then "0秒"; on the next tick 0 fails
				// the check, the loop breaks and the button is reset a second later.
				if (ActivityRegister.seconds > 0) {
					ActivityRegister.seconds--;
				} else {
					break;
				}
				nowconnext.runOnUiThread(new Runnable() {
					public void run() {
						((TextView) nowconnext.findViewById(R.id.buttonverify))
								.setText(ActivityRegister.seconds + "秒");
						((TextView) nowconnext.findViewById(R.id.buttonverify))
								.setBackgroundResource(R.color.disable);
					}
				});
			}
			nowconnext.runOnUiThread(new Runnable() {
				public void run() {
					((TextView) nowconnext.findViewById(R.id.buttonverify))
							.setText("获取验证码");
					((TextView) nowconnext.findViewById(R.id.buttonverify))
							.setBackgroundResource(R.color.collect_tab_color);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
