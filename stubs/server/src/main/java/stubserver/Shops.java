// Stand-in backend: kitchens and dishes (areas, lists, search, details, reviews, ads, events, lookup tables, news pages).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

class Shops {

	static void register(Map<String, StubServer.Handler> r) {
		r.put("ad", Shops::ad);
		r.put("foodcmt", Shops::foodcmt);
		r.put("openarea", Shops::openarea);
		r.put("shoplist", q -> shoplist(q, false));
		r.put("shopsearch", q -> shoplist(q, true));
		r.put("shop", Shops::shop);
		r.put("foodinfo", Shops::foodinfo);
		r.put("foodnear", Shops::foodnear);
		r.put("review", Shops::review);
		r.put("activity", Shops::activity);
		r.put("activityinfo", Shops::activityinfo);
		r.put("mainclass", q -> ok("", q.store.conf.get("mainclass")));
		r.put("news", Shops::news);
		r.put("appcontact", Shops::appcontact);
		r.put("feedback", Shops::feedback);
	}

	static int count(Store st, String type, String itemid) {
		return st.where("rels", "type", type, "itemid", itemid).size();
	}

	/** Average review score of a shop, 0..100. */
	static int rveffect(Store st, Object shopid) {
		List<Map<String, Object>> rv = st.where("reviews", "shopid", str(shopid));
		if (rv.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Map<String, Object> r : rv) {
			sum += num(r.get("effect"));
		}
		return (int) Math.round(sum / rv.size());
	}

	static boolean open(Map<String, Object> shop) {
		return shop != null && "2".equals(shop.get("sellstatus"));
	}

	/** On-shelf dishes of a shop. */
	static List<Map<String, Object>> dishes(Store st, Object shopid) {
		return st.where("foods", "shopid", str(shopid), "state", "1");
	}

	static Map<String, Object> foodRow(Store st, Map<String, Object> f) {
		return row("id", str(f.get("id")), "name", f.get("name"), "intro", f.get("intro"), "content", f.get("content"),
				"price", f.get("price"), "salenum", f.get("buyqty"), "buyqty", f.get("buyqty"), "overqty", f.get("storage"),
				"cover", st.url(f.get("cover")), "weight", f.get("weight"), "isspec", f.get("isspec"),
				"love", count(st, "lovefood", str(f.get("id"))), "shopid", f.get("shopid"));
	}

	/** A row of shoplist.php / shopsearch.php (food added by the caller). */
	static Map<String, Object> shopRow(Store st, Map<String, Object> s, String me) {
		String id = str(s.get("id"));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("id", id);
		d.put("name", s.get("name"));
		d.put("logo", st.url(s.get("logo")));
		d.put("intro", s.get("intro"));
		for (String k : new String[]{"isbiz", "istake", "isrest", "isdelivery", "lat", "lng", "pid", "cid", "ctid",
				"tid", "province", "city", "county", "town", "address"}) {
			d.put(k, str(s.get(k)));
		}
		d.put("rveffect", rveffect(st, id));
		d.put("love", count(st, "loveshop", id));
		d.put("review", st.where("reviews", "shopid", id).size());
		d.put("isfavshop", Members.hasRel(st, "favshop", me, id) ? "1" : "0");
		return d;
	}

	// ---- start chain

