/*
 * Shows a seller's balance, today's income and total income, and opens the bank card, withdrawal
 * and withdrawal record screens. onCreate fills the three text views from the income map cached in
 * DataCenter. onResume starts a background Runnable that calls the income endpoint, and each
 * button starts a Runnable that fetches either the card list or the withdrawal records. Each
 * Runnable posts the raw response string under "MESSAGE_DATA" to the one IncomeResultHandler. That
 * handler parses the response on the main thread, updates DataCenter, and then either refreshes
 * the views or opens the next screen; a request exception becomes an INTERNET_FAULT toast.
 */
package com.zc.tanchi1.view.seller.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class ActivitySellerCardMain extends MyBaseActivity implements View.OnClickListener{
	
	/**
	 * Reference to this activity, used by the inner Runnables and the handler as the Context for
	 * string lookups, toasts and screen changes.
	 */
	ActivitySellerCardMain mycontext = this;
	/**用户余额tv**/
	private TextView tvwbalance;
	/**今日收入**/
	private TextView tvtodaymount;
	/**总收入**/
	private TextView tvsubmount;
	/**
	 * The income map on display. It starts as DataCenter's cached map and is swapped after each
	 * successful refresh; the withdrawal branch reads "wbalance" from it for the "money" extra.
	 */
	private Map<String, Object> result;
	/**我的银行卡**/
	private Button btnbank;
	/**提现记录**/
	private Button btninfo;
	/**提现**/
	private Button btndrawcash;
	/**
	 * Tells the BANK_SUCCESS branch where to go once the card list arrives: true opens
	 * MyCardActivity, false opens WithDrawActivity. Each BankcardThread copies it when it is
	 * created, so every response goes where its own tap asked.
	 */
	boolean openMyCard = true;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.layout_seller_card_main);
	        // Read before initview runs, because initview dereferences it; a key missing from the
	        // map is shown as the text "null" by String.valueOf.
	        result = DataCenter.getInstance().getIncomemap();
	        findview();
	        initview();
	    } 

	private void findview() {
		tvwbalance = (TextView)findViewById(R.id.tv_balance);
		tvtodaymount = (TextView)findViewById(R.id.tv_today_income);
		tvsubmount = (TextView)findViewById(R.id.tv_total_income);
		btnbank = (Button)findViewById(R.id.btn_mybank);
		btndrawcash = (Button)findViewById(R.id.btn_draw);
		btninfo = (Button)findViewById(R.id.btn_drawinfo);
		
	}
	
	private void initview() {
		tvwbalance.setText(String.valueOf(result.get("wbalance")));
		tvtodaymount.setText(String.valueOf(result.get("today_tamount")));
		tvsubmount.setText(String.valueOf(result.get("sum_tamount")));
		btnbank.setOnClickListener(this);
		btndrawcash.setOnClickListener(this);
		btninfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_mybank:
			DataCenter.getInstance().setIncomeFlag(false);
			// Set before the BankcardThread is built, because the thread's field initializer
			// copies the flag at construction time.
			openMyCard = true;
			new Thread(new BankcardThread()).start();
			break;
		case R.id.btn_drawinfo:
			DataCenter.getInstance().setIncomeFlag(false);
			new Thread(new DrawRecordThread()).start();
			break;
		case R.id.btn_draw:
			DataCenter.getInstance().setIncomeFlag(false);
			openMyCard = false;
			new Thread(new BankcardThread()).start();
			break;
		default:
			break;
		}
		
	}

    
    @Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the cached figures are
		// shown at once and then replaced when the fresh response arrives.
		new Thread(new Incomehread()).start();
	}
	/**
	 * msg.what codes set by the worker Runnables; the handler's switch uses them to route each
	 * response to the branch that can parse it.
	 */
	private final int INCOME_SUCCESS = 0x11101;
	private final int INTERNET_FAULT = 0x1120302;
	private final int BANK_SUCCESS = 0x11020321;
	private final int DRAECASH_SUCCESS = 0x110203;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it. This field is set
	 * during activity construction on the main thread, so handleMessage may touch views.
	 */
	Handler IncomeResultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			//请求成功，返回收入信息
			case INCOME_SUCCESS:
				try{
					String getdata;
					getdata=msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
					// The loading dialog is dismissed only when success is the string "true". A
					// malformed response throws inside the try and is only logged.
					if(cr.getSuccess().equals("true")){
						LoadDialog.dismiss();
						Map<String,Object> incomemap = (Map<String, Object>) cr.getData();
						// The DataCenter map is cleared before the new one is stored, and result
						// is re-read afterwards so it points at whatever map DataCenter now holds.
						DataCenter.getInstance().getIncomemap().clear();
						DataCenter.getInstance().setIncomemap(incomemap);
						result = DataCenter.getInstance().getIncomemap();
						tvwbalance.setText(String.valueOf(result.get("wbalance")));
						tvtodaymount.setText(String.valueOf(result.get("today_tamount")));
						tvsubmount.setText(String.valueOf(result.get("sum_tamount")));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				//银行卡
			case BANK_SUCCESS:
				try{
					String getdata;
					getdata=msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
					if(cr.getSuccess().equals("true")){
						LoadDialog.dismiss();
						// One map per card. Each value is joined with "", so a missing key becomes
						// the text "null" rather than a null field.
						List<Map<String,Object>> list = (List<Map<String,Object>>) cr.getData();
						List<BankCardModel> cards = new ArrayList<BankCardModel>();
						for(int i = 0;i<list.size();i++){
							BankCardModel bank = new BankCardModel();
							bank.setCadrnum(list.get(i).get("cardnum")+"");
							bank.setCarname(list.get(i).get("bankname")+"");
							bank.setUrl("" + list.get(i).get("banklogo"));
							bank.setTypeid(api.formatId(list.get(i).get("typeid") +""));
							// A card is marked checked only when the formatted isdef equals "1";
							// any other value, including a missing key, leaves it unchecked.
							if(api.formatId(list.get(i).get("isdef")+"").equals("1")){
								bank.setIscheck(true);
							}else{
								bank.setIscheck(false);
							}
							bank.setAccountbank(list.get(i).get("accountbank")+"");
							bank.setBankid(list.get(i).get("bankid")+"");
							bank.setIdnum(list.get(i).get("idnum")+"");
							bank.setIsdef(api.formatId(list.get(i).get("isdef") +""));
							bank.setRealname(list.get(i).get("realname")+"");
							bank.setProvinceid(list.get(i).get("provinceid")+"");
							bank.setCarid(api.formatId(list.get(i).get("id")+""));
							cards.add(bank);
						}
						//开始跳转到相应界面
						DataCenter.getInstance().setBanklist(cards);
						// arg1 holds the BankcardThread's copy of openMyCard. A value of 1 opens
						// MyCardActivity; 0 opens WithDrawActivity with the current balance as
						// "money".
						if(msg.arg1 == 1){
						   ChangeActivityFunc.enter_activity_slide(mycontext, MyCardActivity.class);
						}else{
						   Bundle bu = new Bundle();
						   bu.putString("money", String.valueOf(result.get("wbalance")));
						   ChangeActivityFunc.enter_activity_slide(mycontext, WithDrawActivity.class, bu);
						}
					}else{
						// Failure code "40007" sends the user to MyCardActivity after a toast. Any
						// other failure code shows nothing.
						if(cr.getCode().equals("40007")){
							Toast.makeText(mycontext, "请提现账户", 1000).show();
							ChangeActivityFunc.enter_activity_slide(mycontext, MyCardActivity.class);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				//提现记录
			case DRAECASH_SUCCESS:
				try{
					String getdata;
					getdata=msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
					if(cr.getSuccess().equals("true")){
						LoadDialog.dismiss();
						List<Map<String,Object>> drawlinfolist = (List<Map<String,Object>>) cr.getData();
						// The records are stored in DataCenter before WithDrawRecordActivity
						// starts, so the new screen can read them from there.
						DataCenter.getInstance().setDrawlinfolist(drawlinfolist);
						ChangeActivityFunc.enter_activity_slide(mycontext, WithDrawRecordActivity.class);
					}else{
						// Here "40007" only shows a toast and stays on this screen, unlike the
						// card branch.
						if(cr.getCode().equals("40007")){
							Toast.makeText(mycontext, "暂无纪录", 1000).show();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case INTERNET_FAULT:
				// The text is the internet_fault string resource that the failing Runnable put in
				// the bundle.
				Toast.makeText(mycontext, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			}
		}
	};

	
	/**
	 * Fetches the card list from shop_bank.php using the session id, token and shop id. toCard
	 * fixes the destination for this request, even if another tap changes openMyCard before the
	 * response arrives.
	 */
	class BankcardThread implements Runnable{
		private final boolean toCard = openMyCard;
        public void run(){
        	try {
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				String method= "shop_bank.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                // A blocking network call made on the background thread; any exception it throws
                // skips the success message and goes to the fault message below.
                String ret=api.CallApi(method, params);
                Log.d("result", ret + "");
                Message message=new Message();
				// BANK_SUCCESS is sent whatever the server answered; the handler decides from the
				// parsed success flag.
				message.what = BANK_SUCCESS;
				message.arg1 = toCard ? 1 : 0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				IncomeResultHandler.sendMessage(message);   
        	} catch (Exception e) {
				e.printStackTrace();
				Message message=new Message();
				message.what = INTERNET_FAULT;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA",mycontext.getString(R.string.internet_fault));
				message.setData(bu);
				IncomeResultHandler.sendMessage(message);
			}
        }
    }
	/**
	 * Fetches withdrawal records from shop_drawcash.php with the same three session parameters. It
	 * carries no arg1 because this branch has only one destination.
	 */
	class DrawRecordThread implements Runnable{
        public void run(){
        	try {
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				String method= "shop_drawcash.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                String ret=api.CallApi(method, params);
                Message message=new Message();
				message.what = DRAECASH_SUCCESS;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				IncomeResultHandler.sendMessage(message);   
        	} catch (Exception e) {
				e.printStackTrace();
				Message message=new Message();
				message.what = INTERNET_FAULT;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA",mycontext.getString(R.string.internet_fault));
				message.setData(bu);
				IncomeResultHandler.sendMessage(message);
			}
        }
    }
	     /**
	      * Started from onResume to reload the income figures from shop_income.php; its response
	      * updates the views through the INCOME_SUCCESS branch.
	      */
	     class Incomehread implements Runnable{
         public void run(){
         	try {
 				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
 				String method= "shop_income.php";
                 params.put("session_mid", UserInstance.session_mid);
                 params.put("session_mtoken", UserInstance.session_mtoken);
                 params.put("shopid", UserInstance.shopid);
                 String ret=api.CallApi(method, params);
                 Message message=new Message();
 				message.what = INCOME_SUCCESS;
 				Bundle bu=new Bundle();
 				bu.putString("MESSAGE_DATA", ret);
 				message.setData(bu);
 				IncomeResultHandler.sendMessage(message);   
         	} catch (Exception e) {
 				e.printStackTrace();
 				Message message=new Message();
 				message.what = INTERNET_FAULT;
 				Bundle bu=new Bundle();
 				bu.putString("MESSAGE_DATA",mycontext.getString(R.string.internet_fault));
 				message.setData(bu);
 				IncomeResultHandler.sendMessage(message);
 			}
         }
     }
}
