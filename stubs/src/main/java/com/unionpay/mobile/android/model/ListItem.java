// Stand-in for the UnionPay payment plugin's internals (billing): one row of a list, its type and
// its text.
package com.unionpay.mobile.android.model;

public class ListItem {

	private final int type;
	private final String text;

	public ListItem(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
