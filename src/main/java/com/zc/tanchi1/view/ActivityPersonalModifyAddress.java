/*
 * Lets the user edit or delete one saved delivery address, starting from the AddressEditList and
 * Address objects passed in the launching Intent. The form fields, the coordinates x and y, and
 * the address id aid are filled from those objects. They are filled again when the map picker
 * returns with request code 101. Saving and deleting each run a Runnable on a new thread that
 * posts to the memberaddress.php endpoint. Each thread sends its result as a Message to its own
 * Handler, which dismisses the loading dialog, shows a toast and closes the screen on success.
 */
package com.zc.tanchi1.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.District;
import com.zc.tanchi1.emtity.AddressEditList;
import com.zc.tanchi1.emtity.ListPage;
import com.zc.tanchi1.emtity.Region_taizhou;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Each background Runnable hands its result back through a Handler field. The Handlers are built
 * while the Activity is constructed, so handleMessage runs on the main thread.
 */
public class ActivityPersonalModifyAddress extends MyBaseActivity {

	/**
	 * Set in onCreate. The inner Runnables use it to reach the Handlers and as a Context.
	 */
	ActivityPersonalModifyAddress mycontext;
	EditText edittext_mobile,edittext_name,edittext_address;
	TextView tv_region;
	ListPage  listPage = new ListPage();
    AddressEditList goods = new AddressEditList();
    District district;
    final String TAIZHOU_ID="892";
    /**
     * Starts as TAIZHOU_ID, but onCreate and onActivityResult overwrite it with the region id from
     * the passed AddressEditList.
     */
    String region_id = TAIZHOU_ID;
    
	String region_string = "";
	Address address;
	
	boolean select_region = false;
	/**
	 * x holds the latitude and y the longitude, both parsed from Address. ModifyAddressThread
	 * sends them back as lat and lng respectively.
	 */
	double x = 0;
	double y = 0;
	/**
	 * Id of the address being edited. Both the delete and edit requests send it as aid.
	 */
	String aid = "";
	
	/**
	 * Only 0 or 1. ModifyAddressThread sends it unchanged as isdef, and handle_check toggles it
	 * along with the check image.
	 */
	private int checked = 1;// 是否默认
	private ImageView iv_check;
	
