/*
 * 服务器替身 (stand-in server): KmkscjService (subject grade book) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.dortavo.znfx.rkjs.server.Kmkscj;
import com.dortavo.znfx.rkjs.server.KmkscjService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: each student's score in one exam subject for a class: total, objective part, subjective part.
 */
public class KmkscjServiceImpl extends Svc implements KmkscjService {

	private final Tables t;

	public KmkscjServiceImpl(StubServer server) {
		super(server);
		this.t = new Tables(server);
	}

	public List<Kmkscj> queryKsCjmx(int testh, String kmh, int xxh, Short xdh, short njh, Short bjh) throws Exception {
		Integer th = Integer.valueOf(testh);
		List<Kmkscj> l = new ArrayList<Kmkscj>();
		for (String k : t.ranked(th, String.valueOf(xxh), Short.valueOf(njh), bjh)) {
			double kg = 0, zg = 0;
			boolean any = false;
			for (JSONObject it : t.sc.items(th, kmh)) {
				Double d = t.sc.itemScore(th, kmh, it.optString("th"), k);
				if (d == null) {
					continue;
				}
				any = true;
				if (XsCtjServiceImpl.objective(it.optInt("tx"))) {
					kg += d.doubleValue();
				} else {
					zg += d.doubleValue();
				}
			}
			if (any) {
				l.add(Beans.toBean(Data.row("ksh", k, "xm", t.name(k), "kmzf", Double.valueOf(kg + zg), "kmkgf", Double.valueOf(kg),
						"kmzgf", Double.valueOf(zg)), Kmkscj.class));
			}
		}
		return l;
	}
}
