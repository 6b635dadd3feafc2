// Stand-in backend: the seller's side (apply, kitchen settings, dishes and stock, orders, pay codes, income, accounts, messages, reviews).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

class Seller {

	static void register(Map<String, StubServer.Handler> r) {
		r.put("shop_apply", Seller::apply);
		r.put("shop_index", Seller::index);
		r.put("shop_order", Seller::orders);
		r.put("shop_orderinfo", Seller::orderinfo);
		r.put("shop_op", Seller::op);
		r.put("qrcode_pay", Seller::qrcodePay);
		r.put("shop_food", Seller::food);
		r.put("shop_foodpost", Seller::foodpost);
		r.put("shop_foodstorage", Seller::storage);
		r.put("shop_income", q -> ok("", income(q.store, myShop(q))));
		r.put("shop_bank", Seller::bank);
		r.put("shop_bankpost", Seller::bankpost);
		r.put("shop_drawcash", Seller::drawcash);
		r.put("shop_review", Seller::review);
		r.put("shop_reviewpost", Seller::reviewpost);
		r.put("shop_baseinfo", Seller::baseinfo);
		r.put("shop_biztimeinfo", Seller::biztime);
		r.put("shop_expressinfo", Seller::expressinfo);
		r.put("shop_expcompany", Seller::expcompany);
		r.put("shop_msg", Seller::msg);
	}

	/** The session member's own kitchen (the shopid sent is only a hint). */
	static Map<String, Object> myShop(Req q) {
		Map<String, Object> s = Members.shopOf(q.store, q.me().get("id"));
		if (s == null) {
			throw fail("您还没有开通厨房");
		}
		return s;
	}

	static Map<String, Object> myOrder(Req q, Map<String, Object> shop) {
		Map<String, Object> o = q.store.get("orders", q.s("orderid"));
		if (o == null || !str(shop.get("id")).equals(o.get("shopid")) || str(o.get("status")).equals("0")) {
			throw fail("40007", "订单不存在");
		}
		return o;
	}

	// ---- apply and settings

	private static final String[] SHOP_FIELDS = {"name", "mobile", "idnum", "pid", "cid", "ctid", "tid", "province",
			"city", "county", "town", "address", "content", "lng", "lat", "isrest", "istake", "isdelivery", "isexpcom",
			"mindist", "minprice", "overperfee", "overdist", "maxmoney", "prefermoney", "fwfee", "cwfee", "hourstart",
			"hourend", "producetime", "intro"};

	/** Opens the member's kitchen (approved at once), or updates it when it exists. */
	static StubServer.Reply apply(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		Map<String, Object> s = Members.shopOf(st, m.get("id"));
		boolean isNew = s == null;
		if (isNew) {
			if (q.s("name").isEmpty() || q.s("mobile").isEmpty() || q.s("address").isEmpty()) {
				throw fail("请填写厨房名称、电话和地址");
			}
			s = row("mid", str(m.get("id")), "sellstatus", "2", "isbiz", "0", "logo", "", "idnumpic", "", "photos",
					new ArrayList<Object>(), "isrest", "0", "istake", "0", "isdelivery", "0", "isexpcom", "0",
					"mindist", "6", "minprice", "0", "overperfee", "0", "overdist", "10", "maxmoney", "-1",
					"prefermoney", "0", "fwfee", "0", "cwfee", "0", "hourstart", "09:00", "hourend", "21:00",
					"producetime", "0.5", "defexpid", "1", "expcomid", "", "expcompany", "", "expcommid", "", "tid", "0",
					"intro", "", "addtime", st.now());
		}
		for (String k : SHOP_FIELDS) {
			if (q.has(k)) {
				s.put(k, q.s(k));
			}
		}
		if (q.has("content") && !q.has("intro")) {
			s.put("intro", q.s("content"));
		}
		Map<String, Object> pid = st.get("regions", q.s("pid")), cid = st.get("regions", q.s("cid")),
				ctid = st.get("regions", q.s("ctid"));
		if (pid != null) {
			s.put("province", pid.get("name"));
		}
		if (cid != null) {
			s.put("city", cid.get("name"));
		}
		if (ctid != null) {
			s.put("county", ctid.get("name"));
		}
		List<byte[]> logo = q.files("logo[]"), idpic = q.files("idnumpic[]"), photos = q.files("photo[]");
		if (!logo.isEmpty()) {
			s.put("logo", st.save(logo.get(0)));
		}
		if (!idpic.isEmpty()) {
			s.put("idnumpic", st.save(idpic.get(0)));
		}
		if (!photos.isEmpty()) {
			List<Object> l = new ArrayList<Object>();
			for (byte[] b : photos) {
				l.add(st.save(b));
			}
			s.put("photos", l);
		}
		if (isNew) {
			st.insert("shops", s);
			Members.notify(st, "", str(s.get("id")), "1", "欢迎入驻，您的厨房已开通", null);
		}
		return ok(isNew ? "申请成功" : "保存成功", row("shopid", s.get("id"), "sellstatus", s.get("sellstatus")));
	}

