package com.zc.tanchi1.view.friendzone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengRegistrar;
import com.zc.tanchi1.DB.ContactDao;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.AddressBook;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.ContactModel;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.mine.MySpaceActivity;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：通讯录好友页面
 * 
 */
public class ActivityFriendzoneAddressBook extends MyBaseActivity {
	/******************************************* 参数定义区 *******************************************/
	ActivityFriendzoneAddressBook mycontext = this;
	FriendAddressBookAdapter friendAddressBookAdapter;
	private List<User> itemList2;
	private ListView lv_post, lv_list;
	private Button bn_cancel;
	private View view_split_title;
	private LinearLayout ll_addrequest, ll_search;
	private RelativeLayout rl_search, rl_top;
	private TextView textview_title, tv_friend_count;
	private EditText search_view;
	private ArrayList<AddressBook> itemList;
	private List<AddressBook> listhavent, listhad;
	private List<ContactModel> contactList;
	private RequestQueue mQueue;
	private String device_token;
	private static ArrayList<ContactModel> arr = new ArrayList<>();
	List<ContactModel> addlist = new ArrayList<>();
	List<ContactModel> updtelist = new ArrayList<>();
	/**
	 * Skips the reload on the first onResume, which comes straight after onCreate.
	 */
	boolean isFirst = true;
	String bookcount = "0";
	String keyword = "";
	boolean isFollowAll = false;
	String userid, itemid;

	/******************************************* 底层函数重写区 *******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_friendzone_add);
		itemList = new ArrayList<AddressBook>();
		Bundle bu = this.getIntent().getExtras();
		if (bu != null) {
			// "DATA" is expected to hold an ArrayList of AddressBook; if it is missing, an empty
			// list is used. bookcount counts these passed entries, not the phone's contacts.
			itemList = (ArrayList<AddressBook>) bu.getSerializable("DATA");
			if (itemList == null)
				itemList = new ArrayList<AddressBook>();

			bookcount = itemList.size() + "";
		}
		// This reads the phone's contacts on the main thread. Every contact is listed, with
		// registered ones first.
		ArrayList<AddressBook> list = GetNewList(itemList);
		friendAddressBookAdapter = new FriendAddressBookAdapter(mycontext,
				list, this);
		itemList2 = new ArrayList<User>();
		findview();
		initview();
		// the phone's contacts not sent yet go to the server first; the list reloads after
		DataCenter.getInstance().setAc(this);
		device_token = UmengRegistrar.getRegistrationId(this);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		new GetDataTask1().execute();
	}

	/******************************************* 控件类函数定义区 *******************************************/

	private void findview() {
		tv_friend_count = (TextView) findViewById(R.id.tv_friend_count);
		textview_title = (TextView) findViewById(R.id.tv_title);
		lv_post = (ListView) findViewById(R.id.lv_post);
		lv_list = (ListView) findViewById(R.id.lv_list);
		bn_cancel = (Button) findViewById(R.id.bn_cancel);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		view_split_title = findViewById(R.id.view_split_title);
		ll_addrequest = (LinearLayout) findViewById(R.id.ll_addrequest);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		search_view = (EditText) findViewById(R.id.search_view);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
	}

