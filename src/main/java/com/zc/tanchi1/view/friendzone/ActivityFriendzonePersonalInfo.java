/*
 * Shows one member's friend-zone page: a header with background, avatar, nickname and signature
 * above a pull-to-refresh list of posts flattened from a FriendSpace. The first FriendSpace
 * arrives as the "DATA" intent extra and is flattened into postList for PersonalInfoAdapter; later
 * pages come from FriendSpaceThread, and FriendSpaceHandler applies each reply on the main thread.
 * Every network action follows one pattern: a Runnable calls api on a worker thread and posts a
 * Message to its own Handler, with what 1 and the raw reply or what 0 and an error text. The
 * fields page, isListviewNew and isListviewAdd are set before a fetch and read when its reply
 * arrives. The page's owner can also pick, crop and upload a new background image.
 */
package com.zc.tanchi1.view.friendzone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendList;
import com.zc.tanchi1.common.FriendPhoto;
import com.zc.tanchi1.common.FriendPostPhoto;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.common.FriendSpaceAttach;
import com.zc.tanchi1.common.FriendzonePersonalInfo;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerKitchenInfo;
import com.zc.tanchi1.view.shop.KitchenActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivityFriendzonePersonalInfo extends MyBaseActivity {

	/**
	 * Request codes that route onActivityResult: camera capture and gallery pick both lead to a
	 * crop, and the crop reports back under RESIZE_REQUEST_CODE_BG.
	 */
	private final static int CAMERA_REQUEST_CODE_BG = 201;
	private final static int IMAGE_REQUEST_CODE_BG = 200;
	private final static int RESIZE_REQUEST_CODE_BG = 202;

	/**
	 * Alias for this, used by the listeners and worker Runnables to reach the activity and its
	 * handlers.
	 */
	ActivityFriendzonePersonalInfo mycontext=this;
	private PullToRefreshListView lv_list;
	private ImageView iveatmap;
	private ImageView iv_head,iv_bg;
	private ScrollView sl;
	private View headview;
	private TextView tv_name,tv_sign,tv_add,tv_kit,tv_eat;
	private Button bn_add,bn_kitchen;
	private View v1,v2;

	private DisplayImageOptions options;

	PersonalInfoAdapter pInfoAdapter;

	/**
	 * Profile currently shown; replaced by each successful FriendSpaceHandler reply, and the
	 * source of the id, stateid and shopid that the buttons, popup and threads read.
	 */
	private FriendSpace fs;
	/**
	 * Set just before the camera is launched and read back when the CAMERA_REQUEST_CODE_BG result
	 * arrives, because the camera writes to this file and not to the result intent.
	 */
	private File mCurrentPhotoFile;
	private SelectPicPopupWindow menuWindowIDCard;
	final int take_photo_btn = R.id.btn_take_photo;
	final int pick_photo_btn = R.id.btn_pick_photo;

	/**
	 * Folder on external storage where camera captures are written, each under a fresh UUID name.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.zc.tanchi1");

	private List<FriendzonePersonalInfo> postList;
	/**
	 * onResume clears this on its first call, so the resume that follows onCreate does not refetch
	 * the data just taken from the intent.
	 */
	boolean isFirstLoad = true ;//判断方法onCreate是否被调用过
	/**
	 * isListviewNew means replace the list and isListviewAdd means append to it; GetDataTask or
	 * onResume sets them before FriendSpaceThread runs, and FriendSpaceHandler reads them when the
	 * reply comes.
	 */
	boolean isListviewNew,isListviewAdd;
	private PopupWindow popupWindow;
	/**
	 * One-based page sent with a page size of 20; reset to 1 on reload or resume, raised by one
	 * per append, and lowered again if an append fetch fails with what 0.
	 */
	int page =1 ;
	/**
	 * Cropped background kept in a field so UploadImageThread can read it from the worker thread.
	 */
	private Bitmap BG_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friendzone_info);
		// Defaults to an empty FriendSpace when there are no extras; when extras exist, fs takes
		// whatever is stored under "DATA".
		fs = new FriendSpace();
		Bundle bu = this.getIntent().getExtras();
		if (bu!=null) {
			fs=(FriendSpace) bu.getSerializable("DATA");
		}
		menuWindowIDCard = new SelectPicPopupWindow(mycontext, IDCardOnClick,null);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_user)
		.showImageOnFail(R.drawable.default_user)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		findview();
		postList = new ArrayList<FriendzonePersonalInfo>();
		// Flattens the nested data: each attach entry holds one postdate and several posts, and
		// each post becomes one list row carrying its food fields and photo attachment list.
		if (fs!=null) {
			List<FriendSpaceAttach> attach = fs.getAttach();
			for (int i = 0; i < attach.size(); i++) {
				FriendSpaceAttach fa = attach.get(i);
				List<FriendPostPhoto> postphoto = fa.getPostphoto();
				for (int j = 0; j < postphoto.size(); j++) {
					FriendPostPhoto pp = postphoto.get(j);
					FriendzonePersonalInfo fzi = new FriendzonePersonalInfo();
					// Only the first row of each date gets a time label, so the later rows of that
					// date carry none; the postdate is split on "-" and parts 1 and 2 are joined
					// with a dot, so a year-month-day value becomes "month.day".
					if (j==0) {
						String[] ss = fa.getPostdate().split("-");
						fzi.setTime(ss[1]+"."+ss[2]);
					}
					fzi.setContent(pp.getContent());
					fzi.setId(pp.getId());
					fzi.setTypeid(pp.getTypeid());
					fzi.setFoodid(pp.getFoodid());
					fzi.setFoodname(pp.getFoodname());
					fzi.setFoodintro(pp.getFoodintro());
					fzi.setFoodcover(pp.getFoodcover());
					List<FriendPhoto> fp = pp.getPhoto();
					for (int k = 0; k < fp.size(); k++) {
						// Photo attachments are copied into the row's photos list in their
						// original order.
						fzi.getPhotos().add(fp.get(k).getAttachment());
					}
					postList.add(fzi);
				}
			}
		}
		// The adapter holds postList; later reloads hand it new lists through setItem or addItem.
		pInfoAdapter = new PersonalInfoAdapter(mycontext, postList, this);
		initview();
	}

	private void findview() {
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		iveatmap = (ImageView) findViewById(R.id.iv_eat_record);
		// The header is inflated without a parent and added to the inner ListView here, before
		// initview sets the adapter.
		headview = LayoutInflater.from(mycontext).inflate(R.layout.layout_friendzone_info_head, null);
		iv_head = (ImageView) headview.findViewById(R.id.iv_head);
		iv_bg = (ImageView) headview.findViewById(R.id.iv_bg);
		tv_name = (TextView) headview.findViewById(R.id.tv_name);
		tv_sign = (TextView) headview.findViewById(R.id.tv_sign);
		bn_add = (Button) headview.findViewById(R.id.bn_add);
		bn_kitchen = (Button) headview.findViewById(R.id.bn_kitchen);
		lv_list.getRefreshableView().addHeaderView(headview);
		lv_list.getRefreshableView().setHeaderDividersEnabled(false);
		lv_list.getRefreshableView().setFooterDividersEnabled(false);
		lv_list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mycontext,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both branches set the same pull labels and start GetDataTask; they differ only
				// in the last-updated text. GetDataTask repeats this same isScrollingUp check to
				// choose between reloading page 1 and fetching the next page.
				if (!lv_list.isScrollingUp()) {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);

					new GetDataTask().execute();
				} else {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
		// BOTH lets the user pull from either end of the list, giving both kinds of refresh.
		lv_list.setMode(Mode.BOTH);
		// The record icon opens the action popup built in initPopWindow.
		iveatmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				initPopWindow();
			}
		});
	}

	private void initview() {
		// The background gets its own placeholder and failure images; the avatar uses the shared
		// options built in onCreate.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.friend_bg)
		.showImageOnFail(R.drawable.caip)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(fs.getFzbg(), iv_bg,options2);
		if (isFirstLoad) {
			lv_list.setAdapter(pInfoAdapter); 
		}
		ImageLoader.getInstance().displayImage(fs.getFace(), iv_head,options);
		tv_name.setText(fs.getNick());
		tv_sign.setText(fs.getSign());
		// The add-friend button stays visible only when stateid is "3" and the profile is not the
		// signed-in member's own.
		if (!api.formatId(fs.getStateid()).equals("3")) {
			bn_add.setVisibility(View.GONE);
		}
		if (api.formatId(fs.getId()).equals(UserInstance.session_mid)) {
			bn_add.setVisibility(View.GONE);
		}

		// The kitchen button is hidden when the shop id formats to "0" or the raw shop id is
		// empty.
		if (api.formatId(fs.getShopid()).equals("0")||fs.getShopid().equals("")) {
			bn_kitchen.setVisibility(View.GONE);
		}
	}
	private void refreshData() {
		new Thread(new FriendSpaceThread()).start();
	}
	public void handle_apply(View v){
		ChangeActivityFunc.enter_activity_slide(this, ActivitySellerKitchenInfo.class);
	}
	/**
	 * The loading dialog shown here is dismissed by BaseDataHandler when the reply or error
	 * arrives.
	 */
	public void handle_personalinfo(View v){
		LoadDialog.show(mycontext);
		new Thread(new BaseDataThread()).start();
	}

	public void handle_add(View v){
		// Only three states are handled: "1" does nothing, "2" shows a toast, and "3" opens the
		// request screen with this member's id as fmid; any other value is ignored.
		String stateid = api.formatId(fs.getStateid());
		if (stateid.equals("1")) {
			//已经是好友
		}else if (stateid.equals("2")) {
			toast("好友申请已发送");
		}else if (stateid.equals("3")) {
			//没申请过
			Bundle bu = new Bundle();
			bu.putString("fmid", api.formatId(fs.getId()));
			ChangeActivityFunc.enter_activity_slide(mycontext, ActivityFriendAddRequest.class, bu);
		}
	}

	public void handle_kitchen(View v){
		LoadDialog.show(mycontext);
		// The nameIn flag is set before the fetch, and ShopHandler opens KitchenActivity only if
		// the flag is still set when the reply arrives.
		DataCenter.getInstance().setNameIn(true);
		new Thread(new ShopThread()).start();
	}

	public String getPhotoFileName() {
		// A random UUID gives each capture its own file name, so earlier captures are not
		// overwritten.
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}

	/**
	 * 从相机取得图片
	 *
	 * @return
	 */
	public static Intent getTakePickIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// With EXTRA_OUTPUT the camera writes the full image to the file, which is why the capture
		// branch of onActivityResult reads mCurrentPhotoFile instead of the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果返回码是可以用的
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

		case IMAGE_REQUEST_CODE_BG:
			// A gallery pick returns the chosen image's Uri in the result data, and that Uri is
			// sent straight to cropping.
			this.resizeImage2(data.getData(), RESIZE_REQUEST_CODE_BG);
			break;
		case CAMERA_REQUEST_CODE_BG:
			if (mCurrentPhotoFile!=null) {
				resizeImage2(Uri.fromFile(mCurrentPhotoFile), RESIZE_REQUEST_CODE_BG);
			}
			break;
		case RESIZE_REQUEST_CODE_BG:
			// With return-data set, the crop activity returns the bitmap itself under the "data"
			// extra; it is shown at once and then uploaded on a worker thread.
			Bundle extras = data.getExtras();
			if (extras != null) {
				BG_photo = extras.getParcelable("data");
				iv_bg.setImageBitmap(BG_photo);
				new Thread(new UploadImageThread()).start();
			}
			break;
		}
	}

	public void resizeImage2(Uri uri, int code) {
		// Starts the system crop activity. The 85:54 aspect and the 425 by 270 output agree, since
		// 425/85 = 270/54 = 5, so the cropped image is not stretched; the result returns under the
		// given code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 85);
		intent.putExtra("aspectY", 54);

		// outputX outputY 是裁剪图片宽高

		intent.putExtra("outputX", 425);
		intent.putExtra("outputY", 270);
		intent.putExtra("scale", true);
		// 圆形切割
		intent.putExtra("circleCrop", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, code);
	}
	private OnClickListener IDCardOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker popup is closed before either choice is handled.
			menuWindowIDCard.dismiss();
			if (v.getId() == take_photo_btn) {
				// Capture needs mounted external storage because the photo is written into
				// PHOTO_DIR; otherwise only a toast is shown.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果有SD卡
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 用来存照相后的图
					Intent intent = getTakePickIntent(mCurrentPhotoFile);
					startActivityForResult(intent, CAMERA_REQUEST_CODE_BG);
				} else
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
			} else if (v.getId() == pick_photo_btn) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE_BG);
			}
		}
	};

	public void handle_bg(View v) {
		// Only the profile's owner, whose session id matches the formatted fs id, gets the picker;
		// taps from anyone else do nothing.
		if (UserInstance.session_mid.equals(api.formatId(fs.getId()))) {
			menuWindowIDCard.showAtLocation((View) mycontext.findViewById(R.id.rl_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume after the first reloads page 1 in replace mode, so the page reflects
		// changes made on other screens.
		if (!isFirstLoad) {
			isListviewNew = true;
			isListviewAdd = false;
			page =1 ;
			new Thread(new FriendSpaceThread()).start();
		} else {
			isFirstLoad = false;
		}
	}
	/**
	 * Same flattening as onCreate, but it reads the parameter, which shadows the field, and
	 * assigns a brand-new list to postList; the adapter is not touched here.
	 */
	private void InitPostList(FriendSpace fs){
		postList = new ArrayList<FriendzonePersonalInfo>();
		if (fs!=null) {
			List<FriendSpaceAttach> attach = fs.getAttach();
			for (int i = 0; i < attach.size(); i++) {
				FriendSpaceAttach fa = attach.get(i);
				List<FriendPostPhoto> postphoto = fa.getPostphoto();
				for (int j = 0; j < postphoto.size(); j++) {
					FriendPostPhoto pp = postphoto.get(j);
					FriendzonePersonalInfo fzi = new FriendzonePersonalInfo();
					if (j==0) {
						String[] ss = fa.getPostdate().split("-");
						fzi.setTime(ss[1]+"."+ss[2]);
					}
					fzi.setContent(pp.getContent());
					fzi.setId(pp.getId());
					fzi.setTypeid(pp.getTypeid());
					fzi.setFoodid(pp.getFoodid());
					fzi.setFoodname(pp.getFoodname());
					fzi.setFoodintro(pp.getFoodintro());
					fzi.setFoodcover(pp.getFoodcover());
					List<FriendPhoto> fp = pp.getPhoto();
					for (int k = 0; k < fp.size(); k++) {
						fzi.getPhotos().add(fp.get(k).getAttachment());
					}
					postList.add(fzi);
				}
			}
		}
	}
	private void initPopWindow(){

		View popView=LayoutInflater.from(mycontext).inflate(R.layout.friendinfo_popup, null);
		// The popup is 120dp wide and shifted 88dp to the left of the record icon it drops from; a
		// new popup is built on each tap.
		int popupWidth = Utils.dip2px(mycontext, 120);
		int xOffset =Utils.dip2px(mycontext, -88);
		popupWindow = new PopupWindow(popView,popupWidth, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimUp);
		tv_add = (TextView) popView.findViewById(R.id.tv_add);
		tv_kit = (TextView) popView.findViewById(R.id.tv_kit);
		tv_eat = (TextView) popView.findViewById(R.id.tv_eat);
		v1 = popView.findViewById(R.id.v1);
		v2 = popView.findViewById(R.id.v2);
		// These visibility rules mirror initview: the add entry and its divider v1 need stateid
		// "3" and another member's profile, and the kitchen entry and v2 need a shop id.
		if (!api.formatId(fs.getStateid()).equals("3")) {
			tv_add.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
		}
		if (api.formatId(fs.getId()).equals(UserInstance.session_mid)) {
			tv_add.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
		}
		if (api.formatId(fs.getShopid()).equals("0")||fs.getShopid().equals("")) {
			tv_kit.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
		}
		popupWindow.showAsDropDown(findViewById(R.id.iv_eat_record),xOffset,0);
		// A touch anywhere on the popup's view closes it and clears the field; returning false
		// does not consume the event.
		popView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		tv_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handle_add(null);
				popupWindow.dismiss();
			}
		});
		tv_kit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handle_kitchen(null);
				popupWindow.dismiss();
			}
		});
		tv_eat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the friend flag in DataCenter before opening FriendNearActivity with this
				// member's id as fid.
				DataCenter.getInstance().setFriendflag(true);
				Bundle bu= new Bundle();
				bu.putString("fid", api.formatId(fs.getId()));
				ChangeActivityFunc.enter_activity_slide(mycontext, FriendNearActivity.class, bu);
				popupWindow.dismiss();
			}
		});

	}
	Handler FriendListHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) { 
			try {
				LoadDialog.dismiss();
				// On what 0 the payload is the error text; it is toasted and still passed to the
				// JSON parser, and any exception there ends the handling.
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what==0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// On success the data is parsed as a FriendList and passed to
					// ActivityFriendList under "DATA".
					Type type=new TypeToken<FriendList>() {
					}.getType();
					FriendList friends = (FriendList) cr.getDataFromJson(type);
					Bundle bu=new Bundle();
					bu.putSerializable("DATA", friends);
					ChangeActivityFunc.enter_activity_slide(mycontext, ActivityFriendList.class, bu);
				} else { 
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	Handler BaseDataHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) { 
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what==0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// On success the data is parsed as a User and passed to ActivityFriendBaseData
					// under "DATA".
					Type type=new TypeToken<User>() {
					}.getType();
					User user = (User) cr.getDataFromJson(type);
					Bundle bu=new Bundle();
					bu.putSerializable("DATA", user);
					ChangeActivityFunc.enter_activity_slide(mycontext, ActivityFriendBaseData.class, bu);
				} else { 
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Runs on the main thread, since the Handler is created during construction of the activity.
	 * Code 40008 only shows its message. Code 40007 empties the list on a reload. On success, fs is replaced
	 * by the fetched data and postList is rebuilt, so in append mode addItem gets only the newly
	 * fetched page.
	 */
	Handler FriendSpaceHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) { 
			try {
				// Ends the pull animation first, so the list header resets whatever the reply
				// holds.
				lv_list.onRefreshComplete();
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what==0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					if (isListviewAdd) {
						// Undoes the increment made in GetDataTask, so the next pull-up asks for
						// the same page again; for example, a failed request for page 3 leaves
						// page at 2.
						page--;
					}
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				// The result codes are checked before the success flag, so these two codes take
				// precedence over it.
				if (cr.getCode().equals("40008")) {
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {
					if (!isListviewAdd) {
						postList = new ArrayList<FriendzonePersonalInfo>();
						pInfoAdapter.setItem(postList);
					}
				} else if (cr.getSuccess().equals("true")) {
					Type type=new TypeToken<FriendSpace>() {
					}.getType();
					fs = (FriendSpace) cr.getDataFromJson(type);
					InitPostList(fs);
					if (isListviewNew) {
						pInfoAdapter.setItem(postList);
						pInfoAdapter.notifyDataSetChanged();					}
					else if (isListviewAdd) {
						pInfoAdapter.addItem(postList);
						pInfoAdapter.notifyDataSetChanged();
					}
				} else { 
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	Handler ShopHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) { 
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what==0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					msg.getData().getString("MESSAGE_DATA");
					// The shop data is stored in DataCenter as a raw map before KitchenActivity is
					// started.
					Map<String,Object> kitMap =  (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setKitmap(kitMap);
					if (DataCenter.getInstance().isNameIn()) {
						Intent it = new Intent();
						it.setClass(mycontext, KitchenActivity.class);
						mycontext.startActivity(it);
					}
				} else { 
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	Handler UploadImageHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) { 
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what==0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				// The server's message is shown whether the upload succeeded or failed.
				if (cr.getSuccess().equals("true")) {
					toast(cr.getMessage());
				} else { 
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};
	class UploadImageThread implements Runnable {
		@Override
		public void run() {
			try {
				String method="friendzone_op.php";
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// Sends the session credentials with action "updatebg" and the single cropped
				// bitmap under the multipart key "photo[]".
				params.put("action", "updatebg");
				LinkedHashMap<String, ArrayList<Bitmap>> photoParams=new LinkedHashMap<String, ArrayList<Bitmap>>();
				ArrayList<Bitmap> photos=new ArrayList<Bitmap>();
				photos.add(BG_photo);
				photoParams.put("photo[]", photos);
				String ret=api.CallApiMutiBitmap(method, params, photoParams);
				Message message = new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.UploadImageHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.UploadImageHandler.sendMessage(message);
			}
		}
	}
	class ShopThread implements Runnable {
		@Override
		public void run() {
			try {
				// The shop request sends only the formatted shop id, with no session fields.
				String shopid = api.formatId(fs.getShopid());
				String method = "shop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("shopid", shopid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.ShopHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.ShopHandler.sendMessage(message);
			}
		}
	}
	/** 获取朋友列表
	 * */
	class FriendListThread implements Runnable{
		@Override
		public void run() {
			try {
				// Requests the signed-in member's friend list with the session credentials and
				// posts the reply to FriendListHandler.
				String method="myfriend.php";
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				String ret=api.CallApi(method, params);
				Message message = new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendListHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendListHandler.sendMessage(message);
			}
		}
	}
	class BaseDataThread implements Runnable{
		@Override
		public void run() {
			try {
				String method="friend_personbase.php";
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// fmid names the member whose base data is requested, taken from the profile on
				// screen.
				params.put("fmid", api.formatId(fs.getId()));
				String ret=api.CallApi(method, params);
				Message message = new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.BaseDataHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.BaseDataHandler.sendMessage(message);
			}
		}
	}
	class FriendSpaceThread implements Runnable {
		@Override
		public void run() {
			try {
				String method="friendspace.php";
				LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("fmid", api.formatId(fs.getId()));
				// page is read when the thread runs, so whatever value GetDataTask or onResume set
				// just before the thread started is the one sent.
				params.put("pagesize", "20");
				params.put("page", page+"");
				String ret=api.CallApi(method, params);
				Message message = new Message();
				message.what=1;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendSpaceHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what=0;
				Bundle bu=new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendSpaceHandler.sendMessage(message);
			}
		}
	}
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// Sleeps one second off the main thread and returns null; the actual fetch starts
				// in onPostExecute.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			// Runs on the main thread: it sets the replace or append mode and the page number,
			// then starts FriendSpaceThread, whose reply FriendSpaceHandler applies according to
			// that mode.
			if (!lv_list.isScrollingUp()) {
				isListviewNew = true;
				isListviewAdd = false;
				page=1;
			} else {
				isListviewAdd = true;
				isListviewNew = false;
				page++;
			}
			refreshData();
			super.onPostExecute(list);
		}

	}
}
