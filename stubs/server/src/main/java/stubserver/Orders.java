// Stand-in backend: buyer orders (create from the cart, payment notice, states, receipt, refunds, reviews, pay codes).
package stubserver;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

/**
 * One internal state per order: status "0" unpaid, "1" paid (to ship), "2" shipped, "4" completed;
 * refstate "" none, "0" pending, "1" refunded, "2" refused; isreview, isresponse. The buyer's and the
 * seller's oastate are derived from it.
 */
class Orders {

	static void register(Map<String, StubServer.Handler> r) {
		r.put("order", Orders::order);
		r.put("paynotify", Orders::paynotify);
		r.put("myorder", Orders::myorder);
		r.put("myorder_detail", Orders::myorderDetail);
		r.put("myorder_op", Orders::myorderOp);
		r.put("orderrefund_post", Orders::orderrefundPost);
		r.put("reviewpost", Orders::reviewpost);
		r.put("appuid_get_experloc", Orders::experloc);
	}

	// ---- pay codes: DES/ECB/PKCS5Padding, key "tanchi12", upper-case hex (as tools.Des decrypts)

	static String des(String plain) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("tanchi12".getBytes(StandardCharsets.US_ASCII), "DES"));
			StringBuilder sb = new StringBuilder();
			for (byte b : c.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The PNG behind an order's qrcode URL: the digits of its pay code. */
	static byte[] qrcodeImage(Store st, String orderid) {
		Map<String, Object> o = st.get("orders", orderid);
		return o == null ? null : Store.Images.digits(str(o.get("paycode")));
	}

	static String qrcodeUrl(Store st, Map<String, Object> o) {
		return st.base + "/qrcode/" + o.get("id") + ".png";
	}

	// ---- states

	static String buyerState(Map<String, Object> o) {
		String status = str(o.get("status"));
		if (!str(o.get("refstate")).isEmpty()) {
			return "3";
		}
		if (status.equals("0")) {
			return "0";
		}
		if (status.equals("4")) {
			return "1".equals(o.get("isreview")) ? "2" : "4";
		}
		return "1";
	}

	static String sellerState(Map<String, Object> o) {
		if (!str(o.get("refstate")).isEmpty()) {
			return "3";
		}
		return str(o.get("status")).equals("4") ? "4" : str(o.get("status"));
	}

	static String refstateName(Map<String, Object> o) {
		switch (str(o.get("refstate"))) {
			case "0":
				return "退款中";
			case "1":
				return "已退款";
			case "2":
				return "拒绝退款";
			default:
				return "";
		}
	}

	static String stateName(Map<String, Object> o, boolean seller) {
		String status = str(o.get("status"));
		if (!str(o.get("refstate")).isEmpty()) {
			return refstateName(o);
		}
		switch (status) {
			case "0":
				return "待付款";
			case "1":
				return seller ? "待发货" : "待发货";
			case "2":
				return str(o.get("deliveryway")).equals("2") ? (seller ? "已发货" : "待收货")
						: str(o.get("deliveryway")).equals("3") ? "待取餐" : "跑腿中";
			default:
				if (seller) {
					return "1".equals(o.get("isresponse")) ? "已完成" : "1".equals(o.get("isreview")) ? "待回复" : "待评价";
				}
				return "1".equals(o.get("isreview")) ? "已完成" : "待评价";
		}
	}

	static Map<String, Object> mine(Req q, String orderid) {
		Map<String, Object> o = q.store.get("orders", orderid);
		if (o == null || !str(q.me().get("id")).equals(o.get("mid"))) {
			throw fail("订单不存在");
		}
		return o;
	}

	// ---- create, pay

	static StubServer.Reply order(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String me = str(m.get("id"));
		Map<String, Object> shop = st.get("shops", q.s("shopid"));
		if (shop == null || !Shops.open(shop)) {
			throw fail("该厨房不存在");
		}
		if (me.equals(shop.get("mid"))) {
			throw fail("30043", "不能购买自己厨房的菜品");
		}
		if ("1".equals(shop.get("isbiz"))) {
			throw fail("商家暂停营业");
		}
		String way = q.s("deliveryway");
		if (!(way.equals("1") && "1".equals(shop.get("isdelivery")) || way.equals("2") && "1".equals(shop.get("istake"))
				|| way.equals("3") && "1".equals(shop.get("isrest")))) {
			throw fail("该厨房不支持所选的配送方式");
		}
		if (q.s("linker").isEmpty() || q.s("mobile").isEmpty() || !way.equals("3") && q.s("address").isEmpty()) {
			throw fail("请填写联系人、电话和地址");
		}
		// cartinfo: foodid,qty,weight#...
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> foods = new ArrayList<Map<String, Object>>();
		double subtotal = 0;
		for (String entry : q.s("cartinfo").split("#")) {
			String[] f = entry.split(",");
			if (f.length < 2) {
				continue;
			}
			Map<String, Object> food = st.get("foods", f[0].trim());
			int qty = (int) num(f[1]).doubleValue();
			if (food == null || !str(food.get("shopid")).equals(str(shop.get("id"))) || !"1".equals(food.get("state"))) {
				throw fail("菜品已下架");
			}
			if (qty < 1) {
				continue;
			}
			if (num(food.get("storage")) < qty) {
				throw fail(food.get("name") + " 库存不足");
			}
			subtotal += num(food.get("price")) * qty;
			items.add(row("foodid", str(food.get("id")), "foodname", food.get("name"), "foodpic", food.get("cover"),
					"price", food.get("price"), "qty", String.valueOf(qty), "weight", f.length > 2 ? f[2] : food.get("weight")));
			foods.add(food);
		}
		if (items.isEmpty()) {
			throw fail("购物车是空的");
		}
		double prefer = subtotal >= Math.max(0, num(shop.get("maxmoney"))) ? num(shop.get("prefermoney")) : 0;
		double shipping = way.equals("3") ? 0 : Math.max(0, q.d("shippingfee"));
		double tamount = Math.max(0, subtotal - prefer) + shipping;
		double couponfee = 0;
		Map<String, Object> coupon = null;
		if (q.has("mcid") && !q.s("mcid").equals("0")) {
			coupon = st.get("coupons", q.s("mcid"));
			if (coupon == null || !me.equals(coupon.get("mid")) || "1".equals(coupon.get("used"))
					|| str(coupon.get("endtime")).compareTo(st.today()) < 0) {
				throw fail("优惠券不可用");
			}
			if (subtotal < num(coupon.get("minamount"))) {
				throw fail("未达到优惠券使用条件");
			}
			couponfee = num(coupon.get("money"));
		}
		double coinfee = Math.max(0, q.d("coinfee"));
		double cap = Math.round((subtotal - prefer) * num(st.setting().get("use_proportion")) * 100) / 100.0;
		if (coinfee > num(m.get("coin")) + 0.001 || coinfee > cap + 0.001) {
			throw fail("金币抵扣超出可用额度");
		}
		double paymoney = Math.max(0, tamount - couponfee - coinfee);
		// keep the order
		for (int i = 0; i < foods.size(); i++) {
			Map<String, Object> food = foods.get(i);
			int qty = Store.integer(items.get(i).get("qty"));
			food.put("storage", String.valueOf(Store.integer(food.get("storage")) - qty));
			food.put("buyqty", String.valueOf(Store.integer(food.get("buyqty")) + qty));
		}
		if (coupon != null) {
			coupon.put("used", "1");
		}
		Map<String, Object> o = st.insert("orders", row("mid", me, "shopid", str(shop.get("id")), "deliveryway", way,
				"linker", q.s("linker"), "mobile", q.s("mobile"), "address", q.s("address"), "addressid", q.s("addressid"),
				"orderdate", q.s("orderdate"), "orderhour", q.s("orderhour"), "remark", q.s("remark"), "items", items,
				"subtotal", money(subtotal), "prefermoney", money(prefer), "shippingfee", money(shipping),
				"couponfee", money(couponfee), "mcid", coupon == null ? "" : q.s("mcid"), "coinfee", money(coinfee),
				"tamount", money(tamount), "paymoney", money(paymoney), "status", "0", "addtime", st.now(),
				"paytime", "", "finnshedtime", "", "shippingid", "", "shippingcode", "", "shippingname", "",
				"isreview", "0", "isresponse", "0", "refstate", "", "refid", "", "refundreason", "", "refusertxt", "",
				"reftime", "", "refpaytime", "", "refundamount", "0.00", "booking_lng", q.s("booking_lng"),
				"booking_lat", q.s("booking_lat"), "buyerdel", "0", "sellerdel", "0"));
		o.put("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Store.integer(o.get("id"))));
		String code;
		do {
			code = String.valueOf(10000000 + st.random.nextInt(90000000));
		} while (st.first("orders", "paycode", code) != null);
		o.put("paycode", code);
		if (coinfee > 0) {
			Members.addCoin(st, m, -coinfee, "订单 " + o.get("orderno") + " 抵扣");
		}
		List<Object> food = new ArrayList<Object>();
		for (Map<String, Object> it : items) {
			food.add(row("id", it.get("foodid"), "name", it.get("foodname"), "cover", st.url(it.get("foodpic")),
					"price", it.get("price"), "qty", it.get("qty")));
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("orderid", o.get("id"));
		d.put("orderno", o.get("orderno"));
		d.put("shopid", o.get("shopid"));
		d.put("shopname", shop.get("name"));
		d.put("deliveryway", way);
		d.put("paysn", des(code));
		d.put("qrcode", qrcodeUrl(st, o));
		d.put("tamount", o.get("tamount"));
		d.put("paymoney", o.get("paymoney"));
		d.put("prefermoney", o.get("prefermoney"));
		d.put("shippingfee", o.get("shippingfee"));
		d.put("couponfee", o.get("couponfee"));
		d.put("coinfee", o.get("coinfee"));
		d.put("ispay", "0");
		// WeChat Pay's prepay id for the order (is_wxpaynew=1); the app signs its PayReq with it.
		d.put("prepayid", "wx" + o.get("orderno"));
		d.put("food", food);
		return ok("下单成功", d);
	}

	/** The payment provider's notice (sent by the billing stand-in): the order becomes paid. */
	static StubServer.Reply paynotify(Req q) {
		Store st = q.store;
		String key = q.has("orderid") ? q.s("orderid") : q.s("out_trade_no");
		Map<String, Object> o = st.get("orders", key);
		if (o == null) {
			o = st.first("orders", "orderno", key);
		}
		if (o == null) {
			throw fail("订单不存在");
		}
		if (str(o.get("status")).equals("0")) {
			o.put("status", "1");
			o.put("paytime", st.now());
			Members.notify(st, "", str(o.get("shopid")), "5", "您有新的订单 " + o.get("orderno") + "，请及时处理", o);
			Members.notify(st, str(o.get("mid")), "", "1", "订单 " + o.get("orderno") + " 已支付成功", o);
		}
		return ok("支付成功", row("orderid", o.get("id"), "ispay", "1"));
	}

	// ---- buyer lists and detail

	static Map<String, Object> buyerRow(Store st, Map<String, Object> o) {
		Map<String, Object> shop = st.get("shops", o.get("shopid"));
		String state = buyerState(o);
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[]{"id", "orderno", "shopid", "orderdate", "orderhour", "tamount", "paymoney",
				"refundamount", "isreview", "paytime", "finnshedtime", "addtime", "refstate", "refusertxt",
				"deliveryway", "refid"}) {
			d.put(k, str(o.get(k)));
		}
		d.put("oastate", state);
		d.put("oastate_name", stateName(o, false));
		d.put("oastate_statename", stateName(o, false));
		d.put("orderstate", o.get("status"));
		d.put("orderstate_name", stateName(o, false));
		d.put("ordertxt", "");
		d.put("refundstate", str(o.get("refstate")).isEmpty() ? "0" : "1");
		d.put("name", shop == null ? "" : shop.get("name"));
		d.put("logo", shop == null ? "" : st.url(shop.get("logo")));
		d.put("thumb_logo", shop == null ? "" : st.url(shop.get("logo")));
		d.put("audit", "1");
		d.put("refstate_name", refstateName(o));
		d.put("shippingstate", str(o.get("status")).equals("1") || str(o.get("status")).equals("0") ? "0" : "1");
		d.put("shippingstate_name", d.get("shippingstate").equals("1") ? "已发货" : "未发货");
		return d;
	}

	static StubServer.Reply myorder(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		String keyword = q.t("keyword");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : st.where("orders", "mid", me, "buyerdel", "0")) {
			Map<String, Object> d = buyerRow(st, o);
			if (q.has("stateid") && !q.s("stateid").equals("0") && !q.s("stateid").equals(d.get("oastate"))) {
				continue;
			}
			if (!keyword.isEmpty() && !str(d.get("name")).contains(keyword) && !str(d.get("orderno")).contains(keyword)) {
				continue;
			}
			l.add(0, d);
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	/** The shape of the app's MyOrderDetail; also read by the seller's screens. */
	static Map<String, Object> detail(Store st, Map<String, Object> o) {
		Map<String, Object> shop = st.get("shops", o.get("shopid"));
		Map<String, Object> d = buyerRow(st, o);
		for (String k : new String[]{"mid", "linker", "mobile", "addressid", "address", "prefermoney", "shippingfee",
				"shippingid", "shippingcode", "shippingname", "refundreason", "couponfee", "mcid", "coinfee", "reftime",
				"refpaytime", "remark"}) {
			d.put(k, str(o.get(k)));
		}
		d.put("paywayid", "1");
		d.put("payway", "微信支付");
		d.put("paysn", des(str(o.get("paycode"))));
		d.put("qrcode", qrcodeUrl(st, o));
		d.put("shopname", shop == null ? "" : shop.get("name"));
		d.put("reasontxt", o.get("refundreason"));
		d.put("shop_lng", shop == null ? "" : str(shop.get("lng")));
		d.put("shop_lat", shop == null ? "" : str(shop.get("lat")));
		d.put("shop_mobile", shop == null ? "" : shop.get("mobile"));
		d.put("shop_address", shop == null ? "" : shop.get("address"));
		d.put("exper_mobile", shop == null ? "" : shop.get("mobile"));
		d.put("refok", "1".equals(o.get("refstate")) ? "1" : "0");
		List<Object> items = new ArrayList<Object>();
		for (Object x : Store.list(o.get("items"))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> it = (Map<String, Object>) x;
			items.add(row("foodid", it.get("foodid"), "foodname", it.get("foodname"), "foodpic", st.url(it.get("foodpic")),
					"price", it.get("price"), "qty", it.get("qty"), "unitname", "份"));
		}
		d.put("items", items);
		return d;
	}

	static StubServer.Reply myorderDetail(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		Map<String, Object> o = st.get("orders", q.s("orderid"));
		Map<String, Object> shop = o == null ? null : st.get("shops", o.get("shopid"));
		if (o == null || !me.equals(o.get("mid")) && (shop == null || !me.equals(shop.get("mid")))) {
			throw fail("40007", "订单不存在");
		}
		return ok("", detail(st, o));
	}

	// ---- receipt, refund, review

	/** Completes an order; its amount becomes the shop's income. */
	static void complete(Store st, Map<String, Object> o) {
		o.put("status", "4");
		o.put("finnshedtime", st.now());
		Members.notify(st, str(o.get("mid")), "", "1", "订单 " + o.get("orderno") + " 已完成，快去评价吧", o);
	}

	static StubServer.Reply myorderOp(Req q) {
		Store st = q.store;
		Map<String, Object> o = mine(q, q.s("orderid"));
		if (q.s("action").equals("receiving")) {
			if (!str(o.get("status")).equals("2") || !str(o.get("refstate")).isEmpty() && !"2".equals(o.get("refstate"))) {
				throw fail("订单当前状态不能确认收货");
			}
			o.put("refstate", "");
			complete(st, o);
			Members.notify(st, "", str(o.get("shopid")), "5", "订单 " + o.get("orderno") + " 买家已确认收货", o);
			return ok("确认收货成功", "");
		}
		if (q.s("action").equals("cancel")) {
			if (!"0".equals(o.get("refstate")) || q.has("refid") && !q.s("refid").equals(str(o.get("refid")))) {
				throw fail("没有可取消的退款申请");
			}
			o.put("refstate", "");
			Members.notify(st, "", str(o.get("shopid")), "5", "订单 " + o.get("orderno") + " 买家已取消退款申请", o);
			return ok("已取消退款申请", "");
		}
		throw fail("未知操作");
	}

	static StubServer.Reply orderrefundPost(Req q) {
		Store st = q.store;
		Map<String, Object> o = mine(q, q.s("orderid"));
		String status = str(o.get("status"));
		if (status.equals("0") || !str(o.get("refstate")).isEmpty() && !"2".equals(o.get("refstate"))) {
			throw fail("订单当前状态不能申请退款");
		}
		if ("1".equals(o.get("isreview"))) {
			throw fail("已评价的订单不能申请退款");
		}
		// the reasons the app offers (iv_refund_wrong, iv_refund_error_address, iv_refund_not_receive)
		String[] reasons = {"", "商品有误", "地址填写错误", "未收到商品"};
		int rid = q.i("reasonid", 3);
		String reason = reasons[rid >= 1 && rid <= 3 ? rid : 3];
		if (!q.t("reasontxt").isEmpty()) {
			reason = reason + "：" + q.t("reasontxt");
		}
		Map<String, Object> ref = st.insert("refunds", row("orderid", str(o.get("id")), "reasonid", q.s("reasonid"),
				"reason", reason, "refamount", o.get("paymoney"), "addtime", st.now()));
		o.put("refid", ref.get("id"));
		o.put("refstate", "0");
		o.put("refundreason", reason);
		o.put("refusertxt", "");
		o.put("reftime", st.now());
		o.put("refundamount", o.get("paymoney"));
		Members.notify(st, "", str(o.get("shopid")), "5", "订单 " + o.get("orderno") + " 买家申请退款：" + reason, o);
		return ok("退款申请已提交", row("refid", ref.get("id")));
	}

	static StubServer.Reply reviewpost(Req q) {
		Store st = q.store;
		Map<String, Object> o = mine(q, q.s("orderid"));
		if (!str(o.get("status")).equals("4") || !str(o.get("refstate")).isEmpty()) {
			throw fail("订单完成后才能评价");
		}
		if ("1".equals(o.get("isreview"))) {
			throw fail("该订单已评价");
		}
		List<Object> photos = new ArrayList<Object>();
		for (byte[] b : q.files("photo[]")) {
			photos.add(st.save(b));
		}
		int effect = Math.max(0, Math.min(100, q.i("effect", 100)));
		st.insert("reviews", row("shopid", str(o.get("shopid")), "orderid", str(o.get("id")), "mid", str(o.get("mid")),
				"effect", String.valueOf(effect), "content", q.s("content"), "photos", photos, "addtime", st.now(),
				"response", "", "retime", "", "lng", q.s("lng"), "lat", q.s("lat"), "address", q.s("address")));
		o.put("isreview", "1");
		Members.notify(st, "", str(o.get("shopid")), "5", "订单 " + o.get("orderno") + " 收到了新的评价", o);
		return ok("评价成功", "");
	}

	/** The runner's position: the stand-in has no runners, so it is the kitchen's position. */
	static StubServer.Reply experloc(Req q) {
		Store st = q.store;
		q.me();
		Map<String, Object> o = st.get("orders", q.s("orderid"));
		if (o == null) {
			throw fail("订单不存在");
		}
		Map<String, Object> shop = st.get("shops", o.get("shopid"));
		return ok("", row("lat", shop.get("lat"), "lng", shop.get("lng")));
	}
}
