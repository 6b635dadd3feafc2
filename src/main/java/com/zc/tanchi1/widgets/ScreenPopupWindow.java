/*
 * Full-screen filter popup with three single-choice grids. Their items come from lists in
 * DataCenter's main class map, stored under the keys expressway, sel_foodclass and tasteclass. The
 * chosen position in each grid is kept in DataCenter, in one of two sets of index slots picked by
 * the search flag, and a reopened popup restores it from there. Each choice becomes an id taken
 * from its codeid entry. When the search flag is set, the confirm view sends the three ids to
 * SearchActivity.screen. When the main class map is null nothing is built, not even the content
 * view.
 */
package com.zc.tanchi1.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.CityAdapter;
import com.zc.tanchi1.view.shop.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义框
 */
public class ScreenPopupWindow extends PopupWindow {
	private LinearLayout ll;

	int count = 0;
	int count1 = 0;
	int count2 = 0;
	private GridView list1;
	private GridView list2;
	private GridView list3;
	private CityAdapter adapter, adapter1, adapter2;
	private TextView config;
	private View mMenuView;
	/**
	 * These lists start empty and are replaced by the lists from the main class map when that map
	 * exists.
	 */
	List<Map<String, Object>> pslist = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> cplist = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> kwlist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> counlist;

	/**
	 * Formatted codeid of the current choice in each grid. Empty means no choice, which the
	 * confirm view checks for.
	 */
	private String exwayid = "";
	private String fcid = "";
	private String ftid = "";

	@SuppressWarnings({ "deprecation", "unchecked" })
	public ScreenPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.screen_popup_window, null);

		if (DataCenter.getInstance().getMainclass() != null) {

			config = (TextView) mMenuView.findViewById(R.id.config);

			// Each key must hold a List whose elements are maps carrying a codeid entry.
			pslist = (List<Map<String, Object>>) DataCenter.getInstance()
					.getMainclass().get("expressway");
			cplist = (List<Map<String, Object>>) DataCenter.getInstance()
					.getMainclass().get("sel_foodclass");
			kwlist = (List<Map<String, Object>>) DataCenter.getInstance()
					.getMainclass().get("tasteclass");
			list1 = (GridView) mMenuView.findViewById(R.id.gd_ps);
			list2 = (GridView) mMenuView.findViewById(R.id.gd_cp);
			list3 = (GridView) mMenuView.findViewById(R.id.gd_kw);
			adapter = new CityAdapter(context, pslist);
			adapter1 = new CityAdapter(context, cplist);
			adapter2 = new CityAdapter(context, kwlist);
			list1.setAdapter(adapter);
			list2.setAdapter(adapter1);
			list3.setAdapter(adapter2);
			
			// With the search flag set, the Index slots are read, otherwise the Sindex slots. The
			// item clicks below write to the same set, so each mode keeps its own choices.
			if(DataCenter.getInstance().isSearchFlag()){
				// 判断默认选择
				if (!TextUtils.isEmpty(String.valueOf(DataCenter.getInstance()
						.getIndex()))) {
					// The stored index must be a valid position in pslist, since get is called on
					// it directly. The same holds for the two grids below.
					adapter.setSeclection(DataCenter.getInstance().getIndex());
					exwayid = api.formatId(String.valueOf(pslist.get(
							DataCenter.getInstance().getIndex()).get("codeid")));
				}
				if (!TextUtils.isEmpty(String.valueOf(DataCenter.getInstance()
						.getIndex1()))) {
					adapter1.setSeclection(DataCenter.getInstance().getIndex1());
					fcid = api.formatId(String.valueOf(cplist.get(
							DataCenter.getInstance().getIndex1()).get("codeid")));
				}
				if (!TextUtils.isEmpty(String.valueOf(DataCenter.getInstance()
						.getIndex2()))) {
					adapter2.setSeclection(DataCenter.getInstance().getIndex2());
					ftid = api
							.formatId(String.valueOf(kwlist.get(
									DataCenter.getInstance().getIndex2()).get(
									"codeid")));
				}
			}else{
				// 判断默认选择
				if (!TextUtils.isEmpty(String.valueOf(DataCenter.getInstance()
						.getSindex()))) {
					adapter.setSeclection(DataCenter.getInstance().getSindex());
					exwayid = api.formatId(String.valueOf(pslist.get(
							DataCenter.getInstance().getSindex()).get("codeid")));
				}
				if (!TextUtils.isEmpty(String.valueOf(DataCenter.getInstance()
						.getSindex1()))) {
					adapter1.setSeclection(DataCenter.getInstance().getSindex1());
					fcid = api.formatId(String.valueOf(cplist.get(
							DataCenter.getInstance().getSindex1()).get("codeid")));
				}
				if (!TextUtils.isEmpty(String.valueOf(DataCenter.getInstance()
						.getSindex2()))) {
					adapter2.setSeclection(DataCenter.getInstance().getSindex2());
					ftid = api
							.formatId(String.valueOf(kwlist.get(
									DataCenter.getInstance().getSindex2()).get(
									"codeid")));
				}
			}
			
			// This is called once the grids have their adapters and selections, so the helper is
			// given populated grids.
			Utils.setGridViewHeightBasedOnChildren2(list1);
			Utils.setGridViewHeightBasedOnChildren2(list2);
			Utils.setGridViewHeightBasedOnChildren2(list3);

			list1.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// This writes to the slot set that matches the current flag, so the next popup
					// in that mode preselects this item.
					if(DataCenter.getInstance().isSearchFlag()){
						DataCenter.getInstance().setIndex(arg2);
					}else{
						DataCenter.getInstance().setSindex(arg2);
					}
					exwayid = api.formatId(String.valueOf(pslist.get(arg2).get(
							"codeid")));
					// The new selection is handed to the adapter, and then notifyDataSetChanged
					// rebinds the grid's views.
					adapter.setSeclection(arg2);
					adapter.notifyDataSetChanged();
				}
			});
			list2.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(DataCenter.getInstance().isSearchFlag()){
						DataCenter.getInstance().setIndex1(arg2);
					}else{
						DataCenter.getInstance().setSindex1(arg2);
					}
					// Same pattern as the first grid, for cplist and fcid.
					fcid = api.formatId(String.valueOf(cplist.get(arg2).get(
							"codeid")));
					adapter1.setSeclection(arg2);
					adapter1.notifyDataSetChanged();
				}
			});
			list3.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(DataCenter.getInstance().isSearchFlag()){
						DataCenter.getInstance().setIndex2(arg2);
					}else{
						DataCenter.getInstance().setSindex2(arg2);
					}
					// Same pattern, for kwlist and ftid.
					ftid = api.formatId(String.valueOf(kwlist.get(arg2).get(
							"codeid")));
					adapter2.setSeclection(arg2);
					adapter2.notifyDataSetChanged();
				}
			});

			config.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// When all three ids are empty there is nothing to apply, so the popup just
					// closes.
					if (exwayid.equals("") && fcid.equals("")
							&& ftid.equals("")) {
						dismiss();
					} else {
						// Outside search mode the choices are only kept in DataCenter, and nothing
						// is sent.
						if(DataCenter.getInstance().isSearchFlag()){
							SearchActivity.getInstance_2().screen(exwayid, fcid,
									ftid);
						}
						dismiss();
					}

				}
			});

			// 设置弹出窗体的View
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.FILL_PARENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.popwin_anim);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 触摸抬起时销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Lifting a finger on any area that no grid or button took closes the popup.
					// Returning true marks the touch as handled.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
					}
					return true;
				}
			});
		}
	}
}
