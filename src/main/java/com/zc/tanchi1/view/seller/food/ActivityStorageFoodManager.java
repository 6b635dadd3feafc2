/*
 * Shows the seller's stock screen as an indicator activity with two tabs, today's stock and fixed
 * stock. onCreate stores the instance in the static asf for getInstance callers. onResume
 * dismisses the shared LoadDialog, which closes a loading dialog left open by the screen that
 * launched this one.
 */
package com.zc.tanchi1.view.seller.food;

import android.os.Bundle;
import android.view.View;

import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;

import java.util.List;

public class ActivityStorageFoodManager extends IndicatorFragmentActivity {
    public static ActivityStorageFoodManager asf;
    /**
     * Public static tab index that starts at 0. It is not written anywhere in this class.
     */
    public static int SelectedTab = 0;
    private List<TabInfo> tablist;
    /**
     * Returns the instance registered in onCreate, or one made with the plain constructor if none
     * is registered.
     */
    public static ActivityStorageFoodManager getInstance() {
        if (asf == null) {
            asf = new ActivityStorageFoodManager();
        }
        return asf;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        asf = this;
        super.onCreate(savedInstanceState);
        findview();
        initview();
    }

    private void findview()
    {

    }

    private void initview()
    {

    }

    @Override
    protected int getMainViewResId() {
        return R.layout.layout_seller_inventory_manager_main;
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Ids 0 and 1 match the tabs' positions.
        tabs.add(new TabInfo(0, "今日库存", FragmentStorageTdFood.class));
        tabs.add(new TabInfo(1, "固定库存", FragmentStorageEdFood.class));

        return 0;
    }


    public void handle_back(View v) {
        ChangeActivityFunc.exit_activity_slide(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when returning to this screen, so any loading dialog shown meanwhile is closed
        // as well.
        LoadDialog.dismiss();
    }
}
