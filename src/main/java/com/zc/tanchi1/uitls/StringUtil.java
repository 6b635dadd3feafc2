package com.zc.tanchi1.uitls;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String and date helpers.
 */
public class StringUtil
{
	public static boolean isNotEmpty(String s)
	{
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDate()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * How long before end start was: 刚刚, N分钟前, N小时前, N天前, or start's date after 30 days;
	 * "" when either date is missing.
	 */
	public static String twoDateDistance(Date start, Date end)
	{
		if (start == null || end == null)
			return "";
		long minutes = (end.getTime() - start.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		if (minutes < 30 * 24 * 60)
			return minutes / (24 * 60) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(start);
	}
}
