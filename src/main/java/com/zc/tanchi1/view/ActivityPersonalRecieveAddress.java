/*
 * Shows the signed-in member's delivery addresses in a list and opens the add or edit screen from
 * it. Each onResume empties the list, shows a loading dialog and starts addressMemberThread, which
 * calls "memberaddress.php" with the session fields, a page size of 20 and pageNum. The reply
 * string goes through recieveAddressResultHandler on the main thread. There it is parsed into
 * Address objects, shared through DataCenter, converted into AddressEditList rows and shown.
 * goodseslist and addresslist are parallel by index, and a row's click handler reads both at the
 * index stored in the view tag.
 */
package com.zc.tanchi1.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.AddressEditList;
import com.zc.tanchi1.emtity.ListPage;
import com.zc.tanchi1.emtity.ReceiveAddressListAdapter;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 收货地址列表
 */
public class ActivityPersonalRecieveAddress extends MyBaseActivity {
	/**
	 * Set to this in onCreate; the worker thread reaches the handler through it.
	 */
	ActivityPersonalRecieveAddress mycontext;
	private ReceiveAddressListAdapter adapter_goods;
	ListPage listPage=new ListPage();
	/**
	 * Adapter data. onResume clears it and each successful reply replaces its contents, so it
	 * holds only the rows of the latest reply.
	 */
	ArrayList<AddressEditList> goodseslist=new ArrayList<AddressEditList>();
	
	/**
	 * Rebuilt on every list conversion in the same order as the rows, so index i here and in
	 * goodseslist is the same address.
	 */
	ArrayList<Address> addresslist=new ArrayList<Address>();
	
	/**
	 * Sent as the "page" parameter; this class only ever sets it to 1, so each request asks for
	 * the first 20 addresses.
	 */
	private int pageNum=1;
	
	String receive_dish_detail;
	Object detail;
	
	TextView tv_no_record;
	
	private ListView mPullRefreshListView;
	
	
	/**
	 * Holds the most recently created screen; onDestroy clears it only if it still points at the
	 * instance being destroyed.
	 */
	public static ActivityPersonalRecieveAddress apra ;
	
	public static MyBaseActivity getInstance(){
		return getInstance_2();
	}
	
	/**
	 * Returns the live screen, or creates one with new when none exists; such an object has not
	 * run onCreate, so its views and adapter are null.
	 */
	public static ActivityPersonalRecieveAddress getInstance_2(){
		if(apra==null){
			apra=new ActivityPersonalRecieveAddress();
		}
		return  apra ;	
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mycontext=this;
		apra=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_recieve_goods_list);

