/*
 * Runs what a logged-in member does from the Mine tab once orders exist: order lists by state,
 * order detail, reviews, refunds, favourites, 吃单, coins, invites and messages. Each test first
 * builds its server state through the API with call, order, paidOrder, shipped and received,
 * sending the requests the buyer's and seller's apps send. Only then does it open screens from the
 * Mine tab and tap through them. Screen changes are caught from Robolectric's started-activity
 * queue: open and openOrder drain it before tapping, and waitIntent pulls out the wanted Intent.
 * Views are reached by shown text or as adapter-drawn rows, and results are checked on screen and
 * in the server's tables.
 */
package com.zc.tanchi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import android.support.v7.widget.RecyclerView;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.v2.view.chidan.ChiDanMainActivity;
import com.zc.tanchi1.v2.view.chidan.FragmentOrderFood;
import com.zc.tanchi1.v2.view.chidan.FragmentOrderPost;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.personal.ActivityPersonalCoin;
import com.zc.tanchi1.view.personal.ActivityPersonalFavChidan;
import com.zc.tanchi1.view.personal.ActivityPersonalFavFood;
import com.zc.tanchi1.view.personal.ActivityPersonalFavStore;
import com.zc.tanchi1.view.personal.ActivityPersonalFavUser;
import com.zc.tanchi1.view.personal.ActivityPersonalInvite;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;
import java.util.Arrays;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import com.zc.tanchi1.common.MyOrder;
import com.zc.tanchi1.view.order.ActivityOrderComment;
import com.zc.tanchi1.view.order.ActivityOrderComplete;
import com.zc.tanchi1.view.order.ActivityOrderDetail;
import com.zc.tanchi1.view.order.ActivityOrderMain;
import com.zc.tanchi1.view.order.ActivityOrderRefund;
import com.zc.tanchi1.view.order.ActivityOrderRefundApply;
import com.zc.tanchi1.view.order.ActivityOrderRunnerLocation;
import com.zc.tanchi1.view.order.FragmentOrderAll;
import com.zc.tanchi1.view.order.FragmentOrderFinished;
import com.zc.tanchi1.view.order.FragmentOrderNotComment;
import com.zc.tanchi1.view.order.FragmentOrderRefund;
import com.zc.tanchi1.view.order.FragmentOrderUnfinished;
import com.zc.tanchi1.view.order.OrderListAdapter;
import com.zc.tanchi1.view.shop.ActivityShopLocation;
import org.robolectric.shadows.ShadowDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.ActivityPersonal;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.message.ActivityMessageDetail;
import com.zc.tanchi1.view.message.ActivityMessageMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the member (13800000004) does from the Mine tab after buying.
 */
public class MineJobsTest extends ServerTest {

	/**
	 * call() and the tables read below rely on the session that this login stores in UserInstance.
	 */
	@Before
	public void logInBuyer() throws Exception {
		logIn("13800000004");
	}

	@After
	public void unpaid() {
		// pay() clears the flag itself; this also clears it when a test fails in the middle of
		// paying.
		WXApiStandIn.paid = false;
	}

	@Test
	public void job13_myOrdersInTheirStateTabs() throws Exception {
		// Five orders, each left in a different state: unpaid, paid, received and reviewed,
		// received only, and refund asked. Each state tab then lists exactly one order.
		order("2", "3", "4,1,0.5#");                      // unpaid: only under 全部
		String waiting = paidOrder("1", "3", "1,1,0.5#"); // 未完成
		String finished = received(paidOrder("1", "2", "2,1,0.5#"));
		// Reviewing the finished order moves it out of 待评价, so that tab holds only toComment.
		call("reviewpost.php", "typeid", "2", "shopid", "1", "orderid", finished, "effect", "100", "content", "好");
		String toComment = received(paidOrder("3", "2", "7,1,0.5#"));
		String refund = paidOrder("1", "3", "3,2,0.5#");
		call("orderrefund_post.php", "orderid", refund, "shopid", "1", "wayid", "1", "reasonid", "1");

		ActivityOrderMain main = open(mine(), "全部订单", ActivityOrderMain.class);
		// All five orders, the unpaid one included, are listed under 全部.
		waitFor(() -> orders(main, FragmentOrderAll.class).getCount() == 5);
		assertStates(main, FragmentOrderUnfinished.class, waiting, "待发货", "申请退款");
		assertStates(main, FragmentOrderFinished.class, finished, "已完成", "删除订单");
		assertStates(main, FragmentOrderRefund.class, refund, "退款中", "取消退款");
		assertStates(main, FragmentOrderNotComment.class, toComment, "待评价", "评价订单");
	}

