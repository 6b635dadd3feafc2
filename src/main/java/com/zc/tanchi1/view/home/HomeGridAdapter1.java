package com.zc.tanchi1.view.home;

import android.content.Context;

import java.util.List;

/**
 * The review pictures' grid (ReviewAdapter): the same picture grid as HomeGridAdapter.
 */
public class HomeGridAdapter1 extends HomeGridAdapter {

	public HomeGridAdapter1(Context context, List<String> list) {
		super(context, list);
	}
}
