/*
 * 服务器替身 (stand-in server): TsxlCj_MxService (answers of a paper test, legacy) of the stand-in for the app's server.
 */
package stubserver.svc;

import org.json.JSONObject;

import com.dortavo.znts.tsxl.client.service.TsxlCj_MxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Lxj_Cj_Mx;

import stubserver.StubServer;

/**
 * 服务器替身: saves one answer (the given columns of the row) into a practice record of {@link Lx}; objective
 * answers are scored against the question's answer.
 */
public class TsxlCj_MxServiceImpl extends Svc implements TsxlCj_MxService {

	private final Lx lx;

	public TsxlCj_MxServiceImpl(StubServer server) {
		super(server);
		this.lx = new Lx(server);
	}

	/** Answers the number of rows saved (1). */
	public int save(Ts_Lxj_Cj_Mx mx, String[] cols) throws Exception {
		JSONObject r = row(mx);
		String sth = r.optString("sth");
		String da = r.optString("zdda", "");
		JSONObject q = data.one("questions", "sth", sth);
		double df = 0;
		if (q != null && XsCtjServiceImpl.objective(q.optInt("tx")) && da.equalsIgnoreCase(q.optString("kgtda"))) {
			df = q.optDouble("fs", 0);
		}
		lx.saveAnswer(r.optString("lxjcjh"), sth, da, df, (short) 0, null, null, null);
		return 1;
	}
}
