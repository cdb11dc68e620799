/*
 * 服务器替身 (stand-in server): XscxService (a student's exam results) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmTx;
import com.dortavo.znfx.xscx.shared.model.DataKmTz;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.pub.ListWrap;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: a student's results computed from the exam data (see {@link Scores}): per subject (score, class
 * and grade averages and maxima, score rates, percentiles, change since the last exam), per question, question
 * type, knowledge point and knowledge block, and across exams. Rates are shares 0..1; 掌握情况 from the rate.
 */
public class XscxServiceImpl extends Svc implements XscxService {

	private final Scores sc;

	public XscxServiceImpl(StubServer server) {
		super(server);
		this.sc = new Scores(server);
	}

	/** Comment templates by number ("commentTemplates": {"1": [...], ...}, ${km} / ${zsd} placeholders). */
	public Map<Integer, String[]> getAllCommentTemplates() throws Exception {
		Map<Integer, String[]> m = new LinkedHashMap<Integer, String[]>();
		JSONObject t = data.root().optJSONObject("commentTemplates");
		if (t != null) {
			Iterator<String> it = t.keys();
			while (it.hasNext()) {
				String k = it.next();
				List<String> l = Data.strings(t, k);
				m.put(Integer.valueOf(k), l.toArray(new String[l.size()]));
			}
		}
		return m;
	}

	/** Base address of the marking server (answer-sheet images under /res.do): this server's app URL. */
	public String getPjmarkUrl() throws Exception {
		return server.getAppUrl();
	}

	/** The last n exams of the student's grade: testh, testmc, kszt (1 sat, 0 absent). */
	public List<Vxsks> getXsks_size(String ksh, int n) throws Exception {
		Object[] g = sc.group(ksh);
		List<Vxsks> l = new ArrayList<Vxsks>();
		for (JSONObject e : sc.examsOfGrade((String) g[0], g[1])) {
			if (l.size() >= n) {
				break;
			}
			boolean sat = !data.find("answers", "testh", e.opt("testh"), "ksh", ksh).isEmpty();
			l.add(Beans.toBean(Data.row("testh", e.opt("testh"), "testmc", e.optString("mc"), "kszt",
					Integer.valueOf(sat ? 1 : 0)), Vxsks.class));
		}
		return l;
	}

	/** A student's result in one subject ("00" = total). */
	JSONObject kmzf(Object testh, String ksh, String kmh) {
		Object[] g = sc.group(ksh);
		Double mine = sc.score(testh, kmh, ksh);
		double mf = sc.full(testh, kmh);
		Map<String, Double> cls = sc.scores(testh, kmh, studentsIn((String) g[0], g[1], g[2]));
		Map<String, Double> grade = sc.scores(testh, kmh, studentsIn((String) g[0], g[1], null));
		Map<String, Double> all = sc.scores(testh, kmh, studentsIn(null, null, null));
		double cj = mine == null ? 0 : mine.doubleValue();
		JSONObject r = Data.row("testh", testh, "ksh", ksh, "kmh", kmh, "mc", Scores.TOTAL.equals(kmh) ? "总分" : kmName(kmh),
				"cj", mine == null ? null : Scores.num(cj), "mf", Scores.num(mf),
				"bpjf", Scores.num(Scores.avg(cls)), "xpjf", Scores.num(Scores.avg(grade)), "spjf", Scores.num(Scores.avg(all)),
				"bzgf", Scores.num(Scores.max(cls)), "xzgf", Scores.num(Scores.max(grade)),
				"grdfl", rate(cj, mf), "bdfl", rate(Scores.avg(cls), mf), "xdfl", rate(Scores.avg(grade), mf),
				"sdfl", rate(Scores.avg(all), mf),
				"bbfw", Double.valueOf(mine == null ? 0 : Scores.beat(cls, cj)),
				"xbfw", Double.valueOf(mine == null ? 0 : Scores.beat(grade, cj)),
				"dtkZt", Integer.valueOf(mine == null || Scores.TOTAL.equals(kmh) ? 0 : 1),
				"dajxZt", Integer.valueOf(mine == null || Scores.TOTAL.equals(kmh) ? 0 : 1),
				"dtkface", Integer.valueOf(mine == null || Scores.TOTAL.equals(kmh) ? 0 : 1));
		Data.put(r, "scjtb", Double.valueOf(change(testh, ksh, kmh, mine == null ? 0 : Scores.beat(grade, cj))));
		return r;
	}

