/*
 * Sends a line of text to the log through OutputLogcat.
 */
package com.zc.tanchi1.tools;

public class Out 
{
	public static void print(String src)
	{
		OutputLogcat.put_all_to_logcat(src);
	}
}
