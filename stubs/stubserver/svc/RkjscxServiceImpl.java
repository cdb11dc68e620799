/*
 * 服务器替身 (stand-in server): RkjscxService (subject teacher's class analysis) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.pub.ListWrap;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: a subject teacher's classes ("users" obj.teachBjList) and the analysis of his subject in one class
 * for one exam: per question, question type, knowledge point, objective-answer choices, the students who lost
 * marks on a question, the class's results over time.
 */
public class RkjscxServiceImpl extends Svc implements RkjscxService {

	private final Tables t;

	public RkjscxServiceImpl(StubServer server) {
		super(server);
		this.t = new Tables(server);
	}

	/** The teaching entries (xdh, njh, bjh, kmh, mc) of a teacher. */
	private List<JSONObject> teaching(String userid) {
		JSONObject u = user(userid);
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = u == null || u.optJSONObject("obj") == null ? null : u.optJSONObject("obj").optJSONArray("teachBjList");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject b = Data.copy(a.optJSONObject(i));
			Data.put(b, "xxh", u.optString("xxh"));
			l.add(b);
		}
		return l;
	}

	/** Classes a teacher teaches. */
	public List<Vrkbj> getRkbjList(String jsid) throws Exception {
		List<Vrkbj> l = new ArrayList<Vrkbj>();
		List<String> seen = new ArrayList<String>();
		for (JSONObject b : teaching(jsid)) {
			String key = b.optString("njh") + "-" + b.optString("bjh");
			if (seen.contains(key)) {
				continue;
			}
			seen.add(key);
			l.add(Beans.toBean(Data.row("xxh", b.opt("xxh"), "xdh", b.opt("xdh"), "njh", b.opt("njh"), "bjh", b.opt("bjh"),
					"njbjmc", b.optString("mc")), Vrkbj.class));
		}
		return l;
	}

	/**
	 * The subjects of the teacher's classes, one entry each (the subject pickers tell entries apart by name only), with
	 * the subject's newest exam and that exam's classes.
	 */
	private List<Vrkkm> rkkm(String userId, Integer testh, String kmh, int testSize) {
		Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
		List<JSONObject> teach = teaching(userId);
		for (JSONObject e : t.sc.examsOfGrade(null, null)) {
			if (testh != null && !Data.same(e.opt("testh"), testh)) {
				continue;
			}
			for (JSONObject b : teach) {
				String km = b.optString("kmh");
				if (!e.optString("xxh").equals(b.optString("xxh")) || !Data.same(e.opt("njh"), b.opt("njh"))
						|| !Data.strings(e, "kms").contains(km) || (kmh != null && kmh.length() > 0 && !kmh.equals(km))) {
					continue;
				}
				String key = km;
				JSONObject r = m.get(key);
				if (r == null) {
					if (testSize > 0 && m.size() >= testSize) {
						continue;
					}
					r = Data.row("testh", e.opt("testh"), "kmh", km, "kmmc", kmName(km), "jc", e.optString("mc"), "xxh",
							e.opt("xxh"), "lsKmbj", new JSONArray());
					m.put(key, r);
				} else if (!Data.same(r.opt("testh"), e.opt("testh"))) {
					continue;
				}
				r.optJSONArray("lsKmbj").put(Data.row("testh", e.opt("testh"), "kmh", km, "xxh", e.opt("xxh"), "xdh", b.opt("xdh"),
						"njh", b.opt("njh"), "bjh", b.opt("bjh"), "bjmc", b.optString("mc")));
			}
		}
		return Beans.toBeans(new ArrayList<JSONObject>(m.values()), Vrkkm.class);
	}

	public List<Vrkkm> getRkkmList(String userId, Integer testh, int testSize) throws Exception {
		return rkkm(userId, testh, null, testSize);
	}

	public List<Vrkkm> getRkkmList(String userId, Integer testh, String kmh) throws Exception {
		return rkkm(userId, testh, kmh, -1);
	}

	/** Every class entry of every subject of the teacher (each subject's newest exam). */
	public List<Vrkkmbj> getRkkmbjList(String userId, Integer testh) throws Exception {
		List<Vrkkmbj> l = new ArrayList<Vrkkmbj>();
		for (Vrkkm k : rkkm(userId, testh, null, -1)) {
			l.addAll(k.getLsKmbj());
		}
		return l;
	}

	private Object njh(int testh) {
		return t.sc.exam(Integer.valueOf(testh)).opt("njh");
	}

	/** Per question of the class: own = class average, with grade average, rates and full-mark share. */
	private List<JSONObject> questions(int testh, String kmh, int xxh, Short bjh) {
		Integer th = Integer.valueOf(testh);
		String x = String.valueOf(xxh);
		List<String> cls = studentsIn(x, njh(testh), bjh);
		List<String> grade = studentsIn(x, njh(testh), null);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject it : t.sc.items(th, kmh)) {
			String thn = it.optString("th");
			double fs = it.optDouble("fs", 0);
			double b = t.sc.itemAvg(th, kmh, thn, cls), g = t.sc.itemAvg(th, kmh, thn, grade);
			JSONObject tx = data.one("questionTypes", "tx", it.opt("tx"));
			JSONObject z = data.one("zsd", "zsdh", it.optString("zsdh"));
			l.add(Data.row("testh", th, "kmh", kmh, "sth", it.optString("sth"), "dth", thn, "xth", Integer.valueOf(it.optInt("th")),
					"mc", tx == null ? "" : tx.optString("mc"), "mf", Scores.num(fs), "fs", Double.valueOf(fs), "cj", Scores.num(b),
					"bpjf", Scores.num(b), "xpjf", Scores.num(g), "grdfl", Scores.num(fs <= 0 ? 0 : b / fs), "bdfl",
					Scores.num(fs <= 0 ? 0 : b / fs), "xdfl", Scores.num(fs <= 0 ? 0 : g / fs), "jgl",
					Scores.num(t.sc.itemPass(th, kmh, thn, cls, fs)), "zwqk", Scores.mastery(fs <= 0 ? 0 : b / fs), "sknum",
					String.valueOf(t.sc.sat(th, kmh, x, njh(testh), bjh).size()), "keyid", it.optString("zsdh"), "jc",
					z == null ? "" : z.optString("mc"), "tzh", z == null ? "" : z.optString("parent"), "listZsdh",
					new JSONArray().put(it.optString("zsdh")), "listZsdJc", new JSONArray().put(z == null ? "" : z.optString("mc"))));
		}
		return l;
	}

	public List<DataKmSt> queryXkStfx_M(int testh, String kmh, int xxh, Short bjh) throws Exception {
		return Beans.toBeans(questions(testh, kmh, xxh, bjh), DataKmSt.class);
	}

	/** Sums question rows by a column: mf, cj (class), bpjf, xpjf and rates. */
	private List<JSONObject> sum(List<JSONObject> rows, String key, String nameKey) {
		Map<String, double[]> m = new LinkedHashMap<String, double[]>();
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (JSONObject r : rows) {
			String k = r.optString(key);
			double[] s = m.get(k);
			if (s == null) {
				s = new double[3];
				m.put(k, s);
				names.put(k, r.optString(nameKey));
			}
			s[0] += r.optDouble("fs", 0);
			s[1] += Double.parseDouble(r.optString("bpjf", "0"));
			s[2] += Double.parseDouble(r.optString("xpjf", "0"));
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Map.Entry<String, double[]> e : m.entrySet()) {
			double[] s = e.getValue();
			double rb = s[0] <= 0 ? 0 : s[1] / s[0], rx = s[0] <= 0 ? 0 : s[2] / s[0];
			l.add(Data.row(key, e.getKey(), "mc", names.get(e.getKey()), "jc", names.get(e.getKey()), "mf", Scores.num(s[0]),
					"cj", Scores.num(s[1]), "bpjf", Scores.num(s[1]), "xpjf", Scores.num(s[2]), "grdfl", Scores.num(rb), "bdfl",
					Scores.num(rb), "xdfl", Scores.num(rx), "jgl", Scores.num(rb), "zwqk", Scores.mastery(rb), "maxval",
					Scores.num(s[0])));
		}
		return l;
	}

	/** Per question type of the class. */
	public List<DataKmZsk> queryXkTxfx(int testh, String kmh, int xxh, Short bjh) throws Exception {
		return Beans.toBeans(sum(questions(testh, kmh, xxh, bjh), "mc", "mc"), DataKmZsk.class);
	}

	/** Per knowledge point of the class. */
	public List<DataKmZsd> queryXkZsdfx(int testh, String kmh, int xxh, Short bjh) throws Exception {
		List<JSONObject> l = sum(questions(testh, kmh, xxh, bjh), "keyid", "jc");
		for (JSONObject r : l) {
			Data.put(r, "kmh", kmh);
			Data.put(r, "testh", Integer.valueOf(testh));
		}
		return Beans.toBeans(l, DataKmZsd.class);
	}

	/**
	 * Objective questions of the class: number, right answer, class share right, and the share per answer; every row
	 * lists the same answers (all chosen in the subject, in order, 0 where nobody chose one), as the screen's columns.
	 */
	public List<RkjsKgxzl> queryKgxzl_M(int testh, String kmh, int xxh, Short bjh) throws Exception {
		Integer th = Integer.valueOf(testh);
		List<String> cls = studentsIn(String.valueOf(xxh), njh(testh), bjh);
		java.util.TreeSet<String> all = new java.util.TreeSet<String>();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<Map<String, Integer>> counts = new ArrayList<Map<String, Integer>>();
		List<Integer> answered = new ArrayList<Integer>();
		for (JSONObject it : t.sc.items(th, kmh)) {
			JSONObject q = data.one("questions", "sth", it.optString("sth"));
			if (q == null || !XsCtjServiceImpl.objective(it.optInt("tx", q.optInt("tx")))) {
				continue;
			}
			Map<String, Integer> c = new LinkedHashMap<String, Integer>();
			int n = 0, right = 0;
			for (JSONObject a : data.find("answers", "testh", th, "kmh", kmh, "th", it.optString("th"))) {
				if (!cls.contains(a.optString("ksh"))) {
					continue;
				}
				n++;
				String da = a.optString("da", "");
				all.add(da);
				c.put(da, Integer.valueOf(c.containsKey(da) ? c.get(da).intValue() + 1 : 1));
				if (da.equals(q.optString("kgtda"))) {
					right++;
				}
			}
			answered.add(Integer.valueOf(n));
			counts.add(c);
			rows.add(Data.row("tm", it.optString("th"), "zqda", q.optString("kgtda"), "bjqdl",
					Double.valueOf(n == 0 ? 0 : right / (double) n)));
		}
		List<RkjsKgxzl> l = new ArrayList<RkjsKgxzl>();
		for (int i = 0; i < rows.size(); i++) {
			Map<String, Integer> c = counts.get(i);
			int n = answered.get(i).intValue();
			JSONArray ls = new JSONArray();
			for (String da : all) {
				ls.put(Data.row("da", da, "rate", Double.valueOf(n == 0 || !c.containsKey(da) ? 0 : c.get(da).intValue() / (double) n)));
			}
			Data.put(rows.get(i), "lsKgxzl", ls);
			l.add(Beans.toBean(rows.get(i), RkjsKgxzl.class));
		}
		return l;
	}

	/** Students of the class who lost marks on one question: [ksh, xm, score, score rate, answer], weakest first. */
	public ListWrap<Object[]> queryCtjMx(int testh, String kmh, String dth, String xth, int xxh, short bjh, double mf)
			throws Exception {
		Integer th = Integer.valueOf(testh);
		String num = xth != null && xth.length() > 0 && !"null".equals(xth) ? xth : dth;
		JSONObject it = data.one("examItems", "testh", th, "kmh", kmh, "th", num);
		double fs = mf > 0 ? mf : it == null ? 0 : it.optDouble("fs", 0);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String k : studentsIn(String.valueOf(xxh), njh(testh), Short.valueOf(bjh))) {
			Double d = t.sc.itemScore(th, kmh, num, k);
			if (d != null && d.doubleValue() < fs) {
				JSONObject a = data.one("answers", "testh", th, "kmh", kmh, "th", num, "ksh", k);
				rows.add(new Object[] { k, t.name(k), Scores.num(d.doubleValue()), Double.valueOf(fs <= 0 ? 0 : d.doubleValue() / fs),
						a == null ? "" : a.optString("da") });
			}
		}
		java.util.Collections.sort(rows, new java.util.Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[3], (Double) b[3]);
			}
		});
		return new ListWrap<Object[]>(rows);
	}

	/** The class's results in a subject over the exams of its grade, oldest first: testh, mc, top score, class / school / city averages and rates. */
	public List<DataKmZf> queryRkbjZz(int xxh, String kmh, short njh, short bjh) throws Exception {
		List<DataKmZf> l = new ArrayList<DataKmZf>();
		List<JSONObject> exams = t.sc.examsOfGrade(String.valueOf(xxh), Short.valueOf(njh));
		for (int i = exams.size() - 1; i >= 0; i--) {
			JSONObject e = exams.get(i);
			if (!Data.strings(e, "kms").contains(kmh)) {
				continue;
			}
			JSONObject s = t.summary(e.opt("testh"), kmh, String.valueOf(xxh), Short.valueOf(njh), Short.valueOf(bjh));
			double mf = t.sc.full(e.opt("testh"), kmh);
			double b = Double.parseDouble(s.optString("bpjf", "0"));
			// 市: the grade in every school of the region
			double city = Scores.avg(t.sc.scores(e.opt("testh"), kmh, studentsIn(null, Short.valueOf(njh), null)));
			// mf: the class's top score (the screen labels it 最高分)
			l.add(Beans.toBean(Data.row("testh", e.opt("testh"), "kmh", kmh, "mc", e.optString("mc"), "mf",
					Scores.num(s.optDouble("zgf")), "cj", s.optString("bpjf"), "bpjf", s.optString("bpjf"), "xpjf",
					s.optString("xpjf"), "spjf", Scores.num(city), "bdfl", Scores.num(mf <= 0 ? 0 : b / mf), "xdfl",
					Scores.num(s.optDouble("xdfl")), "sdfl", Scores.num(mf <= 0 ? 0 : city / mf), "grdfl",
					Scores.num(s.optDouble("cjl"))), DataKmZf.class));
		}
		return l;
	}
}
