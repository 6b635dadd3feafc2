/*
 * Adapter that shows one bitmap per FeedItem in a grid and supports rearranging by drag. It works
 * directly on the caller's list, so removeView and swapView change that list. One position can be
 * drawn invisible, which leaves a gap where the dragged item will land.
 */
package com.zc.tanchi1.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.v2.view.camera.FeedItem;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<FeedItem> feeds;

	// Position of the item currently being dragged
	private int hidePosition = AdapterView.INVALID_POSITION;

	public GridViewAdapter(Context context, List<FeedItem> feeds) {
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
		// Ids are positions, so an item's id changes whenever swapView or removeView moves it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryHolder holder ;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mygridview, null);
			holder =new GalleryHolder();
			holder.sample = (ImageView) convertView.findViewById(R.id.effect_image);
			 convertView.setTag(holder);
		}else {
			holder =(GalleryHolder) convertView.getTag();
		}

		holder.sample.setImageBitmap( feeds.get(position).getBitmap());
		// Visibility is set on every bind because a recycled view may still carry the hidden state
		// of another position.
		convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	public void hideView(int pos) {
		hidePosition = pos;
		notifyDataSetChanged();
	}

	public void showHideView() {
		hidePosition = AdapterView.INVALID_POSITION;
		notifyDataSetChanged();
	}

	public void removeView(int pos) {
		feeds.remove(pos);
		notifyDataSetChanged();
	}

	// Moves the dragged item to the destination position
	public void swapView(int draggedPos, int destPos) {
		if (draggedPos < destPos) {
			// Inserting after destPos before removing keeps the earlier indices intact: moving 0
			// to 2 in A,B,C,D gives A,B,C,A,D and then B,C,A,D.
			feeds.add(destPos + 1, (FeedItem) getItem(draggedPos));
			feeds.remove(draggedPos);
		}
		else if (draggedPos > destPos) {
			feeds.add(destPos, (FeedItem)getItem(draggedPos));
			// The insertion shifted the original one place right, hence draggedPos+1: moving 3 to
			// 1 in A,B,C,D gives A,D,B,C,D and then A,D,B,C.
			feeds.remove(draggedPos+1);
		}
		// The moved item now sits at destPos and stays hidden there. When the two positions are
		// equal, only this changes.
		hidePosition = destPos;
		notifyDataSetChanged();
	}
	class GalleryHolder {
		ImageView sample;
	}
}
