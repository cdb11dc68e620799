/*
 * 服务器替身 (stand-in server): sign-in sessions of the stand-in for the app's server.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 服务器替身的会话: checks user name and password against the "users" table of the data and keeps the tokens
 * handed out at sign-in (token -&gt; userid) and the one-time SSO tickets (ticket -&gt; userid). Locks on the data
 * store, like the RPC calls, so the two never wait for each other.
 */
public class Sessions {

	private final Data data;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> tickets = new HashMap<String, String>();

	public Sessions(Data data) {
		this.data = data;
	}

	/** The user row for a login name (user name, userid or mobile), or null. */
	public JSONObject findUser(String login) {
		if (login == null) {
			return null;
		}
		synchronized (data) {
			for (JSONObject u : data.all("users")) {
				if (login.equals(Data.str(u, "username")) || login.equals(Data.str(u, "userid"))
						|| login.equals(Data.str(u, "mobile"))) {
					return u;
				}
			}
		}
		return null;
	}

	/** The user row for a userid, or null. */
	public JSONObject user(String userid) {
		return userid == null ? null : data.one("users", "userid", userid);
	}

	/** Checks name and password; answers a new token, or throws with the reason shown to the user. */
	public String signIn(String login, String password) {
		synchronized (data) {
			if (login == null || login.trim().length() == 0) {
				throw new IllegalArgumentException("用户名不能为空");
			}
			JSONObject u = findUser(login.trim());
			if (u == null) {
				throw new IllegalArgumentException("用户不存在");
			}
			if (password == null || !password.equals(Data.str(u, "password"))) {
				throw new IllegalArgumentException("密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, Data.str(u, "userid"));
			return token;
		}
	}

	/** The userid a token belongs to, or null. */
	public String userOf(String token) {
		synchronized (data) {
			return token == null ? null : tokens.get(token);
		}
	}

	/** Ends a session. */
	public void signOut(String token) {
		synchronized (data) {
			tokens.remove(token);
		}
	}

	/** A one-time SSO ticket for a signed-in user (for H5 pages opened from the app). */
	public String newTicket(String userid) {
		synchronized (data) {
			if (userid == null) {
				throw new IllegalStateException("未登录");
			}
			String t = "st-" + UUID.randomUUID().toString().replace("-", "");
			tickets.put(t, userid);
			return t;
		}
	}

	/** Redeems an SSO ticket: the userid it was made for, or null (a ticket works once). */
	public String redeemTicket(String ticket) {
		synchronized (data) {
			return ticket == null ? null : tickets.remove(ticket);
		}
	}
}
