/*
 * Forwards a click on an item's action control to the list's listener as onItemAction, passing the
 * clicked view's Integer tag; with no listener the click is dropped.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

	final ItemListLayout.ItemAdapter itemAdapter;

	ActionClickListener(ItemListLayout.ItemAdapter itemAdapter) {
		this.itemAdapter = itemAdapter;
	}

	@Override
	public void onClick(View v) {
		ItemListLayout list = itemAdapter.itemList();
		if (list.listener != null) {
			list.listener.onItemAction((Integer) v.getTag());
		}
	}

}
