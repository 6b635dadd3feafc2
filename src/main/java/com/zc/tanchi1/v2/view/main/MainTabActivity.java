package com.zc.tanchi1.v2.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zc.tanchi1.R;

import com.zc.tanchi1.v2.view.calssfication.FicationActivity;
import com.zc.tanchi1.v2.view.camera.MultiImageSelectorActivity;
import com.zc.tanchi1.v2.view.post.PostMainActivity;
import com.zc.tanchi1.view.ActivityPersonal;
import com.zc.tanchi1.view.HomeActivity;
import com.zc.tanchi1.view.MainActivity;

/**
 * The app's main screen: hosts the four tab pages (home, circles, posts, mine) as activities.
 */
public class MainTabActivity extends MainActivity {

	private static MainTabActivity instance;

	public static MainTabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		addTab("home", "首页", HomeActivity.class);
		addTab("circle", "圈子", FicationActivity.class);
		addTab("post", "发现", PostMainActivity.class);
		addTab("mine", "我的", ActivityPersonal.class);
		// The publish entry: choose photos, then edit them (PhotoProcessActivity) and send the post.
		findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabActivity.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 9);
				intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
				startActivity(intent);
			}
		});
	}
}
