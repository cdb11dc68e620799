/*
 * 服务器替身 (stand-in server): OAService (approval processes) of the stand-in for the app's server.
 */
package stubserver.svc;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.oa.im.service.OAService;

import eb.dao.DataAccessException;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: approval processes ("oaProcesses": id, pid, formval, flowList [id, cjr, spr approver, spjg 0 open /
 * 1 agreed / 2 refused, yj, spsj]); an approver answers his open step.
 */
public class OAServiceImpl extends Svc implements OAService {

	public OAServiceImpl(StubServer server) {
		super(server);
	}

	public OAProcessInst getProcessInst(String instId) throws DataAccessException {
		JSONObject p = data.one("oaProcesses", "id", instId);
		return p == null ? null : Beans.toBean(p, OAProcessInst.class);
	}

	public void sp(String flowid, boolean agree, String yj) throws Exception {
		String me = me().optString("userid");
		for (JSONObject p : data.all("oaProcesses")) {
			JSONArray fl = p.optJSONArray("flowList");
			for (int i = 0; fl != null && i < fl.length(); i++) {
				JSONObject f = fl.optJSONObject(i);
				if (!flowid.equals(f.optString("id"))) {
					continue;
				}
				if (!me.equals(f.optString("spr"))) {
					throw new IllegalStateException("您不是该步骤的审批人");
				}
				if (f.optInt("spjg") != 0) {
					throw new IllegalStateException("该步骤已审批");
				}
				Data.put(f, "spjg", Integer.valueOf(agree ? 1 : 2));
				Data.put(f, "yj", yj);
				Data.put(f, "spsj", Data.now());
				return;
			}
		}
		throw new IllegalArgumentException("审批步骤不存在");
	}
}
