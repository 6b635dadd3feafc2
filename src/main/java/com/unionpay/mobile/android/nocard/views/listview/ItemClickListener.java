/*
 * Reports a click on a whole row to the layout's listener as onItemClick, passing the row position
 * that getView stored in the view's tag.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final ItemListLayout layout;

	ItemClickListener(ItemListLayout itemListLayout) {
		layout = itemListLayout;
	}

	@Override
	public void onClick(View v) {
		if (layout.listener != null) {
			layout.listener.onItemClick((Integer) v.getTag());
		}
	}
}
