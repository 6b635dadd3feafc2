/*
 * Drives the buying screens end to end under Robolectric, checking both what the screens show and
 * the server's records read through table(...). Robolectric only records each Intent the app
 * starts, so waitStarted drains that queue until the wanted screen shows up and then builds it
 * with start(). The static helpers chain one step each: home, kitchens, kitchen, page and order.
 * Each one assumes the screen returned by the step before it is live and its list loaded.
 * DataCenter lists, the "city" preferences and the payment flag are shared across tests, so
 * @Before and @After reset them.
 */
package com.zc.tanchi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.District;
import com.zc.tanchi1.view.HomeActivity;
import com.zc.tanchi1.view.HomeActivity1;
import com.zc.tanchi1.view.MapNearActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.event.ActivityEvent;
import com.zc.tanchi1.view.event.ActivityEventDetail;
import com.zc.tanchi1.view.shop.CityActivity;
import com.zc.tanchi1.view.shop.SearchInfoActivity;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.zc.tanchi1.view.shop.ChangeCityActivity;
import com.zc.tanchi1.view.shop.ChoseAddressActivity;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.FragmentListOne;
import com.zc.tanchi1.view.shop.FragmentListTwo;
import com.zc.tanchi1.view.shop.KitchenActivity;
import com.zc.tanchi1.view.shop.KitchenDetialActivity;
import com.zc.tanchi1.view.shop.OrderAvtivity;
import com.zc.tanchi1.view.shop.PayActivity;
import com.zc.tanchi1.view.shop.PayDetial;
import com.zc.tanchi1.view.shop.SearchActivity;
import com.zc.tanchi1.widgets.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * Buying from the Home tab (feed, city, kitchens, a kitchen, a dish, cart and order, pay) and the
 * screens nothing reaches (started directly).
 */
public class BuyingJobsTest extends ServerTest {

	/**
	 * Runs before each test. DataCenter is a process-wide singleton, so lists left by an earlier
	 * test would otherwise be shown at once, without the request the test expects to see answered.
	 */
	@Before
	public void freshLists() {
		// the app's start: nothing loaded yet, no city chosen
		DataCenter dc = DataCenter.getInstance();
		dc.setFoodhomelist(null);
		dc.setHomeList(null);
		dc.setHomeList3(null);
		dc.setHomeList4(null);
		dc.setSearchList(null);
		// commit() writes at once, so the first activity built in the test already reads empty
		// preferences.
		city().edit().clear().commit();
	}

	@Test
	public void job6_browseHomeFeed() throws Exception {
		// The later table checks filter on mid "4", the member this login makes current.
		logIn("13800000004");
		// the device's position is known, so each row shows its distance
		waitFor(() -> DataCenter.getInstance().getLatitude() != null && !DataCenter.getInstance().getLatitude().isEmpty());
		HomeActivity home = home();
		GridView dishes = home.findViewById(R.id.grid);
		AbsListView posts = home.findViewById(R.id.list);
		// count returns -1 while a list has no adapter, so this stays false until both replies
		// have set their adapters.
		waitFor(() -> count(dishes) == 6 && count(posts) > 1);
		// every row of the list is on screen, not only in its adapter
		assertEquals(count(posts), posts.getChildCount());

		// like a recommended post not liked yet
		int i = 0;
		// Finds the first row whose "islove" is not the string "1"; a missing key counts as not
		// liked.
		while ("1".equals(((Map<?, ?>) posts.getAdapter().getItem(i)).get("islove"))) {
			i++;
		}
		// The count is taken before the tap, so the wait below proves exactly one new lovepost row
		// rather than any row at all.
		int likes = table("rels", "type", "lovepost", "mid", "4").size();
		// getView with a null convertView binds a fresh row for item i, including the click
		// listener the adapter sets, so tapping it sends the same request a row on screen would.
		posts.getAdapter().getView(i, null, posts).findViewById(R.id.relzan).performClick();
		waitFor(() -> table("rels", "type", "lovepost", "mid", "4").size() == likes + 1);

		// the best seller of the top grid opens as a dish
		dishes.performItemClick(null, 0, 0);
		DishesDetialActivity dish = waitStarted(DishesDetialActivity.class);
		assertTrue(shows(dish.getWindow().getDecorView(), "台州食饼筒"));
	}

