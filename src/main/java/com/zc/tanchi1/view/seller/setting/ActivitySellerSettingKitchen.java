/*
 * Runs a seller's kitchen-settings screen: one button pauses or resumes business, and three
 * entries load kitchen info, delivery settings or opening times. Each action starts a Runnable on
 * a new thread. The Runnable calls the server through api.CallApi with the session id and token
 * from UserInstance, then posts the raw reply in a Bundle under "MESSAGE_DATA" to a Handler bound
 * to the UI thread. The handlers parse the reply with CommonResponse, store parsed objects in the
 * DataCenter singleton and open the next activity, or toast the server's message. The field isbiz
 * holds the current business state and is shared by the UI thread and the close thread.
 */
package com.zc.tanchi1.view.seller.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.ExpressCompany;
import com.zc.tanchi1.common.SellerDeliver;
import com.zc.tanchi1.common.SellerKitchenInfo;
import com.zc.tanchi1.common.SellerOpentime;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerDeliver;
import com.zc.tanchi1.view.seller.ActivitySellerKitchenInfo;
import com.zc.tanchi1.view.seller.ActivitySellerOpentime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivitySellerSettingKitchen extends MyBaseActivity
{
	/**
	 * Lets the inner Runnables and Handlers reach the activity's handlers and use it as the
	 * Context for dialogs, toasts and navigation.
	 */
	ActivitySellerSettingKitchen mycontext=this;
	/**
	 * Business state: 1 selects the label "重新营业", and any other value selects "暂停营业". It is sent
	 * unchanged as the "isbiz" parameter of the close request.
	 */
	private int isbiz;
	private Button btn;
	/**
	 * Only compared in HomeHandler's switch, so the two codes just need to differ from each other.
	 */
	private final int CLOSE_SUCCESS=0x00037844;
	private final int HOME_INTERNET_FAULT=0x00044873;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_setting_kic);
		// The launching Intent must carry a String extra "isbiz" holding a decimal integer.
		// Missing extras or non-numeric text throws here and onCreate does not finish.
		isbiz=Integer.parseInt(getIntent().getExtras().getString("isbiz"));
		Log.d("result", String.valueOf(isbiz));
		// Must run before initview, which dereferences btn.
		findview();
		initview();
	}

	private void findview()
	{
		btn=(Button) findViewById(R.id.btn_close_or);
	}
	private void initview()
	{
		if(isbiz==1)
		{
			btn.setText("重新营业");
		}
		else
		{
			btn.setText("暂停营业");
		}
		
		// Each click starts a new ShopCloseThread without showing LoadDialog, and the label only
		// changes once HomeHandler gets the reply.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new Thread(new ShopCloseThread()).start();
			}
		});
	}
	/**
	 * Shows LoadDialog before the request, and KitchenHandler dismisses it in its finally block
	 * whatever the outcome.
	 */
	public void handle_kitcheninfo(View v)
	{
		LoadDialog.show(mycontext);
		new Thread(new KitchenThread()).start();
	}
	/**
	 * Shows LoadDialog, which DeliverHandler dismisses first thing on any message.
	 */
	public void handle_deliver(View v)
	{
		LoadDialog.show(mycontext);
		new Thread(new DeliverThread()).start();
	}
	/**
	 * Shows LoadDialog, which OpentimeHandler dismisses first thing on any message.
	 */
	public void handle_opentime(View v)
	{
		LoadDialog.show(mycontext);
		new Thread(new OpentimeThread()).start();
	}
	/**
	 * Created during activity construction without a Looper argument, so it binds to the UI
	 * thread's Looper and may touch btn.
	 */
	Handler HomeHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_SUCCESS:
				try {
					String getdata=msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
					// On success the server's data is read as a map whose "isbiz" entry gives the
					// new state.
					if(cr.getSuccess().equals("true"))
					{
							Map<String,Object> map=(Map<String, Object>) cr.getData();
							// The value is turned into text and passed through api.formatId before
							// Integer.parseInt. If the result is not plain digits, the
							// NumberFormatException falls to the catch and both isbiz and the
							// label stay as they were. Updating isbiz means the next close request
							// sends the new state.
							isbiz=Integer.parseInt(api.formatId((map.get("isbiz")+"")));
							if(Integer.parseInt(api.formatId((map.get("isbiz")+"")))==1)
							{
								btn.setText("重新营业");
							}
							else
							{
								btn.setText("暂停营业");
							}
					}
					else
					{
							toast(cr.getMessage());
					}

					
				} catch (Exception e) {
					// Parse or cast failures are dropped silently, and the user sees no message.
					String msg_exception=e.getMessage();
				}
				break;
			case HOME_INTERNET_FAULT:
				// Shows the internet_fault text that ShopCloseThread put in the bundle.
				Toast.makeText(mycontext, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Posts the close request with the current isbiz and leaves the new state to the server's
	 * reply.
	 */
	class ShopCloseThread implements Runnable
	{

		@Override
		public void run() {
			try {
				String method="shop_op.php";
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid",api.formatId(UserInstance.shopid));
				params.put("action","close");
				// Read on the worker thread at the moment of the request.
				params.put("isbiz", isbiz+"");

				String ret=api.CallApi(method, params);	
				if(ConstantGloble.isdebug)
				{
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}
				Message message=new Message();
				message.what=CLOSE_SUCCESS;

				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
				
			} catch (Exception e) {
				Message message=new Message();
				message.what=HOME_INTERNET_FAULT;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			}
			
			
		}
		
	}

	/**
	 * Fetches the shop's business-time info and posts the reply with what=1 to OpentimeHandler.
	 */
	class OpentimeThread implements Runnable
	{

		@Override
		public void run() {
			try {
				String method="shop_biztimeinfo.php";
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid",api.formatId(UserInstance.shopid));

				String ret=api.CallApi(method, params);			
				Message message=new Message();
				message.what=1;
				Bundle  bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);	
				mycontext.OpentimeHandler.sendMessage(message);

			} catch (Exception e) {
		    	Message message=new Message();
                message.what=0;
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.DeliverHandler.sendMessage(message);
			}
			
			
		}
		
	}
	
	/**
	 * Takes the message from DeliverThread: "MESSAGE_DATA" holds the express-info reply and "DATA"
	 * holds the express company list. The reply is parsed as SellerDeliver, stored in DataCenter,
	 * and the list is forwarded to ActivitySellerDeliver.
	 */
	Handler DeliverHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				// what=0 marks the failure message, whose text is toasted.
				if(msg.what==0)
				{
					ActivitySellerSettingKitchen.this.toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
						Type type=new TypeToken<SellerDeliver>(){}.getType();
						SellerDeliver deliver=(SellerDeliver) cr.getDataFromJson(type);
						Bundle bundle = new Bundle(); 
						// Null when the express-company request failed, because DeliverThread only
						// puts "DATA" on success.
						bundle.putSerializable("DATA", msg.getData().getSerializable("DATA"));
						DataCenter.getInstance().SetSellerDeliver(deliver);
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySellerDeliver.class,bundle);
				}
				else
				{
						ActivitySellerSettingKitchen.this.toast(cr.getMessage());
				}

				
			} catch (Exception e) {
				String msg_exception=e.getMessage();
			}
			
		}
		
	};
	/**
	 * Parses the reply as SellerOpentime. It both stores the result in DataCenter and passes it
	 * under "DATA" to ActivitySellerOpentime.
	 */
	Handler OpentimeHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0)
				{
					ActivitySellerSettingKitchen.this.toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
						
						Bundle bu=new Bundle();
						Type type=new TypeToken<SellerOpentime>(){}.getType();
						SellerOpentime opentime=(SellerOpentime) cr.getDataFromJson(type);
						bu.putSerializable("DATA", opentime);
						DataCenter.getInstance().setSellerOpentime(opentime);
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySellerOpentime.class,bu);

				}
				else
				{
						ActivitySellerSettingKitchen.this.toast(cr.getMessage());
				}

				
			} catch (Exception e) {
				String msg_exception=e.getMessage();
			}
			
		}
		
	};
	/**
	 * KitchenThread has already stored the parsed kitchen info in DataCenter, so this handler only
	 * checks success and opens ActivitySellerKitchenInfo without a bundle.
	 */
	Handler KitchenHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0)
				{
					ActivitySellerSettingKitchen.this.toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
						
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySellerKitchenInfo.class);
				}
				else
				{
						ActivitySellerSettingKitchen.this.toast(cr.getMessage());
				}

				
			} catch (Exception e) {
				String msg_exception=e.getMessage();
			}
			finally
			{
				LoadDialog.dismiss();
			}
			
		}
		
	};

	/**
	 * Makes three calls in sequence: shop base info, then express companies for the shop's ctid,
	 * lng and lat, then the shop's express info. One message carries the company list and the last
	 * reply to DeliverHandler.
	 */
	class DeliverThread implements Runnable
	{

		@Override
		public void run() {
			try {
				String method="shop_baseinfo.php";
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid",api.formatId(UserInstance.shopid));
				params.put("mobile",  UserInstance.photo_mob);
				String ret=api.CallApi(method, params);
				Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				SellerKitchenInfo ski=new SellerKitchenInfo();
				// An empty SellerKitchenInfo is stored first, so a failed base-info call leaves no
				// earlier shop's data in DataCenter.
				DataCenter.getInstance().setSellerKitchenInfo(ski);
				CommonResponse cr=CommonResponse.getResponseFromJson(ret);
				if(cr.getSuccess().equals("true"))
				{
						Type type=new TypeToken<SellerKitchenInfo>(){}.getType();
						ski=(SellerKitchenInfo) cr.getDataFromJson(type);
						DataCenter.getInstance().setSellerKitchenInfo(ski);
				}
				//得到快递公司
				method="shop_expcompany.php";
				LinkedHashMap<String, String> params1=new LinkedHashMap<String, String>();
				params1.put("session_mid", UserInstance.session_mid);
				params1.put("session_mtoken", UserInstance.session_mtoken);
				// Depends on the first call: if it failed, these parameters come from the empty
				// SellerKitchenInfo.
				params1.put("ctid",api.formatId(ski.getCtid()));
				params1.put("lng",ski.getLng());
				params1.put("lat",ski.getLat());
				ret=api.CallApi(method, params1);
				Message message=new Message();
				message.what=1;
				Bundle bu=new Bundle();
				if(ConstantGloble.isdebug)
				{
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}
				cr=CommonResponse.getResponseFromJson(ret);
				if(cr.getSuccess().equals("true"))
				{
						Type type=new TypeToken<ArrayList<ExpressCompany>>(){}.getType();
						ArrayList<ExpressCompany> list=(ArrayList<ExpressCompany>) cr.getDataFromJson(type);
						// Set only on a successful company reply, so "DATA" may be absent.
						bu.putSerializable("DATA", list);
				}
				
				//得到商家快递信息
				method="shop_expressinfo.php";
				LinkedHashMap<String, String> params2=new LinkedHashMap<String, String>();
				params2.put("session_mid", UserInstance.session_mid);
				params2.put("session_mtoken", UserInstance.session_mtoken);
				params2.put("shopid",api.formatId(UserInstance.shopid));
				ret=api.CallApi(method, params2);
				// DeliverHandler parses this third reply as SellerDeliver.
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);		
				mycontext.DeliverHandler.sendMessage(message);

			} catch (Exception e) {
		    	Message message=new Message();
                message.what=0;
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.DeliverHandler.sendMessage(message);
			}
			
			
		}
		
	}
	/**
	 * Fetches the shop's base info and loads its logo, ID picture and attachment images on this
	 * worker thread before posting to KitchenHandler.
	 */
	class KitchenThread implements Runnable
	{
		 @Override
		    public void run() {
		        try {
		            String method="shop_baseinfo.php";
		            LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
		            params.put("session_mid", UserInstance.session_mid);
		            params.put("session_mtoken", UserInstance.session_mtoken);
		            params.put("shopid",api.formatId(UserInstance.shopid));
		            params.put("mobile", UserInstance.photo_mob);
		            String ret=api.CallApi(method, params);
		            if(ConstantGloble.isdebug)
		            {
		                Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
		            }
		            SellerKitchenInfo ski=new SellerKitchenInfo();
		            DataCenter.getInstance().setSellerKitchenInfo(ski);
		            CommonResponse cr=CommonResponse.getResponseFromJson(ret);
		            if(cr.getSuccess().equals("true"))
		            {
		                     Type type=new TypeToken<SellerKitchenInfo>(){}.getType();
		                     ski=(SellerKitchenInfo) cr.getDataFromJson(type);
		                     DataCenter.getInstance().setSellerKitchenInfo(ski);
		                     // getLogo and getIdnumpic must be non-null here, or the exception
		                     // sends the failure message. An empty string skips the load.
		                     if(ski.getLogo().length()>0)
		                     {
		                         ski.setLogobmp( Utils.returnBitMap(ski.getLogo()));
		                     }
		                     if(ski.getIdnumpic().length()>0)
		                     {
		                         ski.setIdnumbmp( Utils.returnBitMap(ski.getIdnumpic()));
		                     }
		                     // Loads each attachment's "full_attachment" URL in order, so
		                     // attachbmps index i matches attach index i. For example, two
		                     // attachments give a two-bitmap list.
		                     if(ski.getAttach()!=null)
		                     {
		                         ski.setAttachbmps(new ArrayList<>());
		                        for (int i = 0; i < ski.getAttach().size(); i++) 
		                        {
		                            String url=ski.getAttach().get(i).get("full_attachment");
		                            ski.getAttachbmps().add(Utils.returnBitMap(url));
		                        }
		                        
		                    }
		            }
		             Message message=new Message();
		             message.what=1;
		             Bundle bu=new Bundle();
		             bu.putString("MESSAGE_DATA", ret);
		             // Stored as a Parcelable, but KitchenHandler reads only "MESSAGE_DATA".
		             bu.putParcelable("DATA", ski);
		             message.setData(bu);       
                mycontext.KitchenHandler.sendMessage(message);
		        } catch (Exception e) {
		            // Failure path: what=0 makes KitchenHandler toast the internet_fault text.
		            Message message=new Message();
		            message.what=0;
		            Bundle bu=new Bundle();
		            bu.putString("MESSAGE_DATA",getString(R.string.internet_fault));
		            message.setData(bu);
                mycontext.KitchenHandler.sendMessage(message);
		        }
		        
		        
		    }
		    
	}

}
