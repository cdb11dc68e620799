/*
 * 服务器替身 (stand-in server): exam score computations shared by the results services of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: scores computed from the exam data: "exams" (testh, mc, xxh, xdh, njh, kms), "examItems" (testh,
 * kmh, th, sth, tx, fs, zsdh) and "answers" (testh, ksh, kmh, th, da, df). Subject "00" is the total of all
 * subjects. Groups of students: a class (xxh, njh, bjh), a grade (bjh null) or everybody (xxh null).
 */
class Scores extends Svc {

	static final String TOTAL = "00";

	Scores(StubServer server) {
		super(server);
	}

	JSONObject exam(Object testh) {
		JSONObject e = data.one("exams", "testh", testh);
		if (e == null) {
			throw new IllegalArgumentException("考试不存在：" + testh);
		}
		return e;
	}

	/** Subjects of an exam. */
	List<String> kms(Object testh) {
		return Data.strings(exam(testh), "kms");
	}

	/** Items of an exam subject ordered by question number. */
	List<JSONObject> items(Object testh, String kmh) {
		return sortBy(data.find("examItems", "testh", testh, "kmh", kmh), "th");
	}

	/** Full marks of a subject (or of all subjects for "00"). */
	double full(Object testh, String kmh) {
		double s = 0;
		for (String k : TOTAL.equals(kmh) ? kms(testh) : single(kmh)) {
			for (JSONObject i : items(testh, k)) {
				s += i.optDouble("fs", 0);
			}
		}
		return s;
	}

	private static List<String> single(String kmh) {
		List<String> l = new ArrayList<String>();
		l.add(kmh);
		return l;
	}

	/** A student's score in a subject ("00" = total), or null when he has no answers there. */
	Double score(Object testh, String kmh, String ksh) {
		double s = 0;
		boolean any = false;
		for (String k : TOTAL.equals(kmh) ? kms(testh) : single(kmh)) {
			for (JSONObject a : data.find("answers", "testh", testh, "kmh", k, "ksh", ksh)) {
				s += a.optDouble("df", 0);
				any = true;
			}
		}
		return any ? Double.valueOf(s) : null;
	}

	/** A student's score on one item, or null. */
	Double itemScore(Object testh, String kmh, String th, String ksh) {
		JSONObject a = data.one("answers", "testh", testh, "kmh", kmh, "th", th, "ksh", ksh);
		return a == null ? null : Double.valueOf(a.optDouble("df", 0));
	}

	/** Students of a group who sat the exam subject. */
	List<String> sat(Object testh, String kmh, String xxh, Object njh, Object bjh) {
		List<String> l = new ArrayList<String>();
		for (String k : studentsIn(xxh, njh, bjh)) {
			if (score(testh, kmh, k) != null) {
				l.add(k);
			}
		}
		return l;
	}

	/** The class / grade group of a student: [xxh, njh, bjh]. */
	Object[] group(String ksh) {
		JSONObject c = classOf(student(ksh));
		if (c == null) {
			return new Object[] { null, null, null };
		}
		return new Object[] { c.optString("xxh"), c.opt("njh"), c.opt("bjh") };
	}

	/** Scores of each student of a group, in the order of the group. */
	Map<String, Double> scores(Object testh, String kmh, List<String> kshs) {
		Map<String, Double> m = new LinkedHashMap<String, Double>();
		for (String k : kshs) {
			Double s = score(testh, kmh, k);
			if (s != null) {
				m.put(k, s);
			}
		}
		return m;
	}

	static double avg(Map<String, Double> m) {
		double s = 0;
		for (Double d : m.values()) {
			s += d.doubleValue();
		}
		return m.isEmpty() ? 0 : s / m.size();
	}

	static double max(Map<String, Double> m) {
		double x = 0;
		for (Double d : m.values()) {
			x = Math.max(x, d.doubleValue());
		}
		return x;
	}

	/** Share of the group (others) the student scored above or equal to, 0..1. */
	static double beat(Map<String, Double> m, double mine) {
		if (m.size() <= 1) {
			return 1;
		}
		int n = 0;
		for (Double d : m.values()) {
			if (d.doubleValue() <= mine) {
				n++;
			}
		}
		return (n - 1) / (double) (m.size() - 1);
	}

	/** Rank (1 = best) of a score in a group. */
	static int rank(Map<String, Double> m, double mine) {
		int r = 1;
		for (Double d : m.values()) {
			if (d.doubleValue() > mine) {
				r++;
			}
		}
		return r;
	}

	/** Average score of a group on one item. */
	double itemAvg(Object testh, String kmh, String th, List<String> kshs) {
		double s = 0;
		int n = 0;
		for (String k : kshs) {
			Double d = itemScore(testh, kmh, th, k);
			if (d != null) {
				s += d.doubleValue();
				n++;
			}
		}
		return n == 0 ? 0 : s / n;
	}

	/** Share of the group with full marks on an item. */
	double itemPass(Object testh, String kmh, String th, List<String> kshs, double fs) {
		int n = 0, ok = 0;
		for (String k : kshs) {
			Double d = itemScore(testh, kmh, th, k);
			if (d != null) {
				n++;
				if (d.doubleValue() >= fs) {
					ok++;
				}
			}
		}
		return n == 0 ? 0 : ok / (double) n;
	}

	/** 掌握情况 of a score rate. */
	static String mastery(double rate) {
		return rate >= 0.85 ? "优秀" : rate >= 0.7 ? "良好" : rate >= 0.6 ? "有待加强" : "薄弱";
	}

	/** A number the way the screens print it: no ".0", at most two decimals. */
	static String num(double d) {
		if (d == Math.rint(d)) {
			return String.valueOf((long) d);
		}
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	/** Exams a student sat, newest first. */
	List<JSONObject> examsOf(String ksh) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : newestFirst(data.all("exams"), "ksrq")) {
			if (!data.find("answers", "testh", e.opt("testh"), "ksh", ksh).isEmpty()) {
				l.add(e);
			}
		}
		return l;
	}

	/** Exams of a school grade (xxh / njh null = any), newest first. */
	List<JSONObject> examsOfGrade(String xxh, Object njh) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : newestFirst(data.all("exams"), "ksrq")) {
			if ((xxh == null || xxh.equals(e.optString("xxh"))) && (njh == null || Data.same(e.opt("njh"), njh))) {
				l.add(e);
			}
		}
		return l;
	}
}
