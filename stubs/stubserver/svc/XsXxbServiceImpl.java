/*
 * 服务器替身 (stand-in server): XsXxbService (practice packages) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: practice packages ("xxb": id, name, kmh, type 2 学习包 / 3 复习包, price, ...), enrolments ("xxbXs":
 * xxbId, ksh, gmzt, sjzt, lxjcjh), collections ("xxbSc") and ratings ("xxbPj"). A free package is enrolled on
 * request; a paid one is never enrolled here, since no order is ever paid.
 */
public class XsXxbServiceImpl extends Svc implements XsXxbService {

	public XsXxbServiceImpl(StubServer server) {
		super(server);
	}

	/** A package row with the student's enrolment, collection and rating, and its head count and mean rating. */
	private JSONObject view(JSONObject x, String ksh) {
		JSONObject v = Data.copy(x);
		String id = x.optString("id");
		JSONObject xs = data.one("xxbXs", "xxbId", id, "ksh", ksh);
		if (xs != null) {
			Data.put(v, "xxbXs", Data.copy(xs));
		}
		JSONObject sc = data.one("xxbSc", "xxbId", id, "scr", ksh);
		if (sc != null) {
			Data.put(v, "xxbSc", Data.copy(sc));
		}
		JSONObject pj = data.one("xxbPj", "xxbId", id, "pjr", ksh);
		if (pj != null) {
			Data.put(v, "xxbPj", Data.copy(pj));
		}
		Data.put(v, "xxrs", Integer.valueOf(data.count("xxbXs", "xxbId", id)));
		Data.put(v, "avgPj", Double.valueOf(avg(id)));
		if (!v.has("timeLimitString")) {
			JSONObject p = data.one("papers", "sjId", x.optString("sjId"));
			Data.put(v, "timeLimitString", p == null || p.optString("timeSpan", "").length() == 0 ? "0" : p.optString("timeSpan"));
		}
		return v;
	}

	private double avg(String id) {
		List<JSONObject> l = data.find("xxbPj", "xxbId", id);
		double s = 0;
		for (JSONObject p : l) {
			s += p.optDouble("pj", 0);
		}
		return l.isEmpty() ? 0 : s / l.size();
	}

	/**
	 * One page of packages: type 1 all, 2 学习包, 3 复习包, 4 the student's own (wczt null or 0 all, 1 未学习 = not
	 * submitted, 2 已学习 = test submitted), 5 his
	 * collection; name = part of the name, kmh = subject, free 1 free / 2 paid. Answers totalPage and list.
	 */
	public Map<String, Object> queryXxbList(String ksh, Integer type, String name, String kmh, Integer free, Integer wczt,
			int page, int pageSize) throws Exception {
		int t = type == null ? 1 : type.intValue();
		List<JSONObject> hit = new ArrayList<JSONObject>();
		for (JSONObject x : newestFirst(data.all("xxb"), "cjsj")) {
			String id = x.optString("id");
			if ((t == 2 || t == 3) && x.optInt("type") != t) {
				continue;
			}
			if (t == 4) {
				JSONObject xs = data.one("xxbXs", "xxbId", id, "ksh", ksh);
				if (xs == null || (wczt != null && wczt.intValue() != 0 && xs.optInt("sjzt", 0) != wczt.intValue() - 1)) {
					continue;
				}
			}
			if (t == 5 && data.one("xxbSc", "xxbId", id, "scr", ksh) == null) {
				continue;
			}
			if (name != null && name.length() > 0 && x.optString("name").indexOf(name) < 0) {
				continue;
			}
			if (kmh != null && kmh.length() > 0 && !kmh.equals(x.optString("kmh"))) {
				continue;
			}
			double price = x.optDouble("price", 0);
			if (free != null && ((free.intValue() == 1 && price != 0) || (free.intValue() == 2 && price == 0))) {
				continue;
			}
			hit.add(x);
		}
		int size = pageSize <= 0 ? 10 : pageSize;
		int p = page <= 0 ? 1 : page;
		List<Ts_xxb> list = new ArrayList<Ts_xxb>();
		for (int i = (p - 1) * size; i < hit.size() && i < p * size; i++) {
			list.add(Beans.toBean(view(hit.get(i), ksh), Ts_xxb.class));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalPage", Integer.valueOf((hit.size() + size - 1) / size));
		m.put("total", Integer.valueOf(hit.size()));
		m.put("list", list);
		return m;
	}

	/** One package with the student's enrolment, collection and rating. */
	public Ts_xxb queryXxbById(String ksh, String id) throws Exception {
		JSONObject x = data.one("xxb", "id", id);
		if (x == null) {
			throw new IllegalArgumentException("学习包不存在");
		}
		return Beans.toBean(view(x, ksh), Ts_xxb.class);
	}

	/**
	 * Enrols in a free package (1; already enrolled also 1); a paid package is refused (0). The enrolment gets the
	 * student's practice record of the package's test (lxjcjh), which the test screens submit into.
	 */
	public int singUpFree(String ksh, String id) throws Exception {
		JSONObject x = data.one("xxb", "id", id);
		if (x == null || x.optDouble("price", 0) != 0) {
			return 0;
		}
		if (data.one("xxbXs", "xxbId", id, "ksh", ksh) == null) {
			String lxjcjh = data.one("papers", "sjId", x.optString("sjId")) == null ? null
					: new Lx(server).record(x.optString("sjId"), null, Short.valueOf((short) 2), id).optString("lxjcjh");
			data.insert("xxbXs", Data.row("xxbId", id, "ksh", ksh, "gmzt", Integer.valueOf(1), "sjzt", Integer.valueOf(0),
					"bmsj", Data.now(), "lxjcjh", lxjcjh));
		}
		return 1;
	}

	/** Collects a package (1; already collected also 1). */
	public int scXxb(String ksh, String id) throws Exception {
		if (data.one("xxb", "id", id) == null) {
			return 0;
		}
		if (data.one("xxbSc", "xxbId", id, "scr", ksh) == null) {
			data.insert("xxbSc", Data.row("xxbId", id, "scr", ksh, "scsj", Data.now()));
		}
		return 1;
	}

	/** Removes a package from the collection; answers the number removed. */
	public int qxscXxb(String ksh, String id) throws Exception {
		return data.delete("xxbSc", "xxbId", id, "scr", ksh);
	}

	/**
	 * Rates a package the student has (1-5 stars; a new rating replaces his old one); answers the new mean, or -1
	 * when not saved.
	 */
	public Double pjXxb(String ksh, String id, float stars, String text) throws Exception {
		if (data.one("xxb", "id", id) == null || stars < 1 || stars > 5 || data.one("xxbXs", "xxbId", id, "ksh", ksh) == null) {
			return Double.valueOf(-1);
		}
		data.delete("xxbPj", "xxbId", id, "pjr", ksh);
		data.insert("xxbPj", Data.row("xxbId", id, "pjr", ksh, "pj", Double.valueOf(stars), "nr", text, "pjsj", Data.now()));
		return Double.valueOf(avg(id));
	}
}
