/*
 * Shows the signed-in user's friend-zone home: a header with name, avatar, background image and
 * friend and message counts, above a pull-to-refresh list of posts. Each server call runs on a
 * plain worker thread that sends the session credentials through api.CallApi, then posts a Message
 * to a Handler on the main thread, with what 1 and the raw response or what 0 and an error string.
 * Each Handler parses a CommonResponse and then either refreshes the header and list or opens the
 * next screen. The threads and Handlers share several fields: friendMap and friendList (taken from
 * DataCenter), the paging fields page and pagesize, the list-mode flags, and msgfrom. Changing the
 * background runs in this order: popup, then camera or gallery, then the system crop activity,
 * then display and upload.
 */
package com.zc.tanchi1.view.friendzone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.ContactModel;
import com.zc.tanchi1.common.FriendHome;
import com.zc.tanchi1.common.FriendList;
import com.zc.tanchi1.common.FriendMessage;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.common.Post;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.ReleaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.message.ActivityFriendzoneMessage;
import com.zc.tanchi1.view.seller.ActivitySellerKitchenInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;


/**
 * Keeps a static reference to the live instance so other code can reach this screen through
 * getInstance; onCreate overwrites it each time the activity is created.
 */
public class ActivityFriendzoneHome extends MyBaseActivity {
	// 当前实例
	public static ActivityFriendzoneHome instance;
	/**
	 * Alias of this, used by the worker threads to reach the Handler fields and used as the
	 * Context for dialogs, toasts and navigation.
	 */
	ActivityFriendzoneHome mycontext = this;
	private View headview;
	private ImageView iv_bg, iv_head, ivsend, eatmap;
	private PullToRefreshListView lv_post;
	/**
	 * Sent as the pagesize parameter of friend.php; for example, page 2 with pagesize 20 asks the
	 * server for the second block of 20 rows.
	 */
	int pagesize = 20;
	/**
	 * Current page for friend.php; a pull-down refresh and onResume reset it to 1, and a pull-up
	 * increments it before the request is made.
	 */
	int page = 1;
	PostAdapter pInfoAdapter;
	/**
	 * Adapter bound to the list; initview2 creates it once and afterwards only swaps its items and
	 * notifies it.
	 */
	PostAdapter1 adapter;
	/**
	 * Rows taken from the "list" entry of friendMap; initview2 either replaces this list or
	 * appends the next page to it, depending on the flags below.
	 */
	protected List<Map<String, Object>> friendList;
	protected Map<String, Object> friendMap;
	private ScrollView sl;
	private List<Post> postList;
	private FriendHome fh;
	private ImageLoader imageLoader;
	private TextView tv_name, tv_friend_count, tv_message_count_friend,
			tv_message_count_zone, tv_message_count_ground, tv_zone_count,
			tv_ground_count;
	private RelativeLayout rl_message_count_friend, rl_message_count_zone,
			rl_message_count_ground;
	DisplayImageOptions options;
	/**
	 * Count strings formatted by api.formatId; friendmsg_count and squaremsg_count also decide
	 * whether the zone and square message buttons make a request at all.
	 */
	String addressbook_cmtcount;
	String friend_requestcount;
	String friendmsg_count;
	String squaremsg_count;
	/**
	 * Selects the message source for friendmsg.php: the zone handler sets "2" and the square
	 * handler sets "1". FriendMsgHandler reads it again to set isFromFriend.
	 */
	private String msgfrom;
	/**
	 * Registration id read in onCreate and sent as the devid parameter by the friend, count and
	 * friend-list requests.
	 */
	private String device_token;
	private PushAgent mPushAgent;

	private ListView listview;

	/**
	 * isListviewNew and isListviewAdd are set by the pull listener and consumed once by initview2
	 * to choose between replacing and appending rows. isShowloading decides whether requestdata
	 * shows the loading dialog.
	 */
	boolean isListviewNew, isListviewAdd, isShowloading;

	private SharedPreferences.Editor editor;

	private boolean isFirstRun;

