/*
 * Popup window that lists the dishes held by DataCenter and offers an order button, which hands
 * off to KitchenActivity and then closes the popup. Each construction through the Activity
 * constructor stores the new popup in the static spp, and getInstanse returns that field. Until
 * the first such construction, spp holds a bare instance made by the private constructor, which
 * has no content view. Releasing a touch on the content dismisses the window.
 */
package com.zc.tanchi1.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.shop.KitchenActivity;
import com.zc.tanchi1.view.shop.PopAdapter;

public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	private LinearLayout older;
	private TextView allprice;
	private TextView allnum;
	private ListView list;
	private PopAdapter adapter;
	/**
	 * Starts as a view-less instance and is overwritten by every Activity-based construction, so
	 * getInstanse always returns the newest popup built that way.
	 */
	public  static   SelectPicPopupWindow spp = new SelectPicPopupWindow();
	
	private SelectPicPopupWindow(){
		
	}
	public static SelectPicPopupWindow getInstanse(){
		return spp;
	}

	public SelectPicPopupWindow(Activity context) {
		super(context);
		spp = this;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_window, null);
		allprice  = (TextView) mMenuView.findViewById(R.id.tv_allprive);
		allnum    = (TextView) mMenuView.findViewById(R.id.tv_allnumber);
		older     = (LinearLayout)mMenuView.findViewById(R.id.rel_older);
		list      = (ListView)mMenuView.findViewById(R.id.pop_list);
	    // The adapter gets the dish list that DataCenter returns at construction time, so a popup
	    // built earlier keeps the list it was given then.
	    adapter = new PopAdapter(context, DataCenter.getInstance().getDishList());
		list.setAdapter(adapter);
		
		older.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The order step runs before dismiss, so KitchenActivity's static instance must
				// exist by the time the button is tapped.
				KitchenActivity.getInstance().goOrder();
				SelectPicPopupWindow.this.dismiss();
			}});
			
		

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);


		// mMenuView添加OnTouchListener监听，触摸抬起时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_UP dismisses; DOWN and MOVE events are consumed without effect.
				if (event.getAction() == MotionEvent.ACTION_UP) {
						SelectPicPopupWindow.this.dismiss();
				}
				// Returning true consumes every event that reaches this listener.
				return true;
			}
		});

	}

}
