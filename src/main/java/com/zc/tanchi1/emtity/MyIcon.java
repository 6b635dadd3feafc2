/*
 * Custom view that loads a drawable in its constructor and draws it centered. The bitmap and the
 * offsets are static, so all instances share them.
 */
package com.zc.tanchi1.emtity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.zc.tanchi1.R;

public class MyIcon extends View{
	public static Bitmap mBitmap;
	public static int w;
	public static int h;
	public MyIcon(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.merchant_location_address);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
        // 将图片绘制到视图中心
		w = this.getWidth()/2 - mBitmap.getWidth() / 2;
		h = this.getHeight()/2 - mBitmap.getHeight() / 2;
		canvas.drawBitmap(mBitmap, w, h, null);
	}
}
