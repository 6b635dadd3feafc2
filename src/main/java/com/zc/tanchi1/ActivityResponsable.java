/*
 * Lets code ask the hosting screen for user feedback: show or dismiss a progress dialog, which can
 * be cancellable with a cancel callback; show a toast for a given duration; or show a two-button
 * alert, with or without a cancelable flag.
 */
package com.zc.tanchi1;

import android.content.DialogInterface;

public interface ActivityResponsable {
    public void showProgressDialog(String message);
    public void showProgressDialog(String message, boolean cancelable,
                            DialogInterface.OnCancelListener l);
    public void dismissProgressDialog();

    public void toast(String info, int duration);

    public void alert(String title, String body,
               String btn1Title, DialogInterface.OnClickListener listener1,
               String btn2Title, DialogInterface.OnClickListener listener2);

    public void alert(String title, String body,
                      String btn1Title, DialogInterface.OnClickListener listener1,
                      String btn2Title, DialogInterface.OnClickListener listener2, Boolean cancelable);
}
