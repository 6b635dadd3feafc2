// Stand-in backend: members (SMS codes, log-in, WeChat binding, profile, addresses, coins, coupons, favourites, messages).
package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.row;
import static stubserver.Store.str;

class Members {

	static void register(Map<String, StubServer.Handler> r) {
		r.put("login", Members::login);
		r.put("loginold", Members::loginold);
		r.put("regmobile", Members::regmobile);
		r.put("regvalidate", Members::regvalidate);
		r.put("findpassword", Members::findpassword);
		r.put("tp_openlogin", Members::tpOpenlogin);
		r.put("logout", Members::logout);
		r.put("memberauth", Members::memberauth);
		r.put("memberedit", Members::memberedit);
		r.put("faceupload", Members::faceupload);
		r.put("passwordedit", Members::passwordedit);
		r.put("privacy", Members::privacy);
		r.put("memberaddress", Members::memberaddress);
		r.put("myinvite", Members::myinvite);
		r.put("mycoin", Members::mycoin);
		r.put("mycoupon", Members::mycoupon);
		r.put("smssend", Members::smssend);
		r.put("memberop", Members::memberop);
		r.put("myfav", Members::myfav);
		r.put("mymsg", Members::mymsg);
	}

	// ---- SMS codes and sessions

	/** Makes a 4-6 digit code for the mobile; the log line stands in for the SMS gateway. */
	static String sendSms(Store st, String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw fail("请输入正确的手机号码");
		}
		int len = 4 + st.random.nextInt(3);
		StringBuilder sb = new StringBuilder();
		sb.append(1 + st.random.nextInt(9));
		while (sb.length() < len) {
			sb.append(st.random.nextInt(10));
		}
		st.sms.put(mobile, sb.toString());
		st.codes.put(mobile, sb.toString());
		System.out.println("[sms] to " + mobile + ": 您的验证码是 " + sb);
		return sb.toString();
	}

	static void checkSms(Store st, String mobile, String code) {
		String c = st.codes.get(mobile);
		if (c == null || !c.equals(code)) {
			throw fail("30005", "验证码错误");
		}
		st.codes.remove(mobile);
	}

	static Map<String, Object> byMobile(Store st, String mobile) {
		return mobile.isEmpty() ? null : st.first("members", "mobile", mobile);
	}

	static Map<String, Object> newMember(Store st, String mobile, String password) {
		Map<String, Object> m = row("mobile", mobile, "password", password, "nick", mobile, "face", "", "sex", "1",
				"birthday", "", "sign", "", "vocation", "", "truename", "", "email", "", "province", "", "city", "",
				"county", "", "town", "", "coin", "0", "regtime", st.now(), "loginnum", "0", "fzbg", "", "openid", "",
				"unionid", "", "inviter", "", "voice", "1", "vibration", "1", "addverify", "1", "cmtaf", "1",
				"vieworder", "1", "viewfz", "1", "mtoken", "");
		return st.insert("members", m);
	}

	/** Opens a session and returns the member in the User shape. */
	static Map<String, Object> logIn(Store st, Map<String, Object> m) {
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			t.append(Integer.toHexString(st.random.nextInt(16)));
		}
		m.put("mtoken", t.toString());
		m.put("loginnum", String.valueOf(Store.integer(m.get("loginnum")) + 1));
		return user(st, m);
	}

	static Map<String, Object> shopOf(Store st, Object mid) {
		return st.first("shops", "mid", str(mid));
	}

	/** The shape of the app's User. */
	static Map<String, Object> user(Store st, Map<String, Object> m) {
		Map<String, Object> shop = shopOf(st, m.get("id"));
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		String id = str(m.get("id"));
		u.put("session_mid", id);
		u.put("session_mtoken", m.get("mtoken"));
		u.put("mid", id);
		u.put("id", id);
		u.put("typeid", "1");
		u.put("username", m.get("mobile"));
		u.put("password", "");
		for (String k : new String[]{"nick", "truename", "sex", "birthday", "email", "mobile", "vocation", "sign",
				"province", "city", "county", "town", "loginnum", "regtime", "coin"}) {
			u.put(k, str(m.get(k)));
		}
		u.put("face", st.url(m.get("face")));
		u.put("integral", m.get("coin"));
		u.put("tel", m.get("mobile"));
		u.put("qq", "");
		u.put("idnum", shop == null ? "" : shop.get("idnum"));
		u.put("idnumpic", shop == null ? "" : st.url(shop.get("idnumpic")));
		u.put("healthpic", "");
		u.put("salt", "");
		u.put("srcfrom", "android");
		u.put("favnum", String.valueOf(st.where("rels", "type", "favfood", "mid", id).size()
				+ st.where("rels", "type", "favshop", "mid", id).size()));
		u.put("isseller", shop == null ? "0" : "1");
		u.put("sellstatus", shop == null ? "0" : shop.get("sellstatus"));
		u.put("shopid", shop == null ? "" : shop.get("id"));
		u.put("fmid", id);
		u.put("fmobile", m.get("mobile"));
		u.put("content", "");
		u.put("stateid", "");
		u.put("wx_mid", str(m.get("openid")).isEmpty() ? "" : id);
		u.put("wx_status", str(m.get("openid")).isEmpty() ? "0" : "1");
		u.put("attach", Friendzone.memberPhotos(st, id, 4));
		return u;
	}

	// ---- log-in, registration, passwords, WeChat

	/** get_valcode sends a log-in code; any other form with valcode logs in by code (a new mobile is registered). */
	static StubServer.Reply login(Req q) {
		Store st = q.store;
		String mobile = q.s("username").isEmpty() ? q.s("mobile") : q.s("username");
		if (q.s("action").equals("get_valcode")) {
			sendSms(st, mobile);
			return ok("验证码已发送！", "");
		}
		if (!q.has("valcode")) {
			throw fail("请输入验证码");
		}
		checkSms(st, mobile, q.s("valcode"));
		Map<String, Object> m = byMobile(st, mobile);
		if (m == null) {
			m = newMember(st, mobile, "");
		}
		return ok("登录成功", logIn(st, m));
	}

	static StubServer.Reply loginold(Req q) {
		Store st = q.store;
		Map<String, Object> m = byMobile(st, q.s("username"));
		if (m == null) {
			throw fail("30001", "该手机号尚未注册");
		}
		if (q.has("valcode")) {
			checkSms(st, q.s("username"), q.s("valcode"));
		} else if (str(m.get("password")).isEmpty() || !str(m.get("password")).equalsIgnoreCase(q.s("password"))) {
			throw fail("30002", "密码错误");
		}
		return ok("登录成功", logIn(st, m));
	}

	static StubServer.Reply regmobile(Req q) {
		if (byMobile(q.store, q.s("mobile")) != null) {
			throw fail("30003", "该手机号已注册");
		}
		sendSms(q.store, q.s("mobile"));
		return ok("验证码已发送！", "");
	}

	static StubServer.Reply regvalidate(Req q) {
		Store st = q.store;
		String mobile = q.s("mobile");
		if (byMobile(st, mobile) != null) {
			throw fail("30003", "该手机号已注册");
		}
		if (!q.has("password")) {
			throw fail("请输入密码");
		}
		checkSms(st, mobile, q.s("valcode"));
		Map<String, Object> m = newMember(st, mobile, q.s("password"));
		invited(st, m, q.s("inviter"));
		return ok("注册成功", user(st, m));
	}

	/** Rewards the inviter (by mobile) of a new member. */
	static void invited(Store st, Map<String, Object> m, String inviterMobile) {
		Map<String, Object> inv = byMobile(st, inviterMobile);
		if (inv == null) {
			return;
		}
		m.put("inviter", inv.get("id"));
		addCoin(st, inv, Store.num(st.setting().get("invite_coin")), "邀请好友 " + m.get("mobile") + " 注册");
	}

	static void addCoin(Store st, Map<String, Object> m, double val, String content) {
		if (val == 0) {
			return;
		}
		m.put("coin", Store.money(Store.num(m.get("coin")) + val));
		st.insert("coinlog", row("mid", str(m.get("id")), "content", content,
				"coinval", (val > 0 ? "+" : "") + Store.money(val), "updatetime", st.now()));
	}

	/** Without valcode: sends a reset code; with valcode and newpwd: sets the password. */
	static StubServer.Reply findpassword(Req q) {
		Store st = q.store;
		Map<String, Object> m = byMobile(st, q.s("mobile"));
		if (m == null) {
			throw fail("30001", "该手机号尚未注册");
		}
		if (!q.has("valcode")) {
			sendSms(st, q.s("mobile"));
			return ok("验证码已发送！", "");
		}
		checkSms(st, q.s("mobile"), q.s("valcode"));
		if (!q.has("newpwd")) {
			throw fail("请输入新密码");
		}
		m.put("password", q.s("newpwd"));
		return ok("密码已重置，请重新登录", "");
	}

	static StubServer.Reply tpOpenlogin(Req q) {
		Store st = q.store;
		String openid = q.s("openid");
		String action = q.s("action");
		if (action.equals("get_valcode") && !q.has("password") && !q.has("openid") && !q.has("valcode")) {
			sendSms(st, q.s("username"));
			return ok("验证码已发送！", "");
		}
		if (openid.isEmpty()) {
			throw fail("缺少微信授权信息");
		}
		if (action.equals("get_valcode")) {
			// bind the WeChat account to an existing member (password) or to the mobile by SMS code
			Map<String, Object> m = byMobile(st, q.s("username"));
			if (q.has("valcode")) {
				checkSms(st, q.s("username"), q.s("valcode"));
				if (m == null) {
					m = newMember(st, q.s("username"), q.s("password"));
				}
			} else if (m == null || !str(m.get("password")).equalsIgnoreCase(q.s("password"))) {
				throw fail("30002", "手机号或密码错误");
			}
			bindWx(q, m);
			return ok("绑定成功", logIn(st, m));
		}
		if (action.equals("register")) {
			if (byMobile(st, q.s("username")) != null) {
				throw fail("30003", "该手机号已注册");
			}
			checkSms(st, q.s("username"), q.s("valcode"));
			Map<String, Object> m = newMember(st, q.s("username"), q.s("password"));
			invited(st, m, q.s("inviter"));
			bindWx(q, m);
			return ok("注册成功", logIn(st, m));
		}
		Map<String, Object> m = st.first("members", "openid", openid);
		if (m == null) {
			throw fail("30072", "该微信尚未绑定手机号");
		}
		return ok("登录成功", logIn(st, m));
	}

	private static void bindWx(Req q, Map<String, Object> m) {
		for (Map<String, Object> other : q.store.where("members", "openid", q.s("openid"))) {
			other.put("openid", "");
		}
		m.put("openid", q.s("openid"));
		m.put("unionid", q.s("unionid"));
		try {
			Map<?, ?> info = new Gson().fromJson(q.s("info"), Map.class);
			if (info != null && info.get("nickname") != null && str(m.get("nick")).equals(str(m.get("mobile")))) {
				m.put("nick", str(info.get("nickname")));
			}
		} catch (Exception ignored) {
		}
	}

	static StubServer.Reply logout(Req q) {
		Map<String, Object> m = q.me();
		m.put("mtoken", "");
		return ok("已退出登录", "");
	}

	// ---- profile

	static StubServer.Reply memberauth(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String id = str(m.get("id"));
		Map<String, Object> shop = shopOf(st, id);
		int unread = 0;
		for (Map<String, Object> msg : st.where("messages", "tomid", id)) {
			if (!"1".equals(msg.get("isread"))) {
				unread++;
			}
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("favnum", st.where("rels", "type", "favfood", "mid", id).size() + st.where("rels", "type", "favshop", "mid", id).size());
		d.put("ffavnum", st.where("rels", "type", "favpost", "mid", id).size());
		d.put("msgnum", unread);
		d.put("isseller", shop == null ? "0" : "1");
		d.put("sellstatus", shop == null ? "0" : shop.get("sellstatus"));
		d.put("coin", m.get("coin"));
		d.put("bean", "0");
		d.put("follownum", st.where("rels", "type", "follow", "mid", id).size());
		d.put("fansnum", st.where("rels", "type", "follow", "itemid", id).size());
		d.put("use_proportion", st.setting().get("use_proportion"));
		d.put("shopid", shop == null ? "" : shop.get("id"));
		return ok("", d);
	}

	static StubServer.Reply memberedit(Req q) {
		Map<String, Object> m = q.me();
		if (q.p.containsKey("nick")) {
			if (q.t("nick").isEmpty()) {
				throw fail("昵称不能为空");
			}
			m.put("nick", q.t("nick"));
		}
		for (String k : new String[]{"sex", "vocation"}) {
			if (q.p.containsKey(k)) {
				m.put(k, q.s(k));
			}
		}
		for (String k : new String[]{"birthday", "sign"}) {
			if (q.p.containsKey(k)) {
				m.put(k, q.t(k));
			}
		}
		return ok("修改成功", user(q.store, m));
	}

	static StubServer.Reply faceupload(Req q) {
		Map<String, Object> m = q.me();
		List<byte[]> f = q.files("memberface");
		if (f.isEmpty()) {
			throw fail("请选择头像");
		}
		m.put("face", q.store.save(f.get(0)));
		return ok("头像已更新", user(q.store, m));
	}

	static StubServer.Reply passwordedit(Req q) {
		Map<String, Object> m = q.me();
		if (!str(m.get("password")).isEmpty() && !str(m.get("password")).equalsIgnoreCase(q.s("oldpwd"))) {
			throw fail("原密码错误");
		}
		if (!q.has("newpwd") || !q.s("newpwd").equals(q.s("renewpwd"))) {
			throw fail("两次输入的新密码不一致");
		}
		m.put("password", q.s("newpwd"));
		return ok("密码修改成功", "");
	}

	static StubServer.Reply privacy(Req q) {
		Map<String, Object> m = q.me();
		String[] keys = {"voice", "vibration", "addverify", "cmtaf", "vieworder", "viewfz"};
		if (q.s("action").equals("edit")) {
			for (String k : keys) {
				if (q.has(k)) {
					m.put(k, q.s(k).equals("1") ? "1" : "0");
				}
			}
			return ok("设置成功", "");
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			d.put(k, m.get(k));
		}
		return ok("", d);
	}

	// ---- addresses

	static StubServer.Reply memberaddress(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String mid = str(m.get("id"));
		String action = q.s("action");
		if (action.equals("add") || action.equals("edit")) {
			Map<String, Object> a;
			if (action.equals("edit")) {
				a = st.get("addresses", q.s("aid"));
				if (a == null || !mid.equals(a.get("mid"))) {
					throw fail("地址不存在");
				}
			} else {
				a = st.insert("addresses", row("mid", mid, "isdef", "0"));
			}
			if (q.s("linker").isEmpty() || q.s("mobile").isEmpty() || q.s("address").isEmpty()) {
				if (action.equals("add")) {
					st.t("addresses").remove(a);
				}
				throw fail("请填写完整的收货信息");
			}
			for (String k : new String[]{"linker", "mobile", "postpid", "postcid", "postctid", "posttid", "area",
					"address", "labelid", "lng", "lat"}) {
				if (q.p.containsKey(k)) {
					a.put(k, q.s(k));
				}
			}
			boolean hasDefault = false;
			for (Map<String, Object> o : st.where("addresses", "mid", mid)) {
				hasDefault |= o != a && "1".equals(o.get("isdef"));
			}
			if (q.s("isdef").equals("1") || !hasDefault) {
				for (Map<String, Object> o : st.where("addresses", "mid", mid)) {
					o.put("isdef", "0");
				}
				a.put("isdef", "1");
			} else if (q.p.containsKey("isdef")) {
				a.put("isdef", "0");
			}
			return ok(action.equals("add") ? "添加成功" : "修改成功", address(a));
		}
		if (action.equals("delete")) {
			Map<String, Object> a = st.get("addresses", q.s("aid"));
			if (a == null || !mid.equals(a.get("mid"))) {
				throw fail("地址不存在");
			}
			st.t("addresses").remove(a);
			if ("1".equals(a.get("isdef")) && !st.where("addresses", "mid", mid).isEmpty()) {
				st.where("addresses", "mid", mid).get(0).put("isdef", "1");
			}
			return ok("删除成功", "");
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : st.where("addresses", "mid", mid)) {
			if ("1".equals(a.get("isdef"))) {
				all.add(0, address(a));
			} else {
				all.add(address(a));
			}
		}
		return ok("", StubServer.slice(q, all, new ArrayList<Object>()));
	}

	static Map<String, Object> address(Map<String, Object> a) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[]{"id", "linker", "mobile", "area", "address", "isdef", "lat", "lng", "postpid",
				"postcid", "postctid", "posttid", "labelid"}) {
			d.put(k, str(a.get(k)));
		}
		return d;
	}

	// ---- invites, coins, coupons, SMS for bank cards

	static StubServer.Reply myinvite(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		int count = st.where("members", "inviter", str(m.get("id"))).size();
		double coin = count * Store.num(st.setting().get("invite_coin"));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("invite_qrcode", st.url(st.setting().get("invite_qrcode")));
		d.put("invite_url", st.base + "/app/newsview.php?id=" + st.setting().get("invite_newsid") + "&inviter=" + m.get("mobile"));
		d.put("invite_count", count);
		d.put("invite_tmoney", "0.00");
		d.put("invite_tcoin", Store.money(coin));
		d.put("invite_remark", st.setting().get("invite_remark"));
		d.put("isopen", "1");
		d.put("isopen_txt", "");
		return ok("", d);
	}

	static StubServer.Reply mycoin(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : st.where("coinlog", "mid", str(m.get("id")))) {
			all.add(row("content", c.get("content"), "updatetime", c.get("updatetime"), "coinval", c.get("coinval")));
		}
		Collections.reverse(all);
		Map<String, Object> d = row("coin", m.get("coin"), "remark", st.setting().get("coin_remark"),
				"list", new ArrayList<Object>());
		d.put("list", StubServer.slice(q, all, d));
		return ok("", d);
	}

	static StubServer.Reply mycoupon(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		String today = st.today();
		for (Map<String, Object> c : st.where("coupons", "mid", str(m.get("id")))) {
			boolean usable = !"1".equals(c.get("used")) && str(c.get("endtime")).compareTo(today) >= 0;
			if (q.s("isuse").equals("1") && !usable) {
				continue;
			}
			all.add(row("id", c.get("id"), "name", c.get("name"), "money", c.get("money"), "couponfee", c.get("money"),
					"condition", c.get("condition"), "minamount", c.get("minamount"), "endtime", c.get("endtime"),
					"isuse", usable ? "1" : "0"));
		}
		return ok("", StubServer.slice(q, all, new ArrayList<Object>()));
	}

	static StubServer.Reply smssend(Req q) {
		sendSms(q.store, q.s("mobile"));
		return ok("验证码已发送！", "");
	}

	// ---- follows, likes and favourites (rels rows: type, mid, itemid, shopid)

	static Map<String, Object> rel(Store st, String type, String mid, String itemid) {
		return st.first("rels", "type", type, "mid", mid, "itemid", itemid);
	}

	static boolean hasRel(Store st, String type, String mid, String itemid) {
		return !mid.isEmpty() && rel(st, type, mid, itemid) != null;
	}

	static Map<String, Object> addRel(Store st, String type, String mid, String itemid, String shopid) {
		return st.insert("rels", row("type", type, "mid", mid, "itemid", itemid, "shopid", shopid,
				"addtime", st.now(), "seen", st.now()));
	}

	/** Removes the rel by record id (delid) or by item. */
	static void delRel(Req q, String type, String mid, String itemid) {
		Store st = q.store;
		Map<String, Object> r = q.has("delid") ? st.get("rels", q.s("delid")) : null;
		if (r == null || !type.equals(r.get("type")) || !mid.equals(r.get("mid"))) {
			r = rel(st, type, mid, itemid);
		}
		if (r == null) {
			throw fail("记录不存在");
		}
		st.t("rels").remove(r);
	}

	static StubServer.Reply memberop(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String me = str(m.get("id"));
		String item = q.s("itemid");
		switch (q.s("action")) {
			case "followmember":
				if (st.get("members", item) == null || item.equals(me)) {
					throw fail("不能关注该用户");
				}
				if (!hasRel(st, "follow", me, item)) {
					addRel(st, "follow", me, item, "");
				}
				return ok("关注成功", row("isfollow", "1"));
			case "del_followmember":
				delRel(q, "follow", me, item);
				return ok("已取消关注", row("isfollow", "0"));
			case "favpost":
				if (st.get("posts", item) == null) {
					throw fail("该动态已删除");
				}
				if (!hasRel(st, "favpost", me, item)) {
					addRel(st, "favpost", me, item, "");
				}
				return ok("已加入吃单", row("iseatbill", "1"));
			case "del_favpost":
				delRel(q, "favpost", me, item);
				return ok("已移出吃单", row("iseatbill", "0"));
			case "lovefood": {
				Map<String, Object> f = food(st, item);
				if (hasRel(st, "lovefood", me, item)) {
					throw new StubServer.Fail("30023", "您已经赞过了", row("love", Shops.count(st, "lovefood", item), "islove", "1"));
				}
				addRel(st, "lovefood", me, item, str(f.get("shopid")));
				return ok("点赞成功", row("love", Shops.count(st, "lovefood", item), "islove", "1"));
			}
			case "del_lovefood":
				delRel(q, "lovefood", me, item);
				return ok("已取消", row("love", Shops.count(st, "lovefood", item), "islove", "0"));
			case "favfood": {
				Map<String, Object> f = food(st, item);
				if (hasRel(st, "favfood", me, item)) {
					throw new StubServer.Fail("30035", "您已经收藏过了", row("isfavfood", "1"));
				}
				addRel(st, "favfood", me, item, str(f.get("shopid")));
				return ok("收藏成功", row("isfavfood", "1"));
			}
			case "del_favfood":
				delRel(q, "favfood", me, item);
				return ok("已取消收藏", row("isfavfood", "0"));
			case "loveshop": {
				String shopid = q.s("shopid");
				shop(st, shopid);
				if (hasRel(st, "loveshop", me, shopid)) {
					throw new StubServer.Fail("30023", "您已经赞过了", row("love", Shops.count(st, "loveshop", shopid)));
				}
				addRel(st, "loveshop", me, shopid, shopid);
				return ok("点赞成功", row("love", Shops.count(st, "loveshop", shopid)));
			}
			case "favshop": {
				String shopid = q.s("shopid");
				shop(st, shopid);
				if (hasRel(st, "favshop", me, shopid)) {
					throw fail("30035", "您已经收藏过了");
				}
				addRel(st, "favshop", me, shopid, shopid);
				return ok("收藏成功", row("isfavshop", "1"));
			}
			case "del_favshop":
				delRel(q, "favshop", me, q.s("shopid"));
				return ok("已取消收藏", row("isfavshop", "0"));
			case "del_order": {
				Map<String, Object> o = st.get("orders", q.s("delid"));
				if (o == null) {
					throw fail("订单不存在");
				}
				Map<String, Object> shop = st.get("shops", o.get("shopid"));
				if (me.equals(o.get("mid"))) {
					o.put("buyerdel", "1");
				} else if (shop != null && me.equals(shop.get("mid"))) {
					o.put("sellerdel", "1");
				} else {
					throw fail("订单不存在");
				}
				return ok("删除成功", "");
			}
			default:
				throw fail("未知操作");
		}
	}

	static Map<String, Object> food(Store st, String id) {
		Map<String, Object> f = st.get("foods", id);
		if (f == null) {
			throw fail("该菜品不存在");
		}
		return f;
	}

	static Map<String, Object> shop(Store st, String id) {
		Map<String, Object> s = st.get("shops", id);
		if (s == null) {
			throw fail("该厨房不存在");
		}
		return s;
	}

	/** Favourites: typeid 1 shops, 2 dishes, 5 posts, 6 followed members. */
	static StubServer.Reply myfav(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String me = str(m.get("id"));
		String typeid = q.s("typeid");
		String type = typeid.equals("1") ? "favshop" : typeid.equals("2") ? "favfood" : typeid.equals("5") ? "favpost"
				: typeid.equals("6") ? "follow" : "";
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> rels = st.where("rels", "type", type, "mid", me);
		Collections.reverse(rels);
		for (Map<String, Object> r : rels) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			String item = str(r.get("itemid"));
			if (typeid.equals("1")) {
				Map<String, Object> s = st.get("shops", item);
				if (s == null) {
					continue;
				}
				d.putAll(Shops.shopRow(st, s, me));
				d.remove("food");
				d.put("content", s.get("intro"));
				d.put("thumb_logo", st.url(s.get("logo")));
				d.put("shopid", item);
			} else if (typeid.equals("2")) {
				Map<String, Object> f = st.get("foods", item);
				if (f == null) {
					continue;
				}
				d.putAll(Shops.foodInfo(st, f, me));
				d.put("logo", st.url(f.get("cover")));
				d.put("thumb_logo", st.url(f.get("cover")));
				d.put("content", f.get("intro"));
			} else if (typeid.equals("5")) {
				Map<String, Object> p = st.get("posts", item);
				if (p == null || !Friendzone.visible(st, p, me)) {
					continue;
				}
				d.putAll(Friendzone.post(st, p, me));
				d.put("logo", d.get("face"));
				d.put("thumb_logo", d.get("face"));
				d.put("signname", "");
			} else if (typeid.equals("6")) {
				Map<String, Object> u = st.get("members", item);
				if (u == null) {
					continue;
				}
				d.putAll(Friendzone.member(st, u, me));
				d.put("signname", u.get("sign"));
				d.put("content", u.get("sign"));
				d.put("logo", st.url(u.get("face")));
				d.put("thumb_logo", st.url(u.get("face")));
				d.put("shopid", "");
			}
			d.put("id", r.get("id"));
			d.put("typeid", typeid);
			d.put("itemid", item);
			d.put("sortid", "0");
			d.put("addtime", r.get("addtime"));
			for (String k : new String[]{"shopid", "name", "logo", "pid", "cid", "ctid", "tid", "province", "city",
					"county", "town", "content", "thumb_logo", "nick", "face", "signname"}) {
				if (!d.containsKey(k)) {
					d.put(k, "");
				}
			}
			all.add(d);
		}
		return ok("", StubServer.slice(q, all, new ArrayList<Object>()));
	}

	// ---- member inbox

	static Map<String, Object> message(Map<String, Object> msg) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[]{"id", "typeid", "frommid", "fromshopid", "fromname", "content", "addtime",
				"isread", "tomid", "toshopid", "orderid", "orderno"}) {
			d.put(k, str(msg.get(k)));
		}
		// as the app reads it (MyMessage): "1" unread, "2" read
		d.put("isread", "1".equals(msg.get("isread")) ? "2" : "1");
		d.put("audit", "1");
		return d;
	}

	/** Writes a notice into a member's (tomid) or a shop's (toshopid) inbox. */
	static void notify(Store st, String tomid, String toshopid, String typeid, String content, Map<String, Object> order) {
		st.insert("messages", row("typeid", typeid, "frommid", "0", "fromshopid", "0", "fromname", "",
				"content", content, "addtime", st.now(), "isread", "0", "tomid", tomid, "toshopid", toshopid,
				"orderid", order == null ? "" : order.get("id"), "orderno", order == null ? "" : order.get("orderno")));
	}

	static StubServer.Reply mymsg(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		if (q.s("action").equals("read")) {
			for (String id : q.s("msgid").split(",")) {
				Map<String, Object> msg = st.get("messages", id.trim());
				if (msg != null && me.equals(msg.get("tomid"))) {
					msg.put("isread", "1");
				}
			}
			return ok("", "");
		}
		if (q.s("action").equals("del")) {
			int n = 0;
			for (String id : q.s("msgid").split(",")) {
				Map<String, Object> msg = st.get("messages", id.trim());
				if (msg != null && me.equals(msg.get("tomid"))) {
					st.t("messages").remove(msg);
					n++;
				}
			}
			if (n == 0) {
				throw fail("消息不存在");
			}
			return ok("删除成功", "");
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> msg : st.where("messages", "tomid", me)) {
			if (q.s("stateid").equals("2") && !"1".equals(msg.get("isread"))) {
				continue;
			}
			all.add(0, message(msg));
		}
		return ok("", StubServer.slice(q, all, new ArrayList<Object>()));
	}
}
