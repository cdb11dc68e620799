/*
 * 服务器替身 (stand-in server): IM part of the stand-in for the app's server (relay, object store, IMC* services).
 */
package stubserver.im;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yunpt.im.IMCYunptService;
import com.dortavo.yxx.im.service.IMCYxxService;

import eb.dao.RowSetData;
import eb.dao.paging.PagingResultSetData;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: IMCService (also as IMCYxxService / IMCYunptService): history and sessions from the relayed
 * messages, withdrawing, the notices of "im"."pushes" (types, lists, read marks, receipts), friend requests and the
 * contact groups ("im"."groups": each department with its users, plus "im"."friends" rows as 我的好友).
 */
public class ImcServiceImpl implements IMCYxxService, IMCYunptService {

	static final String[] HISTORY_COLUMNS = { "packet_id", "sender_id", "receiver_id", "content", "send_time", "ty" };

	private final ImServer im;

	ImcServiceImpl(ImServer im) {
		this.im = im;
	}

	private String me() throws Exception {
		String u = StubServer.currentUserId();
		if (u == null) {
			throw new Exception("未登录");
		}
		return u;
	}

	/** Rows of messages (newest first): up = the newest size (time 0) or those after time; else those before time. */
	static PagingResultSetData history(ImServer im, List<ImServer.Msg> all, boolean up, long time, int size) {
		List<ImServer.Msg> sel = new ArrayList<ImServer.Msg>();
		for (ImServer.Msg m : all) {
			if (m.retracted) {
				continue;
			}
			if (up ? (time <= 0 || m.time > time) : m.time < time) {
				sel.add(m);
			}
		}
		Collections.sort(sel, new Comparator<ImServer.Msg>() {
			public int compare(ImServer.Msg a, ImServer.Msg b) {
				return a.time < b.time ? 1 : a.time > b.time ? -1 : 0;
			}
		});
		List<Object[]> rows = new ArrayList<Object[]>();
		for (ImServer.Msg m : sel) {
			if (size > 0 && rows.size() >= size) {
				break;
			}
			rows.add(new Object[] { m.id, im.imUserid(m.from), m.qid != null ? m.qid : im.imUserid(m.to), m.body,
					Long.valueOf(m.time), Integer.valueOf(m.qid != null ? 2 : 0) });
		}
		return new PagingResultSetData(new RowSetData(HISTORY_COLUMNS, rows));
	}

	public PagingResultSetData queryHistoryMessage(String imMe, String imFriend, boolean up, long time, int size)
			throws Exception {
		String a = im.userOf(imMe);
		String b = im.userOf(imFriend);
		List<ImServer.Msg> all = new ArrayList<ImServer.Msg>();
		synchronized (im.messages) {
			for (ImServer.Msg m : im.messages) {
				if (m.qid == null && m.to != null && ((m.from.equalsIgnoreCase(a) && m.to.equalsIgnoreCase(b))
						|| (m.from.equalsIgnoreCase(b) && m.to.equalsIgnoreCase(a)))) {
					all.add(m);
				}
			}
		}
		return history(im, all, up, time, size);
	}

	public List<IMMsg> listSessionAfterTime(String userId, long time) throws Exception {
		Map<String, ImServer.Msg> last = new LinkedHashMap<String, ImServer.Msg>();
		synchronized (im.messages) {
			for (ImServer.Msg m : im.messages) {
				if (m.retracted || m.time <= time) {
					continue;
				}
				String peer = null;
				if (m.qid != null) {
					if (im.isMember(m.qid, userId)) {
						peer = m.qid;
					}
				} else if (m.from.equalsIgnoreCase(userId)) {
					peer = m.to;
				} else if (m.to.equalsIgnoreCase(userId)) {
					peer = m.from;
				}
				if (peer != null) {
					last.put(peer, m);
				}
			}
		}
		List<IMMsg> out = new ArrayList<IMMsg>();
		for (Map.Entry<String, ImServer.Msg> e : last.entrySet()) {
			ImServer.Msg m = e.getValue();
			IMMsg r = new IMMsg();
			r.setId(m.id);
			r.setFriendid(e.getKey());
			r.setSenderid(m.from);
			r.setContent(m.body);
			r.setSj(new Timestamp(m.time));
			short ty = 0;
			if (m.qid != null) {
				JSONObject q = im.qun(m.qid);
				ty = (short) (q != null && q.optInt("lx") == 1 ? 1 : 2);
			}
			r.setTy(ty);
			r.setZt((short) 0);
			out.add(r);
		}
		return out;
	}

	public Integer retractMessage(String packetId) throws Exception {
		return Integer.valueOf(retract(im, me(), packetId, false));
	}

	/** Marks a message of the user withdrawn; 1 when done. */
	static int retract(ImServer im, String me, String packetId, boolean qun) {
		synchronized (im.messages) {
			for (ImServer.Msg m : im.messages) {
				if (m.id.equals(packetId) && m.from.equalsIgnoreCase(me) && (m.qid != null) == qun && !m.retracted) {
					m.retracted = true;
					return 1;
				}
			}
		}
		return 0;
	}

