/*
 * Shows the WeChat user passed in the launching intent's "DATA" extra, with its nickname in a text
 * view and its avatar loaded by ImageLoader. A button hands that same user on to
 * ActivityLoginCombine, which binds it to an existing phone number. onCreate reads the extra and
 * builds the image options before it finds and fills the views.
 */
package com.zc.tanchi1.view.openlogin.weixin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.WXUser;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.view.MyBaseActivity;

public class ActivityCombine extends MyBaseActivity {

	
	ActivityCombine mycontext = ActivityCombine.this;

	private TextView tv_name;
	private ImageView iv_head;

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	private com.zc.tanchi1.common.WXUser wxUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_combine);
		
        wxUser=new WXUser();
		Bundle bu=this.getIntent().getExtras();
		if(bu!=null){
			wxUser=(WXUser) bu.getSerializable("DATA");
		}
		
		// While the avatar loads, and if loading fails, the default_user drawable is shown. Images
		// are cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel
		// and has no alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_user)
		.showImageOnFail(R.drawable.default_user)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		
		// findview has to run first because initview writes into tv_name and iv_head.
		findview();
		initview();
	}

	private void findview() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_head = (ImageView) findViewById(R.id.iv_head);
	}

	private void initview() {
		tv_name.setText(wxUser.getNickname());
		ImageLoader.getInstance().displayImage(wxUser.getHeadimgurl(), iv_head, options);
	}

	/**
	 * 使用已有手机号登录
	 * @param v
	 */
	public void handle_combine(View v){
		// The user goes under the "DATA" key, which is the key ActivityLoginCombine's onCreate
		// reads back.
		Bundle bu = new Bundle();
		bu.putSerializable("DATA", wxUser);
		ChangeActivityFunc.enter_activity_slide(ActivityCombine.this, ActivityLoginCombine.class,bu);
	}
	

}
