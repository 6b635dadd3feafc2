/*
 * Shows the signed-in user's personal page: name, portrait, coin, fans and follow counts, an
 * unread-message badge and a kitchen status label. It routes each tap to another screen. Most tap
 * handlers first check whether the static UserInstance.user_id is empty and, if so, open
 * ActivityLogin instead. Handlers that need server data show LoadDialog and start a Runnable on a
 * new thread. The Runnable calls api.CallApi and posts the raw reply under "MESSAGE_DATA", with
 * what=1 on success or what=0 plus the internet_fault text on an exception. The paired Handler
 * then runs on the main thread, parses a CommonResponse and opens the next activity. onResume
 * redraws from UserInstance and starts InitThread, whose reply rewrites and saves UserInstance.
 */
package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Appcontact;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.Memberauth;
import com.zc.tanchi1.common.MyInvite;
import com.zc.tanchi1.common.SellerDeliver;
import com.zc.tanchi1.common.SellerHome;
import com.zc.tanchi1.common.SellerKitchenInfo;
import com.zc.tanchi1.common.SellerOpentime;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.chidan.ChiDanMainActivity;
import com.zc.tanchi1.v2.view.mine.MyFansActivity;
import com.zc.tanchi1.v2.view.mine.MyFollowActivity;
import com.zc.tanchi1.v2.view.mine.MySpaceActivity;
import com.zc.tanchi1.view.message.ActivityMessageMain;
import com.zc.tanchi1.view.order.ActivityOrderMain;
import com.zc.tanchi1.view.personal.ActivityPersonalCoin;
import com.zc.tanchi1.view.personal.ActivityPersonalFavChidan;
import com.zc.tanchi1.view.personal.ActivityPersonalFavFood;
import com.zc.tanchi1.view.personal.ActivityPersonalFavStore;
import com.zc.tanchi1.view.personal.ActivityPersonalFavUser;
import com.zc.tanchi1.view.personal.ActivityPersonalInvite;
import com.zc.tanchi1.view.seller.ActivitySellerApply;
import com.zc.tanchi1.view.seller.ActivitySellerHome;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The lint suppression covers the anonymous Handler fields below, each of which holds an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ActivityPersonal extends MyBaseActivity{
	/**
	 * Inner Runnables and Handlers use this alias to reach the activity, because inside them
	 * `this` is the Runnable or Handler itself.
	 */
	ActivityPersonal mycontext=this;
	EditText edittext_mobile,editext_passwd;
	TextView textview_user_name,textview_set,tv_merchant_register;
	ImageView iv_personal_portrait,iv_message_bg;
	TextView tv_message_count,tv_my_cook;
	private TextView tv_coin,tv_fans,tv_follow;
	DeviceUuidFactory get_uuid;
	String receive_dish_detail;
	String verify_code;
	/**1为'联系我们',2为'关于我们'*/
	int contact=1;

	/**
	 * Used only in onResume, to load the portrait into iv_personal_portrait.
	 */
	private ImageLoader imageLoader;
	/**
	 * Holds the unread-message badge. initview hides it, and InitHandler shows it again only when
	 * the server reports a count above zero.
	 */
	private RelativeLayout rl_message_count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal);
		// findview must run before initview, because initview writes into the views that findview
		// looks up.
		findview();
		initview();
	}
	private void findview() {
		edittext_mobile=(EditText) findViewById(R.id.edittext_mobile);
		editext_passwd=(EditText) findViewById(R.id.editext_passwd);
		textview_user_name=(TextView) findViewById(R.id.textview_user_name);
		tv_message_count= (TextView) findViewById(R.id.tv_message_count);
		rl_message_count = (RelativeLayout) findViewById(R.id.rl_message_count);
		textview_set=(TextView) findViewById(R.id.textview_set);
		tv_my_cook=(TextView) findViewById(R.id.tv_my_cook);
		tv_coin=(TextView) findViewById(R.id.tv_coin);
		tv_fans=(TextView) findViewById(R.id.tv_fans);
		tv_follow=(TextView) findViewById(R.id.tv_follow);
		// The badge starts at "0". InitHandler later sets it to the server count or clears it.
		tv_message_count.setText("0");
		
		iv_personal_portrait=(ImageView) findViewById(R.id.iv_personal_portrait);
		iv_message_bg=(ImageView) findViewById(R.id.iv_message_bg);
		imageLoader = ImageLoader.getInstance();
	}
	/**
	 * Shows nick_name when it is non-empty and otherwise user_name, then shows coin. With no
	 * session it opens the login screen instead. onResume calls it again, so the badge is hidden
	 * here on every resume until InitHandler decides to show it.
	 */
	private void initview() {
		if(UserInstance.user_id.length()>0){
			textview_user_name.setText(UserInstance.user_name);
			if(UserInstance.nick_name.length()>0){
				textview_user_name.setText(UserInstance.nick_name);
			}
			tv_coin.setText(UserInstance.coin);

		}else{
			ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class);
		}
		rl_message_count.setVisibility(View.GONE);
		// The kitchen label changes only when the shop id is non-empty and does not format to "0".
		// Status "1" means awaiting review, "2" is plain, "3" means review failed and "10" means
		// locked. Any other status leaves the label's current text unchanged.
		if(UserInstance.shopid.length()>0&&!api.formatId(UserInstance.shopid).equals("0")){
			String sellerStatus=api.formatId(UserInstance.sellstatus);
			if(sellerStatus.equals("1")){
				tv_my_cook.setText("我的厨房(等待审核)");
			}else if (sellerStatus.equals("2")) {
				tv_my_cook.setText("我的厨房");
			}else if (sellerStatus.equals("3")) {
				tv_my_cook.setText("我的厨房(审核失败)");
			}else if (sellerStatus.equals("10")) {
				tv_my_cook.setText("我的厨房(锁定)");
			}
		}
	}
	/**
	 * The public handle_ methods take the tapped View. Where a branch has a target, an empty
	 * UserInstance.user_id sends the user to ActivityLogin instead of to that target.
	 */
	public void handle_register_merchant(View v){
		if(UserInstance.user_id.length()>0){
			if(UserInstance.state.equals("2")){
			}else if(UserInstance.state.equals("9")){
			}
		}else{
			ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class);
		}
	}
	public void handle_recharge_recode(View v){
		if(UserInstance.user_id.length()>0){
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_user(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalMyInfo.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_all_order(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityOrderMain.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	
	public void handle_fav_store(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalFavStore.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_fav_food(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalFavFood.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_fav_chidan(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalFavChidan.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_fav_user(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalFavUser.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_address(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalRecieveAddress.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	/**
	 * The kitchen info, delivery and opening-time holders in DataCenter are replaced with new
	 * objects before any branch runs, so the seller screens reached from here do not see values
	 * from an earlier visit. A seller with status "1" or "2" loads the shop home, "3" and "10"
	 * only show a toast, and other statuses do nothing. A user who is not a seller goes to the
	 * apply screen.
	 */
	public void handle_cook(View v) {
		if(UserInstance.user_id.length()>0){
			DataCenter.getInstance().setSellerKitchenInfo(new SellerKitchenInfo());
			DataCenter.getInstance().SetSellerDeliver(new SellerDeliver());
			DataCenter.getInstance().setSellerOpentime(new SellerOpentime());
			if(api.formatId(UserInstance.isseller).equals("1")){
				String sellerStatus=api.formatId(UserInstance.sellstatus);
				if(sellerStatus.equals("1")||sellerStatus.equals("2")){
					LoadDialog.show(mycontext);
					new Thread(new HomeThread()).start();
				}else if (sellerStatus.equals("3")) {
					toast("开通厨房审核失败，请联系客服了解详情。");
				}else if (sellerStatus.equals("10")) {
					toast("厨房被关闭，请联系客服了解详情。");
				}
			}else{
				ChangeActivityFunc.enter_activity_slide(this, ActivitySellerApply.class);
			}
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_myfollow(View v){
		if(UserInstance.user_id.length()>0){
			// LoadDialog stays visible until MyFollowHandler dismisses it as its first step. The
			// fans, space, chidan, contact and invite handlers follow the same show-then-dismiss
			// pairing.
			LoadDialog.show(mycontext);
			new Thread (new MyFollowThread()).start();
			//myfollow.php
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}

	}	
	public void handle_myfans(View v){
		if(UserInstance.user_id.length()>0){
			LoadDialog.show(mycontext);
			new Thread (new MyFansThread()).start();
			//myfans.php
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_myspace(View v){
		if(UserInstance.user_id.length()>0){
			LoadDialog.show(mycontext);
			new Thread (new MySpaceThread()).start();
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_chidan(View v){
		if(UserInstance.user_id.length()>0){
			LoadDialog.show(mycontext);
			new Thread(new MyChidanThread()).start();
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_assistant(View v){
		if(UserInstance.user_id.length()>0){
			// The field must be set before the thread starts, so that AppcontactHandler picks the
			// contact screen when the reply comes back.
			contact=1;
			LoadDialog.show(mycontext);
			new Thread (new AppcontactThread()).start();
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_about(View v){
		if(UserInstance.user_id.length()>0){
			// Setting this to 2 makes AppcontactHandler open ActivityPersonalAboutus with the same
			// appcontact.php data.
			contact=2;
			LoadDialog.show(mycontext);
			new Thread (new AppcontactThread()).start();
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}

	public void handle_message(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityMessageMain.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_coin(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalCoin.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_coupon(View v){
		if(UserInstance.user_id.length()>0){
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	public void handle_invite(View v){
		if(UserInstance.user_id.length()>0){
			LoadDialog.show(mycontext);
			new Thread (new MyInviteThread()).start();
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	/**
	 * 我的收藏点击事件
	 * @param v
	 */
	public void handle_my_collect(View v){
		if(UserInstance.user_id.length()>0){
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	/**
	 * 充值
	 * @param v
	 */
	public void handle_recharge(View v){
		if(UserInstance.user_id.length()>0){
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	/**
	 * 分享
	 * @param v
	 */
	public void handle_share_public_(View v){
	}
	
	public void handle_result_money(View v){
		if(UserInstance.user_id.length()>0){
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	/**
	 * 忘记密码
	 * @param v
	 */
	public void handle_forget_passwd(View v){
	}
	
	public void handle_setting(View v){
		if(UserInstance.user_id.length()>0){
			ChangeActivityFunc.enter_activity_slide(this, ActivityPersonalSetting.class);
		}else{
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
		}
	}
	/**
	 * 注册
	 * @param v
	 */
	public void handle_register(View v) {
		
	}
	/**
	 * 登录
	 * @param v
	 */
	public void handle_login(View v){
		// The checks run in order and stop at the first failure. An empty number gets its own
		// message before the 11-character check applies. For example, a 10-character number fails
		// the second check, and a valid number with a 5-character password fails the third.
		if(edittext_mobile.getText().toString().length()<=0){
			toast("\u7035\u901b\u7b09\u74a7\u51e4\u7d1d\u752f\u612c\u5f7f\u6d93\u5d88\u5158\u6d93\u8679\u2516\u951b\ufffd");
			return;
		}
		if(edittext_mobile.getText().length()!=11){
			toast("\u93b5\u5b2b\u6e80\u9359\u98ce\u721c\u8e47\u5474\u300f\u6d93\ufffd11\u6d63\u5d8f\u7d12");
			return;
		}
		if(editext_passwd.getText().length()<6){
			toast("\u7035\u901b\u7b09\u74a7\u51e4\u7d1d\u7035\u55d9\u721c\u6d63\u5d86\u669f\u7455\u4f78\u3047\u6d5c\ufffd6\u6d63\u5d8f\u7d12");
			return;
		}
	}
	Object detail;
	/**
	 * 查询线程
	 */
	class QuerySpareThread implements Runnable{
		public void run() {
			try {
				System.out.println(receive_dish_detail);
				Message message = new Message();
				message.what = REGISTER_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", receive_dish_detail);
				message.setData(bu);
				querySpareResultHandler.sendMessage(message);
			}
			catch (Exception e) {
				Message message = new Message();				
				message.what = REGISTER_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault)); 
				message.setData(bu);
				querySpareResultHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * These message codes are shared by the two handlers below. The GETVERIFY_ values repeat the
	 * same three numbers, so either set of names matches the same messages.
	 */
	private final int REGISTER_SUCCESS = 0x1001;
	private final int REGISTER_ERROR = 0x1002;
	private final int REGISTER_INTERNET_FAULT = 0x1003;
	/**
	 * Only the internet-fault code produces a toast here. Every other code goes to the base
	 * Handler.
	 */
	Handler querySpareResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case REGISTER_INTERNET_FAULT:
					toast(msg.getData().getString("MESSAGE_DATA"));
					
					break;
				default:
					msg.getData().getString("MESSAGE_DATA");
					super.handleMessage(msg);
				break;
				}
			}

	};
	
	private final int GETVERIFY_SUCCESS = 0x1001;
	private final int GETVERIFY_ERROR = 0x1002;
	private final int GETVERIFY_INTERNET_FAULT = 0x1003;
	/**
	 * Success shows a fixed toast text. The error and fault cases toast the "MESSAGE" extra from
	 * the message data.
	 */
	Handler GetPhoneVerifyResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REGISTER_SUCCESS:
				toast("\u6960\u5c83\u7609\u942e\u4f78\u5f42\u95ab\u4f79\u579a\u9354\u71c2\u7d12");
				break;
			case REGISTER_ERROR:
				toast(msg.getData().getString("MESSAGE"));
				break;
			case REGISTER_INTERNET_FAULT:
				toast(msg.getData().getString("MESSAGE"));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Returning false without calling super skips Activity's own key handling, so this screen does
	 * not react to Back or any other key here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public void onResume() {
		if(UserInstance.user_id.length()>0){
			if(UserInstance.portrait.length()>0){
				// The portrait is loaded through the URL that api.getSmall returns, and only when
				// a portrait path is stored.
				imageLoader.displayImage(api.getSmall(UserInstance.portrait), iv_personal_portrait);
			}
			if(UserInstance.nick_name.length()>0){
				textview_user_name.setText(UserInstance.nick_name);
			}else{
				textview_user_name.setText(UserInstance.user_name);
			}
			tv_coin.setText(UserInstance.coin);
			tv_fans.setText(UserInstance.fans);
			tv_follow.setText(UserInstance.follow);
			initview();
		}
		
		super.onResume();
		if(UserInstance.user_id.length()>0){
			new Thread(new InitThread()).start();
		}
	}
	
	/**
	 * Handles the memberauth.php reply. Code 40007 clears the badge. On success, msgnum sets the
	 * badge: for example "3" shows the badge with "3", while "0" hides it. The seller, follow,
	 * fans and coin fields are then copied into UserInstance and persisted with saveUser.
	 */
	Handler InitHandler=new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getCode().equals("40007")){
					rl_message_count.setVisibility(View.GONE);
					tv_message_count.setText("");
				}else if(cr.getSuccess().equals("true")){
					Type type = new TypeToken<Memberauth>(){}.getType();
					Memberauth ma=cr.getDataFromJson(type);
					// Integer.parseInt throws on non-numeric text. The catch below then swallows
					// it, and the UserInstance updates after this line are skipped.
					int count=Integer.parseInt(api.formatId(ma.getMsgnum()));
					if(count>0){
						rl_message_count.setVisibility(View.VISIBLE);
						tv_message_count.setText(count+"");
					}else{
						rl_message_count.setVisibility(View.GONE);
						tv_message_count.setText("");
					}
					UserInstance.sellstatus=api.formatId(ma.getSellstatus());
					UserInstance.isseller=api.formatId(ma.getIsseller());
					UserInstance.follow=api.formatId(ma.getFollownum());
					UserInstance.fans=api.formatId(ma.getFansnum());
					UserInstance.coin=ma.getCoin();
					tv_coin.setText(UserInstance.coin);
					tv_fans.setText(UserInstance.fans);
					tv_follow.setText(UserInstance.follow);
					UserInstance.saveUser(mycontext);
				}else{
					// Code 30011 (signed in elsewhere) and code 30037 (login expired) both reset
					// the name to "未登录" and show the default portrait. Both then clear and save
					// the user and open login, so the next onResume finds no session.
					if(cr.getCode().equals("30011")){
						toast("账号在别处登录， 请重新登录。");
						textview_user_name.setText("未登录");
						iv_personal_portrait.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.default_user));
						// saveUser runs after clearUser, so whatever it stores reflects the
						// cleared fields.
						UserInstance.clearUser(mycontext);
						UserInstance.saveUser(mycontext);
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class);
					}else if(cr.getCode().equals("30037")){
						toast("账号超出登录有效期， 请重新登录。");
						textview_user_name.setText("未登录");
						iv_personal_portrait.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.default_user));
						UserInstance.clearUser(mycontext);
						UserInstance.saveUser(mycontext);
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityLogin.class);
					}
				}
			}catch(Exception e){

			}
		};
	};
	
	/**
	 * Sends the session id and token to memberauth.php. The raw reply is logged only when
	 * ConstantGloble.isdebug is set.
	 */
	class InitThread implements Runnable{
		public void run() {
			try {
				String method="memberauth.php";
				LinkedHashMap<String,String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				String ret=api.CallApi(method,params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
			}catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault)); 
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * On success, parses the data as SellerHome and passes it as the serializable "DATA" extra to
	 * ActivitySellerHome. Otherwise it toasts the server message.
	 */
	Handler HomeHandler=new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					Type type = new TypeToken<SellerHome>(){}.getType();
					SellerHome sh=cr.getDataFromJson(type);
					Bundle bu=new Bundle();
					bu.putSerializable("DATA", sh);
					ChangeActivityFunc.enter_activity_slide(mycontext, ActivitySellerHome.class,bu);
				}else{
					toast(cr.getMessage());
				}
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		};
	};
	/**
	 * Requests shop_index.php with the session pair and the formatted shop id from UserInstance.
	 */
	class HomeThread implements Runnable{
		public void run() {
			try {
				String method="shop_index.php";
				LinkedHashMap<String,String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				String ret=api.CallApi(method,params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}
				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			}catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault)); 
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Parses the appcontact.php data as Appcontact. The contact field then chooses between the
	 * contact screen and the about screen, and both receive the same "DATA" extra.
	 */
	Handler AppcontactHandler=new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				String getdata=msg.getData().getString("MESSAGE_DATA");
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true")){
					Type type = new TypeToken<Appcontact>(){}.getType();
					Appcontact appcontact=cr.getDataFromJson(type);
					Bundle bu=new Bundle();
					bu.putSerializable("DATA", appcontact);
					if(contact==1){
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityPersonalContactus.class,bu);
					}else{
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityPersonalAboutus.class,bu);
					}
				}else{
					toast(cr.getMessage());
				}
			}catch(Exception e){
				if(e!=null){
					e.getMessage();
				}
			}
		};
	};
	/**
	 * Calls appcontact.php with an empty parameter map, so no session values are sent.
	 */
	class AppcontactThread implements Runnable{
		public void run() {
			try {
				String method="appcontact.php";
				LinkedHashMap<String,String> params=new LinkedHashMap<String, String>();
				String ret=api.CallApi(method,params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.AppcontactHandler.sendMessage(message);
			}catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault)); 
				message.setData(bu);
				mycontext.AppcontactHandler.sendMessage(message);
			}
		}
	}
	
	
	/**
	 * Even on a successful reply, isopen formatting to "0" shows isopen_txt instead of opening
	 * ActivityPersonalInvite.
	 */
	Handler MyInviteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<MyInvite>() {
					}.getType();
					MyInvite invite = cr.getDataFromJson(type);
					if (api.formatId(invite.getIsopen()).equals("0")) {
						toast(invite.getIsopen_txt());
					} else {
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", invite);
						ChangeActivityFunc.enter_activity_slide(mycontext,
								ActivityPersonalInvite.class, bu);
					}
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};


	class MyInviteThread implements Runnable {
		public void run() {
			try {
				String method = "myinvite.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.MyInviteHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.MyInviteHandler.sendMessage(message);
			}
		}
	}
	 
	
	
	/**
	 * Code checks come before the success flag. Code 40008 only toasts. Code 40007 still opens
	 * MyFollowActivity but with a null "DATA" extra. Success passes the reply data cast to
	 * ArrayList.
	 */
	Handler MyFollowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				}else if (cr.getCode().equals("40007")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", null);
					ChangeActivityFunc.enter_activity_slide(mycontext,
							MyFollowActivity.class, bu);
				}else if (cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", (ArrayList)cr.getData());
					ChangeActivityFunc.enter_activity_slide(mycontext,
							MyFollowActivity.class, bu);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};


	/**
	 * Fetches only the first page of 20 followed users. Session values are added only when a user
	 * id is present.
	 */
	class MyFollowThread implements Runnable {
		public void run() {
			try {
				String method = "myfollow.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("page","1");
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.MyFollowHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.MyFollowHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Same order of code checks as MyFollowHandler. Here the success data is cast to Gson's
	 * LinkedTreeMap, which means a JSON object. A reply of another shape throws
	 * ClassCastException, which is logged only when isdebug is set.
	 */
	Handler MyFansHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				}else if (cr.getCode().equals("40007")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", null);
					ChangeActivityFunc.enter_activity_slide(mycontext,
							MyFansActivity.class, bu);
				}else if (cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", (LinkedTreeMap)cr.getData());
					ChangeActivityFunc.enter_activity_slide(mycontext,
							MyFansActivity.class, bu);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if(ConstantGloble.isdebug){
					if (e != null&&e.getMessage()!=null) {
						Log.d("debug", e.getMessage());
					}
				}
				
			}
		};
	};


	/**
	 * Requests page 1 of myfans.php with 20 entries per page.
	 */
	class MyFansThread implements Runnable {
		public void run() {
			try {
				String method = "myfans.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("page","1");
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.MyFansHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.MyFansHandler.sendMessage(message);
			}
		}
	}
	
	Handler MySpaceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				}else if (cr.getCode().equals("40007")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", null);
					ChangeActivityFunc.enter_activity_slide(mycontext,
							MySpaceActivity.class, bu);
				}else if (cr.getSuccess().equals("true")) {
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", (LinkedTreeMap)cr.getData());
					ChangeActivityFunc.enter_activity_slide(mycontext,
							MySpaceActivity.class, bu);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if(ConstantGloble.isdebug){
					if (e != null&&e.getMessage()!=null) {
						Log.d("debug", e.getMessage());
					}
				}
				
			}
		};
	};


	/**
	 * fmid is set to the user's own session_mid, so the space loaded is the signed-in user's own.
	 */
	class MySpaceThread implements Runnable {
		public void run() {
			try {
				String method = "friendzone_space.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				if (UserInstance.user_id.length() > 0) {
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken", UserInstance.session_mtoken);
				}
				params.put("fmid", UserInstance.session_mid);
				params.put("page","1");
				params.put("pagesize", "20");
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.MySpaceHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.MySpaceHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * One message carries two replies: "MESSAGE_DATA" holds the typeid 5 list for ChiDanPostList,
	 * and "MESSAGE_DATA2" holds the typeid 2 list for ChiDanFoodList. Code 40007 stores an empty
	 * list. Because 40008 is a separate if, its toast is followed by the 40007 and success checks.
	 * ChiDanMainActivity opens only after both lists are handled.
	 */
	Handler MyChidanHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				LoadDialog.dismiss();
				if(msg.what==0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				String getdata=msg.getData().getString("MESSAGE_DATA");
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getCode().equals("40008")){
					toast(cr.getMessage());
				}
				if(cr.getCode().equals("40007")){
					DataCenter.getInstance().setChiDanPostList(new ArrayList<>());
				}else if(cr.getSuccess().equals("true")){
					DataCenter.getInstance().setChiDanPostList((List)cr.getData());
				}
				String getdata2=msg.getData().getString("MESSAGE_DATA2");
				cr = CommonResponse.getResponseFromJson(getdata2);
				if(cr.getCode().equals("40008")){
					toast(cr.getMessage());
				}
				if(cr.getCode().equals("40007")){
					DataCenter.getInstance().setChiDanFoodList(new ArrayList<>());
				}else if(cr.getSuccess().equals("true")){
					DataCenter.getInstance().setChiDanFoodList((List)cr.getData());
				}
				
				ChangeActivityFunc.enter_activity_slide(mycontext, ChiDanMainActivity.class);
			}catch(Exception e){
				if(ConstantGloble.isdebug){
					if(e!=null&&e.getMessage()!=null){
						Log.d("debug", e.getMessage());
					}
				}
			}
		};
	};
	
	/**
	 * Makes two myfav.php calls in sequence on this thread and reuses one params map. Putting
	 * "typeid" again replaces its value, so the second call differs only in typeid. If either call
	 * throws, a new message with just the fault text is sent, and any first reply is dropped.
	 */
	class MyChidanThread implements Runnable{
		public void run() {
			try {
				String method = "myfav.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", "5");
				params.put("pagesize", "20");
				params.put("page", "1");
				String ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
	
				// Both replies go into the same Bundle, which is attached to the message and sent
				// only after the second call returns.
				params.put("typeid", "2");
				ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
				}

				bu.putString("MESSAGE_DATA2", ret);
				message.setData(bu);
				mycontext.MyChidanHandler.sendMessage(message);
			}catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault)); 
				message.setData(bu);
				mycontext.MyChidanHandler.sendMessage(message);
			}
		}
	}
}
