/*
 * Edits a seller's delivery settings held in the SellerDeliver from DataCenter, using
 * SellerKitchenInfo only as the fallback pickup address. onCreate turns empty flags into "0",
 * reads the express company list from the "DATA" extra, binds the views, fills them from sd and
 * parses the shop id. The toggle handlers flip "0"/"1" flags and show or hide their sections.
 * handle_next copies the inputs into sd and validates them. It then either posts them to
 * shop_expressinfo.php on a worker thread or moves on to ActivitySellerOpentime. The worker
 * reports back through InitHandler: what=1 carries the response, and what=0 carries the
 * internet_fault text.
 */
package com.zc.tanchi1.view.seller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.ExpressCompany;
import com.zc.tanchi1.common.SellerDeliver;
import com.zc.tanchi1.common.SellerKitchenInfo;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.help.WebViewActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivitySellerDeliver extends MyBaseActivity {
	ActivitySellerDeliver mycontext = this;
	/**
	 * Stays 0 unless UserInstance.shopid parses to a number; a value above 0 makes handle_next
	 * save to the server instead of moving to the next screen.
	 */
	int shopid = 0;
	private ScrollView sl;
	private RelativeLayout rl_leg;
	private RelativeLayout rl_tangsi;
	private SellerDeliver sd;
	private SellerKitchenInfo ski;
	private ImageView iv_tangsi,iv_ziqu,iv_peisong,iv_kuaidi,iv_useleg;
	private LinearLayout ll_paotui,ll_kuaidi;
	private TextView tv_address,tv_leg,tv_submit,tv_update;
	private EditText et_start_price,et_start_distance,et_start_distance_over,et_start_undistance,et_total,et_discount,et_sz,et_xz;
    private Spinner sp_leg;
    /**
     * The last company picked in the spinner, starting as "" and "0"; handle_useleg writes these
     * back into sd when the express company option is switched on again.
     */
    String expName,expid;
    /**
     * Replaced by the "DATA" extra in onCreate; it stays empty when the intent has no extras.
     */
    ArrayList<ExpressCompany> list;
    List<ExpressCompany> listexp = null;
	public static MyBaseActivity getInstance()
	{
		return getInstance_2();
	}
	
	/**
	 * Set in onCreate; getInstance_2 falls back to constructing an activity that has no window
	 * when this is null.
	 */
	public static ActivitySellerDeliver instance = null; 
	public static ActivitySellerDeliver getInstance_2()
	{
		if (instance == null) { 
			   instance = new ActivitySellerDeliver();
			} 

			return instance; 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this ;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_deliver);
		sd = DataCenter.getInstance().getSellerDeliver();
		ski = DataCenter.getInstance().getSellerKitchenInfo();
		
		// Each flag goes through api.formatId, and an empty result becomes "0". That way the
		// equals("1") and equals("0") checks in initview and handle_next compare against a set
		// value instead of an empty string.
		String isdelivery = api.formatId(sd.getIsdelivery());
		sd.setIsdelivery(isdelivery.equals("") ? "0" : isdelivery);
		String isexpcom = api.formatId(sd.getIsexpcom());
		sd.setIsexpcom(isexpcom.equals("") ? "0" : isexpcom);
		String isrest = api.formatId(sd.getIsrest());
		sd.setIsrest(isrest.equals("") ? "0" : isrest);
		String istake = api.formatId(sd.getIstake());
		sd.setIstake(istake.equals("") ? "0" : istake);
		String iskuaidi = api.formatId(sd.getIskuaidi());
		sd.setIskuaidi(iskuaidi.equals("") ? "0" : iskuaidi);
		expid = "0";
		expName = "";
		list = new ArrayList<ExpressCompany>();
		Bundle bu = this.getIntent().getExtras();
		if(bu != null){
			list = (ArrayList<ExpressCompany>) bu.getSerializable("DATA");
		}
		
		findview();
		initview();
		// A non-numeric or otherwise unparsable shop id throws, and the catch treats it as 0,
		// meaning no shop yet.
		try{
			shopid = Integer.parseInt(api.formatId(UserInstance.shopid));
		}catch (Exception e){
			shopid = 0;
		}
		// For an existing shop, tv_update is hidden and the submit button is relabelled.
		// handle_next will then send the settings directly instead of continuing the setup flow.
		if(shopid > 0) {
			tv_update.setVisibility(View.INVISIBLE);
			tv_submit.setText("保存");
		}
	}
	private void findview()
	{
		iv_tangsi = (ImageView) findViewById(R.id.iv_tangsi);
		iv_ziqu = (ImageView) findViewById(R.id.iv_ziqu);
		iv_peisong = (ImageView) findViewById(R.id.iv_peisong);
		iv_kuaidi = (ImageView) findViewById(R.id.iv_kuaidi);
		iv_useleg = (ImageView) findViewById(R.id.iv_useleg);
		et_start_price = (EditText) findViewById(R.id.et_start_price);
		et_start_distance = (EditText) findViewById(R.id.et_start_distance);
		et_start_distance_over = (EditText) findViewById(R.id.et_start_distance_over);
		et_start_undistance = (EditText) findViewById(R.id.et_start_undistance);
		et_total = (EditText) findViewById(R.id.et_total);
		et_discount = (EditText) findViewById(R.id.et_discount);
		et_sz = (EditText) findViewById(R.id.et_sz);
		et_xz = (EditText) findViewById(R.id.et_xz);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_leg = (TextView) findViewById(R.id.tv_leg);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		sp_leg = (Spinner) findViewById(R.id.sp_leg);
		ll_kuaidi = (LinearLayout) findViewById(R.id.ll_kuaidi);
		ll_paotui = (LinearLayout) findViewById(R.id.ll_paotui);
		rl_leg = (RelativeLayout) findViewById(R.id.rl_leg);
		rl_tangsi = (RelativeLayout) findViewById(R.id.rl_tangsi);
		sl = (ScrollView)findViewById(R.id.sl);
	}
	private void initview()
	{				
		// Each flag sets a checked or unchecked icon, and all but istake also show or hide a
		// section: isrest with rl_tangsi, isdelivery with ll_paotui, isexpcom with rl_leg and
		// iskuaidi with ll_kuaidi. The toggle handlers below repeat the same pairing.
		if(sd.getIsrest().equals("1")){
			iv_tangsi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			rl_tangsi.setVisibility(View.VISIBLE);
		}else{
			iv_tangsi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			rl_tangsi.setVisibility(View.GONE);
		}
		if(sd.getIstake().equals("1")){
			iv_ziqu.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}else{
			iv_ziqu.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		if(sd.getIsdelivery().equals("1")){
			iv_peisong.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			ll_paotui.setVisibility(View.VISIBLE);
		}else{
			iv_peisong.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			ll_paotui.setVisibility(View.GONE);
		}
		if(sd.getIsexpcom().equals("1")){
			iv_useleg.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			rl_leg.setVisibility(View.VISIBLE);
		}else{
			iv_useleg.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			rl_leg.setVisibility(View.GONE);
		}
		if(sd.getIskuaidi().equals("1")){
			iv_kuaidi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			ll_kuaidi.setVisibility(View.VISIBLE);
		}else{
			iv_kuaidi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			ll_kuaidi.setVisibility(View.GONE);
		}
		// Field-to-EditText pairing here must match the one handle_next uses to copy values back,
		// or edits would be saved to the wrong property.
		et_start_price.setText(sd.getMinprice());
		et_start_distance.setText(sd.getMindist());
		et_start_distance_over.setText(sd.getOverperfee());
		et_start_undistance.setText(sd.getOverdist());
		et_total.setText(sd.getMaxmoney());
		et_discount.setText(sd.getPrefermoney());
		et_sz.setText(sd.getFwfee());
		et_xz.setText(sd.getCwfee());
		if(!sd.getExcompany().equals("")){
			tv_leg.setText(sd.getExcompany());
		}
		// When sd has no address of its own, the kitchen's address is shown instead.
		if(sd.getAddressinfo().equals("")){
			tv_address.setText("自取地址："+ski.getAddress());
		}else{
			tv_address.setText("自取地址："+sd.getAddressinfo());
		}
		// Names are added in list order, so a spinner position matches the index of its
		// ExpressCompany in list.
		ArrayList<String> listComName = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
          listComName.add( list.get(i).getName());
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mycontext,  
                R.layout.spinner_text, listComName);  
        arrayAdapter.setDropDownViewResource(R.layout.spinner_checked_text);  
        sp_leg.setAdapter(arrayAdapter);
        // Preselects the saved company by matching its name against the spinner entries.
        sp_leg.setSelection(listComName.indexOf(sd.getExcompany()));
        
        // Maps the picked name back to its ExpressCompany and stores its id, name and formatted
        // mid in sd. If two entries share a name, the loop keeps the last one.
        sp_leg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
        	  
            @Override  
            public void onItemSelected(AdapterView<?> arg0, View arg1,  
                    int arg2, long arg3) {  
               
            	expName = arg0.getItemAtPosition(arg2).toString();  
            	for (int i = 0; i < list.size(); i++) {
	                  if (expName.equals(list.get(i).getName())){
	                      expid = list.get(i).getId();
	                      sd.setExcomid(expid);
	                      sd.setExcompany(expName);
	                      sd.setExpcommid(api.formatId(list.get(i).getMid()));
	                  }
            	}
            }  
      
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) {  
            	  
            }  

        });  
	}
	/**
	 * Moves on without copying or validating any input.
	 */
	public void handle_skip(View v)
	{
		ChangeActivityFunc.enter_activity_slide(this, ActivitySellerOpentime.class);
	}
	public void handle_next(View v)
	{
		// Inputs are copied into sd before validation, so typed values are kept in sd even when a
		// check fails below.
		sd.setMinprice(et_start_price.getText().toString());
		sd.setMindist(et_start_distance.getText().toString());
		sd.setOverperfee(et_start_distance_over.getText().toString());
		sd.setOverdist(et_start_undistance.getText().toString());
		sd.setMaxmoney(et_total.getText().toString());
		sd.setPrefermoney(et_discount.getText().toString());
		sd.setFwfee(et_sz.getText().toString());
		sd.setCwfee(et_xz.getText().toString());
		// At least one of isrest, isdelivery and iskuaidi must be "1", and istake does not count.
		// For example, with only istake on, this toast is shown and nothing is sent.
		if(sd.getIsrest().equals("0")&&sd.getIsdelivery().equals("0")&&sd.getIskuaidi().equals("0")){//配送方式必须选一项以上
			toast("配送方式必须选一项以上！");
		}else{
			// Each check returns on the first empty field, so the user sees one missing-field
			// toast at a time.
			if(sd.getIskuaidi().equals("1")){
				if(sd.getFwfee().equals("")){
					toast("请填写快递首重费用！");
					return;
				}
				if(sd.getCwfee().equals("")){
					toast("请填写快递续重费用！");
					return;
				}
			}
			// With isdelivery on, a company is required only if isexpcom is also on; the four
			// distance and price fields are always required.
			if(sd.getIsdelivery().equals("1")){
				if(sd.getIsexpcom().equals("1")){
					if(sd.getExcomid().equals("")){
						toast("请选择快递公司！");
						return;
					}
				}
				if(sd.getMinprice().equals("")){
					toast("请填写跑腿起步费用！");
					return;
				}
				if(sd.getMindist().equals("")){
					toast("请填写跑腿起步公里！");
					return;
				}
				if(sd.getOverperfee().equals("")){
					toast("请填写跑腿超出起步每公里收费！");
					return;
				}
				if(sd.getOverdist().equals("")){
					toast("请填写跑腿最大送货距离！");
					return;
				}
			}
			// Existing shop: save on a worker thread and wait for InitHandler. Otherwise continue
			// the setup flow.
			if(shopid > 0) {
	        	new Thread(new InitThread()).start();
	        }else{
	        	ChangeActivityFunc.enter_activity_slide(this, ActivitySellerOpentime.class);
	        }
		}
	}
	/**
	 * Each toggle handler inverts its flag and updates the icon and section together, keeping the
	 * screen in step with sd.
	 */
	public void handle_tangsi(View v){
		if(sd.getIsrest().equals("1")){
			sd.setIsrest("0");
			iv_tangsi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			rl_tangsi.setVisibility(View.GONE);
		}else{
			sd.setIsrest("1");
			iv_tangsi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			rl_tangsi.setVisibility(View.VISIBLE);
		}
	}
	public void handle_ziqu(View v){
		if(sd.getIstake().equals("1")){
			sd.setIstake("0");
			iv_ziqu.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}else{
			sd.setIstake("1");
			iv_ziqu.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}
	}
	public void handle_kuaidi(View v){
		if(sd.getIskuaidi().equals("1")){
			sd.setIskuaidi("0");
			iv_kuaidi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			ll_kuaidi.setVisibility(View.GONE);
		}else{
			sd.setIskuaidi("1");
			iv_kuaidi.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			ll_kuaidi.setVisibility(View.VISIBLE);
		}
	}
	public void handle_peisong(View v){
		if(sd.getIsdelivery().equals("1")){
			sd.setIsdelivery("0");
			iv_peisong.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			ll_paotui.setVisibility(View.GONE);
		}else{
			sd.setIsdelivery("1");
			iv_peisong.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			ll_paotui.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Switching off stores "0" and "" as the company. Switching on restores the last spinner pick
	 * from expid and expName, which are "0" and "" if nothing was picked yet.
	 */
	public void handle_useleg(View v){
		if(sd.getIsexpcom().equals("1")){
			sd.setIsexpcom("0");
			sd.setExcomid("0");
			sd.setExcompany("");
			iv_useleg.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
			rl_leg.setVisibility(View.GONE);
		}else{
			sd.setIsexpcom("1");
			sd.setExcomid(expid);
			sd.setExcompany(expName);
			iv_useleg.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
			rl_leg.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The three help handlers differ only in the newsview.php id ("8", "9", "11"); each opens the
	 * built URL in WebViewActivity.
	 */
	public void handle_q_deliver(View v)
	{
		LinkedHashMap<String,Object> params = new LinkedHashMap<String,Object>();
		String method = "newsview.php";
			params.put("id", "8");
			String ret = api.getApiUrl(method, params);
			
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ret);
			this.startActivity(intent);
	}
	public void handle_q_exp(View v)
	{
		LinkedHashMap<String,Object> params = new LinkedHashMap<String,Object>();
		String method = "newsview.php";
			params.put("id", "9");
			String ret = api.getApiUrl(method, params);
			
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ret);
			this.startActivity(intent);
	}
	public void handle_q_kuaidi(View v)
	{
		LinkedHashMap<String,Object> params = new LinkedHashMap<String,Object>();
		String method = "newsview.php";
			params.put("id", "11");
			String ret = api.getApiUrl(method, params);
			
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ret);
			this.startActivity(intent);
	}
	/**
	 * Runs off the main thread and reads the current EditText text, not the copies in sd. Company
	 * fields are sent only when non-empty, with name and mid passed through the single-argument
	 * URLEncoder.encode. A blank mindist is sent as "0".
	 */
	class InitThread implements Runnable{
		@Override
		public void run() {
			try{
           		String method = "shop_expressinfo.php";
           		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
           		params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", shopid + "");
           		params.put("action", "edit");
           		params.put("isrest", sd.getIsrest());
           		params.put("istake", sd.getIskuaidi());
           		params.put("isdelivery", sd.getIsdelivery());
           		params.put("isexpcom", sd.getIsexpcom());
           		if(!sd.getExcomid().equals("")){
           			params.put("expcomid", api.formatId(sd.getExcomid()));
           		}
           		if(!sd.getExcompany().equals("")){
           			params.put("expcompany", URLEncoder.encode(sd.getExcompany().trim()));
           		}
           		if(!sd.getExpcommid().equals("")){
           			params.put("expcommid", URLEncoder.encode(sd.getExpcommid().trim()));
           		}

           		if(et_start_distance.getText().toString().trim().equals("")){
           			params.put("mindist", "0");
           		}else{
           			params.put("mindist", et_start_distance.getText().toString().trim());
           		}
           		params.put("minprice", et_start_price.getText().toString().trim());
           		params.put("overperfee", et_start_distance_over.getText().toString().trim());
           		params.put("overdist", et_start_undistance.getText().toString().trim());
           		params.put("maxmoney", et_total.getText().toString().trim());
           		params.put("prefermoney", et_discount.getText().toString().trim());
           		params.put("fwfee", et_sz.getText().toString().trim());
           		params.put("cwfee", et_xz.getText().toString().trim());
           		// The raw response string goes to InitHandler unparsed; parsing happens on the
           		// handler side.
           		String ret = api.CallApi(method, params);
           		Message message = new Message();		
    			message.what = 1;
 				Bundle bu = new Bundle();
 				bu.putString( "MESSAGE_DATA", ret); 
 				message.setData(bu);
 				mycontext.InitHandler.sendMessage(message); 
           	}catch(Exception e){
           		Message message = new Message();		
     			message.what = 0;
     			Bundle bu = new Bundle();
     			bu.putString( "MESSAGE_DATA", mycontext.getString(R.string.internet_fault)); 
     			message.setData(bu);
     			mycontext.InitHandler.sendMessage(message); 
           	}
		}
	}
	/**
	 * Built as a field with the no-argument Handler constructor, so it is bound to the looper of
	 * the thread that creates the activity. handleMessage can therefore show toasts and close the
	 * screen.
	 */
	Handler InitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
            try{
            	LoadDialog.dismiss();
            	String getdata = msg.getData ().getString ("MESSAGE_DATA");
            	// On what=0 the error text is shown here. If parsing that text as JSON then
            	// throws, the catch below does not toast a second time.
            	if (msg.what == 0){
           			toast(msg.getData ().getString ("MESSAGE_DATA"));
           		}
            	CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
            	// On success the screen is closed before the server message is toasted; on failure
            	// it stays open with only the message.
            	if(cr.getSuccess().equals("true")){
            		ChangeActivityFunc.exit_activity_slide(mycontext);
            		toast(cr.getMessage());
            	}else{
            		toast(cr.getMessage());
            	}
            }catch(Exception e){
          	  // The generic network error is shown only for what=1 replies that could not be
          	  // handled, because what=0 was already reported above.
          	  if(msg.what != 0){
          		  toast(mycontext.getString(R.string.internet_fault));
          	  }
          	  if(e!=null){
        			  e.getMessage();
          	  }
            }
		}
	};
}