	// 背景
	private static final int IMAGE_REQUEST_CODE_BG = 200;
	/**
	 * Request codes that route onActivityResult through pick, capture and crop.
	 */
	private static final int CAMERA_REQUEST_CODE_BG = 201;
	private static final int RESIZE_REQUEST_CODE_BG = 202;
	/**
	 * Cropped bitmap returned by the crop activity; the RESIZE branch of onActivityResult sets it,
	 * and UploadImageThread sends it.
	 */
	private Bitmap BG_photo;

	private static String id = "";
	private static String conid = "";

	final int take_photo_btn = R.id.btn_take_photo;
	final int pick_photo_btn = R.id.btn_pick_photo;

	List<ContactModel> deletlist = new ArrayList<>();

	// 获得activity上下文
	public static MyBaseActivity getInstance() {
		// Delegates to getInstance_2 and widens the return type to the base activity.
		return getInstance_2();
	}

	/**
	 * Returns the instance recorded by onCreate, or builds one with the constructor when none has
	 * been recorded yet.
	 */
	public static ActivityFriendzoneHome getInstance_2() {
		if (ActivityFriendzoneHome.instance == null) {

			ActivityFriendzoneHome.instance = new ActivityFriendzoneHome();
		}
		return ActivityFriendzoneHome.instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// The id read here becomes device_token, which later requests send as devid.
		device_token = UmengRegistrar.getRegistrationId(this);
		// Recorded before any request runs, because requestdata shows its dialog on
		// ActivityFriendzoneHome.instance.
		ActivityFriendzoneHome.instance = this;
		setContentView(R.layout.layout_friendzone_home);
		imageLoader = ImageLoader.getInstance();
		// Image options for the avatar: a placeholder while loading and on failure, memory and
		// disk caching, and RGB_565 to halve bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip).showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// IDCardOnClick is a field initializer, so it is already built when the popup is created
		// here.
		menuWindowIDCard = new SelectPicPopupWindow(mycontext, IDCardOnClick, null);
		// The header must be inflated before findview, which looks up the header widgets inside it
		// and adds it to the list.
		headview = LayoutInflater.from(mycontext).inflate(
				R.layout.friend_head_view, null);
		// findview must run before initview2, because initview2 writes into the views that
		// findview looks up. initview2 also expects DataCenter to hold a friend map already.
		findview();
		initview2();
		// The "share" preferences supply isFirstRun, which defaults to true when the key has never
		// been written; the value is handed on to DataCenter.
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"share", MODE_PRIVATE);
		// 通过储存对象中得到SP是否第一次运行
		isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
		editor = sharedPreferences.edit();
		DataCenter.getInstance().setFirst(isFirstRun);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	// 照片保存目录
	private final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.zc.tanchi1");
	/**
	 * File the camera is told to write into; onActivityResult reads it back for the crop step.
	 */
	private File mCurrentPhotoFile;
	private SelectPicPopupWindow menuWindowIDCard;

