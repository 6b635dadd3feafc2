/*
 * Shows the payment-success screen for the order map held in DataCenter. The deliveryway value
 * decides whether a QR image and a decrypted pay code are shown, and the ordered dishes are laid
 * out as one horizontal row of grid cells. Tapping a dish runs DishDetials on a worker thread
 * against foodinfo.php, and ResultHandler hands the reply to DishesDetialActivity through
 * DataCenter. The order-info button runs InitThread against myorder_detail.php, and InitHandler
 * turns the reply into a MyOrderDetail for ActivityOrderDetail. Both threads report only through
 * Handler messages, with what 0 carrying an error text and what 1 the raw reply, and each handler
 * dismisses the LoadDialog shown before its thread started.
 */
package com.zc.tanchi1.view.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.Des;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.order.ActivityOrderDetail;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付成功界面
 *
 */
public class PayDetial extends MyBaseActivity implements View.OnClickListener {
    private ImageView icCode;
    private TextView tvzhifuCode, tvfind;
    private RelativeLayout recode;
    private TextView tv1, tv2, tv3;
    /**
     * Order data taken from DataCenter in onCreate and read there without a null check, so the
     * order map has to be stored before this screen opens.
     */
    private Map<String, Object> resultMap;
    /**
     * Normalized with api.formatId; "1", "2" and "3" pick the layout, and any other value leaves
     * the views as inflated, with tv2 never set.
     */
    private String deliveryway = "";
    /**
     * Sent as the orderid parameter by InitThread; it is assigned in onCreate, before the button
     * that starts that thread can be tapped.
     */
    private String orderid = "";
    @SuppressLint("HandlerLeak")
    Handler ResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            switch (msg.what) {
                case 0:
                    Toast.makeText(PayDetial.this, msg.getData().getString("MESSAGE_DATA"), 1000)
                            .show();
                    break;
                case 1:
                    // Any parse or cast failure shows the network error text, and the user stays
                    // on this screen.
                    try {
                        String getdata = msg.getData().getString("MESSAGE_DATA");
                        CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                        // Only a success value of "true" opens the dish screen; any other reply
                        // just closes the dialog with no message.
                        if (cr.getSuccess().equals("true")) {
                            // The Intent carries no extras, so the dish map is handed over through
                            // DataCenter and has to be stored before startActivity.
                            DataCenter.getInstance().setDishmap((Map<String, Object>) cr.getData());
                            Intent intent = new Intent(PayDetial.this, DishesDetialActivity.class);
                            PayDetial.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                        toast(getString(R.string.internet_fault));
                    }
                    break;
            }
        }
    };
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    GridView gridView;
    /**
     * The "food" list from the order map; the grid adapter and the click listener index the same
     * list, so a grid position is also a list index.
     */
    private List<Map<String, Object>> list;
    /**
     * Written by the click listener on the main thread just before DishDetials starts, and read by
     * that thread.
     */
    private String foodid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading and failed images both show caip; RGB_565 decodes with 2 bytes per pixel, half
        // of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.caip)
                .showImageOnFail(R.drawable.caip).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setContentView(R.layout.shop_pay_detial);
        Toast.makeText(PayDetial.this, "支付成功", Toast.LENGTH_SHORT).show();
        tvfind = (TextView) findViewById(R.id.iv_find);
        btnorderinfo = (Button) findViewById(R.id.btn_order_info);
        tvfind.setOnClickListener(this);
        btnorderinfo.setOnClickListener(this);
        icCode = (ImageView) findViewById(R.id.ercode);
        tvzhifuCode = (TextView) findViewById(R.id.zhifi_code);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv4);
        tv1.setText(getResources().getString(R.string.pay1));
        recode = (RelativeLayout) findViewById(R.id.code);

        resultMap = DataCenter.getInstance().getOrderMap();
        // Concatenating with "" turns a missing key into the text "null" instead of throwing, so
        // formatId never receives null.
        deliveryway = api.formatId(resultMap.get("deliveryway") + "");
        orderid = api.formatId(resultMap.get("orderid") + "");
        gridView = (GridView) findViewById(R.id.grid);
        String zhifucode = (String) resultMap.get("paysn");

        // String.valueOf gives "null" for a missing qrcode, and that text is then handed to the
        // image loader.
        String codeurl = String.valueOf(resultMap.get("qrcode"));
        // Ways 1 and 3 both show the QR image and the decrypted pay code and differ only in the
        // tv2 text (pay2 or pay3); way 2 hides the code block, the pay code and tv3.
        if (deliveryway.equals("1")) {
            tv2.setText(getResources().getString(R.string.pay2));
            ImageLoader.getInstance().displayImage(codeurl, icCode, options);
            try {
                // If decryption fails, only the stack trace is printed and the pay code view keeps
                // its layout text.
                String str = Des.decrypt(zhifucode);
                tvzhifuCode.setText(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (deliveryway.equals("2")) {
            tv2.setText(getResources().getString(R.string.pay4));
            recode.setVisibility(View.GONE);
            tvzhifuCode.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
        } else if (deliveryway.equals("3")) {
            tv2.setText(getResources().getString(R.string.pay3));
            ImageLoader.getInstance().displayImage(codeurl, icCode, options);
            try {
                String str = Des.decrypt(zhifucode);
                tvzhifuCode.setText(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        list = (List<Map<String, Object>>) resultMap.get("food");
        // Has to run after list is assigned, because it sizes the grid from list.size().
        setGridView();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Map<String, Object> map = list.get(arg2);
                foodid = api.formatId(String.valueOf(map.get("id")));
                LoadDialog.show(PayDetial.this);
                // Clears DataCenter's kitopen flag before the dish request is sent.
                DataCenter.getInstance().setKitopen(false);
                new Thread(new DishDetials()).start();
            }
        });
    }

    /**
     * Builds a single row with one column per dish and sets the width explicitly. Example: 3
     * dishes at density 2.0 give a width of (int)(3 × 104 × 2) = 624 px and columns of 200 px. The
     * 5 passed to setHorizontalSpacing is raw pixels, not dp. An empty list gives width 0 and 0
     * columns.
     */
    private void setGridView() {
        int size = list.size();
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(5); // 间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
        GridViewAdapter adapter = new GridViewAdapter(this, list);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes this screen and then the current KitchenActivity instance reached through its
            // static getInstance.
            case R.id.iv_find:
                finish();
                KitchenActivity.getInstance().finish();
                break;
            case R.id.btn_order_info:
                // The dialog shown here is dismissed by InitHandler once InitThread posts either
                // result.
                LoadDialog.show(PayDetial.this);
                new Thread(new InitThread()).start();
                break;
            default:
                break;
        }
    }

    /**
     * Runs off the main thread and reads the foodid field set by the click listener. Any
     * exception, including the one thrown after the empty-reply check, becomes a what 0 message
     * carrying the internet_fault text.
     */
    class DishDetials implements Runnable {
        public void run() {
            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "foodinfo.php";
                // The session id and token come from static UserInstance fields.
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("foodid", String.valueOf(foodid));
                String result = api.CallApi(method, params);
                if (result == "") {
                    throw new Exception();
                }
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", result);
                message.setData(bu);
                ResultHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 0;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                ResultHandler.sendMessage(message);
            }
        }
    }

    private Button btnorderinfo;
    /**
     * For what 0 the error text is toasted and then also parsed as JSON. That parse fails into the
     * catch block, which stays silent for what 0, so the user sees only one toast; for what 1 a
     * parse failure shows internet_fault.
     */
    Handler InitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                // A reply whose code is 40007 opens nothing and shows no message, even when
                // success is "true".
                if (!cr.getCode().equals("40007")) {
                    if (cr.getSuccess().equals("true")) {
                        // The TypeToken keeps the full type for the JSON conversion; the result is
                        // passed as the Serializable extra "DATA".
                        Type type = new TypeToken<MyOrderDetail>() {}.getType();
                        MyOrderDetail mod = cr.getDataFromJson(type);
                        Bundle bu = new Bundle();
                        bu.putSerializable("DATA", mod);
                        ChangeActivityFunc.enter_activity_slide(PayDetial.this, ActivityOrderDetail.class, bu);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                if (msg.what != 0) {
                    toast(getString(R.string.internet_fault));
                }
            }
        }
    };
    private String pid = "", cid = "", ctid = "";

    /**
     * Uses the orderid captured in onCreate; exceptions from the call or the logging step send
     * what 0 with the internet_fault text.
     */
    class InitThread implements Runnable {
        public void run() {
            try {
                String method = "myorder_detail.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("orderid", orderid);
                String ret = api.CallApi(method, params);
                if (ConstantGloble.isdebug) {
                }
                Log.d("debug", ret);
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                InitHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 0;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getResources().getString(R.string.internet_fault));
                message.setData(bu);
                InitHandler.sendMessage(message);
            }
        }
    }

}
