/*
 * Builds and shows a centered pop-up that fills three text views from the "title", "content" and
 * "result" entries of a map and offers two buttons: one closes it, the other opens
 * ActivityPersonalCoin and then closes it. show() is the entry point and calls
 * createLoadingDialog(), which inflates the layout, wires the buttons and keeps the view, dialog,
 * animations and activity in static fields. dismiss() reads those same fields, so it acts only on
 * the most recently created dialog. Building the dialog and dismissing a showing one each clear
 * the DataCenter inco map.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.personal.ActivityPersonalCoin;

import java.util.Map;

public class NoticeCenterDialog
{	
	private static Button btncancle,btnset; 
	/**
	 * The dialog that dismiss() acts on; every createLoadingDialog() call replaces it, so an
	 * earlier dialog can no longer be reached here.
	 */
	static Dialog dialog;
	private static View dialogView; 
	private static TranslateAnimation mShowAction,mHiddenAction;
	private static TextView tv1,tv2,tv3;
	/**
	 * Activity that the back-key handler leaves; both show() and createLoadingDialog() assign it.
	 */
	static Activity activity;
	/**
	 * Default text; show() restores it when it is null or empty, and createLoadingDialog() stores
	 * the msg it receives back here.
	 */
	static String loadingMessage = "\u52a0\u8f7d\u4e2d\uff0c \u8bf7\u7a0d\u5019...";
    /**
     * map must be non-null, because map.get is called without a check.
     */
    public static Dialog createLoadingDialog(final Activity context, String msg, boolean enable_cancel, Map<String, Object> map)
    {
 		activity = context;
        // Offsets are relative to the view's own height: Y runs from -1.0 (one full height above)
        // to 0, so the content slides down into place over 500 ms.
        mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        // Reverse of mShowAction: Y runs from 0 to -1.0, sliding the content up out of view, and
        // dismiss() waits for it to end before closing the dialog.
        mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        loadingMessage = msg;
		dialogView = LayoutInflater.from(context).inflate(R.layout.tanchubi_pop, null);
		tv1 = (TextView)dialogView.findViewById(R.id.tv1);
		tv2 = (TextView)dialogView.findViewById(R.id.tv2);
		tv3 = (TextView)dialogView.findViewById(R.id.tv3);
		// String concatenation turns a missing key into the text "null" rather than throwing.
		tv1.setText(""+map.get("title"));
		tv2.setText(""+map.get("content"));
		tv3.setText(""+map.get("result"));
 		btncancle = (Button) dialogView.findViewById(R.id.cancel);
 		btnset = (Button) dialogView.findViewById(R.id.set);
 		
		RelativeLayout rel = (RelativeLayout)dialogView.findViewById(R.id.rel);
		Dialog loadingDialog = new Dialog(context, R.style.CustDialog);
		loadingDialog.setCancelable(true);			// 是否可以按“后退键”取消
		loadingDialog.setCanceledOnTouchOutside(true);	// 是否可以点击外部取消
		loadingDialog.setContentView(dialogView);
		// The slide-in starts on the content view itself, and the window also gets the AnimUp
		// style below.
		dialogView.startAnimation(mShowAction);
		dialog = loadingDialog;
		//窗口的属性
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.AnimUp);
		// The shared inco map is cleared as soon as the dialog is built, before the user does
		// anything.
		DataCenter.getInstance().setIncoMap(null);
		btncancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		btnset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The coin screen is opened first; dismiss() then plays the slide-out on the
				// stored dialog.
				ChangeActivityFunc.enter_activity_slide(context, ActivityPersonalCoin.class);
				dismiss();
			}
		});
		// show() always passes false, so this handler is attached only when createLoadingDialog()
		// is called directly with true.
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
	                // Returning true consumes every key, including back, so the dialog is not
	                // cancelled. The back key instead clears the inco map and leaves the activity.
	                return true;
	            }
	        });
		}
		return loadingDialog;
    }
     /**
      * 显示Dialog
      */
     public static void show(Activity context, Map<String, Object> map){
    	 if(loadingMessage==null || loadingMessage.length()<=0)
 			loadingMessage = "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...";
 		activity = context;
 		// With false there is no key handler, so back or an outside touch cancels the dialog
 		// directly, skipping dismiss(), its slide-out and its inco map clear.
 		dialog = createLoadingDialog(activity, loadingMessage, false, map);
 		dialog.show();
     }

     /**
      * 关闭Loading
      */
     public static void dismiss(){
    	 // Does nothing when no dialog was created or it is already hidden.
    	 if(dialog!=null && dialog.isShowing())
    	 {
    		 DataCenter.getInstance().setIncoMap(null);
    		 // Captured so the listener closes the dialog being hidden, even if show() replaces
    		 // the static field during the 500 ms animation.
    		 final Dialog shown = dialog;
    		 // The listener is set again on every call and replaces the earlier one on the shared
    		 // animation.
    		 mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
    			 public void onAnimationStart(Animation animation) {}
    			 public void onAnimationRepeat(Animation animation) {}
    			 public void onAnimationEnd(Animation animation) {
    				 shown.dismiss();
    			 }
    		 });
    		 // The dialog keeps showing until the slide-out ends. Calling dismiss() again in that
    		 // time restarts the animation, because isShowing() is still true.
    		 dialogView.startAnimation(mHiddenAction);
    	 }
     }
}
