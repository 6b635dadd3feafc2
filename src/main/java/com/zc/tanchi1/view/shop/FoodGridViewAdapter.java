/*
 * Binds dish maps to grid cells showing a cover image, name and price, reusing recycled cells
 * through a Holder in the view's tag. Images load through the shared Universal Image Loader with
 * one set of display options built in the constructor, so every cell has the same placeholder and
 * cache settings.
 */
package com.zc.tanchi1.view.shop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of recommended dishes (foodcmt.php rows) on the home page: cover, name and price.
 */
public class FoodGridViewAdapter extends BaseAdapter {

	private Activity context;
	private List<Map<String, Object>> list;
	/**
	 * Built once per adapter: a placeholder while loading and on failure, memory and disk caching,
	 * and RGB_565, which uses half the bitmap memory of ARGB_8888.
	 */
	DisplayImageOptions options;

	public FoodGridViewAdapter(Activity context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caipin)
				.showImageOnFail(R.drawable.caipin)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.food_grid_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_food);
			holder.name = (TextView) convertView.findViewById(R.id.tv_food_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_food_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.name.setText(String.valueOf(map.get("name")));
		holder.price.setText("¥" + map.get("price"));
		// The loader gets the recycled ImageView on every bind and replaces its image with this
		// row's cover.
		ImageLoader.getInstance().displayImage(String.valueOf(map.get("cover")), holder.cover, options);
		return convertView;
	}

	static class Holder {
		ImageView cover;
		TextView name, price;
	}
}
