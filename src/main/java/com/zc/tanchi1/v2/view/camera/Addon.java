package com.zc.tanchi1.v2.view.camera;

import android.graphics.RectF;

/**
 * A sticker: the drawable it shows and, once placed on a photo, the rect it covers there.
 */
public class Addon {

	private int id;
	private RectF rectf;

	public Addon(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public RectF getRectf() {
		return rectf;
	}

	public void setRectf(RectF rectf) {
		this.rectf = rectf;
	}
}
