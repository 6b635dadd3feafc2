/*
 * Sizes the image to the screen width and a height scaled by the drawable's intrinsic aspect
 * ratio, writing that size into both the layout params and the measured dimensions. With no
 * drawable it measures as zero-size specs.
 */
package com.zc.tanchi1.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zc.tanchi1.v2.view.post.PostMainActivity;

public class MyImageView extends ImageView {

	int newHeight;
	int newWidth;
	int preHeight;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int curHeight;
	int bitmapWidth;
	int bitmapHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this == null || getDrawable() == null) {
			// A spec of 0 is UNSPECIFIED with size 0, so the view sizes from its own content and
			// padding only.
			super.onMeasure(0, 0);
			return;
		}

		bitmapHeight = getDrawable().getIntrinsicHeight();
		bitmapWidth = getDrawable().getIntrinsicWidth();

		if (bitmapWidth > 0) {
			// Stretch to the screen width and keep the drawable's aspect ratio
			newWidth = PostMainActivity.getScreenWidth(getContext());
			// Integer math truncates; for a 1080 screen width and a 400x300 drawable the height is
			// 1080*300/400 = 810.
			int newHeight = newWidth * bitmapHeight / bitmapWidth;
			ViewGroup.LayoutParams params = this.getLayoutParams();
			if (newWidth > bitmapWidth) {
				this.setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				this.setScaleType(ImageView.ScaleType.MATRIX);
			}
			params.height = newHeight;
			params.width = newWidth;
			this.setLayoutParams(params);
			setMeasuredDimension(newWidth, newHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}


}
