/*
 * Binds a list of Address objects to rows of chose_address_item and keeps a single-choice
 * selection in isSelected, keyed by row position. Tapping a row's check box toggles that row,
 * clears every other row, and records the chosen contact in DataCenter. It then hands name,
 * mobile, full address, coordinates, and id to OrderAvtivity.getInstance_2() and finishes
 * ChoseAddressActivity through its shared instance.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseAddressListAdapter extends BaseAdapter {
	private List<Address> mList = new ArrayList<Address>();
	private Context mContext;
	/**
	 * 系统服务
	 */
	private LayoutInflater inflater;
	static class ViewHolder {
		TextView textview_mobile;
		TextView textview_name;
		TextView textview_address;
		CheckBox cho;
		TextView tv_default;
		TextView tv_region;
	}
	/**
	 * Row position to checked flag; entries exist for positions 0 through size-1 only.
	 */
	private Map<Integer, Boolean> isSelected;
	public ChoseAddressListAdapter(Context context,List<Address> items) {
		mList = items;
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The map is built only for a non-empty list; with null or empty input getCount returns 0,
        // so no row reads it.
        if(mList != null && mList.size()>0){   
        	init();
       }  
	}
	private void init() {  
		  
        isSelected = new HashMap<Integer, Boolean>();  
        if(mList != null && mList.size()>0){   
        	
	        for (int i = 0; i < mList.size(); i++) { 
	        	
	            isSelected.put(i, false);  
	        }  
        }
    } 
	@Override
	public int getCount() {
		return ((mList == null || mList.size() == 0) ? 0 : mList.size());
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
	public View getView(final int position, View view, ViewGroup parent) {

		 
	final	ViewHolder holder;
		// Inflates a new row only when no recycled view is passed in; otherwise it reuses the
		// holder stored in the view's tag.
		if (view == null) {
			view = inflater.inflate(R.layout.chose_address_item, null);
			holder = new ViewHolder();

			holder.textview_mobile = (TextView) view
					.findViewById(R.id.textview_mobile);
			holder.textview_name = (TextView) view
					.findViewById(R.id.textview_name);
			holder.tv_region = (TextView) view.findViewById(R.id.tv_region);

			holder.cho = (CheckBox) view
					.findViewById(R.id.imageview_right_arrow);
			 
			holder.tv_default = (TextView) view.findViewById(R.id.tv_default);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
final		Address address = mList.get(position);
		

		// The default marker shows when the formatted isdef value is "1"; any other value hides it
		// on recycled rows as well.
		if (api.formatId(address.getIsdef()).equals("1")) {
			holder.tv_default.setVisibility(View.VISIBLE);
		} else {
			holder.tv_default.setVisibility(View.GONE);
		}
		holder.textview_mobile.setText(address.getMobile());
		holder.textview_name.setText(address.getLinker());
		// Area and street are joined with no separator, the same text later stored as the chosen
		// address.
		holder.tv_region.setText(address.getArea() + address.getAddress());
		holder.cho.setOnClickListener(new View.OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
        	DataCenter.getInstance().setWhereLocation(false);
            	boolean newState =false;
            	//得到新的选中状态
            	newState = !(isSelected.get(position));
            	//将上一次选中的取消勾选
            	for (Integer p : isSelected.keySet()) {
                    isSelected.put(p, false);
                }
           	 isSelected.put(position, newState);
       	  notifyDataSetChanged();  
       	address.isChecked=true;  
       	
       	DataCenter.getInstance().setIsp(false);
       	DataCenter.getInstance().setChosename(address.getLinker());
       	DataCenter.getInstance().setChosemobile(address.getMobile());
       	DataCenter.getInstance().setChoseadd(address.getArea()+address.getAddress());      	  
       	// lat and lng must be numeric strings; otherwise Double.parseDouble throws, and the finish
       	// call below does not run.
       	OrderAvtivity.getInstance_2().getString(address.getLinker(),address.getMobile(),address.getArea()+address.getAddress(),Double.parseDouble(address.getLat()),Double.parseDouble(address.getLng()), address.getId());
       	ChoseAddressActivity.getOrCreateInstance().finish();
            }
        });
        // Restores the stored state on every bind, so recycled check boxes do not keep a previous
        // row's mark.
        holder.cho.setChecked(isSelected.get(position));
		return view;
	}
}
