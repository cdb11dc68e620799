/*
 * 服务器替身 (stand-in server): com.dortavo.gktbzy.service.UserService (fz sign-up by phone) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import com.dortavo.gktbzy.service.UserService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: registering a mobile number and resetting a password with an SMS code. No SMS is sent: the code
 * is kept in "smsCodes" (id, tel, yzm, sj) and answered to the caller, as the app expects; register and
 * renewPassword check the code typed against the code issued for that request id.
 */
public class GktbzyUserServiceImpl extends Svc implements UserService {

	private final Random random = new Random();

	public GktbzyUserServiceImpl(StubServer server) {
		super(server);
	}

	public Map<String, Object> getMobileYzm(String userTel, String deviceToken) throws Exception {
		if (userTel == null || !userTel.matches("1\\d{10}")) {
			throw new IllegalArgumentException("手机号码格式不正确");
		}
		String yzm = String.format("%06d", Integer.valueOf(random.nextInt(1000000)));
		JSONObject r = data.insert("smsCodes", Data.row("tel", userTel, "yzm", yzm, "device", deviceToken, "sj", Data.now()));
		return Beans.map("yzm", yzm, "id", r.optString("id"));
	}

	private String check(String tel, String mobileId, String yzm) {
		JSONObject c = data.one("smsCodes", "id", mobileId, "tel", tel);
		if (c == null || yzm == null || !yzm.equals(c.optString("yzm"))) {
			return "验证码错误";
		}
		return null;
	}

	public String register(String userTel, String userPsw, String mobileId, String yzm, String deviceToken) throws Exception {
		String err = check(userTel, mobileId, yzm);
		if (err != null) {
			return err;
		}
		if (server.sessions().findUser(userTel) != null) {
			return "该手机号已注册";
		}
		if (userPsw == null || userPsw.length() < 6) {
			return "密码至少6位";
		}
		data.table("users").put(Data.row("userid", "m" + userTel, "username", userTel, "password", userPsw, "name", userTel, "xm",
				userTel, "role", "parent", "mobile", userTel, "email", "", "zid", "", "xxh", "", "children",
				new org.json.JSONArray(), "obj", Data.row("id", "m" + userTel, "name", userTel)));
		data.delete("smsCodes", "id", mobileId);
		return "0";
	}

	public String renewPassword(String userTel, String mobileId, String yzm, String newPsw) throws Exception {
		String err = check(userTel, mobileId, yzm);
		if (err != null) {
			return err;
		}
		JSONObject u = server.sessions().findUser(userTel);
		if (u == null) {
			return "该手机号未注册";
		}
		if (newPsw == null || newPsw.length() < 6) {
			return "密码至少6位";
		}
		Data.put(u, "password", newPsw);
		data.delete("smsCodes", "id", mobileId);
		return "0";
	}
}