	// 为弹出窗口实现监听类
	private OnClickListener IDCardOnClick = new OnClickListener() {
		// Dismisses the popup first, then chooses the source by the id of the button that was
		// clicked. Taking a photo needs mounted external storage; otherwise a toast is shown and
		// nothing starts.
		public void onClick(View v) {
			// 关闭菜单
			menuWindowIDCard.dismiss();
			if (v.getId() == R.id.btn_take_photo) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 拍照
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名

					Intent intent = getTakePickIntent(mCurrentPhotoFile);
					startActivityForResult(intent, CAMERA_REQUEST_CODE_BG);
				} else {
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.btn_pick_photo) {
				// 从相册里选取
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE_BG);
			}
		}

	};

	/**
	 * 用随机UUID给取得的图片命名
	 * 
	 */
	public String getPhotoFileName() {
		// Produces a name of the form "<random UUID>.jpg", so repeated captures do not overwrite
		// one another.
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}

	/**
	 * 生成拍照的Intent，照片保存到指定文件
	 * 
	 * @param file
	 *            该照片文件路径
	 * @return
	 */
	public static Intent getTakePickIntent(File file) {
		// With EXTRA_OUTPUT the camera writes the picture to the given file rather than into the
		// result Intent. This is why the camera branch of onActivityResult crops mCurrentPhotoFile
		// and does not read data.
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE, null);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		return imageCaptureIntent;
	}

	/**
	 * 启动系统裁剪图片
	 * 
	 * @param uri
	 *            要裁剪的图片的路径
	 */
	public void resizeImage2(Uri uri, int code) {
		// Asks the system crop activity for an 85:54 area scaled to 425 by 270; both sides are 5
		// times the aspect values, so the ratio is kept. With return-data set, the crop is
		// returned as a bitmap under "data" in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 85);
		intent.putExtra("aspectY", 54);
		intent.putExtra("outputX", 425);
		intent.putExtra("outputY", 270);
		intent.putExtra("scale", true);
		intent.putExtra("circleCrop", true);// 圆形裁剪
		intent.putExtra("return-data", true);// 回传裁剪图片
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, code);
	}

	/**
	 * 处理拍照、选取图片、裁剪的结果，给ImageView上显示，并调用上传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Picking crops the returned Uri, capturing crops the saved file, and cropping shows and
		// uploads the bitmap. All three results come back to this method with different codes.
		switch (requestCode) {

		case IMAGE_REQUEST_CODE_BG:
			// The gallery branch checks only that data is present; a cancelled pick usually
			// returns null data, so nothing happens.
			if (data != null)
				resizeImage2(data.getData(), RESIZE_REQUEST_CODE_BG);
			break;

		case CAMERA_REQUEST_CODE_BG:
			// Needs RESULT_OK because the camera fills the file only on success, and
			// mCurrentPhotoFile is only set after a capture was started.
			if (resultCode == RESULT_OK && mCurrentPhotoFile != null) {
				resizeImage2(Uri.fromFile(mCurrentPhotoFile),
						RESIZE_REQUEST_CODE_BG);
			}
			break;

		case RESIZE_REQUEST_CODE_BG:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The new background is shown at once, before the upload finishes; the upload
					// runs on a worker thread because it is a network call.
					BG_photo = extras.getParcelable("data");
					iv_bg.setImageBitmap(BG_photo);
					new Thread(new UploadImageThread()).start();
				}
			}
			break;
		}
	}

	// 初始化数据
	private void init() {

		// Copies the posts held by DataCenter into postList, calling init on each, and wraps them
		// in a PostAdapter.
		fh = DataCenter.getInstance().getFriendHome();
		postList = new ArrayList<Post>();
		for (int i = 0; i < fh.getList().size(); i++) {
			Post p = fh.getList().get(i);
			p.init();
			postList.add(p);
		}
		pInfoAdapter = new PostAdapter(mycontext, postList, this);
	}

	// 请求后台
	public void requestdata() {
		// The first call skips the dialog, because isShowloading starts false and is set to true
		// here. GetDataTask clears the flag again, so pull-to-refresh reloads also run without the
		// dialog.
		if (isShowloading)
		LoadDialog.show(ActivityFriendzoneHome.instance);
		isShowloading = true;
		// The request runs off the main thread; its result arrives in FriendHomeHandler2, which
		// dismisses the dialog.
		new Thread(new FriendHomeThread2()).start();
	}

	// 加载组建
	private void findview() {
		iv_bg = (ImageView) headview.findViewById(R.id.iv_bg);
		lv_post = (PullToRefreshListView) findViewById(R.id.lv_post);
		// Hides the dividers around the added header and any footers.
		lv_post.getRefreshableView().setHeaderDividersEnabled(false);
		lv_post.getRefreshableView().setFooterDividersEnabled(false);
		// Pulling down sets page to 1 and marks the next load as a replace. Pulling up increments
		// page and marks it as an append. Both then start GetDataTask, which calls requestdata.
		// For example, after the first load page is 1; a pull-up makes it 2, and initview2 adds
		// the second 20 rows to friendList.
		lv_post.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						mycontext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (refreshView.isShownHeader()) {
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					lv_post.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					isListviewNew = true;
					page = 1;
					new GetDataTask().execute();
				} else if (refreshView.isShownFooter()) {
					lv_post.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					lv_post.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					lv_post.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					isListviewAdd = true;
					page++;
					new GetDataTask().execute();
				}
			}
		});
		// BOTH enables the pull-down refresh and the pull-up load-more gestures.
		lv_post.setMode(Mode.BOTH);
		lv_post.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			public void onLastItemVisible() {
			}
		});
		// Pauses image loading while the list is scrolled or flung, and resumes it when scrolling
		// stops.
		lv_post.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(imageLoader, true, true));
		// The header is added here, before initview2 sets the adapter; older Android versions need
		// header views added before setAdapter.
		lv_post.getRefreshableView().addHeaderView(headview);
		iv_head = (ImageView) headview.findViewById(R.id.iv_head);
		ivsend = (ImageView) findViewById(R.id.iv_back);
		eatmap = (ImageView) findViewById(R.id.iv_eat_record);
		tv_name = (TextView) headview.findViewById(R.id.tv_name);
		rl_message_count_friend = (RelativeLayout) headview
				.findViewById(R.id.rl_message_count_friend);
		rl_message_count_zone = (RelativeLayout) headview
				.findViewById(R.id.rl_message_count_zone);
		rl_message_count_ground = (RelativeLayout) headview
				.findViewById(R.id.rl_message_count_ground);
		tv_friend_count = (TextView) headview.findViewById(R.id.tv_friend_count);
		tv_message_count_friend = (TextView) headview
				.findViewById(R.id.tv_message_count_friend);
		tv_message_count_zone = (TextView) headview
				.findViewById(R.id.tv_message_count_zone);
		tv_message_count_ground = (TextView) headview
				.findViewById(R.id.tv_message_count_ground);
		tv_zone_count = (TextView) headview.findViewById(R.id.tv_zone_count);
		tv_ground_count = (TextView) headview.findViewById(R.id.tv_ground_count);
		// Sets three DataCenter flags before opening ReleaseActivity, which may read them.
		ivsend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCenter.getInstance().setMoodorfood(true);
				DataCenter.getInstance().setMorf(false);
				DataCenter.getInstance().setFlag(true);
				Intent releaseIntent = new Intent();
				releaseIntent.setClass(ActivityFriendzoneHome.this,
						ReleaseActivity.class);

				ActivityFriendzoneHome.this.startActivity(releaseIntent);
			}
		});

		eatmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the DataCenter friend flag before sliding to FriendNearActivity.
				DataCenter.getInstance().setFriendflag(false);
				ChangeActivityFunc.enter_activity_slide(mycontext,
						FriendNearActivity.class);

			}
		});
	}

	private void initview2() {
		// Fills the header from the map held by DataCenter. The friend badge shows the sum of the
		// request count and the address-book count, with 0 for a value that does not parse; for
		// example, "2" and "3" give 5 and make the badge visible.
		friendMap = DataCenter.getInstance().getFrimap();
		tv_name.setText(friendMap.get("nick") + "");
		tv_friend_count.setText(api.formatId(friendMap.get("friend_count")
				+ ""));
		addressbook_cmtcount = api.formatId(friendMap
				.get("addressbook_cmtcount") + "");
		friend_requestcount = api.formatId(friendMap.get("friend_requestcount")
				+ "");
		int requestCount = 0, addressbookCount = 0;
		try {
			requestCount = Integer.parseInt(friend_requestcount);
		} catch (Exception e) {
		}
		try {
			addressbookCount = Integer.parseInt(addressbook_cmtcount);
		} catch (Exception e) {
		}
		tv_message_count_friend.setText(new StringBuilder().append(
				requestCount + addressbookCount).toString());
		// The assignment inside setText also stores the count for showNotify and for the message
		// click handlers.
		tv_message_count_zone.setText(friendmsg_count = api
				.formatId(friendMap.get("friendmsg_count") + ""));
		tv_message_count_ground.setText(squaremsg_count = api
				.formatId(friendMap.get("squaremsg_count") + ""));
		if (requestCount + addressbookCount > 0) {
			rl_message_count_friend.setVisibility(View.VISIBLE);
		} else {
			rl_message_count_friend.setVisibility(View.GONE);
		}
		// With a positive count the plain count text is hidden, keeping its space because it is
		// INVISIBLE, and the badge layout is shown; otherwise the reverse.
		if (showNotify(friendmsg_count)) {
			tv_zone_count.setVisibility(View.INVISIBLE);
			rl_message_count_zone.setVisibility(View.VISIBLE);
		} else {
			tv_zone_count.setVisibility(View.VISIBLE);
			rl_message_count_zone.setVisibility(View.GONE);
		}
		if (showNotify(squaremsg_count)) {
			tv_ground_count.setVisibility(View.INVISIBLE);
			rl_message_count_ground.setVisibility(View.VISIBLE);
		} else {
			tv_ground_count.setVisibility(View.VISIBLE);
			rl_message_count_ground.setVisibility(View.GONE);
		}
		// String.valueOf turns a missing "fzbg" into the text "null". Either way, friend_bg is
		// what appears while the image loads or after it fails.
		String url = String.valueOf(friendMap.get("fzbg"));
		ImageLoader.getInstance().displayImage(friendMap.get("face") + "",
				iv_head, options);
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friend_bg)
				.showImageOnFail(R.drawable.friend_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		if (!url.equals("") && url != null) {
			ImageLoader.getInstance().displayImage(url, iv_bg, options2);
		} else {
			iv_bg.setBackgroundResource(R.drawable.friend_bg);
		}
		// An append adds the new page to the existing friendList, so a page must already have been
		// loaded. A refresh, like the default case, replaces the list with the server's rows.
		if (isListviewAdd) {
			isListviewAdd = false;
			friendList.addAll((List<Map<String, Object>>) friendMap.get("list"));
		} else if (isListviewNew) {
			isListviewNew = false;
			friendList = (List<Map<String, Object>>) friendMap.get("list");
		} else {
			friendList = (List<Map<String, Object>>) friendMap.get("list");
		}
		// The adapter is created and attached only once; later loads pass the new rows through
		// setItem and notifyDataSetChanged.
		if (adapter == null) {
			adapter = new PostAdapter1(mycontext, friendList, this, false, true);
			lv_post.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.setItem(friendList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the screen width in pixels.
	 */
	public int maxwidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * True only for a non-empty count that parses to a number above zero; for example, "3" gives
	 * true, and "0" or "" give false. Any other text makes parseInt throw, so callers must pass an
	 * empty string or an integer.
	 */
	private boolean showNotify(String count) {
		boolean show = false;
		if (!count.equals("")) {
			int num = Integer.parseInt(count);
			if (num > 0) {
				show = true;
			}
		}
		return show;
	}

	public void handle_apply(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivitySellerKitchenInfo.class);
	}

	// 点击朋友列表跳转
	public void handle_friendlist(View v) {
		// The dialog shown here is dismissed by FriendListHandler when the response arrives.
		LoadDialog.show(mycontext);
		new Thread(new FriendListThread()).start();

	}

	// 请求朋友列表
	Handler FriendListHandler = new Handler() {
		// On success, or on code 40007, parses the data as a FriendList, passes it to
		// ActivityFriendList in a Bundle, and sets the DataCenter resume flag so onResume reloads
		// the home data on return. On what 0 the error text is shown first, then parsing is still
		// tried, and any exception is caught here.
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")
						|| cr.getCode().equals("40007")) {
					Type type = new TypeToken<FriendList>() {
					}.getType();
					FriendList friends = (FriendList) cr.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", friends);
					ChangeActivityFunc.enter_activity_slide(mycontext,
							ActivityFriendList.class, bu);
					DataCenter.getInstance().setResum(true);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String msg1 = e.getMessage();
				}
			}
		}
	};

	// 跳转到空间
	public void handle_space(View v) {
		LoadDialog.show(mycontext);
		new Thread(new FriendSpaceThread()).start();

	}

	// 朋友圈信息
	public void handle_zone_msg(View v) {
		// Makes a request only when there are unread zone messages. msgfrom is set before the
		// thread starts, because the thread reads it when it builds its parameters.
		if (showNotify(friendmsg_count)) {
			LoadDialog.show(mycontext);
			msgfrom = "2";
			new Thread(new FriendMsgThread()).start();
		} else {
			toast("朋友圈消息暂无更新！");
		}
	}

	// 广场信息
	public void handle_ground_msg(View v) {
		// Same flow as the zone button, with msgfrom "1" for the square.
		if (showNotify(squaremsg_count)) {
			msgfrom = "1";
			LoadDialog.show(mycontext);
			new Thread(new FriendMsgThread()).start();
		} else {
			toast("广场消息暂无更新！");
		}
	}

	// 朋友圈及广场消息handler
	Handler FriendMsgHandler = new Handler() {
		// Opens the message screen with the parsed FriendMessage list; isFromFriend is false only
		// for msgfrom "1". Code 40007 counts as success here too, and the resume flag is set as in
		// FriendListHandler.
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true") || cr.getCode().equals("40007")) {
					Type type = new TypeToken<ArrayList<FriendMessage>>() {
					}.getType();
					ArrayList<FriendMessage> messages = (ArrayList<FriendMessage>) cr
							.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putBoolean("isFromFriend", msgfrom.equals("1") ? false
							: true);
					bu.putSerializable("DATA", messages);
					ChangeActivityFunc.enter_activity_slide(mycontext,
							ActivityFriendzoneMessage.class, bu);
					DataCenter.getInstance().setResum(true);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String msg1 = e.getMessage();
				}
			}
		}
	};

	/**
	 * 点击设置背景
	 * 
	 * @param v
	 */
	public void handle_setbg(View v) {
		// 显示窗口
		menuWindowIDCard.showAtLocation(
				(View) mycontext.findViewById(R.id.rl_head), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	// 恢复程序的时候触发
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 only when the resume flag is set; both list flags are false at that
		// point, so initview2 replaces the rows.
		if (DataCenter.getInstance().isResum()) {
			page = 1;
			requestdata();
		}
	}

	public void setHeight() {
	}

	// 刷新好友数及消息数
	public void refreshFriendCount() {
		// Starts a lighter refresh that updates only the counts and badges, not the list or the
		// images.
		new Thread(new FriendCountThread()).start();
	}

	/**
	 * Calls friend_statop.php with the session and devid. It posts what 1 with the response, or
	 * what 0 with the network-error string if the call throws.
	 */
	class FriendCountThread implements Runnable {

		@Override
		public void run() {
			try {

				String method = "friend_statop.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("devid", device_token);
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendCountHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendCountHandler.sendMessage(message);
			}
		}
	}

	// 好友数及消息数handler
	Handler FriendCountHandler = new Handler() {
		// Replaces the friendMap field with the response data and recomputes the counts and badges
		// in the same way as initview2. DataCenter's copy is not updated here, so the next
		// initview2 still reads the copy stored by the last full load.
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					friendMap = (Map<String, Object>) cr.getData();
					tv_friend_count.setText(api.formatId(friendMap
							.get("friend_count") + ""));
					addressbook_cmtcount = api.formatId(friendMap
							.get("addressbook_cmtcount") + "");
					friend_requestcount = api.formatId(friendMap
							.get("friend_requestcount") + "");
					int requestCount, addressbookCount;
					try {
						requestCount = Integer.parseInt(friend_requestcount);
					} catch (Exception e) {
						requestCount = 0;
					}
					try {
						addressbookCount = Integer.parseInt(addressbook_cmtcount);
					} catch (Exception e) {
						addressbookCount = 0;
					}
					tv_message_count_friend.setText(new StringBuilder().append(
							requestCount + addressbookCount).toString());
					tv_message_count_zone.setText(friendmsg_count = api
							.formatId(friendMap.get("friendmsg_count") + ""));
					tv_message_count_ground.setText(squaremsg_count = api
							.formatId(friendMap.get("squaremsg_count") + ""));
					if (requestCount + addressbookCount > 0) {
						rl_message_count_friend.setVisibility(View.VISIBLE);
					} else {
						rl_message_count_friend.setVisibility(View.GONE);
					}
					if (showNotify(friendmsg_count)) {
						rl_message_count_zone.setVisibility(View.VISIBLE);
						tv_zone_count.setVisibility(View.INVISIBLE);
					} else {
						tv_zone_count.setVisibility(View.VISIBLE);
						rl_message_count_zone.setVisibility(View.GONE);
					}
					if (showNotify(squaremsg_count)) {
						rl_message_count_ground.setVisibility(View.VISIBLE);
						tv_ground_count.setVisibility(View.INVISIBLE);
					} else {
						tv_ground_count.setVisibility(View.VISIBLE);
						rl_message_count_ground.setVisibility(View.GONE);
					}
				} else {
					LoadDialog.dismiss();
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String msg1 = e.getMessage();
				}
			}
		}
	};

	// 请求列表网络线程
	class FriendHomeThread2 implements Runnable {

		@Override
		public void run() {
			try {

				String method = "friend.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("devid", device_token);
				params.put("pagesize", String.valueOf(pagesize));
				params.put("page", new StringBuilder().append(page).toString());
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendHomeHandler2.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendHomeHandler2.sendMessage(message);
			}
		}
	}

	// 朋友圈网络数据handler
	Handler FriendHomeHandler2 = new Handler() {
		// onRefreshComplete runs first, so the pull indicator stops whatever the outcome. Success,
		// 30053 and 40007 are all accepted: the data is stored in DataCenter and initview2
		// re-reads it from there.
		public void handleMessage(Message msg) {
			try {
				lv_post.onRefreshComplete();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")
						|| cr.getCode().equals("30053")
						|| cr.getCode().equals("40007")) {
					DataCenter.getInstance().setFrimap(
							(Map<String, Object>) cr.getData());
					initview2();
					LoadDialog.dismiss();
				} else {
					LoadDialog.dismiss();
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				LoadDialog.dismiss();
				if (e != null) {
					String msg1 = e.getMessage();
				}
			}
		}
	};

	// 上传背景图片线程
	class UploadImageThread implements Runnable {
		@Override
		public void run() {
			try {

				String method = "friendzone_op.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "updatebg");

				LinkedHashMap<String, ArrayList<Bitmap>> photoParams = new LinkedHashMap<String, ArrayList<Bitmap>>();
				ArrayList<Bitmap> photoList = new ArrayList<Bitmap>();
				photoList.add(BG_photo);
				photoParams.put("photo[]", photoList);

				String ret = api.CallApiMutiBitmap(method, params, photoParams);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.UploadImageHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.UploadImageHandler.sendMessage(message);
			}
		}
	}

	// 修改背景handler
	Handler UploadImageHandler = new Handler() {
		// Toasts the server message whether or not the upload succeeded.
		public void handleMessage(Message msg) {
			try {

				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					toast(cr.getMessage());
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String msg1 = e.getMessage();
				}
			}
		}
	};

	// 请求朋友空间网络数据线程
	class FriendSpaceThread implements Runnable {

		@Override
		public void run() {
			try {

				String method = "friendspace.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("fmid", UserInstance.session_mid);
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendSpaceHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendSpaceHandler.sendMessage(message);
			}
		}
	}

	// 请求朋友空间handler
	Handler FriendSpaceHandler = new Handler() {
		// Unlike the list and message handlers, only a true success opens
		// ActivityFriendzonePersonalInfo, with the parsed FriendSpace in a Bundle.
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<FriendSpace>() {
					}.getType();
					FriendSpace user = (FriendSpace) cr.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", user);
					ChangeActivityFunc.enter_activity_slide(mycontext,
							ActivityFriendzonePersonalInfo.class, bu);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String msg1 = e.getMessage();
				}
			}
		}
	};

	// 请求朋友圈及广场消息网络线程
	class FriendMsgThread implements Runnable {

		@Override
		public void run() {
			try {

				String method = "friendmsg.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("msgfrom", msgfrom);
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendMsgHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendMsgHandler.sendMessage(message);
			}
		}
	}

	// 请求朋友列表网络线程
	class FriendListThread implements Runnable {

		@Override
		public void run() {
			try {

				String method = "myfriend.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("devid", device_token);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FriendListHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendListHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Used by the pull gestures: it waits about a second in the background, then starts the real
	 * request from the main thread.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// An interruption only ends the wait early; the task still goes on to
				// onPostExecute.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return friendList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			// Clearing the flag makes requestdata skip the loading dialog, because the pull
			// indicator already shows progress; requestdata sets the flag back to true.
			isShowloading = false;
			requestdata();
			super.onPostExecute(list);
		}
	}
}
