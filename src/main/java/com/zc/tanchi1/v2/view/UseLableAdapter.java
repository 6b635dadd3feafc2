/*
 * Turns a list of label maps into grid cells showing each map's name value; the first and last
 * cells get end-cap backgrounds, middle cells a plain shape, and positions found in the shared
 * checklist switch to selected colours.
 */
package com.zc.tanchi1.v2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * @Description 标签GridView的Adapter，选中项高亮显示
 */ 
public class UseLableAdapter extends BaseAdapter {

	ArrayList<Map<String, Object>> list;
	Context context;
	private ArrayList<Integer> checklist;

	
    /**
     * Keeps list by reference, so changes the caller makes to it show after notifyDataSetChanged.
     */
    public UseLableAdapter(Context context, ArrayList<Map<String, Object>> list, ArrayList<Integer> checklist) {
    	 this.context = context;
    	 this.list = list;
    	 this.checklist = checklist;
		
	}
   
  @Override
  public int getCount() {
	  // Returns 0 only when list is null; the size check holds for any list.
	  if (list != null && list.size()>=0) {
		  return list.size();
	  }else {
		return 0;
	  }
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

/**
 * Inflates a new cell on every call and does not reuse convertView.
 */
@SuppressWarnings("deprecation")
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	convertView = LayoutInflater.from(context).inflate(R.layout.use_lable_grid_item, null);
	TextView tvname  = (TextView) convertView.findViewById(R.id.edtext);
	tvname.setText(String.valueOf(list.get(position).get("name")));
	// A one-item list takes the position-0 branch, so its only cell gets the left end style; with
	// two items, position 1 takes the last-item branch.
	if (position==0) {
		tvname.setTextColor(context.getResources().getColor(R.color.black));
		tvname.setBackgroundResource(R.drawable.usellw);
	}else if (position==(list.size()-1)) {
		tvname.setTextColor(context.getResources().getColor(R.color.black));
		tvname.setBackgroundResource(R.drawable.uselrw);
	}else {
		tvname.setTextColor(context.getResources().getColor(R.color.black));
		tvname.setBackgroundResource(R.drawable.textviewshape);
	}
	// checklist is the activity's own list held by reference, so notifyDataSetChanged picks up
	// selection changes; selected cells switch to white text on the red variants.
	for (int i = 0; i < checklist.size(); i++) {
		// Duplicate positions in checklist just apply the same selected styling again.
		if (position == checklist.get(i)) {
			if (position==0) {
				tvname.setTextColor(context.getResources().getColor(R.color.white));
				tvname.setBackgroundResource(R.drawable.usellr);
			}else if (position==(list.size()-1)) {
				tvname.setTextColor(context.getResources().getColor(R.color.white));
				tvname.setBackgroundResource(R.drawable.uselrr);
			}else {
				tvname.setTextColor(context.getResources().getColor(R.color.white));
				tvname.setBackgroundColor(context.getResources().getColor(R.color.myred));
			}
		}
	}
	
	return convertView;
}

    
}
