package com.zc.tanchi1.widgets;

import android.content.Context;

/**
 * 弹窗 TitlePopup 的一个动作项. TitlePopup shows mTitle in its own layout, which holds the icons.
 */
public class ActionItem {
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
	}
}
