/*
 * 服务器替身 (stand-in server): JyhdService (teaching-research activities) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.zypt2.jyhd.service.JyhdService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: teaching-research activities ("jyhd": id, topic, zjr host, njh, kmh, bmjzsj, kssj, jssj, addr, ms,
 * fmUrl, url, zt 0 enrolling / 1 about to start / 2 live / 3 ended, gkjb, invited [userid, qrzt], enrolled
 * [userid, bmsj]). Answers carry code "0" (done) or "-1" with msg. The caller's role in an activity: 1 host,
 * 4 invited, 5 enrolled, -1 none; qrzt 1 when he takes part.
 */
public class JyhdServiceImpl extends Svc implements JyhdService {

	private static final String[] ZTMC = { "报名中", "即将开始", "直播中", "已结束" };

	public JyhdServiceImpl(StubServer server) {
		super(server);
	}

	private static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> m = Beans.map("code", "0", "msg", "成功");
		if (key != null) {
			m.put(key, value);
		}
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		return Beans.map("code", "-1", "msg", msg);
	}

	private JSONObject invited(JSONObject a, String userid) {
		JSONArray inv = a.optJSONArray("invited");
		for (int i = 0; inv != null && i < inv.length(); i++) {
			if (userid.equals(inv.optJSONObject(i).optString("userid"))) {
				return inv.optJSONObject(i);
			}
		}
		return null;
	}

	private boolean enrolled(JSONObject a, String userid) {
		JSONArray en = a.optJSONArray("enrolled");
		for (int i = 0; en != null && i < en.length(); i++) {
			if (userid.equals(en.optJSONObject(i).optString("userid"))) {
				return true;
			}
		}
		return false;
	}

	/** An activity as the user sees it. */
	private Map<String, Object> view(JSONObject a, String userid) {
		Map<String, Object> m = Beans.toMap(a);
		m.remove("invited");
		m.remove("enrolled");
		JSONObject host = user(a.optString("zjr"));
		int zt = a.optInt("zt");
		String role = "-1", qrzt = "0";
		JSONObject inv = userid == null ? null : invited(a, userid);
		if (a.optString("zjr").equals(userid)) {
			role = "1";
			qrzt = "1";
		} else if (inv != null) {
			role = "4";
			qrzt = String.valueOf(inv.optInt("qrzt"));
		} else if (userid != null && enrolled(a, userid)) {
			role = "5";
			qrzt = "1";
		}
		m.put("id", a.optString("id"));
		m.put("zt", String.valueOf(zt));
		m.put("ztmc", ZTMC[Math.max(0, Math.min(3, zt))]);
		m.put("role", role);
		m.put("qrzt", qrzt);
		m.put("creater", host == null ? "" : host.optString("name"));
		m.put("zjr", host == null ? a.optString("zjr") : host.optString("name")); // the screens show the host by name
		m.put("kmmc", kmName(a.optString("kmh")));
		m.put("kmhmc", kmName(a.optString("kmh")));
		m.put("njhmc", gradeName(a.optInt("njh")));
		return m;
	}

	private JSONObject activity(String id) {
		JSONObject a = data.one("jyhd", "id", id);
		if (a == null) {
			throw new IllegalArgumentException("活动不存在");
		}
		return a;
	}

	/** The app's date pickers give "yyyy-MM-dd HH:mm": stored with seconds like the other times. */
	private static String seconds(String t) {
		return t != null && t.trim().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") ? t.trim() + ":00" : t;
	}

	/** Creates an activity hosted by the caller and invites the given teachers (users: ids, comma separated). */
	public Map<String, Object> andSaveJyhd(String id, byte[] pic, Map<String, String> p) throws Exception {
		JSONObject me = me();
		if (!"teacher".equals(role(me))) {
			return fail("只有教师可以创建教研活动");
		}
		if (p == null || p.get("topic") == null || p.get("topic").trim().length() == 0) {
			return fail("请填写主题");
		}
		String kssj = seconds(p.get("kssj")), jssj = seconds(p.get("jssj"));
		p.put("bmjzsj", seconds(p.get("bmjzsj")));
		if (Data.date(kssj) == null || Data.date(jssj) == null || !Data.date(jssj).after(Data.date(kssj))) {
			return fail("结束时间须晚于开始时间");
		}
		JSONArray inv = new JSONArray();
		for (String u : (p.get("users") == null ? "" : p.get("users")).split(",")) {
			if (u.trim().length() > 0 && user(u.trim()) != null) {
				inv.put(Data.row("userid", u.trim(), "qrzt", Integer.valueOf(0)));
			}
		}
		JSONObject a = Data.row("topic", p.get("topic").trim(), "zjr", p.get("zjr") == null || p.get("zjr").length() == 0
				? me.optString("userid") : p.get("zjr"), "njh", p.get("njh"), "kmh", p.get("kmh"), "bmjzsj", p.get("bmjzsj"), "kssj",
				kssj, "jssj", jssj, "addr", p.get("addr"), "ms", p.get("ms"), "url", "", "zt", Integer.valueOf(0), "gkjb",
				p.get("gkjb"), "cjsj", Data.now(), "invited", inv, "enrolled", new JSONArray());
		data.insert("jyhd", a);
		Data.put(a, "fmUrl", pic == null || pic.length == 0 ? p.get("fm") : server.publish("jyhd" + a.optString("id") + ".jpg",
				"image/jpeg", pic));
		List<String> to = new ArrayList<String>();
		for (int i = 0; i < inv.length(); i++) {
			to.add(inv.optJSONObject(i).optString("userid"));
		}
		addQun(a, me.optString("userid"), to);
		if (!to.isEmpty()) {
			java.util.Map<String, String> params = new java.util.LinkedHashMap<String, String>();
			params.put("jyhdId", a.optString("id"));
			Pushes.push(data, "jyhd" + a.optString("id"), me.optString("userid"), to, 17, "教研活动邀请", a.optString("topic"), "",
					params);
		}
		return ok("result", view(a, me.optString("userid")));
	}

	/** The invited people (qrzt 0 not yet accepted, 1 accepted) and the enrolled (qrzt 1): result.byqs [userid, xm, name, qrzt, bmsj]. */
	public Map<String, Object> getBmryList(String jyhdId) throws Exception {
		JSONObject a = activity(jyhdId);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		JSONArray inv = a.optJSONArray("invited");
		for (int i = 0; inv != null && i < inv.length(); i++) {
			JSONObject r = inv.optJSONObject(i);
			JSONObject u = user(r.optString("userid"));
			l.add(Beans.map("userid", r.optString("userid"), "xm", u == null ? "" : u.optString("name"), "name",
					u == null ? "" : u.optString("name"), "qrzt", String.valueOf(r.optInt("qrzt")), "bmsj", r.optString("qrsj", "")));
		}
		JSONArray en = a.optJSONArray("enrolled");
		for (int i = 0; en != null && i < en.length(); i++) {
			JSONObject r = en.optJSONObject(i);
			JSONObject u = user(r.optString("userid"));
			l.add(Beans.map("userid", r.optString("userid"), "xm", u == null ? "" : u.optString("name"), "name",
					u == null ? "" : u.optString("name"), "qrzt", "1", "bmsj", r.optString("bmsj")));
		}
		return ok("result", Beans.map("byqs", l));
	}

	/** The teachers of the caller's school as one contact group (groups: List&lt;IM_Group&gt;). */
	public Map<String, Object> getInviteFriendsList() throws Exception {
		JSONObject me = me();
		IM_Group g = new IM_Group();
		Beans.set(g, "zid", "js" + me.optString("xxh"));
		Beans.set(g, "zm", "本校教师");
		List<IM_Friend> fs = new ArrayList<IM_Friend>();
		for (JSONObject u : data.find("users", "role", "teacher", "xxh", me.optString("xxh"))) {
			if (u.optString("userid").equals(me.optString("userid"))) {
				continue;
			}
			IM_Friend f = new IM_Friend();
			Beans.set(f, "friendid", u.optString("userid"));
			Beans.set(f, "xm", u.optString("name"));
			Beans.set(f, "mobile", u.optString("mobile"));
			fs.add(f);
		}
		Beans.set(g, "friends", fs);
		List<IM_Group> gs = new ArrayList<IM_Group>();
		gs.add(g);
		return ok("groups", gs);
	}

	public Map<String, Object> getJyhdInfo(String hdId, String userid) throws Exception {
		JSONObject a = data.one("jyhd", "id", hdId);
		if (a == null) {
			return fail("活动不存在");
		}
		return ok("result", view(a, userid));
	}

	/** usertype "1" hosted by the caller, "2" he is invited to or enrolled in, else all; newest first, one page. */
	public Map<String, Object> getJyhdList(String usertype, String page, int pageSize) throws Exception {
		String me = me().optString("userid");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject a : newestFirst(data.all("jyhd"), "kssj")) {
			Map<String, Object> v = view(a, me);
			String role = (String) v.get("role");
			if (("1".equals(usertype) && !"1".equals(role)) || ("2".equals(usertype) && !"4".equals(role) && !"5".equals(role))) {
				continue;
			}
			l.add(v);
		}
		int p = 1;
		try {
			p = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			p = 1;
		}
		int size = pageSize <= 0 ? l.size() : pageSize;
		List<Map<String, Object>> pg = new ArrayList<Map<String, Object>>();
		long from = (long) (p - 1) * size;
		for (int i = from >= l.size() ? l.size() : (int) from; i < l.size() && pg.size() < size; i++) {
			pg.add(l.get(i));
		}
		Map<String, Object> m = ok("jyhdList", pg);
		m.put("result", Beans.map("list", pg));
		return m;
	}

	/** The caller's subjects (ls_km: kmh, kmmc) and grades (ls_nj: njh, mc). */
	public Map<String, Object> getTeacherKmNjBj(String userId) throws Exception {
		JSONObject u = user(userId);
		List<Map<String, Object>> km = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> nj = new ArrayList<Map<String, Object>>();
		List<String> seenK = new ArrayList<String>(), seenN = new ArrayList<String>();
		JSONArray tb = u == null || u.optJSONObject("obj") == null ? null : u.optJSONObject("obj").optJSONArray("teachBjList");
		for (int i = 0; tb != null && i < tb.length(); i++) {
			JSONObject b = tb.optJSONObject(i);
			if (!seenK.contains(b.optString("kmh"))) {
				seenK.add(b.optString("kmh"));
				km.add(Beans.map("kmh", b.optString("kmh"), "kmmc", kmName(b.optString("kmh"))));
			}
			if (!seenN.contains(b.optString("njh"))) {
				seenN.add(b.optString("njh"));
				nj.add(Beans.map("njh", b.optString("njh"), "mc", gradeName(b.optInt("njh"))));
			}
		}
		return Beans.map("code", "0", "ls_km", km, "ls_nj", nj);
	}

	public Map<String, Object> getLastJyhdList(int num) throws Exception {
		String me = myId();
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JSONObject a : newestFirst(data.all("jyhd"), "kssj")) {
			if (l.size() >= num) {
				break;
			}
			l.add(view(a, me));
		}
		return ok("lastJyhdList", l);
	}

	/** ty 1: the invited caller accepts; ty 2: the caller enrols (before the deadline and the start). */
	public Map<String, Object> tybmJyhd(String id, int ty) throws Exception {
		JSONObject a = data.one("jyhd", "id", id);
		if (a == null) {
			return fail("活动不存在");
		}
		if (a.optInt("zt") >= 2) {
			return fail("活动已开始");
		}
		String me = me().optString("userid");
		if (ty == 1) {
			JSONObject inv = invited(a, me);
			if (inv == null) {
				return fail("您没有被邀请");
			}
			Data.put(inv, "qrzt", Integer.valueOf(1));
			Data.put(inv, "qrsj", Data.now());
			return ok(null, null);
		}
		java.util.Date end = Data.date(a.optString("bmjzsj"));
		if (end != null && end.before(new java.util.Date())) {
			return fail("报名已截止");
		}
		if (a.optString("zjr").equals(me) || invited(a, me) != null || enrolled(a, me)) {
			return fail("您已在活动中");
		}
		a.optJSONArray("enrolled").put(Data.row("userid", me, "bmsj", Data.now()));
		JSONObject q = qun(a);
		if (q != null) {
			q.optJSONArray("members").put(Data.row("userid", me, "jb", Integer.valueOf(0)));
		}
		return ok(null, null);
	}

	/** The activity's discussion group "jyhd_<id>" in the IM data, which the live-lesson screen joins. */
	private void addQun(JSONObject a, String host, List<String> invited) {
		JSONArray members = new JSONArray();
		members.put(Data.row("userid", host, "jb", Integer.valueOf(2)));
		for (String u : invited) {
			members.put(Data.row("userid", u, "jb", Integer.valueOf(0)));
		}
		synchronized (data) {
			JSONObject im = data.root().optJSONObject("im");
			if (im != null && im.optJSONArray("quns") != null) {
				im.optJSONArray("quns").put(Data.row("qid", "jyhd_" + a.optString("id"), "mc", a.optString("topic"), "lx",
						Integer.valueOf(0), "cjr", host, "cjsj", Long.valueOf(System.currentTimeMillis()), "qms", "教研活动讨论",
						"jrfs", Integer.valueOf(1), "members", members));
			}
		}
	}

	private JSONObject qun(JSONObject a) {
		synchronized (data) {
			JSONObject im = data.root().optJSONObject("im");
			JSONArray quns = im == null ? null : im.optJSONArray("quns");
			for (int i = 0; quns != null && i < quns.length(); i++) {
				if (("jyhd_" + a.optString("id")).equals(quns.optJSONObject(i).optString("qid"))) {
					return quns.optJSONObject(i);
				}
			}
			return null;
		}
	}

	/** The host changes the state (forward only: 0 → 1 → 2 → 3). */
	public Map<String, Object> updateJyhdZt(String id, int zt) throws Exception {
		JSONObject a = data.one("jyhd", "id", id);
		if (a == null) {
			return fail("活动不存在");
		}
		if (!a.optString("zjr").equals(me().optString("userid"))) {
			return fail("只有主讲人可以更改活动状态");
		}
		if (zt < a.optInt("zt") || zt > 3) {
			return fail("状态不正确");
		}
		Data.put(a, "zt", Integer.valueOf(zt));
		return ok(null, null);
	}
}
