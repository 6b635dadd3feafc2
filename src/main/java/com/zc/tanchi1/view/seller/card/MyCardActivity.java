/*
 * Shows the seller's bank cards, lets several be deleted at once, and opens the screens for adding
 * a bank card or an Alipay account. Each onResume leaves delete mode and starts BankcardThread;
 * its reply reaches MyCardHandler on the main thread, which builds BankCardModel objects, stores
 * them in DataCenter, and then reflashData reads that list back into a new BankListAdapter.
 * Deleting runs in this order: the delete button enters delete mode, the user checks cards,
 * btn_remove joins their ids, DeleteBankcardThread sends them, and the handler removes the
 * matching cards from banklist.
 */
package com.zc.tanchi1.view.seller.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.BankCardModel;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every tapped view except ll_list is routed to onClick below, which switches on the view id;
 * ll_list has its own listener that only hides the panel.
 */
public class MyCardActivity extends MyBaseActivity implements View.OnClickListener {
    boolean ischeck = false;

    private ListView lv;
    /**
     * 银行卡适配器
     */
    private BankListAdapter adapter;

    private Button delete, btnremove;
    /***
     * 添加银行卡
     */
    private RelativeLayout reladdcard;

    public static MyCardActivity mca;

    private RelativeLayout rel;

    public static MyBaseActivity getInstance() {
        return getInstance_2();
    }

    /**
     * Returns the static mca and constructs a MyCardActivity only while it is null, so later calls
     * get the same object; getInstance returns that same value typed as MyBaseActivity.
     */
    public static MyCardActivity getInstance_2() {

        if (mca == null) {
            mca = new MyCardActivity();
        }
        return mca;
    }

    /**
     * 删除银行卡isEdit
     */
    boolean isEdit = false;

