// Stand-in backend: the friend zone (posts, photos, labels, comments, likes, circles, spaces, follows, friends, zone messages, address book, eat maps).
package stubserver;

import com.google.gson.Gson;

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

class Friendzone {

	static void register(Map<String, StubServer.Handler> r) {
		r.put("home", Friendzone::home);
		r.put("friend", Friendzone::friend);
		r.put("friend_statop", q -> ok("", counters(q.store, str(q.me().get("id")))));
		r.put("friendzone_detail", Friendzone::detail);
		r.put("friendzone_op", Friendzone::op);
		r.put("friendzone_post", Friendzone::publish);
		r.put("friendzone_label", Friendzone::label);
		r.put("friendzone_search", Friendzone::search);
		r.put("friendzone_selfood", Friendzone::selfood);
		r.put("friendzone_space", Friendzone::space);
		r.put("friendreview_post", Friendzone::comment);
		r.put("friendspace", Friendzone::friendspace);
		r.put("friend_personbase", Friendzone::personbase);
		r.put("friend_addrequest", Friendzone::addrequest);
		r.put("myfriend", Friendzone::myfriend);
		r.put("myfriend_setting", Friendzone::setting);
		r.put("friendmsg", Friendzone::friendmsg);
		r.put("friend_eatmap", Friendzone::eatmap);
		r.put("myfriend_eatmap", Friendzone::eatmap);
		r.put("addressbook_import", Friendzone::bookImport);
		r.put("addressbook_follow", Friendzone::bookFollow);
		r.put("circle_home", Friendzone::circleHome);
		r.put("circle_search", Friendzone::circleSearch);
		r.put("cmtfollow", Friendzone::cmtfollow);
		r.put("myfollow", Friendzone::myfollow);
		r.put("myfans", Friendzone::myfans);
	}

	// ---- relations

	static boolean friends(Store st, String a, String b) {
		return !a.isEmpty() && st.first("friends", "mid", a, "fmid", b, "state", "1") != null;
	}

	/** Friends-only posts (typeid "1") are seen by their author and the author's friends. */
	static boolean visible(Store st, Map<String, Object> p, String me) {
		String author = str(p.get("mid"));
		return !"1".equals(p.get("typeid")) || author.equals(me) || friends(st, author, me);
	}

