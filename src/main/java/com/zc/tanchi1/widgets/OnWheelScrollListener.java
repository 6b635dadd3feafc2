package com.zc.tanchi1.widgets;

/**
 *  滚轮滚动监听接口
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始调用
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * 滚动结束调用
	 */
	void onScrollingFinished(WheelView wheel);
}
