// Stand-in backend: one request's parameters, uploaded files and session (part of StubServer).
package stubserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {
	final Map<String, String> p = new LinkedHashMap<String, String>();
	final Map<String, List<byte[]>> files = new LinkedHashMap<String, List<byte[]>>();
	Store store;

	/** A parameter, "" when absent. */
	String s(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	/** A parameter the app URL-encodes before sending: decoded once more. */
	String t(String k) {
		String v = s(k);
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	boolean has(String k) {
		return !s(k).isEmpty();
	}

	int i(String k, int def) {
		try {
			return (int) Double.parseDouble(s(k));
		} catch (Exception e) {
			return def;
		}
	}

	double d(String k) {
		try {
			return Double.parseDouble(s(k));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Uploaded files of a field ("photo[]" also matches "photo"). */
	List<byte[]> files(String field) {
		List<byte[]> l = files.get(field);
		if (l == null) {
			l = files.get(field.replace("[]", ""));
		}
		return l == null ? new ArrayList<byte[]>() : l;
	}

	/** The member of a valid session, or null. */
	Map<String, Object> meOpt() {
		String mid = s("session_mid");
		String token = s("session_mtoken");
		if (mid.isEmpty() || token.isEmpty()) {
			return null;
		}
		Map<String, Object> m = store.get("members", mid);
		if (m == null || !token.equals(m.get("mtoken"))) {
			return null;
		}
		return m;
	}

	/** The member of a valid session; code 30011 otherwise. */
	Map<String, Object> me() {
		Map<String, Object> m = meOpt();
		if (m == null) {
			throw StubServer.fail("30011", "请先登录");
		}
		return m;
	}

	/** "" or the id of the session member. */
	String myId() {
		Map<String, Object> m = meOpt();
		return m == null ? "" : Store.str(m.get("id"));
	}
}
