/*
 * 服务器替身 (stand-in server): XsCtjService (wrong-answer book) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the wrong-answer book. Rows of "ctj" (id, ksh, kmh, sth, lylb 1 exam / 2 practice / 3 photo, lyh =
 * exam number or practice record, cwlx, cwjb 1-4, zwzt 0/1, memo, zsdhList, cjsj) are counted, grouped, listed,
 * filed, changed and deleted; a listed wrong answer carries its question, answers and score rates from
 * "questions", "examItems" and "answers".
 */
public class XsCtjServiceImpl extends Svc implements XsCtjService {

	public XsCtjServiceImpl(StubServer server) {
		super(server);
	}

	// ------------------------------------------------------------------------------------------ helpers

	private List<JSONObject> rows(String ksh, String kmh) {
		return data.find("ctj", "ksh", ksh, "kmh", emptyToNull(kmh));
	}

	static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	private static boolean mastered(JSONObject c) {
		return c.optInt("zwzt", 0) == 1;
	}

	private static boolean inMonth(JSONObject c, int year, int month) {
		Date d = Data.date(c.optString("cjsj"));
		if (d == null) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month;
	}

	private static Map<String, Object> counts(Map<String, Object> m, List<JSONObject> rows) {
		int yzw = 0;
		for (JSONObject c : rows) {
			if (mastered(c)) {
				yzw++;
			}
		}
		m.put("num", Integer.valueOf(rows.size()));
		m.put("yzw", Integer.valueOf(yzw));
		return m;
	}

	/** Whether a question type is objective (single / multiple choice, true-false). */
	static boolean objective(int tx) {
		return tx == 10 || tx == 11 || tx == 13;
	}

	/** The share of full marks scored on one exam item by a set of students (0..1). */
	private double rate(Object testh, String kmh, String th, List<String> kshs, double fs) {
		double sum = 0;
		int n = 0;
		for (JSONObject a : data.find("answers", "testh", testh, "kmh", kmh, "th", th)) {
			if (kshs == null || kshs.contains(a.optString("ksh"))) {
				sum += a.optDouble("df", 0);
				n++;
			}
		}
		return n == 0 || fs <= 0 ? 0 : sum / (n * fs);
	}

	/** A wrong-answer row joined with its question, exam, answer and knowledge points: the Ts_Ctj the app shows. */
	JSONObject view(JSONObject c) {
		JSONObject v = Data.copy(c);
		String sth = c.optString("sth");
		JSONObject q = data.one("questions", "sth", sth);
		if (q != null) {
			int tx = q.optInt("tx", 0);
			Data.put(v, "kgt", Integer.valueOf(objective(tx) ? 1 : 0));
			Data.put(v, "bzda", q.optString("da"));
			Data.put(v, "sjtm", q.optString("nr"));
			Data.put(v, "tk_sth", sth);
			Data.put(v, "mfval", String.valueOf(q.opt("fs")));
		} else {
			Data.put(v, "kgt", Integer.valueOf(0));
		}
		if (c.optInt("lylb", 0) == 1) {
			Object testh = c.opt("lyh");
			JSONObject exam = data.one("exams", "testh", testh);
			if (exam != null) {
				Data.put(v, "testmc", exam.optString("mc"));
				Data.put(v, "testjc", exam.optString("testjc"));
			}
			JSONObject item = data.one("examItems", "testh", testh, "kmh", c.optString("kmh"), "sth", sth);
			if (item != null) {
				String th = item.optString("th");
				double fs = item.optDouble("fs", 0);
				Data.put(v, "mfval", String.valueOf(item.opt("fs")));
				JSONObject a = data.one("answers", "testh", testh, "kmh", c.optString("kmh"), "th", th, "ksh",
						c.optString("ksh"));
				if (a != null) {
					if (!v.has("zdda") || v.isNull("zdda")) {
						Data.put(v, "zdda", a.optString("da"));
					}
					Data.put(v, "dfl", Double.valueOf(fs <= 0 ? 0 : a.optDouble("df", 0) / fs));
				}
				JSONObject st = student(c.optString("ksh"));
				JSONObject cls = classOf(st);
				List<String> classmates = cls == null ? null : studentsIn(cls.optString("xxh"), cls.opt("njh"), cls.opt("bjh"));
				List<String> grade = cls == null ? null : studentsIn(cls.optString("xxh"), cls.opt("njh"), null);
				Data.put(v, "bdfl", Double.valueOf(rate(testh, c.optString("kmh"), th, classmates, fs)));
				Data.put(v, "qtdfl", Double.valueOf(rate(testh, c.optString("kmh"), th, grade, fs)));
				Data.put(v, "dtk", "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + c.optString("kmh") + "&ksh="
						+ c.optString("ksh"));
			}
		}
		JSONArray zl = new JSONArray();
		for (String zsdh : Data.strings(c, "zsdhList")) {
			JSONObject z = data.one("zsd", "zsdh", zsdh);
			if (z != null) {
				zl.put(Data.row("zsdh", zsdh, "mc", z.optString("mc"), "tsUrl", z.optString("tsUrl", "")));
			}
		}
		Data.put(v, "zsdList", zl);
		JSONObject lx = data.one("cwlx", "id", c.optString("cwlx"));
		if (lx != null) {
			Data.put(v, "cwlxmc", lx.optString("mc"));
		}
		return v;
	}

