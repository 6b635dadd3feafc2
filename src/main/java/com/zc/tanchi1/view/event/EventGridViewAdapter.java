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
 * Binds each EventDetailItem to an event_gridview_item cell. The list is held rather than copied,
 * so changes to it show after notifyDataSetChanged.
 */
public class EventGridViewAdapter extends BaseAdapter {
	private List<EventDetailItem> mList;
	private LayoutInflater inflater;
	private Context mContext;
	Activity activity;
	private DisplayImageOptions options;

	public EventGridViewAdapter(Context mContext, List<EventDetailItem> list,Activity activity) {
		this.mList = list;
		this.mContext = mContext;
		this.activity=activity;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// chi_big is shown both while an image loads and when it fails. RGB_565 has no alpha and
		// uses half the memory of ARGB_8888.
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
		// A cell is inflated only when no recycled view is offered. The holder is kept in the
		// view's tag, so reused cells skip findViewById.
		if (convertView==null) {
			holder=new HolderView();
			convertView=inflater.inflate(R.layout.event_gridview_item, null);
			holder.tv_foodname=(TextView) convertView.findViewById(R.id.tv_foodname);
			holder.tv_oldprice=(TextView) convertView.findViewById(R.id.tv_oldprice);
			holder.tv_newprice=(TextView) convertView.findViewById(R.id.tv_newprice);
			holder.tv_title1=(TextView) convertView.findViewById(R.id.tv_title1);
			holder.iv_cover=(ImageView) convertView.findViewById(R.id.iv_cover);

			convertView.setTag(holder);
		}else {
			holder=(HolderView) convertView.getTag();
			
		}

		EventDetailItem edi=mList.get(position);
		String url=edi.getCover();
		// getCover must not return null here. An empty string shows chi_big without starting a
		// load request.
		if (url.equals("")) {
			holder.iv_cover.setImageResource(R.drawable.chi_big);
		}else {
			ImageLoader.getInstance().displayImage(url, holder.iv_cover,options);
		}
		
		holder.tv_foodname.setText(edi.getFoodname());
		holder.tv_oldprice.setText(edi.getPrice());
		// This is set on every bind. setFlags replaces the paint's flags rather than adding
		// strike-through to them.
		holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tv_newprice.setText(edi.getSaleprice());
		holder.tv_title1.setText(edi.getTag());
		return convertView;

	}


	static class HolderView {
		public ImageView iv_cover;
		public TextView tv_foodname;
		public TextView tv_oldprice;
		public TextView tv_newprice;
		public TextView tv_title1;
	}
}
