/*
 * Shows a short tip in a popup whose content is scrollable text with a close icon on the right.
 * The constructor sizes things from the tip's rendered bounds, measured with a throwaway TextView
 * that has the same paint settings. The close icon is twice the text height, and the text height
 * goes to TipPopupWindow together with a callback bound to this object. tv stays null until
 * createContentView runs; show then sets the new tip text on it before calling the popup's show
 * with the given view.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unionpay.mobile.android.global.Dimens;
import com.unionpay.mobile.android.resource.ResourceManager;

public final class TipPopup {

	Context context = null;

	TipPopupWindow popup = null;

	TextView tv = null;

	int iconSize = 0;

	public TipPopup(Context context, String tip) {
		this.context = context;
		// Example: if the tip's text bounds are 20 pixels tall, the close icon becomes 40 by 40;
		// measureTextHeight needs context, so context must be assigned first.
		iconSize = measureTextHeight(tip) * 2;
		PopupCallback callback = new PopupCallback(this);
		int width = 0;
		TextPaint paint = this.createTextView().getPaint();
		if (paint != null && tip != null) {
			Rect rect = new Rect();
			paint.getTextBounds(tip, 0, tip.length(), rect);
			width = rect.width();
		}
		int height = this.measureTextHeight(tip);
		popup = new TipPopupWindow(height, callback);
	}

	/**
	 * Returns 0 for a null text; each call makes a new TextView only to get a paint with the
	 * colour and size that createTextView sets.
	 */
	private int measureTextHeight(String text) {
		int height = 0;
		TextPaint paint = this.createTextView().getPaint();
		if (paint != null && text != null) {
			Rect rect = new Rect();
			paint.getTextBounds(text, 0, text.length(), rect);
			height = rect.height();
		}
		return height;
	}

	/**
	 * Builds the popup content: a scrollable tip text with a close icon on the right.
	 */
	View createContentView(int iconId) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(-503584328);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Drawable drawable = ResourceManager.getInstance(context).getDrawable(iconId);
		ImageView closeView = new ImageView(context);
		// Using the hash code as the view id lets the text's LEFT_OF rule refer to the icon.
		closeView.setId(closeView.hashCode());
		if (drawable != null) {
			closeView.setBackgroundDrawable(drawable);
		} else {
			// Falls back to the platform delete icon when the resource manager has no drawable for
			// iconId.
			closeView.setBackgroundResource(android.R.drawable.ic_delete);
		}
		closeView.setOnClickListener(new CloseClickListener(this));
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(closeView, closeParams);
		tv = createTextView();
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(tv);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Keeps the scrolling text to the left of the icon, so long tips do not run under it.
		textParams.addRule(RelativeLayout.LEFT_OF, closeView.getId());
		textParams.leftMargin = Dimens.margin;
		layout.addView(scrollView, textParams);
		return layout;
	}

	TextView createTextView() {
		TextView view = new TextView(context);
		view.setTextColor(-10466801);
		view.setTextSize(14);
		return view;
	}

	public void dismiss2() {
		if (popup != null && popup.getPopupWindow() != null && popup.getPopupWindow().isShowing()) {
			popup.getPopupWindow().dismiss();
		}
	}

	public void show(View view, String tip) {
		// Before createContentView has run, tv is null and the text is left unchanged.
		if (tip != null && tv != null) {
			tv.setText(tip);
		}
		popup.show(view);
	}

	public boolean isShowing2() {
		// Reports false when no popup window exists yet.
		if (popup == null || popup.getPopupWindow() == null) {
			return false;
		}
		return popup.getPopupWindow().isShowing();
	}

}
