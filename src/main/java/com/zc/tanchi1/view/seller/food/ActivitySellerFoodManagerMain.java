/*
 * Hosts the seller's food-management screen as an indicator activity with three tabs (all, on
 * shelf, off shelf), plus a storage label that opens the stock screen when tapped. onCreate stores
 * the live instance in the static asf, and fragments and adapters reach the screen through
 * getInstance. onDestroy clears asf only while it still points at this instance. A background
 * runnable requests the storage list and posts the reply to a Handler. On success the Handler
 * stores the list in DataCenter and then opens ActivityStorageFoodManager.
 */
package com.zc.tanchi1.view.seller.food;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivitySellerFoodManagerMain extends IndicatorFragmentActivity {
    /**
     * Static handle to the live screen, used by getInstance and as the Context for the storage
     * intents below.
     */
    public static ActivitySellerFoodManagerMain asf;
    /**
     * Tab ids 0, 1 and 2, given to TabInfo in supplyTabs in the same order as the tabs.
     */
    public static final int ONE= 0;
    public static final int TWO= 1;
    public static final int THREE= 2;
    private TextView  tvstorage;
    private ActivitySellerFoodManagerMain mycontext;
    /**
     * Returns the instance that onCreate registered. Only when none is registered does it
     * construct a new object with the plain constructor.
     */
    public static ActivitySellerFoodManagerMain getInstance() {
        if (asf == null) {
            asf = new ActivitySellerFoodManagerMain();
        }
        return asf;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // asf and mycontext are set before super.onCreate, so anything reached during the
        // superclass setup already finds this instance.
        asf = this;
        mycontext = this;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because findview looks up tv_storage with findViewById, which
        // finds views only once a layout is in place.
        findview();
        initview();
    }

    private void findview()
    {
        tvstorage = (TextView)findViewById(R.id.tv_storage);
        tvstorage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                // Opens the stock screen directly, without fetching the storage list first as the
                // Handler path does.
                Intent it = new Intent(asf,ActivityStorageFoodManager.class);
                asf.startActivity(it);
            }

        });
    }

    private void initview()
    {

    }

    @Override
    protected int getMainViewResId() {
        return R.layout.layout_seller_food_manager_main;
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(ONE, "全部", FragmentFoodAll.class));
        tabs.add(new TabInfo(TWO, "已上架", FragmentFoodStateOn.class));
        tabs.add(new TabInfo(THREE, "未上架", FragmentFoodStateOff.class));

        if(DataCenter.getInstance().getFoodchange()==1)
        {
        }
        return 0;
    }
    public void handle_order1(View view) {
        toast("btn1");
    }

    public void handle_order2(View view) {
        toast("btn1");
    }

    public void handle_detail(View view) {
        int index = (Integer)view.getTag();

    }

    /**
     * Shows a non-null prompt as a long toast and returns true. A null prompt shows nothing and
     * returns false. Each call builds a new Toast.
     */
    private boolean toast(String prompt_content) {
        boolean ret = false;
        if (null != prompt_content) {
            Toast tt = null;
            if (null == tt) {
                tt = Toast.makeText(mycontext, prompt_content, Toast.LENGTH_LONG);
            } else {
                tt.setText(prompt_content);
                tt.setDuration(Toast.LENGTH_SHORT);
            }
            tt.show();
            ret = true;
        }
        return ret;
    }
    /**
     * Leaves the screen through ChangeActivityFunc's slide-out exit.
     */
    public void handle_back(View v) {
        ChangeActivityFunc.exit_activity_slide(this);
    }
    /**
     * Codes the worker thread puts in msg.what, and the Handler switches on them.
     */
    private final int STORAGE_FOOD_SUCCESS = 1011;
    private final int INTERNET_FAULT = 1012;
    /**
     * Created on the activity's thread, so it can dismiss the dialog and start activities. The
     * worker thread cannot. Each reply arrives as a string under "MESSAGE_DATA".
     */
    Handler StorageFoodresultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case STORAGE_FOOD_SUCCESS:

                    try {
                        String getdata = msg.getData().getString("MESSAGE_DATA");
                        CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                        // Only a success value of "true" proceeds. The data is cast to a list of
                        // maps and stored in DataCenter before the stock screen starts, so that
                        // screen can read it. Parse errors are printed and dropped.
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();
                            List<Map<String,Object>> storagefoodList = (List<Map<String, Object>>) (cr.getData());
                            DataCenter.getInstance().setStoragefoodlist(storagefoodList);
                            Intent it = new Intent(asf,ActivityStorageFoodManager.class);
                            asf.startActivity(it);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case INTERNET_FAULT:
                    // Shows the fault text that the worker put in the bundle.
                    Toast.makeText(ActivitySellerFoodManagerMain.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();
                    break;
            }
        }

    };
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, registered in the meantime, from being
        // cleared.
        if (asf == this) {
            asf = null;
        }
    }
    /**
     * Posts shop_foodstorage.php with the session id, token and shop id from UserInstance. Both
     * outcomes go to the Handler: the raw reply on return, or the internet_fault string on any
     * exception.
     */
    class FoodStorageThread implements Runnable {

        @Override
        public void run() {
            try {
                //URL地址与参数
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "shop_foodstorage.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                params.put("isfix",  "0");
                //处理访问后的信息
                String ret = api.CallApi(method, params);
                // Success here only means the call returned. The Handler decides from the JSON
                // whether the server accepted it.
                Message message = new Message();
                message.what = STORAGE_FOOD_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                StorageFoodresultHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                StorageFoodresultHandler.sendMessage(message);
            }

        }

    }
}
