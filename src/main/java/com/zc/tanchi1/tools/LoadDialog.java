package com.zc.tanchi1.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog shown while a request runs. A new show replaces the dialog that dismiss
 * closes.
 */
public class LoadDialog
{
	static Dialog dialog;
	static String loadingMessage = "加载中，请稍候...";

	/**
	 * Shows the default text; back does not close it.
	 */
	public static Dialog show(Context context)
	{
		return show(context, loadingMessage, false);
	}

	/**
	 * Shows msg; enable_cancel lets back close it.
	 */
	public static Dialog show(Context context, String msg, boolean enable_cancel)
	{
		dismiss();
		ProgressDialog loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(msg);
		loadingDialog.setCancelable(enable_cancel);
		loadingDialog.setCanceledOnTouchOutside(false);
		dialog = loadingDialog;
		dialog.show();
		return dialog;
	}

	/**
	 * 关闭Loading
	 */
	public static void dismiss()
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