	@Test
	public void job6_guestLikeIsRefusedWithTheServersReason() throws Exception {
		// No logIn here, so the like goes out as a guest and the server refuses it.
		AbsListView posts = home().findViewById(R.id.list);
		waitFor(() -> count(posts) > 1);
		View row = posts.getAdapter().getView(0, null, posts);
		// Reads the count before the tap, so the assertion after the toast can show that a refusal
		// leaves it unchanged.
		String likes = ((TextView) row.findViewById(R.id.tv_zan)).getText().toString();
		row.findViewById(R.id.relzan).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The row is drawn again from the adapter, so this reads the count the adapter now holds,
		// not the text of the stale view.
		assertEquals(likes, ((TextView) posts.getAdapter().getView(0, null, posts).findViewById(R.id.tv_zan)).getText().toString());
	}

	@Test
	public void job7_chooseCity() throws Exception {
		HomeActivity home = home();
		// rel_food on the home page opens the city chooser.
		home.findViewById(R.id.rel_food).performClick();
		ChangeCityActivity choose = waitStarted(ChangeCityActivity.class);
		AbsListView cities = choose.findViewById(R.id.city_list);
		assertEquals(6, count(cities));
		cities.performItemClick(null, 1, 1);

		// Choosing row 1 writes ctid, cid and name into the "city" preferences, and the home page
		// then opens the kitchens of that choice.
		SharedPreferences city = city();
		assertEquals("331002", city.getString("ctid", ""));
		assertEquals("331000", city.getString("cid", ""));
		assertEquals("椒江区", city.getString("name", ""));
		// the home page goes on to the kitchens of 椒江区
		SearchActivity kitchens = waitStarted(SearchActivity.class);
		assertEquals(2, count(kitchens.findViewById(R.id.list)));
	}

	@Test
	public void job8_findKitchens() throws Exception {
		// Seeds the preferences the chooser would write, with ctid "0" and the city's name, so the
		// search lists every kitchen of that city.
		city().edit().putString("pid", "330000").putString("cid", "331000").putString("ctid", "0")
				.putString("name", "台州市").commit();
		home().findViewById(R.id.iv_find).performClick();
		SearchActivity search = waitStarted(SearchActivity.class);
		AbsListView list = search.findViewById(R.id.list);
		assertEquals(3, count(list));

		// filter: dine-in kitchens with a dessert
		search.findViewById(R.id.shop_screen).performClick();
		// popup() takes the latest PopupWindow the app showed, so the filter grids are read from
		// the window that shop_screen just opened.
		View filter = popup().getContentView();
		((GridView) filter.findViewById(R.id.gd_ps)).performItemClick(null, 3, 3);
		((GridView) filter.findViewById(R.id.gd_cp)).performItemClick(null, 4, 4);
		// Nothing is requested until config is tapped; the two grid picks only mark the choices.
		filter.findViewById(R.id.config).performClick();
		waitFor(() -> count(list) == 1);
		assertTrue(shows(list.getAdapter().getView(0, null, list), "阿美家常小厨"));

		// sort by popularity keeps the filter (its reply sets a new adapter)
		ListAdapter filtered = list.getAdapter();
		// near_screen opens the sort popup; rb2 is the popularity choice.
		search.findViewById(R.id.near_screen).performClick();
		popup().getContentView().findViewById(R.id.rb2).performClick();
		waitFor(() -> "人气最高".equals(text(search, R.id.sordname)));
		// The old adapter already had one row, so the wait also needs a new adapter object;
		// otherwise it would pass before the sorted reply arrived.
		waitFor(() -> list.getAdapter() != filtered && count(list) == 1);

		// an empty keyword searches nothing; a dish name finds its kitchen
		search.findViewById(R.id.search_search).performClick();
		EditText et = search.findViewById(R.id.search_input);
		// With an empty keyword no request is sent, so the check below runs at once and still
		// finds the filtered kitchen.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(shows(list.getAdapter().getView(0, null, list), "阿美家常小厨"));
		et.setText("鲳鱼");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The dish keyword yields one kitchen, whose menu has that dish.
		waitFor(() -> count(list) == 1 && shows(list.getAdapter().getView(0, null, list), "老王海鲜坊"));
	}

