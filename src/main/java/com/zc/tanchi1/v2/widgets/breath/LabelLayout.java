/*
 * Inflates the label_bg layout into this RelativeLayout and keeps its label text, its circle image
 * and its MyImageView background. On each layout pass it passes the circle's center to the
 * background and calls startReveal on it.
 */
package com.zc.tanchi1.v2.widgets.breath;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.tanchi1.R;

public class LabelLayout extends RelativeLayout {
	private MyImageView iv_bg;
	private ImageView iv_circle;
	TextView tv_lablename;

	public LabelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.label_bg, this);
		tv_lablename = (TextView) findViewById(R.id.tv_lablename);
		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_bg = (MyImageView) findViewById(R.id.iv_bg);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
		if (iv_circle != null) {
			// The center is in parent coordinates: with getX 20 and width 40, x is 20 + 40 / 2 =
			// 40. The integer division drops the half pixel for odd sizes.
			float x = iv_circle.getX() + iv_circle.getWidth() / 2;
			float y = iv_circle.getY() + iv_circle.getHeight() / 2;
			iv_bg.setCircleCenter(x, y);
			iv_bg.startReveal();
		}
	}

	public void setLabelText(String labelname) {
		tv_lablename.setText(labelname);
	}
	
	/**
	 * Measured sizes are only set after a measure pass, so before the first one this returns 0.
	 */
	public int getTextWidth(){
		return tv_lablename.getMeasuredWidth();
	}
	
	public int getTextHeight(){
		return tv_lablename.getMeasuredHeight();
	}
}
