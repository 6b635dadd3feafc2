package com.zc.tanchi1.v2.view.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker's picture. While editing it casts a soft shadow so it stands out from the photo; the
 * shadow is turned off when the sticker is drawn into the saved image.
 */
public class StickerDrawable extends BitmapDrawable {

	private boolean dropShadow = true;
	private final Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public StickerDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
		shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_IN));
	}

	public void setDropShadow(boolean dropShadow) {
		this.dropShadow = dropShadow;
	}

	@Override
	public void draw(Canvas canvas) {
		if (dropShadow && getBitmap() != null) {
			Rect bounds = new Rect(getBounds());
			bounds.offset(4, 4);
			canvas.drawBitmap(getBitmap(), null, bounds, shadowPaint);
		}
		super.draw(canvas);
	}
}