	private static String rate(double v, double mf) {
		return mf <= 0 ? "0" : Scores.num(v / mf);
	}

	/** Change of the grade percentile since the student's previous exam with that subject (0 when none). */
	private double change(Object testh, String ksh, String kmh, double now) {
		List<JSONObject> exams = sc.examsOf(ksh);
		boolean after = false;
		for (JSONObject e : exams) {
			if (after && sc.score(e.opt("testh"), kmh, ksh) != null) {
				Object[] g = sc.group(ksh);
				Map<String, Double> grade = sc.scores(e.opt("testh"), kmh, studentsIn((String) g[0], g[1], null));
				return now - Scores.beat(grade, sc.score(e.opt("testh"), kmh, ksh).doubleValue());
			}
			if (Data.same(e.opt("testh"), testh)) {
				after = true;
			}
		}
		return 0;
	}

	public List<DataKmZf> queryKs_M(int testh, String ksh) throws Exception {
		return queryKs_M(testh, ksh, null);
	}

	/** The total ("00") and every subject of an exam for a student. */
	public List<DataKmZf> queryKs_M(int testh, String ksh, Short kszt) throws Exception {
		List<DataKmZf> l = new ArrayList<DataKmZf>();
		Integer t = Integer.valueOf(testh);
		if (sc.score(t, Scores.TOTAL, ksh) == null) {
			return l;
		}
		l.add(Beans.toBean(kmzf(t, ksh, Scores.TOTAL), DataKmZf.class));
		for (String k : sc.kms(t)) {
			if (sc.score(t, k, ksh) != null) {
				l.add(Beans.toBean(kmzf(t, ksh, k), DataKmZf.class));
			}
		}
		return l;
	}

	public DataKmZf queryKmcj(int testh, String ksh, String kmh) throws Exception {
		return Beans.toBean(kmzf(Integer.valueOf(testh), ksh, kmh), DataKmZf.class);
	}

	/** The subject results of every exam the student sat, newest first (the screen walks it back to draw oldest to newest). */
	public List<DataKmZf> queryKmlcmx(String ksh, String kmh) throws Exception {
		List<DataKmZf> l = new ArrayList<DataKmZf>();
		List<JSONObject> exams = sc.examsOf(ksh);
		for (int i = 0; i < exams.size(); i++) {
			Object t = exams.get(i).opt("testh");
			if (sc.score(t, kmh, ksh) != null) {
				JSONObject r = kmzf(t, ksh, kmh);
				Data.put(r, "testmc", exams.get(i).optString("mc"));
				l.add(Beans.toBean(r, DataKmZf.class));
			}
		}
		return l;
	}

	// ------------------------------------------------------------------------------------------ questions

