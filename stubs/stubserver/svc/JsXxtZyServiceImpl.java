/*
 * 服务器替身 (stand-in server): JsXxtZyService (teacher's homework) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.znpc2.teacher.xxt.model.Xxt_zy;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtZyService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: a teacher assigns (draft or published), lists, changes and re-publishes homework and sees who
 * confirmed it (see {@link Homework}); publishing pushes a 作业 notice (ty 4) to the class's students and parents.
 */
public class JsXxtZyServiceImpl extends Svc implements JsXxtZyService {

	private final Homework hw;

	public JsXxtZyServiceImpl(StubServer server) {
		super(server);
		this.hw = new Homework(server);
	}

	private static final String[] COLS = { "xxh", "xdh", "njh", "bjh", "bjmc", "kmh", "bt", "nr", "xyqr", "zt" };

	/** The homework's fields (the bean has no getter for some of them, e.g. kmh and xxh). */
	private static JSONObject fields(Xxt_zy zy) throws Exception {
		JSONObject r = row(zy);
		for (java.lang.reflect.Field f : Xxt_zy.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !r.has(f.getName())) {
				f.setAccessible(true);
				Data.put(r, f.getName(), Beans.json(f.get(zy)));
			}
		}
		return r;
	}

	/** Stores a new homework of the caller (zt 1 published now, 0 draft). */
	public void addZy(Xxt_zy zy, byte[] pic, String ext) throws Exception {
		JSONObject r = fields(zy);
		if (r.optString("bt", "").trim().length() == 0) {
			throw new IllegalArgumentException("作业标题不能为空");
		}
		if (!teaches(r)) {
			throw new IllegalStateException("只能给任教的班级布置作业");
		}
		JSONObject n = new JSONObject();
		for (String c : COLS) {
			Data.put(n, c, r.opt(c));
		}
		if (Data.str(n, "bjmc") == null) {
			JSONObject cls = data.one("classes", "xxh", r.opt("xxh"), "njh", r.opt("njh"), "bjh", r.opt("bjh"));
			Data.put(n, "bjmc", cls == null ? "" : cls.optString("mc"));
		}
		Data.put(n, "picUrl", hw.picture(pic, ext));
		Data.put(n, "cjr", me().optString("userid"));
		Data.put(n, "fbsj", Data.now());
		data.insert("homework", n);
		if (n.optInt("zt") == 1) {
			notifyClass(n);
		}
	}

	/** A published homework is pushed as a notice (ty 4 作业) to the students of its class and their parents. */
	private void notifyClass(JSONObject n) throws Exception {
		List<String> to = new ArrayList<String>();
		for (String k : hw.receivers(n)) {
			to.add(k);
			for (JSONObject p : data.find("users", "role", "parent")) {
				if (p.optJSONArray("children") != null && p.optJSONArray("children").toString().contains("\"" + k + "\"")) {
					to.add(p.optString("userid"));
				}
			}
		}
		Map<String, String> params = new java.util.HashMap<String, String>();
		params.put("zyId", n.optString("id"));
		Pushes.push(data, "zy" + n.optString("id"), me().optString("userid"), to, 4, n.optString("bt"), n.optString("nr"), "activity",
				params);
	}

	/** Whether the class of the homework is one the caller may give homework to (see JsXxtService.getTeacherInfo). */
	@SuppressWarnings("unchecked")
	private boolean teaches(JSONObject zy) throws Exception {
		Map<String, Object> info = new JsXxtServiceImpl(server).getTeacherInfo(me().optString("userid"));
		for (String k : new String[] { "njzBj", "rkjsBj" }) {
			List<Map<String, Object>> l = (List<Map<String, Object>>) info.get(k);
			for (int i = 0; l != null && i < l.size(); i++) {
				Map<String, Object> b = l.get(i);
				if (Data.same(b.get("njh"), zy.opt("njh")) && Data.same(b.get("bjh"), zy.opt("bjh"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Changes a homework of the caller (a new picture replaces the old; publishing sets the time). */
	public void updateZy(Xxt_zy zy, byte[] pic, String ext) throws Exception {
		JSONObject r = fields(zy);
		JSONObject n = data.one("homework", "id", r.optString("id"));
		if (n == null) {
			throw new IllegalArgumentException("作业不存在");
		}
		if (!n.optString("cjr").equals(me().optString("userid"))) {
			throw new IllegalStateException("只能修改自己布置的作业");
		}
		boolean publish = n.optInt("zt") == 0 && r.optInt("zt") == 1;
		for (String c : COLS) {
			if (r.has(c) && !r.isNull(c)) {
				Data.put(n, c, r.opt(c));
			}
		}
		String url = hw.picture(pic, ext);
		if (url != null) {
			Data.put(n, "picUrl", url);
		}
		if (publish) {
			Data.put(n, "fbsj", Data.now());
			notifyClass(n);
		}
	}

	/** One homework, or null. */
	public Xxt_zy queryZyById(String zyId) throws Exception {
		JSONObject n = data.one("homework", "id", zyId);
		return n == null ? null : Beans.toBean(n, Xxt_zy.class);
	}

	/** The teacher's homework of the last days (drafts included), one page: totalPage, data (Xxt_zy). */
	public Map<String, Object> queryZyList(String userid, int days, int pageNum, int pageSize) throws Exception {
		List<Xxt_zy> l = new ArrayList<Xxt_zy>();
		for (JSONObject r : Homework.within(data.find("homework", "cjr", userid), days)) {
			l.add(Beans.toBean(r, Xxt_zy.class));
		}
		return Homework.page(l, pageNum, pageSize);
	}

	/** Who received a homework: qrrs (confirmed), zrs (all), list [xm, ksh, zt 1/0, qrsj]. */
	public Map<String, Object> queryZyMxList(String zyId) throws Exception {
		JSONObject n = data.one("homework", "id", zyId);
		if (n == null) {
			throw new IllegalArgumentException("作业不存在");
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		int qr = 0;
		for (String k : hw.receivers(n)) {
			JSONObject c = data.one("homeworkConfirms", "zyid", zyId, "ksh", k);
			JSONObject st = student(k);
			if (c != null) {
				qr++;
			}
			l.add(Beans.map("ksh", k, "xm", st == null ? k : st.optString("name"), "zt", Short.valueOf((short) (c == null ? 0 : 1)),
					"qrsj", c == null ? null : new java.sql.Timestamp(Data.date(c.optString("qrsj")).getTime())));
		}
		return Beans.map("qrrs", Integer.valueOf(qr), "zrs", Integer.valueOf(l.size()), "list", l);
	}
}
