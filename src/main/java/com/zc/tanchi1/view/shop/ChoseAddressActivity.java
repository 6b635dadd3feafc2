/*
 * Shows the signed-in member's saved addresses in a list and lets the user pick one, add one, or
 * open one for editing. The activity asks for the first page of addresses in onCreate and again in
 * onResume. Each request runs on a worker thread that calls the memberaddress.php API and posts
 * the raw reply, or a network-fault text, to recieveAddressResultHandler. The handler parses the
 * JSON into Address objects, stores them in DataCenter, installs a fresh ChoseAddressListAdapter,
 * and fills goodseslist and addresslist in matching order. The static caa holds the live instance
 * so the adapter can finish this screen after a pick.
 */
package com.zc.tanchi1.view.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.AddressEditList;
import com.zc.tanchi1.emtity.ListPage;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.ActivityPersonalAddAddress;
import com.zc.tanchi1.view.ActivityPersonalModifyAddress;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ChoseAddressActivity extends MyBaseActivity {
	static public ChoseAddressActivity caa;
	ChoseAddressActivity mycontext;
	private ChoseAddressListAdapter adapter_goods;
	ListPage listPage = new ListPage();
	String receive_dish_detail;
	public static MyBaseActivity getInstance() {
		return getOrCreateInstance();
	}

	/**
	 * Returns the instance stored by onCreate; when none is stored, it creates a new object,
	 * stores it, and returns it.
	 */
	public static ChoseAddressActivity getOrCreateInstance() {
		if (ChoseAddressActivity.caa == null) {
			ChoseAddressActivity.caa = new ChoseAddressActivity();
		}
		return ChoseAddressActivity.caa;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mycontext = this;
		// Registers this activity as the shared instance before anything else, so the adapter's
		// click handler finishes this screen.
		caa = this;

		requestAddress();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choseaddress);
		
		this.pageNum = 1;
		mPullRefreshListView = (ListView) this
				.findViewById(R.id.goods_listview);
		
		tv_no_record=(TextView) this.findViewById(R.id.tv_no_record);
		tv_no_record.setVisibility(View.GONE);
		
		// adapter_goods is normally still null here; the handler sets a new adapter on each
		// successful reply.
		mPullRefreshListView.setAdapter(adapter_goods);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position,
                   long id) {
               Bundle bu=new Bundle();
               // Both lists are indexed by the same row position; they are filled in the same
               // order from one reply.
               bu.putSerializable("DATA", goodseslist.get(position));
               bu.putSerializable("DATA2", list.get(position));
               ChangeActivityFunc.enter_activity_slide(ChoseAddressActivity.this, ActivityPersonalModifyAddress.class, bu);
           }
       });

	}

    public void requestAddress() {

		new Thread(new addressMemberThread()).start();
	}

	
	public void handle_add_address(View v) {
       
		ChangeActivityFunc
				.enter_activity_slide(this, ActivityPersonalAddAddress.class);

	}
	public void handle_receive_address(View v) {
        Bundle bu=new Bundle();
        // The clicked view's tag must hold the row position as an Integer, or the cast throws; the
        // same index selects the converted entry and the raw Address.
        bu.putSerializable("DATA", goodseslist.get((Integer) v.getTag()));
        bu.putSerializable("DATA2", addresslist.get((Integer)v.getTag()));
		ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalModifyAddress.class,bu);

	}


	/**
	 * Worker that fetches one page of addresses off the UI thread; it only sends messages and
	 * never touches views.
	 */
	class addressMemberThread implements Runnable {

		@Override
		public void run() {

			// The object is discarded; only its construction with this context runs.
			new DeviceUuidFactory(mycontext);

			try {
				String method = "memberaddress.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("pagesize","20");
				// pageNum is reset to 1 in onCreate and onResume, so this asks for the first page
				// of up to 20 addresses.
				params.put("page", String.valueOf(pageNum));

				String ret = api.CallApi(method, params);
				Message message = new Message();
				// The reply is tagged as success even if the server reports an error; the handler
				// decides by the success flag inside the JSON.
				message.what = RECIEVE_ADDRESS_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.recieveAddressResultHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();

				Message message = new Message();
				message.what = ChoseAddressActivity.this.RECIEVE_ADDRESS_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						ChoseAddressActivity.this.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.recieveAddressResultHandler.sendMessage(message);
			}
		}
	}
	//接受地址结果
	private ArrayList<AddressEditList> recieveAddress_readXML(List<Address> list) {
		ArrayList<AddressEditList> addList = new ArrayList<AddressEditList>();
        addresslist=new ArrayList<Address>();
		   for(int i=0;i<list.size();i++){
			   AddressEditList addressEdit=new AddressEditList();
			   Address address=list.get(i);
			   addressEdit.setAddr_id(address.getId());
			   addressEdit.setAddress(address.getAddress());
			   addressEdit.setConsignee(address.getLinker());
			   addressEdit.setPhone_mob(address.getMobile());
			   addressEdit.setRegion_name(address.getArea());
			   addList.add(addressEdit);
			   addresslist.add(address);
		   }
		   return addList;
	}

	// 接受地址结果
	private ArrayList<AddressEditList> recieveAddress_readXML(
			InputStream inStream) {

		ArrayList<AddressEditList> addList = new ArrayList<AddressEditList>();
		AddressEditList addlist_temp = new AddressEditList();
		// XML解析器
		XmlPullParser parser = android.util.Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
			// 类型
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					String startDoc = parser.getName();

					break;
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					if (startTag.equalsIgnoreCase("data")) {
						// 取出数据
						addlist_temp = new AddressEditList();
					}
					if (startTag.equalsIgnoreCase("addr_id")) {
						// 取出数据
						addlist_temp.setAddr_id(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("user_id")) {
						// 取出数据
						addlist_temp.setUser_id(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("consignee")) {
						// 取出数据
						addlist_temp.setConsignee(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("region_id")) {
						// 取出数据
						addlist_temp.setRegion_id(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("region_name")) {
						// 取出数据
						addlist_temp.setRegion_name(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("address")) {
						// 取出数据
						addlist_temp.setAddress(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("zipcode")) {
						// 取出数据
						addlist_temp.setZipcode(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("phone_tel")) {
						// 取出数据
						addlist_temp.setPhone_tel(parser.nextText());
					}
					if (startTag.equalsIgnoreCase("phone_mob")) {
						// 取出数据
						addlist_temp.setPhone_mob(parser.nextText());
					}
					
					break;
				case XmlPullParser.END_TAG:
					// data标签解析完毕，添加到list中去
					String name = parser.getName();
					if (name.equalsIgnoreCase("data") && addlist_temp != null) {
						addList.add(addlist_temp);

					}

					break;

				}
				eventType = parser.next();
			}

			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			addList = null;
		}
		return addList;

	}
	private ListView mPullRefreshListView;
	/**
	 * Message codes shared by the worker thread and the handler.
	 */
	private final int RECIEVE_ADDRESS_SUCCESS = 0x1001;
	private final int RECIEVE_ADDRESS_ERROR = 0x1002;
	private final int RECIEVE_ADDRESS_INTERNET_FAULT = 0x1003;

	ArrayList<AddressEditList> goodseslist = new ArrayList<AddressEditList>();
	
	
	private int pageNum = 1;
	TextView tv_no_record;
	//显示地址
	Handler recieveAddressResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
			// Dismissed first, so the loading dialog closes on every outcome, including a later
			// parse failure.
			LoadDialog.dismiss();

			if (msg.what == RECIEVE_ADDRESS_INTERNET_FAULT) {
				toast(msg.getData().getString("MESSAGE_DATA"));
			} else {

				// 显示结果
				String getdata = msg.getData().getString("MESSAGE_DATA");
				final CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
			// The server signals success with the string "true". Any other value takes the else
			// branch, which still stores the parsed data in DataCenter but leaves the list as it
			// was.
			if(cr.getSuccess().equals("true")){			
				final String successmsg = msg.getData().getString(
						"MESSAGE_DATA");
				 Type type = new TypeToken<List<Address>>(){}.getType();
				  list = cr.getDataFromJson(type);
				  DataCenter.getInstance().setAdresslist(list);
				adapter_goods = new ChoseAddressListAdapter(ChoseAddressActivity.this, list);
				mPullRefreshListView.setAdapter(adapter_goods);
				
				
				
					// goodseslist is appended to, not replaced; onResume clears it before each
					// request.
					goodseslist.addAll(recieveAddress_readXML(list));
				adapter_goods.notifyDataSetChanged();

				 
				tv_no_record.setVisibility(View.GONE);

				// Shows the empty-state text when the reply held no addresses, for example an
				// empty data array.
				if (goodseslist.size() <= 0) {
					tv_no_record.setVisibility(View.VISIBLE);
				}

				}else{
					 Type type = new TypeToken<List<Address>>(){}.getType();
					 list = cr.getDataFromJson(type);
					 DataCenter.getInstance().setAdresslist(list);
					
				}

				super.handleMessage(msg);
			}
			}catch(Exception exp)
			{
				exp.printStackTrace();
			}

		}
	};

	ArrayList<Address> addresslist=new ArrayList<Address>();

	List<Address> addresslistd = new ArrayList<Address>();

    List<Address> list;

	Object detail;

	@Override
	public void onResume() {

        // Returning from the add or edit screens lands here, so the list is reloaded from page 1
        // with the loading dialog shown.
        this.pageNum = 1;
		goodseslist.clear();

		LoadDialog.show(this.mycontext);

		requestAddress();

		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points to this object, so a newer instance
		// is not unregistered by an older one's destroy.
		if (caa == this) {
			caa = null;
		}

	}

	 
}
