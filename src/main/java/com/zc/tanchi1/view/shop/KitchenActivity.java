/*
 * Shows one kitchen from DataCenter's kitmap as a two-page ViewPager, with the menu and the
 * reviews below a shared header, plus a cart bar totalled from DataCenter's dish list. Each page
 * fragment reports its list scrolling back here through the ScrollTabHolder interface, and
 * onScroll slides the header up until only its tabs remain visible. Ordering runs in sequence:
 * login check, non-empty cart, a background fetch of the member's addresses, then the order screen
 * with the first address. A static weak reference lets other screens reach the live instance.
 */
package com.zc.tanchi1.view.shop;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.Pricemodel;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.SelectPicPopupWindow;
import com.zc.tanchi1.widgets.ScrollviewListviewFagment.ScrollTabHolder;
import com.zc.tanchi1.widgets.ScrollviewListviewFagment.ScrollTabHolderFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 厨房主页: the kitchen held in DataCenter's kitmap, with its menu (FragmentListOne) and reviews
 * (FragmentListTwo) under a header that scrolls away with the lists, and the cart bar below.
 */
public class KitchenActivity extends FragmentActivity implements View.OnClickListener, ScrollTabHolder {

	/** Before API 11 the lists report touches too, since the header cannot be translated. */
	public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * This is weak so the static field does not keep a destroyed activity alive; getInstance
	 * returns null once the activity is collected or if it was never created.
	 */
	private static WeakReference<KitchenActivity> ka;

	public static KitchenActivity getInstance() {
		return ka == null ? null : ka.get();
	}

	private Map<String, Object> kitmap;
	private ViewPager pager;
	private View header;
	private TextView tvnum, tvallprice, tvmenu, tvreview;
	/**
	 * Holds the page fragments by position, filled in instantiateItem, so a page switch can hand
	 * the new page the header's current position.
	 */
	private SparseArray<ScrollTabHolder> holders = new SparseArray<ScrollTabHolder>();
	private SelectPicPopupWindow menuWindow;
	/**
	 * headerHeight is the header's full height in pixels; minHeaderTranslation is the most
	 * negative translation allowed, which leaves the 44dp tabs in view.
	 */
	private int headerHeight, minHeaderTranslation;