    /**
     * The list last read from DataCenter in reflashData; checks, delete-mode flags and removals
     * after a delete all act on this list and on the adapter built over it.
     */
    List<BankCardModel> banklist;
    /**
     * Comma-joined ids of the cards chosen for deletion, built in the btn_remove case and sent by
     * DeleteBankcardThread as the cardid parameter.
     */
    String resultString = "";
    private LinearLayout linearlayout_map_list, llist;
    private TextView tvcard, tvalipay;
    /**
     * Ids of the cards checked at the last remove tap; after a successful delete reply, cards
     * whose getCarid matches one of them are taken out of banklist, and the list is cleared after
     * any reply that parses.
     */
    private List<String> cardidlist = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seller_card_info);
        intview();
        intdata();

    }

    private void intview() {
        rel = (RelativeLayout) findViewById(R.id.rel);
        linearlayout_map_list = (LinearLayout) findViewById(R.id.linearlayout_map_list);
        llist = (LinearLayout) findViewById(R.id.ll_list);
        tvcard = (TextView) findViewById(R.id.textView_card);
        tvalipay = (TextView) findViewById(R.id.textView_alipay);
        delete = (Button) findViewById(R.id.textview_delete);
        btnremove = (Button) findViewById(R.id.btn_remove);
        reladdcard = (RelativeLayout) findViewById(R.id.rel_add_card);
        reflashData();

        bankListchannge();
    }

    private void bankListchannge() {

    }

    /**
     * Points lv at a new adapter over DataCenter's current list; it runs once at start and again
     * after each successful fetch, so banklist is the list the adapter shows.
     */
    private void reflashData() {

        lv = (ListView) findViewById(R.id.banklist);
        banklist = DataCenter.getInstance().getBanklist();
        adapter = new BankListAdapter(this, banklist);
        lv.setAdapter(adapter);
    }

    private void intdata() {
        reladdcard.setOnClickListener(this);
        rel.setOnClickListener(this);
        delete.setOnClickListener(this);
        btnremove.setOnClickListener(this);
        tvcard.setOnClickListener(this);
        tvalipay.setOnClickListener(this);

        // Tapping the list area hides the open add panel, sliding it from its place to 600 pixels
        // lower over 500 ms; onClick does the same hide for the rel view.
        llist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (linearlayout_map_list.getVisibility() == View.VISIBLE) {
                    linearlayout_map_list.setVisibility(View.GONE);

                    AnimationSet animationSet1 = new AnimationSet(true);
                    TranslateAnimation translateAnimation1 = new TranslateAnimation(
                            0.0F, 0.0F, 0.0F, 600.0F);
                    translateAnimation1.setDuration(500);
                    animationSet1.addAnimation(translateAnimation1);
                    linearlayout_map_list.startAnimation(animationSet1);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel:
                if (linearlayout_map_list.getVisibility() == View.VISIBLE) {
                    linearlayout_map_list.setVisibility(View.GONE);

                    AnimationSet animationSet1 = new AnimationSet(true);
                    TranslateAnimation translateAnimation1 = new TranslateAnimation(
                            0.0F, 0.0F, 0.0F, 600.0F);
                    translateAnimation1.setDuration(500);
                    animationSet1.addAnimation(translateAnimation1);
                    linearlayout_map_list.startAnimation(animationSet1);
                }
                break;

            case R.id.textview_delete:

                // Leaving delete mode clears every card's exit flag and check, so cards checked
                // for deletion don't stay selected, and then restores the add row and hides the
                // remove button.
                if (isEdit) {
                    for (int i = 0; i < banklist.size(); i++) {
                        isEdit = false;
                        banklist.get(i).setExit(isEdit);
                        banklist.get(i).setIscheck(false);
                        adapter = new BankListAdapter(this, banklist);
                        adapter.notifyDataSetChanged();
                        lv.setAdapter(adapter);
                    }
                    delete.setText("删除");
                    reladdcard.setVisibility(View.VISIBLE);
                    btnremove.setVisibility(View.GONE);
                } else {
                    // Entering delete mode. isEdit is only set inside this loop, so with no cards
                    // it stays false while the buttons still switch. Check flags are cleared
                    // here, so no card starts out checked.
                    for (int i = 0; i < banklist.size(); i++) {
                        isEdit = true;
                        banklist.get(i).setExit(isEdit);
                        banklist.get(i).setIscheck(false);
                        adapter = new BankListAdapter(this, banklist);
                        adapter.notifyDataSetChanged();
                        lv.setAdapter(adapter);
                    }
                    delete.setText("取消");

                    reladdcard.setVisibility(View.GONE);
                    btnremove.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.rel_add_card:
                // Shows the panel holding the bank-card and Alipay choices, sliding it up from 400
                // pixels below its place over 500 ms.
                linearlayout_map_list.setVisibility(View.VISIBLE);

                AnimationSet animationSet = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0.0F, 0.0F, 400.0F, 0.0F);
                translateAnimation.setDuration(500);
                animationSet.addAnimation(translateAnimation);
                linearlayout_map_list.startAnimation(animationSet);

                break;
            case R.id.btn_remove:
                // start each removal from a fresh selection
                cardidlist.clear();
                resultString = "";
                // Collects the ids of checked cards in list order.
                for (int i = 0; i < banklist.size(); i++) {
                    if (banklist.get(i).isIscheck()) {
                        cardidlist.add(banklist.get(i).getCarid());
                    }
                }
                // Joins the ids with commas between them: with checked ids 5 and 9, the first pass
                // appends "5" and the second appends "," and then "9", giving "5,9"; a single id
                // gives just "5".
                for (int i = 0; i < cardidlist.size(); i++) {
                    String id = cardidlist.get(i);
                    if (cardidlist.size() > 1) {
                        if (resultString != "") {
                            resultString += ",";
                        }
                    }

                    resultString += id;
                }
                // With nothing checked, only a prompt is shown and no request is sent; otherwise
                // the delete request runs on its own thread.
                if (resultString.equals("")) {
                    Toast.makeText(MyCardActivity.this, "请选择", 1000).show();
                } else {
                    new Thread(new DeleteBankcardThread()).start();
                }
                break;

            case R.id.textView_card:
                /**
                 * 跳转到添加银行卡
                 */
                DataCenter.getInstance().setWhereaddbannk(false);
                ChangeActivityFunc.enter_activity_slide(MyCardActivity.this, AddCardActivity.class);
                break;
            case R.id.textView_alipay:
                /**
                 * 跳转到添加和编辑支付宝
                 */
                DataCenter.getInstance().setWhereaddbannk(false);
                ChangeActivityFunc.enter_activity_slide(MyCardActivity.this, AddandEditAlipayActivity.class);
                break;

        }

    }

    /**
     * Message codes for MyCardHandler; both runnables post to this one handler, so the codes only
     * need to differ from each other.
     */
    private final int INTERNET_FAULT = 21168898;
    private final int DELET_CARD_SUCCESS = 1319713;
    private final int BANK_SUCCESS = 144529;

    @Override
    public void onResume() {
        // Runs each time the screen comes back, including on return from the add screens, so
        // delete mode is dropped and a card added there appears once the new fetch replies.
        super.onResume();
        isEdit = false;
        delete.setText("删除");
        reladdcard.setVisibility(View.VISIBLE);
        btnremove.setVisibility(View.GONE);
        new Thread(new BankcardThread()).start();
    }

    /**
     * Created with the activity on the main thread, so views are changed only here; every message
     * carries its text under MESSAGE_DATA.
     */
    Handler MyCardHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure from either runnable: shows the internet_fault text that the runnable
                // put in the bundle.
                case INTERNET_FAULT: {
                    Bundle bu = msg.getData();
                    String info = bu.getString("MESSAGE_DATA");
                    Toast.makeText(MyCardActivity.this, info, 1000).show();
                }
                break;

                case BANK_SUCCESS:
                    try {
                        Bundle bu = msg.getData();
                        String getdata = bu.getString("MESSAGE_DATA");
                        CommonResponse cr = CommonResponse
                                .getResponseFromJson(getdata);
                        // Only success "true" replaces the list; any other reply, or an exception
                        // while parsing or building cards, leaves the current list on screen and
                        // only prints the stack trace.
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();
                            List<Map<String, Object>> list = (List<Map<String, Object>>) cr.getData();
                            List<BankCardModel> cards = new ArrayList<BankCardModel>();
                            for (int i = 0; i < list.size(); i++) {
                                BankCardModel bank = new BankCardModel();
                                // Each map value becomes text through + "", so a missing key gives
                                // the string "null" rather than a null field.
                                bank.setCadrnum(list.get(i).get("cardnum") + "");
                                bank.setCarname(list.get(i).get("bankname") + "");
                                bank.setUrl(list.get(i).get("banklogo") + "");
                                bank.setTypeid(api.formatId(list.get(i).get("typeid") + ""));
                                // isdef "1" marks the default card. Delete mode clears these
                                // checks, so it is not picked for deletion.
                                if (api.formatId(list.get(i).get("isdef") + "").equals("1")) {
                                    bank.setIscheck(true);
                                } else {
                                    bank.setIscheck(false);
                                }
                                bank.setAccountbank(list.get(i).get("accountbank") + "");
                                bank.setBankid(list.get(i).get("bankid") + "");
                                bank.setIdnum(list.get(i).get("idnum") + "");
                                bank.setIsdef(api.formatId(list.get(i).get("isdef") + ""));
                                bank.setRealname(list.get(i).get("realname") + "");
                                bank.setProvinceid(list.get(i).get("provinceid") + "");
                                // These ids are what cardidlist is matched against when a delete
                                // succeeds.
                                bank.setCarid(api.formatId(list.get(i).get("id") + ""));
                                cards.add(bank);
                            }
                            // Stored in DataCenter first because reflashData reads the list back
                            // from there, not from cards.
                            DataCenter.getInstance().setBanklist(cards);
                            reflashData();
                            bankListchannge();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DELET_CARD_SUCCESS:
                    try {
                        Bundle bu = msg.getData();
                        String getdata = bu.getString("MESSAGE_DATA");
                        CommonResponse cr = CommonResponse
                                .getResponseFromJson(getdata);
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();
                            /***
                             * 去掉被删除的
                             */
                            for (int i = 0; i < cardidlist.size(); i++) {
                                for (int j = 0; j < banklist.size(); j++) {
                                    if (cardidlist.get(i).equals(
                                            banklist.get(j).getCarid())) {
                                        banklist.remove(j);
                                    }
                                }
                            }
                            // The remaining cards leave delete mode with no checks, the same state
                            // the cancel path in onClick sets.
                            for (int i = 0; i < banklist.size(); i++) {
                                isEdit = false;
                                banklist.get(i).setExit(isEdit);
                                banklist.get(i).setIscheck(false);
                                adapter = new BankListAdapter(MyCardActivity.this,
                                        banklist);
                                adapter.notifyDataSetChanged();
                                lv.setAdapter(adapter);
                            }
                            isEdit = false;
                            delete.setText("删除");
                            cardidlist.clear();
                            reladdcard.setVisibility(View.VISIBLE);
                            btnremove.setVisibility(View.GONE);
                            bankListchannge();
                            Toast.makeText(MyCardActivity.this, "删除成功", 1000).show();
                        } else {
                            // A reply without success "true" drops the selection but keeps delete
                            // mode and the cards as they were.
                            cardidlist.clear();

                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 网络访问
     */
    public void getbank() {
        new Thread(new BankcardThread()).start();
    }

    /**
     * Makes a blocking call to shop_bank.php with the session and shop id from UserInstance on its
     * own thread, keeping the network wait off the main thread, and posts the raw reply for the
     * handler to parse.
     */
    class BankcardThread implements Runnable {

        @Override
        public void run() {

            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "shop_bank.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                String ret = api.CallApi(method, params);
                Message message = new Message();
                message.what = BANK_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                MyCardHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA",
                        MyCardActivity.this.getString(R.string.internet_fault));
                message.setData(bu);
                MyCardHandler.sendMessage(message);
            }
        }
    }

    /**
     * Uses the same endpoint as the fetch with action delete; cardid is resultString as it stands
     * when the thread runs, and the remove click sets it before starting the thread.
     */
    class DeleteBankcardThread implements Runnable {

        @Override
        public void run() {

            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "shop_bank.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                params.put("action", "delete");
                params.put("cardid", resultString);
                String ret = api.CallApi(method, params);
                Message message = new Message();
                message.what = DELET_CARD_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                MyCardHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA",
                        MyCardActivity.this.getString(R.string.internet_fault));
                message.setData(bu);
                MyCardHandler.sendMessage(message);
            }
        }

    }

}
