/*
 * Shows one event's detail from the EventDetail passed under the DATA extra: title, image,
 * content, a live countdown to the end time, the ways to take part, and the event's foods as a
 * list or a grid. initview picks the food layout from classid. The two tab handlers rebuild the
 * list from now_food or coming_food through the shared tabindex field. A Timer posts a tick each
 * second to Timehandler, which redraws the countdown on the main thread, and onDestroy stops both.
 * Tapping a food stores its id in foodid, FoodThread calls foodinfo.php, and FoodHandler stores
 * the reply data in DataCenter before opening DishesDetialActivity.
 */
package com.zc.tanchi1.view.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.EventDetail;
import com.zc.tanchi1.common.EventDetailItem;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.setting.ActivitySettingFeedback;
import com.zc.tanchi1.view.shop.DishesDetialActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityEventDetail extends MyBaseActivity  {
	ActivityEventDetail mycontext = this;
	
	private TextView textview_title;

	private TextView tv_timmer;

	private TextView tv_content;

	private ImageView iv_info;

	private LinearLayout list;
	private ScrollView sl;

	private EventDetail eventDetail;
	
	private ImageView iv_qr;
	private TextView tv_name1;
	private TextView tv_ver;
	private LinearLayout ll_getway;
	private LinearLayout ll_yugao;
	private ImageView iv_fore;
	private ImageView iv_ing;
	private TextView tv_timmer_fore;
	private View view_1;
	private View view_2;
	private LinearLayout ll_rule;
	
	private DisplayImageOptions options;
	
	private EventGridViewAdapter eventGridViewAdapter;
	EventListViewAdapter eventListViewAdapter;

	private ListView lv_list;
	
	private String classid;
	String foodid;
	
	/**
	 * Set true at the end of onCreate, after the views are built and the timer is running.
	 */
	boolean isinited=false;
	
	private Timer timer;
	
	/**
	 * 0 selects now_food and any other value selects coming_food. setListView reads this field, so
	 * the tab handlers set it before rebuilding.
	 */
	int tabindex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_event_detail);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chi_big)
		.showImageOnFail(R.drawable.chi_big)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Without extras this empty EventDetail stays; with extras the DATA entry replaces it, as
		// ActivityEvent sends it.
		eventDetail=new EventDetail();
		Bundle bu=this.getIntent().getExtras();
		if (bu!=null){
			eventDetail=(EventDetail) bu.getSerializable("DATA");
		}
		
		findview();
		initview();
		
		// Repeats the focus and scroll reset from initview 100 ms later on the main thread, after
		// the views added in initview have had time to be laid out.
		Handler handler = new Handler();
		handler.postDelayed(runnable, 100);
		
		
		// The first tick fires at once, then one every 1000 ms. TimerTask runs on the Timer's own
		// thread, so it only posts a message and leaves the TextView to Timehandler.
		timer=new Timer();
		timer.schedule(this.task,0,1000);
		
		isinited=true;
	}
	
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			list.setFocusable(false);
			sl.scrollTo(0, 0);
		}
	};
	
	Handler Timehandler = new Handler(){
		
		public void handleMessage (Message msg) {//此方法在ui线程运行
			// Only what 1 is acted on; any other code is ignored.
			switch(msg.what) {
			case 1:
				tv_timmer.setText(gettimertext());  //你在TextView中显示时间
				break;
			}		
		 }	
	};
	
	TimerTask task = new TimerTask() {  
		  
		@Override  
		public void run() {
			
			Message message = new Message();  
			message.what=1;
			Timehandler .sendMessage(message);  
		
		}  
	};
	
	private void findview() {
		textview_title=(TextView) findViewById(R.id.textview_title);
		
		tv_timmer=(TextView) findViewById(R.id.tv_timmer);
		tv_timmer_fore=(TextView) findViewById(R.id.tv_timmer_fore);
		
		tv_content=(TextView) findViewById(R.id.tv_content);
		
		iv_info=(ImageView) findViewById(R.id.iv_info);
		iv_ing=(ImageView) findViewById(R.id.iv_ing);
		iv_fore=(ImageView) findViewById(R.id.iv_fore);
		
		list=(LinearLayout) findViewById(R.id.list);
		
		ll_rule=(LinearLayout) findViewById(R.id.ll_rule);
		ll_getway=(LinearLayout) findViewById(R.id.ll_getway);
		ll_yugao=(LinearLayout) findViewById(R.id.ll_yugao);
		
		view_1=findViewById(R.id.view_1);
		view_2=findViewById(R.id.view_2);
		
		sl=(ScrollView) findViewById(R.id.sl);
		
	}

	private String stime="";
	private String etime="";
	private String cstime="";
	private String cetime="";
	
	private void initview() {
		if (eventDetail.getName()!=null){
			textview_title.setText(eventDetail.getName());
		}
		// An empty attach URL shows chi_big with no load. Otherwise ImageLoader shows chi_big
		// while loading or on failure, per options.
		String url=eventDetail.getAttach();
		if(url.equals("")){
			iv_info.setImageResource(R.drawable.chi_big);
		}else{
			ImageLoader.getInstance().displayImage(url,iv_info,options);
		}
		// The start time from cstime is written once here. It becomes visible only when
		// handle_fore shows tv_timmer_fore.
		tv_timmer_fore.setText("活动"+eventDetail.getCstime()+"开始");
		
		tv_content.setText(eventDetail.getContent());
		
		// For classid "1", view_2 is hidden and the foods go into a ListView. For any other id,
		// view_1 and ll_yugao are hidden and now_food goes into a GridView.
		classid=api.formatId(eventDetail.getClassid());
		if(classid.equals("1")){
			view_2.setVisibility(View.GONE);
			setListView(list);
		}else{
			view_1.setVisibility(View.GONE);
			ll_yugao.setVisibility(View.GONE);
			setGridView(list);
		}
		
		initGetway();
		
		list.setFocusable(false);
		sl.scrollTo(0, 0);
		
	}

	/**
	 * Clears ll_getway first, so a repeated call does not duplicate rows, then inflates one
	 * numbered row per getway entry. A null getway leaves the layout as it is.
	 */
	private void initGetway() {
		if(eventDetail.getGetway()!=null){
			ll_getway.removeAllViews();
			for(int i=0;i<eventDetail.getGetway().size();i++){
				String getwayText="	"+eventDetail.getGetway().get(i);
				// Prefixes 0 to the one-based position: entries 1 and 9 show 01 and 09, and a
				// tenth entry shows 010.
				String index="0"+(i+1);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout ll= (LinearLayout) inflater.inflate(R.layout.layout_event_detail_getway, null);
				TextView tv_index=(TextView) ll.findViewById(R.id.tv_index);
				TextView tv_getway=(TextView) ll.findViewById(R.id.tv_getway);
				// The number font is loaded from assets again for every row.
				Typeface fontFace=Typeface.createFromAsset(getAssets(),"fonts/mynumber.ttf");
				tv_index.setTypeface(fontFace);
				tv_index.setText(index);
				tv_getway.setText(getwayText);
				ll_getway.addView(ll);
			}
		}
		
	}

	public void handle_feedback(View v) {
		ChangeActivityFunc.enter_activity_slide(ActivityEventDetail.this,
				ActivitySettingFeedback.class);
	}
	
	/**
	 * Scrolls by ll_rule's current screen coordinates, both x and y. If the rule section's top is
	 * 600 px below the screen top, the content moves up by 600 px.
	 */
	public void handle_goto_desc(View v){
		int[] location = new int[2];
		ll_rule.getLocationOnScreen(location); 
		sl.scrollBy(location[0], location[1]);
	}
	
	/**
	 * Switches to the current foods: it shows the end countdown and its marker, hides the start
	 * text, and rebuilds the list with tabindex 0.
	 */
	public void handle_ing(View v){
		tabindex=0;
		tv_timmer.setVisibility(View.VISIBLE);
		tv_timmer_fore.setVisibility(View.GONE);
		iv_ing.setVisibility(View.VISIBLE);
		iv_fore.setVisibility(View.GONE);
		setListView(list);
	}
	
	/**
	 * Switches to the coming foods: it shows the start text and its marker, hides the countdown,
	 * and rebuilds the list with tabindex 1.
	 */
	public void handle_fore(View v){
		tabindex=1;
		tv_timmer.setVisibility(View.GONE);
		tv_timmer_fore.setVisibility(View.VISIBLE);
		iv_ing.setVisibility(View.GONE);
		iv_fore.setVisibility(View.VISIBLE);
		setListView(list);
	}
	
	
	
	
	/**
	 * Replaces whatever ll holds with a freshly inflated ListView over the items chosen by
	 * tabindex. It then sets the ListView's height from its rows through Utils once it is
	 * attached.
	 */
	private View setListView(LinearLayout ll){
		ll.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ListView view= (ListView) inflater.inflate(R.layout.event_listview, null);
		List<EventDetailItem> items=null;
		if(tabindex==0){
			items=eventDetail.getNow_food();
		}else{
			items=eventDetail.getComing_food();
		}
		
		eventListViewAdapter=new EventListViewAdapter(mycontext, items,this);
		view.setAdapter(eventGridViewAdapter);
		// The listener captures the list from this call, so after a tab switch each rebuilt
		// ListView maps taps to its own items.
		final List<EventDetailItem> list = items;
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				EventDetailItem edi=list.get(position);
				// Set before FoodThread starts; the thread reads the field when it builds its
				// request.
				foodid=api.formatId(edi.getFoodid());
				LoadDialog.show(mycontext);
				new Thread(new FoodThread()).start();
				
			}
		});
		// This is the adapter the ListView keeps; it replaces the one set right after inflation.
		view.setAdapter(eventListViewAdapter);
		ll.addView(view);
		
		Utils.setListViewHeightBasedOnChildren(view);
		
		return view;
	}
	
	/**
	 * Always shows now_food, whatever tabindex holds. Before the adapter is built, it copies the
	 * event's tag onto every item, so each item carries it when the adapter reads it.
	 */
	private View setGridView(LinearLayout ll){
		ll.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		GridView view= (GridView) inflater.inflate(R.layout.event_gridview, null);
		final List<EventDetailItem> items=eventDetail.getNow_food();
		//设置tag
		for (int i=0;i<items.size();i++){
			items.get(i).setTag(eventDetail.getTag());
		}
		eventGridViewAdapter=new EventGridViewAdapter(mycontext, items, this);
		view.setAdapter(eventGridViewAdapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				EventDetailItem edi=items.get(position);
				// Same hand-off as the list tap: foodid is set before FoodThread reads it.
				foodid=api.formatId(edi.getFoodid());
				LoadDialog.show(mycontext);
				new Thread(new FoodThread()).start();
				
			}
		});
		ll.addView(view);
		
		Utils.setGridViewHeightBasedOnChildren2(view);
		
		return view;
	}
	
	
	/**
	 * Parses etime as yyyy-MM-dd HH:mm:ss in the device's default time zone and counts down to it.
	 * If parsing throws, date keeps the time taken just before, so distTime is zero or less and
	 * the ended text 已结束 is returned.
	 */
	private String gettimertext(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=new Date();
		try {
			date=sdf.parse(eventDetail.getEtime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long endTime=date.getTime();
		long currentTime = new Date().getTime();
		long distTime=endTime-currentTime;
		
		if(distTime<=0){
			return "已结束";
		}else{
			// Splits the remaining milliseconds with integer division. For example, 90061000 ms is
			// 90061 s, which gives 1 day, then (90061-86400)/3600 = 1 hour, then 61/60 = 1 minute
			// and 1 second. The text is 还剩1天1时1分1秒.
			long day=distTime/1000/86400;
			long hour=(distTime/1000-86400*day)/3600;
			long minutes=(distTime/1000-86400*day-3600*hour)/60;
			long seconds=(distTime/1000-86400*day-3600*hour-60*minutes);
			String ret="还剩";
			// The day part appears only when at least one whole day remains. Hours, minutes and
			// seconds always appear, even when zero.
			if(day>0){
				ret+=day+"天";
			}
			ret+=hour+"时";
			ret+=minutes+"分";
			ret+=seconds+"秒";
			return ret;
		}
		
	}
	
	
	/**
	 * Runs on the main thread. As in ActivityEvent, a what 0 failure toasts once, and the catch
	 * toasts only for what 1.
	 */
	Handler FoodHandler = new Handler() {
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
					// The reply's data is stored as a map in the DataCenter singleton before
					// DishesDetialActivity is started, so it is in place when that screen opens.
					DataCenter.getInstance().setDishmap((Map)cr.getData());
					
					Intent intent = new Intent(mycontext, DishesDetialActivity.class);
					mycontext.startActivity(intent);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (msg.what != 0) {
					toast(getString(R.string.internet_fault));
				}
			}
		}
	};
	/**
	 * Sends the raw foodinfo.php reply with what 1, or the internet_fault text with what 0 for any
	 * exception, to FoodHandler.
	 */
	class FoodThread implements Runnable {

		@Override
		public void run() {
			try {
				String method="foodinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("foodid", foodid);
				
				String ret=api.CallApi(method,params);
				
				Message message = new Message();
				message.what=1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FoodHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getResources().getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FoodHandler.sendMessage(message);
			}

		}
	};


	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		// Cancelling the timer first stops new ticks. Removing queued what 1 messages afterwards
		// means no tick posted before the cancel can update the destroyed screen.
		if(timer!=null){
			timer.cancel();
		}
		Timehandler.removeMessages(1);
		super.onDestroy();
	}
	
	
}