	@Test
	public void job14_orderDetailReceiptCallDeleteAndPlaces() throws Exception {
		// Way "2" with two cart lines is shipped by the seller; way "1" is the runner order; way
		// "3" is a pick-up order, left unshipped and with no address.
		String express = shipped(paidOrder("1", "2", "1,1,0.5#2,2,0.5#"));
		String runner = shipped(paidOrder("1", "1", "3,1,0.5#"));
		String pickup = paidOrder("1", "3", "1,1,0.5#");
		ActivityOrderMain main = open(mine(), "全部订单", ActivityOrderMain.class);
		waitFor(() -> orders(main, FragmentOrderAll.class).getCount() == 3);

		// the kitchen's place of a pick-up order
		ActivityOrderDetail detail = openOrder(main, pickup, R.id.rl_item, ActivityOrderDetail.class);
		detail.findViewById(R.id.iv_loc).performClick();
		Intent place = nextStarted();
		assertEquals(ActivityShopLocation.class.getName(), place.getComponent().getClassName());
		// The extras "x" and "y" carry latitude and longitude, as the map centre checked below
		// confirms.
		assertEquals(28.6571, place.getDoubleExtra("x", 0), 1e-9);
		assertEquals(121.4205, place.getDoubleExtra("y", 0), 1e-9);
		// Started so the place screen's own setup runs without failing.
		start(place);

		// the runner's place and phone
		assertEquals("跑腿位置", ((TextView) orderRow(main, runner).findViewById(R.id.tv_order1)).getText());
		ActivityOrderRunnerLocation where = openOrder(main, runner, R.id.rl_order1, ActivityOrderRunnerLocation.class);
		LatLng centre = ((MapView) where.findViewById(R.id.map)).getMap().getCameraPosition().target;
		assertEquals(28.6571, centre.latitude, 1e-4);
		assertEquals(121.4205, centre.longitude, 1e-4);
		detail = openOrder(main, runner, R.id.rl_item, ActivityOrderDetail.class);
		click(detail, "联系跑腿");
		// The dial Intent has no component, so it is read with nextStarted() rather than
		// waitIntent, which skips such Intents.
		assertEquals("tel:13800000001", nextStarted().getDataString());

		// the express order: two dishes, call the kitchen, confirm the receipt
		detail = openOrder(main, express, R.id.rl_item, ActivityOrderDetail.class);
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_list)).getChildCount());
		click(detail, "联系商家");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		// Confirming receipt opens the comment screen and sets the order's status to "4" on the
		// server.
		click(detail, "确认收货");
		waitStarted(ActivityOrderComment.class);
		assertEquals("4", table("orders", "id", express).get(0).get("status"));

		// delete it from the list
		waitFor(() -> "删除订单".equals(((TextView) orderRow(main, express).findViewById(R.id.tv_order2)).getText()));
		orderRow(main, express).findViewById(R.id.rl_order2).performClick();
		// Deleting asks first; tapping the dialog's OK sends the request that sets buyerdel.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.textview_two_prompt_ok).performClick();
		waitFor(() -> "1".equals(table("orders", "id", express).get(0).get("buyerdel")));
	}

	@Test
	public void job15_commentWithStarsTextAndPhotos() throws Exception {
		String order = received(paidOrder("1", "2", "1,1,0.5#"));
		ActivityOrderMain main = open(mine(), "全部订单", ActivityOrderMain.class);
		// A received order waits for its review in the 待评价 tab.
		waitFor(() -> orders(main, FragmentOrderNotComment.class).getCount() == 1);
		ActivityOrderComment comment = openOrder(main, order, R.id.rl_order1, ActivityOrderComment.class);

		// Submitting with no text is refused with a toast before any request.
		click(comment, "提交评价");
		assertEquals("请留下你宝贵的评论，谢谢~", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.ratingbar_kitchen)).setRating(4);
		((EditText) comment.findViewById(R.id.et_content)).setText("食饼筒很地道");
		pickPhotos(comment, 2);
		// Two picked photos plus the add cell make three grid cells.
		assertEquals(3, ((GridView) comment.findViewById(R.id.allPic)).getAdapter().getCount());
		// With the rating bar at 4 stars, the review is stored with effect "80"; job13 sends
		// effect "100" for a top review.
		click(comment, "提交评价");
		waitStarted(ActivityOrderComplete.class);
		Map<String, Object> review = table("reviews", "orderid", order).get(0);
		assertEquals("80", review.get("effect"));
		assertEquals("食饼筒很地道", review.get("content"));
		assertEquals(2, ((List<?>) review.get("photos")).size());
		assertEquals("1", table("orders", "id", order).get(0).get("isreview"));
	}

	@Test
	public void job16_askSeeAndCancelARefund() throws Exception {
		// A paid pick-up order that has not been shipped is still open, so its first button asks
		// for a refund.
		String order = paidOrder("1", "3", "1,1,0.5#2,1,0.5#");
		ActivityPersonal personal = mine();
		ActivityOrderMain main = open(personal, "全部订单", ActivityOrderMain.class);
		waitFor(() -> orders(main, FragmentOrderUnfinished.class).getCount() == 1);
		ActivityOrderRefundApply apply = openOrder(main, order, R.id.rl_order1, ActivityOrderRefundApply.class);
		// The refund offered is the whole paid amount, shown as tamount followed by "元".
		assertEquals(table("orders", "id", order).get(0).get("tamount") + "元",
				((TextView) apply.findViewById(R.id.tv_refund)).getText().toString());
		click(apply, "地址填写错误");
		((EditText) apply.findViewById(R.id.et_refund_other_reason)).setText("写错了门牌号");
		// The reason tapped and the extra text both go into refundreason; refstate "0" marks the
		// refund as asked.
		click(apply, "提交");
		ActivityOrderRefund refund = waitStarted(ActivityOrderRefund.class);
		assertTrue(shows(refund.getWindow().getDecorView(), "地址填写错误"));
		Map<String, Object> o = table("orders", "id", order).get(0);
		assertEquals("0", o.get("refstate"));
		assertTrue(String.valueOf(o.get("refundreason")).contains("写错了门牌号"));

		// seen in the 退款 tab of my orders, then cancelled there
		ActivityOrderMain again = open(personal, "全部订单", ActivityOrderMain.class);
		assertStates(again, FragmentOrderRefund.class, order, "退款中", "取消退款");
		openOrder(again, order, R.id.rl_item, ActivityOrderRefund.class);
		// In the refund tab, the row's first button is 取消退款, and it asks for confirmation.
		orderRow(again, order).findViewById(R.id.rl_order1).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.textview_two_prompt_ok).performClick();
		// Cancelling empties refstate, which takes the order out of the refund tab.
		waitFor(() -> "".equals(table("orders", "id", order).get(0).get("refstate")));
		waitFor(() -> orders(again, FragmentOrderRefund.class).getCount() == 0);
	}

	@Test
	public void job17_favouriteKitchensDishesPostsAndPeople() throws Exception {
		// favourites() expects two rows per list, so these add one kitchen, one dish and one post
		// on top of the member's existing favourites.
		call("memberop.php", "action", "favshop", "shopid", "2");
		call("memberop.php", "action", "favfood", "shopid", "2", "itemid", "4");
		call("memberop.php", "action", "favpost", "itemid", "6");
		ActivityPersonal personal = mine();
		favourites(personal, "收藏的店铺", ActivityPersonalFavStore.class, "favshop", KitchenActivity.class);
		// Opening the remaining favourite stores its data in DataCenter before its page starts, so
		// the name is read from there.
		assertEquals("小林私房菜", DataCenter.getInstance().getKitmap().get("name"));
		favourites(personal, "收藏的菜品", ActivityPersonalFavFood.class, "favfood", DishesDetialActivity.class);
		assertEquals("台州食饼筒", DataCenter.getInstance().getDishmap().get("name"));
		favourites(personal, "收藏的吃单", ActivityPersonalFavChidan.class, "favpost", PostDetailV2Activity.class);
		assertEquals("今早刚到港的鲳鱼，新鲜！", DataCenter.getInstance().getPostMap().get("content"));
		// Followed people have no page to open, so null skips that step.
		favourites(personal, "关注的用户", ActivityPersonalFavUser.class, "follow", null);
	}

	@Test
	public void job18_chiDanPostsAndDishes() throws Exception {
		// Together with the member's existing favourite, the dish tab of 吃单 then shows two cells.
		call("memberop.php", "action", "favfood", "shopid", "2", "itemid", "4");
		ChiDanMainActivity chidan = open(mine(), "我的吃单", ChiDanMainActivity.class);
		RecyclerView posts = grid(chidan, FragmentOrderPost.class);
		RecyclerView dishes = grid(chidan, FragmentOrderFood.class);
		assertEquals(1, posts.getAdapter().getItemCount());
		assertEquals(2, dishes.getAdapter().getItemCount());
		View dish = cell(dishes, 1);
		assertEquals("台州食饼筒", ((TextView) dish.findViewById(R.id.tv_name)).getText().toString());
		// Drained first, so waitIntent sees only what this tap starts.
		drainStarted();
		dish.performClick();
		// The screen is not started: DataCenter already holds the dish, which is what the check
		// needs.
		waitIntent(DishesDetialActivity.class);
		assertEquals("台州食饼筒", DataCenter.getInstance().getDishmap().get("name"));
		cell(posts, 0).performClick();
		waitIntent(PostDetailV2Activity.class);
		assertEquals("今早刚到港的鲳鱼，新鲜！", DataCenter.getInstance().getPostMap().get("content"));
	}

	@Test
	public void job20_coins() throws Exception {
		// The extra pair makes this order spend 3.00 coins, so 20 − 3.00 leaves 17.00.
		paidOrder("1", "3", "2,1,0.5#", "coinfee", "3.00");
		ActivityPersonalCoin coins = open(mine(), "金币", ActivityPersonalCoin.class);
		waitFor(() -> rows(coins) == 2);
		assertEquals("17.00", ((TextView) coins.findViewById(R.id.tv_coin)).getText().toString());
		// Newest first: the spending, then the registration gift.
		assertTrue(shows(row(coins, 0), "-3.00"));
		assertTrue(shows(row(coins, 1), "注册赠送"));
		assertEquals("17.00", table("members", "id", "4").get(0).get("coin"));
	}

	@Test
	public void job21_inviteFriends() throws Exception {
		ActivityPersonalInvite invite = open(mine(), "邀请好友", ActivityPersonalInvite.class);
		// A new member has invited no one.
		assertEquals("0", ((TextView) invite.findViewById(R.id.tv_friend_count)).getText().toString());
		assertEquals("每邀请一位好友注册，奖励10金币。", ((TextView) invite.findViewById(R.id.tv_desc)).getText().toString());
		// click() asserts that the share tap ran a listener; what it shares is not checked.
		click(invite, "分享给好友");
	}

	@Test
	public void job22_readAndDeleteMessages() throws Exception {
		// Paying sends the member a message, so the list holds it and one message that was there
		// before.
		paidOrder("1", "3", "1,1,0.5#");
		ActivityMessageMain main = open(mine(), "消息", ActivityMessageMain.class);
		waitFor(() -> rows(main) == 2);
		View newest = row(main, 0);
		assertTrue(shows(newest, "已支付成功"));
		// iv_notify marks an unread message.
		assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_notify).getVisibility());

		// reading the newest marks it read on the server and in the list
		newest.findViewById(R.id.rl_content).performClick();
		ActivityMessageDetail detail = waitStarted(ActivityMessageDetail.class);
		assertTrue(shows(detail.getWindow().getDecorView(), "系统通知"));
		assertEquals(1, table("messages", "tomid", "4", "isread", "1").size());
		// Row 0 is drawn again from the adapter, so it reflects the read state the adapter now
		// holds.
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.iv_notify).getVisibility());

		// deleting it from the detail removes it from the server and the list
		click(detail, "删除");
		// Deleting from the detail removes the message on the server and in the list.
		waitFor(() -> table("messages", "tomid", "4").size() == 1);
		waitFor(() -> rows(main) == 1);

		// batch delete: nothing ticked is refused, a ticked one is deleted
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_edit).getVisibility());
		click(main, "编辑");
		// With nothing ticked, deleting is refused with a toast.
		click(main, "删除");
		assertEquals("请至少选择一条消息！", ShadowToast.getTextOfLatestToast());
		View welcome = row(main, 0);
		welcome.findViewById(R.id.iv_check).performClick();
		click(main, "删除");
		waitFor(() -> rows(main) == 0);
		assertTrue(table("messages", "tomid", "4").isEmpty());
	}

	// ---- the app's start: the Mine tab of MainTabActivity

	/** The app's start, the Mine tab chosen: its page, started from the tab's Intent. */
	static ActivityPersonal mine() throws Exception {
		// Only the Mine tab's Intent is started; the other tabs' queued Intents are left for
		// drainStarted.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		return start(tabPage(main, "mine"));
	}

	/** Taps the entry with the text and returns the screen it opens. */
	static <T extends Activity> T open(Activity from, String text, Class<T> screen) {
		// Drained first, so waitStarted cannot mistake a screen started earlier for the one this
		// tap opens.
		drainStarted();
		click(from, text);
		return waitStarted(screen);
	}

	// ---- screens and views

	static void drainStarted() {
		while (nextStarted() != null) {
		}
	}

	/** Waits until the app starts the screen (others started meanwhile are skipped). */
	static Intent waitIntent(Class<? extends Activity> screen) {
		final Intent[] got = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				// Intents without a component, such as dialling, are skipped rather than matched.
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					got[0] = i;
				}
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** Waits until the app starts the screen, then starts it. */
	static <T extends Activity> T waitStarted(Class<T> screen) {
		try {
			// The checked ClassNotFoundException from start() becomes an AssertionError so callers
			// need no throws clause.
			return start(waitIntent(screen));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the text: the view showing it, or the clickable group around it. */
	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		// The text view itself is often not clickable, so this climbs to the nearest clickable
		// ancestor.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		// performClick returns true only when a click listener ran, so a dead entry fails here.
		assertTrue(text + " cannot be clicked", v.performClick());
	}

	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	static TextView find(View root, String text) {
		// The text must match the view's text exactly.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The first list below the root (a tab's list: the page shown). */
	static AbsListView list(View root) {
		// Depth-first, so the first list met is the one of the page shown first.
		if (root instanceof AbsListView) {
			return (AbsListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				AbsListView l = list(((ViewGroup) root).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The adapter of the first list below the root (a header-wrapped one unwrapped). */
	static ListAdapter adapter(View root) {
		ListAdapter ad = list(root).getAdapter();
		// Header and footer rows are not counted, since the wrapped adapter holds only the data
		// rows.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static int rows(Activity a) {
		ListAdapter ad = adapter(a.getWindow().getDecorView());
		// -1 while no list adapter exists, so waits for a count of 0 cannot pass too early.
		return ad == null ? -1 : ad.getCount();
	}

	/** Row i as the list's adapter draws it. */
	static View row(Activity a, int i) {
		View root = a.getWindow().getDecorView();
		return adapter(root).getView(i, null, list(root));
	}

	// ---- favourites and 吃单

	/**
	 * Opens a favourites screen from the Mine tab: two rows; cancelling the first removes it here
	 * and on the server; tapping the other opens its page (none for people).
	 */
	static void favourites(ActivityPersonal personal, String entry, Class<? extends Activity> screen, String rel,
			Class<? extends Activity> page) {
		Activity favs = open(personal, entry, screen);
		// Waits for the server's two favourites, then checks the rels table holds the same two.
		waitFor(() -> rows(favs) == 2);
		assertEquals(2, table("rels", "type", rel, "mid", "4").size());
		// Cancelling row 0 must drop both the list row and one server row.
		row(favs, 0).findViewById(R.id.tv_cancel).performClick();
		waitFor(() -> rows(favs) == 1);
		assertEquals(1, table("rels", "type", rel, "mid", "4").size());
		if (page != null) {
			drainStarted();
			// The row body of the remaining favourite opens its page.
			row(favs, 0).findViewById(R.id.relativelayout_account_back).performClick();
			waitIntent(page);
		}
	}

	/** The staggered grid of one 吃单 tab, once filled. */
	static RecyclerView grid(ChiDanMainActivity chidan, Class<? extends Fragment> tab) {
		final RecyclerView[] rv = new RecyclerView[1];
		waitFor(() -> {
			for (Fragment f : chidan.getSupportFragmentManager().getFragments()) {
				// A fragment without a view yet is skipped, so the wait keeps trying until its
				// layout is made.
				if (tab.isInstance(f) && f.getView() != null) {
					rv[0] = (RecyclerView) f.getView().findViewById(R.id.lv_post);
				}
			}
			return rv[0] != null;
		});
		return rv[0];
	}

	/** Cell i of the grid as its adapter binds it. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static View cell(RecyclerView rv, int i) {
		RecyclerView.Adapter ad = rv.getAdapter();
		// Creates and binds a holder directly, so the cell's text and listeners exist without a
		// layout pass.
		RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
		ad.bindViewHolder(h, i);
		return h.itemView;
	}

	// ---- the order lists

	/** The list adapter of one state tab of ActivityOrderMain. */
	static OrderListAdapter orders(ActivityOrderMain main, Class<? extends Fragment> tab) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the adapter of the first state tab whose view exists; until then the method
			// returns null.
			if (tab.isInstance(f) && f.getView() != null) {
				return (OrderListAdapter) adapter(f.getView());
			}
		}
		return null;
	}

	/** The order's row in the 全部 tab (once listed), as the adapter draws it. */
	static View orderRow(ActivityOrderMain main, String orderid) {
		final View[] row = new View[1];
		waitFor(() -> {
			OrderListAdapter ad = orders(main, FragmentOrderAll.class);
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				// Rows are matched by the order id the adapter holds, not by their position.
				if (orderid.equals(((MyOrder) ad.getItem(i)).getId())) {
					// getView with no parent still builds the row with its buttons' listeners.
					row[0] = ad.getView(i, null, null);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Taps a part of the order's row (body or button) and returns the screen it opens. */
	static <T extends Activity> T openOrder(ActivityOrderMain main, String orderid, int part, Class<T> screen) {
		drainStarted();
		orderRow(main, orderid).findViewById(part).performClick();
		return waitStarted(screen);
	}

	/** The tab lists exactly the order, with its state and first button. */
	static void assertStates(ActivityOrderMain main, Class<? extends Fragment> tab, String orderid, String state,
			String button) {
		// Waits until the tab lists exactly one order, then checks it is the expected order, with
		// its status text and its first button.
		waitFor(() -> orders(main, tab).getCount() == 1);
		OrderListAdapter ad = orders(main, tab);
		assertEquals(orderid, ((MyOrder) ad.getItem(0)).getId());
		View row = ad.getView(0, null, null);
		assertEquals(state, ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(button, ((TextView) row.findViewById(R.id.tv_order1)).getText().toString());
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// ---- the photo chooser stand-in

	/** The pictures in the device's storage, as MediaStore lists them. */
	public static class Pictures extends ContentProvider {
		/**
		 * Filled by pickPhotos before the provider is queried; each path becomes one row of the
		 * album.
		 */
		static final List<String> PATHS = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One column, MediaStore's DATA, holding each picture's file path.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String p : PATHS) {
				c.addRow(new Object[] {p});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Adds n pictures through the grid's add cell, the chooser popup and the album. */
	static void pickPhotos(Activity screen, int n) throws Exception {
		// Cleared, so pictures from an earlier call never appear in this album.
		Pictures.PATHS.clear();
		for (int i = 0; i < n; i++) {
			File f = File.createTempFile("photo", ".png");
			// Writes a real 40 by 30 PNG, so code that decodes the picked files gets a readable
			// image.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			Pictures.PATHS.add(f.getAbsolutePath());
		}
		// Registered under "media", the authority MediaStore queries go to, so the album reads
		// PATHS.
		Robolectric.buildContentProvider(Pictures.class).create("media");
		GridView grid = (GridView) screen.findViewById(R.id.allPic);
		// The last cell of the grid is the add cell.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择");
		// The chooser starts the album for a result; its Intent is taken from the screen's queue
		// and started by hand.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity album = start(pick);
		GridView photos = (GridView) list(album.getWindow().getDecorView());
		for (int i = 0; i < n; i++) {
			photos.performItemClick(null, i, i);
		}
		click(album, "完成");
		// Hands the album's result back to the screen, as the system would when the album closes.
		shadowOf(screen).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	// ---- orders past payment, as the app and the billing stand-in make them

	@SuppressWarnings("unchecked")
	static Map<String, Object> call(String method, String... kv) throws Exception {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("session_mid", com.zc.tanchi1.tools.UserInstance.session_mid);
		p.put("session_mtoken", com.zc.tanchi1.tools.UserInstance.session_mtoken);
		// Arguments come as key, value pairs; a later pair with the same key overwrites an earlier
		// one.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		CommonResponse cr = CommonResponse.getResponseFromJson(api.CallApi(method, p));
		// A failed reply fails the test with the server's message.
		assertEquals(cr.getMessage(), "true", cr.getSuccess());
		Object d = cr.getData();
		// Returns null when the reply's data is not a map.
		return d instanceof Map ? (Map<String, Object>) d : null;
	}

	/** order.php as OrderAvtivity sends it; returns the order id. */
	static String order(String shopid, String way, String cartinfo, String... more) throws Exception {
		// Way "3" (pick-up) is sent with an empty address; the other ways use a fixed address.
		List<String> kv = new ArrayList<String>(Arrays.asList("shopid", shopid, "is_wxpaynew", "1", "deliveryway",
				way, "linker", "张三", "mobile", "13800000004", "address", way.equals("3") ? "" : "椒江区市府大道1号",
				"orderdate", "2016-5-20", "orderhour", "12:00", "shippingfee", "0", "cartinfo", cartinfo,
				"srcfrom", "android"));
		// Extra pairs go last, so they override the defaults above.
		kv.addAll(Arrays.asList(more));
		Map<String, Object> d = call("order.php", kv.toArray(new String[0]));
		// The id is normalised with api.formatId, so it matches the ids in the tables and in
		// MyOrder.
		return api.formatId(String.valueOf(d.get("orderid")));
	}

	static String paidOrder(String shopid, String way, String cartinfo, String... more) throws Exception {
		String id = order(shopid, way, cartinfo, more);
		pay(id);
		return id;
	}

	/** The kitchen's owner sends the order (shop_op.php as the seller's app sends it). */
	static String shipped(String orderid) throws Exception {
		String shopid = String.valueOf(table("orders", "id", orderid).get(0).get("shopid"));
		// The seller's login name is the fixed prefix plus the owner's mid; for example, mid 1
		// gives 13800000001, the number the tel: checks expect.
		String mobile = "1380000000" + table("shops", "id", shopid).get(0).get("mid");
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("username", mobile);
		p.put("action", "get_valcode");
		// A code is requested first, then logged in with the last SMS code the server sent to that
		// number.
		api.CallApi("login.php", p);
		p.put("action", "login");
		p.put("valcode", server.lastSmsCode(mobile));
		Map<?, ?> seller = (Map<?, ?>) CommonResponse.getResponseFromJson(api.CallApi("login.php", p)).getData();
		p.clear();
		// The seller's session replaces the member's, but only in this request; UserInstance keeps
		// the member logged in.
		p.put("session_mid", api.formatId(String.valueOf(seller.get("session_mid"))));
		p.put("session_mtoken", String.valueOf(seller.get("session_mtoken")));
		p.put("shopid", shopid);
		p.put("action", "send");
		p.put("orderid", orderid);
		p.put("shippingid", "1");
		p.put("shippingcode", "SF1000");
		assertEquals("true", CommonResponse.getResponseFromJson(api.CallApi("shop_op.php", p)).getSuccess());
		return orderid;
	}

	/** Shipped, then received by the member (myorder_op.php receiving). */
	static String received(String orderid) throws Exception {
		// The member confirms receipt with their own session through call().
		call("myorder_op.php", "action", "receiving", "orderid", shipped(orderid));
		return orderid;
	}

	/** Pays through the billing stand-in, set to paid by this test. */
	static void pay(String orderid) {
		// Sets the flag so the payment request succeeds, and clears it once the order reads status
		// "1".
		WXApiStandIn.paid = true;
		PayReq req = new PayReq();
		// extData carries the order id, which tells the payment handler which order to mark paid.
		req.extData = orderid;
		assertTrue(WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), null).sendReq(req));
		waitFor(() -> !table("orders", "id", orderid, "status", "1").isEmpty());
		WXApiStandIn.paid = false;
	}

	// ---- the server's state
}
