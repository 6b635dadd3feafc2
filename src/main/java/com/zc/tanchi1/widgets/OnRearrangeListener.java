/*
 * Callback given an item's old and new index after it moves.
 */
package com.zc.tanchi1.widgets;

/**
 * 拖动监听
 */
public interface OnRearrangeListener {
	public abstract void onRearrange(int oldIndex, int newIndex);

}
