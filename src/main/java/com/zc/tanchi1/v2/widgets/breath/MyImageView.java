package com.zc.tanchi1.v2.widgets.breath;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Label background that appears as a growing circle: after startReveal() it is drawn inside a
 * circle round the centre set by setCircleCenter (in the parent's coordinates, as LabelLayout
 * gives it), whose radius grows until it covers the view.
 */
public class MyImageView extends ImageView {
	private static final int REVEAL_MILLIS = 500;
	private float centerX, centerY;
	// Share of the full radius shown, 0 to 1; 1 draws the whole view.
	private float revealed = 1;
	private boolean started;
	private final Path clip = new Path();

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCircleCenter(float x, float y) {
		centerX = x;
		centerY = y;
	}

	/**
	 * Runs the reveal once; later calls (every layout of the label) leave it be.
	 */
	public void startReveal() {
		if (started) {
			return;
		}
		started = true;
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(REVEAL_MILLIS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				revealed = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		revealed = 0;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (revealed >= 1) {
			super.onDraw(canvas);
			return;
		}
		float x = centerX - getLeft();
		float y = centerY - getTop();
		// The full radius reaches the corner farthest from the centre.
		float dx = Math.max(x, getWidth() - x);
		float dy = Math.max(y, getHeight() - y);
		clip.reset();
		clip.addCircle(x, y, (float) Math.sqrt(dx * dx + dy * dy) * revealed, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
