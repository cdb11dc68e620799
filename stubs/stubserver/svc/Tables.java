/*
 * 服务器替身 (stand-in server): class and grade result tables shared by the teacher services of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import eb.pub.ListWrap;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: result tables of a class or a grade (bjh null) computed from the exam data: subject summaries, the
 * grade book, lopsided students (偏科生), borderline students (临界生), rank and score bands, per-class rows.
 * Pass = 60% of full marks, excellent = 85%, low = below 40%.
 */
class Tables extends Svc {

	final Scores sc;

	Tables(StubServer server) {
		super(server);
		this.sc = new Scores(server);
	}

	/** "00" (total) followed by the subjects of the exam. */
	List<String> kmhZfty(Object testh) {
		List<String> l = new ArrayList<String>();
		l.add(Scores.TOTAL);
		l.addAll(sc.kms(testh));
		return l;
	}

	String name(String ksh) {
		JSONObject u = student(ksh);
		return u == null ? ksh : u.optString("name");
	}

	/** Subject summary of a group: DataBjKmZf columns. cls = the class (may equal grade when bjh is null). */
	JSONObject summary(Object testh, String kmh, String xxh, Object njh, Object bjh) {
		List<String> cls = studentsIn(xxh, njh, bjh);
		List<String> grade = studentsIn(xxh, njh, null);
		Map<String, Double> c = sc.scores(testh, kmh, cls);
		Map<String, Double> g = sc.scores(testh, kmh, grade);
		double mf = sc.full(testh, kmh);
		int pass = 0, good = 0, low = 0, gpass = 0;
		double min = c.isEmpty() ? 0 : Double.MAX_VALUE;
		for (Double d : c.values()) {
			if (d.doubleValue() >= 0.6 * mf) pass++;
			if (d.doubleValue() >= 0.85 * mf) good++;
			if (d.doubleValue() < 0.4 * mf) low++;
			min = Math.min(min, d.doubleValue());
		}
		for (Double d : g.values()) {
			if (d.doubleValue() >= 0.6 * mf) gpass++;
		}
		int n = Math.max(1, c.size());
		return Data.row("kmh", kmh, "mc", Scores.TOTAL.equals(kmh) ? "总分" : kmName(kmh), "sknum", String.valueOf(c.size()),
				"bpjf", Scores.num(Scores.avg(c)), "xpjf", Scores.num(Scores.avg(g)), "zgf", Double.valueOf(Scores.max(c)),
				"zdf", Double.valueOf(min), "bjgl", Double.valueOf(pass / (double) n), "xjgl",
				Double.valueOf(gpass / (double) Math.max(1, g.size())), "yxrs", Integer.valueOf(good), "ydl",
				Double.valueOf(good / (double) n), "ddl", Double.valueOf(low / (double) n), "cjl",
				Double.valueOf(Scores.avg(g) <= 0 ? 0 : (Scores.avg(c) - Scores.avg(g)) / Scores.avg(g)), "xdfl", Double.valueOf(mf <= 0 ? 0 : Scores.avg(g) / mf), "dfrs",
				Integer.valueOf(low), "bpm", Integer.valueOf(classRank(testh, kmh, xxh, njh, bjh)));
	}

	/** Rank of a class's average among the classes of its grade (1 = best; 0 for a whole grade). */
	int classRank(Object testh, String kmh, String xxh, Object njh, Object bjh) {
		if (bjh == null) {
			return 0;
		}
		double mine = Scores.avg(sc.scores(testh, kmh, studentsIn(xxh, njh, bjh)));
		int r = 1;
		for (JSONObject c : data.find("classes", "xxh", xxh, "njh", njh)) {
			if (!Data.same(c.opt("bjh"), bjh) && Scores.avg(sc.scores(testh, kmh, studentsIn(xxh, njh, c.opt("bjh")))) > mine) {
				r++;
			}
		}
		return r;
	}

	/** Students of the group who sat the exam, best total first. */
	List<String> ranked(final Object testh, String xxh, Object njh, Object bjh) {
		final Map<String, Double> tot = sc.scores(testh, Scores.TOTAL, studentsIn(xxh, njh, bjh));
		List<String> l = new ArrayList<String>(tot.keySet());
		Collections.sort(l, new Comparator<String>() {
			public int compare(String a, String b) {
				return Double.compare(tot.get(b).doubleValue(), tot.get(a).doubleValue());
			}
		});
		return l;
	}

	private Object cell(Object testh, String kmh, String ksh) {
		Double d = sc.score(testh, kmh, ksh);
		return d == null ? "-1" : Scores.num(d.doubleValue());
	}

