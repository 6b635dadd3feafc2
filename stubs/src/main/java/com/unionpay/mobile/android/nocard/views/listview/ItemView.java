// Stand-in for the UnionPay payment plugin's internals (billing): one row of ItemListLayout, its
// text and an action button on the right whose tag is the row's position.
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.utils.DrawableUtils;

final class ItemView extends LinearLayout {

	private final TextView textView;
	private final ImageView actionView;

	/**
	 * @param selected the row's background when pressed
	 * @param background the row's own background, or null for defaultBackground
	 */
	ItemView(Context context, Drawable selected, Drawable background, Drawable defaultBackground) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		Drawable normal = background != null ? background : defaultBackground;
		if (normal != null) {
			setBackgroundDrawable(selected != null ? DrawableUtils.stateList(normal, selected) : normal);
		}
		textView = new TextView(context);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		actionView = new ImageView(context);
		actionView.setImageResource(android.R.drawable.ic_menu_more);
		addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void setText(String text) {
		textView.setText(text);
	}

	void setOnActionClickListener(View.OnClickListener listener) {
		actionView.setOnClickListener(listener);
	}

	void setPosition(int position) {
		actionView.setTag(position);
	}
}
