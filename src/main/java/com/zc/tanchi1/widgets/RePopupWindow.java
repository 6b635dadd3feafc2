package com.zc.tanchi1.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.view.ReleaseActivity;

/**
 * 发布菜单: the home page's publish menu. 发布心情 and 发布美食 open ReleaseActivity in mood or food
 * mode (DataCenter morf false or true), as the friend zone's publish button does for a mood.
 */
public class RePopupWindow extends PopupWindow {

	public RePopupWindow(final Activity context) {
		super(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(0xFFFFFFFF);
		String[] titles = { "发布心情", "发布美食" };
		for (int i = 0; i < titles.length; i++) {
			final boolean food = i == 1;
			TextView item = new TextView(context);
			item.setText(titles[i]);
			item.setTextSize(16);
			item.setTextColor(0xFF333333);
			item.setPadding(pad * 2, pad, pad * 2, pad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataCenter.getInstance().setMoodorfood(true);
					DataCenter.getInstance().setMorf(food);
					DataCenter.getInstance().setFlag(true);
					dismiss();
					ChangeActivityFunc.enter_activity_slide(context, ReleaseActivity.class);
				}
			});
			menu.addView(item);
		}
		setContentView(menu);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the menu close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