	/** Posts newest first. */
	static List<Map<String, Object>> posts(Store st, String me) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : st.t("posts")) {
			if (visible(st, p, me)) {
				l.add(0, p);
			}
		}
		return l;
	}

	static List<Map<String, Object>> postsOut(Req q, List<Map<String, Object>> posts) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts) {
			l.add(post(q.store, p, q.myId()));
		}
		return l;
	}

	// ---- shapes

	/** Member as list rows read it. */
	static Map<String, Object> member(Store st, Map<String, Object> u, String me) {
		String id = str(u.get("id"));
		int postnum = 0;
		for (Map<String, Object> p : st.where("posts", "mid", id)) {
			if (visible(st, p, me)) {
				postnum++;
			}
		}
		return row("id", id, "mid", id, "nick", u.get("nick"), "face", st.url(u.get("face")), "sign", u.get("sign"),
				"sex", u.get("sex"), "postnum", postnum, "fansnum", st.where("rels", "type", "follow", "itemid", id).size(),
				"follownum", st.where("rels", "type", "follow", "mid", id).size(),
				"isfollow", Members.hasRel(st, "follow", me, id) ? "1" : "0");
	}

	/** The member's latest post photos (FriendPhoto rows). */
	static List<Object> memberPhotos(Store st, String mid, int max) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> p : st.where("posts", "mid", mid)) {
			if ("1".equals(p.get("typeid"))) {
				continue;
			}
			for (Object ph : Store.list(p.get("photos"))) {
				l.add(0, st.attach(p.get("id"), photoFile(ph)));
			}
		}
		return l.size() > max ? new ArrayList<Object>(l.subList(0, max)) : l;
	}

	@SuppressWarnings("unchecked")
	static Object photoFile(Object ph) {
		return ph instanceof Map ? ((Map<String, Object>) ph).get("file") : ph;
	}

	@SuppressWarnings("unchecked")
	static List<Object> attach(Store st, Map<String, Object> p) {
		List<Object> l = new ArrayList<Object>();
		int i = 0;
		for (Object ph : Store.list(p.get("photos"))) {
			Map<String, Object> a = st.attach(Store.integer(p.get("id")) * 100 + (++i), photoFile(ph));
			List<Object> marks = new ArrayList<Object>();
			if (ph instanceof Map) {
				for (Object mk : Store.list(((Map<String, Object>) ph).get("mark"))) {
					Map<String, Object> m = (Map<String, Object>) mk;
					marks.add(row("content", m.get("content"), "posx", m.get("posx"), "posy", m.get("posy")));
				}
			}
			a.put("mark", marks);
			l.add(a);
		}
		return l;
	}

	static Map<String, Object> commentOut(Store st, Map<String, Object> c) {
		Map<String, Object> u = st.get("members", c.get("mid"));
		Map<String, Object> re = st.get("members", c.get("remid"));
		return row("id", c.get("id"), "mid", c.get("mid"), "nick", u == null ? "" : u.get("nick"),
				"face", u == null ? "" : st.url(u.get("face")), "remid", str(c.get("remid")).isEmpty() ? "0" : c.get("remid"),
				"renick", re == null ? "" : re.get("nick"), "reface", re == null ? "" : st.url(re.get("face")),
				"content", c.get("content"), "addtime", c.get("addtime"), "sound", "", "secondnum", "0", "sortid", "0");
	}

	/** The post shape (one for every list and the detail). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> post(Store st, Map<String, Object> p, String me) {
		String id = str(p.get("id"));
		Map<String, Object> u = st.get("members", p.get("mid"));
		Map<String, Object> shop = st.get("shops", p.get("shopid"));
		Map<String, Object> food = st.get("foods", p.get("foodid"));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("id", id);
		d.put("typeid", str(p.get("typeid")));
		d.put("classid", str(p.get("classid")));
		d.put("gid", str(p.get("gid")));
		d.put("mid", str(p.get("mid")));
		d.put("nick", u == null ? "" : u.get("nick"));
		d.put("face", u == null ? "" : st.url(u.get("face")));
		d.put("head", d.get("face"));
		d.put("title", str(p.get("title")));
		d.put("content", str(p.get("content")));
		d.put("addtime", p.get("addtime"));
		d.put("time", p.get("addtime"));
		d.put("attachtime", p.get("addtime"));
		d.put("address", str(p.get("address")));
		d.put("lat", str(p.get("lat")));
		d.put("lng", str(p.get("lng")));
		d.put("shopid", shop == null ? "0" : shop.get("id"));
		d.put("name", shop == null ? "" : shop.get("name"));
		d.put("logo", shop == null ? "" : st.url(shop.get("logo")));
		d.put("isbiz", shop == null ? "0" : shop.get("isbiz"));
		d.put("foodid", food == null ? "0" : food.get("id"));
		d.put("foodname", food == null ? "" : food.get("name"));
		d.put("foodcover", food == null ? "" : st.url(food.get("cover")));
		d.put("foodintro", food == null ? "" : food.get("intro"));
		List<Map<String, Object>> lovers = st.where("rels", "type", "lovepost", "itemid", id);
		d.put("love", lovers.size());
		d.put("flove", lovers.size());
		d.put("fav_count", lovers.size());
		d.put("islove", Members.hasRel(st, "lovepost", me, id) ? "1" : "0");
		d.put("iseatbill", Members.hasRel(st, "favpost", me, id) ? "1" : "0");
		d.put("isfollow", Members.hasRel(st, "follow", me, str(p.get("mid"))) ? "1" : "0");
		List<Object> review = new ArrayList<Object>();
		for (Map<String, Object> c : st.where("comments", "postid", id)) {
			review.add(commentOut(st, c));
		}
		d.put("review", review);
		d.put("reviewnum", review.size());
		d.put("comment_count", review.size());
		List<Object> lover = new ArrayList<Object>();
		for (Map<String, Object> r : lovers) {
			Map<String, Object> lu = st.get("members", r.get("mid"));
			lover.add(row("id", r.get("id"), "mid", r.get("mid"), "nick", lu == null ? "" : lu.get("nick"), "addtime", r.get("addtime")));
		}
		d.put("lover", lover);
		List<Object> attach = attach(st, p);
		d.put("attach", attach);
		d.put("attachcount", attach.size());
		d.put("coverset", attach);
		List<Object> labels = new ArrayList<Object>();
		for (Object lid : Store.list(p.get("labels"))) {
			Map<String, Object> l = st.get("labels", lid);
			if (l != null) {
				labels.add(row("label_id", l.get("id"), "label_name", l.get("name")));
			}
		}
		d.put("label", labels);
		List<Object> art = new ArrayList<Object>();
		for (Object o : Store.list(p.get("artinfo"))) {
			Map<String, Object> a = (Map<String, Object>) o;
			List<Object> ia = new ArrayList<Object>();
			int i = 0;
			for (Object f : Store.list(a.get("photos"))) {
				ia.add(st.attach(Store.integer(id) * 100 + 50 + (++i), f));
			}
			art.add(row("item_attach", ia, "item_content", a.get("content"), "item_addtime", a.get("addtime"),
					"item_address", a.get("address"), "item_shopname", a.get("shopname")));
		}
		d.put("artinfo", art);
		d.put("sortid", "0");
		d.put("sound", "");
		d.put("secondnum", "0");
		return d;
	}

	// ---- feeds and circles

	static StubServer.Reply home(Req q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(q.store, q.myId())) {
			if (!"1".equals(p.get("typeid")) && (!q.has("classid") || q.s("classid").equals(str(p.get("classid"))))) {
				l.add(p);
			}
		}
		return ok("", StubServer.slice(q, postsOut(q, l), new ArrayList<Object>()));
	}

	static Map<String, Object> counters(Store st, String me) {
		int unreadZone = 0, unreadSquare = 0;
		for (Map<String, Object> m : st.where("zonemsgs", "tomid", me, "isread", "0")) {
			if ("2".equals(m.get("msgfrom"))) {
				unreadZone++;
			} else {
				unreadSquare++;
			}
		}
		return row("friend_count", st.where("friends", "mid", me, "state", "1").size(),
				"addressbook_cmtcount", bookRows(st, me, "", true).size(),
				"friend_requestcount", st.where("friends", "fmid", me, "state", "0").size(),
				"friendmsg_count", unreadZone, "squaremsg_count", unreadSquare);
	}

	/** Posts of my friends, the members I follow, and mine. */
	static StubServer.Reply friend(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String me = str(m.get("id"));
		Map<String, Object> d = counters(st, me);
		d.put("nick", m.get("nick"));
		d.put("face", st.url(m.get("face")));
		d.put("fzbg", st.url(m.get("fzbg")));
		d.put("list", new ArrayList<Object>());
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(st, me)) {
			String a = str(p.get("mid"));
			if (a.equals(me) || friends(st, me, a) || Members.hasRel(st, "follow", me, a)) {
				l.add(p);
			}
		}
		d.put("list", StubServer.slice(q, postsOut(q, l), d));
		return ok("", d);
	}

	static StubServer.Reply circleHome(Req q) {
		Store st = q.store;
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(st, q.myId())) {
			if ("1".equals(p.get("typeid"))) {
				continue;
			}
			if (q.has("labelid") && !Store.list(p.get("labels")).contains(q.s("labelid"))) {
				continue;
			}
			l.add(p);
		}
		if (q.s("typeid").equals("2")) {
			l.sort(Comparator.comparingInt((Map<String, Object> p) -> -st.where("rels", "type", "lovepost", "itemid", str(p.get("id"))).size()));
		}
		return ok("", StubServer.slice(q, postsOut(q, l), new ArrayList<Object>()));
	}

	static List<Map<String, Object>> membersOut(Req q, String keyword) {
		Store st = q.store;
		String me = q.myId();
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : st.t("members")) {
			if (!str(u.get("id")).equals(me) && str(u.get("nick")).contains(keyword)) {
				l.add(member(st, u, me));
			}
		}
		l.sort(Comparator.comparingInt((Map<String, Object> u) -> -(Integer) u.get("fansnum")));
		return l;
	}

	static StubServer.Reply circleSearch(Req q) {
		Store st = q.store;
		String me = q.myId();
		if (q.s("action").equals("search")) {
			String kw = q.s("keyword");
			if (kw.isEmpty()) {
				throw fail("请输入关键字");
			}
			if (q.s("wayid").equals("2")) {
				return ok("", StubServer.slice(q, membersOut(q, kw), new ArrayList<Object>()));
			}
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : posts(st, me)) {
				boolean hit = str(p.get("content")).contains(kw) || str(p.get("title")).contains(kw);
				for (Object lid : Store.list(p.get("labels"))) {
					Map<String, Object> lb = st.get("labels", lid);
					hit |= lb != null && str(lb.get("name")).contains(kw);
				}
				if (hit && !"1".equals(p.get("typeid"))) {
					l.add(p);
				}
			}
			return ok("", StubServer.slice(q, postsOut(q, l), new ArrayList<Object>()));
		}
		List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(st, me)) {
			if (!"1".equals(p.get("typeid"))) {
				hot.add(post(st, p, me));
			}
		}
		hot.sort(Comparator.comparingInt((Map<String, Object> p) -> -(Integer) p.get("love")));
		List<Map<String, Object>> mem = membersOut(q, "");
		return ok("", row("post", hot.size() > 10 ? hot.subList(0, 10) : hot, "member", mem.size() > 10 ? mem.subList(0, 10) : mem));
	}

	// ---- one post

	static Map<String, Object> findPost(Req q, String id) {
		Map<String, Object> p = q.store.get("posts", id);
		if (p == null || !visible(q.store, p, q.myId())) {
			throw fail("40007", "该动态已删除");
		}
		return p;
	}

	static StubServer.Reply detail(Req q) {
		return ok("", post(q.store, findPost(q, q.s("itemid")), q.myId()));
	}

	/** A zone notice to the post's author: typeid "1" like, "3" comment; msgfrom "2" friend zone, "1" square. */
	static void notifyZone(Store st, String tomid, String frommid, String typeid, Map<String, Object> p, String content) {
		if (tomid.equals(frommid)) {
			return;
		}
		st.insert("zonemsgs", row("tomid", tomid, "frommid", frommid, "typeid", typeid, "postid", str(p.get("id")),
				"content", content, "addtime", st.now(), "isread", "0", "msgfrom", "1".equals(p.get("typeid")) ? "2" : "1"));
	}

	static StubServer.Reply op(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String me = str(m.get("id"));
		String action = q.s("action");
		if (action.equals("updatebg")) {
			List<byte[]> f = q.files("photo[]");
			if (f.isEmpty()) {
				throw fail("请选择图片");
			}
			m.put("fzbg", st.save(f.get(0)));
			return ok("背景已更新", row("fzbg", st.url(m.get("fzbg"))));
		}
		if (action.equals("review_delete")) {
			Map<String, Object> c = st.get("comments", q.s("itemid"));
			Map<String, Object> p = c == null ? null : st.get("posts", c.get("postid"));
			if (c == null || !me.equals(c.get("mid")) && (p == null || !me.equals(p.get("mid")))) {
				throw fail("不能删除该评论");
			}
			st.t("comments").remove(c);
			return ok("删除成功", "");
		}
		Map<String, Object> p = findPost(q, q.s("itemid"));
		String id = str(p.get("id"));
		switch (action) {
			case "flove":
			case "love":
				if (Members.hasRel(st, "lovepost", me, id)) {
					throw fail("30023", "您已经赞过了");
				}
				Members.addRel(st, "lovepost", me, id, "");
				notifyZone(st, str(p.get("mid")), me, "1", p, "");
				return ok("点赞成功", row("love", st.where("rels", "type", "lovepost", "itemid", id).size(), "islove", "1"));
			case "cancel_flove":
			case "cancel_love": {
				Map<String, Object> r = Members.rel(st, "lovepost", me, id);
				if (r != null) {
					st.t("rels").remove(r);
				}
				return ok("已取消", row("love", st.where("rels", "type", "lovepost", "itemid", id).size(), "islove", "0"));
			}
			case "delete":
				if (!me.equals(p.get("mid"))) {
					throw fail("只能删除自己的动态");
				}
				st.t("posts").remove(p);
				st.t("comments").removeAll(st.where("comments", "postid", id));
				st.t("zonemsgs").removeAll(st.where("zonemsgs", "postid", id));
				for (String type : new String[]{"lovepost", "favpost"}) {
					st.t("rels").removeAll(st.where("rels", "type", type, "itemid", id));
				}
				return ok("删除成功", "");
			default:
				throw fail("未知操作");
		}
	}

	/** Publishes a post: v2 (classid 3, groupid, title, mark, labelid, cuslabel) or old (typeid, classid, shopid, foodid). */
	@SuppressWarnings("unchecked")
	static StubServer.Reply publish(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		List<byte[]> files = q.files("photo[]");
		if (files.isEmpty() && q.s("content").isEmpty() && q.s("title").isEmpty()) {
			throw fail("请输入内容或选择图片");
		}
		List<Object> marks = new ArrayList<Object>();
		if (q.has("mark")) {
			try {
				marks = new Gson().fromJson(q.s("mark"), List.class);
			} catch (Exception e) {
				marks = new ArrayList<Object>();
			}
		}
		List<Object> photos = new ArrayList<Object>();
		for (int i = 0; i < files.size(); i++) {
			Object mk = i < marks.size() ? marks.get(i) : null;
			photos.add(row("file", st.save(files.get(i)), "mark", mk instanceof List ? mk : new ArrayList<Object>()));
		}
		List<Object> labels = new ArrayList<Object>();
		for (String lid : q.s("labelid").split(",")) {
			if (st.get("labels", lid.trim()) != null && !labels.contains(lid.trim())) {
				labels.add(lid.trim());
			}
		}
		for (String name : q.s("cuslabel").split(",")) {
			name = name.trim();
			if (name.isEmpty()) {
				continue;
			}
			Map<String, Object> l = st.first("labels", "name", name);
			if (l == null) {
				l = st.insert("labels", row("name", name, "group", "0"));
			}
			if (!labels.contains(str(l.get("id")))) {
				labels.add(str(l.get("id")));
			}
		}
		Map<String, Object> food = st.get("foods", q.s("foodid"));
		Map<String, Object> p = st.insert("posts", row("mid", str(m.get("id")),
				"typeid", q.s("typeid").equals("1") ? "1" : "0", "classid", q.has("classid") ? q.s("classid") : "3",
				"gid", q.has("groupid") ? q.s("groupid") : "1", "title", q.s("title"), "content", q.s("content"),
				"addtime", st.now(), "address", q.s("address"), "lat", q.s("lat"), "lng", q.s("lng"),
				"shopid", food == null ? "0" : str(food.get("shopid")), "foodid", food == null ? "0" : str(food.get("id")),
				"photos", photos, "labels", labels, "artinfo", new ArrayList<Object>()));
		return ok("发布成功", row("id", p.get("id")));
	}

	static StubServer.Reply comment(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String me = str(m.get("id"));
		Map<String, Object> p = findPost(q, q.s("reid"));
		String content = q.t("content");
		if (content.isEmpty()) {
			throw fail("请输入评论内容");
		}
		String remid = q.has("remid") ? q.s("remid") : "0";
		st.insert("comments", row("postid", str(p.get("id")), "mid", me, "remid", remid, "content", content,
				"addtime", st.now(), "lat", q.s("lat"), "lng", q.s("lng"), "address", q.t("address"), "fromid", q.s("fromid")));
		notifyZone(st, str(p.get("mid")), me, "3", p, content);
		if (!remid.equals("0") && !remid.equals(str(p.get("mid")))) {
			notifyZone(st, remid, me, "3", p, content);
		}
		return ok("评论成功", "");
	}

	// ---- labels, search by label, dishes to tag

	static List<Map<String, Object>> labelRows(List<Map<String, Object>> ls) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : ls) {
			l.add(row("id", x.get("id"), "name", x.get("name")));
		}
		return l;
	}

	static StubServer.Reply label(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		String action = q.s("action");
		if (action.equals("search")) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : st.t("labels")) {
				if (!q.s("keyword").isEmpty() && str(x.get("name")).contains(q.s("keyword"))) {
					l.add(x);
				}
			}
			return ok("", StubServer.slice(q, labelRows(l), new ArrayList<Object>()));
		}
		if (action.equals("post")) {
			List<Map<String, Object>> used = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : st.where("posts", "mid", me)) {
				for (Object lid : Store.list(p.get("labels"))) {
					Map<String, Object> x = st.get("labels", lid);
					if (x != null && !used.contains(x)) {
						used.add(x);
					}
				}
			}
			if (used.isEmpty()) {
				used = st.where("labels", "group", "1");
			}
			return ok("", labelRows(used));
		}
		String[] names = {"推荐", "品类", "菜品", "口味"};
		List<Object> groups = new ArrayList<Object>();
		for (int g = 1; g <= 4; g++) {
			groups.add(row("id", String.valueOf(g), "name", names[g - 1], "list", labelRows(st.where("labels", "group", String.valueOf(g)))));
		}
		return ok("", groups);
	}

	static StubServer.Reply search(Req q) {
		Store st = q.store;
		String kw = q.s("keyword");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(st, q.myId())) {
			if ("1".equals(p.get("typeid"))) {
				continue;
			}
			for (Object lid : Store.list(p.get("labels"))) {
				Map<String, Object> lb = st.get("labels", lid);
				if (lb != null && (kw.equals(str(lid)) || kw.equals(str(lb.get("name"))))) {
					l.add(p);
					break;
				}
			}
		}
		return ok("", StubServer.slice(q, postsOut(q, l), new ArrayList<Object>()));
	}

	static StubServer.Reply selfood(Req q) {
		Store st = q.store;
		q.me();
		String kw = q.t("keyword");
		final boolean located = q.has("lat") && q.has("lng") && !q.has("cid");
		final Map<Object, Double> dist = new LinkedHashMap<Object, Double>();
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st.where("foods", "state", "1")) {
			Map<String, Object> s = st.get("shops", f.get("shopid"));
			if (!Shops.open(s) || !kw.isEmpty() && !str(f.get("name")).contains(kw) && !str(s.get("name")).contains(kw)) {
				continue;
			}
			if (!located && (q.has("cid") && !q.s("cid").equals("0") && !q.s("cid").equals(str(s.get("cid")))
					|| q.has("ctid") && !q.s("ctid").equals("0") && !q.s("ctid").equals(str(s.get("ctid"))))) {
				continue;
			}
			Map<String, Object> d = row("id", str(f.get("id")), "name", f.get("name"), "shopid", str(s.get("id")),
					"shopname", s.get("name"), "cover", st.url(f.get("cover")), "price", f.get("price"));
			dist.put(d.get("id"), located ? Store.distance(q.d("lat"), q.d("lng"), num(s.get("lat")), num(s.get("lng"))) : 0);
			l.add(d);
		}
		l.sort(Comparator.comparingDouble((Map<String, Object> d) -> dist.get(d.get("id"))));
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	// ---- spaces and profiles

	static Map<String, Object> target(Req q) {
		String id = q.has("fmid") ? q.s("fmid") : q.has("mid") ? q.s("mid") : q.myId();
		Map<String, Object> u = q.store.get("members", id);
		if (u == null) {
			throw fail("该用户不存在");
		}
		return u;
	}

	static List<Map<String, Object>> postsOf(Store st, String mid, String me) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(st, me)) {
			if (mid.equals(p.get("mid"))) {
				l.add(p);
			}
		}
		return l;
	}

	static String day(Object addtime) {
		String s = str(addtime);
		return s.length() >= 10 ? s.substring(0, 10) : s;
	}

	/** friendzone_space.php: the member and their posts grouped by day. */
	@SuppressWarnings("unchecked")
	static StubServer.Reply space(Req q) {
		Store st = q.store;
		String me = q.myId();
		Map<String, Object> u = target(q);
		String id = str(u.get("id"));
		if (q.has("mrid")) {
			Map<String, Object> r = st.get("rels", q.s("mrid"));
			if (r != null && me.equals(r.get("mid"))) {
				r.put("seen", st.now());
			}
		}
		Map<String, Object> d = member(st, u, me);
		d.put("fzbg", st.url(u.get("fzbg")));
		d.put("post", new ArrayList<Object>());
		List<Map<String, Object>> page = StubServer.slice(q, postsOf(st, id, me), d);
		List<Object> groups = new ArrayList<Object>();
		Map<String, Object> g = null;
		for (Map<String, Object> p : page) {
			if (g == null || !day(p.get("addtime")).equals(g.get("postdate"))) {
				g = row("postdate", day(p.get("addtime")), "postcount", 0, "postitem", new ArrayList<Object>());
				groups.add(g);
			}
			List<Object> photos = new ArrayList<Object>();
			for (Object ph : Store.list(p.get("photos"))) {
				photos.add(st.attach(p.get("id"), photoFile(ph)));
			}
			((List<Object>) g.get("postitem")).add(row("id", p.get("id"), "typeid", str(p.get("typeid")), "gid", str(p.get("gid")),
					"cover", photos.isEmpty() ? "" : ((Map<String, Object>) photos.get(0)).get("full_attachment"),
					"pcount", photos.size(), "content", p.get("content"), "title", str(p.get("title")), "photo", photos));
			g.put("postcount", ((List<Object>) g.get("postitem")).size());
		}
		d.put("post", groups);
		return ok("", d);
	}

	/** stateid toward me: "0" myself, "1" friends, "2" request pending, "3" none. */
	static String stateid(Store st, String me, String other) {
		if (other.equals(me)) {
			return "0";
		}
		if (friends(st, me, other)) {
			return "1";
		}
		if (st.first("friends", "mid", me, "fmid", other, "state", "0") != null) {
			return "2";
		}
		return "3";
	}

	static Map<String, Object> friendSet(Store st, String mid, String fmid) {
		Map<String, Object> s = st.first("friendset", "mid", mid, "fmid", fmid);
		if (s == null) {
			s = st.insert("friendset", row("mid", mid, "fmid", fmid, "remarkname", "", "noviewme", "0", "noviewhe", "0", "blacklist", "0"));
		}
		return s;
	}

	/** friendspace.php: FriendSpace; 30067 when the member hides the zone from me (data still sent). */
	@SuppressWarnings("unchecked")
	static StubServer.Reply friendspace(Req q) {
		Store st = q.store;
		String me = q.myId();
		Map<String, Object> u = target(q);
		String id = str(u.get("id"));
		Map<String, Object> shop = Members.shopOf(st, id);
		Map<String, Object> d = row("id", id, "nick", u.get("nick"), "face", st.url(u.get("face")), "sign", u.get("sign"),
				"fzbg", st.url(u.get("fzbg")), "count", postsOf(st, id, me).size(), "stateid", stateid(st, me, id),
				"shopid", shop == null ? "" : shop.get("id"), "attach", new ArrayList<Object>());
		Map<String, Object> hisSet = st.first("friendset", "mid", id, "fmid", me);
		boolean hidden = !id.equals(me) && ("0".equals(u.get("viewfz")) && !friends(st, me, id)
				|| hisSet != null && ("1".equals(hisSet.get("noviewme")) || "1".equals(hisSet.get("blacklist"))));
		if (hidden) {
			throw new StubServer.Fail("30067", "对方设置了隐私，无法查看其动态", d);
		}
		List<Object> groups = new ArrayList<Object>();
		Map<String, Object> g = null;
		for (Map<String, Object> p : StubServer.slice(q, postsOf(st, id, me), d)) {
			if (g == null || !day(p.get("addtime")).equals(g.get("postdate"))) {
				g = row("postdate", day(p.get("addtime")), "postphoto", new ArrayList<Object>());
				groups.add(g);
			}
			Map<String, Object> food = st.get("foods", p.get("foodid"));
			List<Object> photos = new ArrayList<Object>();
			for (Object ph : Store.list(p.get("photos"))) {
				photos.add(st.attach(p.get("id"), photoFile(ph)));
			}
			((List<Object>) g.get("postphoto")).add(row("id", p.get("id"), "typeid", str(p.get("typeid")),
					"content", p.get("content"), "photo", photos, "reviewnum", st.where("comments", "postid", str(p.get("id"))).size(),
					"sortid", "0", "addtime", p.get("addtime"), "foodid", food == null ? "0" : food.get("id"),
					"foodname", food == null ? "" : food.get("name"), "foodcover", food == null ? "" : st.url(food.get("cover")),
					"foodintro", food == null ? "" : food.get("intro")));
		}
		d.put("attach", groups);
		return ok("", d);
	}

	static StubServer.Reply personbase(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		Map<String, Object> u = target(q);
		Map<String, Object> d = Members.user(st, u);
		d.put("session_mid", "");
		d.put("session_mtoken", "");
		d.put("mobile", "");
		d.put("username", "");
		d.put("stateid", stateid(st, me, str(u.get("id"))));
		return ok("", d);
	}

	// ---- friends

	static Map<String, Object> friendRow(Store st, Map<String, Object> u, String me, String content) {
		Map<String, Object> d = Members.user(st, u);
		String id = str(u.get("id"));
		d.put("session_mid", "");
		d.put("session_mtoken", "");
		d.put("fmid", id);
		d.put("fmobile", u.get("mobile"));
		d.put("content", content);
		d.put("stateid", stateid(st, me, id));
		return d;
	}

	static void makeFriends(Store st, String a, String b) {
		st.t("friends").removeAll(st.where("friends", "mid", a, "fmid", b));
		st.t("friends").removeAll(st.where("friends", "mid", b, "fmid", a));
		st.insert("friends", row("mid", a, "fmid", b, "state", "1", "content", "", "addtime", st.now()));
		st.insert("friends", row("mid", b, "fmid", a, "state", "1", "content", "", "addtime", st.now()));
	}

	static StubServer.Reply addrequest(Req q) {
		Store st = q.store;
		Map<String, Object> m = q.me();
		String me = str(m.get("id"));
		String action = q.s("action");
		if (action.equals("search")) {
			String kw = q.t("mobile");
			if (kw.isEmpty()) {
				throw fail("请输入手机号或昵称");
			}
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : st.t("members")) {
				if (!str(u.get("id")).equals(me) && (str(u.get("mobile")).equals(kw) || str(u.get("nick")).contains(kw))) {
					l.add(friendRow(st, u, me, ""));
				}
			}
			if (l.isEmpty()) {
				throw new StubServer.Fail("40007", "没有找到该用户", new ArrayList<Object>());
			}
			return ok("", l);
		}
		Map<String, Object> other = st.get("members", q.s("fmid"));
		if (other == null || str(other.get("id")).equals(me)) {
			throw fail("该用户不存在");
		}
		String fmid = str(other.get("id"));
		switch (action) {
			case "send":
				if (friends(st, me, fmid)) {
					throw fail("你们已经是好友了");
				}
				friendSet(st, me, fmid).put("noviewme", q.s("noviewme").equals("1") ? "1" : "0");
				if ("0".equals(other.get("addverify")) || st.first("friends", "mid", fmid, "fmid", me, "state", "0") != null) {
					makeFriends(st, me, fmid);
					return ok("已添加为好友", row("stateid", "1"));
				}
				st.t("friends").removeAll(st.where("friends", "mid", me, "fmid", fmid));
				st.insert("friends", row("mid", me, "fmid", fmid, "state", "0", "content", q.t("content"), "addtime", st.now()));
				return ok("好友请求已发送", row("stateid", "2"));
			case "agree":
				if (q.has("noviewme")) {
					friendSet(st, me, fmid).put("noviewme", q.s("noviewme").equals("1") ? "1" : "0");
				}
				makeFriends(st, me, fmid);
				return ok("已添加为好友", row("stateid", "1"));
			case "delete":
				st.t("friends").removeAll(st.where("friends", "mid", me, "fmid", fmid));
				st.t("friends").removeAll(st.where("friends", "mid", fmid, "fmid", me));
				return ok("已删除好友", row("stateid", "3"));
			default:
				throw fail("未知操作");
		}
	}

	static StubServer.Reply myfriend(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st.where("friends", "mid", me, "state", "1")) {
			Map<String, Object> u = st.get("members", f.get("fmid"));
			if (u != null) {
				Map<String, Object> set = st.first("friendset", "mid", me, "fmid", str(u.get("id")));
				l.add(row("id", f.get("id"), "mid", u.get("id"), "fmid", u.get("id"), "nick", u.get("nick"),
						"face", st.url(u.get("face")), "sign", u.get("sign"), "mobile", u.get("mobile"),
						"remarkname", set == null ? "" : set.get("remarkname")));
			}
		}
		List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st.where("friends", "fmid", me, "state", "0")) {
			Map<String, Object> u = st.get("members", f.get("mid"));
			if (u != null) {
				requests.add(friendRow(st, u, me, str(f.get("content"))));
			}
		}
		Map<String, Object> d = row("count", l.size(), "list", l, "requestcount", requests.size(), "request", requests);
		if (l.isEmpty()) {
			throw new StubServer.Fail("40007", "暂无好友", d);
		}
		return ok("", d);
	}

	static StubServer.Reply setting(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		Map<String, Object> other = st.get("members", q.s("fmid"));
		if (other == null) {
			throw fail("该用户不存在");
		}
		Map<String, Object> s = friendSet(st, me, str(other.get("id")));
		if (q.s("action").equals("modify")) {
			if (q.p.containsKey("remarkname")) {
				s.put("remarkname", q.t("remarkname"));
			}
			for (String k : new String[]{"noviewme", "noviewhe", "blacklist"}) {
				if (q.has(k)) {
					s.put(k, q.s(k).equals("1") ? "1" : "0");
				}
			}
			return ok("设置成功", "");
		}
		return ok("", row("fmid", str(other.get("id")), "remarkname", s.get("remarkname"), "noviewme", s.get("noviewme"),
				"noviewhe", s.get("noviewhe"), "blacklist", s.get("blacklist")));
	}

	static StubServer.Reply friendmsg(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		String from = q.has("msgfrom") ? q.s("msgfrom") : "2";
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> z : st.where("zonemsgs", "tomid", me, "msgfrom", from)) {
			Map<String, Object> p = st.get("posts", z.get("postid"));
			Map<String, Object> u = st.get("members", z.get("frommid"));
			Map<String, Object> author = p == null ? null : st.get("members", p.get("mid"));
			List<Object> att = p == null ? new ArrayList<Object>() : attach(st, p);
			l.add(0, row("id", z.get("id"), "itemid", z.get("postid"), "itemtypeid", p == null ? "0" : str(p.get("typeid")),
					"typeid", z.get("typeid"), "re_face", u == null ? "" : st.url(u.get("face")),
					"re_nick", u == null ? "" : u.get("nick"), "re_addtime", z.get("addtime"), "re_content", z.get("content"),
					"attachment", att.isEmpty() ? "" : ((Map<?, ?>) att.get(0)).get("attachment"),
					"nick", author == null ? "" : author.get("nick"), "content", p == null ? "" : p.get("content"),
					"isread", z.get("isread")));
			z.put("isread", "1");
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	/** Located posts and comments of my friends (or of one friend, fmid) inside the map box. */
	static StubServer.Reply eatmap(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		double maxlat = q.d("maxlat"), minlat = q.d("minlat"), maxlng = q.d("maxlng"), minlng = q.d("minlng");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(st.t("posts"));
		items.addAll(st.t("comments"));
		for (Map<String, Object> x : items) {
			String mid = str(x.get("mid"));
			boolean who = q.has("fmid") ? mid.equals(q.s("fmid")) && (friends(st, me, mid) || mid.equals(me)) : friends(st, me, mid);
			if (!who || str(x.get("lat")).isEmpty() || x.containsKey("typeid") && !visible(st, x, me)) {
				continue;
			}
			double lat = num(x.get("lat")), lng = num(x.get("lng"));
			if (lat < minlat || lat > maxlat || lng < minlng || lng > maxlng) {
				continue;
			}
			Map<String, Object> u = st.get("members", mid);
			l.add(row("mid", mid, "nick", u.get("nick"), "face", st.url(u.get("face")), "lat", x.get("lat"), "lng", x.get("lng"),
					"addtime", x.get("addtime"), "review_content", x.get("content")));
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	// ---- address book

	@SuppressWarnings("unchecked")
	static StubServer.Reply bookImport(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		String json = q.has("bookdata") ? q.s("bookdata") : q.s("mbookdata");
		List<Object> rows;
		try {
			rows = new Gson().fromJson(json, List.class);
		} catch (Exception e) {
			throw fail("通讯录数据格式错误");
		}
		int n = 0;
		for (Object o : rows == null ? new ArrayList<Object>() : rows) {
			Map<String, Object> c = (Map<String, Object>) o;
			String rid = str(c.get("rid"));
			Map<String, Object> b = st.first("addressbook", "mid", me, "rid", rid);
			if (b == null) {
				b = st.insert("addressbook", row("mid", me, "rid", rid));
			}
			b.put("name", str(c.get("name")));
			b.put("tel", str(c.get("tel")).replaceAll("[^0-9]", "").replaceAll("^86(1\\d{10})$", "$1"));
			n++;
		}
		return ok("已导入 " + n + " 位联系人", row("count", n));
	}

	/** My contacts: state "0" not a member, "1" a member I don't follow, "2" followed. */
	static List<Map<String, Object>> bookRows(Store st, String me, String keyword, boolean onlyToFollow) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : st.where("addressbook", "mid", me)) {
			if (!keyword.isEmpty() && !str(b.get("name")).contains(keyword) && !str(b.get("tel")).contains(keyword)) {
				continue;
			}
			Map<String, Object> u = Members.byMobile(st, str(b.get("tel")));
			if (u != null && str(u.get("id")).equals(me)) {
				continue;
			}
			String state = u == null ? "0" : Members.hasRel(st, "follow", me, str(u.get("id"))) ? "2" : "1";
			if (onlyToFollow && !state.equals("1")) {
				continue;
			}
			l.add(row("id", b.get("id"), "mid", u == null ? "" : u.get("id"), "name", b.get("name"),
					"nick", u == null ? b.get("name") : u.get("nick"), "face", u == null ? "" : st.url(u.get("face")),
					"telphone", b.get("tel"), "state", state,
					"state_name", state.equals("0") ? "邀请" : state.equals("1") ? "关注" : "已关注"));
		}
		return l;
	}

	static StubServer.Reply bookFollow(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		String kw = q.t("keyword");
		if (q.s("action").equals("all_follow")) {
			for (Map<String, Object> b : bookRows(st, me, kw, true)) {
				Members.addRel(st, "follow", me, str(b.get("mid")), "");
			}
		}
		List<Map<String, Object>> l = bookRows(st, me, kw, false);
		Map<String, Object> d = row("booklist", l, "bookcount", l.size(), "booksms", st.setting().get("booksms"));
		if (l.isEmpty()) {
			throw new StubServer.Fail("40007", "暂无通讯录好友", d);
		}
		return ok(q.s("action").equals("all_follow") ? "已全部关注" : "", d);
	}

	// ---- follows and fans

	/** Recommended members: the ones I don't follow yet, members with posts first. */
	static StubServer.Reply cmtfollow(Req q) {
		Store st = q.store;
		String me = q.myId();
		String kw = q.t("keyword");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : st.t("members")) {
			String id = str(u.get("id"));
			if (id.equals(me) || !str(u.get("nick")).contains(kw) || kw.isEmpty() && Members.hasRel(st, "follow", me, id)) {
				continue;
			}
			Map<String, Object> d = member(st, u, me);
			List<Object> att = new ArrayList<Object>();
			for (Object a : memberPhotos(st, id, 3)) {
				Map<?, ?> am = (Map<?, ?>) a;
				att.add(row("id", am.get("id"), "typeid", "0", "mid", id, "attachment", am.get("attachment")));
			}
			d.put("attach", att);
			d.put("cmt", att.isEmpty() ? "0" : "1");
			l.add(d);
		}
		l.sort(Comparator.comparingInt((Map<String, Object> d) -> -(Integer) d.get("postnum")));
		Map<String, Object> data = row("list", new ArrayList<Object>());
		data.put("list", StubServer.slice(q, l, data));
		return ok("", data);
	}

	static StubServer.Reply myfollow(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : st.where("rels", "type", "follow", "mid", me)) {
			Map<String, Object> u = st.get("members", r.get("itemid"));
			if (u == null) {
				continue;
			}
			boolean isnew = false;
			for (Map<String, Object> p : postsOf(st, str(u.get("id")), me)) {
				isnew |= str(p.get("addtime")).compareTo(str(r.get("seen"))) > 0;
			}
			Map<String, Object> d = member(st, u, me);
			d.put("id", r.get("id"));
			d.put("isnew", isnew ? "1" : "0");
			l.add(0, d);
		}
		return ok("", StubServer.slice(q, l, new ArrayList<Object>()));
	}

	@SuppressWarnings("unchecked")
	static StubServer.Reply myfans(Req q) {
		Store st = q.store;
		String me = str(q.me().get("id"));
		List<Map<String, Object>> fans = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : st.where("rels", "type", "follow", "itemid", me)) {
			fans.add(0, r);
		}
		Map<String, Object> empty = row("list", new ArrayList<Object>(), "post", new ArrayList<Object>());
		List<Object> groups = new ArrayList<Object>();
		Map<String, Object> g = null;
		for (Map<String, Object> r : StubServer.slice(q, fans, empty)) {
			Map<String, Object> u = st.get("members", r.get("mid"));
			if (u == null) {
				continue;
			}
			if (g == null || !day(r.get("addtime")).equals(g.get("date"))) {
				g = row("date", day(r.get("addtime")), "fans", new ArrayList<Object>());
				groups.add(g);
			}
			((List<Object>) g.get("fans")).add(member(st, u, me));
		}
		return ok("", row("list", groups, "post", groups));
	}
}
