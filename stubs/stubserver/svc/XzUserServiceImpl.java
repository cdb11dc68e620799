/*
 * 服务器替身 (stand-in server): XzUserService of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

import com.dortavo.znfx.xz.service.XzUserService;

import stubserver.Beans;
import stubserver.StubServer;

/**
 * 服务器替身: grades of the school of a school leader, for the "切换年级" menu.
 */
public class XzUserServiceImpl extends Svc implements XzUserService {

	public XzUserServiceImpl(StubServer server) {
		super(server);
	}

	/** The grades (njh as Short, mc) that have classes in the user's school. */
	public List<Map<String, Object>> queryNjs(String userid) throws Exception {
		JSONObject u = user(userid);
		String xxh = u == null ? null : u.optString("xxh", null);
		TreeSet<Integer> njs = new TreeSet<Integer>();
		for (JSONObject c : data.all("classes")) {
			if (xxh == null || xxh.length() == 0 || xxh.equals(c.optString("xxh"))) {
				njs.add(c.optInt("njh"));
			}
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Integer nj : njs) {
			l.add(Beans.map("njh", Short.valueOf(nj.shortValue()), "mc", gradeName(nj.intValue())));
		}
		return l;
	}
}
