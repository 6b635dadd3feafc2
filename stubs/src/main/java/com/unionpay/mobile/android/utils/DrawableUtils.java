// Stand-in for the UnionPay payment plugin's internals (billing): backgrounds for list rows.
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public final class DrawableUtils {

	private static final float RADIUS = 10f;
	private static final int NORMAL_COLOR = -787971;
	private static final int PRESSED_COLOR = -12607521;
	/** corner flags: 1 top left, 2 top right, 4 bottom right, 8 bottom left */
	private static final int ALL_CORNERS = 15;

	private DrawableUtils() {
	}

	/** A row alone in its list: all corners rounded, in the normal or the pressed colour. */
	public static Drawable singleItemBackground(boolean normal) {
		return roundedBackground(normal ? NORMAL_COLOR : PRESSED_COLOR, ALL_CORNERS);
	}

	/** A fill of color with the corners named by the flags rounded. */
	public static Drawable roundedBackground(int color, int corners) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		float topLeft = (corners & 1) != 0 ? RADIUS : 0;
		float topRight = (corners & 2) != 0 ? RADIUS : 0;
		float bottomRight = (corners & 4) != 0 ? RADIUS : 0;
		float bottomLeft = (corners & 8) != 0 ? RADIUS : 0;
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight,
				bottomRight, bottomLeft, bottomLeft });
		return drawable;
	}

	/** pressed shows the second drawable, otherwise the first */
	public static Drawable stateList(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		return states;
	}
}
