/*
 * Lets the seller withdraw money to one of the bank cards held in DataCenter, up to the amount
 * passed in the "money" extra. A tapped row becomes the single checked card. The withdraw button
 * checks that a card is chosen and that the typed amount is above zero and not above the limit,
 * then runs DrawcashThread on its own thread. The thread posts the raw reply or a fault to
 * DrawcashResultHandler, which closes the screen on success and otherwise enables the button
 * again.
 */
package com.zc.tanchi1.view.seller.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.BankCardModel;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;

public class WithDrawActivity extends MyBaseActivity implements View.OnClickListener {
    private Button btndraw;
    private EditText etmoney;


    private ListView lv;
    private WithDrawListAdapter adapter;
    /**
     * 银行卡属性
     */
    private List<BankCardModel> banklist;
    /**
     * Id of the card to withdraw to, set from the checked card in banklist on each button tap and
     * read by DrawcashThread.
     */
    String cid = "";
    /**
     * Withdrawal limit from the intent extra, shown in the hint and compared with the typed
     * amount.
     */
    Double money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seller_card_withdraw);
        initview();
        initdata();
    }

    private void initdata() {
        btndraw.setOnClickListener(this);
        // The extra must be text that Double.parseDouble accepts; with "250.5" the hint reads
        // 本次最多可提现250.5.
        money = Double.parseDouble(getIntent().getExtras().getString("money"));
        etmoney.setHint("本次最多可提现" + money);
    }

    private void initview() {
        lv = (ListView) findViewById(R.id.drawlist);
        banklist = DataCenter.getInstance().getBanklist();
        adapter = new WithDrawListAdapter(this, banklist);
        lv.setAdapter(adapter);

        btndraw = (Button) findViewById(R.id.btn_withdraw);
        etmoney = (EditText) findViewById(R.id.et_mount);


        // Keeps exactly one card chosen: every model flag is cleared before the tapped card's is
        // set, and every visible row's CheckBox is unchecked before the tapped one is checked. The
        // CheckBox is found as the first child of the row's first child, so these casts depend on
        // that row layout, and rows scrolled out of view only have their model flag changed.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                RelativeLayout r = (RelativeLayout) view;
                RelativeLayout r1 = (RelativeLayout) r.getChildAt(0);
                CheckBox cb = (CheckBox) r1.getChildAt(0);

                BankCardModel b = banklist.get(position);
                for (int i = 0; i < banklist.size(); i++) {
                    banklist.get(i).setIscheck(false);
                }
                b.setIscheck(true);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    RelativeLayout row = (RelativeLayout) parent.getChildAt(i);
                    ((CheckBox) ((RelativeLayout) row.getChildAt(0)).getChildAt(0)).setChecked(false);
                }
                cb.setChecked(true);

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdraw:
                // If several cards were flagged, the last one in list order wins; the item click
                // keeps this to one.
                for (int i = 0; i < banklist.size(); i++) {
                    if (banklist.get(i).isIscheck()) {
                        cid = banklist.get(i).getCarid();
                    }
                }
                if (cid.equals("") || cid.length() < 0) {
                    Toast.makeText(WithDrawActivity.this, "请选择提现银行卡", 1000).show();
                } else if (etmoney.getText().toString().equals("") || etmoney.getText().toString().length() < 0 || parseAmount() <= 0) {

                    Toast.makeText(WithDrawActivity.this, "请输入提现金额", 1000).show();
                } else {
                    // With a limit of 100.0, "150" shows the limit again while "100" goes ahead.
                    if (parseAmount() > money) {
                        Toast.makeText(WithDrawActivity.this, "本次最多可提现" + money, 1000).show();
                    } else {
                        // Disabled so another tap can't start a second request while this one
                        // runs; each failure path in the handler enables it again, and success
                        // closes the screen.
                        btndraw.setEnabled(false);
                        new Thread(new DrawcashThread()).start();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the typed amount, or 0 when Double.parseDouble rejects the text, so callers treat
     * bad input like a missing amount.
     */
    private double parseAmount() {
        try {
            return Double.parseDouble(etmoney.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 网络模块
     */

    private final int INTERNET_FAULT = 6018;

    /**
     * Message codes for DrawcashResultHandler; they only need to differ from each other.
     */
    private final int DRAECASH_SUCCESS = 6019;

    Handler DrawcashResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case INTERNET_FAULT: {
                    Bundle bu = msg.getData();
                    String info = bu.getString("MESSAGE_DATA");
                    Toast.makeText(WithDrawActivity.this, info, 1000).show();
                    btndraw.setEnabled(true);
                }
                break;
                case DRAECASH_SUCCESS:
                    try {
                        Bundle bu = msg.getData();
                        String getdata = bu.getString("MESSAGE_DATA");
                        CommonResponse cr = CommonResponse
                                .getResponseFromJson(getdata);
                        // Only success "true" sets DataCenter's income flag and closes the screen.
                        // Any other reply leaves the screen open with a failure message.
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();
                            Toast.makeText(WithDrawActivity.this, "操作成功", 1000).show();
                            DataCenter.getInstance().setIncomeFlag(true);
                            WithDrawActivity.this.finish();

                        } else {
                            btndraw.setEnabled(true);
                            Toast.makeText(WithDrawActivity.this, "操作失败", 1000).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        btndraw.setEnabled(true);
                        Toast.makeText(WithDrawActivity.this, "操作失败", 1000).show();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the chosen card id and the amount text exactly as typed, e.g. "100.50", to
     * shop_drawcash.php with action post, reading etmoney from this background thread; any
     * exception is posted as INTERNET_FAULT.
     */
    class DrawcashThread implements Runnable {

        @Override
        public void run() {

            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "shop_drawcash.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                params.put("action", "post");
                params.put("cardid", cid);
                params.put("curmoney", etmoney.getText().toString());
                String ret = api.CallApi(method, params);
                Message message = new Message();
                message.what = DRAECASH_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                DrawcashResultHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA",
                        WithDrawActivity.this.getString(R.string.internet_fault));
                message.setData(bu);
                DrawcashResultHandler.sendMessage(message);
            }
        }
    }

}
