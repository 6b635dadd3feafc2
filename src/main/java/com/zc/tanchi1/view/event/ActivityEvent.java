/*
 * Shows a list of event cover images and opens the detail screen of the tapped event. onCreate
 * attaches an empty adapter, then EventThread calls activity.php on a worker thread and posts the
 * raw reply to EventHandler. EventHandler parses the reply into events and rebinds the list with
 * one cover URL per event. A tap stores the event's id in eventid, EventInfoThread calls
 * activityinfo.php with it, and EventInfoHandler parses the reply into an EventDetail and starts
 * ActivityEventDetail with it. Each worker reports through a Message whose what is 1 for a reply
 * and 0 for a failure text.
 */
package com.zc.tanchi1.view.event;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Appcontact;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.Event;
import com.zc.tanchi1.common.EventDetail;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.setting.ActivitySettingFeedback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityEvent extends MyBaseActivity {
	ActivityEvent mycontext=this;
	ActivityEvent activity;

	
	private ImageView  iv_qr;

	private TextView tv_name1;


	private Appcontact appc;

	private TextView tv_ver;

	private ListView lv_list;

	EventAdapter eventAdapter;

	
	/**
	 * Set only by EventHandler. Click positions index straight into it, which works because the
	 * cover URL list is built from it in the same order.
	 */
	List<Event> events;
	private List<String> items;
	
	/**
	 * Written by the click listener just before EventInfoThread starts; the thread reads this
	 * field when it builds its request.
	 */
	String eventid="";

	EventDetail eventdetail;
	
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_event);
		
		activity=this;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chi)
		.showImageOnFail(R.drawable.chi)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Without extras this empty Appcontact stays; with extras the DATA entry replaces it.
		appc=new Appcontact();
		Bundle bu=this.getIntent().getExtras();
		if (bu!=null){
			appc=(Appcontact) bu.getSerializable("DATA");
			
		}

		findview();
		initview();
		
		// Starts only after initview has attached the adapter, so EventHandler can later swap in a
		// filled adapter on lv_list.
		new Thread(new EventThread()).start();
	}
	

	private void findview() {
		lv_list=(ListView) this.findViewById(R.id.lv_list);
		
		// The list starts empty so the ListView has an adapter before any reply arrives.
		items=new ArrayList<String>();
		
		eventAdapter=new EventAdapter(mycontext,items,this);
	}

	private void initview() {
		lv_list.setAdapter(eventAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Uses the position against events, so this only works once EventHandler has
				// filled events; the id passes through api.formatId before it is sent as actid.
				eventid=api.formatId(events.get(position).getId());
				LoadDialog.show(mycontext);
				new Thread(new EventInfoThread()).start();
				
			}
		});
	}

	
	public void handle_feedback(View v) {
		ChangeActivityFunc.enter_activity_slide(ActivityEvent.this, ActivitySettingFeedback.class);
	}
	
	public void handle_score(View v) {
	}
	
	
	/**
	 * Runs api.CallApi off the main thread and hands the outcome to EventInfoHandler: the raw
	 * reply with what 1, or the internet_fault text with what 0 for any exception.
	 */
	class EventInfoThread implements Runnable {

		@Override
		public void run() {
			try {
				String method="activityinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("actid", eventid);
				String ret=api.CallApi(method,params);
				if(ConstantGloble.isdebug){Log.d("debug",getClass().getName()+"	"+method+"	"+ret);}
				Message message = new Message();
				message.what=1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.EventInfoHandler.sendMessage(message);
				
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.EventInfoHandler.sendMessage(message);
			}

		}
	};
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, the main
	 * thread, so handleMessage may touch views and start activities.
	 */
	Handler EventInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// On failure the text is toasted here and then goes on to be parsed. If that parse
				// throws, the catch skips its own toast when what is 0, so only one failure
				// message shows.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					
					Type type = new TypeToken<EventDetail>() {}.getType(); 
					eventdetail=(EventDetail) cr.getDataFromJson(type);
					
					
					Bundle bu=new Bundle();
					// DATA is the key ActivityEventDetail.onCreate reads its EventDetail from.
					bu.putSerializable("DATA", eventdetail);
					
					ChangeActivityFunc.enter_activity_slide(mycontext, ActivityEventDetail.class,bu);
					
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				Log.e("debug", "activityinfo.php reply could not be handled", e);
				if (msg.what != 0) {
					toast(getString(R.string.internet_fault));
				}
			}
		}
	};
	
	/**
	 * Same pattern as EventInfoThread, but it sends no id and reports to EventHandler.
	 */
	class EventThread implements Runnable {

		@Override
		public void run() {
			try {
				String method="activity.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				String ret=api.CallApi(method,params);
				if(ConstantGloble.isdebug){Log.d("debug",getClass().getName()+"	"+method+"	"+ret);}
				Message message = new Message();
				message.what=1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.EventHandler.sendMessage(message);
				
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.EventHandler.sendMessage(message);
			}

		}
	};
	/**
	 * Runs on the main thread, like EventInfoHandler, and uses the same what 0 and what 1
	 * handling.
	 */
	Handler EventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<List<Event>>() {}.getType(); 
					events=(List<Event>) cr.getDataFromJson(type);
					
					// One URL per event, in event order: three events give covers at positions 0
					// to 2, and a tap on position 2 maps back to events.get(2).
					items=new ArrayList<String>();
					for (int i=0;i<events.size();i++){
						items.add(events.get(i).getCover());
					}
					
					// A new adapter over the rebuilt list replaces the empty one from findview.
					eventAdapter=new EventAdapter(mycontext, items,activity);
					lv_list.setAdapter(eventAdapter);
					
					
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				Log.e("debug", "activity.php reply could not be handled", e);
				if (msg.what != 0) {
					toast(getString(R.string.internet_fault));
				}
			}
		}
	};

	


}
