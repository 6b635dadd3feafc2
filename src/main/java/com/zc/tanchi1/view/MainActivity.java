package com.zc.tanchi1.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

import com.zc.tanchi1.R;

/**
 * The main tab host: each tab shows an activity page inside it. Its running instance serves
 * adapters as a Context; the v2 host (MainTabActivity) extends it with its tab pages.
 */
public class MainActivity extends TabActivity {

	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main_tab);
	}

	protected void addTab(String tag, String label, Class<?> page) {
		getTabHost().addTab(getTabHost().newTabSpec(tag).setIndicator(label)
				.setContent(new Intent(this, page)));
	}
}
