package com.zc.tanchi1.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期滚轮: drives the year, month and day wheels of a date picker view. The view must hold three
 * WheelViews, in layout order year, month, day. The day wheel follows the month's length.
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/**
	 * Screen height in pixels; when set, the wheel text is sized from it.
	 */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * month is zero-based, as Calendar.MONTH.
	 */
	public void initDateTimePicker(Context context, int year, int month, int day) {
		List<WheelView> wheels = new ArrayList<WheelView>();
		findWheels(view, wheels);
		wv_year = wheels.get(0);
		wv_month = wheels.get(1);
		wv_day = wheels.get(2);
		if (screenheight > 0) {
			int textSize = (screenheight / 100) * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
		}

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCyclic(true);
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setLabel("月");
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);

		wv_day.setLabel("日");
		wv_day.setCyclic(true);
		updateDays(day - 1);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(wv_day.getCurrentItem());
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	/**
	 * Gives the day wheel the days of the chosen month and keeps the day, or the month's last day
	 * if it is shorter (31 March becomes 30 April).
	 */
	private void updateDays(int dayIndex) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumericWheelAdapter(1, days));
		wv_day.setCurrentItem(Math.min(dayIndex, days - 1));
	}

	/**
	 * The chosen date as yyyy-MM-dd.
	 */
	public String getTime() {
		return (START_YEAR + wv_year.getCurrentItem()) + "-" + pad(wv_month.getCurrentItem() + 1) + "-"
				+ pad(wv_day.getCurrentItem() + 1);
	}

	private static String pad(int i) {
		return i < 10 ? "0" + i : "" + i;
	}

	private static void findWheels(View v, List<WheelView> wheels) {
		if (v instanceof WheelView) {
			wheels.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				findWheels(group.getChildAt(i), wheels);
			}
		}
	}
}
