/*
 * 服务器替身 (stand-in server): common base of the service implementations of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: base of the stand-in's service implementations: the data store, the signed-in user of the call
 * being served and the role lookups the services share (students a user may see, classes, subjects).
 */
public abstract class Svc {

	protected final StubServer server;
	protected final Data data;

	protected Svc(StubServer server) {
		this.server = server;
		this.data = server.data();
	}

	/** The userid of the session of this call, or null. */
	protected String myId() {
		return StubServer.currentUserId();
	}

	/** The user row of the session of this call; throws "未登录" without one. */
	protected JSONObject me() {
		String id = myId();
		JSONObject u = id == null ? null : data.one("users", "userid", id);
		if (u == null) {
			throw new IllegalStateException("未登录");
		}
		return u;
	}

	/** The user row of a userid (or user name), or null. */
	protected JSONObject user(String userid) {
		if (userid == null) {
			return null;
		}
		JSONObject u = data.one("users", "userid", userid);
		return u != null ? u : server.sessions().findUser(userid);
	}

	/** The role of a user row: student, parent, teacher or jyj. */
	protected static String role(JSONObject u) {
		return u == null ? "" : u.optString("role", "");
	}

	/** The student row for a student id (ksh = userid or obj.id), or null. */
	protected JSONObject student(String ksh) {
		if (ksh == null) {
			return null;
		}
		for (JSONObject u : data.find("users", "role", "student")) {
			JSONObject o = u.optJSONObject("obj");
			if (ksh.equals(Data.str(u, "userid")) || (o != null && ksh.equals(Data.str(o, "id")))) {
				return u;
			}
		}
		return null;
	}

	/** The class entry (xxh, xdh, njh, bjh) of a student row, or null. */
	protected static JSONObject classOf(JSONObject student) {
		JSONObject o = student == null ? null : student.optJSONObject("obj");
		if (o == null || o.optJSONArray("xsbjList") == null || o.optJSONArray("xsbjList").length() == 0) {
			return null;
		}
		return o.optJSONArray("xsbjList").optJSONObject(0);
	}

	/** Student ids (ksh) in a class; bjh 0 or null = the whole grade. */
	protected List<String> studentsIn(String xxh, Object njh, Object bjh) {
		List<String> l = new ArrayList<String>();
		for (JSONObject u : data.find("users", "role", "student")) {
			JSONObject c = classOf(u);
			if (c == null) {
				continue;
			}
			if (xxh != null && xxh.length() > 0 && !xxh.equals(c.optString("xxh"))) {
				continue;
			}
			if (njh != null && !Data.same(c.opt("njh"), njh)) {
				continue;
			}
			if (bjh != null && !"0".equals(String.valueOf(bjh)) && !Data.same(c.opt("bjh"), bjh)) {
				continue;
			}
			l.add(u.optString("userid"));
		}
		return l;
	}

	/** Students the user may see: a student himself, a parent's children, a teacher's classes, a bureau user all. */
	protected List<String> visibleStudents(JSONObject u) {
		Set<String> s = new LinkedHashSet<String>();
		String r = role(u);
		if ("student".equals(r)) {
			s.add(u.optString("userid"));
		} else if ("parent".equals(r)) {
			s.addAll(Data.strings(u, "children"));
		} else if ("teacher".equals(r)) {
			JSONObject o = u.optJSONObject("obj");
			if (o != null && o.optJSONArray("teachBjList") != null) {
				for (int i = 0; i < o.optJSONArray("teachBjList").length(); i++) {
					JSONObject b = o.optJSONArray("teachBjList").optJSONObject(i);
					s.addAll(studentsIn(u.optString("xxh"), b.opt("njh"), b.opt("bjh")));
				}
			}
		} else if ("jyj".equals(r)) {
			s.addAll(studentsIn(null, null, null));
		}
		return new ArrayList<String>(s);
	}

	/** The subject name of a kmh ("" when unknown). */
	protected String kmName(String kmh) {
		JSONObject k = data.one("subjects", "kmh", kmh);
		return k == null ? "" : k.optString("mc");
	}

	/** The grade name of njh (1-6 小学, 7-9 初一.., 10-12 高一..). */
	protected static String gradeName(int njh) {
		String[] cn = { "一", "二", "三", "四", "五", "六" };
		if (njh >= 1 && njh <= 6) {
			return cn[njh - 1] + "年级";
		}
		if (njh >= 7 && njh <= 9) {
			return "初" + cn[njh - 7];
		}
		if (njh >= 10 && njh <= 12) {
			return "高" + cn[njh - 10];
		}
		return njh + "年级";
	}

	/** Rows sorted by a numeric column (ascending). */
	protected static List<JSONObject> sortBy(List<JSONObject> rows, final String col) {
		List<JSONObject> l = new ArrayList<JSONObject>(rows);
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.optDouble(col, 0), b.optDouble(col, 0));
			}
		});
		return l;
	}

	/** Rows sorted by a text column, newest (largest) first. */
	protected static List<JSONObject> newestFirst(List<JSONObject> rows, final String col) {
		List<JSONObject> l = new ArrayList<JSONObject>(rows);
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(col, "").compareTo(a.optString(col, ""));
			}
		});
		return l;
	}

	/** A bean argument as a JSON row (read through its getters). */
	protected static JSONObject row(Object bean) {
		return Beans.fromBean(bean);
	}

	/** Value of a static constant of a class (e.g. Constants.UTY_XS), or def when absent. */
	protected static Object constant(String className, String field, Object def) {
		try {
			return Class.forName(className, true, Svc.class.getClassLoader()).getField(field).get(null);
		} catch (Throwable e) {
			return def;
		}
	}

	/** Not called by the app: the stand-in does not serve it. */
	protected static UnsupportedOperationException unused(String what) {
		return new UnsupportedOperationException("stubserver: " + what + " is not served (no caller in the app)");
	}
}
