/*
 * 服务器替身 (stand-in server): in-memory data store of the stand-in for the app's server.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器替身的数据: the stand-in server's in-memory store. The JSON data file is one object whose array
 * members are tables (rows = JSON objects, keyed by column name, usually the bean property names); other
 * members (e.g. "html") are settings. All methods synchronize on this object; rows handed out are live, so a
 * caller that keeps them holds this object's monitor (RPC calls already run under it).
 */
public class Data {

	private final JSONObject root;
	private final File file;

	public Data(JSONObject root, File file) {
		this.root = root;
		this.file = file;
	}

	/** Loads the JSON data file. */
	public static Data load(File f) throws IOException {
		FileInputStream in = new FileInputStream(f);
		String text = new String(StubServer.readAll(in), "UTF-8");
		try {
			return new Data(new JSONObject(text), f);
		} catch (JSONException e) {
			throw new IOException("bad data file " + f + ": " + e.getMessage());
		}
	}

	/** The data file this store was loaded from (null when built in memory). */
	public File file() {
		return file;
	}

	/** The whole data object (settings and tables). */
	public synchronized JSONObject root() {
		return root;
	}

	/** The table's array, created empty when absent. */
	public synchronized JSONArray table(String name) {
		JSONArray a = root.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			put(root, name, a);
		}
		return a;
	}

	/** All rows of a table. */
	public synchronized List<JSONObject> all(String table) {
		JSONArray a = table(table);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				l.add(o);
			}
		}
		return l;
	}

	/**
	 * Rows whose columns equal the given values: keyValues = column, value, column, value ... A null value is
	 * no condition; values compare as strings (so 3, "3" and (short) 3 match).
	 */
	public synchronized List<JSONObject> find(String table, Object... keyValues) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : all(table)) {
			if (matches(o, keyValues)) {
				l.add(o);
			}
		}
		return l;
	}

	/** The first row that matches, or null. */
	public synchronized JSONObject one(String table, Object... keyValues) {
		for (JSONObject o : all(table)) {
			if (matches(o, keyValues)) {
				return o;
			}
		}
		return null;
	}

	/** Number of rows that match. */
	public synchronized int count(String table, Object... keyValues) {
		return find(table, keyValues).size();
	}

	public static boolean matches(JSONObject o, Object... keyValues) {
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			if (v == null) {
				continue;
			}
			String key = String.valueOf(keyValues[i]);
			if (!o.has(key) || o.isNull(key) || !same(o.opt(key), v)) {
				return false;
			}
		}
		return true;
	}

	/** Compares a stored value with an argument: as numbers when both are numbers, else as strings. */
	public static boolean same(Object stored, Object v) {
		if (stored instanceof Number && v instanceof Number) {
			return ((Number) stored).doubleValue() == ((Number) v).doubleValue();
		}
		return String.valueOf(stored).equals(String.valueOf(v));
	}

	/** Adds a row; gives it an "id" (next number of the table) when it has none. Returns the row. */
	public synchronized JSONObject insert(String table, JSONObject row) {
		if (!row.has("id") || row.isNull("id") || "".equals(row.optString("id"))) {
			put(row, "id", nextId(table));
		}
		table(table).put(row);
		return row;
	}

	/** Removes the matching rows; returns how many. */
	public synchronized int delete(String table, Object... keyValues) {
		JSONArray a = table(table);
		JSONArray keep = new JSONArray();
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && matches(o, keyValues)) {
				n++;
			} else {
				keep.put(a.opt(i));
			}
		}
		put(root, table, keep);
		return n;
	}

	/** Next free numeric id of a table, as a string (ids that are not numbers are skipped). */
	public synchronized String nextId(String table) {
		long max = 0;
		for (JSONObject o : all(table)) {
			String id = o.optString("id", "");
			String digits = id.replaceAll("[^0-9]", "");
			if (digits.length() > 0 && digits.length() < 18) {
				max = Math.max(max, Long.parseLong(digits));
			}
		}
		return String.valueOf(max + 1);
	}

	// ------------------------------------------------------------------------------------------------ helpers

	/** JSONObject.put without the checked exception. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** A new row from key, value pairs. */
	public static JSONObject row(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			put(o, String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return o;
	}

	/** A string column, or null when absent / null. */
	public static String str(JSONObject o, String key) {
		return o == null || !o.has(key) || o.isNull(key) ? null : o.optString(key);
	}

	public static int integer(JSONObject o, String key, int def) {
		return o == null || !o.has(key) || o.isNull(key) ? def : o.optInt(key, def);
	}

	public static double dbl(JSONObject o, String key, double def) {
		return o == null || !o.has(key) || o.isNull(key) ? def : o.optDouble(key, def);
	}

	/** The string values of a JSON array column (empty list when absent). */
	public static List<String> strings(JSONObject o, String key) {
		List<String> l = new ArrayList<String>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				l.add(a.optString(i));
			}
		}
		return l;
	}

	/** Now as "yyyy-MM-dd HH:mm:ss" (the date format of the data file). */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" / millis; null when empty or bad. */
	public static Date date(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		try {
			if (s.matches("-?\\d{9,}")) {
				return new Date(Long.parseLong(s));
			}
			if (s.length() <= 10) {
				return new SimpleDateFormat("yyyy-MM-dd").parse(s);
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** Formats a date the way the data file keeps it. */
	public static String format(Date d) {
		return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** Copy of a row (shallow). */
	public static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject();
		Iterator<String> it = o.keys();
		while (it.hasNext()) {
			String k = it.next();
			put(c, k, o.opt(k));
		}
		return c;
	}
}
