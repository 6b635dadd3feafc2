/*
 * Runs a one-second countdown on the registration screen's shared static counter and updates the
 * verify button on the UI thread. nowconnext must be assigned before the thread runs, because
 * every UI update goes through it. The loop ends as soon as the counter is 0, even on the first
 * tick, and then restores the request label and colour.
 */
package com.zc.tanchi1.view.openlogin.weixin;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.TextView;

import com.zc.tanchi1.R;

@SuppressLint("ResourceAsColor")
class RegisterTimingSeconds implements Runnable {
    /**
     * Static target screen; all view lookups and UI-thread posts use it.
     */
    public static ActivityRegisterCombine nowconnext;

    public void run() {
        try {
            while (true) {
                Thread.sleep(1000);
                // Trace: starting at 3, the button shows 2, 1 and 0 seconds over three ticks; the
                // fourth tick finds 0 and breaks out.
                if (ActivityRegisterCombine.seconds > 0) {
                    ActivityRegisterCombine.seconds--;

                    nowconnext.runOnUiThread(new Runnable() {
                        public void run() {
                            ((TextView) nowconnext.findViewById(R.id.buttonverify)).setText(ActivityRegisterCombine.seconds + "秒");
                            ((TextView) nowconnext.findViewById(R.id.buttonverify)).setBackgroundColor(nowconnext.getResources().getColor(R.color.disable));
                        }
                    });
                } else {
                    break;
                }
            }

            nowconnext.runOnUiThread(new Runnable() {

                public void run() {
                    ((TextView) nowconnext.findViewById(R.id.buttonverify)).setText("获取验证码");
                    ((TextView) nowconnext.findViewById(R.id.buttonverify)).setBackgroundColor(nowconnext.getResources().getColor(R.color.collect_tab_color));
                }
            });
        } catch (Exception e) {

            Log.d("reg", e.getMessage());
            e.printStackTrace();
        }
    }
}
