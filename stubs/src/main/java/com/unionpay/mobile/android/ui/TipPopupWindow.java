// Stand-in for the UnionPay payment plugin's internals (billing): the window of a tip popup, full
// width and tall enough for the close icon (twice the text height), shown below an anchor view.
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

final class TipPopupWindow {

	private final PopupWindow popupWindow;

	TipPopupWindow(int textHeight, PopupCallback callback) {
		popupWindow = new PopupWindow(callback.createContentView(),
				ViewGroup.LayoutParams.MATCH_PARENT, textHeight * 2);
	}

	PopupWindow getPopupWindow() {
		return popupWindow;
	}

	void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
