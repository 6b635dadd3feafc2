/*
 * Shows each FeedItem of the given list as an image of its composed bitmap, with the position as
 * its item id. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged to refresh the strip.
 */
package com.zc.tanchi1.v2.view.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zc.tanchi1.R;

import java.util.ArrayList;

/**
 * The strip of the photos being edited, each shown as its current composed bitmap.
 */
public class HlistAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<FeedItem> feeds;

	public HlistAdapter(Context context, ArrayList<FeedItem> feeds) {
		this.context = context;
		this.feeds = feeds;
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_camera_thumb, null);
		}
		((ImageView) convertView.findViewById(R.id.thumb_image)).setImageBitmap(feeds.get(position).getBitmap());
		return convertView;
	}
}
