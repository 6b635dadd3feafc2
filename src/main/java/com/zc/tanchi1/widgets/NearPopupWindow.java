/*
 * Full-screen popup that lets the user pick one of four sort orders. Each of the four rows runs
 * the same click steps with its own code, from 1 to 4, and its own label. When DataCenter's search
 * flag is set, the row triggers a search with its code. Either way it stores its label in
 * DataCenter, asks SearchActivity to show it, marks its own check box, clears the other three and
 * closes the popup. Lifting a finger anywhere else also closes it.
 */
package com.zc.tanchi1.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.shop.SearchActivity;

/** 
 * 自定义框
 */
public class NearPopupWindow extends PopupWindow {  
    private RelativeLayout rl1;
    private CheckBox cb1;
    private RelativeLayout rl2;
    private CheckBox cb2;
    private RelativeLayout rl3;
    private CheckBox cb3;
    private RelativeLayout rl4;
    private CheckBox cb4;
    private View mMenuView;
    /**
     * Holds the code of the last chosen order, from 1 to 4. It stays empty until a row is clicked.
     */
    private String  sortid = "";
    @SuppressWarnings("deprecation")
	public NearPopupWindow(Activity context) {  
        // The super call only creates the window. The content, size and focus are set after the
        // listeners.
        super(context);  
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // The rows and check boxes are looked up in this inflated view, so the layout must define
        // all eight ids. Otherwise findViewById returns null and the listener setup fails.
        mMenuView = inflater.inflate(R.layout.near_popupdow, null);  
        rl1 = (RelativeLayout) mMenuView.findViewById(R.id.rb1);
        rl2 = (RelativeLayout) mMenuView.findViewById(R.id.rb2);
        rl3 = (RelativeLayout) mMenuView.findViewById(R.id.rb3);
        rl4 = (RelativeLayout) mMenuView.findViewById(R.id.rb4);
        cb1 = (CheckBox)mMenuView.findViewById(R.id.cb_1);
        cb2 = (CheckBox)mMenuView.findViewById(R.id.cb_2);
        cb3 = (CheckBox)mMenuView.findViewById(R.id.cb_3);
        cb4 = (CheckBox)mMenuView.findViewById(R.id.cb_4);
        
        rl1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortid = "";
				sortid = "1";
				// Only the search call depends on the flag. The label is stored and pushed to
				// SearchActivity in every case.
				if(DataCenter.getInstance().isSearchFlag()){
					SearchActivity.getInstance_2().screen(sortid);
				}
				DataCenter.getInstance().setSordname("离我最近");
				SearchActivity.getInstance_2().setSordname();
				// The selection is shown by swapping background drawables, not by the check boxes'
				// checked state.
				cb1.setBackgroundResource(R.drawable.orderon);
				cb2.setBackgroundResource(R.drawable.orderoff);
				cb3.setBackgroundResource(R.drawable.orderoff);
				cb4.setBackgroundResource(R.drawable.orderoff);
				dismiss();
			}
		});
        // Same steps as the first row, with code 2 and its own label.
        rl2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortid = "";
				sortid = "2";
				if(DataCenter.getInstance().isSearchFlag()){
					SearchActivity.getInstance_2().screen(sortid);
				}
				DataCenter.getInstance().setSordname("人气最高");
				SearchActivity.getInstance_2().setSordname();
				cb2.setBackgroundResource(R.drawable.orderon);
				cb1.setBackgroundResource(R.drawable.orderoff);
				cb3.setBackgroundResource(R.drawable.orderoff);
				cb4.setBackgroundResource(R.drawable.orderoff);
				dismiss();
			}
		});
        // Same steps, with code 3 and its own label.
        rl3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortid = "";
				sortid = "3";
				if(DataCenter.getInstance().isSearchFlag()){
					SearchActivity.getInstance_2().screen(sortid);
				}
				DataCenter.getInstance().setSordname("好评优先");
				SearchActivity.getInstance_2().setSordname();
				cb3.setBackgroundResource(R.drawable.orderon);
				cb1.setBackgroundResource(R.drawable.orderoff);
				cb2.setBackgroundResource(R.drawable.orderoff);
				cb4.setBackgroundResource(R.drawable.orderoff);
				dismiss();
			}
		});
        // Same steps, with code 4 and its own label.
        rl4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortid = "";
				sortid = "4";
				if(DataCenter.getInstance().isSearchFlag()){
					SearchActivity.getInstance_2().screen(sortid);
				}
				DataCenter.getInstance().setSordname("销量最高");
				SearchActivity.getInstance_2().setSordname();
				cb4.setBackgroundResource(R.drawable.orderon);
				cb1.setBackgroundResource(R.drawable.orderoff);
				cb2.setBackgroundResource(R.drawable.orderoff);
				cb3.setBackgroundResource(R.drawable.orderoff);
				dismiss();
			}
		});
        //设置弹出窗体的View  
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(LayoutParams.FILL_PARENT);  
        //设置弹出窗体的高  
        this.setHeight(LayoutParams.FILL_PARENT);  
        //设置弹出窗体可点击  
        this.setFocusable(true);  
        //设置弹出窗体动画效果  
        this.setAnimationStyle(R.style.popwin_anim);  
        //实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
      //触摸抬起时销毁弹出框  
        mMenuView.setOnTouchListener(new OnTouchListener() {  
              
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    dismiss();  
                }               
                // Returning true marks each touch that reaches this listener as handled.
                return true;  
            }  
        });  
  
    }  
}