	private Ts_Ctj bean(JSONObject c) {
		return Beans.toBean(view(c), Ts_Ctj.class);
	}

	private List<Ts_Ctj> beans(List<JSONObject> rows) {
		List<Ts_Ctj> l = new ArrayList<Ts_Ctj>();
		for (JSONObject c : newestFirst(rows, "cjsj")) {
			l.add(bean(c));
		}
		return l;
	}

	// ------------------------------------------------------------------------------------------ overview

	/** total, yzw (mastered), wzw, ksct (exam), lxct (practice), zpct (photo), xzct (new this month), yzlct (mastered this month). */
	public Map<String, Object> queryCtjStatistics(String ksh, String kmh) throws Exception {
		List<JSONObject> rows = rows(ksh, kmh);
		Calendar now = Calendar.getInstance();
		int yzw = 0, ksct = 0, lxct = 0, zpct = 0, xzct = 0, yzlct = 0;
		for (JSONObject c : rows) {
			if (mastered(c)) {
				yzw++;
			}
			int ly = c.optInt("lylb", 0);
			if (ly == 1) {
				ksct++;
			} else if (ly == 2) {
				lxct++;
			} else if (ly == 3) {
				zpct++;
			}
			if (inMonth(c, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)) {
				xzct++;
				if (mastered(c)) {
					yzlct++;
				}
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", Integer.valueOf(rows.size()));
		m.put("yzw", Integer.valueOf(yzw));
		m.put("wzw", Integer.valueOf(rows.size() - yzw));
		m.put("ksct", Integer.valueOf(ksct));
		m.put("lxct", Integer.valueOf(lxct));
		m.put("zpct", Integer.valueOf(zpct));
		m.put("xzct", Integer.valueOf(xzct));
		m.put("yzlct", Integer.valueOf(yzlct));
		return m;
	}

	/** Exam wrong answers per exam: testh (int), mc, num, yzw. */
	public List<Map<String, Object>> queryCtjNumByTest(String ksh, String kmh, Short xdh) throws Exception {
		Map<String, List<JSONObject>> g = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject c : rows(ksh, kmh)) {
			if (c.optInt("lylb", 0) != 1) {
				continue;
			}
			String k = c.optString("lyh");
			if (!g.containsKey(k)) {
				g.put(k, new ArrayList<JSONObject>());
			}
			g.get(k).add(c);
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<JSONObject>> e : g.entrySet()) {
			JSONObject exam = data.one("exams", "testh", e.getKey());
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("testh", Integer.valueOf(Integer.parseInt(e.getKey().replaceAll("[^0-9]", "0"))));
			m.put("mc", exam == null ? e.getKey() : exam.optString("mc"));
			l.add(counts(m, e.getValue()));
		}
		return l;
	}

	/** Knowledge-point tree (zsdh, mc, num, yzw, children) of the points that have wrong answers. */
	public List<Map<String, Object>> queryCtjNumByZsdTree(String ksh, String kmh) throws Exception {
		return zsdCountTree("", kmh, rows(ksh, kmh));
	}

	private List<Map<String, Object>> zsdCountTree(String parent, String kmh, List<JSONObject> rows) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject z : data.find("zsd", "parent", parent, "kmh", emptyToNull(kmh))) {
			String zsdh = z.optString("zsdh");
			List<JSONObject> in = new ArrayList<JSONObject>();
			for (JSONObject c : rows) {
				for (String h : Data.strings(c, "zsdhList")) {
					if (h.equals(zsdh) || isUnder(h, zsdh)) {
						in.add(c);
						break;
					}
				}
			}
			if (in.isEmpty()) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("zsdh", zsdh);
			m.put("mc", z.optString("mc"));
			counts(m, in);
			m.put("children", zsdCountTree(zsdh, kmh, rows));
			l.add(m);
		}
		return l;
	}

	/** Whether knowledge point h lies below ancestor a. */
	private boolean isUnder(String h, String a) {
		JSONObject z = data.one("zsd", "zsdh", h);
		for (int depth = 0; z != null && depth < 20; depth++) {
			String p = z.optString("parent", "");
			if (p.equals(a)) {
				return true;
			}
			if (p.length() == 0) {
				return false;
			}
			z = data.one("zsd", "zsdh", p);
		}
		return false;
	}

	/** Knowledge points (flat, the points filed on the wrong answers): zsdh, mc, num, yzw. */
	public List<Map<String, Object>> queryCtjNumByZsd(String ksh, String kmh, Short xdh) throws Exception {
		Map<String, List<JSONObject>> g = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject c : rows(ksh, kmh)) {
			for (String h : Data.strings(c, "zsdhList")) {
				if (!g.containsKey(h)) {
					g.put(h, new ArrayList<JSONObject>());
				}
				g.get(h).add(c);
			}
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<JSONObject>> e : g.entrySet()) {
			JSONObject z = data.one("zsd", "zsdh", e.getKey());
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("zsdh", e.getKey());
			m.put("mc", z == null ? e.getKey() : z.optString("mc"));
			l.add(counts(m, e.getValue()));
		}
		return l;
	}

	/** Per error type: id, mc, num, yzw. */
	public List<Map<String, Object>> queryCtjNumByCwlx(String ksh, String kmh, Short xdh) throws Exception {
		Map<String, List<JSONObject>> g = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject c : rows(ksh, kmh)) {
			String k = c.optString("cwlx", "");
			if (k.length() == 0) {
				continue;
			}
			if (!g.containsKey(k)) {
				g.put(k, new ArrayList<JSONObject>());
			}
			g.get(k).add(c);
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<JSONObject>> e : g.entrySet()) {
			JSONObject t = data.one("cwlx", "id", e.getKey());
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", e.getKey());
			m.put("mc", t == null ? e.getKey() : t.optString("mc"));
			l.add(counts(m, e.getValue()));
		}
		return l;
	}

	/** Per error level: cwjb (Short), num, yzw. */
	public List<Map<String, Object>> queryCtjNumByCwjb(String ksh, String kmh, Short xdh) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (int jb = 1; jb <= 4; jb++) {
			List<JSONObject> in = data.find("ctj", "ksh", ksh, "kmh", emptyToNull(kmh), "cwjb", Integer.valueOf(jb));
			if (in.isEmpty()) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("cwjb", Short.valueOf((short) jb));
			l.add(counts(m, in));
		}
		return l;
	}

	/** Per mastery state: zwzt, num. */
	public List<Map<String, Object>> queryCtjNumByZwzt(String ksh, String kmh, Short xdh) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (int zt = 0; zt <= 1; zt++) {
			List<JSONObject> in = data.find("ctj", "ksh", ksh, "kmh", emptyToNull(kmh), "zwzt", Integer.valueOf(zt));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("zwzt", Short.valueOf((short) zt));
			m.put("num", Integer.valueOf(in.size()));
			l.add(m);
		}
		return l;
	}

	/** Number of wrong answers filed in a month. */
	public int queryCtjNumByMonth(String ksh, String kmh, int year, int month) throws Exception {
		int n = 0;
		for (JSONObject c : rows(ksh, kmh)) {
			if (inMonth(c, year, month)) {
				n++;
			}
		}
		return n;
	}

	/** Knowledge points of the wrong answers filed in a month: zsdh, mc, num, yzw. */
	public List<Map<String, Object>> queryZsdCtByMonth(String ksh, String kmh, int year, int month) throws Exception {
		List<Map<String, Object>> all = queryCtjNumByZsd(ksh, kmh, null);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : all) {
			List<JSONObject> in = new ArrayList<JSONObject>();
			for (JSONObject c : rows(ksh, kmh)) {
				if (inMonth(c, year, month) && Data.strings(c, "zsdhList").contains(m.get("zsdh"))) {
					in.add(c);
				}
			}
			if (!in.isEmpty()) {
				l.add(counts(m, in));
			}
		}
		return l;
	}

	// ------------------------------------------------------------------------------------------ lists

	/** Wrong answers filtered by source type, exam, error type, mastery, level and knowledge point (null = any). */
	public List<Ts_Ctj> queryCtjList(String ksh, String kmh, Short xdh, Short lylb, String testh, String cwlx,
			Short zt, Short cwjb, String zsdh, String sth) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : data.find("ctj", "ksh", ksh, "kmh", emptyToNull(kmh), "lylb", lylb, "lyh", emptyToNull(testh),
				"cwlx", emptyToNull(cwlx), "zwzt", zt, "cwjb", cwjb, "sth", emptyToNull(sth))) {
			if (zsdh != null && zsdh.length() > 0) {
				boolean hit = false;
				for (String h : Data.strings(c, "zsdhList")) {
					hit |= h.equals(zsdh) || isUnder(h, zsdh);
				}
				if (!hit) {
					continue;
				}
			}
			l.add(c);
		}
		return beans(l);
	}

	/** The wrong answer again with its score rates (student, class, grade). */
	public Ts_Ctj queryCtjDfl(Ts_Ctj ctj) throws Exception {
		JSONObject r = row(ctj);
		JSONObject c = data.one("ctj", "id", Data.str(r, "id"));
		return bean(c != null ? c : r);
	}

	/**
	 * Wrong answers for review (错题排序) of a student (or of the students a teacher / parent id may see), one exam
	 * or all; px 0 = questions missed most often first, else newest first.
	 */
	public List<Ts_Ctj> queryCtj_Xtpx(String id, String kmh, short xdh, short zwzt, short px, String testh)
			throws Exception {
		final Map<String, Integer> times = new java.util.HashMap<String, Integer>();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : data.find("ctj", "kmh", emptyToNull(kmh), "zwzt", Short.valueOf(zwzt), "lyh", emptyToNull(testh))) {
			if (id == null || id.equals(c.optString("ksh")) || visibleOf(id).contains(c.optString("ksh"))) {
				l.add(c);
				String k = c.optString("sth");
				times.put(k, Integer.valueOf(times.containsKey(k) ? times.get(k).intValue() + 1 : 1));
			}
		}
		List<Ts_Ctj> r = beans(l);
		if (px == 0) {
			final List<JSONObject> sorted = newestFirst(l, "cjsj");
			java.util.Collections.sort(sorted, new java.util.Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return times.get(b.optString("sth")).intValue() - times.get(a.optString("sth")).intValue();
				}
			});
			r = new ArrayList<Ts_Ctj>();
			for (JSONObject c : sorted) {
				r.add(bean(c));
			}
		}
		return r;
	}

	private List<String> visibleOf(String userid) {
		JSONObject u = user(userid);
		return u == null ? new ArrayList<String>() : visibleStudents(u);
	}

	/** Wrong answers of a student in a subject on one knowledge point (or below it). */
	public List<Ts_Ctj> queryCtj_zsdxt(String kmh, String ksh, short xdh, String zsdh) throws Exception {
		return queryCtjList(ksh, kmh, null, null, null, null, null, null, zsdh, null);
	}

	// ------------------------------------------------------------------------------------------ changes

	/**
	 * Files or changes a wrong answer: with a known id the level, type, memo, mastery and knowledge points are
	 * changed; without one a new wrong answer is filed (a photographed one keeps its picture). Answers 1.
	 */
	public Integer doSaveCtzp(Ts_Ctj ctj) throws Exception {
		JSONObject r = row(ctj);
		String id = Data.str(r, "id");
		JSONObject c = id == null ? null : data.one("ctj", "id", id);
		if (c == null) {
			c = new JSONObject();
			for (String k : new String[] { "ksh", "kmh", "sth", "lylb", "lyh", "cwlx", "cwjb", "zwzt", "memo", "sjtm" }) {
				if (r.has(k)) {
					Data.put(c, k, r.opt(k));
				}
			}
			if (Data.str(c, "ksh") == null) {
				Data.put(c, "ksh", myKsh());
			}
			if (!c.has("zwzt")) {
				Data.put(c, "zwzt", Integer.valueOf(0));
			}
			if (!c.has("cwjb")) {
				Data.put(c, "cwjb", Integer.valueOf(2));
			}
			Data.put(c, "cjsj", Data.now());
			data.insert("ctj", c);
			byte[] pic = ctj == null ? null : picture(ctj);
			if (pic != null && pic.length > 0) {
				Data.put(c, "dtk", server.publish("ctzp-" + c.optString("id") + ".jpg", "image/jpeg", pic));
			}
		} else {
			for (String k : new String[] { "cwlx", "cwjb", "zwzt", "memo" }) {
				if (r.has(k) && !r.isNull(k)) {
					Data.put(c, k, r.opt(k));
				}
			}
		}
		JSONArray zs = r.optJSONArray("zsdhList");
		if (zs == null && ctj != null && field(ctj, "zsdhList") instanceof List) {
			zs = new JSONArray();
			for (Object h : (List<?>) field(ctj, "zsdhList")) {
				if (h != null && String.valueOf(h).length() > 0) {
					zs.put(String.valueOf(h));
				}
			}
		}
		if ((zs == null || zs.length() == 0) && r.optJSONArray("zsdList") != null) {
			zs = new JSONArray();
			for (int i = 0; i < r.optJSONArray("zsdList").length(); i++) {
				zs.put(r.optJSONArray("zsdList").optJSONObject(i).optString("zsdh"));
			}
		}
		if (zs != null && zs.length() > 0) {
			Data.put(c, "zsdhList", zs);
		}
		return Integer.valueOf(1);
	}

	private static byte[] picture(Object ctj) {
		Object v = field(ctj, "dtkPic");
		return v instanceof byte[] ? (byte[]) v : null;
	}

	/** A bean field the app sets without a getter (dtkPic, zsdhList), read from the sent object itself. */
	private static Object field(Object bean, String name) {
		try {
			java.lang.reflect.Field f = bean.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(bean);
		} catch (Exception e) {
			return null;
		}
	}

	private String myKsh() {
		return myId();
	}

	/** Deletes one wrong answer; answers the number deleted (1 = done). */
	public int deleteCtj(String id) throws Exception {
		return data.delete("ctj", "id", id);
	}

	/** Marks each given wrong answer with its zwzt; answers how many were changed. */
	public int doBjCtzwzt(List<Ts_Ctj> list) throws Exception {
		int n = 0;
		for (Ts_Ctj t : list) {
			JSONObject r = row(t);
			JSONObject c = data.one("ctj", "id", Data.str(r, "id"));
			if (c != null) {
				Data.put(c, "zwzt", r.has("zwzt") && !r.isNull("zwzt") ? r.opt("zwzt") : Integer.valueOf(1));
				n++;
			}
		}
		return n;
	}

	/**
	 * Files the exam questions a student lost marks on (df &lt; full marks) that are not in his book yet.
	 */
	public void checkGenCtjAndRet(String ksh, String kmh, short xdh, String testh) throws Exception {
		genCtj(ksh, kmh, testh);
	}

	/** Files the missed exam questions (of one exam, or all when testh is null); answers the number filed. */
	int genCtj(String ksh, String kmh, String testh) {
		int n = 0;
		for (JSONObject a : data.find("answers", "ksh", ksh, "kmh", emptyToNull(kmh), "testh", emptyToNull(testh))) {
			JSONObject item = data.one("examItems", "testh", a.opt("testh"), "kmh", a.optString("kmh"), "th", a.optString("th"));
			if (item == null || a.optDouble("df", 0) >= item.optDouble("fs", 0)) {
				continue;
			}
			String sth = item.optString("sth");
			if (data.one("ctj", "ksh", ksh, "sth", sth, "lylb", Integer.valueOf(1), "lyh", String.valueOf(a.opt("testh"))) != null) {
				continue;
			}
			JSONObject c = Data.row("ksh", ksh, "kmh", a.optString("kmh"), "sth", sth, "lylb", Integer.valueOf(1), "lyh",
					String.valueOf(a.opt("testh")), "cwlx", "", "cwjb", Integer.valueOf(a.optDouble("df", 0) == 0 ? 4 : 2),
					"zwzt", Integer.valueOf(0), "memo", "", "cjsj", Data.now());
			JSONArray zs = new JSONArray();
			if (item.optString("zsdh", "").length() > 0) {
				zs.put(item.optString("zsdh"));
			}
			Data.put(c, "zsdhList", zs);
			data.insert("ctj", c);
			n++;
		}
		return n;
	}

	// ------------------------------------------------------------------------------------------ practice

	/** The wrong answer of a practice question (filed or, if not yet filed, built from the practice record). */
	public Ts_Ctj getLxCj(String ksh, String lxjcjh, String sth) throws Exception {
		JSONObject c = data.one("ctj", "ksh", ksh, "lyh", lxjcjh, "sth", sth);
		if (c != null) {
			return bean(c);
		}
		JSONObject q = data.one("questions", "sth", sth);
		JSONObject mx = data.one("lxjMx", "lxjcjh", lxjcjh, "sth", sth);
		JSONObject r = Data.row("ksh", ksh, "sth", sth, "lyh", lxjcjh, "lylb", Integer.valueOf(2), "kmh",
				q == null ? null : q.optString("kmh"), "cwjb", Integer.valueOf(4), "zwzt", Integer.valueOf(0), "zdda",
				mx == null ? "" : mx.optString("da"));
		return Beans.toBean(view(r), Ts_Ctj.class);
	}

	/** Files (or updates) a practice wrong answer; answers its id. */
	public String saveLxCt(Ts_Ctj ctj) throws Exception {
		JSONObject r = row(ctj);
		JSONObject c = null;
		if (Data.str(r, "id") != null) {
			c = data.one("ctj", "id", Data.str(r, "id"));
		}
		if (c == null) {
			c = data.one("ctj", "ksh", Data.str(r, "ksh"), "lyh", Data.str(r, "lyh"), "sth", Data.str(r, "sth"));
		}
		if (c == null) {
			Data.put(r, "id", null);
			doSaveCtzp(Beans.toBean(r, Ts_Ctj.class));
			c = data.one("ctj", "ksh", Data.str(r, "ksh") == null ? myKsh() : Data.str(r, "ksh"), "lyh", Data.str(r, "lyh"), "sth",
					Data.str(r, "sth"));
		} else {
			doSaveCtzp(Beans.toBean(Data.put(r, "id", c.optString("id")), Ts_Ctj.class));
		}
		return c == null ? null : c.optString("id");
	}

	/** Files the wrong answers of a practice test (skipping those already filed). */
	public void batchSaveLxCt(List<Ts_Ctj> list) throws Exception {
		int n = 0;
		for (Ts_Ctj t : list) {
			JSONObject r = row(t);
			String ksh = Data.str(r, "ksh") == null ? myKsh() : Data.str(r, "ksh");
			if (data.one("ctj", "ksh", ksh, "lyh", Data.str(r, "lyh"), "sth", Data.str(r, "sth")) != null) {
				continue;
			}
			Data.put(r, "id", null);
			Data.put(r, "ksh", ksh);
			if (!r.has("lylb") || r.optInt("lylb") == 0) {
				Data.put(r, "lylb", Integer.valueOf(2));
			}
			doSaveCtzp(Beans.toBean(r, Ts_Ctj.class));
			n++;
		}
	}

	// ------------------------------------------------------------------------------------------ photos, export

	/** Photographed wrong answers of a student: total, jtxz (today), kms [{kmh, mc, num}]. */
	public Map<String, Object> queryZpStatistics(String ksh) throws Exception {
		List<JSONObject> rows = data.find("ctj", "ksh", ksh, "lylb", Integer.valueOf(3));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int jt = 0;
		Map<String, Integer> per = new LinkedHashMap<String, Integer>();
		for (JSONObject c : rows) {
			if (c.optString("cjsj").startsWith(today)) {
				jt++;
			}
			String k = c.optString("kmh");
			per.put(k, Integer.valueOf(per.containsKey(k) ? per.get(k).intValue() + 1 : 1));
		}
		List<Map<String, Object>> kms = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : per.entrySet()) {
			kms.add(Beans.map("kmh", e.getKey(), "mc", kmName(e.getKey()), "num", e.getValue()));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", Integer.valueOf(rows.size()));
		m.put("jtxz", Integer.valueOf(jt));
		m.put("kms", kms);
		return m;
	}

	/** Writes the wrong answers of a subject filed from day start to day end (inclusive) into an HTML page; answers its path. */
	public String exportCtj(String ksh, String kmh, Timestamp start, Timestamp end) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>错题本导出</title></head><body>");
		sb.append("<h3>错题本导出 ").append(kmName(kmh)).append("</h3><ol>");
		int n = 0;
		for (JSONObject c : newestFirst(rows(ksh, kmh), "cjsj")) {
			Date d = Data.date(c.optString("cjsj"));
			// the dates come from a day picker: the end day counts whole
			if (d == null || (start != null && d.before(start)) || (end != null && !d.before(new Date(end.getTime() + 86400000L)))) {
				continue;
			}
			JSONObject v = view(c);
			sb.append("<li><div>").append(v.optString("sjtm", c.optString("sth"))).append("</div>");
			sb.append("<div>正确答案：").append(v.optString("bzda", "")).append("</div>");
			sb.append("<div>备注：").append(c.optString("memo", "")).append("</div></li>");
			n++;
		}
		sb.append("</ol><p>共 ").append(n).append(" 道</p></body></html>");
		return server.publish("ctj-" + ksh + "-" + kmh + ".html", "text/html; charset=UTF-8", sb.toString().getBytes("UTF-8"));
	}

	// ------------------------------------------------------------------------------------------ types, sources, tree

	/** Error types: the common ones, the subject's and the student's own. */
	public List<Ts_Cwlx> queryCwlx(String kmh, String ksh) throws Exception {
		List<Ts_Cwlx> l = new ArrayList<Ts_Cwlx>();
		for (JSONObject t : data.all("cwlx")) {
			String k = t.optString("kmh", "");
			String owner = t.optString("ksh", "");
			if ((k.length() == 0 || k.equals(kmh)) && (owner.length() == 0 || owner.equals(ksh))) {
				l.add(Beans.toBean(t, Ts_Cwlx.class));
			}
		}
		return l;
	}

	/** Adds a student's own error type. */
	public void doAddCwlx(String kmh, String ksh, String mc) throws Exception {
		if (mc == null || mc.trim().length() == 0) {
			throw new IllegalArgumentException("名称不能为空");
		}
		data.insert("cwlx", Data.row("mc", mc.trim(), "kmh", kmh, "ksh", ksh, "cjsj", Data.now()));
	}

	/** Deletes a student's own error type (the common ones stay: 0); answers the number deleted. */
	public int deleteCwlx(String id) throws Exception {
		JSONObject t = data.one("cwlx", "id", id);
		if (t == null || t.optString("ksh", "").length() == 0) {
			return 0;
		}
		return data.delete("cwlx", "id", id);
	}

	/** The wrong-answer sources: the standard ones (no ksh) and the student's own. */
	public List<Ts_Ctly> queryCtly(String ksh) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : data.all("ctly")) {
			String owner = r.optString("ksh", "");
			if (owner.length() == 0 || owner.equals(ksh)) {
				l.add(r);
			}
		}
		return Beans.toBeans(l, Ts_Ctly.class);
	}

	/** Adds a wrong-answer source. */
	public void doAddCtly(String ksh, String mc) throws Exception {
		if (mc == null || mc.trim().length() == 0) {
			throw new IllegalArgumentException("名称不能为空");
		}
		data.insert("ctly", Data.row("ksh", ksh, "mc", mc.trim(), "cjsj", Data.now()));
	}

	/** Deletes a wrong-answer source; answers the number deleted. */
	public int deleteCtly(String id) throws Exception {
		return data.delete("ctly", "id", id);
	}

	/** The knowledge-point tree of a subject (zsdh, mc, tsUrl, children) for filing a photographed question. */
	public List<Map<String, Object>> getZsdTree(String ksh, String kmh) throws Exception {
		return zsdTree("", kmh);
	}

	private List<Map<String, Object>> zsdTree(String parent, String kmh) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject z : data.find("zsd", "parent", parent, "kmh", emptyToNull(kmh))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("zsdh", z.optString("zsdh"));
			m.put("mc", z.optString("mc"));
			m.put("tsUrl", z.optString("tsUrl", ""));
			m.put("children", zsdTree(z.optString("zsdh"), kmh));
			l.add(m);
		}
		return l;
	}

	/** Micro-lessons (rows of "weike": zsdh, mc, downloadUrl) on the knowledge points of a question. */
	public List<Map<String, Object>> getZsdWkBySt(String sth) throws Exception {
		List<String> zsdhs = new ArrayList<String>();
		JSONObject q = data.one("questions", "sth", sth);
		if (q != null && q.optString("zsdh", "").length() > 0) {
			zsdhs.add(q.optString("zsdh"));
		}
		for (JSONObject c : data.find("ctj", "sth", sth)) {
			zsdhs.addAll(Data.strings(c, "zsdhList"));
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject w : data.all("weike")) {
			if (zsdhs.contains(w.optString("zsdh"))) {
				Map<String, Object> m = Beans.toMap(w);
				m.put("url", w.optString("downloadUrl"));
				l.add(m);
			}
		}
		return l;
	}

	/**
	 * Knowledge-point statistics of the wrong answers of the students ksh may see (a student: his own) in a
	 * subject: keyid (zsdh), keyjc (name), kmh, xdh, xts (number of wrong answers), dfl (mastered share).
	 */
	public List<Ts_Ctzsd> queryCtj_Zsdtj(String kmh, String ksh, short xdh, short zwzt, short lylb) throws Exception {
		List<String> kshs = new ArrayList<String>();
		JSONObject u = user(ksh);
		if (u != null && !"student".equals(role(u))) {
			kshs.addAll(visibleStudents(u));
		} else {
			kshs.add(ksh);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String k : kshs) {
			for (JSONObject c : rows(k, kmh)) {
				if (c.optInt("zwzt") == zwzt && (lylb == 0 || c.optInt("lylb") == lylb)) {
					rows.add(c);
				}
			}
		}
		Map<String, List<JSONObject>> g = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject c : rows) {
			for (String h : Data.strings(c, "zsdhList")) {
				if (!g.containsKey(h)) {
					g.put(h, new ArrayList<JSONObject>());
				}
				g.get(h).add(c);
			}
		}
		List<Ts_Ctzsd> l = new ArrayList<Ts_Ctzsd>();
		for (Map.Entry<String, List<JSONObject>> e : g.entrySet()) {
			JSONObject z = data.one("zsd", "zsdh", e.getKey());
			int yzw = 0;
			for (JSONObject c : e.getValue()) {
				if (mastered(c)) {
					yzw++;
				}
			}
			l.add(Beans.toBean(Data.row("keyid", e.getKey(), "keyjc", z == null ? e.getKey() : z.optString("mc"), "kmh", kmh,
					"xdh", Short.valueOf(xdh), "xts", Integer.valueOf(e.getValue().size()), "dfl",
					Double.valueOf((double) yzw / e.getValue().size())), Ts_Ctzsd.class));
		}
		return l;
	}
}
