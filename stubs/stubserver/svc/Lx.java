/*
 * 服务器替身 (stand-in server): practice records shared by the practice services of the stand-in for the app's server.
 */
package stubserver.svc;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: practice records. A record ("lxj": lxjcjh, sjId, userid, module, pk, kssj, jssj, tjzt) holds the
 * answers of one sitting of a paper ("lxjMx": lxjcjh, sth, da, df, pgfs, fileType, wjUrl); a paper ("papers":
 * sjId, mc, timeSpan, items [sth, tx, fs, kgtda, sfzmt]) lists its questions.
 */
class Lx extends Svc {

	Lx(StubServer server) {
		super(server);
	}

	/** The record lxjcjh, or the caller's open record of the paper (module, pk), created when there is none. */
	JSONObject record(String sjId, String lxjcjh, Object module, String pk) {
		JSONObject r = lxjcjh == null || lxjcjh.length() == 0 ? null : data.one("lxj", "lxjcjh", lxjcjh);
		if (r != null) {
			return r;
		}
		String me = myId();
		if (sjId == null || sjId.length() == 0) {
			JSONObject x = pk == null ? null : data.one("xxb", "id", pk);
			sjId = x == null ? null : x.optString("sjId");
		}
		if (sjId == null || data.one("papers", "sjId", sjId) == null) {
			throw new IllegalArgumentException("试卷不存在");
		}
		for (JSONObject o : data.find("lxj", "sjId", sjId, "userid", me, "pk", pk)) {
			if (!o.optBoolean("tjzt", false)) {
				return o;
			}
		}
		r = Data.row("sjId", sjId, "userid", me, "module", module, "pk", pk, "kssj", Data.now(), "tjzt", Boolean.FALSE);
		data.insert("lxj", r);
		Data.put(r, "lxjcjh", "LX" + r.optString("id"));
		return r;
	}