	static StubServer.Reply ad(Req q) {
		Store st = q.store;
		String posid = q.has("posid") ? q.s("posid") : "1";
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : st.where("ads", "posid", posid)) {
			l.add(row("id", a.get("id"), "attach", st.url(a.get("attach")), "url", a.get("url"), "name", a.get("name")));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	/** Recommended dishes (cmt "1") of open kitchens, best sellers first. */
	static StubServer.Reply foodcmt(Req q) {
		Store st = q.store;
		List<Map<String, Object>> fs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st.where("foods", "state", "1", "cmt", "1")) {
			if (open(st.get("shops", f.get("shopid")))) {
				fs.add(f);
			}
		}
		fs.sort(Comparator.comparingDouble((Map<String, Object> f) -> -num(f.get("buyqty"))));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : fs) {
			l.add(foodRow(st, f));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	/** The open areas: provinces (level 1), cities (2) and districts (3) with their parents' ids. */
	static StubServer.Reply openarea(Req q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : q.store.t("regions")) {
			l.add(row("id", r.get("id"), "name", r.get("name"), "alias", r.get("alias"), "letter", r.get("letter"),
					"level", r.get("level"), "pid", r.get("pid"), "cid", r.get("cid")));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	// ---- lists and search

	private static boolean given(String v) {
		return !v.isEmpty() && !v.equals("0");
	}

	/** The foodclass codeid whose name is the name of the chosen sel_foodclass entry. */
	@SuppressWarnings("unchecked")
	private static String foodClassOf(Store st, String selCodeid) {
		Map<String, Object> mc = (Map<String, Object>) st.conf.get("mainclass");
		String name = null;
		for (Object o : Store.list(mc.get("sel_foodclass"))) {
			if (selCodeid.equals(str(((Map<String, Object>) o).get("codeid")))) {
				name = str(((Map<String, Object>) o).get("name"));
			}
		}
		for (Object o : Store.list(mc.get("foodclass"))) {
			if (str(((Map<String, Object>) o).get("name")).equals(name)) {
				return str(((Map<String, Object>) o).get("codeid"));
			}
		}
		return selCodeid;
	}

	/** shoplist.php (food = the best matching dish) and shopsearch.php (food = the matching dishes). */
	static StubServer.Reply shoplist(Req q, boolean search) {
		Store st = q.store;
		String me = q.myId();
		String keyword = search && !q.s("keyword").contains("%") ? q.s("keyword") : q.t("keyword");
		String way = q.s("expressway"), fcid = given(q.s("fcid")) ? foodClassOf(st, q.s("fcid")) : "";
		String ftid = q.s("ftid");
		final boolean located = q.has("lat") && q.has("lng") && q.d("lat") != 0;
		final double lat = q.d("lat"), lng = q.d("lng");
		List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
		final Map<Object, Double> dist = new LinkedHashMap<Object, Double>();
		final Map<Object, List<Map<String, Object>>> foods = new LinkedHashMap<Object, List<Map<String, Object>>>();
		for (Map<String, Object> s : st.t("shops")) {
			if (!open(s)) {
				continue;
			}
			if (given(q.s("pid")) && !q.s("pid").equals(str(s.get("pid")))
					|| given(q.s("cid")) && !q.s("cid").equals(str(s.get("cid")))
					|| given(q.s("ctid")) && !q.s("ctid").equals(str(s.get("ctid")))) {
				continue;
			}
			if (way.equals("1") && !"1".equals(s.get("isdelivery")) || way.equals("2") && !"1".equals(s.get("istake"))
					|| way.equals("3") && !"1".equals(s.get("isrest"))) {
				continue;
			}
			boolean shopMatches = keyword.isEmpty() || str(s.get("name")).contains(keyword);
			List<Map<String, Object>> match = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : dishes(st, s.get("id"))) {
				if (!fcid.isEmpty() && !fcid.equals(str(f.get("classid"))) || given(ftid) && !ftid.equals(str(f.get("tasteid")))) {
					continue;
				}
				if (shopMatches || str(f.get("name")).contains(keyword) || str(f.get("intro")).contains(keyword)) {
					match.add(f);
				}
			}
			if (match.isEmpty() && (!fcid.isEmpty() || given(ftid) || !shopMatches)) {
				continue;
			}
			match.sort(Comparator.comparingDouble((Map<String, Object> f) -> -num(f.get("buyqty"))));
			shops.add(s);
			foods.put(s.get("id"), match);
			dist.put(s.get("id"), located ? Store.distance(lat, lng, num(s.get("lat")), num(s.get("lng"))) : 0.0);
		}
		final String sortid = q.s("sortid");
		shops.sort(new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(key(b), key(a));
			}

			double key(Map<String, Object> s) {
				String id = str(s.get("id"));
				if (sortid.equals("2")) {
					return count(st, "loveshop", id);
				}
				if (sortid.equals("3")) {
					return rveffect(st, id);
				}
				if (sortid.equals("4")) {
					double n = 0;
					for (Map<String, Object> f : dishes(st, id)) {
						n += num(f.get("buyqty"));
					}
					return n;
				}
				return -dist.get(s.get("id"));
			}
		});
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : shops) {
			Map<String, Object> d = shopRow(st, s, me);
			d.put("distance", Store.money(dist.get(s.get("id"))));
			List<Map<String, Object>> fl = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : foods.get(s.get("id"))) {
				fl.add(foodRow(st, f));
			}
			if (search) {
				d.put("food", fl);
			} else {
				d.put("food", fl.isEmpty() ? row("id", "", "name", "", "intro", "", "price", "0", "salenum", "0",
						"cover", "", "love", "0") : fl.get(0));
			}
			l.add(d);
		}
		if (l.isEmpty()) {
			throw fail("40007", "没有您要找的信息");
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	// ---- details

	/** Shop detail ("kitmap"). */
	static Map<String, Object> shopDetail(Store st, Map<String, Object> s, String me) {
		Map<String, Object> d = shopRow(st, s, me);
		Map<String, Object> owner = st.get("members", s.get("mid"));
		d.put("content", s.get("content"));
		d.put("mobile", s.get("mobile"));
		d.put("mid", s.get("mid"));
		d.put("face", owner == null ? "" : st.url(owner.get("face")));
		d.put("nick", owner == null ? "" : owner.get("nick"));
		d.put("sign", owner == null ? "" : owner.get("sign"));
		List<Object> attach = new ArrayList<Object>();
		int i = 0;
		for (Object f : Store.list(s.get("photos"))) {
			attach.add(st.attach(++i, f));
		}
		d.put("attach", attach);
		d.put("hoursart", s.get("hourstart"));
		for (String k : new String[]{"hourstart", "hourend", "producetime", "overdist", "mindist", "minprice",
				"overperfee", "maxmoney", "prefermoney", "fwfee", "cwfee", "isexpcom", "expcompany"}) {
			d.put(k, str(s.get(k)));
		}
		List<Object> food = new ArrayList<Object>();
		for (Map<String, Object> f : dishes(st, s.get("id"))) {
			food.add(foodRow(st, f));
		}
		d.put("food", food);
		return d;
	}

	static StubServer.Reply shop(Req q) {
		Map<String, Object> s = q.store.get("shops", q.s("shopid"));
		if (s == null) {
			throw fail("40007", "该厨房不存在");
		}
		return ok("", shopDetail(q.store, s, q.myId()));
	}

	/** Dish detail ("dishmap"). */
	static Map<String, Object> foodInfo(Store st, Map<String, Object> f, String me) {
		Map<String, Object> s = st.get("shops", f.get("shopid"));
		String id = str(f.get("id"));
		Map<String, Object> d = foodRow(st, f);
		d.put("material", f.get("material"));
		List<Object> attach = new ArrayList<Object>();
		int i = 0;
		for (Object p : Store.list(f.get("photos"))) {
			attach.add(st.attach(++i, p));
		}
		d.put("attach", attach);
		d.put("islove", Members.hasRel(st, "lovefood", me, id) ? "1" : "0");
		d.put("isfavfood", Members.hasRel(st, "favfood", me, id) ? "1" : "0");
		for (String k : new String[]{"isbiz", "istake", "isrest", "isdelivery", "address", "lat", "lng"}) {
			d.put(k, s == null ? "" : str(s.get(k)));
		}
		d.put("rveffect", rveffect(st, f.get("shopid")));
		d.put("shopname", s == null ? "" : s.get("name"));
		d.put("shoplogo", s == null ? "" : st.url(s.get("logo")));
		d.put("state", f.get("state"));
		d.put("activity", "");
		d.put("coupon", "");
		return d;
	}

	static StubServer.Reply foodinfo(Req q) {
		Map<String, Object> f = q.store.get("foods", q.s("foodid"));
		if (f == null) {
			throw fail("40007", "该菜品不存在");
		}
		return ok("", foodInfo(q.store, f, q.myId()));
	}

	/** Other dishes of open kitchens within 10 km, nearest first. */
	static StubServer.Reply foodnear(Req q) {
		Store st = q.store;
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		final Map<Object, Double> dist = new LinkedHashMap<Object, Double>();
		for (Map<String, Object> f : st.where("foods", "state", "1")) {
			Map<String, Object> s = st.get("shops", f.get("shopid"));
			if (!open(s) || str(f.get("id")).equals(q.s("foodid"))) {
				continue;
			}
			double d = Store.distance(q.d("lat"), q.d("lng"), num(s.get("lat")), num(s.get("lng")));
			if (d <= 10) {
				Map<String, Object> row = foodRow(st, f);
				row.put("distance", Store.money(d));
				dist.put(row.get("id"), d);
				l.add(row);
			}
		}
		l.sort(Comparator.comparingDouble((Map<String, Object> r) -> dist.get(r.get("id"))));
		return ok("", l);
	}

	static Map<String, Object> reviewRow(Store st, Map<String, Object> r) {
		Map<String, Object> u = st.get("members", r.get("mid"));
		List<Object> attach = new ArrayList<Object>();
		int i = 0;
		for (Object p : Store.list(r.get("photos"))) {
			attach.add(st.attach(++i, p));
		}
		return row("id", r.get("id"), "reviewid", r.get("id"), "orderid", r.get("orderid"), "effect", r.get("effect"),
				"content", r.get("content"), "addtime", r.get("addtime"), "response", r.get("response"),
				"retime", r.get("retime"), "mid", r.get("mid"), "nick", u == null ? "" : u.get("nick"),
				"face", u == null ? "" : st.url(u.get("face")), "attach", attach);
	}

	static StubServer.Reply review(Req q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : q.store.where("reviews", "shopid", q.s("shopid"))) {
			l.add(0, reviewRow(q.store, r));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	// ---- events

	static StubServer.Reply activity(Req q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : q.store.t("events")) {
			l.add(row("id", e.get("id"), "name", e.get("name"), "cover", q.store.url(e.get("cover")),
					"cstime", e.get("cstime"), "etime", e.get("etime")));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	static StubServer.Reply activityinfo(Req q) {
		Store st = q.store;
		Map<String, Object> e = st.get("events", q.s("actid"));
		if (e == null) {
			throw fail("40007", "活动不存在");
		}
		Map<String, Object> d = row("id", e.get("id"), "name", e.get("name"), "attach", st.url(e.get("cover")),
				"cstime", e.get("cstime"), "etime", e.get("etime"), "content", e.get("content"),
				"classid", e.get("classid"), "getway", e.get("getway"), "tag", e.get("tag"));
		for (String k : new String[]{"now_food", "coming_food"}) {
			List<Object> l = new ArrayList<Object>();
			for (Object id : Store.list(e.get(k))) {
				Map<String, Object> f = st.get("foods", id);
				if (f != null) {
					Map<String, Object> r = foodRow(st, f);
					r.put("foodid", r.get("id"));
					r.put("foodname", r.get("name"));
					r.put("saleprice", r.get("price"));
					r.put("tag", e.get("tag"));
					l.add(r);
				}
			}
			d.put(k, l);
		}
		return ok("", d);
	}

	// ---- content pages, contact, feedback

	static StubServer.Reply news(Req q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		String cid = q.has("cid") ? q.s("cid") : "1";
		for (Map<String, Object> n : q.store.where("news", "cid", cid)) {
			l.add(row("id", n.get("id"), "title", n.get("title"), "name", n.get("title"), "addtime", n.get("addtime")));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	static String newsPage(Store st, String id) {
		Map<String, Object> n = st.get("news", id);
		String title = n == null ? "页面不存在" : esc(str(n.get("title")));
		String body = n == null ? "" : esc(str(n.get("content"))).replace("\n", "<br/>");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/><title>" + title
				+ "</title></head><body><h3>" + title + "</h3><div>" + body + "</div></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@SuppressWarnings("unchecked")
	static StubServer.Reply appcontact(Req q) {
		Store st = q.store;
		Map<String, Object> c = new LinkedHashMap<String, Object>((Map<String, Object>) st.conf.get("appcontact"));
		c.put("qrcodepic", st.url(c.get("qrcodepic")));
		c.put("siteurl", st.base + "/app/newsview.php?id=" + c.get("aboutid"));
		return ok("", c);
	}

	static StubServer.Reply feedback(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		if (q.t("content").isEmpty()) {
			throw fail("请输入反馈内容");
		}
		st.insert("feedback", row("mid", m.get("id"), "content", q.t("content"), "type", q.s("type"), "srcfrom", q.s("srcfrom"), "addtime", st.now()));
		return ok("感谢您的反馈！", "");
	}
}
