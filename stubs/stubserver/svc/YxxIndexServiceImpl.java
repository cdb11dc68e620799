/*
 * 服务器替身 (stand-in server): YxxIndexService of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.yxx.func.model.Yxx_index;
import com.dortavo.yxx.func.service.YxxIndexService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the home-screen index. Rows of "indexItems" (group grp = YXX_AD / YXX_FUNC / YXX_NOTICE, ty, title,
 * act, url, icon, pxh, zt, roles) are answered for the signed-in user's role; "index.version" is the version
 * the app compares with its cache.
 */
public class YxxIndexServiceImpl extends Svc implements YxxIndexService {

	public YxxIndexServiceImpl(StubServer server) {
		super(server);
	}

	/** Enabled index entries of the caller's role, grouped by grp and ordered by pxh. */
	public Map<String, List<Yxx_index>> queryIndexByUser() throws Exception {
		JSONObject me = me();
		String role = role(me);
		int version = queryIndexVersion();
		Map<String, List<Yxx_index>> m = new LinkedHashMap<String, List<Yxx_index>>();
		for (JSONObject r : sortBy(data.all("indexItems"), "pxh")) {
			if (r.optInt("zt", 1) != 1 || !Data.strings(r, "roles").contains(role)) {
				continue;
			}
			String grp = r.optString("grp", "YXX_FUNC");
			List<Yxx_index> l = m.get(grp);
			if (l == null) {
				l = new ArrayList<Yxx_index>();
				m.put(grp, l);
			}
			JSONObject c = Data.copy(r);
			Data.put(c, "userId", me.optString("userid"));
			Data.put(c, "version", version);
			l.add(Beans.toBean(c, Yxx_index.class));
		}
		return m;
	}

	/** The index version of the data (index.version). */
	public int queryIndexVersion() throws Exception {
		JSONObject idx = data.root().optJSONObject("index");
		return idx == null ? 1 : idx.optInt("version", 1);
	}

	/** True when the signed-in user has neither a mobile number nor an e-mail address yet. */
	public boolean showSetupMobiEmail() throws Exception {
		JSONObject me = me();
		return me.optString("mobile", "").length() == 0 && me.optString("email", "").length() == 0;
	}
}
