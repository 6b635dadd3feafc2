package com.zc.tanchi1.emtity;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a text or a string resource.
 */
public class ToastUtil
{
	public static void show(Context context, String info)
	{
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int info)
	{
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
}
