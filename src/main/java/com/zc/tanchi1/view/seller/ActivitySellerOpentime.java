/*
 * Android screen where a seller sets opening hours (start and end) and a production time, then
 * submits them either as part of a new shop application or as an edit to an existing shop.
 * onCreate loads defaults from the shared SellerOpentime in DataCenter and picks the mode from
 * whether UserInstance.shopid parses to a positive number. handle_submit shows a loading dialog
 * and starts a background Runnable, which posts a Message to the matching Handler: what 1 carries
 * the server reply, what 0 carries error text. startHour and endHour are shared by the time-picker
 * popup, which rewrites them, and the worker threads, which send them.
 */
package com.zc.tanchi1.view.seller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.SellerDeliver;
import com.zc.tanchi1.common.SellerKitchenInfo;
import com.zc.tanchi1.common.SellerOpentime;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.help.WebViewActivity;
import com.zc.tanchi1.widgets.NumericWheelAdapter;
import com.zc.tanchi1.widgets.WheelView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a static reference to itself in instance, so other screens can reach the running activity
 * through getInstance.
 */
public class ActivitySellerOpentime extends MyBaseActivity {
	/**
	 * Delegates to getInstance_2, which returns the instance set in onCreate, or a new object if
	 * none has been set.
	 */
	public static MyBaseActivity getInstance() {
		return getInstance_2();
	}

	ActivitySellerOpentime mycontext = this;
	private TextView tv_opentime;
	private TextView tv_update;
	private TextView tv_submit;
	private EditText et_makeTime;
	String startHour ;
	String endHour ;
	private WheelView hour;
	private WheelView mins;
	private WheelView hour2;
	private WheelView mins2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setting instance before super.onCreate lets getInstance return this activity during the
		// rest of startup.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_opentime);
		// so must be loaded before findview and initview run, because initview reads so and the
		// two hour strings.
		so = DataCenter.getInstance().getSellerOpentime();
		startHour = so.getHourstart();
		endHour = so.getHourend();
		
		findview();
		initview();
		
