package com.zc.tanchi1.v2.view.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zc.tanchi1.R;

/**
 * Covers the photo and offers the two kinds of label (text, address) at its top. A tap on it away
 * from the two buttons goes to its own click listener, with the touch point kept.
 */
public class LabelSelector extends FrameLayout {

	private final View txtLabelBtn;
	private final View addrLabelBtn;
	private float mLastTouchX = -1;
	private float mLastTouchY = -1;

	public LabelSelector(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_camera_label_selector, this);
		txtLabelBtn = findViewById(R.id.label_selector_text);
		addrLabelBtn = findViewById(R.id.label_selector_addr);
	}

	public void setTxtClicked(View.OnClickListener listener) {
		txtLabelBtn.setOnClickListener(listener);
	}

	public void setAddrClicked(View.OnClickListener listener) {
		addrLabelBtn.setOnClickListener(listener);
	}

	public float getmLastTouchX() {
		return mLastTouchX;
	}

	public float getmLastTouchY() {
		return mLastTouchY;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastTouchX = event.getX();
			mLastTouchY = event.getY();
		}
		return super.dispatchTouchEvent(event);
	}

	public void showToTop() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