	/** The paper with the answers of a record: lxjcjh, mc, timeSpan, stList (one Map per question). */
	Map<String, Object> paper(JSONObject rec) {
		JSONObject p = data.one("papers", "sjId", rec.optString("sjId"));
		String lxjcjh = rec.optString("lxjcjh");
		List<Map<String, Object>> st = new ArrayList<Map<String, Object>>();
		JSONArray items = p == null ? new JSONArray() : p.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject it = items.optJSONObject(i);
			String sth = it.optString("sth");
			JSONObject q = data.one("questions", "sth", sth);
			int tx = it.optInt("tx", q == null ? 0 : q.optInt("tx"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("sth", sth);
			m.put("th", Integer.valueOf(i + 1));
			m.put("tx", Short.valueOf((short) tx));
			m.put("fs", Double.valueOf(it.optDouble("fs", q == null ? 0 : q.optDouble("fs", 0))));
			m.put("kgtda", it.optString("kgtda", q == null ? "" : q.optString("kgtda")));
			m.put("sfzmt", Short.valueOf((short) it.optInt("sfzmt", 0)));
			m.put("kgtkxs", Short.valueOf((short) (tx == 13 ? 2 : 4)));
			m.put("mtsth", it.optString("mtsth", ""));
			JSONObject mx = data.one("lxjMx", "lxjcjh", lxjcjh, "sth", sth);
			if (mx != null) {
				m.put("zdda", mx.optString("da", ""));
				m.put("da", mx.optString("da", ""));
				m.put("df", Double.valueOf(mx.optDouble("df", 0)));
				m.put("pgfs", Short.valueOf((short) mx.optInt("pgfs", 0)));
				m.put("wjUrl", Data.str(mx, "wjUrl"));
				m.put("wjlj", Data.str(mx, "wjlj"));
				m.put("gfd", Double.valueOf(mx.optDouble("df", 0)));
			} else {
				m.put("zdda", null);
				m.put("da", null);
				m.put("df", Double.valueOf(0));
				m.put("pgfs", Short.valueOf((short) 0));
			}
			stats(m, sth, (Double) m.get("fs"));
			st.add(m);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("lxjcjh", lxjcjh);
		r.put("mc", p == null ? "" : p.optString("mc"));
		r.put("timeSpan", timeSpan(rec, p));
		r.put("stList", st);
		return r;
	}

	/** Answers of everybody on a question: dtcs (times answered), zql (% right), zjzccs (most common wrong answer). */
	private void stats(Map<String, Object> m, String sth, double fs) {
		int n = 0, right = 0;
		Map<String, Integer> wrong = new HashMap<String, Integer>();
		for (JSONObject mx : data.find("lxjMx", "sth", sth)) {
			n++;
			if (fs > 0 && mx.optDouble("df", 0) >= fs) {
				right++;
			} else {
				String da = mx.optString("da", "");
				wrong.put(da, Integer.valueOf(wrong.containsKey(da) ? wrong.get(da).intValue() + 1 : 1));
			}
		}
		String most = "";
		int best = 0;
		for (Map.Entry<String, Integer> e : wrong.entrySet()) {
			if (e.getValue().intValue() > best) {
				best = e.getValue().intValue();
				most = e.getKey();
			}
		}
		m.put("dtcs", Integer.valueOf(n));
		m.put("zql", Integer.valueOf(n == 0 ? 0 : Math.round(right * 100f / n)));
		m.put("zjzccs", most);
	}

	/** The time limit of an open paper ("H:M:S" or ""), or the time a submitted record took. */
	private static String timeSpan(JSONObject rec, JSONObject p) {
		if (rec.optBoolean("tjzt", false)) {
			java.util.Date a = Data.date(rec.optString("kssj"));
			java.util.Date b = Data.date(rec.optString("jssj"));
			if (a != null && b != null) {
				long s = Math.max(0, (b.getTime() - a.getTime()) / 1000);
				return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
			}
		}
		return p == null ? "" : p.optString("timeSpan", "");
	}

	/** Stores (replaces) the answer to one question of a record. */
	void saveAnswer(String lxjcjh, String sth, String da, double df, short pgfs, Short fileType, String path, byte[] file) {
		JSONObject rec = data.one("lxj", "lxjcjh", lxjcjh);
		if (rec == null) {
			throw new IllegalArgumentException("练习记录不存在");
		}
		if (rec.optBoolean("tjzt", false)) {
			throw new IllegalStateException("已交卷，不能再作答");
		}
		data.delete("lxjMx", "lxjcjh", lxjcjh, "sth", sth);
		JSONObject mx = Data.row("lxjcjh", lxjcjh, "sth", sth, "da", da, "df", Double.valueOf(df), "pgfs",
				Integer.valueOf(pgfs), "fileType", fileType == null ? Integer.valueOf(0) : Integer.valueOf(fileType.intValue()));
		if (file != null && file.length > 0) {
			String name = path == null ? "answer" : path.replaceAll(".*[/\\\\]", "");
			boolean voice = fileType != null && fileType.intValue() == 2;
			Data.put(mx, "wjUrl", server.publish(name, voice ? "audio/amr" : "image/jpeg", file));
			Data.put(mx, "wjlj", path);
		}
		data.insert("lxjMx", mx);
	}

	/** Drops all answers of a record before a new submission; a submitted record is open again (studied anew). */
	void clear(String lxjcjh) {
		data.delete("lxjMx", "lxjcjh", lxjcjh);
		JSONObject rec = data.one("lxj", "lxjcjh", lxjcjh);
		if (rec != null) {
			Data.put(rec, "tjzt", Boolean.FALSE);
		}
	}

	/** Hand-grades one answer; answers 1, or 0 when the answer is unknown. */
	int grade(String lxjcjh, String sth, double df, short pgfs) {
		JSONObject mx = data.one("lxjMx", "lxjcjh", lxjcjh, "sth", sth);
		if (mx == null) {
			return 0;
		}
		Data.put(mx, "df", Double.valueOf(df));
		Data.put(mx, "pgfs", Integer.valueOf(pgfs));
		return 1;
	}

	/** Closes a record; for a package test (pk = package id) the enrolment shows the report from then on. */
	void submit(String lxjcjh, Timestamp start, Timestamp end) {
		JSONObject rec = data.one("lxj", "lxjcjh", lxjcjh);
		if (rec == null) {
			throw new IllegalArgumentException("练习记录不存在");
		}
		Data.put(rec, "tjzt", Boolean.TRUE);
		if (start != null) {
			Data.put(rec, "kssj", Data.format(start));
		}
		Data.put(rec, "jssj", Data.format(end != null ? end : new java.util.Date()));
		String pk = Data.str(rec, "pk");
		if (pk != null) {
			JSONObject xs = data.one("xxbXs", "xxbId", pk, "ksh", rec.optString("userid"));
			if (xs != null) {
				Data.put(xs, "sjzt", Integer.valueOf(1));
				Data.put(xs, "lxjcjh", lxjcjh);
			}
		}
	}
}
