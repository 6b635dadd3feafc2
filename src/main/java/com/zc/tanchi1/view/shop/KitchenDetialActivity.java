/*
 * Shows one shop's detail page from the map DataCenter holds, and lets the user like or favourite
 * the shop over the network. onCreate reads that map first, builds an image carousel from its
 * "attach" entries (or a placeholder), and sets up sharing. It then calls initView to find the
 * views and initData to fill them; initData writes to views that initView finds, so the order
 * matters. A like or favourite tap stores its kind in zanorfavs and starts MemberropThread, which
 * calls "memberop.php" off the main thread and posts the reply or an error text to ResultHandler.
 * The handler dismisses the loading dialog and reads zanorfavs again to choose what to show.
 */
package com.zc.tanchi1.view.shop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.ScrollImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KitchenDetialActivity extends MyBaseActivity implements
		View.OnClickListener {
	

	private Button btnt,btns,btnq;
	private TextView tvmaxdistance,tvtime,tvcontent,tvusername,tvuserinfo,tvadress,tvzannum,tvshopname;
	DisplayImageOptions options; 

	private ImageView ivlogo,ivuserNick,ivzan,ivfavs;
	/**
	 * "1" for a like and "2" for a favourite. onClick sets it before each request, and the worker
	 * thread and ResultHandler both read it later, so it holds the kind of the latest tap.
	 */
	String zanorfavs;
	String id;
	private ScrollImage scrollImage;
	private ImageView ivShare;
	private BitmapUtils bit;
	private List<ImageView> listBitmap;
	/**
	 * Passed to Utils.share in onCreate and opened by the share button in onClick.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	int rveffect;
	RatingBar rb;
	Map<String, Object> kitInfoMap;
	String shopid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kitchen_detial);
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.caip) 
		.showImageOnFail(R.drawable.caip) 
		.cacheInMemory(true) 
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();

		kitInfoMap= DataCenter.getInstance().getShopInfomap();
		
		scrollImage = (ScrollImage) findViewById(R.id.simage);
		listBitmap=new ArrayList<ImageView>();
		// shopid is reused by the share link and by every like or favourite request.
		shopid = api.formatId(String.valueOf(kitInfoMap.get("id")));
		List<Map<String, Object>> adlist = (List<Map<String, Object>>) kitInfoMap.get("attach");

		// The first attachment's image becomes the share image; the string is empty when there are
		// no attachments.
		String shareurl = (adlist != null && adlist.size() > 0) ? String.valueOf(adlist.get(0).get("full_attachment")) : "";
		if(adlist != null && adlist.size()>0 ){
			for(int i=0;i<adlist.size();i++){
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP); 
				String url = String.valueOf(adlist.get(i).get("full_attachment"));
				ImageLoader.getInstance().displayImage(url, iv, options);
				listBitmap.add(iv);
			}
			scrollImage.setBitmapList(listBitmap);
			scrollImage.start(6000);
		}else{
			// Without attachments, the carousel gets a single placeholder image instead.
			adverterror();
		}
			
		
		Utils.share(KitchenDetialActivity.this, this.mController, "http://wx.shop-portal.example/home/shop/index/id/" + shopid + ".html",
				shareurl, String.valueOf(kitInfoMap.get("name")), String.valueOf(kitInfoMap.get("intro")));
		
		initView();
		initData();

	}

	////展示数据
	private void initData() {
		// parseInt throws NumberFormatException if formatId yields non-numeric text, which stops
		// onCreate before the views are filled.
		rveffect = Integer.parseInt(api.formatId(String.valueOf(kitInfoMap.get("rveffect"))));



		float fl = Utils.getrating(rveffect);
		Log.d("float", fl+"");
		rb.setRating(fl);
		// Each flag equal to "1" gives its button the btn_r background; any other value gives
		// btn_g.
		if(api.formatId(String.valueOf(kitInfoMap.get("istake"))).equals("1")){
			btnq.setBackgroundResource(R.drawable.btn_r);
		}else{
			btnq.setBackgroundResource(R.drawable.btn_g);
		}
		if(api.formatId(String.valueOf(kitInfoMap.get("isrest"))).equals("1")){
			btnt.setBackgroundResource(R.drawable.btn_r);
		}else{
			btnt.setBackgroundResource(R.drawable.btn_g);
		}
		if(api.formatId(String.valueOf(kitInfoMap.get("isdelivery"))).equals("1")){
			btns.setBackgroundResource(R.drawable.btn_r);
		}else{
			btns.setBackgroundResource(R.drawable.btn_g);
		}
		ivzan.setOnClickListener(this);
		ivfavs.setOnClickListener(this);
		ivShare.setOnClickListener(this);

		// String.valueOf on a missing key gives "null", and that text then appears in the address.
		String adress = String.valueOf(kitInfoMap.get("province")) + String.valueOf(kitInfoMap.get("city"))
				+ String.valueOf(kitInfoMap.get("county"))
				+ String.valueOf(kitInfoMap.get("town"));
		tvadress.setText(adress);
		tvshopname.setText(String.valueOf(kitInfoMap.get("name")));
		tvzannum.setText(api.formatId(String.valueOf(kitInfoMap.get("love"))));
		String logourl = String.valueOf(kitInfoMap.get("logo"));
		String userLogo = String.valueOf(kitInfoMap.get("face"));
		ImageLoader.getInstance().displayImage(logourl, ivlogo, options);
		ImageLoader.getInstance().displayImage(userLogo, ivuserNick, options);
		String startime = String.valueOf(kitInfoMap.get("hoursart"));
		String endtime = String.valueOf(kitInfoMap.get("hourend"));
		tvtime.setText(startime + " － "+ endtime);
		tvmaxdistance.setText( String.valueOf(kitInfoMap.get("overdist")) + "公里内配送");
		tvcontent.setText(String.valueOf(kitInfoMap.get("content")));
		tvusername.setText(String.valueOf(kitInfoMap.get("nick")));
		tvuserinfo.setText(String.valueOf(kitInfoMap.get("sign")));
		
	}

	private void initView() {
		rb = (RatingBar) findViewById(R.id.ratingbar_kitchen);
		ivzan = (ImageView) findViewById(R.id.zan);
		ivShare = (ImageView) findViewById(R.id.iv_share);
		ivfavs = (ImageView) findViewById(R.id.shouc);
		tvzannum = (TextView) findViewById(R.id.num);
		tvshopname = (TextView) findViewById(R.id.tv_shop_name);
		tvtime = (TextView) findViewById(R.id.tv_time);
		tvmaxdistance = (TextView) findViewById(R.id.tv_distance);
		tvcontent = (TextView) findViewById(R.id.tv_content);
		tvusername = (TextView) findViewById(R.id.tv_user_name);
		tvuserinfo = (TextView) findViewById(R.id.tv_user_info);
		tvadress = (TextView) findViewById(R.id.tv_address);
		ivlogo = (ImageView) findViewById(R.id.roundImage_network);
		ivuserNick = (ImageView) findViewById(R.id.dianzhu);
		btnt = (Button) findViewById(R.id.btn_tang);
		btnq = (Button) findViewById(R.id.btn_qu);
		btns = (Button) findViewById(R.id.btn_song);
		// The favourite icon follows the map's isfavshop flag at load time only. A later
		// successful favourite changes the icon but not the map.
		if(api.formatId(String.valueOf(kitInfoMap.get("isfavshop"))).equals("1")){
			ivfavs.setBackgroundResource(R.drawable.shoucy);
		}else{
			ivfavs.setBackgroundResource(R.drawable.shouc);
		}
		
	}
	
	public void adverterror(){
		ImageView img1 = new ImageView(KitchenDetialActivity.this);
		img1.setBackgroundResource(R.drawable.caip);
		listBitmap.add(img1);
		scrollImage.setBitmapList(listBitmap);
		scrollImage.start(6000);
		scrollImage.setClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int position = scrollImage.getPosition();
				Log.i("Home", position+"");
				
			}});
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.zan:
			// ResultHandler dismisses this dialog on both the reply path and the error path.
			LoadDialog.show(KitchenDetialActivity.this);
			zanorfavs = "1";
			new Thread(new MemberropThread()).start();
			break;		
		case R.id.shouc:
			// Checks the map, not the icon. After a favourite made on this screen, a second tap
			// still sends a request and relies on the server's reply.
			if(api.formatId(String.valueOf(kitInfoMap.get("isfavshop"))).equals("1")){
				Toast.makeText(this, "请勿重复收藏", 1000).show();
			}else{
				LoadDialog.show(KitchenDetialActivity.this);
				zanorfavs = "2";
				new Thread(new MemberropThread()).start();
			}
			break;
		case R.id.iv_share:
			// RENREN and DOUBAN are removed before each opening of the share panel.
			mController.getConfig().removePlatform( SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN);
			mController.openShare(this, false);
			break;
		}
	}
	
	final private int MUMBERROP_INTERNET_FAULT = 0x100213;
	final private int MUMBERROP_SUCCESS = 0x10022;
	/**
	 * Runs the member action off the main thread. If zanorfavs is neither "1" nor "2", no action
	 * parameter is sent. Reaching the success message only means the call returned; ResultHandler
	 * judges the reply text.
	 */
	class MemberropThread implements Runnable {
		public void run() {
			try {
				final String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				if(zanorfavs.equals("1")){
					params.put("action", "loveshop");
					
				}else if(zanorfavs.equals("2")){
					params.put("action", "favshop");

				}
				params.put("shopid", shopid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = MUMBERROP_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ResultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = MUMBERROP_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, so its messages run on the main thread and may
	 * update views.
	 */
	Handler ResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch (msg.what) {
			case MUMBERROP_INTERNET_FAULT:
				String retfail = msg.getData().getString("MESSAGE_DATA");
				Toast.makeText(KitchenDetialActivity.this, retfail, 1000).show();
				break;
			case MUMBERROP_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// On a "true" result, a like takes the new count from the reply data's "love"
					// entry, and a favourite switches to the filled icon.
					if(cr.getSuccess().equals("true")){
						if(zanorfavs.equals("1")){
							Toast.makeText(KitchenDetialActivity.this, "点赞成功", 1000).show();
							Map<String, Object> datamap = (Map<String, Object>) cr.getData();
							String zannum = String.valueOf(datamap.get("love"));
							tvzannum.setText(zannum);
							
							
						}else if(zanorfavs.equals("2")){
							Toast.makeText(KitchenDetialActivity.this, "收藏成功", 1000).show();
							ivfavs.setBackgroundResource(R.drawable.shoucy);
						}
					}else if(cr.getSuccess().equals("false")){
						String code = cr.getCode();
						if(code.equals("30023")){
							Toast.makeText(KitchenDetialActivity.this, "请勿重复点赞", 1000).show();
						}else if(code.equals("30035")){
							Toast.makeText(KitchenDetialActivity.this, "请勿重复收藏", 1000).show();
						}
					}
				} catch (Exception e) {
					// A malformed reply or a missing field lands here and shows the network-fault
					// text.
					e.printStackTrace();
					Toast.makeText(KitchenDetialActivity.this, getString(R.string.internet_fault), 1000).show();
				} 
			default:
				break;
			}
		}
	};


}