	@Test
	public void job9_kitchenPage() throws Exception {
		logIn("13800000004");
		SearchActivity search = kitchens();
		KitchenActivity kitchen = kitchen(search, "小林私房菜");
		// page finds the menu list through the kitchen's fragments; its rows are drawn by the
		// adapter, not read from the screen.
		AbsListView menu = page(kitchen, FragmentListOne.class);
		assertNotNull(rowShowing(menu, "台州食饼筒"));
		assertNotNull(rowShowing(menu, "红烧肉"));
		// the reviews, with the kitchen's reply under its name
		kitchen.findViewById(R.id.tv_review).performClick();
		AbsListView reviews = page(kitchen, FragmentListTwo.class);
		waitFor(() -> rowShowing(reviews, "食饼筒很正宗") != null);
		// A kitchen's reply is shown under the review, prefixed with the kitchen's name and a
		// colon.
		assertTrue(shows(rowShowing(reviews, "食饼筒很正宗"), "小林私房菜:"));

		// like and favourite another kitchen from its details
		KitchenActivity other = kitchen(search, "阿美家常小厨");
		// rel_kitinfo opens the details screen, where the like and favourite buttons live.
		other.findViewById(R.id.rel_kitinfo).performClick();
		KitchenDetialActivity info = waitStarted(KitchenDetialActivity.class);
		info.findViewById(R.id.zan).performClick();
		waitFor(() -> table("rels", "type", "loveshop", "mid", "4", "itemid", "2").size() == 1);
		info.findViewById(R.id.shouc).performClick();
		waitFor(() -> table("rels", "type", "favshop", "mid", "4", "itemid", "2").size() == 1);
		// A second favourite tap on the same kitchen is refused with a toast; the server still
		// holds one favshop row.
		info.findViewById(R.id.shouc).performClick();
		waitFor(() -> "请勿重复收藏".equals(toast()));
	}

	@Test
	public void job10_dish() throws Exception {
		logIn("13800000004");
		GridView dishes = home().findViewById(R.id.grid);
		waitFor(() -> count(dishes) == 6);
		// Grid position 1 is the second best seller, which the server stores with itemid "2".
		dishes.performItemClick(null, 1, 1);
		DishesDetialActivity dish = waitStarted(DishesDetialActivity.class);
		assertTrue(shows(dish.getWindow().getDecorView(), "红烧肉"));

		dish.findViewById(R.id.zan).performClick();
		waitFor(() -> table("rels", "type", "lovefood", "mid", "4", "itemid", "2").size() == 1);
		// The like count on the dish page updates from the reply to "1".
		waitFor(() -> "1".equals(text(dish, R.id.num)));
		dish.findViewById(R.id.shouc).performClick();
		waitFor(() -> table("rels", "type", "favfood", "mid", "4", "itemid", "2").size() == 1);
		// Share is tapped only so its handler runs; nothing about it is checked.
		dish.findViewById(R.id.iv_share).performClick();

		// its kitchen
		dish.findViewById(R.id.llkit).performClick();
		KitchenActivity kitchen = waitStarted(KitchenActivity.class);
		assertEquals("小林私房菜", text(kitchen, R.id.kit_name));
	}

