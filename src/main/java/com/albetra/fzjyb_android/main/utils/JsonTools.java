package com.albetra.fzjyb_android.main.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads values out of JSON text (the ad description, the pages' JS call arguments).
 */
public class JsonTools {

	private JsonTools() {
	}

	/**
	 * The value under key in the JSON object jsonString as text; "" when the key is missing or
	 * null. Throws IllegalArgumentException when jsonString is not an object.
	 */
	public static String getString(String key, String jsonString) {
		JSONObject obj = parse(jsonString);
		if (!obj.has(key) || obj.isNull(key)) {
			return "";
		}
		return String.valueOf(obj.opt(key));
	}

	private static JSONObject parse(String jsonString) {
		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a JSON object: " + jsonString, e);
		} catch (NullPointerException e) {
			throw new IllegalArgumentException("no JSON text", e);
		}
	}

	/**
	 * The JSON object as a map. With an empty key the whole object is taken, otherwise the object
	 * stored under key. Nested objects become maps and arrays lists; JSON null becomes null.
	 * Throws IllegalArgumentException when the text or the entry is not an object.
	 */
	public static Map<String, Object> getMap(String key, String jsonString) {
		JSONObject obj = parse(jsonString);
		try {
			if (key != null && key.length() > 0) {
				obj = obj.getJSONObject(key);
			}
			return toMap(obj);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			String k = it.next();
			map.put(k, toJava(obj.get(k)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
