/*
 * Shows the seller's orders as five tabs, each backed by its own fragment class and listed in
 * supplyTabs with ids 1 to 5. The static SelectedTab is set to the page position whenever a page
 * is selected. onResume calls navigate with that position plus one, so reopening the screen
 * returns to the last tab viewed. The button handlers show a toast or leave the screen with a
 * slide exit.
 */
package com.zc.tanchi1.view.seller.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;

import java.util.List;

public class ActivitySellerOrderMain extends IndicatorFragmentActivity {

	private ActivitySellerOrderMain mycontext;
	/**
	 * Static, so the value outlives this activity instance, and a later instance in the same
	 * process opens on the same tab.
	 */
	public static int SelectedTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept as the context for toasts and for the slide exit in handle_back.
		mycontext = this;
		super.onCreate(savedInstanceState);
		findview();
		initview();
	}

	private void findview() {

	}

	private void initview() {

	}

	@Override
	protected int getMainViewResId() {
		return R.layout.layout_seller_order_main;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo( 1, "全部", FragmentOrderAll.class));
		tabs.add(new TabInfo( 2, "待发货", FragmentTobeShip.class));
		tabs.add(new TabInfo( 3, "待收货", FragmentRunning.class));
		tabs.add(new TabInfo( 4, "退款", FragmentRefund.class));
		tabs.add(new TabInfo( 5, "已完成", FragmentComplete.class));
		return 0;
	}

	@Override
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
		// The clicked view's tag must hold an Integer, because unboxing a missing tag throws.
		int orderid = (Integer) view.getTag();
	}
	
	/**
	 * Returns true only for non-null text. tt is local, so each call builds and shows a new long
	 * toast.
	 */
	private boolean toast(String prompt_content) {
		boolean rt = false;
		Toast tt = null;
		if (prompt_content != null) {
			if (tt == null) {
				tt = Toast.makeText(mycontext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			rt = true;
		}
		return rt;
	}
	public void handle_back(View v) {
		ChangeActivityFunc.exit_activity_slide(mycontext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Positions run from 0 and tab ids from 1. For example, position 2 passes 3, the id given
		// to FragmentRunning.
		navigate(SelectedTab + 1);
	}
}
