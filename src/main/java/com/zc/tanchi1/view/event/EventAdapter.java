/*
 * Adapts a list of cover image URLs to rows of the event_item layout, one ImageView per row.
 * getView reuses recycled rows through the HolderView stored in each row's tag. Each row shows the
 * chi_big drawable for an empty URL, or loads the URL through the shared ImageLoader with memory
 * and disk caching.
 */
package com.zc.tanchi1.view.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;

import java.util.List;

public class EventAdapter extends BaseAdapter {
	private List<String> mList;
	Activity activity;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Built once per adapter and shared by every row.
	 */
	private DisplayImageOptions options;

	public EventAdapter(Context mContext, List<String> list,Activity activity) {
		super();
		this.mList = list;
		this.mContext = mContext;
		this.activity=activity;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chi_big)
		.showImageOnFail(R.drawable.chi_big)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {

		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// A row's id is its position, so ids simply follow list order.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		HolderView holder = null;
		// Only a new row inflates event_item and looks up iv_cover. A recycled row gets its holder
		// back from the tag and skips the lookup.
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.event_item, null); 

			holder.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();

		}
		
		// bind the cover for every position, including recycled rows
		String url=mList.get(position);
		// An empty URL sets the placeholder directly without a load; any other URL goes to
		// ImageLoader, which shows chi_big while loading or on failure.
		if(url.equals("")){
			holder.iv_cover.setImageResource(R.drawable.chi_big);
		}else{
			ImageLoader.getInstance().displayImage(url, holder.iv_cover,options);
		}
		
		return convertView;
	}

	static class HolderView {
		public ImageView iv_cover;
		
	}

}
