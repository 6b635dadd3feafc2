/*
 * Shows a screen of seven tabbed pages, each backed by its own fragment class, with a
 * CategoryTabStrip bound to a ViewPager. Two toggle icons call Uichange on the fragment of the
 * page currently shown and swap which icon is visible, and ImageChange lets other code set the
 * same icon state. Tapping the search area shows a loading dialog and runs a background thread
 * that calls circle_search.php with the session credentials. That thread posts its result to
 * MyHandler on the main thread, which stores the returned member and post lists in DataCenter and
 * opens FicationSearchActivity on success. The handler dismisses the loading dialog on each
 * outcome.
 */
package com.zc.tanchi1.v2.view.calssfication;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.calssfication.fragment.FicationFragment1;
import com.zc.tanchi1.v2.view.calssfication.fragment.FicationFragment2;
import com.zc.tanchi1.v2.view.calssfication.fragment.FicationFragment3;
import com.zc.tanchi1.v2.view.calssfication.fragment.FicationFragment4;
import com.zc.tanchi1.v2.view.calssfication.fragment.FicationFragment5;
import com.zc.tanchi1.v2.view.calssfication.fragment.FicationFragment6;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.v2.widgets.CategoryTabStrip;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.ScrollviewListviewFagment.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FicationActivity extends FragmentActivity implements
        View.OnClickListener {
    // 滑动标题
    private CategoryTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    private ScrollTabHolderFragment fragment;
    private RelativeLayout relseaerch;
    // 两个切换图标
    private ImageView ivchange, ivbackchang;
    /**
     * Page index read from the pager at click time. It picks which of the seven fragments receives
     * Uichange, with 0 to 6 matching the positions in getItem.
     */
    private int currentItem;
    /**
     * Assigned in onCreate, so the static field refers to the activity that is actually on screen.
     */
    public static FicationActivity fa;

    public static FicationActivity getinstance() {
        if (fa == null) {
            fa = new FicationActivity();
        }
        return fa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classification);
        // Set before initview so that any static lookup made while the views are built already
        // returns this activity.
        fa = this;
        initview();
    }

    /**
     * An m of 0 shows the back icon and hides the category icon, and 1 does the reverse. Any other
     * value leaves both icons as they are. These are the same two states onClick sets.
     */
    public void ImageChange(int m) {
        if (m == 0) {
            ivchange.setVisibility(View.GONE);
            ivbackchang.setVisibility(View.VISIBLE);
        } else if (m == 1) {
            ivchange.setVisibility(View.VISIBLE);
            ivbackchang.setVisibility(View.GONE);
        }
    }

    private void initview() {
        relseaerch = (RelativeLayout) findViewById(R.id.rel_search);
        // 选项切换图标
        ivchange = (ImageView) findViewById(R.id.icon_category);
        ivbackchang = (ImageView) findViewById(R.id.icon_category1);
        ivchange.setOnClickListener(this);
        ivbackchang.setOnClickListener(this);
        relseaerch.setOnClickListener(this);
        tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
        pager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 7 keeps up to seven pages retained on each side of the current one. With only
        // seven pages, every page's fragment stays alive while the user switches tabs.
        pager.setOffscreenPageLimit(7);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Bound after the adapter is set, because the strip reads the page count and getPageTitle
        // from the pager's adapter.
        tabs.setViewPager(pager);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_search:
                LoadDialog.show(this);
                new Thread(new FicSearchThread()).start();
                break;
            // Index 0 goes to FicationFragment and indexes 1 to 6 go to FicationFragment1 to
            // FicationFragment6, the same mapping getItem uses. Passing 0 and then swapping the
            // icons means the next tap lands on icon_category1, which passes 1.
            case R.id.icon_category:
                currentItem = pager.getCurrentItem();
                if (currentItem == 0) {
                    FicationFragment.getInstance().Uichange(0);
                } else if (currentItem == 1) {
                    FicationFragment1.getInstance().Uichange(0);
                } else if (currentItem == 2) {
                    FicationFragment2.getInstance().Uichange(0);
                } else if (currentItem == 3) {
                    FicationFragment3.getInstance().Uichange(0);
                } else if (currentItem == 4) {
                    FicationFragment4.getInstance().Uichange(0);
                } else if (currentItem == 5) {
                    FicationFragment5.getInstance().Uichange(0);
                } else if (currentItem == 6) {
                    FicationFragment6.getInstance().Uichange(0);
                }
                ivchange.setVisibility(View.GONE);
                ivbackchang.setVisibility(View.VISIBLE);
                break;
            // Mirror of the icon_category branch: it passes 1 to the current page's fragment and
            // restores the category icon.
            case R.id.icon_category1:
                currentItem = pager.getCurrentItem();
                if (currentItem == 0) {
                    FicationFragment.getInstance().Uichange(1);
                } else if (currentItem == 1) {
                    FicationFragment1.getInstance().Uichange(1);
                } else if (currentItem == 2) {
                    FicationFragment2.getInstance().Uichange(1);
                } else if (currentItem == 3) {
                    FicationFragment3.getInstance().Uichange(1);
                } else if (currentItem == 4) {
                    FicationFragment4.getInstance().Uichange(1);
                } else if (currentItem == 5) {
                    FicationFragment5.getInstance().Uichange(1);
                } else if (currentItem == 6) {
                    FicationFragment6.getInstance().Uichange(1);
                }
                ivbackchang.setVisibility(View.GONE);
                ivchange.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs on a worker thread because api.CallApi blocks on the network. It hands every outcome to
     * MyHandler as a Message, because views may only be touched on the main thread.
     */
    class FicSearchThread implements Runnable {
        @Override
        public void run() {

            try {
                String method = "circle_search.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                String ret = api.CallApi(method, params);
                if (ConstantGloble.isdebug) {
                    Log.d("debug", ret);
                }
                // A what of 1 carries the raw response text under MESSAGE_DATA, and parsing is
                // left to the handler.
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                MyHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 0;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", MainTabActivity.getInstance()
                        .getResources().getString(R.string.internet_fault));
                message.setData(bu);
                MyHandler.sendMessage(message);

            }

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it. This field is
     * initialised when the activity object is built, so messages posted from FicSearchThread are
     * handled there.
     */
    Handler MyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LoadDialog.dismiss();
                    Toast.makeText(MainTabActivity.getInstance(),
                            msg.getData().getString("MESSAGE_DATA"), 1000)
                            .show();
                    break;
                case 1:
                    try {
                        String getdata = msg.getData().getString("MESSAGE_DATA");
                        CommonResponse cr = CommonResponse
                                .getResponseFromJson(getdata);

                        // The success flag is compared as the string "true". Any other value just
                        // closes the dialog with no message to the user.
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();
                            // Expects data to be a map whose "post" and "member" entries are lists
                            // of maps. A different shape throws a ClassCastException, and the
                            // catch below shows the internet_fault toast.
                            Map<String, Object> map = (Map<String, Object>) cr
                                    .getData();
                            ArrayList<Map<String, Object>> postList = (ArrayList<Map<String, Object>>) map
                                    .get("post");
                            ArrayList<Map<String, Object>> memberList = (ArrayList<Map<String, Object>>) map
                                    .get("member");
                            // Both lists are stored before the activity switch, so
                            // FicationSearchActivity finds them in DataCenter when it starts.
                            DataCenter.getInstance().setFanslist(memberList);
                            DataCenter.getInstance().setPostlist(postList);
                            ChangeActivityFunc.enter_activity_slide(FicationActivity.this, FicationSearchActivity.class);
                        } else {
                            LoadDialog.dismiss();
                        }
                    } catch (Exception e) {
                        LoadDialog.dismiss();
                        Toast.makeText(FicationActivity.this, R.string.internet_fault, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;

            }
        }

    };

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Seven titles, and their count drives getCount. Adding a title also needs a matching
         * branch in getItem and in both click cases of onClick, or the new page has no fragment.
         */
        private final List<String> catalogs;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            catalogs = new ArrayList<String>();
            catalogs.add("最新");
            catalogs.add("热门");
            catalogs.add("家常菜");
            catalogs.add("特色菜");
            catalogs.add("海鲜");
            catalogs.add("特色小吃");
            catalogs.add("台州特产");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return catalogs.get(position);
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
         * that position yet. The position is passed on to newInstance. The result is also written
         * to the shared fragment field, which each call overwrites.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                fragment = FicationFragment.newInstance(position);
            } else if (position == 1) {
                fragment = FicationFragment1.newInstance(position);
            } else if (position == 2) {
                fragment = FicationFragment2.newInstance(position);
            } else if (position == 3) {
                fragment = FicationFragment3.newInstance(position);
            } else if (position == 4) {
                fragment = FicationFragment4.newInstance(position);
            } else if (position == 5) {
                fragment = FicationFragment5.newInstance(position);
            } else if (position == 6) {
                fragment = FicationFragment6.newInstance(position);
            }
            return fragment;
        }
    }

}
