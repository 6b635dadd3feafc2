/*
 * Runs a search screen for posts or users, with a local history of keywords kept in a SQLite
 * "records" table through the helper. Typing filters that history; pressing Enter or tapping a
 * history row saves a new keyword and starts FicSearchThread on a worker thread. Each worker
 * thread posts its raw reply to MyHandler, which runs on the main thread. A search reply replaces
 * either the post list or the user list, both in DataCenter and on screen. Tapping a result reads
 * its id from DataCenter into a shared field, then starts a detail or space fetch whose reply
 * opens the matching activity.
 */
package com.zc.tanchi1.v2.view.calssfication;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.zc.tanchi1.DB.RecordSQLiteOpenHelper;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.v2.view.mine.MySpaceActivity;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.v2.widgets.MyListView;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FicationSearchActivity extends MyBaseActivity  {
	private EditText et_search;
	private TextView tv_clear;
	private TextView tv_tip;
	/**
	 * History list, bound to the cursor adapter that queryData rebuilds each time it runs.
	 */
	ListView listView;
	private LinearLayout lluser;
	private LinearLayout llpost;
	/**
	 * Post results; each row's position indexes DataCenter's post list.
	 */
	private MyListView listView1;
	/**
	 * User results; each row's position indexes DataCenter's fans list.
	 */
	private MyListView listView2;
    /**
     * Current history adapter; queryData reads its cursor before replacing it, so that cursor can
     * be closed.
     */
    private BaseAdapter adapter;
	private SQLiteDatabase db;
	private LinearLayout llstory;
	private LinearLayout llpostanduser;
	private TextView tvpost_and_user;
    private Spinner sp;
    private HotAdapter hotadapter;
    private HotMenAdapter hotmenadapter;
    /**
     * Built at field initialisation with the activity as its context; every history read and write
     * goes through it.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);
    /**
     * itemid, typeid and mid are written by the list click handlers just before a worker thread
     * starts, and that thread reads them.
     */
    protected String itemid="";
	protected String typeid="";
	protected String mid="";
	private PopupWindow  popupWindow;
	/**
	 * 1 for posts and 2 for users; FicSearchThread sets it before posting its message, and the
	 * handler reads it to pick which list to fill.
	 */
	private int wayid;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fication_search);

		// Views must be looked up before initdata and the listeners below use them.
		initView();

		initdata();

		tv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Deletes every record, then queryData("") rebinds the history list to an empty
				// cursor, which closes the old one.
				deleteData();
				queryData("");
				et_search.setText("");
				llstory.setVisibility(View.GONE);
			}
		});

		et_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter searches, so one key press starts one request;
				// returning false below leaves the event to the EditText's own handling.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					//隐藏键盘

					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					// The trimmed keyword is stored only if no record matches it exactly, so the
					// history holds no duplicates.
					boolean hasData = hasData(et_search.getText().toString().trim());
					if(!hasData){
						insertData(et_search.getText().toString().trim());
						// Reloads the full history so the new keyword appears first, since rows
						// are ordered by id descending.
						queryData("");
					}
					llstory.setVisibility(View.GONE);

					// The loading dialog is shown before the thread starts; the handler dismisses
					// it when the reply arrives.
					LoadDialog.show(FicationSearchActivity.this);
					new Thread(new FicSearchThread()).start();
				}
				return false;
			}
		});
		
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty or blank box hides the history; any other text filters it as a
				// substring through queryData.
				if(s.toString().trim().length()==0){
					tv_tip.setText("历史记录");
					llstory.setVisibility(View.GONE);
				}else{
					tv_tip.setText("搜索结果");
					queryData(et_search.getText().toString());
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The keyword is read from the row's text view rather than from the cursor.
				TextView textView= (TextView) view.findViewById(R.id.history_name);
				String name=textView.getText().toString();
				et_search.setText("");
				et_search.setText(name);
				// setText above fires afterTextChanged, which calls queryData and may show the
				// history again, so it is hidden after the text is set.
				llstory.setVisibility(View.GONE);

				LoadDialog.show(FicationSearchActivity.this);
				new Thread(new FicSearchThread()).start();
			}
		});
	}

	private void initdata() {
		hotadapter = new HotAdapter(this, DataCenter.getInstance().getPostlist());
		listView1.setAdapter(hotadapter);
		hotmenadapter = new HotMenAdapter(this, DataCenter.getInstance().getFanslist());
		listView2.setAdapter(hotmenadapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// The position indexes DataCenter's list, which matches this adapter because the
				// search handler stores the same list in both.
				itemid = api.formatId("" + DataCenter.getInstance().getPostlist().get(position).get("id"));
				typeid = api.formatId("" + DataCenter.getInstance().getPostlist().get(position).get("typeid"));
				LoadDialog.show(FicationSearchActivity.this);
				new Thread(new PostDetailThread()).start();
			}
		});

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				mid = api.formatId("" + DataCenter.getInstance().getFanslist().get(position).get("id"));
				LoadDialog.show(FicationSearchActivity.this);
				new Thread(new MySpaceThread()).start();
			}
		});
	}


	/**
	 * Opens the database, inserts the keyword as a new row and closes it on every call.
	 */
	private void insertData(String tempName) {
		db = helper.getWritableDatabase();
		db.execSQL("insert into records(name) values(?)", new Object[] { tempName });
		db.close();
	}
	
	/**
	 * The LIKE pattern wraps the text in %, so "ab" becomes "%ab%" and matches "cab"; an empty
	 * string matches every row, and any % or _ typed by the user acts as a wildcard. The id column
	 * is aliased to _id because CursorAdapter requires that column.
	 */
	private void queryData(String tempName) {
		Cursor oldCursor = adapter instanceof CursorAdapter ? ((CursorAdapter) adapter).getCursor() : null;
		Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ",
                new String[] { "%" + tempName + "%" });
        adapter = new SimpleCursorAdapter(this, R.layout.search_history_item, cursor,
                new String[] { "name" }, new int[] { R.id.history_name }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The old cursor is closed only after the list has been given the new adapter, so the list
        // is never bound to a closed cursor.
        if (oldCursor != null && !oldCursor.isClosed()) {
        	oldCursor.close();
        }
        // The history panel is shown only when at least one record matches.
        if(cursor!=null&&cursor.getCount()>0){
        	llstory.setVisibility(View.VISIBLE);
        }else{
        	llstory.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Exact match on the name; moveToNext returns true when the query gives at least one row.
	 */
	private boolean hasData(String tempName) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select id as _id,name from records where name =?", new String[] { tempName });
		//判断是否有下一个
		boolean found = cursor.moveToNext();
		cursor.close();
		return found;
	}
	
	/**
	 * Removes all rows from the records table.
	 */
	private void deleteData() {
		db = helper.getWritableDatabase();
		db.execSQL("delete from records");
		db.close();
	}

	private void initView() {
		llstory = (LinearLayout) findViewById(R.id.llstory);
		llpostanduser = (LinearLayout) findViewById(R.id.ll);
		llpost = (LinearLayout) findViewById(R.id.llpost);
		lluser = (LinearLayout) findViewById(R.id.lluser);
		tvpost_and_user = (TextView) findViewById(R.id.tv1);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		listView = (ListView) findViewById(R.id.listView);
		listView1 = (MyListView) findViewById(R.id.listView1);
		listView2 = (MyListView) findViewById(R.id.listView2);
		tv_clear = (TextView) findViewById(R.id.tv_clear);

		// Tapping the type area opens the posts/users chooser.
		llpostanduser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPopWindow();
			}
		});
	}

	/**
	 * Builds a new popup, 90dp wide, every time it is opened, and drops it below the title bar.
	 */
	private void  initPopWindow(){
		View popView = LayoutInflater.from(this).inflate(R.layout.post_user_popup, null);
		int popupWidth = Utils.dip2px(FicationSearchActivity.this, 90);
		Utils.dip2px(FicationSearchActivity.this, 10);
		Utils.dip2px(FicationSearchActivity.this, -70);
		popupWindow = new PopupWindow(popView,popupWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		//使其聚集
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimUp);
		TextView tv_post=(TextView) popView.findViewById(R.id.tv_add);
		TextView tv_user=(TextView) popView.findViewById(R.id.tv_kit);
		popView.findViewById(R.id.v1);
		tv_post.setText("帖子");
		tv_user.setText("用户");

		popupWindow.showAsDropDown(findViewById(R.id.title_bar));

		// A touch on the popup's root view dismisses it and clears the field.
		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		// The choice is kept only as the label's text; FicSearchThread compares that text with
		// "帖子" to choose wayid.
		tv_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tvpost_and_user.setText("帖子");
				popupWindow.dismiss();
			}
		});
		tv_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tvpost_and_user.setText("用户");
				popupWindow.dismiss();
			}
		});
	}


	class FicSearchThread implements Runnable {

		@Override
		public void run() {

			try {
				String method = "circle_search.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "search");
				if (tvpost_and_user.getText().toString().equals("帖子")) {
					wayid=1;
				} else {
					wayid=2;
				}
				params.put("keyword", et_search.getText().toString().trim());
				params.put("pagesize", String.valueOf(100));
				params.put("page", "1");
				params.put("wayid", wayid+"");
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", ret);
				Message message = new Message();
				message.what = SEARCH_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", MainTabActivity.getInstance()
						.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}

	}

	class MySpaceThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "friendzone_space.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}

				params.put("fmid", mid);
				params.put("page", "1");
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				Message message = new Message();
				message.what = SPACE_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						FicationSearchActivity.this.getString(R.string.internet_fault));
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}
	}

	// 获取帖子详情
	class PostDetailThread implements Runnable {

		@Override
		public void run() {

			try {

				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid + "");
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				}

				Message message = new Message();
				message.what = POST_DETIAL_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				MyHandler.sendMessage(message);

			} catch (Exception e) {

				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				MyHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Message codes used by the handler; they must differ from each other and from 0, which every
	 * thread uses for failure.
	 */
	private final int POST_DETIAL_SUCCESS=9439241;
	/**空间数据获取成功 ***/
	private final int SPACE_SUCCESS = 151208249;
	private final int SEARCH_SUCCESS=1094257016;


	/**
	 * Created during activity construction on the main thread, so every message is handled on the
	 * UI thread, where views can be changed.
	 */
	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case POST_DETIAL_SUCCESS:
					try {
						LoadDialog.dismiss();
						String getdata = msg.getData().getString("MESSAGE_DATA");
						CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
						// The post map is stored in DataCenter before PostDetailV2Activity is
						// started.
						if (cr.getSuccess().equals("true")) {
							Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
							DataCenter.getInstance().setPostMap(friendMap);
							ChangeActivityFunc.enter_activity_slide(FicationSearchActivity.this,PostDetailV2Activity.class);

						} else {
							MyBaseActivity.getInstance().toast(cr.getMessage());
						}
					} catch (Exception e) {
						Log.e("debug", "post detail response", e);
						toast(getString(R.string.internet_fault));
					}
					break;
				case SPACE_SUCCESS:
					try {
						LoadDialog.dismiss();
						String getdata = msg.getData().getString("MESSAGE_DATA");
						CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
						// Code 40008 shows the server's message, and code 40007 opens the space
						// page just like a successful reply; the space data is passed in the
						// "DATA" extra.
						if (cr.getCode().equals("40008")) {
							toast(cr.getMessage());
						} else if (cr.getCode().equals("40007")) {
							Bundle bu = new Bundle();
							bu.putSerializable("DATA", (LinkedTreeMap) cr.getData());
							ChangeActivityFunc.enter_activity_slide(FicationSearchActivity.this,MySpaceActivity.class, bu);
						} else {
							if (cr.getSuccess().equals("true")) {
								Bundle bu = new Bundle();
								bu.putSerializable("DATA", (LinkedTreeMap) cr.getData());
								ChangeActivityFunc.enter_activity_slide(FicationSearchActivity.this,MySpaceActivity.class, bu);
							} else {
								toast(cr.getMessage());
							}
						}
					} catch (Exception e) {
						if (ConstantGloble.isdebug) {
							if (e != null) {
								if (e.getMessage() != null)
									Log.d("debug", e.getMessage());
							}
						}
						toast(getString(R.string.internet_fault));
					}
					break;
				// Shared failure path for all three threads; it closes the dialog and toasts the
				// text the thread supplied.
				case 0:
					LoadDialog.dismiss();
					Toast.makeText(MainTabActivity.getInstance(),msg.getData().getString("MESSAGE_DATA"), 1000).show();

					break;
				case SEARCH_SUCCESS:
					try {
						String getdata = msg.getData().getString("MESSAGE_DATA");
						CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

						// On success, wayid decides which panel is shown and which DataCenter list
						// is replaced, so later clicks on results index the new list.
						if (cr.getSuccess().equals("true")) {
							LoadDialog.dismiss();
							ArrayList<Map<String, Object>> list  = (ArrayList<Map<String, Object>>) cr.getData();
							if (wayid==1){
								llpost.setVisibility(View.VISIBLE);
								lluser.setVisibility(View.GONE);
								DataCenter.getInstance().setPostlist(list);
								hotadapter=new HotAdapter(FicationSearchActivity.this,list);
								listView1.setAdapter(hotadapter);

							}else{
								lluser.setVisibility(View.VISIBLE);
								llpost.setVisibility(View.GONE);
								DataCenter.getInstance().setFanslist(list);
								hotmenadapter = new HotMenAdapter(FicationSearchActivity.this, list);
								listView2.setAdapter(hotmenadapter);

							}
						}
						else if(cr.getSuccess().equals("false")){
							LoadDialog.dismiss();
							toast(cr.getMessage());
						}

					} catch (Exception e) {
						e.printStackTrace();
						LoadDialog.dismiss();
					}
					break;
			}
		}
	};

}
