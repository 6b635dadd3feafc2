package com.zc.tanchi1.v2.view.calssfication;

import android.app.Activity;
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
import java.util.Map;

/**
 * Members of the circle search (hot members, then the search result): face, nick and sign.
 */
public class HotMenAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> list;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;

	public HotMenAdapter(Activity activity, ArrayList<Map<String, Object>> list) {
		this.list = list;
		mLayoutInflater = LayoutInflater.from(activity);
		// default_user shows while a face loads and when it fails; faces are cached in memory and
		// on disk, with no bitmap config set.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true).cacheOnDisk(true).build();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.member_item, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		holder.tv_name.setText("" + item.get("nick"));
		// A missing sign shows as empty text rather than "null", unlike nick, which shows "null"
		// when absent.
		holder.tv_sign.setText(item.get("sign") == null ? "" : "" + item.get("sign"));
		// face is the text "null" when the key is missing, so the raw value is checked for null
		// before the URL is used.
		String face = "" + item.get("face");
		if (item.get("face") != null && !face.equals("")) {
			ImageLoader.getInstance().displayImage(face, holder.iv_head, options);
		} else {
			// Members without a face get default_user set explicitly, so a recycled row does not
			// keep another member's picture.
			holder.iv_head.setImageResource(R.drawable.default_user);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_sign;
	}
}
