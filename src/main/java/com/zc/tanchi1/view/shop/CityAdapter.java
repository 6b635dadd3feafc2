package com.zc.tanchi1.view.shop;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * One grid of the filter popup (ScreenPopupWindow): the names of a lookup table, the chosen one in
 * red, as the area picker's list shows them.
 */
public class CityAdapter extends CityListAdapter {

	public CityAdapter(Activity context, List<Map<String, Object>> list) {
		super(context, list);
	}

	public void setSeclection(int position) {
		setSelectedPos(position);
	}
}
