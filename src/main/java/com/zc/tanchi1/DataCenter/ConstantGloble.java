package com.zc.tanchi1.DataCenter;

import com.zc.tanchi1.BuildConfig;

/**
 * App-wide switches.
 */
public class ConstantGloble
{
	/** When true, screens log the raw backend replies. */
	public static boolean isdebug = BuildConfig.DEBUG;
}
