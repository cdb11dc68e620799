/*
 * 服务器替身 (stand-in server): ZcyqService (fz affiliation and readings) of the stand-in for the app's server.
 */
package stubserver.svc;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.jeecms.service.ZcyqService;

import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the fz user's affiliation ("affiliations": userid, name, dw or xx + nj), the units ("units") and
 * schools ("schools".mc) to choose from, and uploaded readings ("readings": userid, docId, name, ext, length, url).
 */
public class ZcyqServiceImpl extends Svc implements ZcyqService {

	public ZcyqServiceImpl(StubServer server) {
		super(server);
	}

	public String getDw() throws Exception {
		JSONArray a = data.root().optJSONArray("units");
		return Data.row("dw", a == null ? new JSONArray() : a).toString();
	}

	public String getXx() throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject s : data.all("schools")) {
			a.put(s.optString("mc"));
		}
		return Data.row("xx", a).toString();
	}

	public String getInfo(String userid) throws Exception {
		JSONObject r = data.one("affiliations", "userid", userid);
		if (r == null) {
			return Data.row("rtn", Integer.valueOf(0)).toString();
		}
		return Data.row("rtn", Integer.valueOf(1), "dw", text(r, "dw"), "xx", text(r, "xx"), "nj", text(r, "nj"), "name",
				r.optString("name")).toString();
	}

	/** A column as the app reads it: "" when not set (the screens show the text as it comes). */
	private static String text(JSONObject r, String key) {
		String v = Data.str(r, key);
		return v == null ? "" : v;
	}

	public String saveInfo(String userid, String name, String dw, String xuexiao, String nianji) throws Exception {
		if (userid == null || user(userid) == null) {
			return Data.row("rtn", Integer.valueOf(0), "msg", "请先登录").toString();
		}
		if (name == null || name.trim().length() == 0) {
			return Data.row("rtn", Integer.valueOf(0), "msg", "请填写姓名").toString();
		}
		boolean unit = dw != null && dw.length() > 0;
		if (!unit && (xuexiao == null || xuexiao.length() == 0 || nianji == null || nianji.length() == 0)) {
			return Data.row("rtn", Integer.valueOf(0), "msg", "请选择单位，或选择学校和年级").toString();
		}
		data.delete("affiliations", "userid", userid);
		data.insert("affiliations", Data.row("userid", userid, "name", name.trim(), "dw", unit ? dw : null, "xx",
				unit ? null : xuexiao, "nj", unit ? null : nianji, "sj", Data.now()));
		return Data.row("rtn", Integer.valueOf(1)).toString();
	}

	/** Keeps a reading (the file is published under the app URL); one per user and docId. */
	public void uploadFile(byte[] bytes, String userId, String docId, String name, String ext, String length) throws Exception {
		if (bytes == null || bytes.length == 0) {
			throw new IllegalArgumentException("文件为空");
		}
		String e = ext == null || ext.length() == 0 ? "amr" : ext;
		String url = server.publish((name == null ? "voice" : name) + "." + e, "audio/" + e, bytes);
		data.delete("readings", "userid", userId, "docId", docId); // a new upload replaces the user's earlier work
		data.insert("readings", Data.row("userid", userId, "docId", docId, "name", name, "ext", e, "length", length, "url", url,
				"sj", Data.now()));
	}
}
