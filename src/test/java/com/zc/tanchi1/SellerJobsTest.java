/*
 * Drives the seller side of the app under Robolectric against the test server, then checks the
 * server's tables to see what each screen caused. `paidOrder` builds server state first: it signs
 * in a buyer, sends `order.php` as the app does and pays through the WeChat API. `sellerHome`,
 * `mineTab` and `waitStarted` walk the real navigation from the Mine tab into the seller screens.
 * The list, tab and row helpers pull views out of adapters and fragments so rows can be clicked
 * like a user would. Static state is shared between calls: `UserInstance`'s session (so `call`
 * acts as whoever signed in last), `WXApiStandIn.paid`, `ShadowToast`, and static fields such as
 * `ActivitySellerOrderMain.SelectedTab` and the `seconds` fields, which the tests reset before
 * use.
 */
package com.zc.tanchi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.example.qr_codescan.MipcaActivityCapture;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.photo.choosephotos.photo.Item;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyMessage;
import com.zc.tanchi1.common.SellerOrder;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.tools.Des;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.ActivityPersonal;
import com.zc.tanchi1.view.ActivityPersonalContactus;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerApply;
import com.zc.tanchi1.view.seller.ActivitySellerDeliver;
import com.zc.tanchi1.view.seller.ActivitySellerHome;
import com.zc.tanchi1.view.seller.ActivitySellerKitchenInfo;
import com.zc.tanchi1.view.seller.ActivitySellerLocation;
import com.zc.tanchi1.view.seller.ActivitySellerOpentime;
import com.zc.tanchi1.view.seller.card.ActivitySellerCardMain;
import com.zc.tanchi1.view.seller.card.AddCardActivity;
import com.zc.tanchi1.view.seller.card.AddandEditAlipayActivity;
import com.zc.tanchi1.view.seller.card.MyCardActivity;
import com.zc.tanchi1.view.seller.card.WithDrawActivity;
import com.zc.tanchi1.view.seller.card.WithDrawRecordActivity;
import com.zc.tanchi1.view.seller.comment.ActivitySellerCommentManager;
import com.zc.tanchi1.view.seller.comment.ReplyActivity;
import com.zc.tanchi1.view.seller.food.ActivitySellerFoodManagerMain;
import com.zc.tanchi1.view.seller.food.ActivityStorageFoodManager;
import com.zc.tanchi1.view.seller.food.AddandExitFoodActivity;
import com.zc.tanchi1.view.seller.help.ActivitySellerSettingHelp;
import com.zc.tanchi1.view.seller.help.AllQuestionAvtivity;
import com.zc.tanchi1.view.seller.help.WebViewActivity;
import com.zc.tanchi1.view.seller.message.ActivityMessageDetail;
import com.zc.tanchi1.view.seller.message.ActivityMessageMain;
import com.zc.tanchi1.view.seller.order.ActivityOrderComplete;
import com.zc.tanchi1.view.seller.order.ActivityOrderRefund;
import com.zc.tanchi1.view.seller.order.ActivityOrderRunning;
import com.zc.tanchi1.view.seller.order.ActivityOrderTobeShip;
import com.zc.tanchi1.view.seller.order.ActivitySellerOrderMain;
import com.zc.tanchi1.view.seller.order.ActivitySellerOrderRefuse;
import com.zc.tanchi1.view.seller.setting.ActivitySellerSettingKitchen;
import com.zc.tanchi1.widgets.WheelView;
import com.zc.tanchi1.wxapi.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;


/**
 * Extends `ServerTest`, from which `table`, `logIn`, `waitFor`, `start`, `next`, `shows`,
 * `tabPage` and `server` are inherited; each job test builds its own orders before it acts on
 * them.
 */
public class SellerJobsTest extends ServerTest {

	// ---- helpers

	static Map<String, Object> row(String table, String key, String value) throws Exception {
		// Scans the whole table in order and returns the first row whose column, turned into a
		// string, equals `value`; `String.valueOf` lets a numeric id match the text "1", and a
		// missing column gives "null". `value` must not be null, or `equals` throws.
		for (Map<String, Object> r : table(table)) {
			if (value.equals(String.valueOf(r.get(key)))) {
				return r;
			}
		}
		// No match gives null, which the tests use to wait for a deletion, e.g. `dish(...) ==
		// null` or `row("messages", ...) == null`.
		return null;
	}

	/** Whether an order's detail screen shows the order's pay code. */
	static boolean paycodeShown(Activity detail) throws Exception {
		// The order comes from the `SellerOrderDetail` the list passed under the "DATA" extra, so
		// the check follows whichever order was opened. That order must exist on the server, or
		// `get` on the null row throws.
		String id = ((SellerOrderDetail) detail.getIntent().getSerializableExtra("DATA")).getId();
		return String.valueOf(row("orders", "id", id).get("paycode"))
				.equals(((TextView) detail.findViewById(R.id.tv_paycode)).getText().toString());
	}

