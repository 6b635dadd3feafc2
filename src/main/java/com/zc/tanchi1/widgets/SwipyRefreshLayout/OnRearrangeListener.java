/*
 * Callback that receives a position and a second integer when items are rearranged.
 */
package com.zc.tanchi1.widgets.SwipyRefreshLayout;

public interface OnRearrangeListener {
		public  void onRearrange(int pos, int arg1) ;
}
