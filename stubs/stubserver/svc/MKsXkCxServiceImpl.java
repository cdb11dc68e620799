/*
 * 服务器替身 (stand-in server): MKsXkCxService (bureau comparison of schools) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.XxStsData;
import com.dortavo.znfx.xscx.shared.model.Ttest;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: exams of the schools a bureau user oversees (the schools of its city, "schools".sxh) and each
 * school's statistics in one exam subject: average, pass rate, excellent rate, score rate, standard deviation.
 */
public class MKsXkCxServiceImpl extends Svc implements MKsXkCxService {

	private final Tables t;
	/** The exam each user last asked the subjects of (a Vkscj without its exam number refers to it). */
	private final java.util.Map<String, Object> lastTest = new java.util.HashMap<String, Object>();

	public MKsXkCxServiceImpl(StubServer server) {
		super(server);
		this.t = new Tables(server);
	}

	/** Schools visible to a user: a bureau user's city, else his own school. */
	private List<JSONObject> schools(String userid) {
		JSONObject u = user(userid);
		JSONObject o = u == null ? null : u.optJSONObject("obj");
		if (u != null && "jyj".equals(role(u)) && o != null) {
			return data.find("schools", "sxh", o.optString("sxh"));
		}
		return data.find("schools", "xxh", u == null ? null : u.optString("xxh"));
	}

	/** The last testNum exams of those schools (with the subject, stage xdh, -1 = any). */
	public List<Ttest> getUserKfTests(String userid, String kmh, short xdh, boolean onlyFinished, int testNum) throws Exception {
		List<String> xxhs = new ArrayList<String>();
		for (JSONObject s : schools(userid)) {
			xxhs.add(s.optString("xxh"));
		}
		List<Ttest> l = new ArrayList<Ttest>();
		for (JSONObject e : t.sc.examsOfGrade(null, null)) {
			if (!xxhs.contains(e.optString("xxh")) || (xdh >= 0 && e.optInt("xdh") != xdh)
					|| (kmh != null && kmh.length() > 0 && !Data.strings(e, "kms").contains(kmh))
					|| (onlyFinished && data.find("answers", "testh", e.opt("testh")).isEmpty())) {
				continue;
			}
			if (testNum > 0 && l.size() >= testNum) {
				break;
			}
			l.add(Beans.toBean(Data.row("testh", e.opt("testh"), "mc", e.optString("mc"), "xdh", e.opt("xdh")), Ttest.class));
		}
		return l;
	}

	/** The subjects of an exam (with "00" 总分 first when withZf); kmh = only that one. */
	public List<Vkscj> getUserVkscj(int testh, boolean withZf, boolean withKm, String kmh) throws Exception {
		List<Vkscj> l = new ArrayList<Vkscj>();
		lastTest.put(String.valueOf(myId()), Integer.valueOf(testh));
		for (String k : t.kmhZfty(Integer.valueOf(testh))) {
			boolean total = Scores.TOTAL.equals(k);
			if ((total && !withZf) || (!total && !withKm) || (kmh != null && kmh.length() > 0 && !kmh.equals(k))) {
				continue;
			}
			l.add(Beans.toBean(Data.row("kmh", k, "mc", total ? "总分" : kmName(k), "testh", Integer.valueOf(testh)), Vkscj.class));
		}
		return l;
	}

	/**
	 * [0] = the statistics of the district's schools together (one XxStsData), [1] = one XxStsData per school
	 * (of district sxh, 0 = all), best average first, [2] = the score bands [name, students, share]. The exam is
	 * the one of kscj (its testh, else the one the caller last asked the subjects of), the subject its kmh.
	 */
	@SuppressWarnings("rawtypes")
	public List[] queryStsData(Vkscj kscj, short sxh, short xdh) throws Exception {
		JSONObject k = row(kscj);
		String kmh = k.optString("kmh", Scores.TOTAL);
		Object testh = k.has("testh") && k.optInt("testh") != 0 ? k.opt("testh") : lastTest.get(String.valueOf(myId()));
		if (testh == null) {
			List<JSONObject> ex = t.sc.examsOfGrade(null, null);
			testh = ex.isEmpty() ? null : ex.get(0).opt("testh");
		}
		JSONObject e = t.sc.exam(testh);
		double mf = t.sc.full(testh, kmh);
		List<XxStsData> per = new ArrayList<XxStsData>();
		List<String> everybody = new ArrayList<String>();
		for (JSONObject s : data.all("schools")) {
			if (sxh != 0 && sxh != -1 && (short) s.optInt("sxh") != sxh) { // the app sends the region code cast to a short
				continue;
			}
			List<String> st = studentsIn(s.optString("xxh"), e.opt("njh"), null);
			everybody.addAll(st);
			Map<String, Double> m = t.sc.scores(testh, kmh, st);
			if (!m.isEmpty()) {
				per.add(stats(m, mf, Data.row("xxh", s.opt("xxh"), "mc", s.optString("mc"))));
			}
		}
		java.util.Collections.sort(per, new java.util.Comparator<XxStsData>() {
			public int compare(XxStsData a, XxStsData b) {
				return Double.compare(row(b).optDouble("pjf"), row(a).optDouble("pjf"));
			}
		});
		List<XxStsData> all = new ArrayList<XxStsData>();
		Map<String, Double> sum = t.sc.scores(testh, kmh, everybody);
		all.add(stats(sum, mf, Data.row("xxh", Integer.valueOf(0), "mc", "全部")));
		String[] names = { "优秀", "良好", "及格", "低分" };
		double[] lows = { 0.85, 0.7, 0.6, 0 };
		double[] highs = { 2, 0.85, 0.7, 0.6 };
		List<Object[]> bands = new ArrayList<Object[]>();
		for (int i = 0; i < names.length; i++) {
			int n = 0;
			for (Double d : sum.values()) {
				if (d.doubleValue() >= lows[i] * mf && d.doubleValue() < highs[i] * mf) {
					n++;
				}
			}
			bands.add(new Object[] { names[i], Integer.valueOf(n), Double.valueOf(sum.isEmpty() ? 0 : n / (double) sum.size()) });
		}
		return new List[] { all, per, bands };
	}

	private static XxStsData stats(Map<String, Double> m, double mf, JSONObject xx) {
		double avg = Scores.avg(m), var = 0;
		int pass = 0, good = 0;
		for (Double d : m.values()) {
			var += (d.doubleValue() - avg) * (d.doubleValue() - avg);
			if (d.doubleValue() >= 0.6 * mf) pass++;
			if (d.doubleValue() >= 0.85 * mf) good++;
		}
		int n = Math.max(1, m.size());
		return Beans.toBean(Data.row("xx", xx, "pjf", Double.valueOf(avg), "jgl", Double.valueOf(pass / (double) n), "yxl",
				Double.valueOf(good / (double) n), "cjl", Double.valueOf(mf <= 0 ? 0 : avg / mf), "bzc",
				Double.valueOf(Math.sqrt(var / n))), XxStsData.class);
	}
}
