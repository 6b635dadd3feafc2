/*
 * Shows an About screen: onCreate reads an Appcontact from the "DATA" extra, sets up share content
 * using its QR-code picture, then looks up the views and shows the installed version name. If the
 * intent has no extras, a new default Appcontact is used. handle_share opens the share panel that
 * onCreate prepared, after removing two platforms from it.
 */
package com.zc.tanchi1.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Appcontact;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.setting.ActivitySettingFeedback;

public class ActivityPersonalAboutus extends MyBaseActivity{
	ActivityPersonalAboutus mycontext=this;
	private TextView tv_name1;
	private TextView tv_ver;
	

	private ImageView iv_qr;
	private DisplayImageOptions options;
	private Appcontact appc;
	/**
	 * The share service is looked up under the "com.umeng.share" descriptor, the same one the
	 * share content is set on.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_aboutus);
		// The QR image options show the placeholder drawable while loading and on failure, cache
		// in memory and on disk, and decode as RGB_565.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chi)
				.showImageOnFail(R.drawable.chi).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		appc=new Appcontact();
		Bundle bu=this.getIntent().getExtras();
		if(bu!=null){
			appc=(Appcontact)bu.getSerializable("DATA");
		}

		// The share content must be set before handle_share opens the panel; the QR picture URL
		// comes from the received Appcontact.
		Utils.share(mycontext, mController, "http://www.app.example/wap/about/share", appc.getQrcodepic(), "贪吃App，你的美食厨房", "扫描二维码下载");
		findview();
		initview();
	}
	private void findview(){

		iv_qr=(ImageView)this.findViewById(R.id.iv_qr);
		tv_name1=(TextView)this.findViewById(R.id.tv_name1);
		tv_ver=(TextView)this.findViewById(R.id.tv_ver);
	}
	private void initview(){
		// 加载应用程序信息类
		PackageManager pm = getPackageManager();

		// 得到包信息(版本号..)
		PackageInfo pi;
		try {
			// If the package lookup fails, the exception is swallowed and the version label keeps
			// its layout text.
			pi = pm.getPackageInfo(getPackageName(), 0);
			String vcode = pi.versionName;
			tv_ver.setText("版本：v"+vcode);
		} catch (PackageManager.NameNotFoundException e) {
		}


	}
public void handle_feedback(View v){
		
		ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySettingFeedback.class);

		}
public void handle_score(View v){

}
public void handle_share(View v){
	// Renren and Douban are removed from the share targets before the panel opens.
	mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
	
	mController.openShare(mycontext, false);
}
}
