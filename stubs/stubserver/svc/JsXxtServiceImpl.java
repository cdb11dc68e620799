/*
 * 服务器替身 (stand-in server): JsXxtService (teacher's classes for homework) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.znpc2.teacher.xxt.service.JsXxtService;

import stubserver.Beans;
import stubserver.StubServer;

/**
 * 服务器替身: the classes a teacher may give homework to: njz 1 with njzBj (every class of his grade) for a
 * grade leader, else rkjsBj (the classes he teaches); each entry xdh, xxh, njh, bjh, kmh, mc.
 */
public class JsXxtServiceImpl extends Svc implements JsXxtService {

	public JsXxtServiceImpl(StubServer server) {
		super(server);
	}

	public Map<String, Object> getTeacherInfo(String userid) throws Exception {
		JSONObject u = user(userid);
		if (u == null || !"teacher".equals(role(u))) {
			throw new IllegalArgumentException("不是教师用户");
		}
		JSONObject o = u.optJSONObject("obj");
		int xxh = u.optInt("xxh");
		List<Map<String, Object>> rk = new ArrayList<Map<String, Object>>();
		JSONArray tb = o == null ? null : o.optJSONArray("teachBjList");
		String kmh = null;
		for (int i = 0; tb != null && i < tb.length(); i++) {
			JSONObject b = tb.optJSONObject(i);
			kmh = b.optString("kmh");
			rk.add(entry(b.optInt("xdh"), xxh, b.optInt("njh"), b.optInt("bjh"), b.optString("kmh"), b.optString("mc")));
		}
		JSONArray lb = o == null ? null : o.optJSONArray("teachLbList");
		Integer njzXdh = null;
		int njzLb = ((Number) constant("com.dortavo.znpc.userParam.shared.model.TTeachLbSet", "LB_NJZ", Short.valueOf((short) 1)))
				.intValue();
		for (int i = 0; lb != null && i < lb.length(); i++) {
			if (lb.optJSONObject(i).optInt("lb") == njzLb) {
				njzXdh = Integer.valueOf(lb.optJSONObject(i).optInt("xdh"));
			}
		}
		if (njzXdh != null) {
			List<Map<String, Object>> nj = new ArrayList<Map<String, Object>>();
			for (JSONObject c : sortBy(data.find("classes", "xxh", String.valueOf(xxh), "xdh", njzXdh), "bjh")) {
				nj.add(entry(c.optInt("xdh"), xxh, c.optInt("njh"), c.optInt("bjh"), kmh, c.optString("mc")));
			}
			return Beans.map("njz", Integer.valueOf(1), "njzBj", nj, "rkjsBj", rk);
		}
		return Beans.map("njz", Integer.valueOf(0), "rkjsBj", rk);
	}

	private static Map<String, Object> entry(int xdh, int xxh, int njh, int bjh, String kmh, String mc) {
		return Beans.map("xdh", Short.valueOf((short) xdh), "xxh", Integer.valueOf(xxh), "njh", Short.valueOf((short) njh), "bjh",
				Short.valueOf((short) bjh), "kmh", kmh, "mc", mc, "bjmc", mc);
	}
}
