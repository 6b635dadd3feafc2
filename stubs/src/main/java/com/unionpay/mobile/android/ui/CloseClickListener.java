// Stand-in for the UnionPay payment plugin's internals (billing): the close icon of a tip popup
// dismisses it.
package com.unionpay.mobile.android.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private final TipPopup tipPopup;

	CloseClickListener(TipPopup tipPopup) {
		this.tipPopup = tipPopup;
	}

	@Override
	public void onClick(View v) {
		tipPopup.dismiss2();
	}
}
