/*
 * Shows a dialog holding a WheelMain date picker and writes the confirmed value into a given
 * TextView. Every overload ends in the String one: the two-argument form passes today's parts, and
 * the five-argument form joins its parts with hyphens. The String form seeds the wheel from that
 * text, or from the current date when the text is not a yyyy-MM-dd date. The confirm button copies
 * WheelMain.getTime() into the TextView, and cancel does nothing.
 */
package com.zc.tanchi1.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateSelecter {
	Activity _activity;
	WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	TextView txttime;
	public boolean createDateSelecter(Activity ac,TextView tv){
		
		
		Calendar calendar = Calendar.getInstance();
		// Passes the current year, the one-based month and the current day of the month to the
		// three-part overload.
		return createDateSelecter(ac,tv,
				calendar.get(Calendar.YEAR)+"",(calendar.get(Calendar.MONTH)+1)+"",
				calendar.get(Calendar.DAY_OF_MONTH)+"");
	}
	
	
	public boolean createDateSelecter(Activity ac,TextView tv,String date){
		if(date==null){
			return false;
		}
		// The confirm listener reads these fields only when it is clicked, so each call rebinds
		// them for any later click.
		txttime = tv;
		_activity = ac;
		View timepickerview = LayoutInflater.from(_activity).
				inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(_activity);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		if(JudgeDate.isDate(date, "yyyy-MM-dd")){
			try {
				// If parsing fails, the stack trace is printed and the calendar keeps the current
				// date.
				calendar.setTime(dateFormat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so WheelMain receives 0 for January.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(ac.getApplicationContext(),year,month,day);
		new AlertDialog.Builder(ac)
		.setTitle("选择时间")
		.setView(timepickerview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				txttime.setText(wheelMain.getTime());
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
		return true;
		
	}
	
	
	public boolean createDateSelecter(Activity ac,TextView tv,
			String year_pare,String month_pare,String day_pare){
		if(ac==null||year_pare==null
				||month_pare==null
				||day_pare==null){
			return false;
		}
		// Month and day are joined as given, so parts Y, 3 and 5 give Y-3-5 with no zero padding.
		String time = year_pare+"-"+month_pare+"-"+day_pare;
		return createDateSelecter(ac,tv,time);
		
	}
	
	
	
}
