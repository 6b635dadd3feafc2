/*
 * List adapter that renders each AddressEditList as one row. The row shows the phone, the
 * consignee, the region followed by the address, the address alone, and a marker that is visible
 * only for the default entry. The list passed in is held by reference, and count, items and ids
 * all come straight from it, with each id equal to its position. setData swaps in a new list, but
 * as with any BaseAdapter the displayed rows refresh only after notifyDataSetChanged is called.
 */
package com.zc.tanchi1.emtity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.List;

public class ReceiveAddressListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<AddressEditList> mList;
	private ViewHolder mviewholder;
	private Context mContext;
	private ImageLoader imageLoader;
	
	public ReceiveAddressListAdapter(Context context, List<AddressEditList> list)
	{
		mList = list;
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount()
	{
		// The list must be non-null, or this throws a NullPointerException on the first layout
		// pass.
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	public final class ViewHolder
	{
		public TextView text_name;// 名字
		public TextView textview_telephone; // 号码
		public TextView textview_address; // 地址
		public ImageView  imageview_business_query_background; // 背景图片
		public ImageView imageview_chegai; // 车盖图片
		public ImageView imageview_dang;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent)
	{
		// A new row is inflated on every call instead of reusing the recycled view, and the row's
		// tag holds its position.
		converView=inflater.inflate(R.layout.once_address_list, null);
		converView.setTag(position);
		TextView textview_mobile = (TextView)converView.findViewById(R.id.textview_mobile);
		TextView  textview_name = (TextView)converView.findViewById(R.id.textview_name);
		TextView  textview_address = (TextView)converView.findViewById(R.id.textview_address);//详细地址
		TextView  tv_region = (TextView)converView.findViewById(R.id.tv_region);//所在区域
		TextView  tv_default = (TextView)converView.findViewById(R.id.tv_default);
		
		// 绑定数据
		AddressEditList address=mList.get(position);
		// The region text is the region name followed directly by the address with no separator.
		// The default marker below is visible only when api.formatId of isdef equals "1";
		// otherwise it is set to GONE, so it takes no space.
		textview_mobile.setText(address.getPhone_mob());
		textview_name.setText(address.getConsignee());
		tv_region.setText(address.getRegion_name()+address.getAddress());
		textview_address.setText(address.getAddress());
		//是否默认
		if (api.formatId(address.getIsdef()).equals("1")) {
			tv_default.setVisibility(View.VISIBLE);
		} else {
			tv_default.setVisibility(View.GONE);
		}
		
		return converView;
	}

	//设置新数据
	public void setData(ArrayList<AddressEditList> arrayList)
	{
		mList = arrayList;
	}
	
}
