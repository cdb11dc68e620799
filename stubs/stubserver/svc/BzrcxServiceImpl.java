/*
 * 服务器替身 (stand-in server): BzrcxService (head-teacher class analysis) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vkszf;

import eb.pub.ListWrap;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: a head teacher's class analysis of one exam (see {@link Tables}).
 */
public class BzrcxServiceImpl extends Svc implements BzrcxService {

	private final Tables t;

	public BzrcxServiceImpl(StubServer server) {
		super(server);
		this.t = new Tables(server);
	}

	public List<Tkm> getAllKm(int testh) throws Exception {
		List<Tkm> l = new ArrayList<Tkm>();
		for (String k : t.sc.kms(Integer.valueOf(testh))) {
			l.add(Beans.toBean(Data.row("kmh", k, "mc", kmName(k)), Tkm.class));
		}
		return l;
	}

	public List<String> getKmhZfty(int testh) throws Exception {
		return t.kmhZfty(Integer.valueOf(testh));
	}

	/** The total-score types of an exam: "00" 总分. */
	public List<Vkszf> getVkszfs(int testh) throws Exception {
		t.sc.exam(Integer.valueOf(testh));
		List<Vkszf> l = new ArrayList<Vkszf>();
		l.add(Beans.toBean(Data.row("ty", Scores.TOTAL, "tyname", "总分"), Vkszf.class));
		return l;
	}

	/** Per subject (total first) of the class. */
	public List<DataBjKmZf> queryBjzb(int testh, int xxh, short bjh) throws Exception {
		Integer th = Integer.valueOf(testh);
		Object njh = t.sc.exam(th).opt("njh");
		List<DataBjKmZf> l = new ArrayList<DataBjKmZf>();
		for (String k : t.kmhZfty(th)) {
			l.add(Beans.toBean(t.summary(th, k, String.valueOf(xxh), njh, Short.valueOf(bjh)), DataBjKmZf.class));
		}
		return l;
	}

	public ListWrap<Object[]> queryCjc(int xxh, short bjh, int testh, List<String> vKmhZfty) throws Exception {
		Integer th = Integer.valueOf(testh);
		return t.gradeBook(th, String.valueOf(xxh), t.sc.exam(th).opt("njh"), Short.valueOf(bjh), vKmhZfty);
	}

	public ListWrap<Object[]>[] queryLjs(int xxh, short bjh, int testh, List<String> vKmhZfty, double sxbl, Double[] zffsfw)
			throws Exception {
		Integer th = Integer.valueOf(testh);
		return t.borderline(th, String.valueOf(xxh), t.sc.exam(th).opt("njh"), Short.valueOf(bjh), vKmhZfty, sxbl, zffsfw);
	}

	public ListWrap<Object[]>[] queryPjs(int xxh, short bjh, int testh, List<String> vKmhZfty, double cdNum, double sxbl)
			throws Exception {
		Integer th = Integer.valueOf(testh);
		return t.lopsided(th, String.valueOf(xxh), t.sc.exam(th).opt("njh"), Short.valueOf(bjh), vKmhZfty, cdNum, sxbl);
	}

	/**
	 * Rank and score bands of the class: [0] score bands [[lower bound]] (90%, 75%, 60%, 40% of full marks),
	 * [1] per subject [mc, in grade top 10, top 50, top 100, -, outside top 10, top 50, top 100],
	 * [2] per subject [mc, number of class students in each score band...].
	 */
	@SuppressWarnings("rawtypes")
	public ListWrap[] queryPmFdFb(int testh, int xxh, short bjh) throws Exception {
		Integer th = Integer.valueOf(testh);
		JSONObject e = t.sc.exam(th);
		String x = String.valueOf(xxh);
		Object njh = e.opt("njh");
		double[] shares = { 0.9, 0.75, 0.6, 0.4 };
		List<Object[]> bands = new ArrayList<Object[]>();
		double mfTotal = t.sc.full(th, Scores.TOTAL);
		for (double s : shares) {
			bands.add(new Object[] { String.valueOf(s * mfTotal) });
		}
		List<Object[]> pmd = new ArrayList<Object[]>();
		List<Object[]> fsd = new ArrayList<Object[]>();
		List<String> cls = studentsIn(x, njh, Short.valueOf(bjh));
		for (String k : t.kmhZfty(th)) {
			Map<String, Double> grade = t.sc.scores(th, k, studentsIn(x, njh, null));
			Map<String, Double> mine = t.sc.scores(th, k, cls);
			int[] top = { 10, 50, 100 };
			Object[] r = new Object[8];
			r[0] = Scores.TOTAL.equals(k) ? "总分" : kmName(k);
			r[4] = "";
			for (int i = 0; i < 3; i++) {
				int in = 0;
				for (Double d : mine.values()) {
					if (Scores.rank(grade, d.doubleValue()) <= top[i]) {
						in++;
					}
				}
				r[1 + i] = Integer.valueOf(in);
				r[5 + i] = Integer.valueOf(mine.size() - in);
			}
			pmd.add(r);
			double mf = t.sc.full(th, k);
			Object[] f = new Object[1 + shares.length];
			f[0] = r[0];
			for (int i = 0; i < shares.length; i++) {
				int n = 0;
				for (Double d : mine.values()) {
					if (d.doubleValue() >= shares[i] * mf) {
						n++;
					}
				}
				f[1 + i] = Integer.valueOf(n);
			}
			fsd.add(f);
		}
		return new ListWrap[] { new ListWrap<Object[]>(bands), new ListWrap<Object[]>(pmd), new ListWrap<Object[]>(fsd) };
	}
}
