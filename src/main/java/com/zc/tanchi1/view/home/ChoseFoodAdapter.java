/*
 * Adapter for the dish rows of friendzone_selfood.php, each a map with "name", "shopname" and
 * "cover". getView fills a chose_food_item row from the map at that position. A ViewHolder cached
 * in the row's tag lets recycled rows skip view lookups. Covers load through Universal Image
 * Loader with the caip placeholder.
 */
package com.zc.tanchi1.view.home;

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
 * Dishes to tag in a post (friendzone_selfood.php rows): cover, dish name and kitchen name.
 */
public class ChoseFoodAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public ChoseFoodAdapter(Activity activity, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(activity);
		// Covers are cached in memory and on disk and decoded as RGB_565, 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chose_food_item, null);
			holder = new ViewHolder();
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			// The holder rides on the row so a recycled convertView reuses its three views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		// Values are shown with string concatenation, so a number stays in the form the JSON
		// parser gave it.
		holder.tv_name.setText("" + item.get("name"));
		holder.tv_shopname.setText("" + item.get("shopname"));
		ImageLoader.getInstance().displayImage("" + item.get("cover"), holder.iv_cover, options);
		return convertView;
	}

	/**
	 * The row's views, found once when the row is inflated.
	 */
	static class ViewHolder {
		ImageView iv_cover;
		TextView tv_name;
		TextView tv_shopname;
	}
}
