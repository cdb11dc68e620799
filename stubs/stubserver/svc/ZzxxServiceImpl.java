/*
 * 服务器替身 (stand-in server): ZzxxService (self-study tasks of the H5 pages) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.sql.Timestamp;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.zypt2.zzxx.service.ZzxxService;

import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: self-study from the H5 pages: a paper's test (same records as {@link Lx}) and play counts of
 * resources ("plays": id, bfs, jd).
 */
public class ZzxxServiceImpl extends Svc implements ZzxxService {

	private final Lx lx;

	public ZzxxServiceImpl(StubServer server) {
		super(server);
		this.lx = new Lx(server);
	}

	/** The paper sjId in the caller's open record (opened when none). */
	public Map<String, Object> getLxjByLxj(String sjId, String lxjcjh) throws Exception {
		return lx.paper(lx.record(sjId, lxjcjh, Short.valueOf((short) 1), null));
	}

	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs) throws Exception {
		lx.saveAnswer(lxjcjh, sth, da, df, pgfs, null, null, null);
	}

	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short fileType, String path,
			byte[] file) throws Exception {
		lx.saveAnswer(lxjcjh, sth, da, df, pgfs, Short.valueOf(fileType), path, file);
	}

	public void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end) throws Exception {
		lx.submit(lxjcjh, start, end);
	}

	/** Counts one more play of a resource; answers the new count. */
	public String addBoFangShu(String id) throws Exception {
		JSONObject p = play(id);
		Data.put(p, "bfs", Integer.valueOf(p.optInt("bfs", 0) + 1));
		return String.valueOf(p.optInt("bfs"));
	}

	/** Keeps how far the caller played a resource (seconds). */
	public void updateBoFanf(String id, int position) throws Exception {
		Data.put(play(id), "jd", Integer.valueOf(position));
	}

	private JSONObject play(String id) {
		JSONObject p = data.one("plays", "id", id);
		if (p == null) {
			p = data.insert("plays", Data.row("id", id, "bfs", Integer.valueOf(0), "jd", Integer.valueOf(0)));
		}
		return p;
	}
}
