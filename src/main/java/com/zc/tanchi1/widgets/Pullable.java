/*
 * Two checks a view answers on whether pulling down or up may start.
 */
package com.zc.tanchi1.widgets;

/**
 *  拉动接口类
 */
public interface Pullable {
	
	boolean canPullDown();
	boolean canPullUp();
}
