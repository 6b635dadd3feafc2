package com.zc.tanchi1.v2.view.chidan;

import android.view.View;

import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;

import java.util.List;

/**
 * 吃单: the member's saved posts and dishes in two tabs. Both fragments start from the lists
 * ActivityPersonal put in DataCenter (chiDanPostList, chiDanFoodList).
 */
public class ChiDanMainActivity extends IndicatorFragmentActivity {

	@Override
	protected int getMainViewResId() {
		return R.layout.layout_chidan_main;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(1, "帖子", FragmentOrderPost.class));
		tabs.add(new TabInfo(2, "菜品", FragmentOrderFood.class));
		return 0;
	}

	public void handle_back(View v) {
		ChangeActivityFunc.exit_activity_slide(this);
	}
}