	/** Grade book: [ksh, xm, class rank, grade rank, class percentile, grade percentile, score per kmh...]. */
	ListWrap<Object[]> gradeBook(Object testh, String xxh, Object njh, Object bjh, List<String> kms) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String k : ranked(testh, xxh, njh, bjh)) {
			Object[] g = sc.group(k);
			Map<String, Double> cls = sc.scores(testh, Scores.TOTAL, studentsIn(xxh, njh, g[2]));
			Map<String, Double> grade = sc.scores(testh, Scores.TOTAL, studentsIn(xxh, njh, null));
			double t = sc.score(testh, Scores.TOTAL, k).doubleValue();
			Object[] r = new Object[6 + kms.size()];
			r[0] = k;
			r[1] = name(k);
			r[2] = Integer.valueOf(Scores.rank(cls, t));
			r[3] = Integer.valueOf(Scores.rank(grade, t));
			r[4] = Double.valueOf(Scores.beat(cls, t));
			r[5] = Double.valueOf(Scores.beat(grade, t));
			for (int i = 0; i < kms.size(); i++) {
				r[6 + i] = cell(testh, kms.get(i), k);
			}
			rows.add(r);
		}
		return new ListWrap<Object[]>(rows);
	}

	/** The score reached by the best share (0..1, or percent) of the grade in the total. */
	double line(Object testh, String xxh, Object njh, double share) {
		if (share > 1) {
			share = share / 100;
		}
		List<String> r = ranked(testh, xxh, njh, null);
		if (r.isEmpty()) {
			return 0;
		}
		int idx = Math.max(0, Math.min(r.size() - 1, (int) Math.ceil(share * r.size()) - 1));
		return sc.score(testh, Scores.TOTAL, r.get(idx)).doubleValue();
	}

	/**
	 * Lopsided students: above the total line of the best sxbl share, with a subject whose grade percentile is
	 * below the total percentile by more than cdNum (percent points). [0] = [[line]], [1] = rows (see row) with the
	 * weak subjects.
	 */
	@SuppressWarnings("unchecked")
	ListWrap<Object[]>[] lopsided(Object testh, String xxh, Object njh, Object bjh, List<String> kms, double cdNum, double sxbl) {
		double ln = line(testh, xxh, njh, sxbl);
		double gap = cdNum > 1 ? cdNum / 100 : cdNum;
		List<Object[]> rows = new ArrayList<Object[]>();
		List<String> grade = studentsIn(xxh, njh, null);
		for (String k : ranked(testh, xxh, njh, bjh)) {
			double t = sc.score(testh, Scores.TOTAL, k).doubleValue();
			if (t < ln) {
				continue;
			}
			double pt = Scores.beat(sc.scores(testh, Scores.TOTAL, grade), t);
			StringBuilder weak = new StringBuilder();
			for (String km : sc.kms(testh)) {
				Double s = sc.score(testh, km, k);
				if (s != null && pt - Scores.beat(sc.scores(testh, km, grade), s.doubleValue()) > gap) {
					weak.append(weak.length() > 0 ? "," : "").append(kmName(km));
				}
			}
			if (weak.length() == 0) {
				continue;
			}
			rows.add(row(testh, bjh, k, weak.toString(), kms));
		}
		return new ListWrap[] { lines(ln), new ListWrap<Object[]>(rows) };
	}

	/**
	 * A student's row of the lopsided or borderline list: [ksh, xm, what, score per kmh...] for a class; for a grade
	 * (bjh null) the student's class name follows the name: [ksh, xm, class, what, score per kmh...].
	 */
	private Object[] row(Object testh, Object bjh, String ksh, Object what, List<String> kms) {
		List<Object> r = new ArrayList<Object>();
		r.add(ksh);
		r.add(name(ksh));
		if (bjh == null) {
			JSONObject c = classOf(student(ksh));
			r.add(c == null ? "" : c.optString("mc"));
		}
		r.add(what);
		for (String km : kms) {
			r.add(cell(testh, km, ksh));
		}
		return r.toArray();
	}

	private static ListWrap<Object[]> lines(double ln) {
		List<Object[]> l = new ArrayList<Object[]>();
		l.add(new Object[] { Scores.num(ln) });
		return new ListWrap<Object[]>(l);
	}

	/**
	 * Borderline students: total within the score range (zffsfw = [low, high]) or within 5 percent points of the
	 * line of the best sxbl share. [0] = [[line, low, high]] (the grade leader's screens show the range used),
	 * [1] = rows (see row) with the grade percentile.
	 */
	@SuppressWarnings("unchecked")
	ListWrap<Object[]>[] borderline(Object testh, String xxh, Object njh, Object bjh, List<String> kms, double sxbl,
			Double[] zffsfw) {
		double ln = line(testh, xxh, njh, sxbl);
		double mf = sc.full(testh, Scores.TOTAL);
		double lo = zffsfw != null && zffsfw.length > 0 && zffsfw[0] != null ? zffsfw[0].doubleValue() : ln - 0.05 * mf;
		double hi = zffsfw != null && zffsfw.length > 1 && zffsfw[1] != null ? zffsfw[1].doubleValue() : ln + 0.05 * mf;
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<String, Double> grade = sc.scores(testh, Scores.TOTAL, studentsIn(xxh, njh, null));
		for (String k : ranked(testh, xxh, njh, bjh)) {
			double t = sc.score(testh, Scores.TOTAL, k).doubleValue();
			if (t < lo || t > hi) {
				continue;
			}
			rows.add(row(testh, bjh, k, Double.valueOf(Scores.beat(grade, t)), kms));
		}
		List<Object[]> range = new ArrayList<Object[]>();
		range.add(new Object[] { Scores.num(ln), Scores.num(lo), Scores.num(hi) });
		return new ListWrap[] { new ListWrap<Object[]>(range), new ListWrap<Object[]>(rows) };
	}
}
