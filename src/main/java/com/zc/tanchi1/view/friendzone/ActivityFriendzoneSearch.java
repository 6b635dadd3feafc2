/*
 * A search screen that looks up users by mobile number. On opening it focuses the search field and
 * shows the keyboard. Search or Enter starts SearchThread on a worker thread, which calls
 * friend_addrequest with action "search" and posts the reply to SearchHandler on the main thread.
 * There a successful User list replaces FriendSearchAdapter's data, and failures become toasts.
 * handle_apply opens the seller kitchen info screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerKitchenInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityFriendzoneSearch extends MyBaseActivity {
	
	private ListView lv_list;
	private TextView search_view;
	/**
	 * Empty list the adapter starts with; results arrive later through setmList.
	 */
	private List<User> itemList;
	private FriendSearchAdapter fsa;
    ActivityFriendzoneSearch mycontext= this;
    
    
   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friend_search);
		itemList=new ArrayList<User>();
		fsa=new FriendSearchAdapter(mycontext,itemList,this);
		findview();
		initview();
	}
	private void findview(){
		lv_list=(ListView)findViewById(R.id.lv_list);
		search_view=(TextView)findViewById(R.id.search_view);
	}
	
	private void initview(){
		//自动获取焦点并显示软键盘
		search_view.setFocusable(true);
		search_view.setFocusableInTouchMode(true);
		search_view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)search_view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
		inputManager.showSoftInput(search_view, 0);
		// The search action or Enter looks the number up, as on the add-friend screen.
		search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Unlike the add screen there is no empty-text check, so a blank field still sends
				// a request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					new Thread(new SearchThread()).start();
					return true;
				}
				return false;
			}
		});
		lv_list.setAdapter(fsa);
		
	}
	
	
	
	/**
	 * Opens ActivitySellerKitchenInfo with the slide-in transition.
	 */
	public void handle_apply(View v){
    	ChangeActivityFunc.enter_activity_slide(this, ActivitySellerKitchenInfo.class);
    }
	
	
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
				// The number is sent exactly as typed, neither trimmed nor URL-encoded, so " 138"
				// keeps its leading space.
				params.put("mobile", search_view.getText().toString());
				String ret = api.CallApi(method, params);
				Message message = new Message();
				// what 1 carries the server reply; what 0 (set below) carries the network-fault
				// text.
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.SearchHandler.sendMessage(message);
			}
			catch (Exception e)
			{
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
	 * Built on the main thread, so list updates and toasts happen on the UI thread.
	 */
	Handler SearchHandler = new Handler()
    {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			try
			{
				// The loading dialog is dismissed for every reply.
				LoadDialog.dismiss();
				 String getdata = msg.getData().getString("MESSAGE_DATA");
				 if(msg.what==0){
					 toast(msg.getData().getString("MESSAGE_DATA"));
				 }
				 CommonResponse cr  = CommonResponse.getResponseFromJson(getdata);
				 // Success is the string "true"; the decoded List<User> replaces the adapter's
				 // data and the list redraws.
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
				if(e!=null){
					e.getMessage();
					e.printStackTrace();
				}
				// A what-0 message has already shown its error text, so the generic fault toast
				// appears only for replies that were received but could not be parsed.
				if(msg.what!=0){
					toast(getString(R.string.internet_fault));
				}
			}
			
		}
    };
	
}