	/**
	 * The view under `id` must be an `EditText`, or the cast throws `ClassCastException`.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		// Only the latest toast is read, so an earlier toast with the same text can still match
		// unless `ShadowToast.reset` ran first, as `smsCode` does.
		return ShadowToast.getTextOfLatestToast();
	}

	/** A picture file of the device (a real PNG). */
	static String picture(String name) throws Exception {
		// A fresh temp file per call, so two pictures with the same prefix never share a path; the
		// 40×30 RGB image is written through `ImageIO` so the file is a decodable PNG and not an
		// empty file.
		File f = File.createTempFile(name, ".png");
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "png", f);
		return f.getAbsolutePath();
	}

	/** Picks pictures for the activity through the chooser popup and the album's answer. */
	static void pickPictures(Activity a, String... paths) throws Exception {
		// Precondition: the screen must already have shown its picture chooser popup
		// (`handle_logo`, `handle_idnumpic` or a click on the "+" tile), since the latest popup of
		// the whole application is taken.
		View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.btn_pick_photo).performClick();
		// The album intent the pick button started; passing that same intent to `receiveResult`
		// lets Robolectric find its request code, so the activity's `onActivityResult` sees the
		// request it made.
		Intent album = next(a);
		// One `Item` per path, in the given order, under the "fileNames" extra; two paths give a
		// list of two.
		ArrayList<Item> files = new ArrayList<Item>();
		for (String p : paths) {
			Item item = new Item();
			item.setPhotoPath(p);
			files.add(item);
		}
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", files));
	}

	/**
	 * Buyer 13800000004 orders at kitchen 1 as OrderAvtivity sends order.php (way "1" errand, "2"
	 * express, "3" dine-in; cart "foodid,qty,weight#...") and pays through the billing stand-in.
	 * Returns the order.php answer (orderid, paysn, ...).
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> paidOrder(String way, String cart) throws Exception {
		// Leaves the buyer signed in, so a `call` right after this runs as the buyer; `job43`
		// relies on that to send refund requests, and other callers sign in again before acting as
		// the seller.
		logIn("13800000004");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("session_mid", UserInstance.session_mid);
		params.put("session_mtoken", UserInstance.session_mtoken);
		params.put("shopid", "1");
		params.put("is_wxpaynew", "1");
		params.put("deliveryway", way);
		// Dine-in ("3") sends neither address nor `shippingfee`; "1" and "2" add address id 1 and
		// a fee of 5.0.
		if (!way.equals("3")) {
			params.put("addressid", "1");
			params.put("address", "椒江区白云街道1号");
		}
		params.put("linker", "买家");
		params.put("mobile", "13800000004");
		// Today's date, with month and day unpadded, so the fifth of March is written as the year
		// followed by "-3-5".
		params.put("orderdate", new SimpleDateFormat("yyyy-M-d").format(new Date()));
		params.put("orderhour", "12:00");
		if (!way.equals("3")) {
			params.put("shippingfee", "5.0");
		}
		params.put("cartinfo", cart);
		params.put("srcfrom", "android");
		Map<String, Object> order = (Map<String, Object>) CommonResponse
				.getResponseFromJson(api.CallApi("order.php", params)).getData();
		// The order id is taken as text, so the server's numeric or string id both give the same
		// key for `row`.
		final String orderid = String.valueOf(order.get("orderid"));
		// The static flag is on only while this one pay request runs; the `finally` clears it even
		// when the wait throws, so it never leaks into later payments.
		WXApiStandIn.paid = true;
		try {
			PayReq req = new PayReq();
			// `extData` carries the order id so the payment can be tied to this order.
			req.extData = orderid;
			WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), Constants.APP_ID).sendReq(req);
			// Returns only once the server shows status "1" for the order, so callers start from a
			// paid order.
			waitFor(() -> "1".equals(row("orders", "id", orderid).get("status")));
		} finally {
			WXApiStandIn.paid = false;
		}
		return order;
	}

	/** The seller of kitchen 1 opens the seller home from the Mine tab. */
	static ActivitySellerHome sellerHome() throws Exception {
		// The seller account of kitchen 1; the session it leaves is what `call` then uses.
		logIn("13800000001");
		ActivityPersonal mine = mineTab();
		// The handler ignores its view argument here, so null stands for the clicked button.
		mine.handle_cook(null);
		// `waitStarted` and not `next`, because the seller home may be started after a server
		// answer and not at once.
		final ActivitySellerHome home = waitStarted(mine);
		// A non-null adapter means the home has loaded its order list; tests then wait on the row
		// count they expect.
		waitFor(() -> listOf(home, R.id.list).getAdapter() != null);
		return home;
	}

	static ListView listOf(Activity a, int id) {
		View v = a.findViewById(id);
		// `PullToRefreshListView` wraps the real `ListView`, which `getRefreshableView` returns;
		// any other view must be a `ListView`, or the cast throws.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The app's adapter of a list (without the list's header rows). */
	static ListAdapter items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Header rows shift a `ListView`'s positions; the wrapped adapter counts only data rows,
		// so `getCount` and `getItem(i)` match the app's list.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of a list, as its adapter makes it. */
	static View rowOf(ListView lv, int i) {
		// Passing a null `convertView` builds a new row each time, detached from the list; the
		// adapter still wires its click listeners, so clicks on it act on data row `i`.
		return items(lv).getView(i, null, lv);
	}

	/** Waits for the activity to start the next one, and starts it. */
	static <T extends Activity> T waitStarted(Activity a) throws Exception {
		// The result type is inferred at the call site, so assigning to the wrong activity class
		// fails with `ClassCastException` there.
		return start(waitNext(a));
	}

	/** Waits for the activity to start the next one. */
	static Intent waitNext(Activity a) {
		// `peekNextStartedActivity` does not consume the intent, so `next(a)` can still take it
		// once the wait ends.
		final ShadowActivity shadow = shadowOf(a);
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return next(a);
	}

	/** Asks for an SMS code on the screen (btn_pcode) and returns the code the seller receives. */
	static String smsCode(Activity a) {
		// Cleared first, so the wait below matches only the toast from this click and not one left
		// by an earlier step.
		ShadowToast.reset();
		a.findViewById(R.id.btn_pcode).performClick();
		waitFor(() -> "验证码已发送！".equals(toast()));
		// The code is looked up by `UserInstance.photo_mob`, the number of whoever is signed in,
		// not by anything typed on the screen.
		return server.lastSmsCode(UserInstance.photo_mob);
	}

	/** Clicks the OK of the app's two-button prompt. */
	static void confirm() {
		// Needs the app's two-button prompt to be the latest alert dialog; its OK is a view in the
		// dialog's own layout, not a standard dialog button.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.textview_two_prompt_ok).performClick();
	}

	/** A call of the signed-in member as the app sends it (session added); the answer's data. */
	static Object call(String method, String... kv) throws Exception {
		// The session is read from `UserInstance` at call time, so the call acts as whoever
		// `logIn` or `paidOrder` signed in last.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("session_mid", UserInstance.session_mid);
		params.put("session_mtoken", UserInstance.session_mtoken);
		// `kv` alternates key and value; an odd count throws `ArrayIndexOutOfBoundsException`, and
		// a repeated key keeps its last value. For example, `call("x", "shopid", "1")` sends
		// `session_mid`, `session_mtoken`, `shopid=1` in that order.
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		CommonResponse cr = CommonResponse.getResponseFromJson(api.CallApi(method, params));
		// Fails the test with the server's message unless success is "true", so callers only ever
		// see the data of a successful call.
		assertEquals(cr.getMessage(), "true", cr.getSuccess());
		return cr.getData();
	}

	/** The list of an order tab of ActivitySellerOrderMain. */
	static ListView tabList(ActivitySellerOrderMain main, int tab) {
		// `tab` is 1-based here and the fragment list 0-based, so tab 5 reads fragment 4; idling
		// the main looper first lets the tab switch create or attach the fragment's view.
		main.navigate(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return ((PullToRefreshListView) main.getSupportFragmentManager().getFragments().get(tab - 1)
				.getView().findViewById(R.id.list)).getRefreshableView();
	}

	/** Clicks the view below root that shows the text. */
	static boolean clickText(View root, String text) {
		// Depth-first: a matching `TextView` (buttons included) is clicked, and the search goes on
		// to later siblings only when `performClick` returns false, i.e. the match had no click
		// listener.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The view of tab i (0-based) of a screen of fragment tabs. */
	static View tab(FragmentActivity main, int i) {
		// 0-based, unlike `tabList`; the looper is idled so fragments added by the activity exist
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().getFragments().get(i).getView();
	}

	/** The row of the food grid showing the dish. */
	static View dishRow(GridView grid, String name) {
		// Builds each row from the adapter and keeps the first one that shows the name; null when
		// none does, and callers that click on it then throw.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			if (shows(row, name)) {
				return row;
			}
		}
		return null;
	}

	/** Kitchen 1 in the server's state. */
	static Map<String, Object> kitchen() throws Exception {
		// Read fresh from the server each call, so it sees changes the screens just made.
		return row("shops", "id", "1");
	}

	/** A dish of kitchen 1 by name in the server's state. */
	static Map<String, Object> dish(String name) throws Exception {
		// Matches on the name across the whole "foods" table, so a dish name must be unique for
		// the lookup to find the intended dish.
		return row("foods", "name", name);
	}

	/** The Mine tab (ActivityPersonal) of the app's start, MainTabActivity. */
	static ActivityPersonal mineTab() throws Exception {
		// `setup` takes the activity through create, start and resume; the loop then takes every
		// activity the other tabs started, so nothing stale is left queued on `main`.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// what the other tabs opened on the way
		while (next(main) != null) {
		}
		// Only the Mine page's intent is started, giving the `ActivityPersonal` the tests drive.
		return start(tabPage(main, "mine"));
	}

	// ---- jobs

	@Test
	public void job38_applyToOpenKitchen() throws Exception {
		// A member who is not yet a seller goes through the whole application: agreement page,
		// kitchen info, location, delivery, hours.
		logIn("13900000009");
		ActivityPersonal mine = mineTab();
		mine.handle_cook(null);
		ActivitySellerApply apply = start(next(mine));
		apply.handle_q(null);
		Intent agreement = next(apply);
		// The agreement link opens the in-app web view with a `newsview.php` page.
		assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		assertTrue(agreement.getStringExtra("url").contains("newsview.php"));
		start(agreement);

		apply.handle_apply(null);
		ActivitySellerKitchenInfo info = start(next(apply));
		info.handle_next(null);
		// Submitting the empty form fails at the first check, the missing person's name.
		assertEquals("请填写负责人姓名！", toast());
		type(info, R.id.et_name, "王大厨");
		type(info, R.id.et_idnum, "331002199001010011");
		type(info, R.id.et_address, "椒江区中山路1号");
		info.handle_logo(null);
		pickPictures(info, picture("logo"));
		info.handle_idnumpic(null);
		pickPictures(info, picture("idcard"));
		info.handle_location(null);
		ActivitySellerLocation location = start(next(info));
		// The location screen fills `showAddr` once the address is resolved; confirming before
		// that would send no location.
		waitFor(() -> ((TextView) location.findViewById(R.id.showAddr)).getText().length() > 0);
		location.handle_change_location(null);
		info.handle_next(null);

		ActivitySellerDeliver deliver = start(next(info));
		deliver.handle_next(null);
		// Neither delivery option chosen yet; after the two toggles below and the two fees the
		// form passes.
		assertEquals("配送方式必须选一项以上！", toast());
		deliver.handle_tangsi(null);
		deliver.handle_kuaidi(null);
		type(deliver, R.id.et_sz, "10");
		type(deliver, R.id.et_xz, "2");
		deliver.handle_next(null);
		ActivitySellerOpentime opentime = start(next(deliver));
		opentime.handle_submit(null);
		// `isseller` becoming "1" shows the submit reached the server and the app updated the
		// member.
		waitFor(() -> "1".equals(UserInstance.isseller));
		assertEquals(ActivitySellerHome.class.getName(), next(opentime).getComponent().getClassName());

		// The shop row is found by the text typed into `et_name`, so that field is stored as the
		// shop's name.
		Map<String, Object> shop = row("shops", "name", "王大厨");
		assertNotNull(shop);
		// The new shop's id is the one the app keeps in `UserInstance.shopid`.
		assertEquals(UserInstance.shopid, String.valueOf(shop.get("id")));
		assertEquals("331002", shop.get("ctid"));
		// Both flags are "1" after the two delivery toggles clicked above.
		assertEquals("1", shop.get("isrest"));
		assertEquals("1", shop.get("istake"));
		assertTrue(String.valueOf(shop.get("logo")).length() > 0);
	}

	@Test
	public void job39_sellerHome() throws Exception {
		// Two paid orders, one dine-in and one errand, so the home's to-be-shipped list and
		// counter both show 2.
		paidOrder("3", "1,2,0.5");
		paidOrder("1", "2,1,0.5");
		final ActivitySellerHome home = sellerHome();
		waitFor(() -> items(listOf(home, R.id.list)).getCount() == 2);
		assertEquals("2", ((TextView) home.findViewById(R.id.tv_tobeshipped_count)).getText().toString());
		// Switching the home list to refunds shows none, since neither order asked for one.
		home.handle_refund(null);
		assertEquals(0, items(listOf(home, R.id.list)).getCount());
		home.handle_tobeship(null);
		rowOf(listOf(home, R.id.list), 0).findViewById(R.id.rl_item).performClick();
		ActivityOrderTobeShip detail = waitStarted(home);
		// The detail shows the linker name that `paidOrder` sent.
		assertTrue(shows(detail.getWindow().getDecorView(), "买家"));

		home.handle_next(null);
		// `handle_next` on the home opens the location screen, which resolves an address in 椒江区.
		final ActivitySellerLocation location = start(next(home));
		waitFor(() -> ((TextView) location.findViewById(R.id.showAddr)).getText().toString().contains("椒江区"));
	}

	@Test
	public void job40_redeemPickupCode() throws Exception {
		final Map<String, Object> order = paidOrder("3", "1,1,0.5");
		final String orderid = String.valueOf(order.get("orderid"));
		// The pick-up code is the decrypted `paysn` from the order answer.
		String code = Des.decrypt(String.valueOf(order.get("paysn")));
		final ActivitySellerHome home = sellerHome();
		// An unknown code is refused with a toast, and the order is untouched.
		type(home, R.id.et_code, "00000000");
		home.handle_paycode(null);
		waitFor(() -> "消费码无效".equals(toast()));
		home.handle_scan_qr(null);
		Intent scan = next(home);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// A cancelled scan gives no code, so the order stays paid (status "1").
		shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("1", row("orders", "id", orderid).get("status"));
		type(home, R.id.et_code, code);
		home.handle_paycode(null);
		// The decrypted code redeems the order: status goes from "1" to "4", and the code field is
		// cleared after success.
		waitFor(() -> "4".equals(row("orders", "id", orderid).get("status")));
		waitFor(() -> ((EditText) home.findViewById(R.id.et_code)).getText().length() == 0);
	}

	@Test
	public void job41_ordersByState() throws Exception {
		// `asked` stays paid for the refund step below; `done` is redeemed by the seller so it
		// moves to the completed tab.
		final String asked = String.valueOf(paidOrder("3", "1,1,0.5").get("orderid"));
		Map<String, Object> done = paidOrder("3", "2,1,0.5");
		ActivitySellerHome home = sellerHome();
		call("qrcode_pay.php", "shopid", "1", "paycode", Des.decrypt(String.valueOf(done.get("paysn"))));
		// A static field, reset so the order screen opens on its first tab whatever an earlier
		// test left there.
		ActivitySellerOrderMain.SelectedTab = 0;
		home.handle_order(null);
		final ActivitySellerOrderMain main = start(next(home));
		// The expected counts are 3 under 全部, 1 to ship, 0 refunds and 2 completed, with the tab
		// numbers passed to `navigate`.
		final ListView all = tabList(main, 1);
		waitFor(() -> items(all).getCount() == 3);
		final ListView toShip = tabList(main, 2);
		waitFor(() -> items(toShip).getCount() == 1);
		final ListView completed = tabList(main, 5);
		waitFor(() -> items(completed).getCount() == 2);
		final ListView refunds = tabList(main, 4);
		waitFor(() -> items(refunds).getCount() == 0);
		// Clicking a to-ship row opens its detail, which shows the dish of that order.
		rowOf(toShip, 0).findViewById(R.id.rl_1).performClick();
		ActivityOrderTobeShip detail = waitStarted(main);
		assertTrue(shows(detail.getWindow().getDecorView(), "台州食饼筒"));

		// a refund is agreed from 全部 after the rows below it were drawn
		logIn("13800000004");
		// The buyer asks for a 15.00 refund, then the seller signs back in so the agree click
		// below runs as the seller.
		call("orderrefund_post.php", "orderid", asked, "shopid", "1", "refamount", "15.00", "wayid", "1", "reasonid", "1");
		logIn("13800000001");
		// Returns to 全部 and pulls it to refresh, so the list reloads with the refund state.
		tabList(main, 1);
		PostsJobsTest.pull((PullToRefreshListView) main.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.list), false);
		// A one-element array lets the lambda store the row index it finds; -1 means not found
		// yet.
		final int[] r = { -1 };
		waitFor(() -> {
			for (int i = 0; i < items(all).getCount(); i++) {
				SellerOrder o = (SellerOrder) items(all).getItem(i);
				// The row is matched by order id and `oastate` "3", after `api.formatId` on both,
				// so the wait ends only when the refresh shows the refund request.
				if (asked.equals(api.formatId(o.getId())) && "3".equals(api.formatId(o.getOastate()))) {
					r[0] = i;
				}
			}
			return r[0] >= 0;
		});
		View refundRow = rowOf(all, r[0]);
		// Another row is drawn after `refundRow`, e.g. index 2 wraps to 0, so the click checks
		// that a row keeps acting on its own order and not on the last drawn one.
		rowOf(all, (r[0] + 1) % 3);
		refundRow.findViewById(R.id.tv_refund).performClick();
		confirm();
		// `refstate` "1" records the agreed refund.
		waitFor(() -> "1".equals(row("orders", "id", asked).get("refstate")));
	}

	@Test
	public void job42_shipOrder() throws Exception {
		// An express order ("2"), so the ship screen asks for a courier and tracking code.
		final String orderid = String.valueOf(paidOrder("2", "1,1,0.5").get("orderid"));
		ActivitySellerHome home = sellerHome();
		rowOf(listOf(home, R.id.list), 0).findViewById(R.id.rl_item).performClick();
		ActivityOrderTobeShip ship = waitStarted(home);
		ship.handle_submit(null);
		// Submitting with no tracking code is refused before any prompt.
		assertEquals("快递单号不能为空！", toast());
		((Spinner) ship.findViewById(R.id.sp_kd)).setSelection(2);
		// Idling lets the spinner's selection listener run before the form is read.
		shadowOf(Looper.getMainLooper()).idle();
		type(ship, R.id.et_kd_code, "YT1234567");
		ship.handle_submit(null);
		confirm();
		// Status "2" after shipping; the courier name and tracking code are stored on the order,
		// and the shop's `defexpid` on the shop.
		waitFor(() -> "2".equals(row("orders", "id", orderid).get("status")));
		Map<String, Object> o = row("orders", "id", orderid);
		assertEquals("YT1234567", o.get("shippingcode"));
		assertEquals("圆通速递", o.get("shippingname"));
		assertEquals("2", row("shops", "id", "1").get("defexpid"));
		// The ship screen finishes itself once the server accepts.
		waitFor(() -> ship.isFinishing());
	}

	@Test
	public void job43_acceptOrRefuseRefund() throws Exception {
		final String first = String.valueOf(paidOrder("3", "1,1,0.5").get("orderid"));
		// Sent right after `paidOrder`, so it runs as the buyer still signed in; two orders each
		// get a refund request, with different amounts and reasons.
		call("orderrefund_post.php", "orderid", first, "shopid", "1", "refamount", "15.00", "wayid", "1", "reasonid", "1");
		final String second = String.valueOf(paidOrder("3", "2,1,0.5").get("orderid"));
		call("orderrefund_post.php", "orderid", second, "shopid", "1", "refamount", "38.00", "wayid", "1", "reasonid", "2");
		final ActivitySellerHome home = sellerHome();
		home.handle_refund(null);
		assertEquals(2, items(listOf(home, R.id.list)).getCount());

		rowOf(listOf(home, R.id.list), 0).findViewById(R.id.rl_item).performClick();
		ActivityOrderRefund refund = waitStarted(home);
		// The order id is read from the opened screen, since the test does not rely on which
		// request is listed first.
		final String agreed = ((SellerOrderDetail) refund.getIntent().getSerializableExtra("DATA")).getId();
		// Waits for the pay code to load before agreeing, so the screen's data is complete.
		waitFor(() -> paycodeShown(refund));
		refund.handle_agree(null);
		// Agreeing sets `refstate` "1"; refusing the other request sets "2" and stores the reason
		// in `refusertxt`.
		waitFor(() -> "1".equals(row("orders", "id", agreed).get("refstate")));

		rowOf(listOf(home, R.id.list), 1).findViewById(R.id.rl_item).performClick();
		ActivityOrderRefund other = waitStarted(home);
		final String refused = ((SellerOrderDetail) other.getIntent().getSerializableExtra("DATA")).getId();
		other.handle_refuse(null);
		ActivitySellerOrderRefuse refuse = start(next(other));
		refuse.handle_submit_comment(null);
		// An empty reason is refused before anything is sent.
		assertEquals("请输入驳回理由，谢谢~", toast());
		type(refuse, R.id.et_content, "菜已做好");
		refuse.handle_submit_comment(null);
		waitFor(() -> "2".equals(row("orders", "id", refused).get("refstate")));
		assertEquals("菜已做好", row("orders", "id", refused).get("refusertxt"));
	}

	@Test
	public void job44_runningAndCompletedOrders() throws Exception {
		String running = String.valueOf(paidOrder("1", "2,1,0.5").get("orderid"));
		Map<String, Object> eaten = paidOrder("3", "1,1,0.5");
		final String completed = String.valueOf(eaten.get("orderid"));
		// Signs in as the seller to ship the errand order and redeem the dine-in one, then as the
		// buyer to review it.
		logIn("13800000001");
		// The errand order is sent with empty shipping fields, since there is no courier.
		call("shop_op.php", "shopid", "1", "action", "send", "orderid", running, "isdiff", "0", "shippingid", "",
				"shippingcode", "", "shippingname", "");
		call("qrcode_pay.php", "shopid", "1", "paycode", Des.decrypt(String.valueOf(eaten.get("paysn"))));
		logIn("13800000004");
		call("reviewpost.php", "typeid", "2", "shopid", "1", "orderid", completed, "effect", "80", "content", "很好吃");

		ActivitySellerHome home = sellerHome();
		// The running filter lists the shipped errand order; its detail shows the dish and the pay
		// code.
		home.handle_running(null);
		rowOf(listOf(home, R.id.list), 0).findViewById(R.id.rl_item).performClick();
		ActivityOrderRunning run = waitStarted(home);
		assertTrue(shows(run.getWindow().getDecorView(), "红烧肉"));
		waitFor(() -> paycodeShown(run));

		ActivitySellerOrderMain.SelectedTab = 0;
		home.handle_order(null);
		ActivitySellerOrderMain main = start(next(home));
		final ListView done = tabList(main, 5);
		waitFor(() -> items(done).getCount() == 2);
		// A reviewed order with no reply yet is marked 待回复 in the completed tab.
		assertTrue(shows(rowOf(done, 0), "待回复"));
		rowOf(done, 0).findViewById(R.id.rl_1).performClick();
		ActivityOrderComplete complete = waitStarted(main);
		assertTrue(shows(complete.getWindow().getDecorView(), "很好吃"));
		waitFor(() -> paycodeShown(complete));
		complete.handle_reply(null);
		ReplyActivity reply = start(next(complete));
		reply.findViewById(R.id.btn_reply).performClick();
		// An empty reply is refused with a toast.
		assertEquals("请输入评价内容", toast());
		type(reply, R.id.et_content, "谢谢光临");
		reply.findViewById(R.id.btn_reply).performClick();
		// A reply sets `isresponse` "1" on the order and stores the text as the review's
		// `response`.
		waitFor(() -> "1".equals(row("orders", "id", completed).get("isresponse")));
		assertEquals("谢谢光临", row("reviews", "orderid", completed).get("response"));
	}

	@Test
	public void job45_addEditDeleteDish() throws Exception {
		ActivitySellerHome home = sellerHome();
		home.findViewById(R.id.food_manger).performClick();
		final ActivitySellerFoodManagerMain foods = waitStarted(home);
		final GridView all = (GridView) tab(foods, 0).findViewById(R.id.gridView1);
		// Kitchen 1 starts with three dishes in the first tab's grid.
		assertEquals(3, all.getAdapter().getCount());

		tab(foods, 0).findViewById(R.id.btn_add).performClick();
		AddandExitFoodActivity add = start(next(foods));
		add.findViewById(R.id.rel_add_subm).performClick();
		// Submitting with no picture is refused first, before the other fields are checked.
		assertEquals("请选择图片", toast());
		GridView photos = (GridView) add.findViewById(R.id.allPic);
		assertEquals(1, photos.getAdapter().getCount()); // the "+" tile is still there
		// Position 0 is the "+" tile; clicking it shows the chooser popup that `pickPictures`
		// needs.
		photos.performItemClick(null, 0, 0);
		pickPictures(add, picture("dish1"), picture("dish2"));
		// Two chosen pictures plus the "+" tile make 3 tiles.
		assertEquals(3, photos.getAdapter().getCount());
		type(add, R.id.et_food_name, "糖醋鱼");
		type(add, R.id.te_food_count, "10");
		type(add, R.id.et_food_ingredients, "鲈鱼、白糖、醋");
		add.findViewById(R.id.rel_add_subm).performClick();
		// Name, stock and ingredients are not enough; the price is still missing.
		assertEquals("请填写完整信息", toast());
		type(add, R.id.et_food_price, "42");
		add.findViewById(R.id.rel_add_subm).performClick();
		waitFor(() -> dish("糖醋鱼") != null);
		// Both pictures are stored, and a new dish starts in state "1".
		assertEquals(2, ((List<?>) dish("糖醋鱼").get("photos")).size());
		assertEquals("1", dish("糖醋鱼").get("state"));
		// The grid reloads to show the new dish as a fourth item.
		waitFor(() -> all.getAdapter().getCount() == 4);

		// off the shelf, then edit its price
		dishRow(all, "糖醋鱼").findViewById(R.id.btn_shanngjia).performClick();
		// The shelf button moves the dish to state "2", and its row then offers 上架.
		waitFor(() -> "2".equals(dish("糖醋鱼").get("state")));
		waitFor(() -> shows(dishRow(all, "糖醋鱼"), "上架"));
		dishRow(all, "糖醋鱼").findViewById(R.id.btn_edit).performClick();
		AddandExitFoodActivity edit = start(next(foods));
		assertEquals("糖醋鱼", ((EditText) edit.findViewById(R.id.et_food_name)).getText().toString());
		type(edit, R.id.et_food_price, "45");
		// An edit is saved through `rel_add`, while a new dish uses `rel_add_subm`.
		edit.findViewById(R.id.rel_add).performClick();
		// The price typed as "45" is stored as "45.00", and the edit keeps the off-shelf state
		// "2".
		waitFor(() -> "45.00".equals(dish("糖醋鱼").get("price")));
		assertEquals("2", dish("糖醋鱼").get("state"));

		dishRow(all, "糖醋鱼").findViewById(R.id.btn_edit).performClick();
		AddandExitFoodActivity delete = start(next(foods));
		delete.findViewById(R.id.delete).performClick();
		// Deleting asks first; the dialog's 确定 must be clicked for the dish to be removed.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		waitFor(() -> dish("糖醋鱼") == null);
	}

	@Test
	public void job46_stock() throws Exception {
		ActivitySellerHome home = sellerHome();
		home.findViewById(R.id.food_manger).performClick();
		ActivitySellerFoodManagerMain foods = waitStarted(home);
		// The stock screen has two tabs: the first edits `storage`, the second `fixstorage`.
		foods.findViewById(R.id.tv_storage).performClick();
		ActivityStorageFoodManager stock = start(next(foods));
		final GridView today = (GridView) tab(stock, 0).findViewById(R.id.gridView1);
		// Waits for an adapter with all three dishes before reading rows by position.
		waitFor(() -> today.getAdapter() != null && today.getAdapter().getCount() == 3);
		View first = today.getAdapter().getView(0, null, today);
		first.findViewById(R.id.iv_add).performClick();
		// One click of `iv_add` on the first dish and one of `iv_sub` on the second give the
		// expected 21 and 19.
		waitFor(() -> "21".equals(dish("台州食饼筒").get("storage")));
		View second = today.getAdapter().getView(1, null, today);
		second.findViewById(R.id.iv_sub).performClick();
		waitFor(() -> "19".equals(dish("红烧肉").get("storage")));

		final GridView fixed = (GridView) tab(stock, 1).findViewById(R.id.gridView1);
		waitFor(() -> fixed.getAdapter() != null && fixed.getAdapter().getCount() == 3);
		fixed.getAdapter().getView(2, null, fixed).findViewById(R.id.iv_sub).performClick();
		// The second tab's minus changes only `fixstorage`; `storage` of the same dish stays "20".
		waitFor(() -> "19".equals(dish("麦虾").get("fixstorage")));
		assertEquals("20", dish("麦虾").get("storage"));
	}

	@Test
	public void job47_kitchenSettings() throws Exception {
		ActivitySellerHome home = sellerHome();
		home.handle_setting(null);
		final ActivitySellerSettingKitchen settings = start(next(home));

		settings.handle_kitcheninfo(null);
		// Opened from settings, the kitchen info screen is filled with the shop's current data.
		ActivitySellerKitchenInfo info = waitStarted(settings);
		assertEquals("小林私房菜", ((EditText) info.findViewById(R.id.et_name)).getText().toString());
		type(info, R.id.et_content, "新鲜现做的台州菜");
		info.handle_logo(null);
		pickPictures(info, picture("newlogo"));
		info.handle_next(null);
		waitFor(() -> "新鲜现做的台州菜".equals(kitchen().get("content")));
		// A new logo replaces the seeded file name, while the shop name stays as it was.
		assertTrue(!"shoplogo1.png".equals(kitchen().get("logo")));
		assertEquals("小林私房菜", kitchen().get("name"));

		settings.handle_deliver(null);
		ActivitySellerDeliver deliver = waitStarted(settings);
		type(deliver, R.id.et_start_price, "8");
		// Turns on the courier option so the spinner below applies; its entry at position 1 is
		// stored as `expcompany`.
		deliver.handle_useleg(null);
		((Spinner) deliver.findViewById(R.id.sp_leg)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		deliver.handle_next(null);
		waitFor(() -> "8".equals(kitchen().get("minprice")));
		assertEquals("顺丰速运椒江网点", kitchen().get("expcompany"));

		settings.handle_opentime(null);
		ActivitySellerOpentime hours = waitStarted(settings);
		hours.handle_select_time(null);
		// The time picker is the latest popup; wheel items 10 and 20 are expected back as "10:00"
		// and "20:00".
		View picker = shadowOf(hours.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(10);
		((WheelView) picker.findViewById(R.id.hour2)).setCurrentItem(20);
		picker.findViewById(R.id.set).performClick();
		hours.handle_submit(null);
		waitFor(() -> "10:00".equals(kitchen().get("hourstart")));
		assertEquals("20:00", kitchen().get("hourend"));

		// The button toggles business: 暂停营业 sets `isbiz` "1" and shows 重新营业, and a second click
		// sets "0" again.
		final Button close = (Button) settings.findViewById(R.id.btn_close_or);
		assertEquals("暂停营业", close.getText().toString());
		close.performClick();
		waitFor(() -> "重新营业".equals(close.getText().toString()));
		assertEquals("1", kitchen().get("isbiz"));
		close.performClick();
		waitFor(() -> "暂停营业".equals(close.getText().toString()));
		assertEquals("0", kitchen().get("isbiz"));

		// the kitchen moves to 黄岩区 (the map dragged there), where there is no courier partner
		settings.handle_kitcheninfo(null);
		info = waitStarted(settings);
		info.handle_location(null);
		ActivitySellerLocation location = start(next(info));
		// Calls the camera callback directly with a new position, as a drag of the map would.
		location.onCameraChange(new CameraPosition(new LatLng(28.65, 121.26), 16, 0, 0));
		waitFor(() -> ((TextView) location.findViewById(R.id.showAddr)).getText().toString().contains("黄岩区"));
		location.handle_change_location(null);
		info.handle_next(null);
		// `ctid` follows the new location, and the courier spinner then has no entries.
		waitFor(() -> "331003".equals(kitchen().get("ctid")));
		settings.handle_deliver(null);
		deliver = waitStarted(settings);
		assertEquals(0, ((Spinner) deliver.findViewById(R.id.sp_leg)).getCount());
	}

	@Test
	public void job48_messages() throws Exception {
		paidOrder("3", "1,1,0.5");
		paidOrder("3", "2,1,0.5");
		final ActivitySellerHome home = sellerHome();
		// The counter shows 3: the two new-order messages and the one system message listed below.
		waitFor(() -> "3".equals(((TextView) home.findViewById(R.id.tv_message_count)).getText().toString()));
		home.handle_message(null);
		ActivityMessageMain messages = start(next(home));
		final ListView orders = ((PullToRefreshListView) tab(messages, 0).findViewById(R.id.list)).getRefreshableView();
		final ListView system = ((PullToRefreshListView) tab(messages, 1).findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> items(orders).getCount() == 2 && items(system).getCount() == 1);
		assertTrue(shows(rowOf(system, 0), "欢迎入驻"));

		rowOf(orders, 0).findViewById(R.id.rl_content).performClick();
		ActivityMessageDetail detail = waitStarted(messages);
		final String read = String.valueOf(((MyMessage) detail.getIntent().getSerializableExtra("DATA")).getId());
		// Opening a message marks it read (`isread` "1") on the server.
		assertEquals("1", row("messages", "id", read).get("isread"));
		assertTrue(shows(detail.getWindow().getDecorView(), "您有新的订单"));
		detail.handle_delete(null);
		// Deleting from the detail removes the server row and, once it reloads, the row from the
		// list.
		waitFor(() -> row("messages", "id", read) == null);
		waitFor(() -> items(orders).getCount() == 1);

		messages.handle_edit(null);
		messages.handle_delete(null);
		// Deleting in edit mode with nothing checked is refused with a toast.
		assertEquals("请至少选择一条消息！", toast());
		// The id is read before the click, so the wait below can check that this exact message was
		// deleted.
		final String other = String.valueOf(((MyMessage) items(orders).getItem(0)).getId());
		rowOf(orders, 0).findViewById(R.id.iv_check).performClick();
		messages.handle_delete(null);
		waitFor(() -> row("messages", "id", other) == null);
		waitFor(() -> items(orders).getCount() == 0);
	}

	@Test
	public void job49_reviewsAndReplies() throws Exception {
		Map<String, Object> eaten = paidOrder("3", "1,1,0.5");
		final String orderid = String.valueOf(eaten.get("orderid"));
		logIn("13800000001");
		call("qrcode_pay.php", "shopid", "1", "paycode", Des.decrypt(String.valueOf(eaten.get("paysn"))));
		logIn("13800000004");
		call("reviewpost.php", "typeid", "2", "shopid", "1", "orderid", orderid, "effect", "100", "content", "鲜香可口");

		ActivitySellerHome home = sellerHome();
		home.findViewById(R.id.rel_comment).performClick();
		ActivitySellerCommentManager reviews = waitStarted(home);
		final ListView list = (ListView) reviews.findViewById(R.id.commlist);
		// Two reviews: the one posted above and one that already has a reply.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View replied = rowOf(list, 1);
		assertTrue(shows(replied, "已回复：谢谢喜欢，欢迎再来！"));
		// A replied review shows its reply and hides its reply button.
		assertEquals(View.GONE, replied.findViewById(R.id.btn_reply).getVisibility());
		View open = rowOf(list, 0);
		assertTrue(shows(open, "鲜香可口"));
		open.findViewById(R.id.btn_reply).performClick();
		ReplyActivity reply = start(next(reviews));
		type(reply, R.id.et_content, "欢迎下次再来");
		reply.findViewById(R.id.btn_reply).performClick();
		// The reply is stored as the review's `response`, and the reply screen finishes.
		waitFor(() -> "欢迎下次再来".equals(row("reviews", "orderid", orderid).get("response")));
		waitFor(() -> reply.isFinishing());
	}

	@Test
	public void job50_incomeAccountsAndWithdrawals() throws Exception {
		Map<String, Object> eaten = paidOrder("3", "1,2,0.5");
		ActivitySellerHome home = sellerHome();
		// Redeeming the order puts its amount in the balance, which the income screen shows as
		// "60.00".
		call("qrcode_pay.php", "shopid", "1", "paycode", Des.decrypt(String.valueOf(eaten.get("paysn"))));
		home.findViewById(R.id.rel_income).performClick();
		final ActivitySellerCardMain income = waitStarted(home);
		waitFor(() -> "60.00".equals(((TextView) income.findViewById(R.id.tv_balance)).getText().toString()));

		// no account yet: the card screen opens to add one
		income.findViewById(R.id.btn_mybank).performClick();
		Intent cards = waitNext(income);
		// Built through a controller and not `start`, so the same screen can be paused and resumed
		// below to reload its list.
		ActivityController<MyCardActivity> cardsScreen = Robolectric.buildActivity(MyCardActivity.class, cards).setup();
		MyCardActivity myCards = cardsScreen.get();
		myCards.findViewById(R.id.rel_add_card).performClick();
		myCards.findViewById(R.id.textView_card).performClick();
		AddCardActivity card = start(next(myCards));
		((Spinner) card.findViewById(R.id.spinner_bank)).setSelection(3);
		// Idling lets the selection at position 3 take effect; it is stored as the card's `bankid`
		// "3".
		shadowOf(Looper.getMainLooper()).idle();
		type(card, R.id.et_adress, "椒江支行");
		type(card, R.id.et_cardnum, "6217000000000001");
		type(card, R.id.et_relname, "林师傅");
		type(card, R.id.et_idnum, "331002198001010001");
		// A static field, set to 0 before every code request in this test, including the edit
		// below.
		AddCardActivity.seconds = 0;
		type(card, R.id.et_code, smsCode(card));
		card.findViewById(R.id.btn_submit).performClick();
		// The save asks first; its 确定 is clicked, and the screen finishes once the card is stored.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(() -> card.isFinishing());
		assertEquals("3", row("banks", "cardnum", "6217000000000001").get("bankid"));

		myCards.findViewById(R.id.textView_alipay).performClick();
		AddandEditAlipayActivity alipay = start(next(myCards));
		type(alipay, R.id.et_cardnum, "lin@example.com");
		type(alipay, R.id.et_relname, "林");
		AddandEditAlipayActivity.seconds = 0;
		type(alipay, R.id.et_code, smsCode(alipay));
		alipay.findViewById(R.id.btn_submit).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(() -> alipay.isFinishing());

		// A pause and resume makes the list reload so it shows both new accounts.
		cardsScreen.pause().resume();
		final ListView accounts = (ListView) myCards.findViewById(R.id.banklist);
		waitFor(() -> accounts.getAdapter().getCount() == 2);
		rowOf(accounts, 0).performClick();
		AddCardActivity bank = start(next(myCards));
		// Opening the bank row restores the chosen bank at spinner position 3.
		assertEquals(3, ((Spinner) bank.findViewById(R.id.spinner_bank)).getSelectedItemPosition());
		// edit the Alipay account's name
		rowOf(accounts, 1).performClick();
		AddandEditAlipayActivity edit = start(next(myCards));
		assertEquals("lin@example.com", ((EditText) edit.findViewById(R.id.et_cardnum)).getText().toString());
		type(edit, R.id.et_relname, "林小厨");
		AddandEditAlipayActivity.seconds = 0; // a minute later
		type(edit, R.id.et_code, smsCode(edit));
		edit.findViewById(R.id.btn_submit).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(() -> "林小厨".equals(row("banks", "cardnum", "lin@example.com").get("realname")));
		// delete the bank card
		myCards.findViewById(R.id.textview_delete).performClick();
		// Both check boxes start unchecked, before any clicks.
		for (int i = 0; i < 2; i++) { // delete mode starts with nothing picked
			assertFalse(((CheckBox) rowOf(accounts, i).findViewById(R.id.cb_bank)).isChecked());
		}
		// Clicks a row only when its box differs from whether it shows the card number, so only
		// the bank card ends up checked.
		for (int i = 0; i < 2; i++) {
			View row = rowOf(accounts, i);
			if (((CheckBox) row.findViewById(R.id.cb_bank)).isChecked() != shows(row, "6217000000000001")) {
				row.performClick();
			}
		}
		// Only the bank card is removed; the Alipay account stays.
		myCards.findViewById(R.id.btn_remove).performClick();
		waitFor(() -> row("banks", "cardnum", "6217000000000001") == null);
		assertNotNull(row("banks", "cardnum", "lin@example.com"));

		// withdraw to the Alipay account: more than the balance first
		income.findViewById(R.id.btn_draw).performClick();
		WithDrawActivity draw = start(waitNext(income));
		ListView to = (ListView) draw.findViewById(R.id.drawlist);
		// The first account is picked as the withdrawal target.
		to.performItemClick(rowOf(to, 0), 0, 0);
		type(draw, R.id.et_mount, "80");
		draw.findViewById(R.id.btn_withdraw).performClick();
		// 80 is more than the 60.0 balance, so the app refuses it and no `drawcash` row is
		// written.
		assertEquals("本次最多可提现60.0", toast());
		assertTrue(table("drawcash").isEmpty());
		type(draw, R.id.et_mount, "25");
		draw.findViewById(R.id.btn_withdraw).performClick();
		waitFor(() -> draw.isFinishing());
		// A valid 25 is stored as "25.00" and listed in the records.
		assertEquals("25.00", table("drawcash").get(0).get("curmoney"));

		income.findViewById(R.id.btn_drawinfo).performClick();
		WithDrawRecordActivity records = start(waitNext(income));
		ListView drawn = (ListView) records.findViewById(R.id.drawinfolist);
		assertEquals(1, drawn.getAdapter().getCount());
		assertTrue(shows(rowOf(drawn, 0), "提现 25.00元"));
	}

	@Test
	public void job51_help() throws Exception {
		ActivitySellerHome home = sellerHome();
		home.handle_help(null);
		ActivitySellerSettingHelp help = start(next(home));
		help.findViewById(R.id.question).performClick();
		AllQuestionAvtivity questions = waitStarted(help);
		ListView list = (ListView) questions.findViewById(R.id.question);
		// Three questions; the second links to page id 21 in the web view.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(shows(rowOf(list, 1), "如何验证消费码？"));
		list.performItemClick(rowOf(list, 1), 1, 1);
		Intent page = next(questions);
		assertTrue(page.getStringExtra("url").endsWith("newsview.php?id=21"));
		start(page);

		help.findViewById(R.id.contactus).performClick();
		ActivityPersonalContactus contact = waitStarted(help);
		// The contact screen shows the service phone number.
		assertTrue(shows(contact.getWindow().getDecorView(), "400-000-0000"));
	}
}
