package com.zc.tanchi1.widgets;

/**
 *         滚轮滚动监听接口
 */
public interface OnWheelChangedListener {
	/**
	 * 滚动回调处理
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
