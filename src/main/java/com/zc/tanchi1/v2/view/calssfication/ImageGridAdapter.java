/*
 * Binds a list of post maps to grid cells. Each cell shows the "nick", "content" and "love"
 * values, the first "full_attachment" URL from the "attach" list, and the "face" avatar. Images
 * load through Universal Image Loader, with a placeholder while loading and on failure.
 */
package com.zc.tanchi1.v2.view.calssfication;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.v2.view.calssfication.plview.ScaleImageView;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter{
	private static final String TAG = "ImageGridAdapter";
	private static final boolean DEBUG = true;
	private LayoutInflater mLayoutInflater;//布局加载器
	private ArrayList<Map<String, Object>> mImageList;//条目数据列表
	private DisplayImageOptions options;//用于universalimageloader

	/**
	 * The display options are built once per adapter and reused for every cell. RGB_565 decodes at
	 * 2 bytes per pixel instead of 4, at the cost of transparency.
	 */
	public ImageGridAdapter(Context context, ArrayList<Map<String, Object>> list) {
		mImageList = list;
		mLayoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip) //设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.caip)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells.
		return mImageList == null ? 0 : mImageList.size() >= 0 ? mImageList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (DEBUG) Log.i(TAG, "position = " + position);

		// A view is inflated only when none is recycled; its holder, stored as the tag, keeps the
		// looked-up child views so recycled cells skip findViewById.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.fication_item, null);
			ViewHolder holder=new ViewHolder();
			holder.imageView= (ScaleImageView) convertView.findViewById(R.id.imageView);
			holder.tvcontent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvname = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvzanum = (TextView) convertView.findViewById(R.id.tv_fav_count);
			holder.ivlogo = (ImageView) convertView.findViewById(R.id.iv_logo);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.tvname.setText(mImageList.get(position).get("nick") + "");
		holder.tvcontent.setText(mImageList.get(position).get("content") + "");
		holder.tvzanum.setText(api.formatId(mImageList.get(position).get("love") + ""));

		// Each item needs a non-empty "attach" list; only its first image is displayed.
		ArrayList<Map<String, Object>> urls = (ArrayList<Map<String, Object>>) mImageList.get(position).get("attach");
		String full_attachment= urls.get(0).get("full_attachment") +"";
		ImageLoader.getInstance().displayImage(full_attachment, holder.imageView, options);

		String face = mImageList.get(position).get("face") +"";
		// The avatar is loaded with the loader's default options, without the placeholder used
		// above.
		ImageLoader.getInstance().displayImage(face, holder.ivlogo);

		return convertView;
	}

	static class ViewHolder{
		ScaleImageView imageView;
		TextView tvcontent;
		TextView tvname;
		TextView tvzanum;
		ImageView ivlogo;
	}
}
