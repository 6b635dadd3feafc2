package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;

import com.zc.tanchi1.view.api;

import java.util.List;

/**
 * Small pictures of a post in a grid (the small image the server keeps beside each one). The caller
 * handles the taps.
 */
public class GridViewPicAdapter extends GridViewPicBigAdapter {

	public GridViewPicAdapter(Context context, List<String> list, Activity activity) {
		super(context, list, activity);
	}

	@Override
	protected String url(String pic) {
		return api.getSmall(pic);
	}
}
