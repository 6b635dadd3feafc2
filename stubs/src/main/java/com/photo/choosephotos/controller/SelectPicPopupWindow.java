// Stand-in for the com.photo.choosephotos photo chooser: the popup offering "take a photo" or
// "pick from the album". Its two buttons carry the app's ids btn_take_photo and btn_pick_photo
// (looked up by name in the app's resources), which the app's click listener tells apart.
package com.photo.choosephotos.controller;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * @param itemsOnClick gets the clicks on the two buttons
	 * @param cancelOnClick gets the click on cancel after the popup closes; may be null
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			final View.OnClickListener cancelOnClick) {
		super(context);
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		menu.addView(button(context, "btn_take_photo", "拍照", itemsOnClick));
		menu.addView(button(context, "btn_pick_photo", "从相册选择", itemsOnClick));
		menu.addView(button(context, null, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (cancelOnClick != null) {
					cancelOnClick.onClick(v);
				}
			}
		}));
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	private static Button button(Activity context, String idName, String text,
			View.OnClickListener listener) {
		Button button = new Button(context);
		if (idName != null) {
			int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
			if (id != 0) {
				button.setId(id);
			}
		}
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
}
