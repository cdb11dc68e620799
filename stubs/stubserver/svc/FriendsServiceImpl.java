/*
 * 服务器替身 (stand-in server): FriendsService (searching users to befriend) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: finds users whose name, user name or mobile contains the words: teachers (with their classes),
 * students (with their class), parents (with their children).
 */
public class FriendsServiceImpl extends Svc implements FriendsService {

	public FriendsServiceImpl(StubServer server) {
		super(server);
	}

	private String school(JSONObject u) {
		JSONObject s = data.one("schools", "xxh", u.optString("xxh"));
		return s == null ? "" : s.optString("mc");
	}

	private JSONObject xs(JSONObject u) {
		JSONArray bj = new JSONArray();
		JSONObject c = classOf(u);
		if (c != null) {
			JSONObject cls = data.one("classes", "xxh", c.optString("xxh"), "njh", c.opt("njh"), "bjh", c.opt("bjh"));
			JSONObject b = Data.copy(c);
			Data.put(b, "mc", cls == null ? "" : cls.optString("mc"));
			bj.put(b);
		}
		return Data.row("userid", u.optString("userid"), "xm", u.optString("name"), "xxmc", school(u), "lsBj", bj);
	}

	@SuppressWarnings("rawtypes")
	public List[] queryFriends(String gjc, short lx) throws Exception {
		String w = gjc == null ? "" : gjc.trim();
		if (w.length() == 0) {
			throw new IllegalArgumentException("请输入查找条件");
		}
		String me = myId();
		List<Friend_js> js = new ArrayList<Friend_js>();
		List<Friend_xs> xs = new ArrayList<Friend_xs>();
		List<Friend_jz> jz = new ArrayList<Friend_jz>();
		for (JSONObject u : data.all("users")) {
			if (u.optString("userid").equals(me) || !(u.optString("name").contains(w) || u.optString("username").contains(w)
					|| u.optString("mobile").contains(w))) {
				continue;
			}
			String r = role(u);
			if ("teacher".equals(r) && (lx & 1) != 0) {
				JSONObject o = u.optJSONObject("obj");
				js.add(Beans.toBean(Data.row("userid", u.optString("userid"), "xm", u.optString("name"), "xxmc", school(u), "lsBj",
						o == null ? new JSONArray() : o.optJSONArray("teachBjList")), Friend_js.class));
			} else if ("student".equals(r) && (lx & 2) != 0) {
				xs.add(Beans.toBean(xs(u), Friend_xs.class));
			} else if ("parent".equals(r) && (lx & 4) != 0) {
				JSONArray kids = new JSONArray();
				for (String k : Data.strings(u, "children")) {
					JSONObject s = student(k);
					if (s != null) {
						kids.put(xs(s));
					}
				}
				jz.add(Beans.toBean(Data.row("userid", u.optString("userid"), "xm", u.optString("name"), "xxmc", school(u), "lsXs",
						kids), Friend_jz.class));
			}
		}
		return new List[] { js, xs, jz };
	}
}
