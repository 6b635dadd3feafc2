package com.zc.tanchi1.tools;

import android.util.Log;

/**
 * Writes text of any length to logcat, in pieces below logcat's line limit.
 */
public class OutputLogcat
{
	private static final String TAG = "tanchi1";
	private static final int PIECE = 3000;

	public static void put_all_to_logcat(String src)
	{
		if (src == null)
		{
			Log.d(TAG, "null");
			return;
		}
		for (int i = 0; i < src.length(); i += PIECE)
			Log.d(TAG, src.substring(i, Math.min(src.length(), i + PIECE)));
	}
}
