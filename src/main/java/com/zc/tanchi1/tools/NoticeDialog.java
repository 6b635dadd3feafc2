/*
 * Shows a translucent, full-width banner at the top of the screen that fills three text views from
 * the "title", "content" and "result" entries of a map. Tapping anywhere on it opens
 * ActivityPersonalCoin and closes it. show() calls createLoadingDialog(), which keeps the view,
 * dialog, animations and activity in static fields, and dismiss() closes whichever dialog is
 * stored there. Unlike NoticeCenterDialog, the banner closes at once, with no slide-out.
 */
package com.zc.tanchi1.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.personal.ActivityPersonalCoin;

import java.util.Map;

public class NoticeDialog
{	
	/**
	 * Last created banner; dismiss() acts only on this one.
	 */
	static Dialog dialog;
	private static View dialogView; 
	private static TranslateAnimation mShowAction,mHiddenAction;
	private static TextView tv1,tv2,tv3;
	static Activity activity;
	static String loadingMessage = "\u52a0\u8f7d\u4e2d\uff0c \u8bf7\u7a0d\u5019...";
	@SuppressWarnings("deprecation")
	public static Dialog createLoadingDialog(final Activity  context, String msg, boolean enable_cancel, Map<String, Object> map)
	{
		activity = context;
		loadingMessage = msg;
		mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
		dialogView = LayoutInflater.from(context).inflate(R.layout.top_notice, null);
		tv1 = (TextView)dialogView.findViewById(R.id.tv1);
		tv2 = (TextView)dialogView.findViewById(R.id.tv2);
		tv3 = (TextView)dialogView.findViewById(R.id.tv3);
		// map must be non-null. A missing key shows as the text "null" because of the
		// concatenation.
		tv1.setText(""+map.get("title"));
		tv2.setText(""+map.get("content"));
		tv3.setText(""+map.get("result"));
		RelativeLayout rel = (RelativeLayout)dialogView.findViewById(R.id.rel);
		Dialog loadingDialog = new Dialog(context, R.style.CustDialog);
		loadingDialog.setCancelable(true);			// 是否可以按“后退键”取消
		loadingDialog.setCanceledOnTouchOutside(true);	// 是否可以点击外部取消
		loadingDialog.setContentView(dialogView);
		// The whole banner is the click target, so a tap anywhere opens the coin screen and then
		// hides the banner.
		dialogView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeActivityFunc.enter_activity_slide(context, ActivityPersonalCoin.class);
				dismiss();
			}
		});
		dialog = loadingDialog;
		Window dialogWindow = dialog.getWindow();
		// Changes to lp reach the window through the setAttributes() call below.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// TOP gravity combined with the MATCH_PARENT width below stretches the banner across the
		// top edge.
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setWindowAnimations(R.style.AnimUp);
		WindowManager windowManager = (WindowManager)context.getApplication().getSystemService(activity.getApplication().WINDOW_SERVICE);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		// 0.8 leaves the whole window 80% opaque.
		lp.alpha = 0.8f; // 透明度
		dialogWindow.setAttributes(lp);
		// show() always passes false, so the key handler exists only for direct calls with true.
		if(enable_cancel)
		{
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						Out.print("keyCode:"+keyCode);
						DataCenter.getInstance().setIncoMap(null);
						ChangeActivityFunc.exit_activity_slide(activity);
					}
					// Consumes every key, so back never cancels the banner while this handler is
					// set.
					return true;
				}
			});
		}
		// The inco map is cleared here, once the window is set up, and again in dismiss().
		DataCenter.getInstance().setIncoMap(null);
		return loadingDialog;
	}
	/**
	 * 显示Dialog
	 */
	public static void show(Activity context, Map<String, Object> map)
	{
		if(loadingMessage==null || loadingMessage.length()<=0)
 			loadingMessage = "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...";
		activity = context;
		// With false, back and outside touches cancel the banner directly, skipping dismiss() and
		// its inco map clear.
		dialog = createLoadingDialog(activity, loadingMessage, false, map);
		dialog.show();
	}
	
	/**
	 * 关闭Loading
	 */
	public static void dismiss()
	{
		// Does nothing when no banner was created or it is already gone.
		if(dialog!=null && dialog.isShowing())
		{
			DataCenter.getInstance().setIncoMap(null);
			dialog.dismiss();
		}
	}
}