	/** One row per question: numbers, full mark, own / class / grade score and rates, the student's answer (kgda on objective questions), knowledge points. */
	List<JSONObject> questionRows(Object testh, String kmh, String ksh) {
		Object[] g = sc.group(ksh);
		List<String> cls = studentsIn((String) g[0], g[1], g[2]);
		List<String> grade = studentsIn((String) g[0], g[1], null);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject it : sc.items(testh, kmh)) {
			String th = it.optString("th");
			double fs = it.optDouble("fs", 0);
			Double mine = sc.itemScore(testh, kmh, th, ksh);
			JSONObject a = data.one("answers", "testh", testh, "kmh", kmh, "th", th, "ksh", ksh);
			JSONObject q = data.one("questions", "sth", it.optString("sth"));
			JSONObject tx = data.one("questionTypes", "tx", it.opt("tx"));
			double cj = mine == null ? 0 : mine.doubleValue();
			double bpj = sc.itemAvg(testh, kmh, th, cls), xpj = sc.itemAvg(testh, kmh, th, grade);
			JSONArray zl = new JSONArray(), zh = new JSONArray(), zj = new JSONArray();
			JSONObject z = data.one("zsd", "zsdh", it.optString("zsdh"));
			if (z != null) {
				zl.put(Data.row("zsdh", z.optString("zsdh"), "mc", z.optString("mc"), "tsUrl", z.optString("tsUrl", "")));
				zh.put(z.optString("zsdh"));
				zj.put(z.optString("mc"));
			}
			l.add(Data.row("testh", testh, "kmh", kmh, "ksh", ksh, "sth", it.optString("sth"), "dth", th, "xth",
					Integer.valueOf(it.optInt("th")), "mc", tx == null ? "" : tx.optString("mc"), "mf", Scores.num(fs), "cj",
					Scores.num(cj), "bpjf", Scores.num(bpj), "xpjf", Scores.num(xpj), "grdfl", rate(cj, fs), "bdfl", rate(bpj, fs),
					"xdfl", rate(xpj, fs), "jgl", Scores.num(sc.itemPass(testh, kmh, th, cls, fs)), "zdda",
					a == null ? "" : a.optString("da"), "kgda", q == null || q.optString("kgtda").isEmpty() || a == null ? "" : a.optString("da"), "zwqk",
					Scores.mastery(fs <= 0 ? 0 : cj / fs), "zsdList", zl, "listZsdh", zh, "listZsdJc", zj, "sknum",
					String.valueOf(sc.sat(testh, kmh, (String) g[0], g[1], g[2]).size()), "mtsth", "", "fs", Double.valueOf(fs)));
		}
		return l;
	}

	private List<DataKmSt> st(int testh, String kmh, String ksh) {
		return Beans.toBeans(questionRows(Integer.valueOf(testh), kmh, ksh), DataKmSt.class);
	}

	public ListWrap<DataKmSt> queryKmst_M(int testh, String kmh, String ksh) throws Exception {
		return new ListWrap<DataKmSt>(st(testh, kmh, ksh));
	}

	public ListWrap<DataKmSt> queryKmTkSth_M(int testh, String kmh, String ksh) throws Exception {
		return new ListWrap<DataKmSt>(st(testh, kmh, ksh));
	}

	/** Sums question rows by a key column: mc, mf, cj, bpjf, xpjf, grdfl, bdfl, xdfl, zwqk. */
	private List<JSONObject> sum(List<JSONObject> rows, String key) {
		Map<String, double[]> m = new LinkedHashMap<String, double[]>();
		for (JSONObject r : rows) {
			String k = r.optString(key);
			double[] s = m.get(k);
			if (s == null) {
				s = new double[5];
				m.put(k, s);
			}
			s[0] += r.optDouble("fs", 0);
			s[1] += Double.parseDouble(r.optString("cj", "0"));
			s[2] += Double.parseDouble(r.optString("bpjf", "0"));
			s[3] += Double.parseDouble(r.optString("xpjf", "0"));
			s[4]++;
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Map.Entry<String, double[]> e : m.entrySet()) {
			double[] s = e.getValue();
			l.add(Data.row(key, e.getKey(), "mf", Scores.num(s[0]), "cj", Scores.num(s[1]), "bpjf", Scores.num(s[2]), "xpjf",
					Scores.num(s[3]), "grdfl", rate(s[1], s[0]), "bdfl", rate(s[2], s[0]), "xdfl", rate(s[3], s[0]), "zwqk",
					Scores.mastery(s[0] <= 0 ? 0 : s[1] / s[0]), "num", Integer.valueOf((int) s[4])));
		}
		return l;
	}

	/** Per question type. */
	public ListWrap<DataKmTx> queryKmtx_M(int testh, String kmh, String ksh) throws Exception {
		return new ListWrap<DataKmTx>(Beans.toBeans(sum(questionRows(Integer.valueOf(testh), kmh, ksh), "mc"), DataKmTx.class));
	}

	/** Per question type as shares (mc, grdfl, bdfl) for the radar chart. */
	public List<DataKmTz> queryKmTxTz(int testh, String kmh, String ksh) throws Exception {
		List<DataKmTz> l = new ArrayList<DataKmTz>();
		for (JSONObject r : sum(questionRows(Integer.valueOf(testh), kmh, ksh), "mc")) {
			l.add(Beans.toBean(Data.row("mc", r.optString("mc"), "grdfl", Double.valueOf(r.optString("grdfl")), "bdfl",
					Double.valueOf(r.optString("bdfl"))), DataKmTz.class));
		}
		return l;
	}

	/** Per knowledge point of the exam subject. */
	private List<JSONObject> zsdRows(Object testh, String kmh, String ksh) {
		List<JSONObject> q = questionRows(testh, kmh, ksh);
		for (JSONObject r : q) {
			List<String> h = Data.strings(r, "listZsdh");
			Data.put(r, "keyid", h.isEmpty() ? "" : h.get(0));
		}
		List<JSONObject> l = sum(q, "keyid");
		JSONObject exam = data.one("exams", "testh", testh);
		for (JSONObject r : l) {
			JSONObject z = data.one("zsd", "zsdh", r.optString("keyid"));
			Data.put(r, "jc", z == null ? "其他" : z.optString("mc"));
			Data.put(r, "url", z == null ? "" : z.optString("tsUrl", ""));
			Data.put(r, "kmh", kmh);
			Data.put(r, "ksh", ksh);
			Data.put(r, "testh", testh);
			Data.put(r, "testmc", exam == null ? "" : exam.optString("mc"));
		}
		return l;
	}

	public ListWrap<DataKmZsd> queryKmzsd_M(int testh, String kmh, String ksh) throws Exception {
		Integer t = Integer.valueOf(testh);
		if (Scores.TOTAL.equals(kmh)) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (String k : sc.kms(t)) {
				all.addAll(zsdRows(t, k, ksh));
			}
			return new ListWrap<DataKmZsd>(Beans.toBeans(all, DataKmZsd.class));
		}
		return new ListWrap<DataKmZsd>(Beans.toBeans(zsdRows(t, kmh, ksh), DataKmZsd.class));
	}

	/** Per knowledge block (top-level knowledge point). */
	private List<JSONObject> zskRows(Object testh, String kmh, String ksh) {
		List<JSONObject> q = questionRows(testh, kmh, ksh);
		for (JSONObject r : q) {
			List<String> h = Data.strings(r, "listZsdh");
			JSONObject z = h.isEmpty() ? null : data.one("zsd", "zsdh", h.get(0));
			while (z != null && z.optString("parent", "").length() > 0) {
				z = data.one("zsd", "zsdh", z.optString("parent"));
			}
			Data.put(r, "tzh", z == null ? "" : z.optString("zsdh"));
		}
		List<JSONObject> l = sum(q, "tzh");
		for (JSONObject r : l) {
			JSONObject z = data.one("zsd", "zsdh", r.optString("tzh"));
			Data.put(r, "mc", z == null ? "其他" : z.optString("mc"));
			Data.put(r, "maxval", r.optString("mf"));
			Data.put(r, "jgl", r.optString("grdfl"));
		}
		return l;
	}

	public ListWrap<DataKmZsk> queryKmzsk_M(int testh, String kmh, String ksh) throws Exception {
		return new ListWrap<DataKmZsk>(Beans.toBeans(zskRows(Integer.valueOf(testh), kmh, ksh), DataKmZsk.class));
	}

	/** Knowledge blocks as maps: zskh, mc, mf, df, bpjf (Double, as the screens cast them), zwqk. */
	public List<Map<String, Object>> queryKmZsdZsk(String ksh, int testh, String kmh) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject r : zskRows(Integer.valueOf(testh), kmh, ksh)) {
			l.add(Beans.map("zskh", r.optString("tzh"), "mc", r.optString("mc"), "mf", Double.valueOf(r.optDouble("mf", 0)), "df",
					Double.valueOf(r.optDouble("cj", 0)), "bpjf", Double.valueOf(r.optDouble("bpjf", 0)), "zwqk", r.optString("zwqk")));
		}
		return l;
	}

	/** Knowledge points of the exam subject that have a paid lesson (url), weakest first: mc, zsdh, url. */
	public List<Map<String, Object>> queryZsdTfbUrl(String ksh, int testh, String kmh) throws Exception {
		List<JSONObject> rows = sortBy(zsdRows(Integer.valueOf(testh), kmh, ksh), "grdfl");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject r : rows) {
			if (r.optString("url", "").length() > 0) {
				l.add(Beans.map("mc", r.optString("jc"), "zsdh", r.optString("keyid"), "url", r.optString("url"), "tsUrl",
						r.optString("url")));
			}
		}
		return l;
	}

	/** The questions on one knowledge point (keyid) in one exam (testh) or every exam (all) of the student. */
	public List<DataKmZsd> queryZsdmx(String ksh, short xdh, String keyid, String kmh, String testh, boolean all)
			throws Exception {
		List<DataKmZsd> l = new ArrayList<DataKmZsd>();
		for (JSONObject e : sc.examsOf(ksh)) {
			Object t = e.opt("testh");
			if (!all && testh != null && testh.length() > 0 && !Data.same(t, testh)) {
				continue;
			}
			for (JSONObject r : questionRows(t, kmh, ksh)) {
				if (!Data.strings(r, "listZsdh").contains(keyid)) {
					continue;
				}
				JSONObject q = data.one("questions", "sth", r.optString("sth"));
				JSONObject z = data.one("zsd", "zsdh", keyid);
				Data.put(r, "keyid", keyid);
				Data.put(r, "jc", z == null ? "" : z.optString("mc"));
				Data.put(r, "nr", q == null ? "" : q.optString("nr"));
				Data.put(r, "bzda", q == null ? "" : q.optString("da"));
				Data.put(r, "testmc", e.optString("mc"));
				Data.put(r, "sdfl", r.optString("xdfl"));
				l.add(Beans.toBean(r, DataKmZsd.class));
			}
		}
		return l;
	}

	/**
	 * Knowledge points of a subject over the student's exams: rows [name, score rate, number of exams, number of
	 * questions, zsdh]; type 1 = weakest first, else strongest first.
	 */
	public ListWrap<Object[]> queryZsdtj(String ksh, String kmh, String testh, String zsdh, short type, short xdh)
			throws Exception {
		Map<String, double[]> m = new LinkedHashMap<String, double[]>();
		for (JSONObject e : sc.examsOf(ksh)) {
			Object t = e.opt("testh");
			if (testh != null && testh.length() > 0 && !Data.same(t, testh)) {
				continue;
			}
			java.util.Set<String> seen = new java.util.HashSet<String>();
			for (JSONObject r : questionRows(t, kmh, ksh)) {
				for (String h : Data.strings(r, "listZsdh")) {
					if (zsdh != null && zsdh.length() > 0 && !zsdh.equals(h)) {
						continue;
					}
					double[] s = m.get(h);
					if (s == null) {
						s = new double[4];
						m.put(h, s);
					}
					s[0] += r.optDouble("fs", 0);
					s[1] += Double.parseDouble(r.optString("cj", "0"));
					s[3]++;
					if (seen.add(h)) {
						s[2]++;
					}
				}
			}
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, double[]> e : m.entrySet()) {
			JSONObject z = data.one("zsd", "zsdh", e.getKey());
			double[] s = e.getValue();
			rows.add(new Object[] { z == null ? e.getKey() : z.optString("mc"), rate(s[1], s[0]), Integer.valueOf((int) s[2]),
					Integer.valueOf((int) s[3]), e.getKey() });
		}
		final int dir = type == 1 ? 1 : -1;
		java.util.Collections.sort(rows, new java.util.Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return dir * Double.compare(Double.parseDouble((String) a[1]), Double.parseDouble((String) b[1]));
			}
		});
		return new ListWrap<Object[]>(rows);
	}
}
