// Stand-in for the UnionPay payment plugin's internals (billing): makes the content of a tip
// popup's window from the TipPopup.
package com.unionpay.mobile.android.ui;

import android.view.View;

final class PopupCallback {

	/** The plugin packs no close icon, so TipPopup falls back to the platform's. */
	private static final int CLOSE_ICON_ID = 0;

	private final TipPopup tipPopup;

	PopupCallback(TipPopup tipPopup) {
		this.tipPopup = tipPopup;
	}

	View createContentView() {
		return tipPopup.createContentView(CLOSE_ICON_ID);
	}
}
