// Stand-in for the app's backend (the real server cannot be had): answers /app/<name>.php from in-memory state seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** One endpoint: returns the reply, or throws Fail. */
	interface Handler {
		Reply handle(Req q) throws Exception;
	}

	/** The envelope of every reply: success, code, message and data. */
	static class Reply {
		final String success, code, message;
		final Object data;

		Reply(String success, String code, String message, Object data) {
			this.success = success;
			this.code = code;
			this.message = message;
			this.data = data;
		}
	}

	/** A failed answer: success "false" with its code; data where callers still read it. */
	static class Fail extends RuntimeException {
		final String code;
		final Object data;

		Fail(String code, String message, Object data) {
			super(message);
			this.code = code;
			this.data = data;
		}
	}

	static Reply ok(String message, Object data) {
		return new Reply("true", "0", message, data);
	}

	static Reply ok(Object data) {
		return ok("操作成功", data);
	}

	static Fail fail(String code, String message) {
		return new Fail(code, message, "");
	}

	static Fail fail(String message) {
		return new Fail("30000", message, "");
	}

	/**
	 * One page of a list: without page the whole list; 40007 when empty, 40008 beyond the
	 * end, both carrying emptyData for the callers that still read data.
	 */
	static <T> List<T> slice(Req q, List<T> all, Object emptyData) {
		if (all.isEmpty()) {
			throw new Fail("40007", "暂无数据", emptyData);
		}
		if (!q.has("page")) {
			return all;
		}
		int page = Math.max(1, q.i("page", 1));
		int size = Math.max(1, q.i("pagesize", 20));
		int from = (page - 1) * size;
		if (from >= all.size()) {
			throw new Fail("40008", "没有更多了", emptyData);
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static final Map<Integer, StubServer> RUNNING = new HashMap<Integer, StubServer>();

	final int port;
	final Store store;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private StubServer(int port) throws IOException {
		this.port = port;
		this.store = new Store("http://127.0.0.1:" + port);
		Members.register(routes);
		Shops.register(routes);
		Orders.register(routes);
		Seller.register(routes);
		Friendzone.register(routes);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
		start(port);
		System.out.println("stub server listening on http://127.0.0.1:" + port + "/app/");
	}

	/** Starts the server on the port, or returns the one already running there. */
	public static synchronized StubServer start(int port) {
		StubServer s = RUNNING.get(port);
		if (s == null) {
			try {
				s = new StubServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
			}
			RUNNING.put(port, s);
		}
		return s;
	}

	public void stop() {
		synchronized (StubServer.class) {
			RUNNING.remove(port);
		}
		http.stop(0);
	}

	/** The last SMS code sent to the mobile (the log is the SMS gateway), or null. */
	public String lastSmsCode(String mobile) {
		synchronized (store) {
			return store.sms.get(mobile);
		}
	}

	/**
	 * The rows of one table of the state whose fields have the given values (field, value, ...),
	 * e.g. table("orders", "mid", "4"): for tests to check what a job stored.
	 */
	public List<Map<String, Object>> table(String name, String... kv) {
		synchronized (store) {
			return store.where(name, kv);
		}
	}

	/** Back to the seed state. */
	public void reset() {
		synchronized (store) {
			store.load();
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/uploads/")) {
				String name = path.substring("/uploads/".length());
				byte[] b;
				synchronized (store) {
					b = store.file(name);
				}
				send(ex, b == null ? 404 : 200, contentType(name), b == null ? new byte[0] : b);
				return;
			}
			if (path.startsWith("/qrcode/")) {
				byte[] b;
				synchronized (store) {
					b = Orders.qrcodeImage(store, path.substring("/qrcode/".length()).replace(".png", ""));
				}
				send(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (!name.endsWith(".php")) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			name = name.substring(0, name.length() - 4);
			Req q = parse(ex);
			if (name.equals("newsview")) {
				String html;
				synchronized (store) {
					html = Shops.newsPage(store, q.s("id"));
				}
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Handler h = routes.get(name);
			Reply r;
			if (h == null) {
				r = new Reply("false", "40004", "未知接口 " + name, "");
			} else {
				synchronized (store) {
					q.store = store;
					try {
						r = h.handle(q);
					} catch (Fail f) {
						r = new Reply("false", f.code, f.getMessage(), f.data);
					}
				}
			}
			Map<String, Object> env = new LinkedHashMap<String, Object>();
			env.put("success", r.success);
			env.put("code", r.code);
			env.put("message", r.message);
			env.put("data", norm(r.data));
			String json = gson.toJson(env);
			System.out.println("[stub] " + name + " " + q.p + " -> " + r.code + " " + r.message);
			send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	private static String contentType(String name) {
		return name.endsWith(".png") ? "image/png" : "image/jpeg";
	}

	/** Every scalar as a string: numbers without a trailing ".0", null as "". */
	@SuppressWarnings("unchecked")
	static Object norm(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				m.put(e.getKey(), norm(e.getValue()));
			}
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List<Object>) o) {
				l.add(norm(x));
			}
			return l;
		}
		if (o instanceof Double || o instanceof Float) {
			return BigDecimal.valueOf(((Number) o).doubleValue()).stripTrailingZeros().toPlainString();
		}
		return String.valueOf(o);
	}

	// ---- request parsing: GET query, x-www-form-urlencoded and multipart/form-data

	private static Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, q.p);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			type = "";
		}
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type, q);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), q.p);
		}
		return q;
	}

	private static void form(String s, Map<String, String> out) throws IOException {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static void multipart(byte[] body, String type, Req q) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					List<byte[]> l = q.files.get(name);
					if (l == null) {
						l = new ArrayList<byte[]>();
						q.files.put(name, l);
					}
					l.add(data);
				} else {
					q.p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					return part.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