		pageNum=1;
		mPullRefreshListView = (ListView) findViewById(R.id.goods_listview);
		tv_no_record= (TextView)findViewById(R.id.tv_no_record);
		tv_no_record.setVisibility(View.GONE);
		// The adapter must exist before onResume runs, because onResume calls
		// adapter_goods.notifyDataSetChanged.
		initGoodsAdapter();
		
		
		mPullRefreshListView.setAdapter(adapter_goods);
		
	}
	
	
	/**
	 * 会员地址列表(一次20条)
	 */
	public void requestAddress(){
		// Every call starts a new thread; the handler clears the rows before adding each reply, so
		// overlapping replies do not duplicate rows.
		new Thread(new addressMemberThread()).start();
	}
	
	
	private void initGoodsAdapter() {
		adapter_goods=new ReceiveAddressListAdapter(this, goodseslist);
		adapter_goods.notifyDataSetChanged();
		
	}
	
	
	/**
	 * 添加地址
	 * @param v
	 */
	public void handle_add_address(View v){
		ChangeActivityFunc.enter_activity_slide(this,
				ActivityPersonalAddAddress.class);
	}
	
	
	/**
	 * 跳到编辑地址
	 * @param v
	 */
	public void handle_receive_address(View v){
		Bundle bu=new Bundle();
		
		// The tag must be an Integer row index valid in both lists, otherwise the cast or get
		// throws.
		bu.putSerializable("DATA", goodseslist.get((Integer) v.getTag()));
		bu.putSerializable("DATA2", addresslist.get((Integer) v.getTag()));
		
		ChangeActivityFunc.enter_activity_slide(this,
				ActivityPersonalModifyAddress.class,bu);
	}
	
	
	/**
	 * 将地址列表转换为编辑用的地址列表
	 */
	private ArrayList<AddressEditList> recieveAddress_readXML(List<Address> list){
		
		// One row per Address, in order; for example three addresses give three rows and a
		// three-entry addresslist, and an empty list gives two empty lists.
		ArrayList<AddressEditList> addList=new ArrayList<AddressEditList>();
		addresslist=new ArrayList<Address>();
		for(int i=0;i<list.size();i++){
			AddressEditList addressEditList=new AddressEditList();
			Address address=list.get(i);
			addressEditList.setAddr_id(address.getId());
			addressEditList.setAddress(address.getAddress());
			addressEditList.setConsignee(address.getLinker());
			addressEditList.setPhone_mob(address.getMobile());
			addressEditList.setRegion_name(address.getArea());
			addressEditList.setIsdef(address.getIsdef());
			addList.add(addressEditList);
			addresslist.add(address);
		}
		return addList;
		
	}
	
	
	
	
	/**
	 * 解析XML
	 * @param inStream
	 * @return
	 */
	private ArrayList<AddressEditList> recieveAddress_readXML(InputStream inStream) {
		// Each <data> start tag begins a new row, child tags fill its fields through nextText, and
		// the matching end tag appends it; child tags seen before any <data> fill the initial row.
		ArrayList<AddressEditList> addList = new ArrayList<AddressEditList>();
		AddressEditList addlist_temp = new AddressEditList();

		// 数据解析 --pull解析
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
			// getEventType() 取得当前的事件发生类型
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 判断为文档开始
					parser.getName();
					break;
				case XmlPullParser.START_TAG:
					// 判断为节点开始
					String name = parser.getName(); // 得到的是节点名称
					if (name.equalsIgnoreCase("data")) {
						addlist_temp = new AddressEditList();
					}
				
					if (name.equalsIgnoreCase("addr_id")) {
						addlist_temp.setAddr_id(parser.nextText());
					}
					if (name.equalsIgnoreCase("user_id")) {
						addlist_temp.setUser_id(parser.nextText());
					}
					
					if (name.equalsIgnoreCase("consignee")) {
						addlist_temp.setConsignee(parser.nextText());
					}
					if (name.equalsIgnoreCase("region_id")) {
						addlist_temp.setRegion_id(parser.nextText());
					}
					if (name.equalsIgnoreCase("region_name")) {
						addlist_temp.setRegion_name(parser.nextText());
					}
					if (name.equalsIgnoreCase("address")) {
						
						addlist_temp.setAddress(parser.nextText());
					}
					if (name.equalsIgnoreCase("zipcode")) {
						addlist_temp.setZipcode(parser.nextText());
					}
					if (name.equalsIgnoreCase("phone_tel")) {
						addlist_temp.setPhone_tel(parser.nextText());
					}
					if (name.equalsIgnoreCase("phone_mob")) {
						addlist_temp.setPhone_mob(parser.nextText());
					}
					
					
					break;
				case XmlPullParser.END_TAG:
					// 判断为节点结束
					if (parser.getName().equalsIgnoreCase("data")
							&& addlist_temp != null) {
						addList.add(addlist_temp);
					}
					break;
				}
				// 重新得到一个事件
				eventType = parser.next();
			}
			// 工作完成后关闭流
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or read failure returns null rather than a partial list, so callers must
			// check for null.
			addList = null; 
		}
		return addList;
	}
	
	
	@Override
	public void onResume(){
		pageNum = 1;
		// Stale rows and the empty label are cleared before the request so the old list does not
		// show while loading.
		goodseslist.clear();
		adapter_goods.notifyDataSetChanged();
		tv_no_record.setVisibility(View.GONE);
		// The handler dismisses this dialog first on every message, fault or reply.
		LoadDialog.show(mycontext);
		requestAddress();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (apra == this)
			apra = null;
		super.onDestroy();
	}
	
	/**
	 * 地址信息列表线程
	 */
	class addressMemberThread implements Runnable{
		public void run() {
			
			get_uuid=new DeviceUuidFactory(mycontext);
			try {
				
				String method="memberaddress.php";	
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("pagesize", "20");
				// pageNum is read on the worker thread when the request is built.
				params.put("page", String.valueOf(pageNum));
				String ret=api.CallApi(method, params);

				/*** 通過Handler更新UI ***/
				Message message = new Message();
				message.what = RECIEVE_ADDRESS_SUCCESS;// 标志是哪个线程传数据
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// The raw reply travels as a Bundle string; parsing happens only in the handler on
				// the main thread.
				mycontext.recieveAddressResultHandler.sendMessage(message);// 发送message信息
				// sendmessage:立即发送信息
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = RECIEVE_ADDRESS_INTERNET_FAULT;// 标志是哪个线程传数据
				Bundle bu = new Bundle();
				// On any exception the handler gets the fault code and a user-facing message
				// instead of a reply.
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.recieveAddressResultHandler.sendMessage(message);// 发送message信息

			}
		}
			
	}
	
	/**
	 * Any what other than RECIEVE_ADDRESS_INTERNET_FAULT is treated as a server reply by the
	 * handler.
	 */
	private final int RECIEVE_ADDRESS_SUCCESS = 0x1001;
	private final int RECIEVE_ADDRESS_ERROR = 0x1002;
	private final int RECIEVE_ADDRESS_INTERNET_FAULT = 0x1003;
	
	
	@SuppressWarnings("unused")
	Handler recieveAddressResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();// 返回数据，进度条消失
				
				if (msg.what == RECIEVE_ADDRESS_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));

				} else {
					
					String getdata=msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// Success is the literal string "true"; any other value shows the server's
					// message and leaves the current rows unchanged.
					if(cr.getSuccess().equals("true")){
						
						String data=msg.getData().getString("MESSAGE_DATA");
						
						Type type = new TypeToken<List<Address>>(){}.getType();
						List<Address> list = cr.getDataFromJson(type);
						// The parsed list is also stored in DataCenter so other screens can use
						// the same addresses.
						DataCenter.getInstance().setAdresslist(list);
					
						goodseslist.clear();
						goodseslist.addAll(recieveAddress_readXML(list));	
						adapter_goods.setData(goodseslist);
						adapter_goods.notifyDataSetChanged();
						
						tv_no_record.setVisibility(View.GONE);
						// An empty but successful reply shows the "no record" label over the empty
						// list.
						if (goodseslist.size() <= 0) {
							tv_no_record.setVisibility(View.VISIBLE);
						}
						
					}
					else{
						toast(cr.getMessage());						
					}
					
					super.handleMessage(msg);

				}
			} catch (Exception e) {
				// A null or malformed reply only prints the stack trace; the dialog is already
				// gone because dismiss runs first.
				e.printStackTrace();
			}
		}
		
	};
	
}