	@Test
	public void job11_cartAndOrder() throws Exception {
		logIn("13800000004");
		// order() leaves one unpaid order (status "0") for member 4, which the lines below read
		// back.
		PayActivity pay = order();
		Map<String, Object> o = table("orders", "mid", "4", "status", "0").get(0);
		// deliveryway "1" and orderhour "12:00" come from the errand mode and the wheel set in
		// order().
		assertEquals("1", o.get("deliveryway"));
		assertEquals("12:00", o.get("orderhour"));
		assertEquals("1", o.get("mcid"));
		// The coupon picked in order() takes 5.00 off the order and is marked used on the server.
		assertEquals("5.00", o.get("couponfee"));
		assertEquals(2, ((List<?>) o.get("items")).size());
		assertEquals("1", table("coupons", "id", "1").get(0).get("used"));
		// Coins used are subtracted from the member's balance of 20. For example, a coinfee of 3.0
		// leaves the member's coin at 17.0.
		double coin = Double.parseDouble(String.valueOf(o.get("coinfee")));
		assertTrue(coin > 0);
		assertEquals(20 - coin, Double.parseDouble(String.valueOf(table("members", "id", "4").get(0).get("coin"))), 0.001);
		assertTrue(shows(pay.getWindow().getDecorView(), String.valueOf(o.get("orderno"))));
	}

	@Test
	public void job11_orderWithoutAddress() throws Exception {
		logIn("13800000005");
		// Counted first, so the refusal below can be shown to leave the orders table unchanged.
		int orders = table("orders").size();
		KitchenActivity kitchen = kitchen(kitchens(), "小林私房菜");
		rowShowing(page(kitchen, FragmentListOne.class), "麦虾").findViewById(R.id.btn_jia).performClick();
		kitchen.findViewById(R.id.btn_go_order).performClick();
		// This member has no address yet, so submitting the cart is refused before any order is
		// created.
		waitFor(() -> "请先添加收货地址".equals(toast()));
		assertEquals(orders, table("orders").size());
	}

