/*
 * Hosts the order list as five tabs, with ids 1 to 5, given to IndicatorFragmentActivity, one
 * fragment per order status. A static reference aom points to the live instance and is cleared in
 * onDestroy only if it still points to this one. The static SelectedTab records the last page
 * position, so onResume returns to that tab.
 */
package com.zc.tanchi1.view.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;

import java.util.List;

/**
 * 订单主页面，有多个tab来标记不同状态的页面
 */

public class ActivityOrderMain extends IndicatorFragmentActivity {
	
	private ActivityOrderMain mycontext;
	public static ActivityOrderMain aom=null;
	public static ActivityOrderMain getInstance() {
		if (aom==null) {
			aom=new ActivityOrderMain();
		}
		return aom;
	}
	
	/**
	 * Static, so the last zero-based page position outlives a single instance of the activity.
	 */
	public static int SelectedTab=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so aom and mycontext are already set while the base
		// class builds the tabs.
		aom=this;
		mycontext=this;
		super.onCreate(savedInstanceState);
		findview();
		initview();
	}
	
	private void findview(){

	}
	
	private void initview(){

	}


	@Override
	protected int getMainViewResId() {
		return R.layout.layout_order_main;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(1, "全部", FragmentOrderAll.class));
	    tabs.add(new TabInfo(2, "未完成", FragmentOrderUnfinished.class));
	    tabs.add(new TabInfo(3, "已完成", FragmentOrderFinished.class));
	    tabs.add(new TabInfo(4, "退款", FragmentOrderRefund.class));
	    tabs.add(new TabInfo(5, "待评价", FragmentOrderNotComment.class));
	    
		return 0;
	}
	
    public void onPageSelected(int position) {
    	SelectedTab=position;
        super.onPageSelected(position);
    }
    

    
	public void handle_order1(View view){
		toast("btn1");
	}
	
	public void handle_order2(View view){
		toast("btn1");
	}
	
	public void handle_detail(View view){
		int order_id=(Integer) view.getTag();
		ChangeActivityFunc.enter_activity_slide(mycontext, ActivityOrderDetail.class);
	}

	private boolean toast(String prompt_content){
		if(prompt_content==null){
			return false;
		}

		Toast tt=null;

		if(tt==null){
			tt=Toast.makeText(mycontext, prompt_content, Toast.LENGTH_LONG);
		}else{
			tt.setText(prompt_content);
			tt.setDuration(Toast.LENGTH_SHORT);
		}
		tt.show();

		return true;
	}
	
	public void handle_back(View v) {
		ChangeActivityFunc.exit_activity_slide(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tab ids start at 1 and page positions at 0, so saved position 2 navigates to id 3, the
		// finished-orders tab.
		this.navigate(SelectedTab+1);//从1开始数
	}

	@Override
	protected void onDestroy() {
		// A newer instance may have replaced aom already; clearing it only when it is still this
		// one keeps that newer reference.
		if (aom==this) {
			aom=null;
		}
		super.onDestroy();
	}
	
}
