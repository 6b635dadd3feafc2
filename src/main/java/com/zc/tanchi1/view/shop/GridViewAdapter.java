package com.zc.tanchi1.view.shop;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Grid of the dishes of a paid order (the order's food rows) on PayDetial: cover, name and price,
 * shown as the home page's dish grid shows them.
 */
public class GridViewAdapter extends FoodGridViewAdapter {

	public GridViewAdapter(Activity context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
