/*
 * Android screen that collects a consignee's mobile number, name, street address and a region
 * chosen on a separate location screen, then posts them to the member-address endpoint as a new
 * address. onCreate fills fields from optional intent extras and starts QueryRegionThread, whose
 * handler only closes the loading dialog. handle_region_select opens the picker, and
 * onActivityResult stores the coordinates and the returned Address object. handle_save_address
 * validates the form before starting ModifyAddressThread, which calls the API off the UI thread.
 * ModifyResultHandler then parses the JSON reply on the main thread and closes the screen on
 * success.
 */
package com.zc.tanchi1.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.Region_taizhou;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

public class ActivityPersonalAddAddress extends MyBaseActivity {
	EditText edittext_mobile, edittext_name, edittext_address;
	ActivityPersonalAddAddress mycontext;
	TextView tv_region;
	final String TAIZHOU_ID = "892";
	String region_id;
	String region_string = "", city = "", district = "", township = "";
	/**
	 * x is sent to the server as latitude and y as longitude; both stay 0 until intent extras or a
	 * picker result supply them.
	 */
	double x = 0, y = 0;
	String province = "";
	private ImageView iv_check;
	/**
	 * Default-address flag, 0 or 1, flipped by handle_check and sent verbatim as isdef.
	 */
	private int checked;
	/**
	 * Set only from the picker result in onActivityResult; while it is null, saving is refused.
	 */
	private Address addressClass; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mycontext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_address);

		edittext_mobile = (EditText) findViewById(R.id.edittext_mobile);
		edittext_name = (EditText) findViewById(R.id.edittext_name);
		edittext_address = (EditText) findViewById(R.id.edittext_address);
		tv_region = (TextView) findViewById(R.id.tv_region);
		iv_check = (ImageView) findViewById(R.id.iv_check);

		region_id = TAIZHOU_ID; // 台州的region_id

		// Extras are optional; without them the coordinates stay 0 and the region and address
		// fields stay empty.
		Bundle bu = this.getIntent().getExtras();
		if (bu != null) {
			x = bu.getDouble("x");
			y = bu.getDouble("y");
			tv_region.setText(bu.getString("region"));
			edittext_address.setText(bu.getString("address"));
		}
		
		// Starting at 0 with the unchecked image keeps the flag and the picture in step for
		// handle_check.
		checked = 0;
		iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		
		// This dialog is closed by RegionResultHandler once QueryRegionThread posts its message.
		LoadDialog.show(mycontext);
		new Thread(new QueryRegionThread()).start();
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast appears. The region
	 * check matters because ModifyAddressThread dereferences addressClass without testing it.
	 */
	public void handle_save_address(View v) {
		if (edittext_mobile.length() <= 0) {
			this.toast("对不起，手机号码为必填项！");
		} else if (!Utils.isMobileNO(edittext_mobile.getText().toString())) {
			this.toast("请输入正确的手机号！");
		} else if (edittext_name.length() <= 0) {
			this.toast("对不起，收货人为必填项！");
		} else if (edittext_address.length() <= 0) {
			this.toast("对不起，地址为必填项！");
		} else if (addressClass == null) {
			this.toast("对不起，请先选择所在地区！");
		} else {
			LoadDialog.show(mycontext);
			new Thread(new ModifyAddressThread()).start();
		}
	}

	ArrayList<Region_taizhou> region_1_list = new ArrayList<Region_taizhou>();
	ArrayList<Region_taizhou> region_2_list = new ArrayList<Region_taizhou>();

	/**
	 * Each data start tag begins a fresh Region_taizhou, child tags fill it through nextText, and
	 * the data end tag appends it. For example, two data elements give a two-entry list. Any parse
	 * or I/O exception returns null rather than a partial list.
	 */
	protected ArrayList<Region_taizhou> getRegion_readXML(InputStream inStream) {
		ArrayList<Region_taizhou> regionList = new ArrayList<Region_taizhou>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			Region_taizhou region = new Region_taizhou();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equalsIgnoreCase("data")) {
						region = new Region_taizhou();
					}
					if (name.equalsIgnoreCase("region_id")) {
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
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("data")
							&& region != null) {
						regionList.add(region);
					}
					break;
				}
				eventType = parser.next();
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return regionList;
	}

	/**
	 * Toggles between 0 and 1 and swaps the drawable to match; the new value is what the save
	 * request sends.
	 */
	public void handle_check(View v) {
		if (checked == 1) {
			checked = 0;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		} else if (checked == 0) {
			checked = 1;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_checked));
		}
	}

	/**
	 * Opens the location picker with request code 100 and hands it the current coordinates.
	 */
	public void handle_region_select(View v) {
		Bundle bundle = new Bundle();
		bundle.putDouble("x", x);
		bundle.putDouble("y", y);
		ChangeActivityFunc.enter_activity_slide_result(this, ActivityMerchantRegisterLocation.class, 100, bundle);
	}
	
	/**
	 * Neither requestCode nor resultCode is checked, so any returned intent with extras overwrites
	 * the coordinates, the Address, the region text and the address text. A missing DATA entry
	 * sets addressClass back to null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bu = data.getExtras();
			if (bu != null) {
				x = bu.getDouble("x");
				y = bu.getDouble("y");
				addressClass = (Address) bu.getSerializable("DATA");
				tv_region.setText(bu.getString("region"));
				edittext_address.setText(bu.getString("address"));
			}
		}
	}

	/**
	 * These codes share the values 4097–4099 with the MODIFY codes, which works only because each
	 * set goes to its own handler.
	 */
	private final int REGION_SUCCESS = 4097;
	private final int REGION_ERROR = 4098;
	private final int REGION_INTERNET_FAULT = 4099;
	/**
	 * Created on the UI thread during field initialisation, so handleMessage runs on the main
	 * thread. It always closes the dialog, but only the fault case shows anything.
	 */
	Handler RegionResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch (msg.what) {
			case REGION_INTERNET_FAULT: {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				toast(getdata);
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	};

	class QueryRegionThread implements Runnable {

		@Override
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			try {
				// Posts REGION_SUCCESS with an empty bundle; the catch posts the internet_fault
				// string under MESSAGE_DATA instead.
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
				return;
			}
		}

	}

	private final int REGION_TWO_SUCCESS = 4609;
	private final int REGION_TWO_ERROR = 4610;
	private final int REGION_TWO_INTERNET_FAULT = 4611;
	Handler RegionTwoResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses the dialog for every message; only the fault code shows a toast.
			LoadDialog.dismiss();
			switch (msg.what) {
			case REGION_TWO_INTERNET_FAULT: {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				toast(getdata);
				break;
			}
			default: {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				super.handleMessage(msg);
			}
			}
		}
	};

	class QueryRegionTwoThread implements Runnable {

		@Override
		public void run() {
			get_uuid = new DeviceUuidFactory(mycontext);
			try {
				// Follows the same success and fault pattern as QueryRegionThread, but reports to
				// RegionTwoResultHandler.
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
				return;
			}
		}

	}

	private final int MODIFY_SUCCESS = 4097;
	private final int MODIFY_ERROR = 4098;
	private final int MODIFY_INTERNET_FAULT = 4099;
	Handler ModifyResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog shown by handle_save_address is closed here before the reply is
			// inspected.
			LoadDialog.dismiss();
			switch (msg.what) {
			case MODIFY_INTERNET_FAULT: {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				toast(getdata);
				break;
			}
			// Handles MODIFY_SUCCESS, whose MESSAGE_DATA holds the raw API response. Parse
			// failures are only logged, so the user stays on the form with no message.
			default: {
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// Only the exact string "true" counts as success. Any other value shows the
					// server's message and keeps the form open for another attempt.
					if(cr.getSuccess().equals("true")) {
						toast("添加收货人成功！");
						// Returns right after closing the screen, so the super call below runs
						// only on failure.
						ChangeActivityFunc.exit_activity_slide(ActivityPersonalAddAddress.this);
						return;
					} else {
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
			}
		}
	};

	class ModifyAddressThread implements Runnable {
		@Override
		public void run() {
			String getdata = "";
			String method = "memberaddress.php";
			get_uuid = new DeviceUuidFactory(ActivityPersonalAddAddress.this);

			try {
				// LinkedHashMap keeps the parameters in insertion order when they are handed to
				// CallApi.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "add");
				params.put("linker", edittext_name.getText().toString());
				params.put("mobile", edittext_mobile.getText().toString());
				// addressClass is set only in onActivityResult, so a region must be picked before
				// saving; handle_save_address asks for one when it is missing.
				params.put("postpid", addressClass.getPostpid());
				params.put("postcid", addressClass.getPostcid());
				params.put("postctid", addressClass.getPostctid());
				// Town id and label id are always sent as "0"; only the province, city and county
				// ids come from the picked Address.
				params.put("posttid", "0");
				params.put("area", tv_region.getText().toString());
				params.put("address", edittext_address.getText().toString());
				params.put("labelid", "0");
				params.put("lng", String.valueOf(y));
				params.put("lat", String.valueOf(x));
				// "1" asks the server to mark this address as default, "0" leaves it ordinary.
				params.put("isdef", "" + checked);
				getdata = api.CallApi(method, params);
			} catch (Exception e) {
				Message message = new Message();
				message.what = MODIFY_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				ModifyResultHandler.sendMessage(message);
				return;
			}

			// The response is passed on unparsed; ModifyResultHandler decides on the main thread
			// whether it means success.
			Message message = new Message();
			message.what = MODIFY_SUCCESS;
			Bundle bu = new Bundle();
			bu.putString("MESSAGE_DATA", getdata);
			message.setData(bu);
			ModifyResultHandler.sendMessage(message);
		}

	}
}
