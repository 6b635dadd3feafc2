/*
 * Shows a centered dialog with the restdialog layout; it fills in no data and wires no buttons.
 * show() calls createLoadingDialog(), which keeps the dialog, view, animations and activity in
 * static fields, and dismiss() closes whichever dialog is in that field. Because show() leaves the
 * key handler off, an outside touch or the back key cancels the dialog.
 */
package com.zc.tanchi1.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.zc.tanchi1.R;

public class RestDialog
{	
	/**
	 * Only the last created dialog can be reached through dismiss().
	 */
	static Dialog dialog;
	private static View dialogView; 
	private static TranslateAnimation mShowAction,mHiddenAction;
	static Activity activity;
	static String loadingMessage = "\u52a0\u8f7d\u4e2d\uff0c \u8bf7\u7a0d\u5019...";
	@SuppressLint("NewApi")
	public static Dialog createLoadingDialog(final Activity  context, String msg, boolean enable_cancel)
	{
		activity = context;
		mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
		loadingMessage = msg;
		
		dialogView = LayoutInflater.from(context).inflate(R.layout.restdialog, null);

		RelativeLayout rel = (RelativeLayout)dialogView.findViewById(R.id.rel);

		Dialog loadingDialog = new Dialog(context, R.style.CustDialog);
		loadingDialog.setCancelable(true);			// 是否可以按“后退键”取消
		loadingDialog.setCanceledOnTouchOutside(true);	// 是否可以点击外部取消
		loadingDialog.setContentView(dialogView);
		dialog = loadingDialog;
		
		//窗口的属性
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.AnimUp);
		
		// With true, every key is consumed. Back then leaves the activity with a slide and does
		// not close the dialog.
		if(enable_cancel)
		{
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						Out.print("keyCode:"+keyCode);
						ChangeActivityFunc.exit_activity_slide(activity);
					}
					return true;
				}
			});
		}
		return loadingDialog;
	}
	/**
	 * 显示Dialog
	 */
	public static void show(Activity context){
		// A null or empty message is reset to the default before it is passed on as msg.
		if(loadingMessage==null || loadingMessage.length()<=0)
 			loadingMessage = "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...";
		activity = context;
		// false leaves the default cancel behaviour in place.
		dialog = createLoadingDialog(activity, loadingMessage, false);
		dialog.show();
	}
	
	/**
	 * 关闭Loading
	 */
	public static void dismiss()
	{
		// Does nothing when no dialog exists or it is already closed.
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
