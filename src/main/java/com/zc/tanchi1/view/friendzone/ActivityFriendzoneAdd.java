/*
 * Lists the users passed in with the starting Intent and lets the user look up other users by
 * mobile number on the same screen. Tapping the search field swaps the request view (top bar,
 * title divider, request list) for the search view and a cancel button, and handle_cancel swaps
 * them back. Search or Enter with non-empty text starts SearchThread on a worker thread. That
 * thread calls the friend_addrequest search endpoint and posts the raw reply, or an error text, to
 * SearchHandler. SearchHandler runs on the main thread, parses the reply and replaces the search
 * adapter's list.
 */
package com.zc.tanchi1.view.friendzone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityFriendzoneAdd extends MyBaseActivity {
	
	
	private ListView lv_post;
	private ListView lv_list;
	private Button bn_cancel;
	/**
	 * Users from the "DATA" extra, shown in lv_post through friendAddAdapter; it stays an empty
	 * list when the Intent has no extras.
	 */
	private List<User> itemList;
	/**
	 * Starts empty; each successful search hands a new list to fsa through setmList, so this
	 * original list is no longer what fsa shows.
	 */
	private List<User> searchList;
	private RelativeLayout rl_top;
	private View view_split_title;
	private LinearLayout ll_addrequest,ll_search;
	private EditText search_view;
	FriendAddAdapter friendAddAdapter;
	private FriendSearchAdapter fsa;
    /**
     * Outer-activity reference the worker thread uses to reach SearchHandler.
     */
    ActivityFriendzoneAdd mycontext= this;
    
    
   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friendzone_add);
		itemList=new ArrayList<User>();
		Bundle bu =this.getIntent().getExtras();
		if(null!=bu){
			itemList=(ArrayList<User>)bu.getSerializable("DATA");
		}
		
		// Both adapters are built before findview and initview because initview attaches them to
		// the list views.
		friendAddAdapter=new FriendAddAdapter(mycontext,itemList,this);
		searchList=new ArrayList<User>();
		fsa=new FriendSearchAdapter(mycontext,searchList,this);
		// findview must come first, since initview uses every view it looks up.
		findview();
		initview();
	}
	private void findview(){
		lv_post=(ListView)findViewById(R.id.lv_post);
		lv_list=(ListView)findViewById(R.id.lv_list);
		bn_cancel=(Button)findViewById(R.id.bn_cancel);
		rl_top=(RelativeLayout)findViewById(R.id.rl_top);
		view_split_title=(View)findViewById(R.id.view_split_title);
		ll_addrequest=(LinearLayout)findViewById(R.id.ll_addrequest);
		ll_search=(LinearLayout)findViewById(R.id.ll_search);
		search_view=(EditText)findViewById(R.id.search_view);
	}
	
	private void initview(){
		// Starting state is the request view; handle_cancel restores exactly this set of
		// visibilities.
		ll_addrequest.setVisibility(View.VISIBLE);
		rl_top.setVisibility(View.VISIBLE);
		view_split_title.setVisibility(View.VISIBLE);
		ll_search.setVisibility(View.GONE);
		bn_cancel.setVisibility(View.GONE);
		
		search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled=false;
				// With an empty field the listener returns false, so no request is sent and the
				// key event gets default handling.
				if(!search_view.getText().toString().equals("")){
					// Accepts either the keyboard's search action or a hardware Enter press; only
					// ACTION_DOWN counts, so the key-up of the same press does not start a second
					// search.
					if(actionId ==EditorInfo.IME_ACTION_SEARCH||(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)){
						new Thread(new SearchThread()).start();
						handled= true;
					}
				}
				return handled;
			}
			
		});
		// Tapping the field only switches to the search layout; nothing is sent until search or
		// Enter.
		search_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ll_addrequest.setVisibility(View.GONE);
				rl_top.setVisibility(View.GONE);
				view_split_title.setVisibility(View.GONE);
				ll_search.setVisibility(View.VISIBLE);
				bn_cancel.setVisibility(View.VISIBLE);
			}
		});
		
		
		lv_list.setAdapter(fsa);
		lv_post.setAdapter(friendAddAdapter);
		friendAddAdapter.notifyDataSetChanged();
		
		
		
	}
	
	public void handle_cancel(View v){
		
		ll_addrequest.setVisibility(View.VISIBLE);
		rl_top.setVisibility(View.VISIBLE);
		view_split_title.setVisibility(View.VISIBLE);
		ll_search.setVisibility(View.GONE);
		bn_cancel.setVisibility(View.GONE);
		
		// Hides the soft keyboard using the search field's window token, because the search view
		// it served is now hidden.
		InputMethodManager inputManager = (InputMethodManager)search_view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
		inputManager.hideSoftInputFromWindow(search_view.getWindowToken(), 0);
		
	}
	
	
	/**
	 * Runs the network call off the main thread; it reads search_view's text on that worker thread
	 * when it starts.
	 */
	class SearchThread implements Runnable{

		@Override
		public void run() {
			try
			{
				String method = "friend_addrequest.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "search");
				// The number is trimmed and then URL-encoded with the platform default charset, so
				// for example " +86 138 " is sent as "%2B86+138".
				params.put("mobile", URLEncoder.encode(search_view.getText().toString().trim()));
				String ret = api.CallApi(method, params);
				Message message = new Message();
				// what 1 carries the server reply and what 0 carries a ready-to-show error text;
				// SearchHandler branches on this value.
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.SearchHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				// Any exception from building or sending the request ends here and becomes a
				// what-0 message with the network-fault string.
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.SearchHandler.sendMessage(message);
			}
			
			
			
		}
		
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may update adapters and show toasts.
	 */
	Handler SearchHandler = new Handler()
    {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			try
			{
				// The loading dialog is dismissed for every reply, whether it succeeded or not.
				LoadDialog.dismiss();
				 String getdata = msg.getData().getString("MESSAGE_DATA");
				 // A failed request already carries its message, so it is shown and parsing is
				 // skipped.
				 if(msg.what==0){
					 toast(msg.getData().getString("MESSAGE_DATA"));
					 return;
				 }
				 CommonResponse cr  = CommonResponse.getResponseFromJson(getdata);
				 // Success is the string "true"; the TypeToken supplies the full List<User> type
				 // that generic erasure would otherwise lose during decoding.
				 if(cr.getSuccess().equals("true")){
					 	Type type = new TypeToken<List<User>>(){}.getType(); 
				    	List<User> users = (List<User>)cr.getDataFromJson(type);
				    	fsa.setmList(users);
				    	fsa.notifyDataSetChanged();
					}else{
						toast(cr.getMessage());
				}
			}
			catch (Exception e)
			{
				// Malformed JSON or a missing field lands here and is reported with the same
				// network-fault text.
				if(e!=null){
					toast(getString(R.string.internet_fault));
				}
			}
			
		}
    };
	
}