	static StubServer.Reply baseinfo(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[]{"idnum", "name", "mobile", "pid", "cid", "ctid", "tid", "province", "city",
				"county", "town", "address", "lng", "lat", "content"}) {
			d.put(k, str(s.get(k)));
		}
		d.put("idnumpic", st.url(s.get("idnumpic")));
		d.put("logo", st.url(s.get("logo")));
		List<Object> attach = new ArrayList<Object>();
		for (Object f : Store.list(s.get("photos"))) {
			attach.add(row("full_attachment", st.url(f)));
		}
		d.put("attach", attach);
		return ok("", d);
	}

	static StubServer.Reply biztime(Req q) {
		Map<String, Object> s = myShop(q);
		if (q.s("action").equals("edit")) {
			String start = q.t("hourstart"), end = q.t("hourend");
			if (!start.matches("\\d{1,2}:\\d{2}") || !end.matches("\\d{1,2}:\\d{2}")) {
				throw fail("请设置营业时间");
			}
			s.put("hourstart", start);
			s.put("hourend", end);
			if (q.has("producetime")) {
				s.put("producetime", q.s("producetime"));
			}
			return ok("保存成功", "");
		}
		return ok("", row("hourstart", s.get("hourstart"), "hourend", s.get("hourend"), "producetime", s.get("producetime")));
	}

	static StubServer.Reply expressinfo(Req q) {
		Map<String, Object> s = myShop(q);
		String[] keys = {"isrest", "istake", "isdelivery", "isexpcom", "mindist", "minprice", "overperfee", "overdist",
				"maxmoney", "prefermoney", "fwfee", "cwfee"};
		if (q.s("action").equals("edit")) {
			for (String k : keys) {
				if (q.p.containsKey(k)) {
					s.put(k, q.s(k).isEmpty() ? "0" : q.s(k));
				}
			}
			if (q.p.containsKey("expcomid")) {
				s.put("expcomid", q.s("expcomid"));
			}
			if (q.p.containsKey("expcompany")) {
				s.put("expcompany", q.t("expcompany"));
			}
			if (q.p.containsKey("expcommid")) {
				s.put("expcommid", q.t("expcommid"));
			}
			return ok("保存成功", "");
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			d.put(k, str(s.get(k)));
		}
		d.put("iskuaidi", str(s.get("istake")));
		d.put("expcomid", str(s.get("expcomid")));
		d.put("expcommid", str(s.get("expcommid")));
		d.put("expcompany", str(s.get("expcompany")));
		d.put("addressinfo", str(s.get("province")) + str(s.get("city")) + str(s.get("county")) + str(s.get("address")));
		return ok("", d);
	}

	static StubServer.Reply expcompany(Req q) {
		myShop(q);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : q.store.t("expresscompanies")) {
			if (!q.has("ctid") || q.s("ctid").equals(str(c.get("ctid")))) {
				l.add(row("id", c.get("id"), "name", c.get("name"), "mid", c.get("mid")));
			}
		}
		return ok("", l);
	}

	// ---- home, orders

	static Map<String, Object> homeOrder(Store st, Map<String, Object> o) {
		Map<String, Object> u = st.get("members", o.get("mid"));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[]{"id", "orderno", "mid", "orderdate", "orderhour", "linker", "mobile", "address",
				"addressid", "deliveryway"}) {
			d.put(k, str(o.get(k)));
		}
		String today = st.today();
		String[] od = str(o.get("orderdate")).split("-");
		boolean isToday = false;
		try {
			isToday = String.format("%04d-%02d-%02d", Integer.parseInt(od[0]), Integer.parseInt(od[1]),
					Integer.parseInt(od[2])).equals(today);
		} catch (Exception ignored) {
		}
		d.put("timetype", isToday ? "今天" : "明天");
		d.put("username", u == null ? "" : u.get("mobile"));
		d.put("nick", u == null ? "" : u.get("nick"));
		d.put("realname", o.get("linker"));
		d.put("face", u == null ? "" : st.url(u.get("face")));
		return d;
	}

	static List<Map<String, Object>> shopOrders(Store st, Map<String, Object> shop) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : st.where("orders", "shopid", str(shop.get("id")), "sellerdel", "0")) {
			if (!str(o.get("status")).equals("0")) {
				l.add(0, o);
			}
		}
		return l;
	}

	static StubServer.Reply index(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		List<Object> wait = new ArrayList<Object>(), ship = new ArrayList<Object>(), refund = new ArrayList<Object>();
		for (Map<String, Object> o : shopOrders(st, s)) {
			String state = Orders.sellerState(o);
			if (state.equals("1")) {
				wait.add(homeOrder(st, o));
			} else if (state.equals("2")) {
				ship.add(homeOrder(st, o));
			} else if (state.equals("3") && "0".equals(o.get("refstate"))) {
				refund.add(homeOrder(st, o));
			}
		}
		int unread = 0;
		for (Map<String, Object> msg : st.where("messages", "toshopid", str(s.get("id")))) {
			if (!"1".equals(msg.get("isread"))) {
				unread++;
			}
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("today_tamount", income(st, s).get("today_tamount"));
		d.put("msgcount", unread);
		d.put("waitorder_count", wait.size());
		d.put("isbiz", s.get("isbiz"));
		d.put("waitorder", wait);
		d.put("shippingorder_count", ship.size());
		d.put("shippingorder", ship);
		d.put("refundorder_count", refund.size());
		d.put("refundorder", refund);
		d.put("defexpid", s.get("defexpid"));
		d.put("shopid", s.get("id"));
		d.put("sellstatus", s.get("sellstatus"));
		return ok("", d);
	}

	static List<Object> orderFoods(Store st, Map<String, Object> o) {
		List<Object> l = new ArrayList<Object>();
		int i = 0;
		for (Object x : Store.list(o.get("items"))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> it = (Map<String, Object>) x;
			l.add(row("id", String.valueOf(++i), "foodid", it.get("foodid"), "foodname", it.get("foodname"),
					"logo", st.url(it.get("foodpic")), "price", it.get("price"), "qty", it.get("qty"), "unitname", "份"));
		}
		return l;
	}

	/** The shape of the app's SellerOrder. */
	static Map<String, Object> sellerRow(Store st, Map<String, Object> o) {
		Map<String, Object> u = st.get("members", o.get("mid"));
		Map<String, Object> rv = st.first("reviews", "orderid", str(o.get("id")));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[]{"id", "orderno", "shopid", "mid", "orderdate", "orderhour", "tamount", "paymoney",
				"refundamount", "isreview", "paytime", "finnshedtime", "addtime", "remark", "refstate", "refid",
				"deliveryway", "isresponse", "linker", "mobile", "address", "addressid", "couponfee", "coinfee",
				"shippingid", "shippingcode", "shippingname", "refundreason", "reftime", "refpaytime", "prefermoney",
				"shippingfee"}) {
			d.put(k, str(o.get(k)));
		}
		d.put("username", u == null ? "" : u.get("mobile"));
		d.put("nick", u == null ? "" : u.get("nick"));
		d.put("face", u == null ? "" : st.url(u.get("face")));
		d.put("realname", o.get("linker"));
		d.put("oastate", Orders.sellerState(o));
		d.put("oastate_name", Orders.stateName(o, true));
		d.put("oastate_statename", Orders.stateName(o, true));
		d.put("orderstate", o.get("status"));
		d.put("orderstate_name", Orders.stateName(o, true));
		d.put("ordertxt", "");
		d.put("shippingstate", str(o.get("status")).equals("1") ? "0" : "1");
		d.put("refundstate", str(o.get("refstate")).isEmpty() ? "0" : "1");
		d.put("refstate_name", Orders.refstateName(o));
		d.put("audit", "1");
		d.put("review_response", rv == null ? "" : rv.get("response"));
		d.put("list", orderFoods(st, o));
		return d;
	}

	static StubServer.Reply orders(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		String keyword = q.t("keyword");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : shopOrders(st, s)) {
			Map<String, Object> d = sellerRow(st, o);
			if (q.has("stateid") && !q.s("stateid").equals("0") && !q.s("stateid").equals(d.get("oastate"))) {
				continue;
			}
			if (!keyword.isEmpty() && !str(d.get("orderno")).contains(keyword) && !str(d.get("nick")).contains(keyword)
					&& !str(d.get("linker")).contains(keyword)) {
				continue;
			}
			l.add(d);
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	/** The app's SellerOrderDetail of one order. */
	static StubServer.Reply orderinfo(Req q) {
		Store st = q.store;
		Map<String, Object> o = myOrder(q, myShop(q));
		Map<String, Object> d = sellerRow(st, o);
		Map<String, Object> rv = st.first("reviews", "orderid", str(o.get("id")));
		d.put("paywayid", "1");
		d.put("payway", "微信支付");
		d.put("shippingsn", Orders.des(str(o.get("paycode"))));
		d.put("sqrcode", Orders.qrcodeUrl(st, o));
		d.put("express_log", "");
		d.put("review_id", rv == null ? "" : rv.get("id"));
		d.put("review_content", rv == null ? "" : rv.get("content"));
		d.put("review_addtime", rv == null ? "" : rv.get("addtime"));
		d.put("review_retime", rv == null ? "" : rv.get("retime"));
		d.put("refok", "1".equals(o.get("refstate")) ? "1" : "0");
		d.put("shippingmobile", "");
		return ok("", d);
	}

	static StubServer.Reply op(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		String action = q.s("action");
		if (action.equals("close")) {
			String current = q.has("isbiz") ? q.s("isbiz") : str(s.get("isbiz"));
			s.put("isbiz", "1".equals(current) ? "0" : "1");
			return ok("1".equals(s.get("isbiz")) ? "厨房已暂停营业" : "厨房已恢复营业", row("isbiz", s.get("isbiz")));
		}
		Map<String, Object> o = myOrder(q, s);
		String buyer = str(o.get("mid"));
		if (action.equals("send")) {
			if (!str(o.get("status")).equals("1") || !str(o.get("refstate")).isEmpty()) {
				throw fail("订单当前状态不能发货");
			}
			if (str(o.get("deliveryway")).equals("2") && (q.s("shippingcode").isEmpty() || q.s("shippingid").isEmpty())) {
				throw fail("请填写快递公司和运单号");
			}
			o.put("status", "2");
			o.put("shippingid", q.s("shippingid"));
			o.put("shippingcode", q.s("shippingcode"));
			o.put("shippingname", q.t("shippingname"));
			if (q.s("isdiff").equals("1") && q.has("shippingid")) {
				s.put("defexpid", q.s("shippingid"));
			}
			Members.notify(st, buyer, "", "1", "您的订单 " + o.get("orderno") + " 已发货", o);
			return ok("发货成功", "");
		}
		if (action.equals("agree") || action.equals("refuse")) {
			if (!"0".equals(o.get("refstate")) || q.has("refid") && !q.s("refid").equals(str(o.get("refid")))) {
				throw fail("没有待处理的退款申请");
			}
			if (action.equals("agree")) {
				o.put("refstate", "1");
				o.put("refpaytime", st.now());
				o.put("refundamount", o.get("paymoney"));
				Map<String, Object> m = st.get("members", buyer);
				if (m != null) {
					Members.addCoin(st, m, num(o.get("coinfee")), "订单 " + o.get("orderno") + " 退款退回");
				}
				Members.notify(st, buyer, "", "1", "您的订单 " + o.get("orderno") + " 退款已完成", o);
				return ok("已同意退款", "");
			}
			if (q.t("refusetxt").isEmpty()) {
				throw fail("40007", "请填写拒绝理由");
			}
			o.put("refstate", "2");
			o.put("refusertxt", q.t("refusetxt"));
			Members.notify(st, buyer, "", "1", "您的订单 " + o.get("orderno") + " 退款申请被拒绝：" + q.t("refusetxt"), o);
			return ok("已拒绝退款", "");
		}
		throw fail("未知操作");
	}

	/** Redeems a pay/pickup code (the plain code, or the encrypted paysn) of this kitchen's order. */
	static StubServer.Reply qrcodePay(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		String code = q.s("paycode");
		if (code.isEmpty()) {
			throw fail("请输入消费码");
		}
		Map<String, Object> o = null;
		for (Map<String, Object> x : st.where("orders", "shopid", str(s.get("id")))) {
			if (code.equals(x.get("paycode")) || code.equalsIgnoreCase(Orders.des(str(x.get("paycode"))))) {
				o = x;
			}
		}
		if (o == null) {
			throw fail("消费码无效");
		}
		if (str(o.get("status")).equals("0")) {
			throw fail("该订单尚未支付");
		}
		if (str(o.get("status")).equals("4")) {
			throw fail("该消费码已使用");
		}
		if ("0".equals(o.get("refstate")) || "1".equals(o.get("refstate"))) {
			throw fail("该订单正在退款或已退款");
		}
		o.put("refstate", "");
		Orders.complete(st, o);
		return ok("验证成功，订单已完成", row("orderid", o.get("id"), "orderno", o.get("orderno")));
	}

	// ---- dishes and stock

	static Map<String, Object> myFood(Req q, Map<String, Object> s) {
		Map<String, Object> f = q.store.get("foods", q.s("foodid"));
		if (f == null || !str(s.get("id")).equals(f.get("shopid"))) {
			throw fail("菜品不存在");
		}
		return f;
	}

	static StubServer.Reply food(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		String action = q.s("action");
		if (action.equals("on") || action.equals("off")) {
			Map<String, Object> f = myFood(q, s);
			f.put("state", action.equals("on") ? "1" : "2");
			return ok(action.equals("on") ? "已上架" : "已下架", "");
		}
		if (action.equals("delete")) {
			st.t("foods").remove(myFood(q, s));
			return ok("删除成功", "");
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st.where("foods", "shopid", str(s.get("id")))) {
			if (q.has("typeid") && !q.s("typeid").equals(str(f.get("state")))) {
				continue;
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (String k : new String[]{"id", "name", "price", "state", "storage", "material", "isspec", "classid",
					"tasteid", "content", "weight", "intro"}) {
				d.put(k, str(f.get(k)));
			}
			d.put("cover", st.url(f.get("cover")));
			d.put("typeid", f.get("state"));
			List<Object> att = new ArrayList<Object>();
			for (Object p : Store.list(f.get("photos"))) {
				att.add(row("full_attachment", st.url(p)));
			}
			d.put("attachment", att);
			l.add(d);
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	static StubServer.Reply foodpost(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		boolean edit = q.s("action").equals("edit");
		Map<String, Object> f = edit ? myFood(q, s) : null;
		List<byte[]> photos = q.files("photo[]");
		if (q.t("name").isEmpty() || num(q.s("price")) <= 0) {
			throw fail("请填写菜品名称和价格");
		}
		if (!edit && photos.isEmpty()) {
			throw fail("请至少上传一张菜品图片");
		}
		if (f == null) {
			f = row("shopid", str(s.get("id")), "buyqty", "0", "cmt", "0", "fixstorage", "0");
		}
		f.put("name", q.t("name"));
		f.put("price", money(num(q.s("price"))));
		f.put("storage", String.valueOf(Math.max(0, q.i("storage", 0))));
		if (!edit) {
			f.put("fixstorage", f.get("storage"));
		}
		f.put("material", q.t("material"));
		f.put("weight", q.t("weight").isEmpty() ? "0" : q.t("weight"));
		f.put("classid", q.s("classid"));
		f.put("tasteid", q.s("tasteid"));
		f.put("content", q.t("content"));
		f.put("intro", q.t("content"));
		f.put("isspec", q.s("isspec").equals("1") ? "1" : "0");
		f.put("state", q.s("state").equals("2") ? "2" : "1");
		if (!photos.isEmpty()) {
			List<Object> l = new ArrayList<Object>();
			for (byte[] b : photos) {
				l.add(st.save(b));
			}
			f.put("photos", l);
			f.put("cover", l.get(0));
		}
		if (!edit) {
			st.insert("foods", f);
		}
		return ok(edit ? "修改成功" : "添加成功", row("foodid", f.get("id")));
	}

	/** isfix "0": today's stock (storage); "1": the fixed daily stock (fixstorage). */
	static StubServer.Reply storage(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		String field = q.s("isfix").equals("1") ? "fixstorage" : "storage";
		String action = q.s("action");
		if (action.equals("add") || action.equals("sub")) {
			Map<String, Object> f = myFood(q, s);
			int v = q.i("storage", -1);
			if (v < 0) {
				throw fail("库存不能小于0");
			}
			f.put(field, String.valueOf(v));
			return ok("库存已更新", "");
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st.where("foods", "shopid", str(s.get("id")))) {
			l.add(row("id", f.get("id"), "name", f.get("name"), "cover", st.url(f.get("cover")),
					"storage", String.valueOf(Store.integer(f.get(field))), "state", f.get("state")));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	// ---- income, accounts, withdrawals

	/** Completed, not refunded orders are income; withdrawals are taken off the balance. */
	static Map<String, Object> income(Store st, Map<String, Object> s) {
		double sum = 0, today = 0, drawn = 0;
		String day = st.today();
		for (Map<String, Object> o : st.where("orders", "shopid", str(s.get("id")))) {
			if (str(o.get("status")).equals("0") || "1".equals(o.get("refstate"))) {
				continue;
			}
			if (str(o.get("paytime")).startsWith(day)) {
				today += num(o.get("tamount"));
			}
			if (str(o.get("status")).equals("4")) {
				sum += num(o.get("tamount"));
			}
		}
		for (Map<String, Object> d : st.where("drawcash", "shopid", str(s.get("id")))) {
			drawn += num(d.get("curmoney"));
		}
		return row("wbalance", money(sum - drawn), "today_tamount", money(today), "sum_tamount", money(sum));
	}

	@SuppressWarnings("unchecked")
	static String bankName(Store st, Object bankid) {
		Map<String, Object> mc = (Map<String, Object>) st.conf.get("mainclass");
		for (Object o : Store.list(mc.get("bank"))) {
			if (str(bankid).equals(str(((Map<String, Object>) o).get("codeid")))) {
				return str(((Map<String, Object>) o).get("name"));
			}
		}
		return str(bankid).equals("27") ? "支付宝" : "";
	}

	static Map<String, Object> card(Store st, Map<String, Object> c) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[]{"id", "cardnum", "typeid", "isdef", "accountbank", "bankid", "idnum", "realname",
				"provinceid"}) {
			d.put(k, str(c.get(k)));
		}
		d.put("bankname", "2".equals(c.get("typeid")) ? "支付宝" : bankName(st, c.get("bankid")));
		d.put("banklogo", "");
		return d;
	}

	static StubServer.Reply bank(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		if (q.s("action").equals("delete")) {
			for (String id : q.s("cardid").split(",")) {
				Map<String, Object> c = st.get("banks", id.trim());
				if (c != null && str(s.get("id")).equals(c.get("shopid"))) {
					st.t("banks").remove(c);
				}
			}
			return ok("删除成功", "");
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : st.where("banks", "shopid", str(s.get("id")))) {
			l.add(card(st, c));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	static StubServer.Reply bankpost(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		Map<String, Object> s = myShop(q);
		String code = q.s("valcode");
		String mobile = code.equals(st.codes.get(str(m.get("mobile")))) ? str(m.get("mobile"))
				: code.equals(st.codes.get(str(s.get("mobile")))) ? str(s.get("mobile")) : null;
		if (code.isEmpty() || mobile == null) {
			throw fail("验证码错误");
		}
		String typeid = q.s("typeid").equals("2") ? "2" : "1";
		if (q.s("cardnum").isEmpty() || q.t("realname").isEmpty()) {
			throw fail(typeid.equals("2") ? "请填写支付宝账号和姓名" : "请填写卡号和开户人姓名");
		}
		Map<String, Object> c;
		if (q.s("action").equals("edit")) {
			c = st.get("banks", q.s("cardid"));
			if (c == null || !str(s.get("id")).equals(c.get("shopid"))) {
				throw fail("账户不存在");
			}
		} else {
			c = st.insert("banks", row("shopid", str(s.get("id")), "isdef", "0", "addtime", st.now()));
		}
		c.put("typeid", typeid);
		c.put("bankid", typeid.equals("2") ? "27" : q.s("bankid"));
		c.put("cardnum", q.s("cardnum"));
		c.put("realname", q.t("realname"));
		c.put("idnum", q.s("idnum"));
		c.put("accountbank", q.t("accountbank"));
		c.put("provinceid", q.s("provinceid"));
		if (q.s("isdef").equals("1") || st.where("banks", "shopid", str(s.get("id"))).size() == 1) {
			for (Map<String, Object> o : st.where("banks", "shopid", str(s.get("id")))) {
				o.put("isdef", "0");
			}
			c.put("isdef", "1");
		}
		st.codes.remove(mobile);
		return ok("保存成功", card(st, c));
	}

	static StubServer.Reply drawcash(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		if (q.s("action").equals("post")) {
			Map<String, Object> c = st.get("banks", q.s("cardid"));
			if (c == null || !str(s.get("id")).equals(c.get("shopid"))) {
				throw fail("请选择提现账户");
			}
			double amount = q.d("curmoney");
			if (amount <= 0) {
				throw fail("请输入提现金额");
			}
			if (amount > num(income(st, s).get("wbalance")) + 0.001) {
				throw fail("可提现余额不足");
			}
			st.insert("drawcash", row("shopid", str(s.get("id")), "cardid", str(c.get("id")), "curmoney", money(amount),
					"state", "1", "addtime", st.now()));
			return ok("操作成功", income(st, s));
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : st.where("drawcash", "shopid", str(s.get("id")))) {
			Map<String, Object> c = st.get("banks", d.get("cardid"));
			l.add(0, row("id", d.get("id"), "curmoney", d.get("curmoney"), "cardid", d.get("cardid"),
					"cardnum", c == null ? "" : c.get("cardnum"), "bankname", c == null ? "" : card(st, c).get("bankname"),
					"state", d.get("state"), "statename", "1".equals(d.get("state")) ? "处理中" : "已到账",
					"addtime", d.get("addtime")));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	// ---- reviews and messages

	static StubServer.Reply review(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : st.where("reviews", "shopid", str(s.get("id")))) {
			Map<String, Object> d = Shops.reviewRow(st, r);
			Map<String, Object> o = st.get("orders", r.get("orderid"));
			d.put("id", r.get("orderid"));
			d.put("orderid", r.get("orderid"));
			d.put("orderno", o == null ? "" : o.get("orderno"));
			l.add(0, d);
		}
		if (l.isEmpty()) {
			throw fail("40007", "暂无评价信息");
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	static StubServer.Reply reviewpost(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		Map<String, Object> r = st.get("reviews", q.s("reviewid"));
		if (r == null && q.has("orderid")) {
			r = st.first("reviews", "orderid", q.s("orderid"));
		}
		if (r == null || !str(s.get("id")).equals(r.get("shopid"))) {
			throw fail("评价不存在");
		}
		if (q.t("recontent").isEmpty()) {
			throw fail("请输入回复内容");
		}
		r.put("response", q.t("recontent"));
		r.put("retime", st.now());
		Map<String, Object> o = st.get("orders", r.get("orderid"));
		if (o != null) {
			o.put("isresponse", "1");
			Members.notify(st, str(o.get("mid")), "", "1", s.get("name") + " 回复了您的评价：" + q.t("recontent"), o);
		}
		return ok("回复成功", "");
	}

	static StubServer.Reply msg(Req q) {
		Store st = q.store;
		Map<String, Object> s = myShop(q);
		String shopid = str(s.get("id"));
		String action = q.s("action");
		if (action.equals("read") || action.equals("delete")) {
			for (String id : q.s("msgid").split(",")) {
				Map<String, Object> msg = st.get("messages", id.trim());
				if (msg != null && shopid.equals(msg.get("toshopid"))) {
					if (action.equals("read")) {
						msg.put("isread", "1");
					} else {
						st.t("messages").remove(msg);
					}
				}
			}
			return ok(action.equals("read") ? "" : "删除成功", "");
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> msg : st.where("messages", "toshopid", shopid)) {
			if (q.has("typeid") && !q.s("typeid").equals(str(msg.get("typeid")))) {
				continue;
			}
			l.add(0, Members.message(msg));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}
}
