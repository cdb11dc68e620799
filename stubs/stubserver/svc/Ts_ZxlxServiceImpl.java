/*
 * 服务器替身 (stand-in server): Ts_ZxlxService (question texts and paper tests) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;

import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;
import stubserver.Beans;
import stubserver.StubServer;

/**
 * 服务器替身: the HTML of a question ("questions": nr question, da answer, jx analysis) and paper tests as row
 * sets (columns STH, PXH, TX, FS, SFZMT, KGTKXS, KGTDA, ZDDA, DF, TMJX), kept in the practice records of {@link Lx}.
 */
public class Ts_ZxlxServiceImpl extends Svc implements Ts_ZxlxService {

	private final Lx lx;

	public Ts_ZxlxServiceImpl(StubServer server) {
		super(server);
		this.lx = new Lx(server);
	}

	private JSONObject q(String sth) {
		JSONObject q = data.one("questions", "sth", sth);
		if (q == null) {
			throw new IllegalArgumentException("试题不存在：" + sth);
		}
		return q;
	}

	/** The question, its answer and its analysis in one page. */
	public String getStAll(String sth) throws Exception {
		JSONObject q = q(sth);
		return q.optString("nr") + "<p><b>【答案】</b></p>" + q.optString("da") + "<p><b>【解析】</b></p>" + q.optString("jx");
	}

	/** [question, answer with analysis]. */
	public String[] getStAndJxHtml(String sth) throws Exception {
		JSONObject q = q(sth);
		return new String[] { q.optString("nr"), q.optString("da") + "<p><b>【解析】</b></p>" + q.optString("jx") };
	}

	/** [question, answer, analysis]. */
	public String[] getStDaAndJxHtml(String sth) throws Exception {
		JSONObject q = q(sth);
		return new String[] { q.optString("nr"), q.optString("da"), q.optString("jx") };
	}

	/** The question. */
	public String getStHtml(String sth) throws Exception {
		return q(sth).optString("nr");
	}

	private static final String[] COLUMNS = { "STH", "PXH", "TX", "FS", "SFZMT", "KGTKXS", "KGTDA", "ZDDA", "DF", "TMJX" };

	@SuppressWarnings("unchecked")
	private PagingRowSet rows(Map<String, Object> paper) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> m : (List<Map<String, Object>>) paper.get("stList")) {
			JSONObject q = data.one("questions", "sth", String.valueOf(m.get("sth")));
			rows.add(new Object[] { m.get("sth"), String.valueOf(m.get("th")), String.valueOf(m.get("tx")),
					String.valueOf(m.get("fs")), String.valueOf(m.get("sfzmt")), String.valueOf(m.get("kgtkxs")), m.get("kgtda"), m.get("zdda"),
					String.valueOf(m.get("df")), q == null ? "" : q.optString("jx") });
		}
		return new PagingRowSet(new BaseRowSet(COLUMNS, rows));
	}

	/** The questions and the caller's answers of a practice record. */
	public PagingRowSet querySjStAndJx(String lxjcjh) throws Exception {
		JSONObject rec = data.one("lxj", "lxjcjh", lxjcjh);
		if (rec == null) {
			throw new IllegalArgumentException("练习记录不存在");
		}
		return rows(lx.paper(rec));
	}

	/** Opens (or reopens) the student's record of a paper: its record number (cjid) and its questions (prs). */
	public LxlxViewModel querySjsts1(Zj_Sj sj, short sjlb, String studentId) throws Exception {
		return querySjsts1(sj, Short.valueOf(sjlb), studentId, null);
	}

	public LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String studentId, String lxjcjh) throws Exception {
		JSONObject rec = lx.record(sjid(sj), lxjcjh, sjlb, null);
		LxlxViewModel m = new LxlxViewModel();
		Beans.set(m, "cjid", rec.optString("lxjcjh"));
		Beans.set(m, "prs", rows(lx.paper(rec)));
		return m;
	}

	/** The paper id a Zj_Sj carries (the bean has setters only, as its callers need). */
	private static String sjid(Zj_Sj sj) throws Exception {
		java.lang.reflect.Field f = Zj_Sj.class.getDeclaredField("sjid");
		f.setAccessible(true);
		return sj == null ? null : (String) f.get(sj);
	}

	/** Submits a record; answers the message shown (with the score of the graded answers). */
	@SuppressWarnings("unchecked")
	public String submitZxlx(String lxjcjh) throws Exception {
		lx.submit(lxjcjh, null, null);
		JSONObject rec = data.one("lxj", "lxjcjh", lxjcjh);
		double sum = 0, full = 0;
		for (Map<String, Object> m : (List<Map<String, Object>>) lx.paper(rec).get("stList")) {
			sum += ((Double) m.get("df")).doubleValue();
			full += ((Double) m.get("fs")).doubleValue();
		}
		return "交卷成功，得分 " + (sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum)) + "/"
				+ (full == Math.rint(full) ? String.valueOf((long) full) : String.valueOf(full));
	}
}