	/**
	 * Message tags for ResultHandler that tell a fetched address list apart from a failed call.
	 */
	private final int ADDRESS_SUCCESS = 6421;
	private final int ADDRESS_INTERNET_FAULT = 6422;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every create, so getInstance gives the newest kitchen screen.
		ka = new WeakReference<KitchenActivity>(this);
		// kitmap has to be in DataCenter before this screen starts; with a null map the name
		// lookup just below throws.
		kitmap = DataCenter.getInstance().getKitmap();
		// KitchenDetialActivity and the review replies read the kitchen from here.
		DataCenter.getInstance().setShopInfomap(kitmap);
		DataCenter.getInstance().setKitchName(String.valueOf(kitmap.get("name")));
		// A new visit starts an empty cart; from a dish's buy button the cart holds that dish.
		if (!DataCenter.getInstance().isFooddetialIn() || DataCenter.getInstance().getDishList() == null) {
			DataCenter.getInstance().setDishList(new ArrayList<Pricemodel>());
		}
		setContentView(R.layout.kitchen);
		initView();
		// The header is 200dp (the lists' placeholder row); its 44dp tabs stay in view.
		float density = getResources().getDisplayMetrics().density;
		// At a density of 2.0 this gives 400 px, and minHeaderTranslation is -400 + 88 = -312, so
		// at most 312 px of the header scroll off.
		headerHeight = (int) (200 * density);
		minHeaderTranslation = -headerHeight + (int) (44 * density);
		pager.setAdapter(new KitchenPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				ScrollTabHolder holder = holders.get(position);
				if (holder != null) {
					// Passes how much of the header is still visible; a 400 px header translated
					// by -312 gives 88.
					holder.adjustScroll((int) (header.getHeight() + header.getTranslationY()));
				}
			}
		});
		// onPageSelected does not fire for the page shown first, so the menu tab is coloured here.
		selectTab(0);
		showCart();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		header = findViewById(R.id.header);
		tvnum = (TextView) findViewById(R.id.tv_cart_num);
		tvallprice = (TextView) findViewById(R.id.tv_cart_price);
		tvmenu = (TextView) findViewById(R.id.tv_menu);
		tvreview = (TextView) findViewById(R.id.tv_review);
		TextView tvname = (TextView) findViewById(R.id.kit_name);
		TextView tvintro = (TextView) findViewById(R.id.kit_intro);
		tvname.setText(String.valueOf(kitmap.get("name")));
		tvintro.setText(String.valueOf(kitmap.get("intro")));
		tvreview.setText("评价(" + api.formatId(String.valueOf(kitmap.get("review"))) + ")");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip).showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(String.valueOf(kitmap.get("logo")),
				(ImageView) findViewById(R.id.kit_logo), options);
		findViewById(R.id.rel_kitinfo).setOnClickListener(this);
		tvmenu.setOnClickListener(this);
		tvreview.setOnClickListener(this);
		findViewById(R.id.iv_car).setOnClickListener(this);
		findViewById(R.id.btn_go_order).setOnClickListener(this);
	}

	private void selectTab(int position) {
		// The chosen tab takes order_store_name and the other takes order_price; both are set each
		// time, so exactly one tab is highlighted.
		tvmenu.setTextColor(getResources().getColor(position == 0 ? R.color.order_store_name : R.color.order_price));
		tvreview.setTextColor(getResources().getColor(position == 1 ? R.color.order_store_name : R.color.order_price));
	}

	/** The cart bar from the cart in DataCenter. */
	private void showCart() {
		// Sums each dish's total price and count, so an empty cart gives ¥0.00 and 0; the total is
		// also stored back in DataCenter.
		double allprice = 0;
		int allnum = 0;
		for (Pricemodel p : DataCenter.getInstance().getDishList()) {
			allprice += p.getAllprive();
			allnum += p.getNumber();
		}
		DataCenter.getInstance().setAllprice(allprice);
		setText(allprice, allnum);
	}

	/** Shows the cart's total and number of dishes. */
	public void setText(double total, int count) {
		// Double.toString followed by BigDecimal keeps the decimal as printed, and HALF_UP to 2
		// places turns 12.345 into 12.35 and 3.0 into 3.00.
		tvallprice.setText("¥" + new BigDecimal(Double.toString(total)).setScale(2, BigDecimal.ROUND_HALF_UP));
		tvnum.setText(String.valueOf(count));
	}

	/** Closes the cart popup (its list became empty). */
	public void popDismiss() {
		// Calling this with no popup, or with a closed one, does nothing, which onDestroy relies
		// on.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}

	/**
	 * Orders the cart: needs a member with a delivery address; the first address is the order's
	 * default one (OrderAvtivity takes its id).
	 */
	public void goOrder() {
		// An empty user id means no one is logged in, so the login screen opens instead.
		if (UserInstance.user_id.length() <= 0) {
			ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
			return;
		}
		if (DataCenter.getInstance().getDishList().isEmpty()) {
			Toast.makeText(this, "请先选择菜品", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog stays up until ResultHandler receives either message; the handler dismisses
		// it first.
		LoadDialog.show(this);
		// The network call runs off the main thread, and its answer comes back through
		// ResultHandler.
		new Thread(new AddressThread()).start();
	}

	private void startOrder(Address address) {
		Bundle bu = new Bundle();
		bu.putString("shopid", api.formatId(String.valueOf(kitmap.get("id"))));
		bu.putString("shopname", String.valueOf(kitmap.get("name")));
		bu.putString("shopmobile", String.valueOf(kitmap.get("mobile")));
		bu.putString("shopaddress", String.valueOf(kitmap.get("address")));
		bu.putString("lng", String.valueOf(kitmap.get("lng")));
		bu.putString("lat", String.valueOf(kitmap.get("lat")));
		// fwfee and cwfee have to be numeric text; a missing field reads as "null", parseDouble
		// throws, and the catch in ResultHandler logs the error, so the order screen does not
		// open.
		bu.putDouble("fwfee", Double.parseDouble(String.valueOf(kitmap.get("fwfee"))));
		bu.putDouble("cwfee", Double.parseDouble(String.valueOf(kitmap.get("cwfee"))));
		// 堂食 (dine-in), 快递 (express) and 跑腿 (errand) as the kitchen offers them.
		bu.putString("tang", api.formatId(String.valueOf(kitmap.get("isrest"))));
		bu.putString("qu", api.formatId(String.valueOf(kitmap.get("istake"))));
		bu.putString("song", api.formatId(String.valueOf(kitmap.get("isdelivery"))));
		bu.putString("linker", address.getLinker());
		bu.putString("mobile", address.getMobile());
		// The area and the street are joined with no separator into one address line.
		bu.putString("address", address.getArea() + address.getAddress());
		bu.putString("booking_lng", address.getLng());
		bu.putString("booking_lat", address.getLat());
		ChangeActivityFunc.enter_activity_slide(this, OrderAvtivity.class, bu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_kitinfo:
			ChangeActivityFunc.enter_activity_slide(this, KitchenDetialActivity.class);
			break;
		case R.id.tv_menu:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_review:
			pager.setCurrentItem(1);
			break;
		case R.id.iv_car:
			if (DataCenter.getInstance().getDishList().isEmpty()) {
				Toast.makeText(this, "购物车是空的", Toast.LENGTH_SHORT).show();
			} else {
				// A new popup is built on each tap, and the field keeps the latest one so
				// popDismiss can close it.
				menuWindow = new SelectPicPopupWindow(this);
				menuWindow.showAtLocation((View) findViewById(R.id.kitchen_main), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.btn_go_order:
			goOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order screen's adapter may have changed the counts.
		showCart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cart popup so it is not left attached to a destroyed window.
		popDismiss();
		// The reviews cached for this kitchen are not another kitchen's.
		DataCenter.getInstance().setRevmap(null);
	}

	@Override
	public void adjustScroll(int scrollY) {
	}

	/** Moves the header with the list of the page shown. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
		if (pager.getCurrentItem() == pagePosition) {
			// The translation is minus the list's scroll, clamped: a scroll of 100 px gives -100,
			// and a scroll of 500 px gives max(-500, -312) = -312 at density 2.
			header.setTranslationY(Math.max(-getScrollY(view), minHeaderTranslation));
		}
	}

	private int getScrollY(AbsListView view) {
		// Uses the first visible child; an empty list counts as not scrolled.
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		// Past the placeholder row the header is as far up as it goes.
		if (view.getFirstVisiblePosition() >= 1) {
			return headerHeight;
		}
		// While the placeholder row is first, its top offset is the scroll, so a top of -150 means
		// 150 px have scrolled.
		return -c.getTop();
	}

	private class KitchenPagerAdapter extends FragmentPagerAdapter {

		KitchenPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 is the menu and page 1 the reviews.
			return position == 0 ? FragmentListOne.newInstance(position) : FragmentListTwo.newInstance(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter returns an existing fragment here without calling getItem after
			// recreation, so the holder is hooked up here to cover both new and restored
			// fragments.
			ScrollTabHolderFragment f = (ScrollTabHolderFragment) super.instantiateItem(container, position);
			f.setScrollTabHolder(KitchenActivity.this);
			holders.put(position, f);
			return f;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	class AddressThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "memberaddress.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// Fetches only the first page of up to 20 addresses; the first address becomes the
				// order's address.
				params.put("pagesize", "20");
				params.put("page", "1");
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = ADDRESS_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// Passing the result through the Handler brings it to the main thread, where views
				// and toasts may be touched.
				ResultHandler.sendMessage(message);
			} catch (Exception e) {
				// Any exception from the call, not only a network one, ends up here and shows the
				// internet-fault text.
				Message message = new Message();
				message.what = ADDRESS_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				ResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * The handler is bound to the main looper because the activity is built on the main thread;
	 * each message first dismisses the loading dialog.
	 */
	Handler ResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch (msg.what) {
			case ADDRESS_SUCCESS:
				try {
					CommonResponse cr = CommonResponse.getResponseFromJson(msg.getData().getString("MESSAGE_DATA"));
					// success is compared as the string "true"; any other value falls through to
					// the code checks.
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<List<Address>>() {}.getType();
						List<Address> adresslist = cr.getDataFromJson(type);
						DataCenter.getInstance().setAdresslist(adresslist);
						// On success the list must hold at least one address; if it is empty,
						// get(0) throws into the catch below, which logs it and opens nothing.
						startOrder(adresslist.get(0));
					} else if (cr.getCode().equals("40007")) {
						Toast.makeText(KitchenActivity.this, "请先添加收货地址", Toast.LENGTH_SHORT).show();
					} else if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(KitchenActivity.this, ActivityLogin.class);
					} else {
						Toast.makeText(KitchenActivity.this, cr.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADDRESS_INTERNET_FAULT:
				Toast.makeText(KitchenActivity.this, msg.getData().getString("MESSAGE_DATA"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