		// Any parse failure leaves shopid at 0, which selects the apply path; for example, a
		// formatted id of "15" gives 15 and selects the edit path.
		try {
			 shopid = Integer.parseInt(api.formatId(UserInstance.shopid)) ;
		    
		   } catch (Exception e) {
			   shopid = 0;
		   }
		// In edit mode the update link is hidden and the submit button is relabelled.
		if (shopid >0 ) {
			 tv_update.setVisibility(View.INVISIBLE);
			 tv_submit.setText("保存");
		}
	}

	private void findview() {
		tv_opentime = (TextView) findViewById(R.id.tv_opentime);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_submit = (TextView)findViewById(R.id.tv_submit);
		et_makeTime = (EditText) findViewById(R.id.et_makeTime);
	}
	
	private void initview() {
		// Shown as start-end, for example "09:00-18:30".
		String time = startHour+"-"+endHour;
		tv_opentime.setText(time);
		et_makeTime.setText(so.getProducetime());
	   
	}

	public void handle_skip(View v){
		ChangeActivityFunc.enter_activity_slide(this, ActivitySellerHome.class);
	}
	/**
	 * A positive shopid sends only the hours through ShopThread; otherwise InitThread submits the
	 * full shop application.
	 */
	public void handle_submit(View v){
		LoadDialog.show(mycontext);
		if (shopid >0) {
			new Thread(new ShopThread()).start();
		}else {
			new Thread(new InitThread()).start();
		}
	}
	
	public void handle_select_time(View v){
		showPopwindow(getTimePick());
	}
	
	/**
	 * Builds the newsview.php URL for item 12 and opens it in WebViewActivity through the "url"
	 * extra.
	 */
	public void handle_q_maketime(View v){
		   LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		   final String method = "newsview.php";
		   params.put("id", "12");
		   String ret = api.getApiUrl(method, params);
	       Intent intent = new Intent(this, WebViewActivity.class);
	       intent.putExtra("url", ret);
	       startActivity(intent);
	}
	
	 
	private PopupWindow menuWindow;
	/**
	 * The popup fills the width and wraps its height; it is focusable and has a background so that
	 * it can be dismissed.
	 */
	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		
    	menuWindow.showAtLocation(view, Gravity.CENTER, 0,0);
		
		menuWindow.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Clears the reference once the popup closes; the set and cancel buttons
						// call dismiss on it while it is showing.
						menuWindow = null;
					}
				});		
				
	}
	
	private SellerOpentime so ;
	/**
	 * Inflates the picker with four wheels: hour 0-23 and minute 0-59 for the start, then the same
	 * for the end. Each wheel is preset from the current hour strings.
	 */
	private View getTimePick(){
		View view = LayoutInflater.from(mycontext).inflate(R.layout.timepicksection, null);
		// hour
		hour = (WheelView) view.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("时");
		hour.setCyclic(true);

		// mins
		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("分");
		mins.setCyclic(true);
		// The default start is 9:00; if startHour holds a colon it overrides the default, so
		// "08:30" selects hour item 8 and minute item 30.
		hour.setCurrentItem(9);
		mins.setCurrentItem(0);
		if (startHour.contains(":")) {
			hour.setCurrentItem(Integer.parseInt(startHour.split(":")[0]));
			mins.setCurrentItem(Integer.parseInt(startHour.split(":")[1]));
		}
		// hour
		hour2 = (WheelView) view.findViewById(R.id.hour2);
		hour2.setAdapter(new NumericWheelAdapter(0, 23));
		hour2.setLabel("时");
		hour2.setCyclic(true);

		// mins
		mins2 = (WheelView) view.findViewById(R.id.mins2);
		mins2.setAdapter(new NumericWheelAdapter(0, 59));
		mins2.setLabel("分");
		mins2.setCyclic(true);
		
		
		hour2.setCurrentItem(24);
		mins2.setCurrentItem(0);
		// The saved end time overrides the default the same way; for example, "22:15" selects 22
		// and 15.
		if (endHour.contains(":")) {
			hour2.setCurrentItem(Integer.parseInt(endHour.split(":")[0]));
			mins2.setCurrentItem(Integer.parseInt(endHour.split(":")[1]));
		}
		 
		
		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Rebuilds both strings zero-padded, so hour 7 and minute 5 give "07:05". It then
				// updates the label and closes the popup; the new values are what the next submit
				// sends.
				startHour = getNum(hour.getCurrentItem()) + ":"
						+ getNum(mins.getCurrentItem());
				
				endHour = getNum(hour2.getCurrentItem()) + ":"
						+ getNum(mins2.getCurrentItem());
				
				String time = startHour+"-"+endHour;
				tv_opentime.setText(time);
				menuWindow.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}
	
	/**
	 * Pads single digits to two characters: 3 becomes "03", 12 stays "12".
	 */
	public String getNum(int i) {
		String str;
		if (i < 10) {
			str = "0" + i;
		} else {
			str = i + "";
		}
		return str;
	}
	 
	
	public static ActivitySellerOpentime instance ;

	/**
	 * Creates an instance with new only when no activity has registered itself in onCreate.
	 */
	public static ActivitySellerOpentime getInstance_2() {
	  if (instance == null) {
		  instance = new ActivitySellerOpentime();
	  }
	  return instance;
	}
	
	
	
	/**
	 * Runs on the thread that created the activity and handles InitThread's result. On what 0 it
	 * shows the error text, then tries to parse that text as JSON; when the parse throws, the
	 * catch skips a second toast because what is 0.
	 */
	Handler InitHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} 

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				// On success, stores the shopid returned in the data map, marks the user as a
				// seller, saves the user and moves to the seller home screen.
				if (cr.getSuccess().equals("true")) {
				     String shopid = ( (Map)cr.getData() ).get("shopid").toString();
				     UserInstance.shopid = api.formatId(shopid);
				     UserInstance.isseller = "1";
				     UserInstance.sellstatus ="1";
				     UserInstance.saveUser(mycontext);
					 // skip to seller home
				     ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySellerHome.class, 4);
				} else {
					toast(cr.getMessage());
				}
				
			} catch (Exception ex) {
				if (ex != null) {
					ex.getMessage();
				}
				if (msg.what != 0) {
					toast(getString(R.string.internet_fault));
				}
			}
		}
	};
	private int shopid;
	
	/**
	 * Gathers the kitchen details and delivery settings held in DataCenter, plus this screen's
	 * hours and production time. It posts them with the images to shop_apply.php as a multipart
	 * call.
	 */
	class InitThread implements Runnable {
		public void run() {
			try {
				
				 SellerKitchenInfo ski = DataCenter.getInstance().getSellerKitchenInfo();
				 SellerDeliver sd = DataCenter.getInstance().getSellerDeliver();
				 final String method = "shop_apply.php";
				 LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				 params.put("session_mid", UserInstance.session_mid);
				 params.put("session_mtoken", UserInstance.session_mtoken);
					
				 params.put("action", "apply");
				 params.put("name", ski.getName());
				 // When the kitchen mobile is empty, falls back to UserInstance.photo_mob.
				 if ( ski.getMobile().length()>0 ) 
				  params.put("mobile",ski.getMobile());
				 else
				  params.put("mobile", UserInstance.photo_mob);
				 params.put("idnum", ski.getIdnum());
				 params.put("pid", ski.getPid());
				 params.put("cid", ski.getCid());
				 params.put("ctid", ski.getCtid());
				 params.put("address", ski.getAddress());
				 params.put("content", ski.getContent());
				 params.put("lng", ski.getLng());
				 params.put("lat", ski.getLat());
				 
					 // Each image group is added only when its bitmap exists; "photo[]" carries
					 // every attachment in list order.
					 LinkedHashMap<String , ArrayList<Bitmap>> bitmaps = new LinkedHashMap<String, ArrayList<Bitmap>>();
					 ArrayList<Bitmap> logo = new ArrayList<Bitmap>();
					 ArrayList<Bitmap> idnumpic = new ArrayList<Bitmap>();
					 ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
					 
					 logo.add(ski.getLogobmp());
					 idnumpic.add(ski.getIdnumbmp());
					 
					 if (ski.getLogobmp()!=null )
					 bitmaps.put("logo[]",logo);
					 if (ski.getIdnumbmp()!=null)
					 bitmaps.put("idnumpic[]",idnumpic);
					 if (ski.getAttachbmps()!=null)
					 {
					  for(int i=0 ; i< ski.getAttachbmps().size();i++)
					  {
						 photos.add(ski.getAttachbmps().get(i)); 
					  }
					  bitmaps.put("photo[]",photos);
					 }
				 
				 // SellerDeliver 
				 params.put("isrest", sd.getIsrest());
				 params.put("istake", sd.getIskuaidi());
				 params.put("isdelivery", sd.getIsdelivery());
				 params.put("isexpcom", sd.getIsexpcom());
				 
				 // An empty mindist becomes "6". The default is also written back into the shared
				 // SellerDeliver.
				 if (sd.getMindist().equals("")) {
					 sd.setMindist("6");
				 }
				 params.put("mindist", sd.getMindist());
				 params.put("minprice", sd.getMinprice());
				 params.put("overperfee", sd.getOverperfee());
				 params.put("overdist", sd.getOverdist());
				 params.put("maxmoney", sd.getMaxmoney());
				 params.put("prefermoney", sd.getPrefermoney());
				 params.put("fwfee", sd.getFwfee());
				 params.put("cwfee", sd.getCwfee());
				
				 params.put("hourstart", startHour);
				 params.put("hourend", endHour);
				 params.put("producetime", et_makeTime.getText().toString());
				
				 // Only non-empty values are sent. A null value would throw here, and the catch
				 // would report it as an internet fault.
				 LinkedHashMap<String , String> nonEmptyParams = new LinkedHashMap<String, String>();
				 for (Map.Entry<String, String> entry : params.entrySet()) {
				     String key = entry.getKey().toString();
				     String val    = entry.getValue().toString();
                     if (val.length()>0) nonEmptyParams.put(key, val);
				 }
				   
				 // The raw reply is logged only in debug mode and is handed to InitHandler with
				 // what 1.
				 String ret = api.CallApiMutiBitmap(method, nonEmptyParams, bitmaps);
				 if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName()+"\t"+method+"\t"+ret);
				 }

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
				return;

			} catch (Exception ex) {

				// Any failure in building or sending the request reaches the handler as what 0
				// with the internet_fault text.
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
     * Edit path: sends only the hours and production time for the current shopid to
     * shop_biztimeinfo.php.
     */
    class ShopThread implements Runnable{
		public void run() {
			try{
				
				final String method = "shop_biztimeinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				
				params.put("shopid", shopid+"");
			
				params.put("action", "edit");
				// Both hour strings are URL-encoded, so "09:00" is sent as "09%3A00".
				params.put("hourstart", URLEncoder.encode(startHour));
				params.put("hourend",URLEncoder.encode(endHour));
				
				params.put("producetime", et_makeTime.getText().toString());
				
			    String ret = api.CallApi(method, params);
            
			 	Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.ShopHandler.sendMessage(message);
				 
			}catch(Exception ex){
			
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.ShopHandler.sendMessage(message);
			}
		}
	}
    
    /**
     * Same result handling as InitHandler, except that success simply closes this screen with the
     * slide transition.
     */
    Handler ShopHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} 

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					ChangeActivityFunc.exit_activity_slide(mycontext);
				} else {
					toast(cr.getMessage());
				}
				
			} catch (Exception ex) {
				if (ex != null) {
					ex.getMessage();
				}
				if (msg.what != 0) {
					toast(getString(R.string.internet_fault));
				}
			}
		}
	};
    
	
	
}
