/*
 * 服务器替身 (stand-in server): ResnoteService (notes on a resource) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.zypt2.zzxx.service.ResnoteService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: notes on a resource such as a teaching-research activity ("notes": id, resId, resLx, userid, bt, nr,
 * lx, seconds, gkjb 1 private / 2 public, type, sj). Answers carry code "0" or "-1" with msg.
 */
public class ResnoteServiceImpl extends Svc implements ResnoteService {

	public ResnoteServiceImpl(StubServer server) {
		super(server);
	}

	/** Deletes the caller's own notes among the ids. */
	public Map<String, Object> deleteNotes(String[] noteIds) throws Exception {
		String me = me().optString("userid");
		int n = 0;
		for (String id : noteIds) {
			n += data.delete("notes", "id", id, "userid", me);
		}
		return Beans.map("code", n > 0 ? "0" : "-1", "msg", n > 0 ? "删除成功" : "没有可删除的笔记", "num", Integer.valueOf(n));
	}

	/**
	 * result.list: the notes of a resource by seconds (userid "" = the caller's and the public ones); others' notes carry
	 * their author's name as userid, which is what the notes tab shows of them.
	 */
	public Map<String, Object> getNoteList(String userid, String resId, int resLx, int gkjb) throws Exception {
		String me = myId();
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject n : sortBy(data.find("notes", "resId", resId, "resLx", Integer.valueOf(resLx)), "seconds")) {
			String owner = n.optString("userid");
			if (userid != null && userid.length() > 0 ? !userid.equals(owner) : !(owner.equals(me) || n.optInt("gkjb") == 2)) {
				continue;
			}
			if (gkjb >= 0 && n.optInt("gkjb") != gkjb) {
				continue;
			}
			Map<String, Object> m = Beans.toMap(n);
			JSONObject u = user(owner);
			m.put("xm", u == null ? "" : u.optString("name"));
			if (!owner.equals(me) && u != null) {
				m.put("userid", u.optString("name")); // the notes tab shows others' notes by their userid: the name
			}
			l.add(m);
		}
		return Beans.map("code", "0", "result", Beans.map("list", l));
	}

	/** Saves a new note (id null) or changes the caller's note. */
	public Map<String, Object> saveNote(String id, String resId, String userid, String bt, String nr, int lx, int seconds,
			int resLx, int gkjb, int type) throws Exception {
		if (nr == null || nr.trim().length() == 0) {
			return Beans.map("code", "-1", "msg", "笔记内容不能为空");
		}
		String me = userid != null && userid.length() > 0 ? userid : me().optString("userid");
		JSONObject n = id == null ? null : data.one("notes", "id", id, "userid", me);
		if (n == null) {
			n = data.insert("notes", Data.row("resId", resId, "resLx", Integer.valueOf(resLx), "userid", me, "sj", Data.now()));
		}
		Data.put(n, "bt", bt);
		Data.put(n, "nr", nr.trim());
		Data.put(n, "lx", Integer.valueOf(lx));
		Data.put(n, "seconds", Integer.valueOf(seconds));
		Data.put(n, "gkjb", Integer.valueOf(gkjb));
		Data.put(n, "type", Integer.valueOf(type));
		return Beans.map("code", "0", "msg", "保存成功", "id", n.optString("id"));
	}

	/** Makes the caller's notes public. */
	public Map<String, Object> shareNotes(String[] noteIds) throws Exception {
		String me = me().optString("userid");
		int n = 0;
		for (String id : noteIds) {
			JSONObject r = data.one("notes", "id", id, "userid", me);
			if (r != null) {
				Data.put(r, "gkjb", Integer.valueOf(2));
				n++;
			}
		}
		return Beans.map("code", n > 0 ? "0" : "-1", "msg", n > 0 ? "分享成功" : "没有可分享的笔记", "num", Integer.valueOf(n));
	}
}
