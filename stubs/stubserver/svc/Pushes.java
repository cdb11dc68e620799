/*
 * 服务器替身 (stand-in server): push messages written by the services of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Data;

/**
 * 服务器替身: a service that notifies users (a notice, a homework) appends one row per receiver to the IM part's
 * push table "im"."pushes" (id, taskid, to, from, ty, title, nr, target, ver, params, pushTime ms); the IM part
 * delivers them to the receivers' pollers and keeps their read time (readTime).
 */
final class Pushes {

	private Pushes() {
	}

	/** The push table of the IM part (created when absent). */
	static JSONArray table(Data data) {
		JSONObject im = data.root().optJSONObject("im");
		if (im == null) {
			im = new JSONObject();
			Data.put(data.root(), "im", im);
		}
		JSONArray a = im.optJSONArray("pushes");
		if (a == null) {
			a = new JSONArray();
			Data.put(im, "pushes", a);
		}
		return a;
	}

	/** Pushes one message to every receiver; answers the task id shared by the rows. */
	static String push(Data data, String taskid, String from, List<String> to, int ty, String title, String nr, String target,
			Map<String, String> params) {
		JSONArray a = table(data);
		JSONObject p = new JSONObject();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				Data.put(p, e.getKey(), e.getValue());
			}
		}
		long now = System.currentTimeMillis();
		for (String u : to) {
			a.put(Data.row("id", taskid + "-" + u, "taskid", taskid, "to", u, "from", from, "ty", Integer.valueOf(ty), "title", title,
					"nr", nr, "target", target == null ? "" : target, "ver", Integer.valueOf(1), "params", Data.copy(p), "pushTime",
					Long.valueOf(now)));
		}
		return taskid;
	}

	/** Receivers of a task and how many have read it: [total, read]. */
	static int[] status(Data data, String taskid) {
		JSONArray a = table(data);
		int n = 0, read = 0;
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.optJSONObject(i);
			if (r != null && taskid.equals(r.optString("taskid"))) {
				n++;
				if (r.has("readTime") && !r.isNull("readTime")) {
					read++;
				}
			}
		}
		return new int[] { n, read };
	}
}
