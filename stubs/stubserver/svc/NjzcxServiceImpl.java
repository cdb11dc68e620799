/*
 * 服务器替身 (stand-in server): NjzcxService (grade-leader analysis) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Vbjks;

import eb.pub.ListWrap;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the grade analysis of one exam for a grade leader or a bureau user (see {@link Tables}).
 */
public class NjzcxServiceImpl extends Svc implements NjzcxService {

	private final Tables t;

	public NjzcxServiceImpl(StubServer server) {
		super(server);
		this.t = new Tables(server);
	}

	/**
	 * The last exams of the school stage the teacher holds the post lb in (grade leader / head teacher; any stage
	 * of the school when he holds no such post): testh, testmc.
	 */
	public List<Vbjks> getJsbjks(String userid, short lb, String kmh, int xxh, int testSize) throws Exception {
		List<Vbjks> l = new ArrayList<Vbjks>();
		Object xdh = null;
		JSONObject u = user(userid);
		org.json.JSONArray lbs = u == null || u.optJSONObject("obj") == null ? null : u.optJSONObject("obj").optJSONArray("teachLbList");
		for (int i = 0; lbs != null && i < lbs.length(); i++) {
			if (lbs.optJSONObject(i).optInt("lb") == lb) {
				xdh = lbs.optJSONObject(i).opt("xdh");
			}
		}
		for (JSONObject e : t.sc.examsOfGrade(String.valueOf(xxh), null)) {
			if (xdh != null && !Data.same(e.opt("xdh"), xdh)) {
				continue;
			}
			if (kmh != null && kmh.length() > 0 && !Data.strings(e, "kms").contains(kmh)) {
				continue;
			}
			if (l.size() >= testSize) {
				break;
			}
			l.add(Beans.toBean(Data.row("testh", e.opt("testh"), "testmc", e.optString("mc"), "valueName", e.optString("mc")),
					Vbjks.class));
		}
		return l;
	}

	private Object njh(int testh) {
		return t.sc.exam(Integer.valueOf(testh)).opt("njh");
	}

	public ListWrap<Object[]> queryCjc(int xxh, int testh, List<String> vKmhZfty) throws Exception {
		return t.gradeBook(Integer.valueOf(testh), String.valueOf(xxh), njh(testh), null, vKmhZfty);
	}

	/**
	 * Per class and the whole grade ("年级"): [exam, class, average, rank, score rate, max, min, students, in grade
	 * top N, excellent rate, then the average of each asked subject ("-1" when not sat)].
	 */
	public ListWrap<Object[]> queryGbqk(int testh, int xxh, int topN, ArrayList<String> lsKmh) throws Exception {
		Integer th = Integer.valueOf(testh);
		String x = String.valueOf(xxh);
		Object nj = njh(testh);
		JSONObject e = t.sc.exam(th);
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<String, Double> grade = t.sc.scores(th, Scores.TOTAL, studentsIn(x, nj, null));
		List<JSONObject> classes = sortBy(data.find("classes", "xxh", x, "njh", nj), "bjh");
		List<Object> bjhs = new ArrayList<Object>();
		for (JSONObject c : classes) {
			bjhs.add(c.opt("bjh"));
		}
		bjhs.add(null);
		for (Object bjh : bjhs) {
			JSONObject s = t.summary(th, Scores.TOTAL, x, nj, bjh);
			Map<String, Double> mine = t.sc.scores(th, Scores.TOTAL, studentsIn(x, nj, bjh));
			int top = 0;
			for (Double d : mine.values()) {
				if (Scores.rank(grade, d.doubleValue()) <= topN) {
					top++;
				}
			}
			JSONObject cls = bjh == null ? null : data.one("classes", "xxh", x, "njh", nj, "bjh", bjh);
			Object[] r = new Object[10 + (lsKmh == null ? 0 : lsKmh.size())];
			r[0] = e.optString("mc");
			r[1] = bjh == null ? "年级" : cls.optString("mc");
			r[2] = s.optString("bpjf");
			r[3] = Integer.valueOf(bjh == null ? 0 : s.optInt("bpm"));
			r[4] = Double.valueOf(s.optDouble("cjl"));
			r[5] = Double.valueOf(s.optDouble("zgf"));
			r[6] = Double.valueOf(s.optDouble("zdf"));
			r[7] = Integer.valueOf(mine.size());
			r[8] = Integer.valueOf(top);
			r[9] = Double.valueOf(s.optDouble("ydl"));
			for (int i = 0; lsKmh != null && i < lsKmh.size(); i++) {
				Map<String, Double> km = t.sc.scores(th, lsKmh.get(i), studentsIn(x, nj, bjh));
				r[10 + i] = km.isEmpty() ? "-1" : Scores.num(Scores.avg(km));
			}
			rows.add(r);
		}
		return new ListWrap<Object[]>(rows);
	}

	public ListWrap<Object[]>[] queryLjs(int xxh, int testh, List<String> vKmhZfty, double sxbl, Double[] zffsfw)
			throws Exception {
		return t.borderline(Integer.valueOf(testh), String.valueOf(xxh), njh(testh), null, vKmhZfty, sxbl, zffsfw);
	}

	/**
	 * The figures of every class (bjh -1, then the whole grade as "年级") or of one class, per subject (total
	 * first); mc is the class name.
	 */
	public List<DataBjKmZf> queryNjzb_M(int xxh, int testh, short bjh) throws Exception {
		Integer th = Integer.valueOf(testh);
		String x = String.valueOf(xxh);
		Object nj = njh(testh);
		List<JSONObject> classes = bjh > 0 ? data.find("classes", "xxh", x, "njh", nj, "bjh", Short.valueOf(bjh))
				: sortBy(data.find("classes", "xxh", x, "njh", nj), "bjh");
		List<DataBjKmZf> l = new ArrayList<DataBjKmZf>();
		for (String k : t.kmhZfty(th)) {
			for (JSONObject c : classes) {
				JSONObject r = t.summary(th, k, x, nj, c.opt("bjh"));
				Data.put(r, "mc", c.optString("mc"));
				l.add(Beans.toBean(r, DataBjKmZf.class));
			}
			if (bjh <= 0) {
				JSONObject r = t.summary(th, k, x, nj, null);
				Data.put(r, "mc", "年级");
				l.add(Beans.toBean(r, DataBjKmZf.class));
			}
		}
		return l;
	}

	public ListWrap<Object[]>[] queryPjs(int xxh, int testh, List<String> vKmhZfty, double cdNum, double sxbl)
			throws Exception {
		return t.lopsided(Integer.valueOf(testh), String.valueOf(xxh), njh(testh), null, vKmhZfty, cdNum, sxbl);
	}
}
