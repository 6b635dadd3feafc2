/*
 * Shows the user's invite data from a MyInvite passed in the starting intent under "DATA":
 * invite_count, invite_tcoin and invite_remark as text, and invite_qrcode as an image. It also
 * lets the user share the invite. onCreate reads the data, builds the image options and hands the
 * invite URL and QR code to Utils.share. It then calls findview before initview, because initview
 * fills the fields that findview sets.
 */
package com.zc.tanchi1.view.personal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.MyInvite;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

public class ActivityPersonalInvite extends MyBaseActivity {
	ActivityPersonalInvite mycontext = this;
	private ImageView iv_qrcode;

	private TextView tv_friend_count;
	private TextView tv_money_count;
	private TextView tv_desc;
	private MyInvite myInvite;
	private DisplayImageOptions options;
	/**
	 * Utils.share receives this controller in onCreate, and handle_share later opens the share
	 * panel from the same instance.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_invite);
		// An empty MyInvite is used when the intent carries no extras, so initview still has an
		// object to read from.
		myInvite = new MyInvite();
		Bundle bu = getIntent().getExtras();
		if (bu != null) {
			myInvite = (MyInvite) bu.getSerializable("DATA");
		}
		// The chi drawable is shown while the QR code loads and if it fails. The image is cached
		// in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chi).showImageOnFail(R.drawable.chi)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		Utils.share(this, mController, myInvite.getInvite_url(), myInvite.getInvite_qrcode(), "邀请好友", "注册送优惠券");
		findview();
		initview();
	}

	private void findview() {
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tv_friend_count = (TextView) findViewById(R.id.tv_friend_count);
		tv_money_count = (TextView) findViewById(R.id.tv_money_count);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
	}

	private void initview() {
		// Each value passes through api.formatId before it is displayed.
		tv_friend_count.setText(api.formatId(myInvite.getInvite_count()));
		tv_money_count.setText(api.formatId(myInvite.getInvite_tcoin()));
		tv_desc.setText(api.formatId(myInvite.getInvite_remark()));
		ImageLoader.getInstance().displayImage(myInvite.getInvite_qrcode(), iv_qrcode, options);
	}

	/**
	 * The method takes a View, which is the signature Android requires for a layout onClick
	 * handler. It removes the RENREN and DOUBAN platforms from the share panel and then opens it.
	 */
	public void handle_share(View v) {
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		mController.openShare(this, false);
	}
}
