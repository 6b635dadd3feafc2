/*
 * Shows the seller application screen and keeps a static reference to the live activity: onCreate
 * stores it and onDestroy clears it, and getInstance_2 returns that reference or, when there is
 * none, a new object that Android has not started. handle_apply slides to
 * ActivitySellerKitchenInfo. handle_q builds a newsview.php URL with id "2" and opens it in
 * WebViewActivity under the "url" extra.
 */
package com.zc.tanchi1.view.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.help.WebViewActivity;

import java.util.LinkedHashMap;

public class ActivitySellerApply extends MyBaseActivity {
	ActivitySellerApply mycontext = this;

	public static MyBaseActivity getInstance()
	{
		return getInstance_2();
	}
	
	public static ActivitySellerApply instance = null; 
	public static ActivitySellerApply getInstance_2()
	{
		if (instance == null) { 
			   instance = new ActivitySellerApply();
			} 

			return instance; 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this ;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_apply);
		findview();
		initview();
	}
	@Override
	protected void onDestroy() {
		// Clears the reference only when it still points at this activity, so a newer instance
		// stored by another onCreate is not wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	private void findview()
	{
	}
	private void initview()
	{				
	}
	public void handle_apply(View v)
	{
		ChangeActivityFunc.enter_activity_slide(this, ActivitySellerKitchenInfo.class);
	}
	public void handle_q(View v)
	{
		LinkedHashMap<String,Object> params = new LinkedHashMap<String,Object>();
		String method = "newsview.php";
			params.put("id", "2");
			String ret = api.getApiUrl(method, params);
			
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ret);
			this.startActivity(intent);
	}
}
