/*
 * 服务器替身 (stand-in server): the eb framework's remote services (sign-in, SSO, user, update, caches) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.znpc.userParam.shared.model.JyjUser;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeacher;

import eb.android.update.AppVersion;
import eb.android.update.UpdateService;
import eb.cache.CacheService;
import eb.sso.service.SsoService;
import eb.user.LoginService;
import eb.user.UserService;
import eb.user.model.ClientUser;
import eb.user.model.TUser;
import eb.user.model.TUserProfile;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the eb framework's remote services. Sign-in checks user name and password against "users" and
 * answers the ClientUser with the role object (Student / TTeacher / Parent with its children / JyjUser) and the
 * user's settings ("profiles"); SSO tickets; changing mobile and e-mail; the newest app version ("appVersions");
 * the client caches (subjects, school stages, question types, push types) and the system parameters.
 */
public class EbServicesImpl extends Svc implements LoginService, UserService, UpdateService, CacheService, SsoService {

	public EbServicesImpl(StubServer server) {
		super(server);
	}

	// ------------------------------------------------------------------------------------------ sign-in

	/** Checks name and password; answers the signed-in user with a new session token. */
	public ClientUser login(String userid, String pwd) throws Exception {
		String token = server.sessions().signIn(userid, pwd);
		JSONObject u = server.sessions().findUser(userid.trim());
		return clientUser(u, token);
	}

	private ClientUser clientUser(JSONObject u, String token) {
		String role = role(u);
		short uty = ((Number) constant("com.dortavo.znpc.userParam.shared.Constants",
				"student".equals(role) ? "UTY_XS" : "teacher".equals(role) ? "UTY_JS" : "parent".equals(role) ? "UTY_JZ" : "UTY_JYJ",
				Short.valueOf((short) ("student".equals(role) ? 1 : "teacher".equals(role) ? 2 : "parent".equals(role) ? 3 : 4)))).shortValue();
		TUser tu = new TUser(u.optString("userid"), u.optString("name"), Short.valueOf(uty), token);
		Object obj;
		JSONObject o = u.optJSONObject("obj") == null ? new JSONObject() : u.optJSONObject("obj");
		if ("student".equals(role)) {
			obj = Beans.toBean(o, Student.class);
		} else if ("teacher".equals(role)) {
			obj = Beans.toBean(o, TTeacher.class);
		} else if ("parent".equals(role)) {
			JSONObject p = Data.copy(o);
			JSONArray kids = new JSONArray();
			for (String k : Data.strings(u, "children")) {
				JSONObject s = student(k);
				if (s != null && s.optJSONObject("obj") != null) {
					kids.put(s.optJSONObject("obj"));
				}
			}
			Data.put(p, "students", kids);
			obj = Beans.toBean(p, Parent.class);
		} else {
			obj = Beans.toBean(o, JyjUser.class);
		}
		List<TUserProfile> prof = new ArrayList<TUserProfile>();
		for (JSONObject r : data.find("profiles", "userid", u.optString("userid"))) {
			prof.add(new TUserProfile(r.optString("app"), r.optString("name"), r.optString("value")));
		}
		return new ClientUser(tu, obj, prof);
	}

	/**
	 * A one-time SSO ticket for the signed-in caller; with a scanned web-login code the code is approved for the
	 * caller ("webLogins": code, userid, ticket, sj) as well.
	 */
	public String createRpcSsoLogin(String code) throws Exception {
		String userid = me().optString("userid");
		String ticket = server.sessions().newTicket(userid);
		if (code != null && code.length() > 0) {
			data.delete("webLogins", "code", code);
			data.insert("webLogins", Data.row("code", code, "userid", userid, "ticket", ticket, "sj", Data.now()));
		}
		return ticket;
	}

	/** url with a one-time ticket of the caller appended; "" when not signed in or no url. */
	public String genSsoUrl(String url, String appid, String param) throws Exception {
		if (url == null || url.length() == 0 || myId() == null) {
			return "";
		}
		String t = server.sessions().newTicket(myId());
		String u = url + (url.indexOf('?') >= 0 ? "&" : "?") + "ticket=" + t;
		if (appid != null && appid.length() > 0) {
			u += "&appid=" + appid;
		}
		if (param != null && param.length() > 0) {
			u += "&" + param;
		}
		return u;
	}

	// ------------------------------------------------------------------------------------------ user

