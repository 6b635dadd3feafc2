package com.zc.tanchi1.v2.view.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A sticker placed on MyImageViewDrawableOverlay: its drawable, the rect it covers in the overlay's
 * coordinates and its rotation around the rect's centre. While focused it shows a frame, a delete
 * handle at the top left and a rotate/scale handle at the bottom right.
 */
public class MyHighlightView {

	static final int HIT_NONE = 0;
	static final int HIT_MOVE = 1;
	static final int HIT_DELETE = 2;
	static final int HIT_ROTATE = 3;

	private static final float HANDLE_RADIUS = 24f;
	private static final float MIN_SIZE = 2 * HANDLE_RADIUS;

	private final Drawable content;
	private final RectF cropRect;
	private float rotation;
	private boolean focused;
	private Runnable onDelete;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyHighlightView(Drawable content, RectF cropRect) {
		this.content = content;
		this.cropRect = cropRect;
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2f);
	}

	public Drawable getContent() {
		return content;
	}

	/** The rect the sticker covers, unrotated; moving and scaling change this same object. */
	public RectF getCropRectF() {
		return cropRect;
	}

	public Matrix getCropRotationMatrix() {
		Matrix m = new Matrix();
		m.setRotate(rotation, cropRect.centerX(), cropRect.centerY());
		return m;
	}

	void setOnDelete(Runnable onDelete) {
		this.onDelete = onDelete;
	}

	void delete() {
		if (onDelete != null) {
			onDelete.run();
		}
	}

	void setFocused(boolean focused) {
		this.focused = focused;
	}

	/** What a touch at (x, y) of the overlay hits, with the rotation undone. */
	int hitTest(float x, float y) {
		float[] p = {x, y};
		Matrix inverse = new Matrix();
		getCropRotationMatrix().invert(inverse);
		inverse.mapPoints(p);
		if (focused && near(p, cropRect.left, cropRect.top)) {
			return HIT_DELETE;
		}
		if (focused && near(p, cropRect.right, cropRect.bottom)) {
			return HIT_ROTATE;
		}
		return cropRect.contains(p[0], p[1]) ? HIT_MOVE : HIT_NONE;
	}

	private static boolean near(float[] p, float x, float y) {
		return Math.abs(p[0] - x) <= HANDLE_RADIUS && Math.abs(p[1] - y) <= HANDLE_RADIUS;
	}

	void move(float dx, float dy) {
		cropRect.offset(dx, dy);
	}

	/**
	 * Drags the rotate/scale handle from (fromX, fromY) to (toX, toY): the sticker turns by the
	 * change of angle around its centre and grows by the change of distance.
	 */
	void rotateAndScale(float fromX, float fromY, float toX, float toY) {
		float cx = cropRect.centerX();
		float cy = cropRect.centerY();
		double from = Math.hypot(fromX - cx, fromY - cy);
		double to = Math.hypot(toX - cx, toY - cy);
		if (from < 1) {
			return;
		}
		float scale = (float) (to / from);
		float halfW = cropRect.width() / 2 * scale;
		float halfH = cropRect.height() / 2 * scale;
		if (halfW * 2 >= MIN_SIZE && halfH * 2 >= MIN_SIZE) {
			cropRect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
		}
		rotation += (float) Math.toDegrees(Math.atan2(toY - cy, toX - cx) - Math.atan2(fromY - cy, fromX - cx));
	}

	void draw(Canvas canvas) {
		int count = canvas.save();
		canvas.concat(getCropRotationMatrix());
		content.setBounds(new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom));
		content.draw(canvas);
		if (focused) {
			framePaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(cropRect, framePaint);
			framePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cropRect.left, cropRect.top, HANDLE_RADIUS / 2, framePaint);
			canvas.drawCircle(cropRect.right, cropRect.bottom, HANDLE_RADIUS / 2, framePaint);
		}
		canvas.restoreToCount(count);
	}
}
