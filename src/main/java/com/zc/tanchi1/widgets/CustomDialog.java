package com.zc.tanchi1.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框: a title, an optional message and the buttons 确定 and 取消. The buttons only run the
 * listeners set on them; the listeners dismiss the dialog.
 */
public class CustomDialog extends Dialog {
	private Button positive;
	private Button negative;

	public CustomDialog(Activity context) {
		this(context, "提示", null);
	}

	public CustomDialog(Activity context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad / 2);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER);
		content.addView(tvTitle);
		if (message != null) {
			TextView tvMessage = new TextView(context);
			tvMessage.setText(message);
			tvMessage.setGravity(Gravity.CENTER);
			tvMessage.setPadding(0, pad, 0, 0);
			content.addView(tvMessage);
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setPadding(0, pad, 0, 0);
		negative = new Button(context);
		negative.setText("取消");
		positive = new Button(context);
		positive.setText("确定");
		buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		content.addView(buttons);
		setContentView(content);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positive.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negative.setOnClickListener(listener);
	}
}
