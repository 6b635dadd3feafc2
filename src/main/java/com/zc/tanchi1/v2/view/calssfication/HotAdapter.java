/*
 * Binds post maps to rows through a ViewHolder kept in each row's tag. Each row shows the title,
 * or the content when there is no title, the author's nick, and the first attached picture.
 * Pictures load asynchronously through the shared ImageLoader with the options built once in the
 * constructor.
 */
package com.zc.tanchi1.v2.view.calssfication;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts of the circle search (hot posts, then the search result): first picture, text and author.
 */
public class HotAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> list;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;

	public HotAdapter(Activity activity, ArrayList<Map<String, Object>> list) {
		this.list = list;
		mLayoutInflater = LayoutInflater.from(activity);
		// caip stands in while a picture loads and when it fails. Images are cached in memory and
		// on disk, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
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
		// Views are looked up once per inflated row and then reused through the tag, so a recycled
		// row skips findViewById.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.hot_post_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		// Concatenating with "" turns a null value into the text "null", which is why the check
		// below also rejects "null". For example, a title of null or "" shows the content instead.
		String title = "" + item.get("title");
		String content = "" + item.get("content");
		holder.tv_content.setText(title.length() > 0 && !title.equals("null") ? title : content);
		holder.tv_name.setText("" + item.get("nick"));
		// attach is expected to be a list of maps; only the first entry's attachment URL is shown.
		List<Map<String, Object>> urls = (List<Map<String, Object>>) item.get("attach");
		if (urls != null && urls.size() > 0) {
			ImageLoader.getInstance().displayImage("" + urls.get(0).get("attachment"), holder.iv_image, options);
		} else {
			// A post without attachments gets the placeholder set explicitly, so a recycled row
			// does not show the previous post's picture.
			holder.iv_image.setImageResource(R.drawable.caip);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_content;
		TextView tv_name;
	}
}
