package com.zc.tanchi1.uitls;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dates as the backend takes them.
 */
public class DateMillisConvert
{
	/**
	 * Tomorrow, as "yyyy-MM-dd".
	 */
	public static String getTomoData()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
