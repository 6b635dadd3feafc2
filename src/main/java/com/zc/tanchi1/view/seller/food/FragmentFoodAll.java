/*
 * Shows the "all food" tab: a grid fed from DataCenter's all-food list through
 * AllFoodGridViewAdapter, plus an add button. onCreateView stores the fragment in the static ffa,
 * so other code can call datachange to reload the grid. The add button marks add mode in
 * DataCenter and opens AddandExitFoodActivity from the food main screen.
 */
package com.zc.tanchi1.view.seller.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;

import java.util.List;
import java.util.Map;

public class FragmentFoodAll extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView. If no view has been created, getInstance falls back to a new fragment
     * object.
     */
    public static FragmentFoodAll ffa;
    public static FragmentFoodAll getInstance() {
        if (ffa == null) {
            ffa = new FragmentFoodAll();
        }
        return ffa;
    }
    /** 全局的View，所有的组件都在这个View之内 **/
    protected View mMainView;
    /** 上下文对象 **/
    protected Context mContext;
    private List<Map<String,Object>> allfoodlist;
    private GridView gd;
    private ImageLoader imageLoader;
    private AllFoodGridViewAdapter adapter;
    private RelativeLayout rel;
    private Button btnadd;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ffa = this;
        mMainView = inflater.inflate(R.layout.seller_food_manager, container, false);

        rel = (RelativeLayout)mMainView.findViewById(R.id.reladd);

        // The adapter receives this list object itself, so the grid shows whatever DataCenter
        // holds when the view is built.
        allfoodlist = DataCenter.getInstance().getAllfoodlist();

        gd = (GridView)mMainView.findViewById(R.id.gridView1);
        btnadd = (Button)mMainView.findViewById(R.id.btn_add);
        btnadd.setOnClickListener(this);

         imageLoader = ImageLoader.getInstance();
         // mContext is the application context that onAttach stored, since onAttach runs before
         // onCreateView.
         adapter = new AllFoodGridViewAdapter(mContext, allfoodlist);

        gd.setAdapter(adapter);
        // The two true flags pause image loading while the grid scrolls and flings.
        gd.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        return mMainView;
    }

    /**
     * 刷新Fragement
     */
    public void datachange() {

        // Builds a new adapter from DataCenter's current list instead of changing the old one. It
        // needs onCreateView to have run, because mMainView and imageLoader are set there.
        gd = (GridView)mMainView.findViewById(R.id.gridView1);
        allfoodlist = DataCenter.getInstance().getAllfoodlist();
        adapter = new AllFoodGridViewAdapter(mContext,allfoodlist);
        gd.setAdapter(adapter);
        gd.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        //刷新FragmentFood
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add:
                // true marks add mode, the opposite of the false the adapter sets for edits from
                // the list.
                DataCenter.getInstance().setIswhereadd(true);

                Intent in = new Intent(ActivitySellerFoodManagerMain.getInstance(),AddandExitFoodActivity.class);
                ActivitySellerFoodManagerMain.getInstance().startActivity(in);
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