	@Test
	public void job11_fewCoinsThenASecondOrder() throws Exception {
		// 椒江妹子 has 5 coins and an address
		logIn("13800000005");
		// Adds a default address through memberaddress.php with the fields the app sends, so the
		// order screen has an address to pick.
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("session_mid", UserInstance.session_mid);
		p.put("session_mtoken", UserInstance.session_mtoken);
		p.put("action", "add");
		p.put("linker", "椒江妹子");
		p.put("mobile", "13800000005");
		p.put("postpid", "330000");
		p.put("postcid", "331000");
		p.put("postctid", "331004");
		p.put("posttid", "0");
		p.put("area", "浙江省台州市路桥区");
		p.put("address", "路桥区银座街1号");
		p.put("labelid", "0");
		p.put("lng", "121.3800");
		p.put("lat", "28.5800");
		p.put("isdef", "1");
		// The reply is not read. The steps below only need the address to exist on the server.
		api.CallApi("memberaddress.php", p);
		KitchenActivity kitchen = kitchen(kitchens(), "老王海鲜坊");
		rowShowing(page(kitchen, FragmentListOne.class), "清蒸东海鲳鱼").findViewById(R.id.btn_jia).performClick();
		kitchen.findViewById(R.id.btn_go_order).performClick();
		OrderAvtivity order = waitStarted(OrderAvtivity.class);
		// all her coins: fewer than the order's cap
		waitFor(() -> order.findViewById(R.id.rel_currency).getVisibility() == View.VISIBLE);
		assertEquals("5.0", text(order, R.id.currency));
		// The errand fee is kept so the second order screen can be compared with it.
		String fee = text(order, R.id.paotui);

		// 老王 has no dine-in: tapping it keeps the errand mode, also once an address is chosen
		order.findViewById(R.id.ll_t).performClick();
		// toast() reads the latest toast at once, since the refusal is shown without a server
		// reply.
		assertEquals("该商家不提供堂食", toast());

		// her address chosen from the list, then a second order screen
		order.findViewById(R.id.re_change_adress).performClick();
		ChoseAddressActivity choose = waitStarted(ChoseAddressActivity.class);
		AbsListView addresses = choose.findViewById(R.id.goods_listview);
		waitFor(() -> count(addresses) == 1);
		// The arrow of the only address row chooses it and returns to the order screen, which must
		// keep the errand fee shown.
		addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.imageview_right_arrow).performClick();
		assertEquals(View.VISIBLE, order.findViewById(R.id.paotui).getVisibility());
		// The first order screen is closed before the cart is submitted again, so the second
		// screen computes its fee afresh.
		order.finish();
		kitchen.findViewById(R.id.btn_go_order).performClick();
		assertEquals(fee, text(waitStarted(OrderAvtivity.class), R.id.paotui));
	}

	@Test
	public void job12_payAndPickupCode() throws Exception {
		logIn("13800000004");
		PayActivity pay = order();
		// WXApiStandIn.paid is still false here, so paying fails and the order stays unpaid.
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付未完成，请稍后重试", toast());
		Map<String, Object> o = table("orders", "mid", "4").get(0);
		assertEquals("0", o.get("status"));

		// The flag is cleared in unpaid() after every test, so other tests start with payment
		// failing.
		WXApiStandIn.paid = true;
		pay.findViewById(R.id.btn_pay).performClick();
		PayDetial paid = waitStarted(PayDetial.class);
		assertEquals("1", table("orders", "mid", "4").get(0).get("status"));
		// The pick-up code shown after paying is the order's paycode on the server.
		assertEquals(o.get("paycode"), text(paid, R.id.zhifi_code));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.code).getVisibility());
	}

	@Test
	public void job60_events() throws Exception {
		logIn("13800000004");
		// No screen reaches this one, so it is built directly with setup().
		ActivityEvent events = Robolectric.buildActivity(ActivityEvent.class).setup().get();
		AbsListView list = events.findViewById(R.id.lv_list);
		waitFor(() -> count(list) == 1);
		list.performItemClick(null, 0, 0);
		ActivityEventDetail event = waitStarted(ActivityEventDetail.class);
		assertTrue(shows(event.getWindow().getDecorView(), "台州美食节"));
		assertTrue(shows(event.getWindow().getDecorView(), "台州食饼筒"));
		// The countdown text starts with "还剩" once its timer has run.
		waitFor(() -> text(event, R.id.tv_timmer).startsWith("还剩"));
	}

	@Test
	public void job61_nearbyMap() throws Exception {
		logIn("13800000004");
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("session_mid", UserInstance.session_mid);
		p.put("session_mtoken", UserInstance.session_mtoken);
		// The box from 0 to 90 latitude and 0 to 180 longitude takes in every point with
		// non-negative coordinates.
		p.put("minlat", "0");
		p.put("maxlat", "90");
		p.put("minlng", "0");
		p.put("maxlng", "180");
		// The map screen reads its points from DataCenter, so they are stored before it is built.
		DataCenter.getInstance().setNearmap((List<Map<String, Object>>) CommonResponse
				.getResponseFromJson(api.CallApi("myfriend_eatmap.php", p)).getData());
		MapNearActivity map = Robolectric.buildActivity(MapNearActivity.class).setup().get();
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor(() -> !amap.getMapScreenMarkers().isEmpty());
		for (Marker m : amap.getMapScreenMarkers()) {
			// Only markers that carry a data object are checked; markers without one have no info
			// window to check.
			if (m.getObject() != null) {
				assertTrue(shows(map.getInfoWindow(m), "椒江妹子"));
			}
		}
	}

	@Test
	public void job62_areaPicker() throws Exception {
		// Keeps only level "1" districts, each as a map with pid and name, the shape the picker's
		// first column reads.
		List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
		for (District d : DataCenter.getInstance().getDistrict()) {
			if (d.getLevel().equals("1")) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("pid", d.getId());
				m.put("name", d.getName());
				provinces.add(m);
			}
		}
		DataCenter.getInstance().setCitylist(provinces);
		CityActivity picker = Robolectric.buildActivity(CityActivity.class).setup().get();
		assertEquals(1, count(picker.findViewById(R.id.catergory_listview)));
		AbsListView cities = picker.findViewById(R.id.catergory_seconde_listview);
		assertNotNull(rowShowing(cities, "台州市"));
		AbsListView counties = picker.findViewById(R.id.catergory_three_listview);
		// The third column shows the counties of the first city chosen by default.
		assertEquals(5, count(counties));
		assertNotNull(rowShowing(counties, "路桥区"));
	}

	@Test
	public void job63_oldKeywordSearch() throws Exception {
		// The screen is started with a "key" extra, just as a caller would pass the old keyword.
		SearchInfoActivity search = Robolectric.buildActivity(SearchInfoActivity.class,
				new Intent().putExtra("key", "海鲜")).setup().get();
		// the area: 椒江区, where no kitchen has seafood
		search.findViewById(R.id.tv_city).performClick();
		ChangeCityActivity choose = waitStarted(ChangeCityActivity.class);
		((AbsListView) choose.findViewById(R.id.city_list)).performItemClick(null, 1, 1);
		// The area label takes the chosen name, and the search repeats there with the same
		// keyword.
		assertEquals("椒江区", text(search, R.id.tv_city));
		waitFor(() -> "抱歉！没有您要找的信息".equals(toast()));
		// a dish of a kitchen there
		EditText et = search.findViewById(R.id.search_input);
		et.setText("排骨");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AbsListView list = search.findViewById(R.id.search_list);
		waitFor(() -> count(list) == 1 && shows(list.getAdapter().getView(0, null, list), "阿美家常小厨"));
	}

	@Test
	public void job64_homeWithFragments() throws Exception {
		// Called only for its effects: it runs the Home tab's start-up before HomeActivity1 is
		// built directly.
		home();
		HomeActivity1 home = Robolectric.buildActivity(HomeActivity1.class).setup().get();
		// the first fragment's recommended posts
		waitFor(() -> listShowing(home.getWindow().getDecorView(), "小店新推出麦虾"));
	}

	@After
	public void unpaid() {
		// Runs after each test so a paid flag set by one test never leaks into the next.
		WXApiStandIn.paid = false;
	}

	/**
	 * From kitchen 1's menu: 2 × 台州食饼筒 and 1 × 红烧肉, ordered from the cart for 12:00 with
	 * errand delivery, the coupon and coins; returns the pay screen.
	 */
	static PayActivity order() throws Exception {
		// Every step waits for the previous screen's reply, so the helper can only be called with
		// a member logged in.
		KitchenActivity kitchen = kitchen(kitchens(), "小林私房菜");
		AbsListView menu = page(kitchen, FragmentListOne.class);
		View plus = rowShowing(menu, "台州食饼筒").findViewById(R.id.btn_jia);
		plus.performClick();
		// Two taps add two units of one dish, which the cart counts as 3 units with the next dish.
		plus.performClick();
		rowShowing(menu, "红烧肉").findViewById(R.id.btn_jia).performClick();
		assertEquals("3", text(kitchen, R.id.tv_cart_num));
		assertEquals("¥68.00", text(kitchen, R.id.tv_cart_price));

		kitchen.findViewById(R.id.iv_car).performClick();
		View cart = popup().getContentView();
		// The cart popup lists one line per dish, so 2 lines for 3 units.
		assertEquals(2, count(cart.findViewById(R.id.pop_list)));
		cart.findViewById(R.id.rel_older).performClick();
		OrderAvtivity order = waitStarted(OrderAvtivity.class);
		// Coupons and coins arrive from the server after the screen opens; tapping them before
		// that would find nothing to choose.
		waitFor(() -> text(order, R.id.coupoon_num).equals("1张可用")
				&& order.findViewById(R.id.rel_currency).getVisibility() == View.VISIBLE);

		order.findViewById(R.id.rel_time).performClick();
		// Hour index 12 and minute index 0 give the "12:00" that job11 reads back as orderhour.
		View time = popup().getContentView();
		((WheelView) time.findViewById(R.id.hour)).setCurrentItem(12);
		((WheelView) time.findViewById(R.id.mins)).setCurrentItem(0);
		time.findViewById(R.id.set).performClick();
		order.findViewById(R.id.rel_coupons).performClick();
		((AbsListView) popup().getContentView().findViewById(R.id.coupon_list)).performItemClick(null, 0, 0);
		((CheckBox) order.findViewById(R.id.check)).setChecked(true);
		order.findViewById(R.id.btn_order).performClick();
		return waitStarted(PayActivity.class);
	}

	// ---- the app's start: the Home tab of MainTabActivity

	static HomeActivity home() throws Exception {
		// drainStarted drops the Intents queued while the tabs were set up, so a later waitStarted
		// cannot pick up a screen from this start.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		drainStarted();
		return start(tabPage(main, "home"));
	}

	/** Home → 找厨房 in 台州市: the kitchens list. */
	static SearchActivity kitchens() throws Exception {
		city().edit().putString("pid", "330000").putString("cid", "331000").putString("ctid", "0")
				.putString("name", "台州市").commit();
		home().findViewById(R.id.iv_find).performClick();
		return waitStarted(SearchActivity.class);
	}

	/** A kitchen of the list, opened from its row's header. */
	static KitchenActivity kitchen(SearchActivity search, String name) throws Exception {
		// The tap goes to the row's header (retop), as the help text says; the row is found by the
		// kitchen name it shows.
		rowShowing(search.findViewById(R.id.list), name).findViewById(R.id.retop).performClick();
		return waitStarted(KitchenActivity.class);
	}

	/** The list of the kitchen's page (menu or reviews). */
	static AbsListView page(KitchenActivity kitchen, Class<?> fragment) {
		// Looks through the kitchen's fragments for the one of the given class. It throws an
		// AssertionError when that page was never added.
		for (Fragment f : kitchen.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return (AbsListView) f.getView().findViewById(R.id.list);
			}
		}
		throw new AssertionError("no page " + fragment);
	}

	/** The row of the list that shows the text, as its adapter draws it. */
	static View rowShowing(View list, String text) {
		AbsListView l = (AbsListView) list;
		// The adapter is checked on every pass; with no adapter or no matching row the method
		// returns null.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (shows(v, text)) {
				return v;
			}
		}
		return null;
	}

	static SharedPreferences city() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE);
	}

	static void drainStarted() {
		// Pulls every queued Intent until none is left, discarding them.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Waits until the app starts the screen (others are skipped), then starts it. */
	static <T extends Activity> T waitStarted(Class<T> screen) throws ClassNotFoundException {
		// A one-slot array, because the lambda cannot assign a local variable.
		final Intent[] got = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Drains the queue each time the condition is checked. Other screens are dropped, and
			// the last matching Intent wins.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (screen.getName().equals(i.getComponent().getClassName())) {
					got[0] = i;
				}
			}
			return got[0] != null;
		});
		return start(got[0]);
	}

	static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails the test when the app has shown no popup yet.
		assertNotNull(p);
		return p;
	}

	/** True when a list below the root has a row that shows the text. */
	static boolean listShowing(View root, String text) {
		// Depth-first: this view first, then each child in turn.
		if (root instanceof AbsListView && rowShowing(root, text) != null) {
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (listShowing(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static int count(View list) {
		ListAdapter a = ((AbsListView) list).getAdapter();
		// -1, not 0, while there is no adapter, so a wait for an empty list cannot pass before the
		// reply arrives.
		return a == null ? -1 : a.getCount();
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
