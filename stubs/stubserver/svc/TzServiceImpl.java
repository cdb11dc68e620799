/*
 * 服务器替身 (stand-in server): com.dortavo.yxx.ts.service.TzService (school notices) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.yxx.im.ts.model.TTs_tz;
import com.dortavo.yxx.im.ts.model.TreeModel;
import com.dortavo.yxx.ts.service.TzService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: a teacher's notice to chosen people of his school ("sentNotices" with tzid; pushed as type 3 with
 * param tzid), its detail, and the school's people as a tree (teachers, then each class's students and parents).
 */
public class TzServiceImpl extends Svc implements TzService {

	private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();

	public TzServiceImpl(StubServer server) {
		super(server);
	}

	public TTs_tz getTz(String tzid) throws Exception {
		JSONObject n = data.one("sentNotices", "tzid", tzid);
		if (n == null) {
			return null;
		}
		TTs_tz t = Beans.toBean(Data.row("bt", n.optString("bt"), "nr", n.optString("nr")), TTs_tz.class);
		Beans.set(t, "pic", pictures.get(tzid));
		return t;
	}

	private static JSONObject node(String id, String mc, JSONArray children) {
		return Data.row("id", id, "mc", mc, "selected", Boolean.FALSE, "children", children);
	}

	/** The school's people: 教师 (teachers), then per class 学生 and 家长. Leaves have the user id. */
	public List<TreeModel> getRecvJson(int xxh) throws Exception {
		String x = String.valueOf(xxh);
		List<JSONObject> tree = new ArrayList<JSONObject>();
		JSONArray teachers = new JSONArray();
		for (JSONObject u : data.find("users", "role", "teacher", "xxh", x)) {
			teachers.put(node(u.optString("userid"), u.optString("name"), new JSONArray()));
		}
		tree.add(node("js", "教师", teachers));
		for (JSONObject c : sortBy(data.find("classes", "xxh", x), "bjh")) {
			JSONArray st = new JSONArray(), pa = new JSONArray();
			List<String> kids = studentsIn(x, c.opt("njh"), c.opt("bjh"));
			for (String k : kids) {
				st.put(node(k, student(k).optString("name"), new JSONArray()));
			}
			for (JSONObject p : data.find("users", "role", "parent")) {
				for (String k : Data.strings(p, "children")) {
					if (kids.contains(k)) {
						pa.put(node(p.optString("userid"), p.optString("name"), new JSONArray()));
						break;
					}
				}
			}
			JSONArray cls = new JSONArray();
			cls.put(node("xs-" + c.optString("njh") + "-" + c.optString("bjh"), "学生", st));
			cls.put(node("jz-" + c.optString("njh") + "-" + c.optString("bjh"), "家长", pa));
			tree.add(node("bj-" + c.optString("njh") + "-" + c.optString("bjh"), c.optString("mc"), cls));
		}
		return Beans.toBeans(tree, TreeModel.class);
	}

	/** Sends a notice to the given users (ids comma separated); answers 1, or 0 when no receiver is known. */
	public int sendTz(int xxh, String jsids, String bt, String nr, byte[] pic, String cjr) throws Exception {
		if (bt == null || bt.trim().length() == 0) {
			throw new IllegalArgumentException("标题不能为空");
		}
		List<String> to = new ArrayList<String>();
		for (String id : (jsids == null ? "" : jsids).split(",")) {
			if (id.trim().length() > 0 && data.one("users", "userid", id.trim()) != null && !to.contains(id.trim())) {
				to.add(id.trim());
			}
		}
		if (to.isEmpty()) {
			return 0;
		}
		String taskid = data.nextId("sentNotices");
		String tzid = "tz" + taskid;
		if (pic != null && pic.length > 0) {
			pictures.put(tzid, pic);
		}
		data.insert("sentNotices", Data.row("taskid", taskid, "id", taskid, "tzid", tzid, "cjr", cjr, "bt", bt, "nr", nr, "fssj",
				Data.now(), "ty", Integer.valueOf(3), "xxh", Integer.valueOf(xxh), "recv", new JSONArray(to)));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("tzid", tzid);
		Pushes.push(data, taskid, cjr, to, 3, bt, nr, "activity", params);
		return 1;
	}
}