	// ------------------------------------------------------------------------------------------ notices

	private List<JSONObject> pushesOf(String userId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : im.pushes()) {
			if (userId.equalsIgnoreCase(p.optString("to"))) {
				l.add(p);
			}
		}
		return l;
	}

	public PagingResultSetData queryPushHistoryTys(String imUrl, boolean up, long time, int size) throws Exception {
		String user = im.userOf(imUrl);
		Map<Integer, int[]> tys = new TreeMap<Integer, int[]>();
		Map<Integer, Long> lastTime = new TreeMap<Integer, Long>();
		for (JSONObject p : pushesOf(user)) {
			long t = p.optLong("pushTime");
			if (up ? t <= time && time > 0 : t >= time) {
				continue;
			}
			int ty = p.optInt("ty");
			int[] c = tys.get(ty);
			if (c == null) {
				c = new int[2];
				tys.put(ty, c);
			}
			c[0]++;
			if (!p.has("readTime")) {
				c[1]++;
			}
			Long lt = lastTime.get(ty);
			if (lt == null || t > lt) {
				lastTime.put(ty, t);
			}
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<Integer, int[]> e : tys.entrySet()) {
			if (size > 0 && rows.size() >= size) {
				break;
			}
			rows.add(new Object[] { e.getKey(), e.getValue()[0], e.getValue()[1], lastTime.get(e.getKey()) });
		}
		return new PagingResultSetData(new RowSetData(new String[] { "TY", "NUMS", "NOREAD", "LAST" }, rows));
	}

	public PagingResultSetData queryPushHistoryByTy(String imUrl, boolean up, long time, int size, int ty)
			throws Exception {
		String user = im.userOf(imUrl);
		List<JSONObject> sel = new ArrayList<JSONObject>();
		for (JSONObject p : pushesOf(user)) {
			long t = p.optLong("pushTime");
			if (p.optInt("ty") != ty) {
				continue;
			}
			if (up ? (time <= 0 || t > time) : t < time) {
				sel.add(p);
			}
		}
		Collections.sort(sel, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				long x = a.optLong("pushTime"), y = b.optLong("pushTime");
				return x < y ? 1 : x > y ? -1 : 0;
			}
		});
		List<Object[]> rows = new ArrayList<Object[]>();
		for (JSONObject p : sel) {
			if (size > 0 && rows.size() >= size) {
				break;
			}
			long read = p.optLong("readTime", 0);
			rows.add(new Object[] { p.optString("id"), ImServer.pushBody(p), Short.valueOf((short) (read > 0 ? 7 : 6)),
					Short.valueOf((short) p.optInt("operStatus", 0)), Long.valueOf(read),
					Long.valueOf(p.optLong("pushTime")), Long.valueOf(p.optLong("pushTime")) });
		}
		return new PagingResultSetData(new RowSetData(new String[] { "id", "content", "status", "oper_status",
				"read_time", "receive_time", "push_time" }, rows));
	}

	public void readPushMsg(String id) throws Exception {
		String me = me();
		for (JSONObject p : im.pushes()) {
			if (p.optString("id").equals(id) && me.equalsIgnoreCase(p.optString("to")) && !p.has("readTime")) {
				synchronized (im.data) {
					Data.put(p, "readTime", System.currentTimeMillis());
				}
			}
		}
	}

	public Integer deletePushHistorys(String[] ids) throws Exception {
		String me = me();
		int n = 0;
		if (ids != null) {
			for (String id : ids) {
				for (JSONObject p : im.pushes()) {
					if (p.optString("id").equals(id) && me.equalsIgnoreCase(p.optString("to"))) {
						im.removeRows("pushes", "id", id);
						n++;
					}
				}
			}
		}
		return Integer.valueOf(n);
	}

	public PagingResultSetData getMsgStatus(String taskid, int page, int size) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		// pages count from 1; the history screen asks page 0 for the first page, the status screen 1, 2, ...
		int skip = Math.max(0, page - 1) * Math.max(1, size);
		int seen = 0;
		for (JSONObject p : im.pushes()) {
			if (!taskid.equals(p.optString("taskid"))) {
				continue;
			}
			if (seen++ < skip) {
				continue;
			}
			if (size > 0 && rows.size() >= size) {
				break;
			}
			rows.add(new Object[] { im.jid(p.optString("to")), Long.valueOf(p.optLong("pushTime")),
					Long.valueOf(p.optLong("readTime", 0)) });
		}
		return new PagingResultSetData(new RowSetData(new String[] { "receiver_jid", "receive_time", "read_time" }, rows));
	}

	/** Marks a notice handled. */
	static void operated(ImServer im, String pushId) {
		if (pushId == null) {
			return;
		}
		for (JSONObject p : im.pushes()) {
			if (p.optString("id").equals(pushId)) {
				synchronized (im.data) {
					Data.put(p, "operStatus", 1);
					if (!p.has("readTime")) {
						Data.put(p, "readTime", System.currentTimeMillis());
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------ friends

	public void applyMakeFriend(String friendId, String bz) throws Exception {
		String me = me();
		if (im.user(friendId) == null) {
			throw new Exception("用户不存在: " + friendId);
		}
		if (isFriend(me, friendId)) {
			throw new Exception("已经是好友，无需重复申请");
		}
		String sqid = im.nextId("rq");
		JSONObject rq = new JSONObject();
		Data.put(rq, "kind", "friend");
		Data.put(rq, "from", me);
		Data.put(rq, "to", friendId);
		synchronized (im.requests) {
			im.requests.put(sqid, rq);
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("msgtype", "friend_find");
		params.put("sqid", sqid);
		params.put("userid", me);
		im.push(friendId, me, 0, im.name(me) + "请求加你为好友", bz == null ? "" : bz, params);
	}

	public void agreeMakeFriend(String sqid, boolean agree, String nr, String pushId) throws Exception {
		String me = me();
		JSONObject rq;
		synchronized (im.requests) {
			rq = im.requests.remove(sqid);
		}
		operated(im, pushId);
		if (rq == null || !me.equalsIgnoreCase(rq.optString("to"))) {
			throw new Exception("申请不存在或已处理");
		}
		String from = rq.optString("from");
		if (agree && !isFriend(me, from)) {
			JSONObject f = new JSONObject();
			Data.put(f, "userid", from);
			Data.put(f, "friendid", me);
			im.addRow("friends", f);
			JSONObject g = new JSONObject();
			Data.put(g, "userid", me);
			Data.put(g, "friendid", from);
			im.addRow("friends", g);
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("msgtype", agree ? "friend_pass" : "friend_refuse");
		params.put("userid", me);
		im.push(from, me, 0, im.name(me) + (agree ? "同意了你的好友申请" : "拒绝了你的好友申请"), nr == null ? "" : nr, params);
	}

	/** Friends: users of the same department tree (the data's users), or an "im"."friends" row. */
	boolean isFriend(String a, String b) {
		for (JSONObject f : im.rows("friends")) {
			if (a.equalsIgnoreCase(f.optString("userid")) && b.equalsIgnoreCase(f.optString("friendid"))) {
				return true;
			}
		}
		JSONObject ua = im.user(a), ub = im.user(b);
		return ua != null && ub != null && ua.optString("zid").length() > 0 && ub.optString("zid").length() > 0;
	}

	public List<IM_Group> listFriendGroup(String userId) throws Exception {
		List<JSONObject> groups = im.rows("groups");
		Map<String, IM_Group> byZid = new LinkedHashMap<String, IM_Group>();
		for (JSONObject g : groups) {
			IM_Group grp = new IM_Group();
			grp.setZid(g.optString("zid"));
			grp.setZm(g.optString("zm"));
			grp.setUserid("");
			grp.setParentZid(g.optString("parent", ""));
			byZid.put(grp.getZid(), grp);
		}
		for (JSONObject u : im.users()) {
			String uid = u.optString("userid");
			if (uid.equalsIgnoreCase(userId)) {
				continue;
			}
			IM_Group grp = byZid.get(u.optString("zid"));
			if (grp == null || !isFriend(userId, uid)) {
				continue;
			}
			grp.addFriend(friend(userId, u, grp.getZid()));
		}
		IM_Group own = null;
		for (JSONObject f : im.rows("friends")) {
			if (!userId.equalsIgnoreCase(f.optString("userid"))) {
				continue;
			}
			JSONObject u = im.user(f.optString("friendid"));
			if (u == null || byZid.containsKey(u.optString("zid")) && hasFriend(byZid.get(u.optString("zid")), u.optString("userid"))) {
				continue;
			}
			if (own == null) {
				own = new IM_Group();
				own.setZid("my_friends");
				own.setZm("我的好友");
				own.setUserid("");
				own.setParentZid("");
			}
			own.addFriend(friend(userId, u, own.getZid()));
		}
		// one flat list of friend groups, each with its own members: the app reads every contact as listFriend() of
		// these rows (contact search, member picker, user names); a department keeps its parent only as parentZid
		List<IM_Group> top = new ArrayList<IM_Group>();
		for (IM_Group g : byZid.values()) {
			if (!g.listFriend().isEmpty()) {
				top.add(g);
			}
		}
		if (own != null) {
			top.add(own);
		}
		return top;
	}

	private static boolean hasFriend(IM_Group g, String uid) {
		for (IM_Friend f : g.listFriend()) {
			if (f.getFriendid().equalsIgnoreCase(uid)) {
				return true;
			}
		}
		return false;
	}

	private IM_Friend friend(String owner, JSONObject u, String zid) {
		IM_Friend f = new IM_Friend();
		f.setFriendid(u.optString("userid"));
		String xm = u.optString("xm", "");
		f.setXm(xm.length() > 0 ? xm : u.optString("name"));
		f.setMobile(u.optString("mobile", ""));
		f.setZid(zid);
		f.setUserid(owner);
		f.setBz(u.optString("role", ""));
		f.setOnline(im.isOnline(f.getFriendid()));
		return f;
	}
}
