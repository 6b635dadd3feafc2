/*
 * Shows one seller order that is waiting to ship and lets the seller ship it with a courier and
 * tracking number. onCreate takes a SellerOrderDetail from the launching intent, binds the views,
 * fills them from that object and builds the courier spinner from the "expressclass" list kept in
 * DataCenter. InitThread then asks myorder_detail.php for fresh detail off the main thread, and
 * InitHandler overwrites the same views on the main thread. handle_submit checks the input,
 * sendDialog asks for confirmation, and SendThread posts a "send" action to shop_op.php;
 * SendHandler then reloads the order list fragments and closes the screen. courierList,
 * courierNames, orderid and homeDefexpid are shared by all of these steps.
 */
package com.zc.tanchi1.view.seller.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.common.MyOrderDetailItem;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.common.SellerOrderFood;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.Des;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerHome;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityOrderTobeShip extends MyBaseActivity {
    /**
     * Request code passed to startActivityForResult by handle_scan_qr and matched again in
     * onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Reference to the activity, used by the inner runnables and dialog listeners to reach the
     * handlers and to act as the Context.
     */
    ActivityOrderTobeShip mycontext = this;
    private TextView tv_paycode,tv_name,tv_true_name,tv_mobile,tv_address,tv_store_name;
    private TextView tv_order_id,tv_comment, tv_complete_time, tv_order_time,tv_playtype,tv_total_price;
    private TextView tv_eat_time,tv_exptype;
    private EditText et_kd_code;
    private TextView tv_coupon,tv_coin,tv_complete_time_1,tv_coin_1,tv_coupon_1;
    /**
     * Order passed in under the "DATA" extra; initview reads every displayed field from it before
     * the server reply arrives.
     */
    SellerOrderDetail sod;
    private LinearLayout ll_list,ll_pay_code,ll_kuaidi;
    private RelativeLayout rl_bottom,rl_address;
    private ImageView tv_qrcode;
    private Spinner sp_kd;
    ImageView iv_personal_portrait;
    private DisplayImageOptions options;
    /**
     * Formatted order id, sent as the "orderid" parameter by both InitThread and SendThread.
     */
    String orderid;
    /**
     * Shop's default courier codeid, copied from ActivitySellerHome when the screen is created; it
     * preselects the spinner and decides the isdiff flag on submit.
     */
    private String homeDefexpid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seller_order_detail_tobeship);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chi)
                .showImageOnFail(R.drawable.chi)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // If the intent carries no extras, sod and orderid stay null.
        Bundle bu = this.getIntent().getExtras();
        if ( bu != null )
        {
            this.sod = (SellerOrderDetail) bu.getSerializable("DATA");
            orderid = api.formatId(sod.getId());
        }
        // Reads the shared ActivitySellerHome instance, so that screen must already exist when
        // this one is created.
        homeDefexpid = ActivitySellerHome.getInstance_2().defexpid;
        // Views must be bound before initview writes to them.
        findview();
        initview();
        // The request is started only after the local data is shown, so the screen first shows the
        // intent's copy and then the server's values.
        new Thread(new InitThread()).start();
    }
    private void findview()
    {
        tv_paycode = (TextView) findViewById(R.id.tv_paycode);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_true_name = (TextView) findViewById(R.id.tv_true_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        et_kd_code = (EditText) findViewById(R.id.et_kd_code);
        sp_kd = (Spinner) findViewById(R.id.sp_kd);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_complete_time = (TextView) findViewById(R.id.tv_complete_time);
        tv_complete_time_1 = (TextView) findViewById(R.id.tv_complete_time_1);
        tv_playtype = (TextView) findViewById(R.id.tv_playtype);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);

        tv_eat_time = (TextView) findViewById(R.id.tv_eat_time);
        tv_exptype = (TextView) findViewById(R.id.tv_exptype);

        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        ll_pay_code = (LinearLayout) findViewById(R.id.ll_pay_code);
        ll_kuaidi = (LinearLayout) findViewById(R.id.ll_kd);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);

        tv_coupon_1 = (TextView) findViewById(R.id.tv_coupon_1);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_coin_1 = (TextView) findViewById(R.id.tv_coin_1);
        tv_coin = (TextView) findViewById(R.id.tv_coin);

        ll_list.removeAllViews();
        tv_qrcode = (ImageView) findViewById(R.id.tv_qrcode);

    }
    private void initview()
    {
        try
        {
            // Decryption failures are swallowed, and the pay code view keeps whatever text the
            // layout gave it.
            tv_paycode.setText( Des.decrypt( sod.getShippingsn() ) );

        }
        catch ( Exception e)
        {

        }
        tv_name.setText(sod.getNick());
        tv_comment.setText("留言：" + sod.getRemark());
        tv_true_name.setText(sod.getLinker());
        tv_mobile.setText(sod.getMobile());
        tv_address.setText(sod.getAddress());
        tv_eat_time.setText("就餐时间： " + Utils.getOrderDay(sod.getOrderdate()) + " " + sod.getOrderhour());
        tv_order_id.setText(sod.getOrderno());
        // A coin fee that formats to "" or "0" hides both the value and its label. Otherwise it is
        // shown with a 元 suffix, so "5" becomes "5元".
        String coinfee = api.formatId(sod.getCoinfee());
        if ( coinfee.equals("") || coinfee.equals("0") )
        {
            tv_coin.setVisibility(View.GONE);
            tv_coin_1.setVisibility(View.GONE);
        }
        else
        {
            tv_coin.setText( coinfee + "元");
        }
        // Same rule as the coin fee: an empty or zero coupon hides both views.
        String couponfee = api.formatId(sod.getCouponfee());
        if ( couponfee.equals("") || couponfee.equals("0") )
        {
            tv_coupon.setVisibility(View.GONE);
            tv_coupon_1.setVisibility(View.GONE);
        }
        else
        {
            tv_coupon.setText( couponfee + "元");
        }
        // An empty finish time hides both the time and its label.
        if (sod.getFinnshedtime().equals("")){
            tv_complete_time.setVisibility(View.GONE);
            tv_complete_time_1.setVisibility(View.GONE);
        }else {
            tv_complete_time.setText(sod.getFinnshedtime());
        }
        tv_order_time.setText(sod.getAddtime());
        tv_playtype.setText(sod.getPayway());
        tv_total_price.setText("￥"+sod.getTamount());
        ImageLoader.getInstance().displayImage(sod.getSqrcode(), tv_qrcode, options);

        // The delivery way decides which sections appear. "2" shows the courier section and the
        // bottom bar that holds submit, "3" hides all three sections, and any other value shows
        // only the pay code section.
        String deliverway = api.formatId(sod.getDeliveryway());

        if( deliverway.equals("2") )
        {
            ll_kuaidi.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            ll_pay_code.setVisibility(View.GONE);
        }
        else if( deliverway.equals("3") )
        {
            ll_kuaidi.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            ll_pay_code.setVisibility(View.GONE);
        }
        else
        {
            ll_kuaidi.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            ll_pay_code.setVisibility(View.VISIBLE);
        }

        // Second pass over the same code to set the label: "3" self pickup, "2" courier, "1"
        // errand runner. Any other value leaves the label as the layout set it.
        if( deliverway.equals("3") )
        {
            tv_exptype.setText("自取");
            // For self pickup the address is replaced by the pickup text.
            tv_address.setText("自取");
        }
        else if( deliverway.equals("2") )
        {
            tv_exptype.setText("快递");
        }
        else if( deliverway.equals("1") )
        {
            tv_exptype.setText("跑腿");
        }
        // Clearing first keeps repeated fills from stacking duplicate rows.
        ll_list.removeAllViews();
        if ( sod.getList() != null )
        {
            for ( int i = 0 ; i < sod.getList().size() ; i  ++ )
            {
                SellerOrderFood sof = sod.getList().get(i);
                // Each food item gets its own inflated row. Its image is the thumbnail that
                // api.getThumb derives from the item's logo.
                RelativeLayout rl_item = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
                TextView tv_food_name = (TextView) rl_item.findViewById(R.id.tv_food_name);
                TextView tv_price = (TextView) rl_item.findViewById(R.id.tv_price);
                TextView tv_count = (TextView) rl_item.findViewById(R.id.tv_count);
                ImageView iv_cover = (ImageView) rl_item.findViewById(R.id.iv_cover);
                ImageLoader.getInstance().displayImage(api.getThumb( sof.getLogo() ), iv_cover, options);
                tv_food_name.setText(sof.getFoodname());
                tv_price.setText(sof.getPrice());
                tv_count.setText("x"+ api.formatId(sof.getQty()));
                ll_list.addView(rl_item);
            }
        }

        // The placeholder "请选择" with codeid "0" goes first in courierList, so it becomes
        // spinner position 0. handle_submit rejects it by its displayed text.
        ArrayList<Map<String, Object>> placeholder = new ArrayList<Map<String, Object>>();
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("codeid", "0");
        map.put("name","请选择");
        placeholder.add(map);
        this.courierList.addAll(placeholder);
        // initData clears courierNames and then rebuilds it from every map in courierList,
        // placeholder included. Each name therefore sits at the same index as its map, as long as
        // every map has a single "name" key.
        initData("expressclass",courierNames,courierList) ;
        // The adapter wraps courierNames directly, so later changes to that list show in the
        // spinner once notified.
        courierAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_text, courierNames);
        courierAdapter.setDropDownViewResource(R.layout.spinner_checked_text);
        sp_kd.setAdapter(courierAdapter);
        // Maps the default codeid to its name and then to a spinner position. For example, a
        // default of "5" and an entry {codeid 5, name X} give "X", and the spinner selects X's
        // index.
        sp_kd.setSelection( courierNames.indexOf(getValue(this.homeDefexpid, this.courierList)) );
        if( ConstantGloble.isdebug )
        {
            Log.d("debug","homeDefexpid = " + this.homeDefexpid );
        }
    }
        /**
         * The courier fields are set by instance initialisers, which run before onCreate, so the
         * lists exist when initview uses them.
         */
        private ArrayAdapter<CharSequence> courierAdapter = null;
        private ArrayList<CharSequence> courierNames = new ArrayList<CharSequence>();
        ArrayList<Map<String, Object>> courierList=new ArrayList<Map<String, Object>>();
        /**
         * Appends the maps stored under category in DataCenter's mainclass to mc2; mc2 is never
         * cleared. It then adds each map's "name" value to list, in map order. Any exception, such
         * as a missing category or a non-string name, is swallowed and leaves list as filled so
         * far.
         */
        private void initData(String category,ArrayList<CharSequence> list,ArrayList<Map<String, Object>> mc2) {
            list.clear();
            try
            {
                ArrayList<Map<String, Object>> mc = (ArrayList<Map<String, Object>>) DataCenter.getInstance().getMainclass().get(category);
                mc2.addAll(mc);
                if (mc2 != null) {
                    for (Map<String, Object> map : mc2) {
                        for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
                            Map.Entry mapdetail = (Map.Entry) it.next();
                            if (mapdetail.getKey().equals("name")) {
                                list.add((String) mapdetail.getValue());
                            }


                        }
                    }
                }
            }
            catch ( Exception e )
            {

            }

        }

    /**
     * Reverse lookup from a displayed name to its codeid, passed through api.formatId. Maps are
     * scanned in order and the first whose name matches wins. If nothing matches, "1" is returned.
     * Example: "请选择" matches the placeholder and gives its codeid "0".
     */
    private String getId(String value,List<Map<String, Object>> mc2)
    {
        for (Map<String, Object> map : mc2) {
            String id = "";
            String name = "";
            for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapdetail = (Map.Entry) it.next();

                if (mapdetail.getKey().equals("name")) {
                    name = mapdetail.getValue().toString();
                }
                if (mapdetail.getKey().equals("codeid")) {
                    id = api.formatId( mapdetail.getValue().toString() );
                }


            }
            if ( value.equals(name) || value == name )
            {
                return id;
            }
        }
        return "1";
    }
    /**
     * Lookup from a codeid to its name, comparing against the formatted codeid. The first matching
     * map wins, and "未知" is returned when none matches.
     */
    private String getValue(String value,List<Map<String, Object>> mc2)
    {
        for (Map<String, Object> map : mc2) {
            String id = "";
            String name = "";
            for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapdetail = (Map.Entry) it.next();

                if (mapdetail.getKey().equals("name")) {
                    name = mapdetail.getValue().toString();
                }
                if (mapdetail.getKey().equals("codeid")) {
                    id = api.formatId( mapdetail.getValue().toString() );
                }


            }
            if ( value.equals(id) || value == id )
            {
                return name;
            }
        }
        return "未知";
    }
    /**
     * Click handler for submit. It checks the text of the selected spinner view, not its position,
     * so the placeholder is recognised by its label. An empty or blank tracking number is rejected
     * next. Only then is the confirmation dialog shown.
     */
    public void handle_submit(View v)
    {
        String kdname = ((TextView) sp_kd.getSelectedView()).getText().toString();
        if ( kdname.equals("请选择"))
        {
            this.toast( "请选择快递公司！" );
        }
        else
        {
            if( this.et_kd_code.getText().toString().trim().equals("") )
            {
                this.toast("快递单号不能为空！" );
            }
            else
            {
                sendDialog();
            }
        }
    }

    /**
     * Opens the QR scanner. FLAG_ACTIVITY_CLEAR_TOP is set, and the scanned text comes back
     * through onActivityResult.
     */
    public void handle_scan_qr(View v)
    {
        Intent intent = new Intent();
        intent.setClass(mycontext, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if(resultCode == Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    try
                    {
                        this.et_kd_code.setText(bundle.getString("result"));
                    }
                    catch ( Exception e )
                    {

                    }
                }
                break;
        }
    }

    /**
     * Confirmation dialog for shipping. show() comes first, and then the window's content is
     * replaced with the two-button layout, whose ok and cancel views are wired below.
     */
    private void sendDialog() {
        final AlertDialog myDialog = new AlertDialog.Builder(mycontext)
                .create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
        myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The shipping request runs on a new thread, and the dialog closes right
                        // away without waiting for the reply.
                        new Thread(new SendThread()).start();

                        myDialog.dismiss();
                    }
                });
        myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
        TextView tView = (TextView) myDialog.getWindow().findViewById(
                R.id.textView_two_prompt_text);
        // The prompt repeats the chosen courier name and the trimmed tracking number so the seller
        // can check them before confirming.
        tView.setText("确认发货：" + ((TextView) sp_kd.getSelectedView()).getText().toString() + " , " + this.et_kd_code.getText().toString().trim() );
    }

    /**
     * Fetches the order detail for orderid with the session credentials. It posts what=1 with the
     * raw reply, or what=0 with the internet_fault text if anything throws.
     */
    class InitThread implements Runnable {
        public void run() {

            try {
                String method = "myorder_detail.php";

                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("orderid", orderid );

                String ret = api.CallApi(method, params);
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                mycontext.InitHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 0;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.InitHandler.sendMessage(message);
            }
        }
    }
    /**
     * Created while the activity is being constructed, so it handles messages on the main thread,
     * where the views can be touched. The loading dialog is dismissed first. For what=0 the error
     * text is shown, and parsing still goes on; any exception from it is caught at the end.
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
                // code 40007 is ignored here
                if ( cr.getCode().equals("40007") )
                {
                }
                else
                {
                    if (cr.getSuccess().equals("true")) {
                        Type type = new TypeToken<MyOrderDetail>() {
                        }.getType();
                        // On success the server copy overwrites the fields initview set. The store
                        // name is filled only here.
                        MyOrderDetail mod = (MyOrderDetail) cr.getDataFromJson(type);

                        try
                        {
                            // Uses the pay serial from the server here, where initview used the
                            // shipping serial; decryption failures are again swallowed.
                            tv_paycode.setText( Des.decrypt( mod.getPaysn() ) );
                        }
                        catch ( Exception e)
                        {

                        }
                        tv_true_name.setText(mod.getLinker());
                        tv_mobile.setText(mod.getMobile());
                        tv_address.setText(mod.getAddress());
                        tv_eat_time.setText("就餐时间： " + Utils.getOrderDay(mod.getOrderdate()) + " " + mod.getOrderhour());
                        tv_store_name.setText( mod.getShopname() );
                        tv_order_id.setText(mod.getOrderno());
                        if (mod.getFinnshedtime().equals("")){
                            tv_complete_time.setVisibility(View.GONE);
                            tv_complete_time_1.setVisibility(View.GONE);
                        }else {
                            tv_complete_time.setText(mod.getFinnshedtime());
                        }
                        tv_order_time.setText(mod.getAddtime());
                        tv_playtype.setText(mod.getPayway());
                        tv_total_price.setText("￥"+mod.getTamount());
                        // The QR image comes from the server detail's getQrcode, which replaces
                        // the image initview loaded from sod.
                        ImageLoader.getInstance().displayImage(mod.getQrcode(), tv_qrcode, options);

                        // Rows built by initview are replaced by the server's items. Covers here
                        // are loaded from getCover without the thumbnail mapping.
                        ll_list.removeAllViews();
                        if ( mod.getItems() != null )
                        {
                            for ( int i = 0 ; i < mod.getItems().size() ; i  ++ )
                            {
                                MyOrderDetailItem mdi = mod.getItems().get(i);
                                RelativeLayout rl_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
                                ImageView iv_cover = (ImageView) rl_item.findViewById(R.id.iv_cover);
                                TextView tv_food_name = (TextView) rl_item.findViewById(R.id.tv_food_name);
                                TextView tv_price = (TextView) rl_item.findViewById(R.id.tv_price);
                                TextView tv_count = (TextView) rl_item.findViewById(R.id.tv_count);
                                ImageLoader.getInstance().displayImage( mdi.getCover(), iv_cover, options);
                                tv_food_name.setText(mdi.getFoodname());
                                tv_price.setText(mdi.getPrice());
                                tv_count.setText("x"+ mdi.getQty() );
                                ll_list.addView(rl_item);
                            }
                        }
                    } else {

                        toast(cr.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or filling views is dropped without feedback.
                if (e == null) {

                } else {
                    e.getMessage();

                }
            }
        }
    };

    /**
     * Maps the selected courier name back to its codeid and posts the shipping action for this
     * shop and order. The reply, or the internet_fault text, goes to SendHandler the same way as
     * in InitThread.
     */
    class SendThread implements Runnable {
        public void run() {

            try {
                String kdid = getId( ((TextView) sp_kd.getSelectedView()).getText().toString(), courierList );
                String method = "shop_op.php";

                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", api.formatId( UserInstance.shopid ) );
                params.put("action", "send");
                params.put("orderid", orderid );
                // isdiff tells whether the chosen courier differs from the shop's default
                String isdiff = "1";
                // When the chosen codeid differs from the default, isdiff stays "1" and the home
                // screen's default is switched to it, so the next order preselects this courier.
                // Example: default "3" and chosen "5" give isdiff "1" and defexpid "5"; choosing
                // "3" gives "0".
                if ( homeDefexpid.equals(kdid) )
                {
                    isdiff = "0";
                }
                else
                {
                    ActivitySellerHome.getInstance_2().defexpid = kdid;
                }
                params.put("isdiff", isdiff );
                params.put("shippingid", kdid );
                params.put("shippingcode", et_kd_code.getText().toString().trim() );
                // The courier's displayed name is sent along with its id.
                params.put("shippingname", ((TextView) sp_kd.getSelectedView()).getText().toString() );

                String ret = api.CallApi(method, params);
                if( ConstantGloble.isdebug )
                {
                    Log.d("debug",getClass().getName() + "\t" + method + "\t" + ret );
                }
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                mycontext.SendHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 0;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.SendHandler.sendMessage(message);
            }
        }
    }
    /**
     * Handles the shipping reply on the main thread. On success the to-ship, all-orders and
     * running fragments are reloaded, this screen slides out, and the server message is shown.
     * Otherwise only the message is shown.
     */
    Handler SendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");

                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                // A reply that cannot be parsed lands in the catch below, so the screen stays open
                // with no message.
                if ( cr.getSuccess().equals("true") ) {
                    FragmentTobeShip.getInstance().reload();
                    FragmentOrderAll.getInstance().reload();
                    FragmentRunning.getInstance().reload();
                    ChangeActivityFunc.exit_activity_slide(mycontext);
                    toast( cr.getMessage() );
                } else {
                    toast(cr.getMessage());
                }
            } catch (Exception e) {
                if (e == null) {

                } else {
                    e.getMessage();

                }
            }
        }
    };

    /**
     * Stores the data map from a mainclass.php reply into DataCenter. This is the store that
     * initData reads the "expressclass" courier list from. Parse errors are ignored.
     */
    Handler MainResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            try {

                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                String getdata = msg.getData().getString("MESSAGE_DATA");
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

                Map<String, Object> mainclass = (Map<String, Object>) cr.getData();
                DataCenter.getInstance().setMainclass(mainclass);


            } catch (Exception e) {

            }
        }

    };
    /**
     * Requests mainclass.php with no parameters and hands the reply to MainResultHandler. If any
     * exception is thrown, the internet_fault text is sent instead.
     */
    class Main implements Runnable {
        public void run() {

            try {


                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "mainclass.php";
                String result = api.CallApi(method, params);
                if (result=="") {
                    throw new Exception();
                }
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", result);
                message.setData(bu);
                mycontext.MainResultHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 0;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.MainResultHandler.sendMessage(message);
            }
        }
    }
}
