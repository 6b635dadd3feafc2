/*
 * Screen for publishing a post: the photos in DataCenter's feed list are shown in one horizontal
 * grid, and the labels the user can toggle, at most six, in another. Three background Runnables
 * call the server and pass the raw responses to SendHandler by message code. UseLableThread fills
 * the label grid at start. LableThread fetches the full label list and opens LableActivity
 * (request 1300), whose result replaces the selection. SendMoodThread uploads compressed photos,
 * tag marks and label ids; the send button fills labstr, mtlabstr, microBmList and markJson before
 * starting it, and a successful post closes this and two camera screens.
 */
package com.zc.tanchi1.v2.view;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.view.camera.FeedItem;
import com.zc.tanchi1.v2.view.camera.MultiImageSelectorActivity;
import com.zc.tanchi1.v2.view.camera.PhotoProcessActivity;
import com.zc.tanchi1.v2.view.post.PostMainActivity;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.DragGridView;
import com.zc.tanchi1.widgets.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class RelaeseActivity extends MyBaseActivity implements View.OnClickListener{

	/**
	 * Horizontal grid of labels backed by mylist; setUsegridadpter rebuilds its sizing and
	 * adapter.
	 */
	private GridView gd;
	/**
	 * Horizontal grid of the photos in list.
	 */
	private DragGridView dg;
	private Button butsend;
	private UseLableAdapter useadapter;
	private EditText ettitle,etcontent;
	/**
	 * Photos to publish, taken from DataCenter; each FeedItem carries a bitmap and optional tags.
	 */
	private ArrayList<FeedItem> list;
	private ArrayList<Map<String,Object>> mylist;
	/**
	 * Positions in mylist shown as selected; the same list object is handed to UseLableAdapter, so
	 * changes show after notifyDataSetChanged.
	 */
	private ArrayList<Integer> checklist;
	/**
	 * Compressed copies of the feed bitmaps, rebuilt on each send and uploaded as photo[].
	 */
	private ArrayList<Bitmap> microBmList;

	private ArrayList<Map<String,Object>> marklist2 = new ArrayList<Map<String,Object>>();
	/**
	 * One list of tag maps per photo, in photo order; serialised into markJson.
	 */
	ArrayList<ArrayList<Map<String,Object>>> marklist1 = new ArrayList<ArrayList<Map<String,Object>>>();
	private LinkedHashMap<String, ArrayList<Bitmap>> bitmaps = new LinkedHashMap<String, ArrayList<Bitmap>>();
	private String markJson = "";
	/**
	 * Message codes for SendHandler; they only need to differ from each other.
	 */
	private final int SEND_MOOD_SUCCESS = 628771;
	private final int Lable_SUCCESS = 159737891;
	private final int UseLable_SUCCESS = 159738265;
	private final int INTERNET_FAULT=159384100;
	private RelativeLayout relable;
	
	/**
	 * Label ids chosen for the post; numeric ones are sent as labelid, the rest as cuslabel.
	 */
	private ArrayList<String> lableidList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_release);
		checklist = new ArrayList<Integer>();
		lableidList = new ArrayList<String>();
		// The reply is handled on the UI thread, so it cannot run before onCreate has finished and
		// gd has been looked up.
		new Thread(new UseLableThread()).start();
		list = DataCenter.getInstance().getFeeds();  
		// 压缩图片
		microBmList = new ArrayList<Bitmap>();
		initview();
		initdata();
	}

	
	/**
	 * Sizes gd so every label sits in one row of 120 dp columns plus 4 dp each; e.g. 3 labels at
	 * density 2 give a width of 744 px and columns of 240 px. A new adapter and click listener are
	 * attached on each call.
	 */
	protected void setUsegridadpter() {
		int size = mylist.size();
		  int length = 120;
		  DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  float density = dm.density;
		  int gridviewWidth = (int) (size * (length + 4) * density);
		  int itemWidth = (int) (length * density);
		   
		   
		  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.FILL_PARENT);
		   
		  gd.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		  gd.setColumnWidth(itemWidth); // 设置列表项宽
		  gd.setHorizontalSpacing(2); // 设置列表项水平间距
		   
		  gd.setStretchMode(GridView.NO_STRETCH);
		  gd.setNumColumns(size); // 设置列数量=列表集合数
		   
		  useadapter = new UseLableAdapter(this, mylist,checklist);
		  gd.setAdapter(useadapter);
		  gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Ids are stored formatted by api.formatId, or raw when that returns null, and
				// onActivityResult may store either form, so removal compares both.
				String id = api.formatId(""+mylist.get(position).get("id"));
				String rawId = ""+mylist.get(position).get("id");
				if (checklist.contains(position)) {
					for (int i = 0; i < checklist.size(); i++) {
						if (position == checklist.get(i)) {
							// remove with an int drops by index, which is why the loop first finds
							// the index holding position.
							checklist.remove(i);
							for (int j = 0; j < lableidList.size(); j++) {
								if (id.equals(lableidList.get(j)) || rawId.equals(lableidList.get(j))) {
									lableidList.remove(j);
								}
							}
							
						}
					}

				} else {
					// Caps the selection at six ids; a seventh tap only shows a toast.
					if(lableidList != null && lableidList.size() >= 6){
						toast("最多选6个标签");
						return;
					}
					if (id != null) {
						lableidList.add(id);
					}else {
						lableidList.add(rawId);
					}
					
					checklist.add(position);
				}
				useadapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * Same single-row sizing as setUsegridadpter for the photo grid, with 70 dp columns and 5 dp
	 * spacing; e.g. 4 photos at density 1.5 give a width of 444 px and 105 px columns.
	 */
	private void initdata() {
		  int size = list.size();
		  int length = 70;
		  DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  float density = dm.density;
		  int gridviewWidth = (int) (size * (length + 4) * density);
		  int itemWidth = (int) (length * density);
		   
		   
		  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.FILL_PARENT);
		   
		  dg.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		  dg.setColumnWidth(itemWidth); // 设置列表项宽
		  dg.setHorizontalSpacing(5); // 设置列表项水平间距
		   
		  dg.setStretchMode(GridView.NO_STRETCH);
		  dg.setNumColumns(size); // 设置列数量=列表集合数
		   
		  GridViewAdapter adapter = new GridViewAdapter(this, list);
		  dg.setAdapter(adapter);
	}


	private void initview() {
		gd = (GridView) findViewById(R.id.gdview);
		dg = (DragGridView) findViewById(R.id.dishtype);
		butsend = (Button) findViewById(R.id.btn_send);
		butsend.setOnClickListener(this);
		ettitle = (EditText) findViewById(R.id.etbt);
		etcontent = (EditText) findViewById(R.id.et_content);
		relable = (RelativeLayout) findViewById(R.id.lable);
		relable.setOnClickListener(this);
	}

	
	/**
	 * Comma-joined numeric and non-numeric label ids, written by onClick before SendMoodThread
	 * reads them.
	 */
	String labstr = "" ,mtlabstr ="";


	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Resets the strings and lists so repeated presses don't append to the previous
			// attempt's data.
			labstr = "" ;mtlabstr ="";
			microBmList.clear();
			marklist1.clear();
			for (int i = 0; i < lableidList.size(); i++) {
				String id = lableidList.get(i);
				// Splits ids by isNumeric; e.g. ["12", "spicy", "7"] yields labstr "12,7" and
				// mtlabstr "spicy" once the trailing commas are cut.
				if (isNumeric(id)) {
					labstr +=id+",";
				}else {
					mtlabstr +=id+",";
				}
				
			}
			
			if (!labstr.equals("")) {
				labstr = labstr.substring(0,labstr.length()-1);
			}
			if (!mtlabstr.equals("")) {
				mtlabstr = mtlabstr.substring(0,mtlabstr.length()-1);
			}
			
			// Compresses each photo and collects its tags as posx/posy/content strings; a photo
			// without tags gets an empty list, so marks stay aligned with photos by index.
			for (int i = 0; i < list.size(); i++) {
				microBmList.add(Utils.compressImage(list.get(i).getBitmap()));
				FeedItem feed = list.get(i);
				if (feed.getLbs() != null && feed.getLbs().size() > 0) {
					ArrayList<Map<String,Object>> mlist = new ArrayList<Map<String,Object>>();
					for (int j = 0; j < feed.getLbs().size(); j++) {
						Map<String,Object> map= new HashMap<String, Object>();
						double x = feed.getLbs().get(j).getTagInfo().getX();
						double y = feed.getLbs().get(j).getTagInfo().getY();
						String content = feed.getLbs().get(j).getTagInfo().getName();
						map.put("posx", ""+x);
						map.put("posy", ""+y);
						map.put("content", ""+content);
						mlist.add(map);
					}
					marklist1.add(mlist);
				}else {
					ArrayList<Map<String,Object>> mlist = new ArrayList<Map<String,Object>>();
					marklist1.add(mlist);
				}
			
			}
			// Built here, before the thread starts, so SendMoodThread only reads markJson, labstr and
			// mtlabstr.
			markJson = "";
			Gson gson = new Gson();
			markJson = gson.toJson(marklist1);
			// Empty or blank text stops the send with a toast; the photos have already been
			// compressed by then.
			if (etcontent.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入文字描述", 800).show();
			}else {
				// The dialog stays up until SendHandler receives SEND_MOOD_SUCCESS or
				// INTERNET_FAULT.
				LoadDialog.show(this);
				new Thread(new SendMoodThread()).start();
			}
			
			break;

		case R.id.lable:
			// Fetches the full label list; LableActivity is opened from the handler once it
			// arrives.
			new Thread(new LableThread()).start();
			break;
		default:
			break;
		}
	}
	private ArrayList<String> lablist;

	/**
	 * Handles the LableActivity result (request 1300): the returned ids replace the selection, and
	 * if DataCenter holds a nonempty new label list, the grid is rebuilt from it with every item
	 * marked selected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1300 == requestCode && data!=null) {
			labstr = "" ;mtlabstr ="";
			lablist = data.getStringArrayListExtra("select_result");
			lableidList.clear();
			lableidList.addAll(lablist);
			if (DataCenter.getInstance().getNewuselist() != null && DataCenter.getInstance().getNewuselist().size() > 0) {
				if (mylist != null && mylist.size() > 0) {
					mylist.clear();
				}
				if (mylist == null) {
					mylist = new ArrayList<Map<String,Object>>();
				}
				if (checklist != null && checklist.size() > 0) {
					checklist.clear();
				}
			 mylist.addAll(DataCenter.getInstance().getNewuselist());
			 for (int i = 0; i < mylist.size(); i++) {
			checklist.add(i);
			}
			setUsegridadpter();
			}

		}
	}
	
	
	/**
	 * Matches digits only; the pattern also matches an empty string, so an empty id counts as
	 * numeric.
	 */
	public boolean isNumeric(String str){  
	       Pattern pattern = Pattern.compile("[0-9]*");  
	       Matcher isNum = pattern.matcher(str);  
	       if( !isNum.matches() ){  
	           return false;  
	       }  
	       return true;  
	 }

	/**
	 * Created when the activity is constructed, so messages from the worker threads are handled on
	 * the UI thread, where views and other activities can be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler SendHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MOOD_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// On success, asks PostMainActivity to refresh when it exists, then closes
					// this screen and the photo processing and image selector screens.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						if (PostMainActivity.getInstance_2() != null)
							PostMainActivity.getInstance_2().refreshUI();
						finish();
						PhotoProcessActivity.getinstance().finish();
						MultiImageSelectorActivity.getinstance().finish();
					} else {
						LoadDialog.dismiss();
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss();
					Toast.makeText(RelaeseActivity.this, getString(R.string.internet_fault), 1000).show();
				}
				
				break;
				
			case Lable_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						// Stores the labels in DataCenter for LableActivity; type "1" plus lablist
						// tells it which ids are already chosen, and "0" means none.
						ArrayList<Map<String, Object>> list=(ArrayList<Map<String, Object>>) cr.getData();
						DataCenter.getInstance().setLablist(list);
						Intent labintent = new Intent(RelaeseActivity.this, LableActivity.class);
						if (lableidList != null && lableidList.size()>0) {
							labintent.putExtra("type", "1");
							labintent.putStringArrayListExtra("lablist", lableidList);
						}else {
							labintent.putExtra("type", "0");
						}
						startActivityForResult(labintent, 1300);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UseLable_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						// Replaces mylist with the server's labels and rebuilds the grid;
						// checklist is left as it is.
						mylist=(ArrayList<Map<String, Object>>) cr.getData();
						setUsegridadpter();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent by any worker on exception; the bundle carries the text to show.
			case INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(RelaeseActivity.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Uploads the post to friendzone_post.php with the session, fixed classid 3 and groupid 1, the
	 * text, markJson, the label ids and DataCenter's location, plus the compressed photos as
	 * multipart photo[].
	 */
	class SendMoodThread implements Runnable {
		@Override
		public void run() {
			try {
				
				String method = "friendzone_post.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("classid", "3");
				params.put("groupid", "1");
				// Title and label fields are only sent when non-empty.
				if (!ettitle.getText().toString().equals("")) {
					params.put("title", ettitle.getText().toString().trim());
				}
				params.put("content", etcontent.getText().toString().trim());
				params.put("mark",markJson);
				if (!labstr.equals("")) {
					params.put("labelid", labstr);
				}
				if (!mtlabstr.equals("")) {
					params.put("cuslabel", mtlabstr);
				}
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				
				bitmaps.put("photo[]", microBmList);
				// Any exception in this block, including one from the call, is reported as
				// INTERNET_FAULT instead of SEND_MOOD_SUCCESS.
				String ret = api.CallApiMutiBitmap(method, params, bitmaps);
				Log.d("result", ret + "");
				Message message = new Message();
				message.what = SEND_MOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SendHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				SendHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Fetches all labels from friendzone_label.php for the label picker.
	 */
	class LableThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "friendzone_label.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
		
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("result", ret + "");
				}
				Message message = new Message();
				message.what = Lable_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SendHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				SendHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Same endpoint as LableThread but with action=post, giving the labels shown in this screen's
	 * grid.
	 */
	class UseLableThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "friendzone_label.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "post");
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("result", ret + "");
				}
				Message message = new Message();
				message.what = UseLable_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SendHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				SendHandler.sendMessage(message);
			}
		}
	}

	
}
