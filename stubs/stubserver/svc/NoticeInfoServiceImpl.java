/*
 * 服务器替身 (stand-in server): NoticeInfoService (notices and articles) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.jsxx.imc.PushMsg;

import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: articles ("cmsInfos": id, nr), the notices a user sent ("sentNotices": taskid, cjr, bt, nr, fssj, ty,
 * recv), the organisation tree to send to (bureau: type 1 = the schools of its city; a school: type 2 = its
 * grades; a grade: type 3 = its classes) and sending a notice to the users of chosen organisations.
 */
public class NoticeInfoServiceImpl extends Svc implements NoticeInfoService {

	public NoticeInfoServiceImpl(StubServer server) {
		super(server);
	}

	public T_Cms_Info getInfo(String infoId) throws Exception {
		JSONObject r = data.one("cmsInfos", "id", infoId);
		return r == null ? null : Beans.toBean(r, T_Cms_Info.class);
	}

	/** The caller's sent notices, newest first: [taskid, bt, fssj]; start is 1-based. */
	public PagingRowSet getMyNotice(String userid, int start, int size) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		List<JSONObject> all = newestFirst(data.find("sentNotices", "cjr", userid), "fssj");
		int from = Math.max(1, start) - 1;
		for (int i = from; i < all.size() && (size <= 0 || i < from + size); i++) {
			JSONObject n = all.get(i);
			rows.add(new Object[] { n.optString("taskid"), n.optString("bt"), n.optString("fssj") });
		}
		return new PagingRowSet(new BaseRowSet(new String[] { "taskid", "bt", "fssj" }, rows));
	}

	/** Organisations below org: the city's schools (type 1), a school's grades (type 2), a grade's classes (type 3). */
	public List<OrgObject> listOrg(OrgObject org) throws Exception {
		JSONObject o = row(org);
		int type = o.optInt("type", 0);
		List<OrgObject> l = new ArrayList<OrgObject>();
		if (type <= 0) {
			JSONObject me = me();
			JSONObject obj = me.optJSONObject("obj");
			for (JSONObject s : data.find("schools", "sxh", obj == null ? null : obj.optString("sxh", null))) {
				l.add(Beans.toBean(Data.row("type", Integer.valueOf(1), "xxh", s.opt("xxh"), "mc", s.optString("mc"), "sxh",
						s.opt("sxh")), OrgObject.class));
			}
		} else if (type == 1) {
			Set<String> seen = new LinkedHashSet<String>();
			for (JSONObject c : sortBy(data.find("classes", "xxh", o.optString("xxh")), "njh")) {
				if (seen.add(c.optString("njh"))) {
					l.add(Beans.toBean(Data.row("type", Integer.valueOf(2), "xxh", c.opt("xxh"), "xdh", c.opt("xdh"), "njh", c.opt("njh"),
							"mc", gradeName(c.optInt("njh"))), OrgObject.class));
				}
			}
		} else if (type == 2) {
			for (JSONObject c : sortBy(data.find("classes", "xxh", o.optString("xxh"), "njh", o.opt("njh")), "bjh")) {
				l.add(Beans.toBean(Data.row("type", Integer.valueOf(3), "xxh", c.opt("xxh"), "xdh", c.opt("xdh"), "njh", c.opt("njh"),
						"bjh", c.opt("bjh"), "mc", c.optString("mc")), OrgObject.class));
			}
		}
		return l;
	}

	/** Users of an organisation selected by groupType bits: 1 students, 2 parents, 4 head teachers, 8 teachers. */
	private Set<String> users(JSONObject org, int groupType) {
		Set<String> s = new LinkedHashSet<String>();
		String xxh = org.optString("xxh");
		Object njh = org.optInt("type") >= 2 ? org.opt("njh") : null;
		Object bjh = org.optInt("type") >= 3 ? org.opt("bjh") : null;
		List<String> students = studentsIn(xxh, njh, bjh);
		if ((groupType & 1) != 0) {
			s.addAll(students);
		}
		for (JSONObject u : data.all("users")) {
			String r = role(u);
			if ((groupType & 2) != 0 && "parent".equals(r)) {
				for (String k : Data.strings(u, "children")) {
					if (students.contains(k)) {
						s.add(u.optString("userid"));
					}
				}
			}
			if (((groupType & 8) != 0 || (groupType & 4) != 0) && "teacher".equals(r) && xxh.equals(u.optString("xxh"))) {
				s.add(u.optString("userid"));
			}
		}
		return s;
	}

	/** Sends the notice to the chosen users of the organisations; answers the push id (null when nobody). */
	public String pushMessageNotice(PushMsg msg, List<OrgObject> orgs, int groupType, byte[] img, String ext) throws Exception {
		JSONObject m = row(msg);
		Set<String> to = new LinkedHashSet<String>();
		for (OrgObject o : orgs) {
			to.addAll(users(row(o), groupType == 0 ? 8 : groupType));
		}
		String me = me().optString("userid");
		to.remove(me);
		if (to.isEmpty()) {
			return null;
		}
		String nr = m.optString("nr", "");
		JSONObject info = data.insert("cmsInfos", Data.row("nr", nr));
		Map<String, String> params = new java.util.LinkedHashMap<String, String>();
		params.put("infoId", info.optString("id"));
		if (img != null && img.length > 0) {
			params.put("picUrl", server.publish("notice" + (ext == null ? ".jpg" : ext), "image/jpeg", img));
		}
		String taskid = data.nextId("sentNotices");
		List<String> list = new ArrayList<String>(to);
		int ty = m.optInt("ty", 1) == 0 ? 1 : m.optInt("ty", 1);
		data.insert("sentNotices", Data.row("taskid", taskid, "id", taskid, "cjr", me, "bt", m.optString("title"), "nr", nr, "fssj",
				Data.now(), "ty", Integer.valueOf(ty), "infoId", info.optString("id"), "recv", new JSONArray(list)));
		return Pushes.push(data, taskid, me, list, ty, m.optString("title"), nr, m.optString("target", ""), params);
	}
}
