package com.zc.tanchi1.view.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.EventDetailItem;

import java.util.List;

/**
 * This does the same binding as the grid adapter, but for event_listview_item rows, which have no
 * tag line.
 */
public class EventListViewAdapter extends BaseAdapter {
	private List<EventDetailItem> mList;
	private LayoutInflater inflater;
	private Context mContext;
	Activity activity;
	private DisplayImageOptions options;

	public EventListViewAdapter(Context mContext, List<EventDetailItem> list,Activity activity) {
		this.mList = list;
		this.mContext = mContext;
		this.activity=activity;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The chi_big placeholder covers both loading and failure. Images are cached in memory and
		// on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder ;
		// A row is inflated only when there is no recycled one. The holder lives in the view's
		// tag.
		if (convertView==null) {
			holder=new HolderView();
			convertView=inflater.inflate(R.layout.event_listview_item, null);
			holder.tv_foodname=(TextView) convertView.findViewById(R.id.tv_foodname);
			holder.tv_oldprice=(TextView) convertView.findViewById(R.id.tv_oldprice);
			holder.tv_newprice=(TextView) convertView.findViewById(R.id.tv_newprice);
			holder.iv_cover=(ImageView) convertView.findViewById(R.id.iv_cover);

			convertView.setTag(holder);
		}else {
			holder=(HolderView) convertView.getTag();
			
		}

		EventDetailItem edi=mList.get(position);
		String url=edi.getCover();
		// An empty cover means no image, so chi_big is shown without a request. getCover must not
		// return null.
		if (url.equals("")) {
			holder.iv_cover.setImageResource(R.drawable.chi_big);
		}else {
			ImageLoader.getInstance().displayImage(url, holder.iv_cover,options);
		}
		
		holder.tv_foodname.setText(edi.getFoodname());
		holder.tv_oldprice.setText(edi.getPrice());
		// This is reapplied on every bind because rows are reused. setFlags overwrites every other
		// paint flag.
		holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tv_newprice.setText(edi.getSaleprice());
		return convertView;

	}


	static class HolderView {
		public ImageView iv_cover;
		public TextView tv_foodname;
		public TextView tv_oldprice;
		public TextView tv_newprice;
	}
}
