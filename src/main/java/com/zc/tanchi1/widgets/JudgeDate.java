package com.zc.tanchi1.widgets;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 日期格式判断
 */
public class JudgeDate {

	/**
	 * True when date is a real date in the given pattern, e.g. "2015-3-7" with "yyyy-MM-dd";
	 * "2015-0-5" (month 0) or "abc" give false.
	 */
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
			ParsePosition pos = new ParsePosition(0);
			format.parse(date, pos);
			return pos.getIndex() == date.length();
		} catch (ParseException e) {
			return false;
		}
	}
}
