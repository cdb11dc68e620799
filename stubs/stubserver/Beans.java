/*
 * 服务器替身 (stand-in server): conversion between the stand-in server's JSON rows and the app's beans.
 */
package stubserver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器替身: fills the app's model beans from JSON rows (by setter or field name = column name, values converted
 * to the property's type) and turns beans back into rows; also turns rows into plain Maps/Lists for the services
 * that answer Map&lt;String,Object&gt;.
 */
public final class Beans {

	private Beans() {
	}

	/** A new bean of type filled from the row (null row = null). */
	public static <T> T toBean(JSONObject row, Class<T> type) {
		if (row == null) {
			return null;
		}
		try {
			T bean = type.newInstance();
			fill(bean, row);
			return bean;
		} catch (InstantiationException e) {
			throw new IllegalStateException("cannot create " + type.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot create " + type.getName(), e);
		}
	}

	/** Beans for every row. */
	public static <T> List<T> toBeans(Collection<JSONObject> rows, Class<T> type) {
		List<T> l = new ArrayList<T>();
		for (JSONObject o : rows) {
			l.add(toBean(o, type));
		}
		return l;
	}

	/** Sets every property of bean that has a column in the row. */
	public static void fill(Object bean, JSONObject row) {
		Iterator<String> it = row.keys();
		while (it.hasNext()) {
			String key = it.next();
			set(bean, key, row.opt(key));
		}
	}

	/** Sets one property (setter first, then a field of that name); unknown names are skipped. */
	public static boolean set(Object bean, String name, Object value) {
		if (name.length() == 0) {
			return false;
		}
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : bean.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
				try {
					Object v = convert(value, m.getParameterTypes()[0], m.getGenericParameterTypes()[0]);
					m.invoke(bean, v);
					return true;
				} catch (Exception e) {
					// try another overload
				}
			}
		}
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				if (Modifier.isStatic(f.getModifiers())) {
					return false;
				}
				f.setAccessible(true);
				f.set(bean, convert(value, f.getType(), f.getGenericType()));
				return true;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/** Converts a JSON value to a Java type (generic type used for List/Map elements). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object convert(Object v, Class<?> t, Type generic) {
		if (v == null || v == JSONObject.NULL) {
			if (t.isPrimitive()) {
				if (t == boolean.class) return Boolean.FALSE;
				if (t == char.class) return Character.valueOf((char) 0);
				return convert(Integer.valueOf(0), t, t);
			}
			return null;
		}
		if (t.isInstance(v) && !(v instanceof JSONObject) && !(v instanceof JSONArray)) {
			return v;
		}
		String s = String.valueOf(v);
		if (t == String.class) return s;
		if (t == int.class || t == Integer.class) return Integer.valueOf((int) num(v));
		if (t == short.class || t == Short.class) return Short.valueOf((short) num(v));
		if (t == long.class || t == Long.class) return Long.valueOf((long) num(v));
		if (t == byte.class || t == Byte.class) return Byte.valueOf((byte) num(v));
		if (t == double.class || t == Double.class) return Double.valueOf(num(v));
		if (t == float.class || t == Float.class) return Float.valueOf((float) num(v));
		if (t == boolean.class || t == Boolean.class) {
			return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
		}
		if (t == char.class || t == Character.class) return Character.valueOf(s.length() == 0 ? 0 : s.charAt(0));
		if (t == BigDecimal.class) return new BigDecimal(s);
		if (t == java.sql.Timestamp.class) {
			Date d = v instanceof Number ? new Date(((Number) v).longValue()) : Data.date(s);
			return d == null ? null : new java.sql.Timestamp(d.getTime());
		}
		if (t == java.sql.Date.class) {
			Date d = Data.date(s);
			return d == null ? null : new java.sql.Date(d.getTime());
		}
		if (t == Date.class) {
			return v instanceof Number ? new Date(((Number) v).longValue()) : Data.date(s);
		}
		if (t == byte[].class) {
			return s.getBytes();
		}
		if (t.isArray() && v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			Object arr = java.lang.reflect.Array.newInstance(t.getComponentType(), a.length());
			for (int i = 0; i < a.length(); i++) {
				java.lang.reflect.Array.set(arr, i, convert(a.opt(i), t.getComponentType(), t.getComponentType()));
			}
			return arr;
		}
		if (Collection.class.isAssignableFrom(t) && v instanceof JSONArray) {
			Class<?> el = Object.class;
			if (generic instanceof ParameterizedType) {
				Type typeArg = ((ParameterizedType) generic).getActualTypeArguments()[0];
				if (typeArg instanceof Class) {
					el = (Class<?>) typeArg;
				} else if (typeArg instanceof ParameterizedType) {
					el = (Class<?>) ((ParameterizedType) typeArg).getRawType();
				}
			}
			Collection c = t.isInterface() || Modifier.isAbstract(t.getModifiers()) ? new ArrayList() : newInstance(t);
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				c.add(el == Object.class ? plain(a.opt(i)) : convert(a.opt(i), el, el));
			}
			return c;
		}
		if (Map.class.isAssignableFrom(t) && v instanceof JSONObject) {
			return toMap((JSONObject) v);
		}
		if (v instanceof JSONObject && !t.isPrimitive() && !t.getName().startsWith("java.")) {
			return toBean((JSONObject) v, t);
		}
		if (t == Object.class) {
			return plain(v);
		}
		throw new IllegalArgumentException("cannot convert " + v + " to " + t.getName());
	}

	@SuppressWarnings("rawtypes")
	private static Collection newInstance(Class<?> t) {
		try {
			return (Collection) t.newInstance();
		} catch (Exception e) {
			return new ArrayList();
		}
	}

	private static double num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		String s = String.valueOf(v).trim();
		if (s.length() == 0) {
			return 0;
		}
		if ("true".equals(s)) return 1;
		if ("false".equals(s)) return 0;
		return Double.parseDouble(s);
	}

	/** A row as a Map (nested objects become Maps, arrays become Lists; whole numbers become Integers). */
	public static Map<String, Object> toMap(JSONObject o) {
		if (o == null) {
			return null;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Iterator<String> it = o.keys();
		while (it.hasNext()) {
			String k = it.next();
			m.put(k, plain(o.opt(k)));
		}
		return m;
	}

	/** Maps for every row. */
	public static List<Map<String, Object>> toMaps(Collection<JSONObject> rows) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject o : rows) {
			l.add(toMap(o));
		}
		return l;
	}

	/** A JSON value as plain Java (Map, ArrayList, String, Integer/Long/Double, Boolean, null). */
	public static Object plain(Object v) {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof JSONObject) {
			return toMap((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				l.add(plain(a.opt(i)));
			}
			return l;
		}
		if (v instanceof Number && !(v instanceof Integer)) {
			Number n = (Number) v;
			double d = n.doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE && !(v instanceof Double && String.valueOf(v).contains("."))) {
				return Integer.valueOf((int) d);
			}
			return v;
		}
		return v;
	}

	/** A bean as a row: every public getter (getX / isX) with a JSON-able value. */
	public static JSONObject fromBean(Object bean) {
		JSONObject o = new JSONObject();
		if (bean == null) {
			return o;
		}
		for (Method m : bean.getClass().getMethods()) {
			if (m.getParameterTypes().length != 0 || m.getDeclaringClass() == Object.class
					|| Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			String n = m.getName();
			String prop;
			if (n.startsWith("get") && n.length() > 3) {
				prop = n.substring(3);
			} else if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
				prop = n.substring(2);
			} else {
				continue;
			}
			prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
			try {
				Object v = m.invoke(bean);
				Object j = json(v);
				if (j != null) {
					Data.put(o, prop, j);
				}
			} catch (Exception e) {
				// skip that property
			}
		}
		return o;
	}

	/** A Java value as JSON (null when it has no JSON form, e.g. byte[]). */
	@SuppressWarnings("rawtypes")
	public static Object json(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v;
		}
		if (v instanceof Character) {
			return String.valueOf(v);
		}
		if (v instanceof Date) {
			return Data.format((Date) v);
		}
		if (v instanceof byte[]) {
			return null;
		}
		if (v instanceof Map) {
			JSONObject o = new JSONObject();
			for (Object e : ((Map) v).entrySet()) {
				Map.Entry en = (Map.Entry) e;
				Object j = json(en.getValue());
				if (j != null) {
					Data.put(o, String.valueOf(en.getKey()), j);
				}
			}
			return o;
		}
		if (v instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object e : (Collection) v) {
				a.put(json(e) == null ? JSONObject.NULL : json(e));
			}
			return a;
		}
		if (v.getClass().isArray()) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) {
				Object e = json(java.lang.reflect.Array.get(v, i));
				a.put(e == null ? JSONObject.NULL : e);
			}
			return a;
		}
		if (v.getClass().getName().startsWith("java.")) {
			return String.valueOf(v);
		}
		return fromBean(v);
	}

	/** Shallow HashMap from key, value pairs. */
	public static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return m;
	}
}
