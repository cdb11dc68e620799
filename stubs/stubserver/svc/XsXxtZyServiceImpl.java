/*
 * 服务器替身 (stand-in server): XsXxtZyService (student's homework) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.znpc2.student.xxt.service.XsXxtZyService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the published homework of a student's class, its detail, and confirming receipt (see
 * {@link Homework}).
 */
public class XsXxtZyServiceImpl extends Svc implements XsXxtZyService {

	private final Homework hw;

	public XsXxtZyServiceImpl(StubServer server) {
		super(server);
		this.hw = new Homework(server);
	}

	private JSONObject zy(String ksh, String zyId) {
		JSONObject n = data.one("homework", "id", zyId, "zt", Integer.valueOf(1));
		if (n == null || !hw.receivers(n).contains(ksh)) {
			throw new IllegalArgumentException("作业不存在");
		}
		return n;
	}

	private Map<String, Object> map(JSONObject n, String ksh) {
		Map<String, Object> m = Beans.toMap(n);
		JSONObject c = data.one("homeworkConfirms", "zyid", n.optString("id"), "ksh", ksh);
		m.put("qrzt", Integer.valueOf(c == null ? 0 : 1));
		m.put("kmmc", kmName(n.optString("kmh")));
		m.put("fbsj", new java.sql.Timestamp(Data.date(n.optString("fbsj")).getTime()));
		return m;
	}

	/** Confirms receipt (1; already confirmed also 1); 0 when the homework asks no confirmation. */
	public int confirm(String ksh, String zyId) throws Exception {
		JSONObject n = zy(ksh, zyId);
		if (n.optInt("xyqr") != 1) {
			return 0;
		}
		if (data.one("homeworkConfirms", "zyid", zyId, "ksh", ksh) == null) {
			data.insert("homeworkConfirms", Data.row("zyid", zyId, "ksh", ksh, "qrsj", Data.now()));
		}
		return 1;
	}

	public Map<String, Object> queryZyById(String ksh, String zyId) throws Exception {
		return map(zy(ksh, zyId), ksh);
	}

	/** The student's published homework of the last days (subject kmh or all), one page: totalPage, data. */
	public Map<String, Object> queryZyList(String ksh, String kmh, int days, int pageNum, int pageSize) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject n : Homework.within(data.find("homework", "zt", Integer.valueOf(1), "kmh",
				kmh == null || kmh.length() == 0 ? null : kmh), days)) {
			if (hw.receivers(n).contains(ksh)) {
				l.add(map(n, ksh));
			}
		}
		return Homework.page(l, pageNum, pageSize);
	}
}
