/*
 * Binds a list of AddressBook contacts to rows that show an avatar, a nickname, the phone-book
 * name and one action button styled by the contact's state. A click starts a worker thread that
 * calls the server. The reply comes back through a Handler on the thread that built the adapter:
 * FollowThread reports to FollowHandler, which marks the row as state "2", and FriendThread
 * reports to FriendHandler, which drops the row. A state "0" contact is instead invited by opening
 * the SMS composer. Click listeners pass row data to the threads through shared adapter fields.
 */
package com.zc.tanchi1.view.friendzone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.AddressBook;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class FriendAddressBookAdapter extends BaseAdapter {

	private Context mContext;	
	private List<AddressBook> mList;
	Activity activity;
	private LayoutInflater inflater;
	/**
	 * Shared avatar options: the default_user drawable while loading and on failure, memory and
	 * disk caching, and RGB_565 bitmaps at two bytes per pixel.
	 */
	private DisplayImageOptions options;
	/**
	 * These hold the values of the last click; each worker thread copies what it needs when it
	 * is created, so a later click does not change a pending request.
	 */
	String userid,itemid;
	/**
	 * Last formatted state read. getView writes it for each row it binds and the click listeners
	 * write it again, and it is compared against "0", "1" and "2".
	 */
	String state;
	/**
	 * Row position that FriendThread reads when it is constructed; motifyItem also overwrites it
	 * with the position it finds.
	 */
	int index;
	public FriendAddressBookAdapter(Context context, List<AddressBook> items,
			Activity activity) {
		mList = items;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	/**
	 * Swaps in a new list without calling notifyDataSetChanged, so the caller must notify. Later
	 * handler callbacks and new threads work on whichever list is current.
	 */
	public void setItem(List<AddressBook> list) {
		mList = list;
	}
	@Override
	public long getItemId(int position) {

		return position;
	}
	/**
	 * Child views of one row, stored as the row's tag so a recycled row skips findViewById.
	 */
	final static public class ViewHolder {
		public ImageView iv_cover,iv_order1;
		public TextView tv_name, tv_content,tv_order1;
		public RelativeLayout rl_order1,rl_search,rl_1;
	}
	@Override
	public View getView(final int position, View view,
			ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.friend_add_item, null);
			holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
			holder.iv_order1 = (ImageView) view.findViewById(R.id.iv_order1);
			holder.tv_order1 = (TextView) view.findViewById(R.id.tv_order1);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.rl_order1 = (RelativeLayout) view.findViewById(R.id.rl_order1);
			holder.rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final AddressBook user = mList.get(position);
			// An empty face string shows the default drawable directly; otherwise ImageLoader
			// fetches the URL with the shared options.
			if (user.getFace().equals("")) {
				holder.iv_cover.setImageResource(R.drawable.default_user);
			} else {
				String url = user.getFace();
				ImageLoader.getInstance().displayImage(url, holder.iv_cover,
						options);
			}
			state=api.formatId(user.getState());
			// These are reset before the state branches because a recycled row may come from a
			// state "0" contact, whose branch hides the avatar and content and greys the name.
			holder.iv_cover.setVisibility(View.VISIBLE);
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(activity.getResources().getColor(R.color.myblack));
			// Only a state "1" contact is followed. State is read again at click time because
			// binding other rows may have overwritten the shared field since this row was drawn.
			holder.tv_order1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					state=api.formatId(user.getState());
					if(state.equals("1")){
						itemid = api.formatId(user.getId());
						userid=api.formatId(user.getMid());
						new Thread(new FollowThread()).start();
					}
				}
			});
			// State "1" gives a red 关注 button, "2" a grey 已关注 one and "0" a white-and-green 邀请
			// one. Any other value keeps the label, colours and background from whatever row this
			// view showed before.
			if(state.equals("1")){
				holder.tv_order1.setText("关注");
				holder.tv_order1.setTextColor(activity.getResources().getColor(R.color.white));
				holder.tv_order1.setBackgroundResource(R.drawable.xml_red_round);
			}else if(state.equals("2")){
				holder.tv_order1.setText("已关注");
				holder.tv_order1.setTextColor(activity.getResources().getColor(R.color.white));
				holder.tv_order1.setBackgroundResource(R.drawable.xml_gray_round);
			}else if(state.equals("0")){
				holder.tv_order1.setText("邀请");
				holder.tv_order1.setTextColor(activity.getResources().getColor(R.color.mygray));
				holder.tv_order1.setBackgroundResource(R.drawable.xml_white_round_green);
				holder.tv_name.setTextColor(activity.getResources().getColor(R.color.mygray));
				holder.tv_content.setVisibility(View.GONE);
				holder.iv_cover.setVisibility(View.GONE);
			}
			// A click here sends a friend request for state "1" or opens an SMS invite for state
			// "0"; state "2" does nothing.
			holder.rl_order1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					state=api.formatId(user.getState());
					// FriendThread copies this row when it is created, and FriendHandler removes it on success.
					index=position;
					fmid=api.formatId(user.getMid());
					fmobile=api.formatId(user.getTelphone());
					if(state.equals("1")){
						new Thread(new FriendThread()).start();
					}
					if(state.equals("0")){
						sendMsg(user.getTelphone());
					}
				}
			});
			holder.tv_content.setText("手机通讯录：" +user.getName());
			holder.tv_name.setText(user.getNick());

		return view;
	}
	/**
	 * Opens the SMS composer with ACTION_SENDTO on an smsto URI for the given number, pre-filled
	 * with the invite text from DataCenter.
	 */
	private void sendMsg(String phone) {
		Uri uri = Uri.parse("smsto://" + phone);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", DataCenter.getInstance().getBookmsg());
		activity.startActivity(it);
	}
	/**
	 * Shows the text as a new long toast and returns true; null text shows nothing and returns
	 * false.
	 */
	private boolean toast(String prompt_content)
    {
    	boolean shown = false;
    	if(prompt_content!=null)
    	{
    		Toast tt = null;
    		if(tt==null)
    		{
    			tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
    		}
    		else
    		{
    			tt.setText(prompt_content);
    			tt.setDuration(Toast.LENGTH_SHORT);
    		}
    		tt.show();
    		shown	=	true;
    	}
    	return shown;
    }
	//更新当前数据
	public void motifyItem(String itemid) {
		// Searches linearly for the first row whose formatted id equals itemid, gives it state "2"
		// and refreshes; with no match nothing changes. The remove and re-add keep the row in
		// place, e.g. a match at index 3 is reinserted at 3. itemid must not be null because
		// equals is called on it.
		boolean found = false;
		for(int i=0;i<mList.size();i++) 
		{
			AddressBook item = mList.get(i);
			String id = api.formatId(item.getId());
			if(itemid.equals(id)) {
				index = i; found = true; break;
			}
		}
		if(found) {
			AddressBook item = mList.get(index);
			item.setState("2");
			mList.remove(index);
			mList.add(index,item);
			this.notifyDataSetChanged();
		}
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
	 * handleMessage runs there. A what of 1 carries the server reply; a what of 0 carries the
	 * network-error text.
	 */
	Handler FriendHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		try 
    		{
    			LoadDialog.dismiss();
    			String getdata = msg.getData().getString("MESSAGE_DATA"); 
    			// For what 0 the error text is toasted here. If parsing that text then throws, the
    			// catch skips its own toast because what is 0, so the error shows once.
    			if(msg.what==0)
    			{
    				toast(msg.getData().getString("MESSAGE_DATA"));
    			}
    			CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
    			if(cr.getSuccess().equals("true"))
    			{
    				// Removes the row that was clicked, carried in msg.obj.
    				mList.remove(msg.obj);
    				notifyDataSetChanged();
    				toast("添加好友成功");
    			}
    			else
    			{
    				toast(cr.getMessage());
    			}
    		} 
    		catch (Exception e) 
    		{
    			if(e==null) {}
    			else if(msg.what!=0) {toast(activity.getResources().getString(R.string.internet_fault));}
    		}
    	}
    };
    /**
     * Handles FollowThread replies. Success marks the row whose id came back in msg.obj as
     * followed; code "30011" opens the login screen, and any other failure toasts the server
     * message.
     */
    Handler FollowHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try 
			{	
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA"); 
				if(msg.what==0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
					motifyItem((String) msg.obj);
				}
				else
				{
					if(cr.getCode().equals("30011")){
						ChangeActivityFunc.enter_activity_slide(activity, ActivityLogin.class);
					}else {
						toast(cr.getMessage());
					}
				}
			} 
			catch (Exception e) 
			{
				if(e==null) {}
				else if(msg.what!=0) {toast(activity.getResources().getString(R.string.internet_fault));}
			}
		}
	};
    /**
     * Id and phone of the last row clicked on its wider area; FriendThread copies fmid when it is
     * constructed.
     */
    String fmid,fmobile;
    /**
     * Sends friend_addrequest.php with action "agree" for the copied fmid. Both fields are set
     * when the Runnable is built in the click listener, so item is the row at index at click time.
     */
    class FriendThread implements Runnable 
    {		
		String fmid = FriendAddressBookAdapter.this.fmid;
		AddressBook item = mList.get(index);
		public void run() 
		{
			try
			{
				String method = "friend_addrequest.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
	            params.put("session_mid", UserInstance.session_mid); 
	            params.put("session_mtoken", UserInstance.session_mtoken); 
	            params.put("action", "agree");
	            params.put("fmid",fmid);
				String ret = api.CallApi(method, params);
				
				// Success path: what 1, the raw reply under MESSAGE_DATA, and the clicked row in
				// obj so that FriendHandler can remove it.
				Message message = new Message();
				message.what	=	1;
				message.obj	=	item;
				Bundle bundle = new Bundle();
	        	bundle.putString("MESSAGE_DATA", ret);	
	        	message.setData(bundle);
	        	FriendHandler.sendMessage(message);	            	
			}
			catch (Exception e)
			{
				// Any exception becomes what 0 with the network-error text and no obj.
				Message message = new Message();
				message.what	=	0;
				Bundle bundle = new Bundle();
	            bundle.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));	
	        	message.setData(bundle); 	    	
	        	FriendHandler.sendMessage(message);				
			}
		}
	}
    /**
     * Calls memberop.php with action "followmember". The member id goes out under the itemid
     * parameter, while the row's own id travels in obj so FollowHandler can find the row.
     */
    class FollowThread implements Runnable 
    {		
		String userid = FriendAddressBookAdapter.this.userid;
		String itemid = FriendAddressBookAdapter.this.itemid;
		public void run() 
		{
			try
			{
				String method = "memberop.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
	            params.put("session_mid", UserInstance.session_mid); 
	            params.put("session_mtoken", UserInstance.session_mtoken); 
	            params.put("action", "followmember");
	            params.put("itemid",userid);
				String ret = api.CallApi(method, params);
				
				Message message = new Message();
				message.what	=	1;
				message.obj	=	itemid;
				Bundle bundle = new Bundle();
	        	bundle.putString("MESSAGE_DATA", ret);	
	        	message.setData(bundle);
	        	FollowHandler.sendMessage(message);	            	
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what	=	0;
				Bundle bundle = new Bundle();
	            bundle.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));	
	        	message.setData(bundle); 	    	
	        	FollowHandler.sendMessage(message);				
			}
		}
	}
}