	// 初始化显示
	private void initview() {
		textview_title.setText("通讯录朋友");
		ll_search.setVisibility(View.GONE);
		bn_cancel.setVisibility(View.GONE);
		ll_addrequest.setVisibility(View.VISIBLE);
		lv_post.setAdapter(friendAddressBookAdapter);
		friendAddressBookAdapter.notifyDataSetChanged();
		tv_friend_count.setText("共" + bookcount + "通讯录好友");
		search_view
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean issearch = false;
						// A request starts only for non-empty text together with the search action
						// or Enter. Returning false leaves every other action to the editor. The
						// emptiness check is on untrimmed text, so input of only spaces sends an
						// empty keyword.
						if (!search_view.getText().toString().equals("")
								&& (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))) {
							keyword = search_view.getText().toString().trim();
							isFollowAll = false;
							LoadDialog.show(mycontext);
							// The search runs through FriendBookThread using the keyword, not
							// through SearchThread.
							new Thread(new FriendBookThread()).start();
							issearch = true;
						}
						return issearch;
					}

				});
		lv_post.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row of the shown list.
				AddressBook item = (AddressBook) parent.getItemAtPosition(position);
				// 跳转好友个人界面
				userid = api.formatId(item.getMid());
				itemid = api.formatId(item.getId());
				LoadDialog.show(mycontext);
				// MySpaceThread reads the userid and itemid fields, so they are set before the
				// thread starts.
				new Thread(new MySpaceThread()).start();

			}
		});

	}

	// 关注全部通讯录用户
	public void handle_followall(View v) {
		// isFollowAll must be set before the thread starts, so that the request carries
		// action=all_follow instead of keyword.
		isFollowAll = true;
		new Thread(new FriendBookThread()).start();
	}

	public void handle_cancel(View v) {
		ll_addrequest.setVisibility(View.VISIBLE);
		rl_top.setVisibility(View.VISIBLE);
		view_split_title.setVisibility(View.VISIBLE);
		ll_search.setVisibility(View.GONE);
		bn_cancel.setVisibility(View.GONE);
		InputMethodManager inputManager = (InputMethodManager) search_view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(search_view.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 首次不刷新
		if (isFirst) {
			isFirst = false;
		} else {
			// Later resumes, such as coming back from a friend's space, reload the list using the
			// last keyword.
			new Thread(new FriendBookThread()).start();
		}

	}

	/******************************************* 线程定义区 *******************************************/
	// 搜索结果
	Handler SearchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// 网络错误
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				// 回应状态
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<List<User>>() {
					}.getType();
					List<User> userlist = (List<User>) cr.getDataFromJson(type);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (ConstantGloble.isdebug) {
					if (e != null) {
						String errstring = e.getMessage();
					}
				}
			}

		}
	};
	
	// 关注更新界面

	Handler FriendBookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// 网络错误
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				// 回应状态
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A follow-all reply is not displayed. The flag is cleared first, so the follow-up
				// request fetches the list by keyword.
				if (isFollowAll) {
					isFollowAll = false;
					new Thread(new FriendBookThread()).start();
				} else {
					// Code 40007 is handled like success, and its data must also carry a
					// "booklist" entry.
					if (cr.getSuccess().equals("true")
							|| cr.getCode().equals("40007")) {
						@SuppressWarnings("unchecked")
						Map<String, Object> mm = (Map<String, Object>) cr
								.getData();
						Type type = new TypeToken<ArrayList<AddressBook>>() {
						}.getType();
						ArrayList<AddressBook> booklist = (ArrayList<AddressBook>) cr
								.getDataFromJson(type, mm.get("booklist"));
						// 合并通讯录与已注册用户，未注册用户在后
						ArrayList<AddressBook> list = GetNewList(booklist);
						bookcount = booklist.size() + "";
						tv_friend_count.setText("共" + bookcount + "通讯录好友");
						// 更新工作
						friendAddressBookAdapter.setItem(list);
						// Setting the adapter again redraws the list from the top.
						lv_post.setAdapter(friendAddressBookAdapter);
						friendAddressBookAdapter.notifyDataSetChanged();
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (ConstantGloble.isdebug) {
					if (e != null) {
						String errstring = e.getMessage();
						if (errstring != null)
							Log.d("debug", errstring);
					}
				}
			}
		}

	};

	class FriendBookThread implements Runnable {

		public void run() {

			try {
				String method = "addressbook_follow.php";
				// LinkedHashMap keeps the parameters in insertion order.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("devid", new DeviceUuidFactory(
						ActivityFriendzoneAddressBook.this)
						.getTZSMKDeviceUuidString());
				params.put("username", UserInstance.user_name);

				// Follow-all sends only the action. Otherwise the keyword is sent, which stays
				// empty until a search has run.
				if (isFollowAll)
					params.put("action", "all_follow");
				else
					params.put("keyword", keyword);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				Message message = new Message();
				// what 1 carries the server reply; what 0 carries the internet_fault text.
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendBookHandler.sendMessage(message);
			} catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendBookHandler.sendMessage(message);
			}

		}

	}
	Handler MySpaceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// 网络错误
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				// 回应状态
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// 40008 is checked before success, so its message is shown even when success is
				// "true".
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")
						|| cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					// The data must be a Gson LinkedTreeMap. Any other type throws
					// ClassCastException, which is caught below.
					bu.putSerializable("DATA",
							(LinkedTreeMap<String, Object>) cr.getData());

					ChangeActivityFunc.enter_activity_slide(
							ActivityFriendzoneAddressBook.this, MySpaceActivity.class, bu);
				} else if (cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA",
							(LinkedTreeMap<String, Object>) cr.getData());
					// 进入个人空间页面
					ChangeActivityFunc.enter_activity_slide(
							ActivityFriendzoneAddressBook.this, MySpaceActivity.class, bu);
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (ConstantGloble.isdebug) {
					if (e != null) {
						String errstring = e.getMessage();
						if (errstring != null)
							Log.d("debug", errstring);
					}
				}
			}
		}
	};

	class MySpaceThread implements Runnable {

		public void run() {
			try {

				String method = "friendzone_space.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// Session fields are sent only for a signed-in user, and user_id must not be null.
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("fmid", userid);
				// Only the first page of 20 entries is requested.
				params.put("page", "1");
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MySpaceHandler.sendMessage(message);

			} catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						mycontext.getString(R.string.internet_fault));
				message.setData(bu);
				MySpaceHandler.sendMessage(message);
			}
		}

	}

	class SearchThread implements Runnable {

		public void run() {
			try {
				String method = "friend_addrequest.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "search");
				// URLEncoder.encode(String) uses the platform default charset. search_view is read
				// here from the worker thread.
				params.put("mobile",
						URLEncoder.encode(search_view.getText()
								.toString().trim()));
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.SearchHandler.sendMessage(message);
			} catch (Exception ex) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.SearchHandler.sendMessage(message);
			}
		}

	}

	/**
	 * One ContactModel is made per phone-number row, so a contact with two numbers appears twice;
	 * rows come ordered by SORT_KEY_PRIMARY. Without READ_CONTACTS the query throws
	 * SecurityException, and the catch leaves contactList empty.
	 */
	public void readAllContacts() {
		contactList = new ArrayList<ContactModel>();
		final String[] PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, };
		Cursor phones = null;
		ContentResolver cr = getContentResolver();
		try {
			phones = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					PROJECTION, null, null,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			if (phones != null) {
				final int contactIdIndex = phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				final int displayNameIndex = phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				final int phoneIndex = phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

				while (phones.moveToNext()) {
					final ContactModel contact = new ContactModel();
					final String phoneString = phones.getString(phoneIndex);
					final String displayNameString = phones
							.getString(displayNameIndex);
					final String contactIdString = phones
							.getString(contactIdIndex);

					contact.setContactId(contactIdString);
					contact.setContactName(displayNameString);
					contact.setPhoneNumber(phoneString);
					contactList.add(contact);

				}
			}
		} catch (Exception e) {
			// 读取失败时保留已读到的联系人
		} finally {

			// The cursor is closed on every path, including a failed read.
			if (phones != null)
				phones.close();

		}
	}

	private void importContactChanges(List<ContactModel> list1,
			ArrayList<ContactModel> list2) {
		for (int j = 0; j < list2.size(); j++) {
			System.out.println(list2.get(j).getContactId()
					+ list2.get(j).getContactName());
		}
		for (int i = 0; i < list1.size(); i++) {
			if (ContactDao.getInstance().isExist(list1.get(i))) {
				for (int j = 0; j < list2.size(); j++) {
					if (list1.get(i).getContactId()
							.equals(list2.get(j).getContactId())
							&& !list1.get(i).getPhoneNumber()
									.equals(list2.get(j).getPhoneNumber())) {
						updtelist.add((list1.get(i)));
					}
				}
			} else {
				// add ,一次全部更新
				addlist.add(list1.get(i));
			}
		}
		if (updtelist != null && updtelist.size() > 0) {
			JSONArray json = new JSONArray();
			for (ContactModel cm : updtelist) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("rid", cm.getContactId());
					jo.put("name", cm.getContactName());
					jo.put("tel", cm.getPhoneNumber());
					json.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			postupdate("addressbook_import.php", json);
		}
		if (addlist != null && addlist.size() > 0) {
			JSONArray json = new JSONArray();
			for (ContactModel cm : addlist) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("rid", cm.getContactId());
					jo.put("name", cm.getContactName());
					jo.put("tel", cm.getPhoneNumber());
					json.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			postadd("addressbook_import.php", json);
		}

	}

	public void postupdate(final String method, final JSONArray json) {
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", response);
						try {
							LoadDialog.dismiss();
							CommonResponse cr = CommonResponse
									.getResponseFromJson(response);
							if (cr.getSuccess().equals("true")) {
								new Thread(new FriendBookThread()).start();
								for (int i = 0; i < updtelist.size(); i++) {
									DataCenter.getInstance().setAc(
											ActivityFriendzoneAddressBook.this);
									ContactDao.getInstance().updateContact(
											updtelist.get(i),
											updtelist.get(i).getContactId());
									Log.d("test1", "in+>>>>update");
								}
							}
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appkey", api.getAppKey(method));
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("devid", device_token);
				params.put("action", "import");
				params.put("mbookdata", json.toString());
				return params;
			}
		};
		mQueue.add(postRequest);
	}

	public void postadd(final String method, final JSONArray json) {
		String url = api.getBaseUrl() + method;
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response1324341", response);
						try {
							LoadDialog.dismiss();
							CommonResponse cr = CommonResponse
									.getResponseFromJson(response);
							if (cr.getSuccess().equals("true")) {
								new Thread(new FriendBookThread()).start();
								for (int i = 0; i < addlist.size(); i++) {
									DataCenter.getInstance().setAc(
											ActivityFriendzoneAddressBook.this);
									ContactDao.getInstance().addOneContact(
											addlist.get(i));
									Log.d("test1", "in+>>>>add");
								}
							}
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appkey", api.getAppKey(method));
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("devid", device_token);
				params.put("action", "import");
				params.put("bookdata", json.toString());
				return params;
			}
		};
		mQueue.add(postRequest);
	}

	private class GetDataTask1 extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			arr = ContactDao.getInstance().getAllContacts();
			importContactChanges(contactList, arr);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * 合并通讯录与已注册用户，未注册用户在后
	 * 
	 */
	public ArrayList<AddressBook> GetNewList(ArrayList<AddressBook> booklist) {
		ArrayList<AddressBook> list = new ArrayList<AddressBook>();
		listhad = new ArrayList<AddressBook>();
		listhavent = new ArrayList<AddressBook>();
		readAllContacts();
		// Contacts are read again on every call, so each refresh reflects the current phone book.
		for (int i = 0; i < contactList.size(); i++) {
			ContactModel cm = contactList.get(i);
			String name = cm.getContactName();
			AddressBook book = new AddressBook();
			book.setName(name);
			book.setNick(cm.getContactName());
			book.setTelphone(cm.getPhoneNumber());
			// An unmatched contact keeps state "0" and the phone number from the device.
			book.setState("0");
			boolean ishad = false;
			if (booklist != null) {
				for (int j = 0; j < booklist.size(); j++) {
					AddressBook ab = booklist.get(j);

					// Matching is by exact name against the contact's display name, and the first
					// server entry wins. Contacts sharing a name get the same entry. ab.getName()
					// must not be null.
					if (ab.getName().equals(name)) {
						ishad = true;
						book.setId(ab.getId());
						book.setMid(ab.getMid());
						book.setNick(ab.getNick());
						book.setFace(ab.getFace());
						book.setTelphone(ab.getTelphone());
						book.setState(ab.getState());
						book.setState_name(ab.getState_name());
						break;
					}
				}
			}
			if (ishad) {
				listhad.add(book);
			} else {
				listhavent.add(book);
			}
		}
		// Registered contacts come first, and each group keeps contact order. For example,
		// contacts A, B, C with server entries for C and A give A, C, B.
		list.addAll(listhad);
		list.addAll(listhavent);
		return list;
	}

}
