/*
 * Prices and submits a food order for one kitchen from the cart kept in DataCenter, for runner
 * delivery, express or dine-in, with the kitchen's threshold discount, a coupon and optional coin.
 * onCreate binds views in intitView, starts the coin and coupon requests, sets the opening window
 * in decimal hours and calls initData, which sums the cart and redraws the chosen mode. The mode
 * listeners, getString, getcouponInfo, setPriveText and the coin watcher all rewrite the shared
 * price fields. Each pricing path sets paymoney, then calls canpareCoupon, which calls
 * getcurcency. Server calls run on threads and reply through OrderesultHandler, which opens
 * PayActivity once an order is placed.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.AddressEditList;
import com.zc.tanchi1.emtity.Pricemodel;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.DateMillisConvert;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.CustomDialog;
import com.zc.tanchi1.widgets.NumericWheelAdapter;
import com.zc.tanchi1.widgets.NumericWheelAdapter1;
import com.zc.tanchi1.widgets.WheelView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener: onClick handles the address row, the time row, the
 * coupon row and the order button, while the three delivery modes get their own listener classes.
 */
public class OrderAvtivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Last address returned by the chooser in onActivityResult; onClick puts it in a bundle as
	 * DATA2 together with goods as DATA.
	 */
	Address address;
	/**
	 * shopid comes from the launch extras and goes out with the order and to PayActivity. time is
	 * the meal time as HH:mm; it is null until initData writes the default, and the time picker
	 * replaces it.
	 */
	String shopid, time;
	private ListView list, list1;
	private OrderAdapter adapter;
	Button btn_order;
	private CheckBox cb;
	TextView tvmobile, tvadress,tvname,tvcoupoon_num, tvkityp, tvkitchyh,
			tvtime, tvpaotui, tvallprice, tvpropo, tvdistance;
	/**
	 * Saved addresses from DataCenter; intitView takes the id of the first entry as the default
	 * addressid, so the list must hold at least one address when the screen opens.
	 */
	List<Address> adresslist;
	/**
	 * resultmap is the kitchen's settings map from DataCenter (prefermoney, maxmoney, hourstart,
	 * hourend, producetime, mindist, minprice, overdist, overperfee, lng, lat). Values are read as
	 * "" + value and then parsed, so a missing key becomes the text null and the parse throws.
	 */
	private Map<String, Object> resultmap, coinmap;
	/**
	 * deliveryway is "1" for runner delivery, "2" for express and "3" for dine-in, and stays empty
	 * until initData picks a mode. name, mobile and adress are the contact details intitView takes
	 * from the extras.
	 */
	String adress, deliveryway = "", name, date, mobile;
	private String addressid;
	/**
	 * Mode checkboxes: cbp runner, cbq express, cbt dine-in; their rows are llp, llq and llt.
	 */
	CheckBox cbp, cbq, cbt;
	RelativeLayout llp, changeAdress, reltime, llq, llt, relcoupon,
			relcurrency;
	/**
	 * Filled only inside OlderThread, which walks the cart to build the cartinfo string.
	 */
	List<Pricemodel> carlist;
	Pricemodel carEmtiry;
	/**
	 * allprice is the cart subtotal, the sum of getAllprive over DataCenter's dish list. start and
	 * end bound the opening window in decimal hours, with end moved past 24 for a window that
	 * crosses midnight; starthour and endhour are the hour parts used to detect that case.
	 */
	double allprice = 0.0, start, starthour, end, endhour;
	/**
	 * startime and endtime hold the raw hourstart and hourend values. tang, qu and pao are the
	 * dine-in, express and runner flags from the extras; a mode is offered only when its flag
	 * equals "1".
	 */
	String startime, endtime, tang = "", qu = "", pao = "";
	/**
	 * Panel with the diner's name and mobile inputs, shown only for dine-in.
	 */
	LinearLayout myselfe;
	/**
	 * Address details from the chooser; replaced in onActivityResult, where its region and street
	 * text are shown.
	 */
	AddressEditList goods = new AddressEditList();
	View couponDivider, v1;// 优惠券列表隔线
	/**
	 * kdprice is the express fee from getWeight, built from the fwfee and cwfee extras; paotui is
	 * the runner fee. paymoney is what the diner pays after discount and coupon; paymoney1 is the
	 * same amount before the coupon and is sent as tamount. coin is the balance from the member
	 * reply, and prefermoney is the discount given once the subtotal reaches maxmoney.
	 */
	double addressLat, addressLng, kdprice, fwfee, cwfee, allweight = 0, couponfee, coin, paotui, paymoney,prefermoney,paymoney1;
	/**
	 * Subtotal used by the express pricing; each recompute sets it equal to allprice.
	 */
	private double kallprice = 0.0;
	/**
	 * use_proportion is the share of the subtotal that coin may cover and overcurrency the
	 * resulting cap, set in getcurcency. Runner pricing uses mindist, minprice and overperfee;
	 * overdist is the farthest runner distance, with 0 meaning no limit.
	 */
	double use_proportion,overcurrency = 0.0,maxmoney = 0.0,mindist, minprice, overdist,overperfee;
	/**
	 * Wheels of the time picker, rebuilt each time getTimePick inflates it.
	 */
	private WheelView hour, mins,dateand;
	TextView tvdate;
	private LinearLayout fview;
	private boolean flag;
	/**
	 * Clock fields read once in onCreate; month is stored 1-based for the order date.
	 */
	int mHour, mMinuts, month, day, year;
	/**
	 * distance is the kitchen distance in whole kilometres from getdistance. counum is the number
	 * of usable coupons. tqs records the last mode row tapped that the shop offers.
	 */
	private int count,distance,counum,tqs;
	String date1, mcid = "",aid=""; // mcid 优惠券ID
	EditText et, etmyname, etmymoble, etcurrency;
	PopupWindow menuWindow,menuWindow1;// 弹出框
	CustomDialog dialog;
	/**
	 * Set to the running activity in onCreate; the mode listeners use it as the Toast context and
	 * the address dialog opens the chooser from it.
	 */
	public static OrderAvtivity oa;

	/**
	 * Message codes for OrderesultHandler; each background thread posts one message carrying one
	 * of these.
	 */
	private final int ORDER_SUCCESS = 65537;
	private final int ORDER_INTERNET_FAULT = 65538;
	private final int RECIEVE_ADDRESS_SUCCESS = 4097;
	private final int COUPONS_SUCCESS = 16795792;
	private final int MEMBERAUTH_SUCCESS = 4224;

	/**
	 * Returns the same object as getInstance_2, typed as the base activity.
	 */
	public static MyBaseActivity getInstance() {
		return OrderAvtivity.getInstance_2();
	}
	
	public OrderAvtivity(){
	}
	
	/**
	 * Returns oa, building one with the no-argument constructor only when none has been stored;
	 * once onCreate has run, oa is the live activity.
	 */
	public static OrderAvtivity getInstance_2(){
		if(oa == null){
			oa = new OrderAvtivity();
		}
		return oa;
	}

	/**
	 * Order matters here: resultmap and adresslist must be loaded before intitView, which reads
	 * both, and intitView must bind etcurrency and the text views before the watcher is attached
	 * and initData draws prices. The two threads reply through OrderesultHandler on the main
	 * thread, so their results are handled only after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comfig);
		oa = this;
		// With this flag true, getdistance and the contact rows use the booking coordinates and
		// contact from the extras rather than a chosen address.
		DataCenter.getInstance().setWhereLocation(true);
		cb = (CheckBox) findViewById(R.id.check);
		// The coin box starts unchecked, so no coin is subtracted until the diner ticks it.
		cb.setChecked(false);
		adresslist = DataCenter.getInstance().getAdresslist();
		resultmap = DataCenter.getInstance().getKitmap();
		prefermoney = Double.valueOf("" + resultmap.get("prefermoney"));
		maxmoney = Double.valueOf("" + resultmap.get("maxmoney"));
		UserInstance.read_from_preferences(OrderAvtivity.this);
		intitView();
		new Thread(new MenberAuthThread()).start();
		new Thread(new CouponsThread()).start();
		flag = true;
		tqs = 0;
		// date1 is the date wheel index: "0" for today and "1" for tomorrow; onResume and
		// OlderThread read it.
		date1 = "0";
		long time = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		flag = false;
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinuts = mCalendar.get(Calendar.MINUTE);
		year = mCalendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added before the month goes into the date string.
		month = mCalendar.get(Calendar.MONTH)+1;
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
		shopid = getIntent().getExtras().getString("shopid");
		// Attached before initData, so the coin amount that getcurcency writes into the field
		// already passes through the watcher's cap.
		etcurrency.addTextChangedListener(mTextWatcher);
		// Both branches redraw the total from the current paymoney; setPriveText subtracts the
		// coin field only while the box is checked. Setting the box to the state it already has
		// does not fire this listener again.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (cb.isChecked()) {
					cb.setChecked(true);
					setPriveText(paymoney);
				} else {
					cb.setChecked(false);
					setPriveText(paymoney);
				}
			}
		};
		cb.setOnCheckedChangeListener(listener);
		initData();
		// The concatenation means startime is never null, so the check below only skips an empty
		// value.
		startime = "" + resultmap.get("hourstart");
		endtime = "" + resultmap.get("hourend");
		// producetime is in hours and is the lead time both for the default paytime and for the
		// order checks in onClick.
		producetime = Double.parseDouble("" + resultmap.get("producetime"));
		if (startime != null && !startime.equals("")) {
			// mMinuts / 60.0 adds the minutes as a fraction of an hour. At 14:45 with
			// producetime 1.5 this gives 16.25.
			paytime = mHour + producetime +mMinuts/60.0;
			start = Utils.gettime(startime);
			starthour = Utils.gethour(startime);
			endhour = Utils.gethour(endtime);
			// A window whose start hour is not before its end hour crosses midnight. If gettime
			// gives 18 and 2, end becomes 26, and a paytime of 1 becomes 25 so it falls inside 18
			// to 26.
			if (starthour >= endhour) {
				end = Utils.gettime(endtime) + 24;
				if (paytime < start) {
					paytime += 24;
				}
			} else {
				end = Utils.gettime(endtime);
			}
		}
	}
	double paytime,producetime;
	/**
	 * Pads to two digits for the HH:mm text: 7 gives "07", 12 gives "12".
	 */
	public String getNum(int i) {
		if (i < 10)
			return "0" + i;
		else
			return i + "";
	}

	/**
	 * Called from onCreate, getString and both getcouponInfo overloads. Resets the totals from the
	 * cart, writes a default meal time, rebuilds the dish list and reads the runner pricing. It
	 * then uses tqs to draw either the default mode or the last one chosen, and finally reattaches
	 * the mode and row listeners.
	 */
	public void initData() {
		// On the first call coin is still 0 because the member reply has not arrived, so this
		// hides the coin row.
		getcurcency();
		adresslist = DataCenter.getInstance().getAdresslist();
		allprice = 0.0;
		kallprice = 0.0;
		allweight = 0.0;
		kdprice = 0.0;
		if (DataCenter.getInstance().getDishList() != null
				&& DataCenter.getInstance().getDishList().size() != 0) {
			for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
				allprice += DataCenter.getInstance().getDishList().get(i)
						.getAllprive();
				allweight += DataCenter.getInstance().getDishList().get(i)
						.getAllweight();
			}
		}
		// kallprice and kdprice are the express subtotal and fee; express pricing adds them, while
		// runner and dine-in use allprice.
		kdprice = getWeight(allweight);
		kallprice = allprice;
		// Month and day are not zero-padded, so month 3 and day 5 end the text in -3-5.
		date = String.valueOf(year) + "-" + String.valueOf(month) + "-"+ String.valueOf(day);
		// The default meal time is one hour after now, tomorrow when that passes midnight; a time
		// picked stays.
		if (time == null) {
			time = getNum((mHour + 1) % 24) + ":" + getNum(mMinuts);
			// At 23:40 the default becomes "00:40" and date1 becomes "1", so the order is sent for
			// tomorrow and the date wheel opens on its second entry.
			if (mHour == 23) {
				date1 = "1";
			}
		}
		tvtime.setText(time);
		// A new adapter is set on every call, so the list follows the current cart.
		list = (ListView) findViewById(R.id.order_list);
		adapter = new OrderAdapter(this, DataCenter.getInstance().getDishList());
		list.setAdapter(adapter);
		Utils.setListViewHeightBasedOnChildren(list);
		mindist = Double.valueOf("" + resultmap.get("mindist"));
		minprice = Double.valueOf("" + resultmap.get("minprice"));
		// An overdist below 1 becomes 0, which onClick reads as no distance limit for runner
		// orders.
		if (Double.valueOf("" + resultmap.get("overdist")) < 1) {
			overdist = 0;
		} else {
			overdist = Double.valueOf("" + resultmap.get("overdist"));
		}
		overperfee = Double.valueOf("" + resultmap.get("overperfee"));
		maxmoney = Double.valueOf("" + resultmap.get("maxmoney"));
		tvkitchyh.setText("卖家优惠：订单满"+maxmoney+"元，本单优惠"+prefermoney+"元");
		
		if(prefermoney<=0){
			tvkitchyh.setVisibility(View.GONE);
			tvkityp.setVisibility(View.GONE);
		}else{
			tvkitchyh.setVisibility(View.VISIBLE);
			tvkityp.setVisibility(View.VISIBLE);
		}
		// Must run before the fee below, since it sets distance from the current mode and
		// coordinates.
		getdistance();//获取配送距离
		// Example: mindist 3, minprice 5, overperfee 2 and a distance of 5 km give 5 + (5 - 3) * 2
		// = 9.
		if (distance <= mindist) {
			paotui = minprice;
		} else {
			paotui = minprice + (distance-mindist)*overperfee ;
		}
		// tqs is 0 until an offered mode row is tapped, and 1, 2 or 3 afterwards. Each later
		// initData call, such as after a new address or coupon, redraws the last chosen mode
		// instead of the default.
		if(tqs==0){
			// Default mode: runner when pao is "1", express when pao is "0" and qu is "1",
			// otherwise dine-in, whatever qu holds when pao has any other value.
			if (pao.equals("1")) {
				llp.setVisibility(View.VISIBLE);
				changeAdress.setClickable(true);
				cbp.setChecked(true);
				cbp.setBackgroundResource(R.drawable.orderon);
				cbq.setBackgroundResource(R.drawable.orderoff);
				cbt.setBackgroundResource(R.drawable.orderoff);
				deliveryway = "1";
				// Example: subtotal 60, maxmoney 50, prefermoney 10 and paotui 9 give 60 - 10 + 9
				// = 59; a subtotal of 40 gives 40 + 9 = 49.
				if(allprice>=maxmoney){
					paymoney = (allprice - prefermoney) + paotui;
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = allprice + paotui ;
				}
				// canpareCoupon must follow the paymoney assignment: it copies the pre-coupon
				// amount into paymoney1 and then subtracts the coupon.
				canpareCoupon();
				tvpaotui.setVisibility(View.VISIBLE);
				tvpaotui.setText("跑腿费："+ new BigDecimal(""+paotui).setScale(2, BigDecimal.ROUND_HALF_UP));
				// With isIsp cleared this draws the amount passed in; with it set, setPriveText
				// reprices from the cart for deliveryway.
				setPriveText(paymoney);
				// The contact rows come from the extras while isWhereLocation() is true, else from
				// DataCenter's chosen contact when a chosen name exists; otherwise they keep their
				// text.
				if (DataCenter.getInstance().isWhereLocation()) {
					tvname.setText("" + name);
					tvmobile.setText(mobile);
					tvadress.setText(adress);
				} else if (DataCenter.getInstance().getChosename() != null
						&& !DataCenter.getInstance().getChosename().equals("")) {
					tvname.setText("" + DataCenter.getInstance().getChosename());
					tvmobile.setText(DataCenter.getInstance().getChosemobile());
					tvadress.setText(DataCenter.getInstance().getChoseadd());
				}
				myselfe.setVisibility(View.GONE);
				if (qu.equals("1")) {
					llq.setVisibility(View.VISIBLE);
				} else {
					llq.setVisibility(View.GONE);
				}
				if (tang.equals("1")) {
					llt.setVisibility(View.VISIBLE);
				} else {
					llt.setVisibility(View.GONE);
				}
			} else {
				// Express adds the weight-based kdprice to kallprice, and the discount test uses
				// kallprice.
				if (pao.equals("0") && qu.equals("1")) {
					cbq.setChecked(true);
					cbq.setBackgroundResource(R.drawable.orderon);
					cbt.setBackgroundResource(R.drawable.orderoff);
					cbp.setBackgroundResource(R.drawable.orderoff);
					deliveryway = "2";
					if(kallprice>=maxmoney){
						paymoney = (kallprice+kdprice - prefermoney);
						if(prefermoney<=0){
							tvkityp.setVisibility(View.GONE);
						}else{
							tvkityp.setVisibility(View.VISIBLE);
							tvkityp.setText("满减"+prefermoney);
						}
					}else{
						tvkityp.setVisibility(View.GONE);
						paymoney = kallprice+kdprice ;
					}
					canpareCoupon();
					setPriveText(paymoney);
					tvpaotui.setText("快递费："+ new BigDecimal(""+kdprice).setScale(2, BigDecimal.ROUND_HALF_UP));
					if (DataCenter.getInstance().isWhereLocation()) {
						tvname.setText("" + name);
						tvmobile.setText(mobile);
						tvadress.setText(adress);
					} else if (DataCenter.getInstance().getChosename() != null
							&& !DataCenter.getInstance().getChosename().equals("")) {
						tvname.setText(""+ DataCenter.getInstance().getChosename());
						tvmobile.setText(DataCenter.getInstance().getChosemobile());
						tvadress.setText(DataCenter.getInstance().getChoseadd());
					}
					if (pao.equals("1")) {
						llp.setVisibility(View.VISIBLE);
					} else {
						llp.setVisibility(View.GONE);
					}
					if (tang.equals("1")) {
						llt.setVisibility(View.VISIBLE);
					} else {
						llt.setVisibility(View.GONE);
					}
					myselfe.setVisibility(View.GONE);
				} else {
					// Dine-in has no delivery address, so the address row stops taking clicks and
					// shows the shop's own name, mobile and address; the diner types a name and
					// mobile in myselfe instead.
					cbt.setChecked(true);
					changeAdress.setClickable(false);
					cbt.setBackgroundResource(R.drawable.orderon);
					cbp.setBackgroundResource(R.drawable.orderoff);
					cbq.setBackgroundResource(R.drawable.orderoff);
					deliveryway = "3";
					if(allprice>=maxmoney){
						paymoney = (allprice - prefermoney) ;
						if(prefermoney<=0){
							tvkityp.setVisibility(View.GONE);
						}else{
							tvkityp.setVisibility(View.VISIBLE);
							tvkityp.setText("满减"+prefermoney);
						}
					}else{
						tvkityp.setVisibility(View.GONE);
						paymoney = allprice  ;
					}
					canpareCoupon();
					setPriveText(paymoney);
					tvpaotui.setVisibility(View.INVISIBLE);
					tvname.setText(getIntent().getExtras().getString("shopname"));
					tvmobile.setText(getIntent().getExtras().getString("shopmobile"));
					tvadress.setText(getIntent().getExtras().getString("shopaddress"));
					myselfe.setVisibility(View.VISIBLE);
					if (pao.equals("1")) {
						llp.setVisibility(View.VISIBLE);
					} else {
						llp.setVisibility(View.GONE);
					}
					if (qu.equals("1")) {
						llq.setVisibility(View.VISIBLE);
					} else {
						llq.setVisibility(View.GONE);
					}
				}
			}
		}else if(tqs == 1 ){
			llp.setVisibility(View.VISIBLE);
			changeAdress.setClickable(true);
			cbp.setChecked(true);
			cbp.setBackgroundResource(R.drawable.orderon);
			cbq.setBackgroundResource(R.drawable.orderoff);
			cbt.setBackgroundResource(R.drawable.orderoff);
			deliveryway = "1";
			if(allprice>=maxmoney){
				paymoney = (allprice - prefermoney) + paotui;
				if(prefermoney<=0){
					tvkityp.setVisibility(View.GONE);
				}else{
					tvkityp.setVisibility(View.VISIBLE);
					tvkityp.setText("满减"+prefermoney);
				}
			}else{
				tvkityp.setVisibility(View.GONE);
				paymoney = allprice + paotui ;
			}
			canpareCoupon();
			tvpaotui.setVisibility(View.VISIBLE);
			tvpaotui.setText("跑腿费："+ new BigDecimal(""+paotui).setScale(2, BigDecimal.ROUND_HALF_UP));
			setPriveText(paymoney);
			if (DataCenter.getInstance().isWhereLocation()) {
				tvname.setText("" + name);
				tvmobile.setText(mobile);
				tvadress.setText(adress);
			} else if (DataCenter.getInstance().getChosename() != null
					&& !DataCenter.getInstance().getChosename().equals("")) {
				tvname.setText("" + DataCenter.getInstance().getChosename());
				tvmobile.setText(DataCenter.getInstance().getChosemobile());
				tvadress.setText(DataCenter.getInstance().getChoseadd());
			}
			myselfe.setVisibility(View.GONE);
			if (qu.equals("1")) {
				llq.setVisibility(View.VISIBLE);
			} else {
				llq.setVisibility(View.GONE);
			}
			if (tang.equals("1")) {
				llt.setVisibility(View.VISIBLE);
			} else {
				llt.setVisibility(View.GONE);
			}
		}else if(tqs ==2){
			// The express branch sums the cart again and reprices kdprice from the new weight;
			// kallprice keeps the value set before the branches.
			kdprice = 0.0;allprice = 0.0;allweight = 0.0;
			if (DataCenter.getInstance().getDishList() != null
					&& DataCenter.getInstance().getDishList().size() != 0) {
				for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
					allprice += DataCenter.getInstance().getDishList().get(i)
							.getAllprive();
					allweight += DataCenter.getInstance().getDishList().get(i)
							.getAllweight();
				}
			}
			kdprice = getWeight(allweight);
			cbq.setChecked(true);
			cbq.setBackgroundResource(R.drawable.orderon);
			cbt.setBackgroundResource(R.drawable.orderoff);
			cbp.setBackgroundResource(R.drawable.orderoff);
			deliveryway = "2";
			if(kallprice>=maxmoney){
				paymoney = (kallprice+kdprice - prefermoney);
				if(prefermoney<=0){
					tvkityp.setVisibility(View.GONE);
				}else{
					tvkityp.setVisibility(View.VISIBLE);
					tvkityp.setText("满减"+prefermoney);
				}
			}else{
				tvkityp.setVisibility(View.GONE);
				paymoney = kallprice+kdprice ;
			}
			canpareCoupon();
			setPriveText(paymoney);
			tvpaotui.setText("快递费："+ new BigDecimal(""+kdprice).setScale(2, BigDecimal.ROUND_HALF_UP));
			if (DataCenter.getInstance().isWhereLocation()) {
				tvname.setText("" + name);
				tvmobile.setText(mobile);
				tvadress.setText(adress);
			} else if (DataCenter.getInstance().getChosename() != null
					&& !DataCenter.getInstance().getChosename().equals("")) {
				tvname.setText(""+ DataCenter.getInstance().getChosename());
				tvmobile.setText(DataCenter.getInstance().getChosemobile());
				tvadress.setText(DataCenter.getInstance().getChoseadd());
			}
			if (pao.equals("1")) {
				llp.setVisibility(View.VISIBLE);
			} else {
				llp.setVisibility(View.GONE);
			}
			if (tang.equals("1")) {
				llt.setVisibility(View.VISIBLE);
			} else {
				llt.setVisibility(View.GONE);
			}
			myselfe.setVisibility(View.GONE);
		}else if(tqs==3){
			cbt.setChecked(true);
			changeAdress.setClickable(false);
			cbt.setBackgroundResource(R.drawable.orderon);
			cbp.setBackgroundResource(R.drawable.orderoff);
			cbq.setBackgroundResource(R.drawable.orderoff);
			deliveryway = "3";
			if(allprice>=maxmoney){
				paymoney = (allprice - prefermoney) ;
				if(prefermoney<=0){
					tvkityp.setVisibility(View.GONE);
				}else{
					tvkityp.setVisibility(View.VISIBLE);
					tvkityp.setText("满减"+prefermoney);
				}
			}else{
				tvkityp.setVisibility(View.GONE);
				paymoney = allprice  ;
			}
			canpareCoupon();
			setPriveText(paymoney);
			tvpaotui.setVisibility(View.INVISIBLE);
			tvname.setText(getIntent().getExtras().getString("shopname"));
			tvmobile.setText(getIntent().getExtras().getString("shopmobile"));
			tvadress.setText(getIntent().getExtras().getString("shopaddress"));
			myselfe.setVisibility(View.VISIBLE);
			if (pao.equals("1")) {
				llp.setVisibility(View.VISIBLE);
			} else {
				llp.setVisibility(View.GONE);
			}
			if (qu.equals("1")) {
				llq.setVisibility(View.VISIBLE);
			} else {
				llq.setVisibility(View.GONE);
			}
		}
		// New listener objects replace the previous ones on each call.
		llp.setOnClickListener(new PclickListener());
		cbp.setOnClickListener(new PclickListener());
		llq.setOnClickListener(new QclickListener());
		cbq.setOnClickListener(new QclickListener());
		llt.setOnClickListener(new TclickListener());
		cbt.setOnClickListener(new TclickListener());
		// This runs for every mode after the branches, so the contact values it writes are the
		// ones left on screen whenever either condition holds.
		if (DataCenter.getInstance().isWhereLocation()) {
			tvname.setText("" + name);
			tvmobile.setText(mobile);
			tvadress.setText(adress);
		} else if (DataCenter.getInstance().getChosename() != null
				&& !DataCenter.getInstance().getChosename().equals("")) {
			tvname.setText("" + DataCenter.getInstance().getChosename());
			tvmobile.setText(DataCenter.getInstance().getChosemobile());
			tvadress.setText(DataCenter.getInstance().getChoseadd());
		}
		changeAdress.setOnClickListener(this);
		reltime.setOnClickListener(this);
	}

	/**
	 * Each mode listener clears isIsp, and sets tqs when the shop offers the mode. setPriveText
	 * then draws the amount passed in instead of summing the cart again.
	 */
	class PclickListener implements View.OnClickListener{
		/**
		 * Runner mode recomputes only the subtotal. paotui keeps the value from the last initData,
		 * and getdistance runs after pricing, so a new distance shows in tvdistance without
		 * changing the fee on this tap.
		 */
		@Override
		public void onClick(View arg0) {
			myselfe.setVisibility(View.GONE);
			DataCenter.getInstance().setIsp(false);
			flag = true;
			allprice = 0.0;
			if (DataCenter.getInstance().getDishList() != null
					&& DataCenter.getInstance().getDishList().size() != 0) {
				for (int i = 0; i < DataCenter.getInstance().getDishList()
						.size(); i++) {
					allprice += DataCenter.getInstance().getDishList().get(i)
							.getAllprive();
				}
			}
			// When the shop offers no runner delivery, only the toast runs and the previous mode
			// and prices stay.
			if (pao.equals("1")) {
					tqs = 1;
					changeAdress.setClickable(true);
					cbp.setBackgroundResource(R.drawable.orderon);
					cbq.setBackgroundResource(R.drawable.orderoff);
					cbt.setBackgroundResource(R.drawable.orderoff);
					deliveryway = "1";
					if(allprice>=maxmoney){
						paymoney = (allprice - prefermoney) + paotui;
						if(prefermoney<=0){
							tvkityp.setVisibility(View.GONE);
						}else{
							tvkityp.setVisibility(View.VISIBLE);
							tvkityp.setText("满减"+prefermoney);
						}
					}else{
						tvkityp.setVisibility(View.GONE);
						paymoney = allprice + paotui ;
					}
					canpareCoupon();
					tvpaotui.setVisibility(View.VISIBLE);
					tvpaotui.setText("跑腿费："+ new BigDecimal(""+paotui).setScale(2, BigDecimal.ROUND_HALF_UP));
					setPriveText(paymoney);
					if (DataCenter.getInstance().isWhereLocation()) {
						tvname.setText("" + name);
						tvmobile.setText(mobile);
						tvadress.setText(adress);
					} else if (DataCenter.getInstance().getChosename() != null
							&& !DataCenter.getInstance().getChosename().equals("")) {
						tvname.setText("" + DataCenter.getInstance().getChosename());
						tvmobile.setText(DataCenter.getInstance().getChosemobile());
						tvadress.setText(DataCenter.getInstance().getChoseadd());
					}
					getdistance();
			} else {
				Toast.makeText(OrderAvtivity.oa, "该商家没有跑腿功能", 1000).show();
			}
		}

	}

	/**
	 * Express mode resets and re-sums subtotal and weight first. When express is not offered,
	 * kallprice and kdprice stay at 0 until the next recompute, though paymoney and the drawn
	 * total are left as they were.
	 */
	class QclickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			flag = true;
			myselfe.setVisibility(View.GONE);
			DataCenter.getInstance().setIsp(false);
			allprice = 0.0;
			kallprice = 0.0;
			allweight = 0.0;
			kdprice = 0.0;
			if (DataCenter.getInstance().getDishList() != null
					&& DataCenter.getInstance().getDishList().size() != 0) {
				for (int i = 0; i < DataCenter.getInstance().getDishList()
						.size(); i++) {
					allprice += DataCenter.getInstance().getDishList().get(i)
							.getAllprive();
					allweight += DataCenter.getInstance().getDishList().get(i)
							.getAllweight();
				}
			}
			if (qu.equals("1")) {
				tqs = 2;
				kdprice = getWeight(allweight);
				kallprice = allprice;
				changeAdress.setClickable(true);
				cbq.setBackgroundResource(R.drawable.orderon);
				cbt.setBackgroundResource(R.drawable.orderoff);
				cbp.setBackgroundResource(R.drawable.orderoff);
				deliveryway = "2";
				if(kallprice>=maxmoney){
					paymoney = (kallprice+kdprice - prefermoney);
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = kallprice+kdprice ;
				}
				canpareCoupon();
				setPriveText(paymoney);
				tvpaotui.setVisibility(View.VISIBLE);
				tvpaotui.setText("快递费："+ new BigDecimal(""+kdprice).setScale(2, BigDecimal.ROUND_HALF_UP));
				if (DataCenter.getInstance().isWhereLocation()) {
					tvname.setText("" + name);
					tvmobile.setText(mobile);
					tvadress.setText(adress);
				} else if (DataCenter.getInstance().getChosename() != null
						&& !DataCenter.getInstance().getChosename().equals("")) {
					tvname.setText(""+ DataCenter.getInstance().getChosename());
					tvmobile.setText(DataCenter.getInstance().getChosemobile());
					tvadress.setText(DataCenter.getInstance().getChoseadd());
				}
				getdistance();
			} else {
				Toast.makeText(OrderAvtivity.oa, "该商家没有快递功能", 1000)
						.show();
			}
		}
	}

	/**
	 * Dine-in re-sums the subtotal and prices it without any delivery fee. It shows the shop as
	 * the contact, and getdistance then measures from the device location.
	 */
	class TclickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			DataCenter.getInstance().setIsp(false);
			flag = true;
			allprice = 0.0;
			if (DataCenter.getInstance().getDishList() != null
					&& DataCenter.getInstance().getDishList().size() != 0) {
				for (int i = 0; i < DataCenter.getInstance().getDishList()
						.size(); i++) {
					allprice += DataCenter.getInstance().getDishList().get(i)
							.getAllprive();
				}
			}
			// tqs is set only when the shop offers dine-in, so a refused tap leaves the stored
			// mode unchanged.
			if (tang.equals("1")) {
				tqs = 3;
				myselfe.setVisibility(View.VISIBLE);
				changeAdress.setClickable(false);
				cbt.setBackgroundResource(R.drawable.orderon);
				cbp.setBackgroundResource(R.drawable.orderoff);
				cbq.setBackgroundResource(R.drawable.orderoff);
				deliveryway = "3";
				if(allprice>=maxmoney){
					paymoney = (allprice - prefermoney) ;
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = allprice  ;
				}
				canpareCoupon();
				setPriveText(paymoney);
				tvpaotui.setVisibility(View.INVISIBLE);
				tvname.setText(getIntent().getExtras().getString("shopname"));
				tvmobile.setText(getIntent().getExtras().getString("shopmobile"));
				tvadress.setText(getIntent().getExtras().getString("shopaddress"));
				getdistance();
			} else {
				myselfe.setVisibility(View.GONE);
				Toast.makeText(OrderAvtivity.oa, "该商家不提供堂食", 1000).show();
			}
		
		}
	}

	/**
	 * Picks the origin point. Dine-in uses the device location from DataCenter; otherwise it uses
	 * the booking extras when isWhereLocation() is true, or the address passed to getString
	 * (addressLat, addressLng) when it is false. The kitchen position always comes from the lng
	 * and lat extras.
	 */
	private void getdistance() {
			// The device location from DataCenter arrives as strings, and parseDouble throws if
			// either is missing or not a number.
			if (DataCenter.getInstance().isWhereLocation()) {
				if (deliveryway.equals("3"))// 我的位置
				{
					lng1 = Double.parseDouble(DataCenter.getInstance()
							.getLongitude());
					lat1 = Double.parseDouble(DataCenter.getInstance()
							.getLatitude());
				} else {
					lng1 = Double.valueOf(getIntent().getExtras().getString("booking_lng"));
					lat1 = Double.valueOf(getIntent().getExtras().getString("booking_lat"));
				}
			} else {
				if (deliveryway.equals("3"))// 我的位置
				{
					lng1 = Double.parseDouble(DataCenter.getInstance()
							.getLongitude());
					lat1 = Double.parseDouble(DataCenter.getInstance()
							.getLatitude());
				} else {
					lat1 = addressLat;
					lng1 = addressLng;
				}
			}
			// The kitchen coordinates come from the lng and lat extras; a missing extra makes
			// Double.valueOf throw.
			lng2 = Double.valueOf(getIntent().getExtras().getString("lng"));
			lat2 = Double.valueOf(getIntent().getExtras().getString("lat"));
			LatLng la1 = new LatLng(lat1, lng1), la2 = new LatLng(lat2, lng2);
			// calculateLineDistance returns metres; dividing by 1000 and adding 0.5 before the int
			// cast rounds to the nearest kilometre, so 2,400 m gives 2 and 2,600 m gives 3.
			distance = (int) (AMapUtils.calculateLineDistance(la1, la2) / 1000.0 + 0.5);
			tvdistance.setText("与厨房距离  " + String.valueOf(distance) + "千米");
		
	}
	
	/**
	 * Sizes the dish list again with the same helper initData uses.
	 */
	public void getheight() {
		Utils.setListViewHeightBasedOnChildren(list);
	}

	/**
	 * Draws the payable total. When DataCenter's isIsp flag is set it ignores d, re-sums the cart
	 * and reprices paymoney for the current deliveryway with the same rules as initData; otherwise
	 * it draws d. While cb is checked the number in etcurrency is subtracted, so the field must
	 * then hold a number: an empty field makes parseDouble throw.
	 */
	public  void setPriveText(double d) {
		etcurrency = (EditText) findViewById(R.id.currency);
		if (DataCenter.getInstance().isIsp()) {
			allprice = 0.0;
			kallprice = 0.0;
			allweight = 0.0;
			kdprice = 0.0;
			if (DataCenter.getInstance().getDishList() != null
					&& DataCenter.getInstance().getDishList().size() != 0) {
				for (int i = 0; i < DataCenter.getInstance().getDishList()
						.size(); i++) {
					allprice += DataCenter.getInstance().getDishList().get(i)
							.getAllprive();
					allweight += DataCenter.getInstance().getDishList().get(i)
							.getAllweight();
				}
			}
			kdprice = getWeight(allweight);
			kallprice = allprice;
			// Any deliveryway other than "1" or "2", including dine-in, is priced from the
			// subtotal alone.
			if(deliveryway.equals("1")){
				if(allprice>=maxmoney){
					paymoney = (allprice - prefermoney) + paotui;
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = allprice + paotui ;
				}
				canpareCoupon();
			}else if(deliveryway.equals("2")){
				if(kallprice>=maxmoney){
					paymoney = (kallprice+kdprice - prefermoney);
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = kallprice+kdprice ;
				}
				canpareCoupon();
				tvpaotui.setText("快递费："+ new BigDecimal(""+kdprice).setScale(2, BigDecimal.ROUND_HALF_UP));
			}else{
				if(allprice>=maxmoney){
					paymoney = (allprice - prefermoney) ;
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = allprice  ;
				}
				canpareCoupon();
			}
			if(cb.isChecked()){
				// Example: paymoney 59 and 3.5 typed as coin give 55.50; BigDecimal rounds half up
				// to two places.
				tvallprice.setText("" + new BigDecimal(paymoney-Double.parseDouble(etcurrency.getText().toString().trim())+"")
				.setScale(2, BigDecimal.ROUND_HALF_UP));
			}else{
				tvallprice.setText("" + new BigDecimal(paymoney+"")
				.setScale(2, BigDecimal.ROUND_HALF_UP));
			}
		} else {
			if(cb.isChecked()){
				tvallprice.setText("" + new BigDecimal(Double.parseDouble((d-Double.parseDouble(etcurrency.getText().toString()))+""))
				.setScale(2, BigDecimal.ROUND_HALF_UP));
			}else{
				// Without isIsp the amount comes from the caller, so the total shows whatever
				// paymoney the caller computed.
				tvallprice.setText("" + new BigDecimal(Double.parseDouble(d+"")).setScale(2, BigDecimal.ROUND_HALF_UP));
			}
		}
	}
	/**
	 * Reprices from the cart for the current deliveryway whatever isIsp holds, then refreshes the
	 * coin cap through getcurcency before drawing; the total drawn comes from paymoney.
	 */
	public  void setPriveText2(double d) {
			allprice = 0.0;
			kallprice = 0.0;
			allweight = 0.0;
			kdprice = 0.0;
			if (DataCenter.getInstance().getDishList() != null
					&& DataCenter.getInstance().getDishList().size() != 0) {
				for (int i = 0; i < DataCenter.getInstance().getDishList()
						.size(); i++) {
					allprice += DataCenter.getInstance().getDishList().get(i)
							.getAllprive();
					allweight += DataCenter.getInstance().getDishList().get(i)
							.getAllweight();
				}
			}
			kdprice = getWeight(allweight);
			kallprice = allprice;
			if(deliveryway.equals("1")){
				if(allprice>=maxmoney){
					paymoney = (allprice - prefermoney) + paotui;
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = allprice + paotui ;
				}
				canpareCoupon();
			}else if(deliveryway.equals("2")){
				if(kallprice>=maxmoney){
					paymoney = (kallprice+kdprice - prefermoney);
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = kallprice+kdprice ;
				}
				canpareCoupon();
				tvpaotui.setText("快递费："+ new BigDecimal(""+kdprice).setScale(2, BigDecimal.ROUND_HALF_UP));
			}else{
				if(allprice>=maxmoney){
					paymoney = (allprice - prefermoney) ;
					if(prefermoney<=0){
						tvkityp.setVisibility(View.GONE);
					}else{
						tvkityp.setVisibility(View.VISIBLE);
						tvkityp.setText("满减"+prefermoney);
					}
				}else{
					tvkityp.setVisibility(View.GONE);
					paymoney = allprice  ;
				}
				canpareCoupon();
			}
			getcurcency();
			if(cb.isChecked()){
				tvallprice.setText("" + new BigDecimal(paymoney-Double.parseDouble(etcurrency.getText().toString().trim())+"")
				.setScale(2, BigDecimal.ROUND_HALF_UP));
			}else{
				tvallprice.setText("" + new BigDecimal(paymoney+"")
				.setScale(2, BigDecimal.ROUND_HALF_UP));
			}
			
	}

	/**
	 * Binds the views and reads the launch extras. It must run before any pricing: tang, qu and
	 * song must be present because later code calls equals on them, and adresslist must be
	 * non-empty for the default addressid.
	 */
	private void intitView() {
		addressid = adresslist.get(0).getId();
		myselfe = (LinearLayout) findViewById(R.id.myselfe);
		couponDivider = findViewById(R.id.cou_view);
		v1 = findViewById(R.id.v1);
		llp = (RelativeLayout) findViewById(R.id.ll_p);
		relcoupon = (RelativeLayout) findViewById(R.id.rel_coupons);
		relcurrency= (RelativeLayout) findViewById(R.id.rel_currency);
		relcoupon.setOnClickListener(this);
		llq = (RelativeLayout) findViewById(R.id.ll_q);
		llt = (RelativeLayout) findViewById(R.id.ll_t);
		// Bundle.getDouble gives 0.0 for a missing key, so absent fee extras make the express fee
		// 0.
		fwfee = getIntent().getExtras().getDouble("fwfee");
		cwfee = getIntent().getExtras().getDouble("cwfee");
		tang = getIntent().getExtras().getString("tang");
		qu = getIntent().getExtras().getString("qu");
		pao = getIntent().getExtras().getString("song");
		et = (EditText) findViewById(R.id.edtext);
		etmyname = (EditText) findViewById(R.id.et_name);
		etmymoble = (EditText) findViewById(R.id.et_mob);
		etmymoble.setText(UserInstance.photo_mob);
		tvpaotui = (TextView) findViewById(R.id.paotui);
		etcurrency = (EditText) findViewById(R.id.currency);
		tvpropo = (TextView) findViewById(R.id.tv_propo);
		tvdate = (TextView) findViewById(R.id.date);
		tvkitchyh = (TextView) findViewById(R.id.youhui);
		tvkityp = (TextView) findViewById(R.id.youhuip);
		tvallprice = (TextView) findViewById(R.id.allmoney);
		tvname = (TextView) findViewById(R.id.tv_name);
		tvcoupoon_num = (TextView) findViewById(R.id.coupoon_num);
		tvmobile = (TextView) findViewById(R.id.tv_mobile);
		tvadress = (TextView) findViewById(R.id.tv_adress);
		// When the shop delivers in either way, the contact starts as the linker, mobile and
		// address extras; a dine-in-only shop shows its own details.
		if(pao.equals("1")||qu.equals("1")){
			name = getIntent().getExtras().getString("linker");
			mobile = getIntent().getExtras().getString("mobile");
			adress = getIntent().getExtras().getString("address");
		}else{
			name = getIntent().getExtras().getString("shopname");
			mobile = getIntent().getExtras().getString("shopmobile");
			adress = getIntent().getExtras().getString("shopaddress");
		}
		// A negative maxmoney is raised to 0, so any subtotal meets the discount threshold.
		if(Double.valueOf(String.valueOf(resultmap.get("maxmoney")))<0){
			maxmoney = 0;
		}else{
			maxmoney =Double.valueOf("" + resultmap.get("maxmoney"));
		}
		prefermoney = Double.valueOf("" + resultmap.get("prefermoney"));
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_order.setOnClickListener(this);
		tvdistance = (TextView) findViewById(R.id.distance);
		cbp = (CheckBox) findViewById(R.id.cb_pt);
		cbq = (CheckBox) findViewById(R.id.cb_qu);
		cbt = (CheckBox) findViewById(R.id.cb_tang);
		changeAdress = (RelativeLayout) findViewById(R.id.re_change_adress);
		reltime = (RelativeLayout) findViewById(R.id.rel_time);
		tvtime = (TextView) findViewById(R.id.eattime);
	}

	/**
	 * Asks through CustomDialog whether to pick an address; the positive button opens
	 * ChoseAddressActivity from oa, and both buttons dismiss the dialog.
	 */
	private void dialog() {
		dialog = new CustomDialog(this);
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeActivityFunc.enter_activity_slide(oa,
						ChoseAddressActivity.class);
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	double lat1, lng1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_change_adress:
			// Sets DataCenter's map-back flag before the address chooser opens.
			DataCenter.getInstance().setMapback(true);
			Bundle bundle = new Bundle();
			bundle.putDouble("x", lat1);
			bundle.putDouble("y", lng1);
			bundle.putSerializable("DATA", goods);
			bundle.putSerializable("DATA2", address);
			ChangeActivityFunc.enter_activity_slide(OrderAvtivity.this,
					ChoseAddressActivity.class);
			break;
		case R.id.rel_time:
			showPopwindow(getTimePick());
			break;
		case R.id.rel_coupons:
			showCouponPopwindow(getCouponPick());
			break;
		case R.id.btn_order:
			// canpareCoupon floors paymoney at 0, so a coupon worth the whole amount ends here.
			if (paymoney <= 0.00) {
				toast("实际支付金额小于0.01，无法下单");
				return;
			}
			// paytime must lie in [start, end): with hours 10 to 22, a paytime of 22 is refused.
			if (paytime < start || paytime >= end) {
				Toast.makeText(OrderAvtivity.this, "该厨房不在营业中", 1000)
						.show();
				return;
			}
			// Both ends of the window must leave room for producetime: with hours 10 to 22 and
			// producetime 1, paytimes of 10.5 and 21.5 are refused while 11 to 21 pass.
			if (paytime - start < producetime || end - paytime < producetime) {
				Toast.makeText(OrderAvtivity.this,
						"美食制作时间为" + producetime + "小时您可能无法按时就餐", 1000)
						.show();
				return;
			}
			allweight = 0;
			if (DataCenter.getInstance().getDishList() != null
					&& DataCenter.getInstance().getDishList().size() != 0) {
				for (int i = 0; i < DataCenter.getInstance().getDishList()
						.size(); i++) {
					allweight += DataCenter.getInstance().getDishList().get(i)
							.getAllweight();
				}
			}
			if (deliveryway.equals("1")) {// 跑腿
				// Only runner orders have a distance limit, and an overdist of 0 disables it: with
				// overdist 5, a distance of 6 is refused.
				if((distance>overdist) && overdist != 0){
					Toast.makeText(OrderAvtivity.this,
							"不在配送范围内", 1000)
							.show();
					return;
				}else{
					// The activity is registered in DataCenter and the loading dialog shown before
					// the order thread starts; the handler dismisses the dialog.
					DataCenter.getInstance().setAc(this);
					LoadDialog.show(OrderAvtivity.this);
					new Thread(new OlderThread()).start();
				}
			} else if (deliveryway.equals("3")) {// 堂食
					// Dine-in needs the typed name and mobile, since OlderThread sends them as
					// linker and mobile.
					if (etmyname.getText().toString().equals("")
							|| etmymoble.getText().toString().equals("")) {
						Toast.makeText(OrderAvtivity.this, "请输入个人信息",
								1000).show();
						return;
					}else{
						DataCenter.getInstance().setAc(this);
						LoadDialog.show(OrderAvtivity.this);
						new Thread(new OlderThread()).start();
					}
			} else {
				// Express, or a mode not yet set, is sent without further checks.
				DataCenter.getInstance().setAc(this);
				LoadDialog.show(OrderAvtivity.this);
				new Thread(new OlderThread()).start();
			}
			break;
		}
	}

	/**
	 * Kitchen coordinates, set by getdistance from the lng and lat extras.
	 */
	double lat2, lng2;

	/**
	 * Called with a newly chosen address. addressLat and addressLng feed getdistance when
	 * isWhereLocation() is false, and initData reprices everything.
	 */
	public void getString(String name, String mobile, String adress,
			double lat, double lng, String id) {
		tvname.setText(name);
		tvmobile.setText(mobile);
		tvadress.setText(adress);
		addressLat = lat;
		addressLng = lng;
		// Sent as addressid with runner and express orders.
		addressid = id;
		// initData redraws the contact rows from the extras or from DataCenter's chosen contact,
		// so the texts set above stay only when neither applies.
		initData();
	}

	/**
	 * Stores the tapped coupon's id and amount, then initData reprices, so canpareCoupon subtracts
	 * it: a 5 coupon on 59 leaves 54.
	 */
	public void getcouponInfo(String mid,double d) {
		mcid = mid;
		couponfee = d;
		initData();
		tvcoupoon_num.setText("抵扣" + d+ "元");
		getcurcency();
	}
	/**
	 * Sets only the amount and keeps mcid, and the label goes back to the coupon count; passing 0
	 * removes the deduction because canpareCoupon acts only on a positive couponfee.
	 */
	public void getcouponInfo(double d) {
		couponfee = d;
		initData();
		tvcoupoon_num.setText(counum + "张可用");
		getcurcency();
	}
	private void showCouponPopwindow(View view) {
		// 实例化标题栏弹窗
		menuWindow1 = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// 设置popwindow获取焦点
		menuWindow1.setFocusable(true);
		// 设置popwindow背景
		menuWindow1.setBackgroundDrawable(new BitmapDrawable());
		menuWindow1.setAnimationStyle(R.style.AnimUp);// 设置动画
		// Alpha 1 keeps the screen fully opaque behind the popup.
		backgroundAlpha(1f);
		menuWindow1.showAtLocation(view,Gravity.CENTER, 0, 0);
		//设置点击popwindow以外部分消失
		menuWindow1.setOutsideTouchable(true);
		menuWindow1.update();
		// A later setOnDismissListener call in this method replaces this one, so on dismiss only
		// backgroundAlpha(1f) runs and menuWindow1 keeps its reference.
		menuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				menuWindow1 = null;
			}
		});
		//触摸弹出窗口之外部分为关闭效果
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches not taken by the coupon rows reach the full-screen root, where lifting
				// the finger closes the popup; returning true consumes the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					menuWindow1.dismiss();
				}
				return true;
			}
		});
		// 设置popwindow弹窗关闭监听，用于改变背景色
		menuWindow1.setOnDismissListener(new poponDismissListener());
	}

	/**
	 * Sets the alpha of this activity's whole window.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
		// 添加popwindow关闭事件
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// 关闭弹窗时恢复屏幕正常背景
			backgroundAlpha(1f);
		}
	}
	/**
	 * Shows the time picker full screen; unlike the coupon popup, menuWindow is cleared to null on
	 * dismiss.
	 */
	private void showPopwindow(View view){
			//实例化标题栏弹窗
			menuWindow=new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			//设置popwindow获取焦点
			menuWindow.setFocusable(true);
			//设置popwindow背景
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			menuWindow.showAtLocation(view,Gravity.CENTER, 0, 0);
			menuWindow.setAnimationStyle(R.style.popwin_anim);
			//设置点击popwindow以外部分消失
			menuWindow.setOutsideTouchable(true);
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					menuWindow = null;
				}
			});
			//触摸弹出窗口之外部分为关闭效果
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches not handled by the wheels or buttons close the picker when the
					// finger lifts.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						menuWindow.dismiss();
					}
					return true;
				}
			});
	}
	
	/**
	 * The usable coupons (COUPONS_SUCCESS); the one tapped is applied to the order.
	 */
	private View getCouponPick() {
		View view = LayoutInflater.from(this).inflate(R.layout.coupon_pick, null);
		// DataCenter's coupon list comes from the coupon reply; it must be non-null before this
		// loop runs.
		final List<Map<String, Object>> coupons = DataCenter.getInstance().getCouponList();
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> map : coupons) {
			// Each row reads name, then ¥ and money, then condition; a missing key prints null.
			names.add(map.get("name") + "  ¥" + map.get("money") + "  " + map.get("condition"));
		}
		ListView couponlist = (ListView) view.findViewById(R.id.coupon_list);
		couponlist.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		couponlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> map = coupons.get(position);
				// The flag is written into the map held by DataCenter's list.
				map.put("isCheck", true);
				// The id is passed through api.formatId and the money is parsed as a double before
				// getcouponInfo reprices.
				getcouponInfo(api.formatId("" + map.get("id")), Double.parseDouble("" + map.get("money")));
				menuWindow1.dismiss();
			}
		});
		return view;
	}

	/**
	 * Builds the date, hour and minute wheels on a translucent background. Hour and minute start
	 * at the clock read in onCreate rather than at the last picked time, and the date wheel starts
	 * at date1.
	 */
	private View getTimePick() {
		View view = LayoutInflater.from(this).inflate(R.layout.timepick2, null);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		view.setBackgroundDrawable(dw);
		dateand = (WheelView) view.findViewById(R.id.date);
		dateand.setAdapter(new NumericWheelAdapter1("今天", "明天"));
		dateand.setCyclic(true);
		hour = (WheelView) view.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("时");
		hour.setCyclic(true);
		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("分");
		mins.setCyclic(true);
		hour.setCurrentItem(mHour);
		mins.setCurrentItem(mMinuts);
		dateand.setCurrentItem(Integer.parseInt(date1));
		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The wheel index becomes date1 directly: 0 for today, 1 for tomorrow.
					date1 = dateand.getCurrentItem() + "";
					if(date1.equals("0")){
						tvdate.setText("今天");
						}else{
							tvdate.setText("明天");
						}
					// Hour 9 and minute 5 give "09:05".
					time = getNum(hour.getCurrentItem()) + ":"+ getNum(mins.getCurrentItem());
					// After a pick, paytime is the chosen time, moved past midnight for an overnight
					// window, and replaces the default from onCreate, which included producetime.
					paytime = Utils.gettime(time);
					// Example: hours 18 to 2 and a pick of 01:30 give paytime 1.5, which moves to
					// 25.5 inside 18 to 26.
					if (starthour >= endhour && paytime < start) {
						paytime += 24;
					}
					tvtime.setText(time);
					menuWindow.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}
	
	/**
	 * Receives every thread reply, and each case reads the JSON text from the MESSAGE_DATA entry
	 * of the bundle. A parse failure only prints a stack trace, except in the order case, which
	 * also shows the network-fault text.
	 */
	Handler OrderesultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEMBERAUTH_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> map = (Map<String, Object>) cr.getData();
						use_proportion = Double.parseDouble(""+map.get("use_proportion"));//积分抵现比例
						// coin and use_proportion feed getcurcency, which shows the coin row and
						// sets its cap.
						coin = Double.parseDouble(""+map.get("coin"));
						Log.d("result",use_proportion+"---"+coin);
						getcurcency();
					}else{
						// A failure with code 40007 hides the coin row; other failures change
						// nothing.
						if (cr.getCode().equals("40007")){
							relcurrency.setVisibility(View.GONE);
							v1.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case COUPONS_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) cr
								.getData();
						List<Map<String, Object>> couponlist = new ArrayList<Map<String, Object>>();
						// Every coupon is marked unchecked before the list replaces the one in
						// DataCenter.
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> map = list.get(i);
							map.put("isCheck", false);
							couponlist.add(map);
						}
						DataCenter.getInstance().setCouponList(couponlist);
						counum = couponlist.size();
						couponDivider.setVisibility(View.VISIBLE);
						relcoupon.setVisibility(View.VISIBLE);
						tvcoupoon_num.setText(counum + "张可用");
					}else{
						if (cr.getCode().equals("40007")){
							relcoupon.setVisibility(View.GONE);
							couponDivider.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case RECIEVE_ADDRESS_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						// Gson needs the TypeToken to keep the List<Address> element type.
						Type type = new TypeToken<List<Address>>() {
						}.getType();
						adresslist = cr.getDataFromJson(type);
						DataCenter.getInstance().setAdresslist(adresslist);
						Log.d("adressl", adresslist.size() + "");
					} else {
						cr.getCode().equals("40007");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ORDER_SUCCESS:
				// The dialog is dismissed first, so no outcome leaves it showing.
				LoadDialog.dismiss();
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// The returned map is stored in DataCenter before PayActivity starts, and
					// PayActivity is given only the shopid.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						Toast.makeText(OrderAvtivity.this, "订单成功", 1000).show();
						Map<String, Object> map = (Map<String, Object>) cr
								.getData();
						DataCenter.getInstance().setOrderMap(map);
						Intent it = new Intent();
						it.putExtra("shopid", shopid);
						it.setClass(OrderAvtivity.this,PayActivity.class);
						OrderAvtivity.this.startActivity(it);
					} else {
						LoadDialog.dismiss();
						// Code 30043 adds its own toast, and the server message is shown as well
						// for every failure.
						if (cr.getCode().equals("30043")) {
							Toast.makeText(OrderAvtivity.this,
									"您不能购买自己的商品！！！", 1000).show();
						}
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast(getString(R.string.internet_fault));
				}
				break;
			// Exceptions from any of the request threads arrive here with the network-fault text.
			case ORDER_INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(OrderAvtivity.this,
						msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			}
		};
	};

	/**
	 * Handles the reply for request code 102 by storing the chosen address and its coordinates.
	 * lat1 and lng1 become the booking point sent with the order, until the next getdistance call
	 * overwrites them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 102) {
			if(data!=null){
				Bundle bu = data.getExtras();
				if (bu != null) {
					changeAdress.setVisibility(View.VISIBLE);
					goods = (AddressEditList) bu.getSerializable("DATA");
					address = (Address) bu.getSerializable("DATA2");
					// address must be present in the extras, since its coordinates are parsed
					// straight away.
					lat1 = Double.parseDouble(address.getLat());
					lng1 = Double.parseDouble(address.getLng());
					aid = address.getId();
					Log.d("goods", lat1 + "");
					Log.d("goods", lng1 + "");
					tvadress.setText(goods.getRegion_name()+goods.getAddress());
				}
			}
		}
	}

	/**
	 * Builds the order parameters from the current fields and views, calls order.php, and posts
	 * the raw reply or the network-fault text to OrderesultHandler.
	 */
	class OlderThread implements Runnable {
		@Override
		public void run() {
			try {
				String resultString = "";
				carlist = DataCenter.getInstance().getDishList();
				for (int i = 0; i < carlist.size(); i++) {
					carEmtiry = carlist.get(i);
					String id = carEmtiry.getId();
					int num = carEmtiry.getNumber();
					double w = carEmtiry.getWeight();
					// Only lines with a positive count are sent. The separator goes before every
					// item but the first, so two items give id,num,weight#id,num,weight, for
					// example 12,2,0.5#15,1,1.0.
					if (num > 0) {
						if (resultString != "") {
							resultString += "#";
						}
						resultString += id + "," + num + ","+w;
					}
				}
				// LinkedHashMap keeps the parameters in insertion order.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "order.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", shopid);
				params.put("is_wxpaynew", "1");
				params.put("deliveryway", deliveryway);
				// Delivery orders send the chosen address and the contact shown on screen; dine-in
				// sends the typed name and mobile.
				if(deliveryway.equals("1")||deliveryway.equals("2")){//跑腿  快递
					params.put("addressid", addressid);
					params.put("address", tvadress.getText().toString());
					params.put("linker", tvname.getText().toString());
					params.put("mobile", tvmobile.getText().toString());
				}else{//堂食
					params.put("linker", etmyname.getText().toString());
					params.put("mobile", etmymoble.getText().toString());
				}
				if (!mcid.equals("")) {
					params.put("mcid", mcid);
				}
				if (couponfee > 0) {
					params.put("couponfee", String.valueOf(couponfee));
				}
				// Today sends the date built in initData; tomorrow asks DateMillisConvert for its
				// date text.
				if (date1.equals("0")) {
					params.put("orderdate", date);
				} else {
					params.put("orderdate", DateMillisConvert.getTomoData());
				}
				params.put("orderhour", tvtime.getText().toString());
				// Dine-in sends no shippingfee.
				if(deliveryway.equals("1")){
					params.put("shippingfee", String.valueOf(paotui));
				}else if(deliveryway.equals("2")){
					params.put("shippingfee", String.valueOf(kdprice));
				}
				params.put("cartinfo", resultString);
				// The typed coin amount is sent as text, as it stands after the watcher's cap.
				if( cb.isChecked()){
					params.put("coinfee", etcurrency.getText().toString().trim());
				}
				// tamount is paymoney1, the amount before the coupon, rounded half up to two
				// places: 59 becomes 59.00.
				params.put("tamount", new BigDecimal(paymoney1+"").setScale(2, BigDecimal.ROUND_HALF_UP)+"");
				// The booking point is the last one set by getdistance or onActivityResult.
				params.put("booking_lng", String.valueOf(lng1));
				params.put("booking_lat", String.valueOf(lat1));
				// String.valueOf turns a missing kitchen coordinate into the text null.
				params.put("lng", ""+String.valueOf(resultmap.get("lng")));
				params.put("lat", ""+String.valueOf(resultmap.get("lat")));
				if (!et.getText().toString().trim().equals("")) {
					params.put("remark", et.getText().toString());
				}
				params.put("srcfrom", "android");
				// A NameNotFoundException here, like any other exception, sends
				// ORDER_INTERNET_FAULT instead.
				params.put("appver",getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "");
				params.put("uuid", new DeviceUuidFactory(OrderAvtivity.this).getTZSMKDeviceUuidString());				
				// CallApi blocks this thread; any reply, success or not, goes to the handler as
				// ORDER_SUCCESS, where its success field decides.
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug)
					Log.d("result", ret+"");
				Message message = new Message();
				message.what = ORDER_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = ORDER_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * The coupon list in DataCenter is shared with other screens, so it is emptied here and
	 * refilled by the next coupon reply.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DataCenter.getInstance().getCouponList() != null
				&& DataCenter.getInstance().getCouponList().size() > 0) {
			DataCenter.getInstance().getCouponList().clear();
		}
		finish();
	}

	/**
	 * Redraws the date label from date1, which the picker and initData set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(date1.equals("0")){
			tvdate.setText("今天");
			}else{
				tvdate.setText("明天");
			}
	}
	
	/**
	 * Caps the typed coin. onTextChanged keeps the text and its value, with blank or unparsable
	 * text counting as 0. afterTextChanged skips text that starts or ends with a dot or is empty,
	 * so partial input such as 3. is left alone.
	 */
	TextWatcher mTextWatcher =new TextWatcher() {
		private String str;private double temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			str = String.valueOf(s);
			if(s.toString().equals("")){
				temp = 0.0;
			}else{
				try {
					temp = Double.parseDouble(s.toString());
				} catch (NumberFormatException e) {
					// a lone "." is not a number yet
					temp = 0.0;
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (!str.startsWith(".") && !str.endsWith(".") && !str.equals("")) {
				
				// Example: overcurrency 6 and coin 10 with 8 typed rewrite the field to 6.0; with
				// coin 4 it becomes 4.0. The setText call runs this watcher again with the capped
				// value, which passes, and then the total is redrawn.
				if(temp>overcurrency){
					if(coin>=overcurrency){
						etcurrency.setText(String.valueOf(overcurrency));
						toast("最多可用"+overcurrency);
					}else{
						etcurrency.setText(String.valueOf(coin));
						toast("最多可用"+coin);
					}
					// Hides the keyboard after a capped entry; getCurrentFocus must return a view
					// to supply the window token.
					InputMethodManager inputManager = (InputMethodManager) OrderAvtivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Every accepted entry redraws the total with the new coin amount.
				setPriveText(paymoney);
			}
		}
	};

	/**
	 * Applies the coupon to paymoney. paymoney1 keeps the amount before the coupon, and the result
	 * is floored at 0. Example: paymoney 8 with a 10 coupon shows the warning toast, sets
	 * paymoney1 to 8 and paymoney to 0, and onClick then refuses the order.
	 */
	private void canpareCoupon() {
		//优惠券面抵
		if(couponfee>0){
			if(paymoney<=couponfee){
				toast("实际支付金额小于该优惠券面值，无法使用");
			}
			paymoney1=paymoney;
			paymoney-=couponfee;
			if(paymoney<=0)paymoney=0;
		}else{paymoney1 = paymoney;}
		// The coin cap depends on allprice and couponfee, so it is refreshed after each coupon
		// pass.
		getcurcency();
	}

	 /**
	  * Requests usable coupons (isuse 1), first page of 20, and posts COUPONS_SUCCESS or the
	  * network-fault message.
	  */
	 class CouponsThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "mycoupon.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("pagesize", "20");
				params.put("page", "1");
				params.put("isuse", "1");
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = COUPONS_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = ORDER_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Requests the first 20 saved addresses and posts RECIEVE_ADDRESS_SUCCESS, whose handler
	 * stores them in DataCenter.
	 */
	class MemberThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "memberaddress.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("pagesize", "20");
				params.put("page", "1");
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = RECIEVE_ADDRESS_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = ORDER_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Requests the member's coin balance and use_proportion and posts MEMBERAUTH_SUCCESS.
	 */
	class MenberAuthThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "memberauth.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				String ret = api.CallApi(method, params);
				Log.d("result",ret);
				Message message = new Message();
				message.what = MEMBERAUTH_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = ORDER_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				OrderesultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Works out the largest coin deduction, overcurrency. It takes the subtotal less the coupon,
	 * less prefermoney when that reaches maxmoney, times use_proportion, rounded half up to two
	 * places. Example: subtotal 60, coupon 5, maxmoney 50, prefermoney 10 and use_proportion 0.1
	 * give (55 - 10) * 0.1 = 4.50. The coupon is taken off before the threshold test, so it can
	 * drop the subtotal below maxmoney.
	 */
	private void getcurcency(){
		//获取积分信息
		
		if (coin > 0.0) {
			relcurrency.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			double allprice = this.allprice;
			if(couponfee>0){
				// This lowers a local copy of allprice; the field keeps the summed subtotal.
				allprice-=couponfee;
			}
			if(allprice>=maxmoney){
				if(prefermoney<=0){
					overcurrency = new BigDecimal(""+(allprice)).multiply(new BigDecimal(""+use_proportion)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}else{
					overcurrency = new BigDecimal(""+(allprice-prefermoney)).multiply(new BigDecimal(""+use_proportion)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}
			}else{
				overcurrency = new BigDecimal(""+(allprice)).multiply(new BigDecimal(""+use_proportion)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			// A cap of 0 or less hides the coin row, for example when use_proportion is 0.
			if (overcurrency <=0.0) {
				relcurrency.setVisibility(View.GONE);
				v1.setVisibility(View.GONE);
			}else{
				// An empty field is prefilled with the smaller of coin and overcurrency. A typed
				// value above coin is pulled down to coin here; the overcurrency limit is applied by
				// mTextWatcher. setText fires mTextWatcher again.
				if (etcurrency.getText().toString().equals("")) {
					if(coin>=overcurrency){
						etcurrency.setText(String.valueOf(overcurrency));
					}else{
						etcurrency.setText(String.valueOf(coin));
					}
				}else{
					// The existing text must parse as a number here.
					if(Double.parseDouble(etcurrency.getText().toString())>coin){
						etcurrency.setText(String.valueOf(coin));
					}
				}
				// The label shows the cap as a double, so 4.50 appears as 4.5.
				tvpropo.setText("(最高可抵"+overcurrency+")");
			}
		}else{
			relcurrency.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
		}
	}

	/**
	 * Works out the express fee from the total weight: the weight is rounded up to a whole unit,
	 * the first unit costs fwfee and each further unit costs cwfee. Example: 2.3 rounds to 3, and
	 * with fwfee 8 and cwfee 2 the fee is 8 + 2 * 2 = 12.
	 */
	private double getWeight(double weight){
		double newweight = Math.ceil(weight);
		Log.d("result", newweight+"-"+weight);
		double kd1;
		// A rounded weight of 1 or less, including a total weight of zero, takes the flat fee.
		if (newweight <= 1) {
			kd1 = fwfee;
		} else {
			kd1 = fwfee + (newweight - 1) * cwfee;
		}
		return kd1;
	}
}
