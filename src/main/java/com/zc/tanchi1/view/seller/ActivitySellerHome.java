/*
 * Runs the seller home screen: it loads the shop summary from shop_index.php on every resume and
 * on each pull-to-refresh, keeps it in sh, and redraws the counters, the title and the order list
 * for the selected tab. Each network call runs in a Runnable on a new thread. It calls api.CallApi
 * and posts the raw response string under "MESSAGE_DATA" to a Handler on the main thread, which
 * parses a CommonResponse and then updates views, caches data in DataCenter or opens another
 * activity. Opening an order detail is a chain: MainClassThread runs only while DataCenter has no
 * main class map, and its handler then starts InitThread. InitHandler picks the detail screen from
 * orderType. Pay codes, typed or scanned, go through QRCodeThread, and a success reloads the home
 * data.
 */
package com.zc.tanchi1.view.seller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.SellerHome;
import com.zc.tanchi1.common.SellerHomeOrder;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.Des;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.card.ActivitySellerCardMain;
import com.zc.tanchi1.view.seller.comment.ActivitySellerCommentManager;
import com.zc.tanchi1.view.seller.food.ActivitySellerFoodManagerMain;
import com.zc.tanchi1.view.seller.food.FragmentFoodAll;
import com.zc.tanchi1.view.seller.food.FragmentFoodStateOff;
import com.zc.tanchi1.view.seller.food.FragmentFoodStateOn;
import com.zc.tanchi1.view.seller.help.ActivitySellerSettingHelp;
import com.zc.tanchi1.view.seller.message.ActivityMessageMain;
import com.zc.tanchi1.view.seller.order.ActivityOrderComplete;
import com.zc.tanchi1.view.seller.order.ActivityOrderRefund;
import com.zc.tanchi1.view.seller.order.ActivityOrderRunning;
import com.zc.tanchi1.view.seller.order.ActivityOrderTobeShip;
import com.zc.tanchi1.view.seller.order.ActivitySellerOrderMain;
import com.zc.tanchi1.view.seller.setting.ActivitySellerSettingKitchen;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivitySellerHome extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Static handle on the live screen: onCreate sets it, and onDestroy clears it only while it
	 * still points at that instance, so destroying an older instance never clears a newer one.
	 */
	public static ActivitySellerHome ash;
	public static MyBaseActivity getInstance() {
		return getInstance_2();
	}

	/**
	 * Returns ash, or builds one with new when none is set. An instance built here has not run
	 * onCreate, so findview has not filled its view fields.
	 */
	public static ActivitySellerHome getInstance_2() {
		if (ash == null) {
			ash = new ActivitySellerHome();
		}
		return ash;
	}

	// bottom 三种类型view 点击的时候相对应的切换
	private View v1, v2, v3;
	private LinearLayout ll_list;
	private EditText et_code;
	private TextView tv_tobeshipped_count;
	private TextView tv_leg_count;
	private TextView tv_refund_count;
	private TextView tv_message_count;
	private TextView tvtitle;// 营业或者暂停营业标题
	private RelativeLayout rl_message_count;

	// 底部点击还是显示 处理，运送，退款？
	int selectIndex;

	private RelativeLayout foodmanger, relincome, relcomment, relhelp;
	private TextView tv_total_income;
	/**
	 * Reference to this activity that the inner Runnables and Handlers use as a context and to
	 * reach HomeHandler.
	 */
	ActivitySellerHome mycontext = this;
	private SellerHome sh;
	private String orderid;
	private String orderType;
	/**
	 * Recomputed from sh.getDefexpid() on every initview pass, so it holds "0" only until the
	 * first summary is applied.
	 */
	public String defexpid = "0";

	private PullToRefreshListView lv_list;
	/**
	 * A fresh adapter is assigned on each showll2 call; no rows are added to an existing adapter.
	 */
	private SelllerHomeOrderListAdapter od;
	/**
	 * GetDataTask resets this to 1, along with the two list flags, before each pull-to-refresh
	 * reload.
	 */
	int page = 1;
	boolean isInited = false;
	boolean isListviewNew, isListviewAdd;
	/**
	 * Request code that onActivityResult matches to tell the scanner result apart from other
	 * results.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * The four message.what codes route replies in ManagerResultHandler. Each worker thread posts
	 * either its own success code or INTERNET_FAULT, and the switch branches on these exact
	 * values.
	 */
	private final int INTERNET_FAULT = 0x00010002;
	private final int ALLFOOD_SUCCESS = 0x00010001;
	private final int INCOME_SUCCESS = 0x00011101;
	private final int COMMENT_SUCCESS = 0x00011111;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ash = this;

		setContentView(R.layout.layout_seller_home);
		// Shows the caip drawable while an image loads and when it fails, and caches in memory and
		// on disk. RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Starts from an empty SellerHome so initview has an object to read when the intent
		// carries no extras; a "DATA" extra replaces it.
		sh = new SellerHome();
		Bundle bu = getIntent().getExtras();
		// 判断是否传过来数据
		if (bu != null) {
			sh = (SellerHome) bu.getSerializable("DATA");
		}
		// The first tab (waiting orders) is selected at creation. initview reads selectIndex to
		// choose which list to bind.
		selectIndex = 1;
		// findview must run first because initview writes into the views it looks up.
		findview();
		initview();
	}

	private void findview() {
		v1 = this.findViewById(R.id.v1);
		v2 = this.findViewById(R.id.v2);
		v3 = this.findViewById(R.id.v3);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_tobeshipped_count = (TextView) findViewById(R.id.tv_tobeshipped_count);
		tv_leg_count = (TextView) findViewById(R.id.tv_leg_count);
		tvtitle = (TextView) findViewById(R.id.textview_title);
		tv_refund_count = (TextView) findViewById(R.id.tv_refund_count);
		rl_message_count = (RelativeLayout) findViewById(R.id.rl_message_count);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		ll_list.removeAllViews();
		foodmanger = (RelativeLayout) findViewById(R.id.food_manger);
		relincome = (RelativeLayout) findViewById(R.id.rel_income);
		relcomment = (RelativeLayout) findViewById(R.id.rel_comment);
		relhelp = (RelativeLayout) findViewById(R.id.rel_help);
		tv_total_income = (TextView) findViewById(R.id.tv_total_income);
		tv_message_count = (TextView) findViewById(R.id.tv_message_count);
		lv_list = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh handler: it stamps the current date and time into the loading header and
		// starts GetDataTask.
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() // 下拉刷新监听
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mycontext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both branches set the same labels and start the same task; the only difference
				// is the prefix on the last-updated text, which depends on the scroll direction.
				if (!lv_list.isScrollingUp()) {
					lv_list.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);

					// GetDataTask waits, then calls refreshData. The spinner stops only when
					// HomeHandler calls onRefreshComplete.
					new GetDataTask().execute();

				} else {

					lv_list.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
					lv_list.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
		// Only pulling down from the top of the list triggers a refresh; there is no pull-up
		// loading.
		lv_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * Fetches the shop summary in the background. HomeHandler then replaces sh and calls initview.
	 */
	public void refreshData() {
		new Thread(new HomeThread()).start();
	}

	/**
	 * Applies sh to the views. It runs from onCreate and again after each successful summary load.
	 * The message badge is hidden first and shown only when msgcount is non-empty and its
	 * formatted value parses above zero: "3" shows a badge reading 3, and "0" keeps it hidden. A
	 * non-numeric count makes parseInt throw; on the HomeHandler path that exception is caught by
	 * its try.
	 */
	private void initview() {
		foodmanger.setOnClickListener(this);
		relincome.setOnClickListener(this);
		relcomment.setOnClickListener(this);
		relhelp.setOnClickListener(this);
		rl_message_count.setVisibility(View.GONE);
		if (sh.getMsgcount().length() > 0
				&& Integer.parseInt(api.formatId(sh.getMsgcount())) > 0) {
			tv_message_count.setText(api.formatId(sh.getMsgcount()));
			rl_message_count.setVisibility(View.VISIBLE);
		}
		tv_tobeshipped_count.setText(api.formatId(sh.getWaitorder_count()));
		tv_leg_count.setText(api.formatId(sh.getShippingorder_count()));
		tv_refund_count.setText(api.formatId(sh.getRefundorder_count()));
		// isbiz 1 shows one title and hides the income text. Any other value shows the other title
		// and today's amount followed by 元.
		if (sh.getIsbiz() == 1) {
			tvtitle.setText("暂停营业");
			tv_total_income.setVisibility(View.GONE);
		} else {
			tvtitle.setText("今日营业额");
			tv_total_income.setText(sh.getToday_tamount() + "元");
			tv_total_income.setVisibility(View.VISIBLE);
		}
		// Rebinds whichever tab was last chosen, so a reload keeps the user on the same tab: 1 for
		// waiting orders, 2 for shipping, anything else for refunds.
		if (selectIndex == 1) {
			showll2(sh.getWaitorder(), "1");
		} else if (selectIndex == 2) {
			showll2(sh.getShippingorder(), "2");
		} else {
			showll2(sh.getRefundorder(), "3");
		}
		defexpid = api.formatId(sh.getDefexpid());
	}

	/**
	 * Builds one inflated row per order straight into ll_list, after clearing it. A null list
	 * leaves the container empty.
	 */
	private void showll(final List<SellerHomeOrder> list, final String type) {
		ll_list.removeAllViews();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				final SellerHomeOrder sho = list.get(i);
				RelativeLayout rl_item = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.seller_order_item_address, null);
				final ImageView iv_logo = (ImageView) rl_item
						.findViewById(R.id.iv_logo);
				ImageView view = (ImageView) rl_item
						.findViewById(R.id.iv_location);
				TextView tv_order_id = (TextView) rl_item
						.findViewById(R.id.tv_order_id);
				TextView tv_time = (TextView) rl_item
						.findViewById(R.id.tv_time);
				TextView tv_name = (TextView) rl_item
						.findViewById(R.id.tv_name);
				TextView tv_mobile = (TextView) rl_item
						.findViewById(R.id.tv_mobile);
				TextView tv_address = (TextView) rl_item
						.findViewById(R.id.tv_address);
				RelativeLayout rl_content = (RelativeLayout) rl_item
						.findViewById(R.id.rl_item);
				// An empty face string uses the default avatar; otherwise the small-image URL from
				// api.getSmall is loaded with the shared options.
				if (sho.getFace().equals("")) {
					iv_logo.setImageResource(R.drawable.default_user);
				} else {
					ImageLoader.getInstance().displayImage(
							api.getSmall(sho.getFace()), iv_logo, options);
				}
				tv_order_id.setText(sho.getOrderno());
				tv_time.setText("就餐时间：" + Utils.getOrderDay(sho.getOrderdate())
						+ " " + sho.getOrderhour());
				tv_name.setText(sho.getNick());
				tv_mobile.setText(sho.getMobile());
				tv_address.setText(sho.getAddress());
				// When the formatted delivery way equals "3", a fixed text replaces the shown
				// address.
				if (api.formatId(sho.getDeliveryway()).equals("3")) {
					tv_address.setText("自取");
				}
				rl_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Stores the order id and the tab type in fields, because InitThread reads
						// orderid and InitHandler reads orderType once the request returns.
						orderid = api.formatId(sho.getId());
						orderType = type;
						// When the main class map is not cached yet, it is fetched first;
						// MainResultHandler caches it and then starts InitThread. Otherwise
						// InitThread starts at once.
						if (DataCenter.getInstance().getMainclass() == null) {
							LoadDialog.show(mycontext);
							new Thread(new MainClassThread()).start();
						} else {
							LoadDialog.show(mycontext);
							new Thread(new InitThread()).start();
						}
					}
				});

				ll_list.addView(rl_item);
			}
		}
	}

	/**
	 * Binds a new adapter over the given list, which receives this activity, and sets it on both
	 * the inner ListView and the pull-to-refresh wrapper.
	 */
	private void showll2(final List<SellerHomeOrder> list, final String type) {
		od = new SelllerHomeOrderListAdapter(mycontext, list, this);
		lv_list.getRefreshableView().setAdapter(od);
		lv_list.setAdapter(od);
	}

	public void handle_skip(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivitySellerLocation.class);
	}

	public void handle_next(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivitySellerLocation.class);
	}

	public void handle_order(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivitySellerOrderMain.class);
	}

	/**
	 * Passes isbiz to the kitchen settings screen as a formatted string under the key "isbiz".
	 */
	public void handle_setting(View v) {
		Bundle bu = new Bundle();
		bu.putString("isbiz", api.formatId(String.valueOf(sh.getIsbiz())));
		Log.d("result", api.formatId(String.valueOf(sh.getIsbiz())));
		ChangeActivityFunc.enter_activity_slide(this,ActivitySellerSettingKitchen.class,bu);
	}

	public void handle_help(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivitySellerSettingHelp.class);
	}

	public void handle_message(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivityMessageMain.class);
	}

	/**
	 * Each tab handler records selectIndex so that later initview passes redraw the same tab. It
	 * shows only that tab's indicator view and rebinds the list from sh.
	 */
	public void handle_tobeship(View v) {
		selectIndex = 1;
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.INVISIBLE);
		v3.setVisibility(View.INVISIBLE);
		showll2(sh.getWaitorder(), "1");
	}

	public void handle_running(View v) {
		selectIndex = 2;
		v2.setVisibility(View.VISIBLE);
		v1.setVisibility(View.INVISIBLE);
		v3.setVisibility(View.INVISIBLE);
		showll2(sh.getShippingorder(), "2");
	}

	public void handle_refund(View v) {
		selectIndex = 3;
		v3.setVisibility(View.VISIBLE);
		v2.setVisibility(View.INVISIBLE);
		v1.setVisibility(View.INVISIBLE);
		showll2(sh.getRefundorder(), "3");
	}

	/**
	 * The food, income and comment tiles show the loading dialog and start a worker whose reply
	 * arrives in ManagerResultHandler. The help tile opens its screen directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.food_manger:
			LoadDialog.show(this);
			// With foodchange set to 2, a food-list reply opens ActivitySellerFoodManagerMain. The
			// three food fragments are refreshed instead only when foodchange is 1.
			DataCenter.getInstance().setFoodchange(2);
			new Thread(new AllFoodThread()).start();
			break;
		case R.id.rel_income:
			LoadDialog.show(this);
			new Thread(new Incomehread()).start();
			break;
		case R.id.rel_comment:
			LoadDialog.show(this);
			new Thread(new CommentThread()).start();
			break;
		case R.id.rel_help:
			ChangeActivityFunc.enter_activity_slide(this,
					ActivitySellerSettingHelp.class);
			break;
		}
	}

	class MainClassThread implements Runnable {

		@Override
		public void run() {
			// The dialog is dismissed before the request. An empty response is turned into an
			// exception, so it ends up as the fault message (what 0) like a network error.
			try {
				LoadDialog.dismiss();
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "mainclass.php";
				String result = api.CallApi(method, params);
				if ("".equals(result))
					throw new Exception();
				Message message = new Message();
				message.what = 0x00000001;
				Bundle bu = new Bundle();

				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);

				MainResultHandler.sendMessage(message);

			} catch (Exception e) {

				Message message = new Message();
				message.what = 0x00000000;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				MainResultHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Parses the order-detail reply. A response with code "40007" is dropped with no message. On
	 * success it deserializes a SellerOrderDetail and opens a screen chosen by orderType: "1"
	 * to-be-shipped, "2" running, "3" refund, "4" complete. Any other type opens nothing, and any
	 * exception is swallowed.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0x00000000) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (!cr.getCode().equals("40007")) {
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<SellerOrderDetail>() {
						}.getType();
						SellerOrderDetail mod = (SellerOrderDetail) cr
								.getDataFromJson(type);
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", mod);
						if (orderType.equals("1")) {
							ChangeActivityFunc.enter_activity_slide(mycontext,
									ActivityOrderTobeShip.class, bu);
						} else if (orderType.equals("2")) {
							ChangeActivityFunc.enter_activity_slide(mycontext,
									ActivityOrderRunning.class, bu);

						} else if (orderType.equals("3")) {
							ChangeActivityFunc.enter_activity_slide(mycontext,
									ActivityOrderRefund.class, bu);
						} else if (orderType.equals("4")) {
							ChangeActivityFunc.enter_activity_slide(mycontext,
									ActivityOrderComplete.class, bu);
						}

					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		};
	};

	class InitThread implements Runnable {

		@Override
		public void run() {
			// Requests shop_orderinfo.php for the stored orderid with the session credentials and
			// the formatted shop id, and posts the raw reply, or the fault text on an exception,
			// to InitHandler.
			try {
				String method = "shop_orderinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("orderid", orderid);

				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				}
				Message message = new Message();
				message.what = 0x00000001;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0x00000000;
				Bundle bu = new Bundle();
				bu.putString(
						"MESSAGE_DATA",
						mycontext.getResources().getString(
								R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}

		}

	}

	/**
	 * A fault (what 0) shows its text and stops, and so does a reply that is not a success. On
	 * success the map is cached in DataCenter so later order taps skip this call, then the dialog
	 * is shown again and InitThread continues the chain.
	 */
	Handler MainResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what == 0x00000000) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}
				String getdata = msg.getData().getString("MESSAGE_DATA");
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (!cr.getSuccess().equals("true")) {
					toast(cr.getMessage());
					return;
				}
				Map<String, Object> mainclass = (Map<String, Object>) cr.getData();
				DataCenter.getInstance().setMainclass(mainclass);
				LoadDialog.show(mycontext);
				new Thread(new InitThread()).start();
			} catch (Exception e) {
				toast(getString(R.string.internet_fault));
			}

		};
	};

	/** 提交支付码 */
	class QRCodeThread implements Runnable {

		@Override
		public void run() {
			// Submits the text currently in et_code, read on this worker thread, to qrcode_pay.php
			// together with the session and shop id.
			try {
				String method = "qrcode_pay.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("paycode", et_code.getText().toString());
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				}
				Message message = new Message();
				message.what = 0x00000001;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				QRCodeHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0x00000000;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				QRCodeHandler.sendMessage(message);
			}

		}

	}

	/** 二维码扫描handler */
	Handler QRCodeHandler = new Handler() {
		// On success it shows the server message and reloads the summary through HomeThread;
		// HomeHandler then clears et_code. A failure only shows the server message.
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0x00000000) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					toast(cr.getMessage());
					LoadDialog.show(mycontext);
					new Thread(new HomeThread()).start();
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		};
	};

	class HomeThread implements Runnable {

		@Override
		public void run() {
			// Loads shop_index.php. The reply, or the fault text on an exception, goes to
			// HomeHandler through mycontext.
			try {
				String method = "shop_index.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 0x00000001;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0x00000000;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			}
		}

	}

	Handler HomeHandler = new Handler() {

		// The dialog is dismissed and the pull spinner stopped before parsing, so both end
		// whatever the outcome. On success sh is replaced, the pay code field is cleared and
		// initview redraws everything.
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();
				lv_list.onRefreshComplete();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0x00000000) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					Type type = new TypeToken<SellerHome>() {
					}.getType();
					sh = (SellerHome) cr.getDataFromJson(type);
					et_code.setText("");
					initview();
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}

		};

	};

	@SuppressWarnings("deprecation")
	public void handle_paycode(View view) {
		// The check uses the trimmed text, but QRCodeThread sends the untrimmed contents of
		// et_code.
		if (!et_code.getText().toString().trim().equals("")) {
			new Thread(new QRCodeThread()).start();

		} else {
			toast("请输入支付码");
		}
	}

	/**
	 * Opens the scanner with CLEAR_TOP; its result comes back in onActivityResult under
	 * SCANNIN_GREQUEST_CODE.
	 */
	public void handle_scan_qr(View view) {
		Intent intent = new Intent();
		intent.setClass(mycontext, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	/**
	 * A non-OK result is ignored. The scanned "result" string is decrypted with Des.decrypt into
	 * et_code. An empty decrypted value, or any exception while decrypting, shows the recognition
	 * error toast; otherwise the code is submitted just like a typed one.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				try {
					et_code.setText(Des.decrypt(bundle.getString("result")));
					if (et_code.getText().toString().equals("")) {
						toast("二维码识别出错。");
					} else {
						new Thread(new QRCodeThread()).start();
					}
				} catch (Exception e) {
					toast("二维码识别出错。");
				}
			}
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreate, so the summary from the
		// intent is shown first and then replaced by fresh data.
		new Thread(new HomeThread()).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ash == this) {
			ash = null;
		}
	}

	class Incomehread implements
	Runnable {

		@Override
		public void run() {
			// Calls shop_income.php with the raw UserInstance.shopid, not the api.formatId value
			// that HomeThread sends, and posts INCOME_SUCCESS or INTERNET_FAULT.
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop_income.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid",UserInstance.shopid);
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = INCOME_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ManagerResultHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				ManagerResultHandler.sendMessage(message);
			}
		}

	}

	class CommentThread implements Runnable {

		@Override
		public void run() {
			// Calls shop_review.php with the session and raw shop id, and posts COMMENT_SUCCESS or
			// INTERNET_FAULT.
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop_review.php";
				params.put("session_mid",UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);
				params.put("shopid",UserInstance.shopid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = COMMENT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ManagerResultHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				ManagerResultHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Routes the tile replies by message code. Each branch dismisses the loading dialog on the
	 * paths it parses, and INTERNET_FAULT dismisses it and shows the fault text.
	 */
	Handler ManagerResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case ALLFOOD_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// The dialog closes before the success check. On failure the error is shown,
					// but the code below still opens the manager or refreshes the fragments using
					// whatever food list DataCenter already holds.
					LoadDialog.dismiss();
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> allfoodList = (List<Map<String, Object>>) cr
								.getData();
						DataCenter.getInstance().setAllfoodlist(allfoodList);
					} else {
						toast(cr.getMessage());
					}
					// Any foodchange value other than 1 starts a new manager activity; 1 pushes
					// the refreshed list into the three existing food fragments through their
					// static getInstance.
					if (DataCenter.getInstance().getFoodchange() != 1) {
						Intent it = new Intent(ActivitySellerHome.this,
								ActivitySellerFoodManagerMain.class);
						startActivity(it);
					} else {
						FragmentFoodAll.getInstance().datachange();
						FragmentFoodStateOff.getInstance().dataChange();
						FragmentFoodStateOn.getInstance().dataChange();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(ActivitySellerHome.this,
						msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;

			case INCOME_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						// The income map is cached in DataCenter before the card screen opens, so
						// that screen can read it from there.
						Map<String, Object> incomemap=(Map<String, Object>) cr.getData();
						DataCenter.getInstance().setIncomemap(incomemap);
						ChangeActivityFunc.enter_activity_slide(ActivitySellerHome.this, ActivitySellerCardMain.class);
					} else {
						LoadDialog.dismiss();
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case COMMENT_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						List<Map<String, Object>> commentlist = (List<Map<String, Object>>) cr
								.getData();
						DataCenter.getInstance().setCommentlist(commentlist);
						ChangeActivityFunc.enter_activity_slide(ActivitySellerHome.this, ActivitySellerCommentManager.class);
					}else if(cr.getCode().equals("40007")){
						LoadDialog.dismiss();
						Toast.makeText(ActivitySellerHome.this, "暂无评价信息", 1000).show();
					} else {
						LoadDialog.dismiss();
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			default:
				break;
			}

		}

	};

	class AllFoodThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop_food.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("result", String.valueOf(ret));
				}
				Message message = new Message();
				message.what = ALLFOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ManagerResultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				ManagerResultHandler.sendMessage(message);
			}
		}

	}
	/**
	 * Used only by pull-to-refresh: the background step sleeps one second and returns null, and
	 * onPostExecute, on the main thread, resets the paging flags and calls refreshData.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			isListviewNew = true;
			isListviewAdd = false;
			page = 1;
			refreshData();
			super.onPostExecute(list);
		}
	}
	/**
	 * Reloads the food list with the loading dialog. It leaves foodchange unchanged, so whoever
	 * set it decides what ManagerResultHandler does with the reply.
	 */
	public void foodDataChange() {
		LoadDialog.show(this);
		new Thread(new AllFoodThread()).start();
	}
}