	ArrayList<Region_taizhou> region_1_list = new ArrayList<Region_taizhou>();
	ArrayList<Region_taizhou> region_2_list = new ArrayList<Region_taizhou>();
	
	
	/**
	 * These values match DELETE_* and MODIFY_*, but each Message is sent to one specific Handler,
	 * so the codes never meet in the same switch.
	 */
	private final int REGION_SUCCESS = 0x1001;
	private final int REGION_ERROR = 0x1002;
	private final int REGION_INTERNET_FAULT = 0x1003;
	/**
	 * Only REGION_INTERNET_FAULT shows a toast. Any other code, including REGION_SUCCESS, just
	 * dismisses the loading dialog opened in onCreate.
	 */
	Handler RegionResultHandler = new Handler(){
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch(msg.what){
			case REGION_INTERNET_FAULT:
				toast(msg.getData().getString("MESSAGE_DATA"));
				break;
			default:
				msg.getData().getString("MESSAGE_DATA");
				super.handleMessage(msg);
			}
		};
	};
	private final int REGION_TWO_SUCCESS = 0x1201;
	private final int REGION_TWO_ERROR = 0x1202;
	private final int REGION_TWO_INTERNET_FAULT = 0x1203;
	/**
	 * Same pattern as RegionResultHandler: dismiss the dialog, and toast only on
	 * REGION_TWO_INTERNET_FAULT.
	 */
	Handler RegionTwoResultHandler = new Handler(){
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch(msg.what){
			case REGION_TWO_INTERNET_FAULT:
				toast(msg.getData().getString("MESSAGE_DATA"));
				break;
			default:
				super.handleMessage(msg);
			}
		};
	};
	
	private final int DELETE_SUCCESS = 0x1001;
	private final int DELETE_ERROR = 0x1002;
	private final int DELETE_INTERNET_FAULT = 0x1003;
	/**
	 * Handles the server reply from DeleteAddressThread. If the JSON cannot be parsed, the raw
	 * reply string is shown as the toast.
	 */
	Handler DeleteResultHandler = new Handler(){
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch(msg.what){
			case DELETE_INTERNET_FAULT:
				toast(msg.getData().getString("MESSAGE_DATA"));
				break;
			default:
				try{
				String getdata = msg.getData().getString("MESSAGE_DATA");
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// The success flag is compared as the string "true". On a match the screen slides
				// closed and the return skips super.handleMessage.
				if(cr.getSuccess().equals("true")){
					toast("删除成功！");
					ChangeActivityFunc.exit_activity_slide(ActivityPersonalModifyAddress.this);
					return;
				}else{
					toast(cr.getMessage());
				}
				}catch(Exception e){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				super.handleMessage(msg);
			}
		};
	};
	

	private final int MODIFY_SUCCESS = 0x1001;
	private final int MODIFY_ERROR = 0x1002;
	private final int MODIFY_INTERNET_FAULT = 0x1003;
	/**
	 * Handles the reply from ModifyAddressThread. A successful edit toasts a confirmation and
	 * closes the screen.
	 */
	Handler ModifyResultHandler = new Handler(){
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch(msg.what){
			case MODIFY_INTERNET_FAULT:
				toast(msg.getData().getString("MESSAGE_DATA"));
				break;
			default:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					
				String responseString=msg.getData().getString("MESSAGE_DATA");
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					toast("您的修改已成功！");
					ChangeActivityFunc.exit_activity_slide(ActivityPersonalModifyAddress.this);
					return;
				}else{
					// On failure this shows the whole raw response rather than cr.getMessage(). An
					// exception while parsing is printed and also shows the raw response.
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				} catch (Exception e) {
					e.printStackTrace();
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				super.handleMessage(msg);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// Assigned before super.onCreate so the field is ready before anything else runs.
		mycontext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_address);
		
		
		edittext_mobile = (EditText)findViewById(R.id.edittext_mobile);
		edittext_name = (EditText)findViewById(R.id.edittext_name);
		edittext_address = (EditText)findViewById(R.id.edittext_address);
		tv_region = (TextView)findViewById(R.id.tv_region);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		// The Intent must carry "DATA" (AddressEditList) and "DATA2" (Address). If either is
		// missing, the casts or the following getters fail and onCreate throws.
		Bundle bu = getIntent().getExtras();
		goods = (AddressEditList)bu.getSerializable("DATA");
		address = (Address) bu.getSerializable("DATA2");
		
		// Lat and lng must be numeric strings, because Double.parseDouble throws on anything else,
		// including null.
		x = Double.parseDouble(address.getLat()); 
		y = Double.parseDouble(address.getLng());
		Log.d("x_y+1", new StringBuilder(String.valueOf(x)).append("-----------").append(y).toString());
		aid = address.getId();
		
		edittext_mobile.setText(goods.getPhone_mob());
		edittext_name.setText(goods.getConsignee());
		edittext_address.setText(goods.getAddress());
		tv_region.setText(goods.getRegion_name());
		region_id = goods.getRegion_id();
		region_string = goods.getRegion_name();
		
		// 默认设为不选中
		checked=0;
		iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));

		// checked was just forced to 0, so calling handle_check toggles it to 1 and shows the
		// checked image. For example, isdef "1" gives checked = 1, and the save request sends
		// isdef "1".
		if(api.formatId(address.getIsdef()).equals("1")){
			// 设置默认地址
			handle_check(null);
		}
		
		// The dialog stays up until QueryRegionThread posts to RegionResultHandler, which
		// dismisses it.
		LoadDialog.show(mycontext);
		Thread thread = new Thread(new QueryRegionThread());
		thread.start();
	}
	
	/**
	 * Builds a REGION_SUCCESS message with an empty Bundle, so the Handler receives no region
	 * data. Its visible effect is that the loading dialog closes.
	 */
	class QueryRegionThread implements Runnable{
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			
			try {
				Message message = new Message();
				message.what = REGION_SUCCESS;
				Bundle bu = new Bundle();
		
				message.setData(bu);
				mycontext.RegionResultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = REGION_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.RegionResultHandler.sendMessage(message);
			}
		}
		
	};
	/**
	 * Mirrors QueryRegionThread but posts to RegionTwoResultHandler with empty data on success.
	 */
	class QueryRegionTwoThread implements Runnable{
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			try {

				Message message = new Message();
				message.what = REGION_TWO_SUCCESS;
				Bundle bu = new Bundle();
		
				message.setData(bu);
				mycontext.RegionTwoResultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = REGION_TWO_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.RegionTwoResultHandler.sendMessage(message);
			}
		}
		
	};
	
	/**
	 * Pull-parses a region XML stream into Region_taizhou objects, one per data element, and
	 * closes the stream. It returns null instead of a partial list if any parsing or IO exception
	 * occurs.
	 */
	protected ArrayList<Region_taizhou> getRegion_readXML(InputStream inStream) { 
		ArrayList<Region_taizhou> regionList = new ArrayList<Region_taizhou>();
		// 解析xml 
		XmlPullParser parser = Xml.newPullParser();
		int eventType;
		Region_taizhou region;
		try { 
			parser.setInput(inStream, "UTF-8"); 
			eventType = parser.getEventType(); 
			region = new Region_taizhou();
			label:
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {  //一直读的文件直到文件的尾部
					case XmlPullParser.START_DOCUMENT://开始读文件
						String tt = parser.getName();  
						break;
					case XmlPullParser.START_TAG: //以起点标志开始
					{

						String name = parser.getName(); 
						// Each opening data tag starts a fresh object. Child tags seen before the
						// first data tag fill the placeholder made before the loop, which is never
						// added to the list.
						if (name.equalsIgnoreCase("data")) { 
							region=new Region_taizhou();
						}
						if (name.equalsIgnoreCase("region_id")) { 
							// nextText consumes the child's text and its end tag. The loop
							// therefore never sees END_TAG for region_id and the other children,
							// only for data. For example, data containing region_id 5 and
							// region_name A yields one object with id "5" and name "A".
							region.setRegion_id(parser.nextText());
						}
						if (name.equalsIgnoreCase("region_name")) { 
							region.setRegion_name(parser.nextText());
						}
						if (name.equalsIgnoreCase("parent_id")) { 
							region.setParent_id(parser.nextText());
						}
						if (name.equalsIgnoreCase("sort_order")) { 
							region.setSort_order(parser.nextText());
						}

						break;
					}
					case XmlPullParser.END_TAG://xml结束标记
					{
						String name = parser.getName(); 
						// The object is added only when its closing data tag is reached.
						if (name.equalsIgnoreCase("data")&&region!=null) { 
							regionList.add(region);
						}

						break;
					}
					case XmlPullParser.END_DOCUMENT:
					{
						break label;//跳出循环体
					}

				}
				eventType=parser.next();
			}
			inStream.close();
			
			return regionList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Opens the map picker with the current coordinates and both data objects. The picker's result
	 * returns through onActivityResult with request code 101.
	 */
	public void handle_region_select(View v)
	{
		DataCenter.getInstance().setMapback(false);
		// 已选市、区
		Bundle bundle = new Bundle();
		bundle.putDouble("x", x);
		bundle.putDouble("y", y);
		bundle.putSerializable("DATA", goods);
		bundle.putSerializable("DATA2", address);
		
		ChangeActivityFunc.enter_activity_slide_result(this, ActivityMerchantRegisterLocationModify.class, 101, bundle);
	}
	
	
	
	/**
	 * Flips checked between 1 and 0 and swaps the image to match. The View argument is ignored, so
	 * onCreate can call it with null.
	 */
	public void handle_check(View v)
	{
		// 点击选中按钮
		if(checked==1){
			checked=0;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		}else if(checked==0){
			checked=1;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_checked));
		}
		
	}
	
	public void handle_delete_address(View v){
		LoadDialog.show(mycontext);
		Thread thread = new Thread(new DeleteAddressThread());
		thread.start();
		
	}
	/**
	 * Checks the fields in the order mobile, name, address and toasts about the first empty one
	 * only. The region and coordinates are not checked.
	 */
	public void handle_save_address(View v){
		
		if(edittext_mobile.length()<=0){
			toast("对不起，手机号码为必填项！");
			return;
		}else if(edittext_name.length()<=0){
			toast("对不起，收货人为必填项！");
			return;
		}else if(edittext_address.length()<=0){
			toast("对不起，地址为必填项！");
			return;
		}
		LoadDialog.show(mycontext);
		Thread thread = new Thread(new ModifyAddressThread());
		thread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code 101 reply from handle_region_select is handled. A null Intent, for
		// example when the picker is cancelled, leaves the form unchanged.
		if(requestCode == 101 && data != null){
			
			Bundle bu = data.getExtras();
			if(bu != null){
				
				// Repeats onCreate's filling steps with the picker's data, so the same numeric lat
				// and lng rule applies.
				goods = (AddressEditList)bu.getSerializable("DATA");
				AddressEditList serializable = (AddressEditList)bu.getSerializable("DATA");
				address = (Address) bu.getSerializable("DATA2");
				
				x = Double.parseDouble(address.getLat());
				y = Double.parseDouble(address.getLng());
				Log.d("x_y", new StringBuilder(String.valueOf(x)).append("-----------").append(y).toString());
				aid = address.getId();
				
				edittext_mobile.setText(goods.getPhone_mob());
				edittext_name.setText(goods.getConsignee());
				edittext_address.setText(goods.getAddress());
				tv_region.setText(goods.getRegion_name());
				region_id = goods.getRegion_id();
				region_string = goods.getRegion_name();
				
				return;
			}
		}
		
	}	
	
	
	
	/**
	 * Sends a delete request for aid with the session credentials. Any thrown exception is
	 * reported as DELETE_INTERNET_FAULT with the internet_fault string instead of a server reply.
	 */
	class DeleteAddressThread implements Runnable{

		public void run() {
			get_uuid = new DeviceUuidFactory(ActivityPersonalModifyAddress.this);
					
			try {
				String method = "memberaddress.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "delete");
				params.put("aid", aid);
				// The reply is posted as DELETE_SUCCESS whatever it says. DeleteResultHandler
				// decides success by parsing it.
				String ret = api.CallApi(method, params);
								
					Message message = new Message();
					message.what = DELETE_SUCCESS;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", ret);
					message.setData(bu);
					mycontext.DeleteResultHandler.sendMessage(message);
				
				
				
			} catch (Exception e) {
				Message message = new Message();
				message.what = DELETE_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.DeleteResultHandler.sendMessage(message); 
			}
		}
		
	}
	/**
	 * Sends the form fields, coordinates, default flag and aid as an edit action. An exception
	 * becomes MODIFY_INTERNET_FAULT; otherwise the raw reply goes to ModifyResultHandler.
	 */
	class ModifyAddressThread implements Runnable{

		public void run() {
			try {
				String method = "memberaddress.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "edit");
				params.put("linker", edittext_name.getText().toString());
				params.put("mobile", edittext_mobile.getText().toString());
				// The province, city and county ids come from the Address object, not from the
				// form. They change only when the picker returns a new Address.
				params.put("postpid", address.getPostpid());
				params.put("postcid", address.getPostcid());
				params.put("postctid", address.getPostctid());
				params.put("posttid", "0");
				params.put("area", tv_region.getText().toString());
				params.put("address", edittext_address.getText().toString());
				params.put("labelid", "0");
				// Longitude is y and latitude is x, matching how onCreate parsed them.
				params.put("lng", String.valueOf(y));
				params.put("lat", String.valueOf(x));
				params.put("isdef", new StringBuilder(String.valueOf(checked)).toString());
				params.put("aid", aid);
				String ret = api.CallApi(method, params);
				// Logs the class name, endpoint and raw reply, separated by tabs.
				Log.d("debug", new StringBuilder(String.valueOf(this.getClass().getName())).append("\t").append(method).append("\t").append(ret).toString());		
				
				Message message = new Message();
				message.what = MODIFY_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.ModifyResultHandler.sendMessage(message);
				
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = MODIFY_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.ModifyResultHandler.sendMessage(message); 
			}
		}
		
	}
	
}
