/*
 * Fills food_item rows from a list of maps, showing the name and content text and loading the
 * cover URL into the image with a placeholder used while loading and on failure. Views are
 * recycled through a Holder kept in each row's tag.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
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

public class FoodAdapter extends BaseAdapter {
	String foodid;
	String id;
	DisplayImageOptions options;
	
	List<Map<String, Object>> foods;
	private Context context;

	private List<Map<String, Object>> list;
	
	public FoodAdapter(Context context, List<Map<String, Object>> list) {
		this.context=context;
		this.list = list;
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip) // resource or drawable
				.showImageOnFail(R.drawable.caip) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return list != null && list.size() != 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.food_item, null);
			holder.foodlogo = (ImageView) convertView.findViewById(R.id.food_logo);
			holder.foodname = (TextView) convertView.findViewById(R.id.tv_food_name);
			holder.foodcontent = (TextView) convertView.findViewById(R.id.tv_food_content);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		Map<String, Object> map = list.get(position);
		
		// String.valueOf shows the text "null" when a key is missing instead of throwing.
		holder.foodname.setText(String.valueOf(map.get("name")));
		holder.foodcontent.setText(String.valueOf(map.get("content")));
		// The cover value must be a String or null, otherwise the cast throws ClassCastException.
		String foodurl= (String) map.get("cover");
		ImageLoader.getInstance().displayImage(foodurl, holder.foodlogo, this.options);  
		
		return convertView;
	}
	
	static class Holder
	{
		TextView foodname,foodcontent;
		ImageView foodlogo;
	}
}
