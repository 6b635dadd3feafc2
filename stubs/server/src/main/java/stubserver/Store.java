// Stand-in backend: the in-memory state (tables of rows, loaded from seed.json), uploads and shared helpers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Store {
	final String base;
	final Random random = new Random();
	/** Tables of the seed: each a list of rows (maps of strings, lists and maps). */
	Map<String, List<Map<String, Object>>> tables;
	/** The seed's non-table entries (lookup tables, contact page, settings). */
	Map<String, Object> conf;
	/** Last SMS code sent per mobile (the gateway's log), and the codes not used yet. */
	final Map<String, String> sms = new HashMap<String, String>();
	final Map<String, String> codes = new HashMap<String, String>();
	/** Stored images by file name, and their sizes. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, int[]> sizes = new HashMap<String, int[]>();

	Store(String base) {
		this.base = base;
		load();
	}

	@SuppressWarnings("unchecked")
	void load() {
		InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
		if (in == null) {
			throw new IllegalStateException("stubserver/seed.json is not on the class path");
		}
		Map<String, Object> seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
				new TypeToken<LinkedHashMap<String, Object>>() {
				}.getType());
		tables = new LinkedHashMap<String, List<Map<String, Object>>>();
		conf = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (e.getValue() instanceof List) {
				tables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
			} else {
				conf.put(e.getKey(), e.getValue());
			}
		}
		sms.clear();
		codes.clear();
		files.clear();
		sizes.clear();
		for (Map<String, Object> img : t("images")) {
			int w = num(img.get("width")).intValue(), h = num(img.get("height")).intValue();
			files.put(str(img.get("file")), Images.plain(w, h, str(img.get("color"))));
			sizes.put(str(img.get("file")), new int[]{w, h});
		}
	}

	// ---- tables

	List<Map<String, Object>> t(String table) {
		List<Map<String, Object>> l = tables.get(table);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			tables.put(table, l);
		}
		return l;
	}

	Map<String, Object> get(String table, Object id) {
		String s = str(id);
		for (Map<String, Object> r : t(table)) {
			if (s.equals(str(r.get("id")))) {
				return r;
			}
		}
		return null;
	}

	/** Rows whose fields equal the given key/value pairs. */
	List<Map<String, Object>> where(String table, String... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : t(table)) {
			boolean match = true;
			for (int i = 0; i < kv.length; i += 2) {
				if (!kv[i + 1].equals(str(r.get(kv[i])))) {
					match = false;
					break;
				}
			}
			if (match) {
				out.add(r);
			}
		}
		return out;
	}

	Map<String, Object> first(String table, String... kv) {
		List<Map<String, Object>> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds the row with the next id of the table. */
	Map<String, Object> insert(String table, Map<String, Object> row) {
		int max = 0;
		for (Map<String, Object> r : t(table)) {
			max = Math.max(max, num(r.get("id")).intValue());
		}
		row.put("id", String.valueOf(max + 1));
		t(table).add(row);
		return row;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- values

	static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double) {
			return BigDecimal.valueOf((Double) o).stripTrailingZeros().toPlainString();
		}
		return String.valueOf(o);
	}

	static Double num(Object o) {
		try {
			return Double.parseDouble(str(o).trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	static int integer(Object o) {
		return num(o).intValue();
	}

	static String money(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	Map<String, Object> setting() {
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) conf.get("settings");
		return m == null ? new LinkedHashMap<String, Object>() : m;
	}

	/** Kilometres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	// ---- files

	/** Absolute URL of a stored file, "" for none. */
	String url(Object file) {
		String f = str(file);
		return f.isEmpty() ? "" : base + "/uploads/" + f;
	}

	/** A stored file; "m_" and "s_" name the middle and small sizes of the same image. */
	byte[] file(String name) {
		byte[] b = files.get(name);
		if (b == null && (name.startsWith("m_") || name.startsWith("s_"))) {
			b = files.get(name.substring(2));
		}
		return b;
	}

	/** Keeps an uploaded image; returns its file name. */
	String save(byte[] data) {
		int w = 400, h = 300;
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img != null) {
				w = img.getWidth();
				h = img.getHeight();
			}
		} catch (Exception ignored) {
		}
		boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		String name = "u" + (files.size() + 1) + "_" + Integer.toHexString(random.nextInt(0xfffff)) + (png ? ".png" : ".jpg");
		files.put(name, data);
		sizes.put(name, new int[]{w, h});
		return name;
	}

	int[] size(Object file) {
		int[] s = sizes.get(str(file));
		return s == null ? new int[]{400, 300} : s;
	}

	/** Photo map in the shape every reader takes (the app's Attach and FriendPhoto). */
	Map<String, Object> attach(Object id, Object file) {
		int[] s = size(file);
		return row("id", str(id), "attachment", url(file), "full_attachment", url(file),
				"width", String.valueOf(s[0]), "height", String.valueOf(s[1]));
	}

	static class Images {
		/** A plain one-colour PNG. */
		static byte[] plain(int w, int h, String color) {
			BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
			int rgb;
			try {
				rgb = Integer.parseInt(color.replace("#", ""), 16);
			} catch (Exception e) {
				rgb = 0xcccccc;
			}
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			return png(img);
		}

		/** 3x5 pixel digits 0-9, one row of bits per line. */
		private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
				"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
				"111101111101111", "111101111001111"};

		/** A PNG that shows the digits of text in black on white. */
		static byte[] digits(String text) {
			int scale = 8, cell = 4 * scale, margin = 2 * scale;
			int w = margin * 2 + Math.max(1, text.length()) * cell, h = margin * 2 + 5 * scale;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					img.setRGB(x, y, 0xffffff);
				}
			}
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c < '0' || c > '9') {
					continue;
				}
				String bits = DIGITS[c - '0'];
				for (int b = 0; b < 15; b++) {
					if (bits.charAt(b) != '1') {
						continue;
					}
					int x0 = margin + i * cell + (b % 3) * scale, y0 = margin + (b / 3) * scale;
					for (int y = y0; y < y0 + scale; y++) {
						for (int x = x0; x < x0 + scale; x++) {
							img.setRGB(x, y, 0);
						}
					}
				}
			}
			return png(img);
		}

		private static byte[] png(BufferedImage img) {
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ImageIO.write(img, "png", bo);
				return bo.toByteArray();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