	/** Changes mobile and e-mail after checking the password: 1 done, 0 wrong password. */
	public int changeMobileEmail(String userid, String pwd, String mobile, String email) throws Exception {
		JSONObject u = user(userid);
		if (u == null) {
			throw new IllegalArgumentException("用户不存在");
		}
		if (pwd == null || !pwd.equals(u.optString("password"))) {
			return 0;
		}
		if (mobile != null && mobile.length() > 0 && !mobile.matches("1\\d{10}")) {
			throw new IllegalArgumentException("手机号码格式不正确");
		}
		if (email != null && email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new IllegalArgumentException("邮箱格式不正确");
		}
		Data.put(u, "mobile", mobile == null ? "" : mobile);
		Data.put(u, "email", email == null ? "" : email);
		return 1;
	}

	/** Changes the password after checking the old one: 1 done, 0 wrong old password. */
	public int changePassword(String userid, String oldPwd, String newPwd) throws Exception {
		JSONObject u = user(userid);
		if (u == null) {
			throw new IllegalArgumentException("用户不存在");
		}
		if (oldPwd == null || !oldPwd.equals(u.optString("password"))) {
			return 0;
		}
		if (newPwd == null || newPwd.length() < 6) {
			throw new IllegalArgumentException("新密码至少6位");
		}
		Data.put(u, "password", newPwd);
		return 1;
	}

	// ------------------------------------------------------------------------------------------ update

	/** The newest published version of a package, or null. */
	public AppVersion getNewestVersion(String packageName) throws Exception {
		JSONObject best = null;
		for (JSONObject v : data.find("appVersions", "packageName", packageName)) {
			if (best == null || v.optInt("versionCode") > best.optInt("versionCode")) {
				best = v;
			}
		}
		return best == null ? null
				: new AppVersion(best.optInt("versionCode"), best.optString("versionName"), best.optString("url"),
						best.optString("memo"));
	}

	// ------------------------------------------------------------------------------------------ caches

	/**
	 * Contents of a client cache by its server name: KmServerCache (kmh -&gt; Tkmbase), XdcodeServerCache (xdh -&gt;
	 * Txdcode), TxServerCache (tx -&gt; B_Tx), XknlServerCache (empty: no abilities in the data), PushTypeServerCache
	 * (code -&gt; name).
	 */
	public Map<Object, Object> load(String cacheName, String implClassName, Map<Object, Object> env) throws Exception {
		Map<Object, Object> m = new LinkedHashMap<Object, Object>();
		if ("KmServerCache".equals(cacheName)) {
			for (JSONObject k : sortBy(data.all("subjects"), "kmh")) {
				m.put(k.optString("kmh"), Beans.toBean(k, cls("com.dortavo.zntk.jbzl.shared.model.Tkmbase")));
			}
		} else if ("XdcodeServerCache".equals(cacheName)) {
			for (JSONObject x : sortBy(data.all("xdcodes"), "xdh")) {
				m.put(Short.valueOf((short) x.optInt("xdh")), Beans.toBean(x, cls("com.dortavo.znfx.xscx.shared.model.Txdcode")));
			}
		} else if ("TxServerCache".equals(cacheName)) {
			for (JSONObject x : sortBy(data.all("questionTypes"), "tx")) {
				m.put(Short.valueOf((short) x.optInt("tx")), Beans.toBean(x, cls("com.dortavo.zntk.jbzl.shared.model.B_Tx")));
			}
		} else if ("XknlServerCache".equals(cacheName)) {
			for (JSONObject x : data.find("abilities", "kmh", env == null ? null : env.get("kmh"))) {
				m.put(Short.valueOf((short) x.optInt("id")), Beans.toBean(x, cls("com.dortavo.zntk.jbzl.shared.model.B_Xknl")));
			}
		} else if ("PushTypeServerCache".equals(cacheName)) {
			for (JSONObject x : data.all("pushTypes")) {
				m.put(x.optString("code"), x.optString("mc"));
			}
		} else {
			throw new IllegalArgumentException("unknown cache " + cacheName);
		}
		return m;
	}

	private static Class<?> cls(String name) throws ClassNotFoundException {
		return Class.forName(name, true, EbServicesImpl.class.getClassLoader());
	}

	/** System parameters as "app|platform|key" -&gt; value (rows of "sysparams": xt, mk, key, value). */
	public Map<String, String> loadSysparams() throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (JSONObject p : data.all("sysparams")) {
			m.put(p.optString("xt") + "|" + p.optString("mk") + "|" + p.optString("key"), p.optString("value"));
		}
		return m;
	}
}
