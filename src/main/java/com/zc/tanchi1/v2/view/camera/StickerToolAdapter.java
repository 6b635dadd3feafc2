/*
 * Adapter over a list of Addon entries. Each row inflates item_camera_thumb once and, when reused,
 * only gets a new image from the entry's getId(). Item ids are the positions.
 */
package com.zc.tanchi1.v2.view.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zc.tanchi1.R;

import java.util.List;

/**
 * The sticker palette.
 */
public class StickerToolAdapter extends BaseAdapter {

	private final Context context;
	private final List<Addon> stickers;

	public StickerToolAdapter(Context context, List<Addon> stickers) {
		this.context = context;
		this.stickers = stickers;
	}

	@Override
	public int getCount() {
		return stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return stickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so an item's id changes when the list above it changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent. Recycled rows skip this step.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_camera_thumb, null);
		}
		((ImageView) convertView.findViewById(R.id.thumb_image)).setImageResource(stickers.get(position).getId());
		return convertView;
	}
}
