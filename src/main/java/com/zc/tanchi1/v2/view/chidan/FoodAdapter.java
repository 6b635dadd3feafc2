/*
 * Each map in the list fills a chidan_food_item row: the logo image, or the chi_big placeholder,
 * then name, content, like count, and a red or plain heart from islove. Clicks, long clicks and
 * taps on the like area go to the OnItemClickLitener with the bound position. They are wired only
 * if that listener was set before the row was bound. The list is held by reference: setItem swaps
 * it and addItem appends to it in place.
 */
package com.zc.tanchi1.v2.view.chidan;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.api;

import java.util.List;
import java.util.Map;

/**
 * The dishes of the 吃单 (myfav.php typeid 2 rows): cover, name, intro and likes, in the grid of
 * FragmentOrderFood.
 */
public class FoodAdapter extends RecyclerView.Adapter<FoodAdapter.ViewHolder> {

	/**
	 * Load options shared by every row: chi_big while loading and on failure, cached in memory and
	 * on disk. Images decode as RGB_565, two bytes a pixel against four for ARGB_8888.
	 */
	private DisplayImageOptions options;
	private List<Map<String, Object>> mList;

	public FoodAdapter(List<Map<String, Object>> list) {
		this.mList = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Neither setItem nor addItem notifies; callers call notifyDataSetChanged.
	 */
	public void setItem(List<Map<String, Object>> items) {
		mList = items;
	}

	/**
	 * Appends into the list passed to the constructor or setItem, so the caller's list changes
	 * too. That list must be mutable and non-null.
	 */
	public void addItem(List<Map<String, Object>> items) {
		mList.addAll(items);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView iv_logo;
		public TextView tv_name;
		public TextView tv_content;
		public LinearLayout ll_zan;
		public ImageView iv_fav;
		public TextView tv_fav_count;

		public ViewHolder(View itemView) {
			super(itemView);
			iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_content = (TextView) itemView.findViewById(R.id.tv_content);
			ll_zan = (LinearLayout) itemView.findViewById(R.id.ll_zan);
			iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
			tv_fav_count = (TextView) itemView.findViewById(R.id.tv_fav_count);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// No parent is passed, so the row root's layout_ attributes from XML are not applied.
		View view = View.inflate(parent.getContext(), R.layout.chidan_food_item, (ViewGroup) null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		Map<String, Object> map = mList.get(position);
		// Concatenating with "" turns a missing or null value into "null", which the check below
		// treats like an empty URL.
		String url = map.get("logo") + "";
		if (!url.equals("") && !url.equals("null")) {
			ImageLoader.getInstance().displayImage(url, holder.iv_logo, options);
		} else {
			holder.iv_logo.setImageResource(R.drawable.chi_big);
		}
		holder.tv_name.setText(map.get("name") + "");
		holder.tv_content.setText(map.get("content") + "");
		holder.tv_fav_count.setText(api.formatId(map.get("love") + ""));
		// "1" marks a dish the member has liked.
		if (api.formatId(map.get("islove") + "").equals("1")) {
			holder.iv_fav.setImageResource(R.drawable.parise__red_v2);
		} else {
			holder.iv_fav.setImageResource(R.drawable.parise_v2);
		}

		// A listener set after rows are bound reaches those rows only when they are bound again.
		// Each handler keeps the position of its own bind.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mOnItemClickLitener.onItemLongClick(holder.itemView, position);
					// Returning false leaves the long press unconsumed, so the click listener can
					// still fire on release.
					return false;
				}
			});
			holder.ll_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onZanCLick(holder.ll_zan, position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 after setItem(null).
		return mList != null ? mList.size() : 0;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);

		void onZanCLick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;
}
