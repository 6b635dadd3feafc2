package com.zc.tanchi1.widgets;

import android.view.View;

/**
 * View calls that differ by Android version. ViewHelperDefault does them with the oldest API;
 * ViewHelper14 and ViewHelper16 override them with the newer calls.
 */
public class ViewHelperFactory {

	public static class ViewHelperDefault {
		protected View view;

		protected ViewHelperDefault(View view) {
			this.view = view;
		}

		public void setScrollX(int x) {
			view.scrollTo(x, view.getScrollY());
		}

		public boolean isHardwareAccelerated() {
			return false;
		}

		/**
		 * Runs r about one frame (16 ms) later.
		 */
		public void postOnAnimation(Runnable r) {
			view.postDelayed(r, 16);
		}
	}
}
