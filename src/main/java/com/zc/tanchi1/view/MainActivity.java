package com.zc.tanchi1.view;

import android.app.TabActivity;
import android.os.Bundle;

import com.zc.tanchi1.R;

/**
 * The main tab host. Its running instance serves adapters as a Context; the v2 host
 * (MainTabActivity) extends it with its tab pages.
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
}
