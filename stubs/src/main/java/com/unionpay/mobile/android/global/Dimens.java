// Stand-in for the UnionPay payment plugin's internals (billing): the sizes its views use, in
// pixels.
package com.unionpay.mobile.android.global;

public final class Dimens {

	public static final int listItemHeight = 96;
	public static final int margin = 16;

	private Dimens() {
	}
}
