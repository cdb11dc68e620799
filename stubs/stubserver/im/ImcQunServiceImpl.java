/*
 * 服务器替身 (stand-in server): IM part of the stand-in for the app's server (relay, object store, IMC* services).
 */
package stubserver.im;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yunpt.im.IMCYunptQunService;
import com.dortavo.yxx.im.service.IMCYxxQunService;

import eb.dao.paging.PagingResultSetData;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: IMCQunService (also as IMCYxxQunService / IMCYunptQunService) over "im"."quns" (qid, mc, lx, cjr, cjsj,
 * qms, jrfs, members [{userid, jb}]): creating, listing, dissolving and leaving groups; invitations and join
 * requests as IM system notices (ty 0, msgtype qun_member_invite / qun_member_join_find / qun_create / discus_join /
 * qun_remove / qun_modify / qun_member_invite_pass); removing members (the removed user gets "你已被移出群聊");
 * group history and withdrawing from the relayed messages.
 */
public class ImcQunServiceImpl implements IMCYxxQunService, IMCYunptQunService {

	private final ImServer im;

	ImcQunServiceImpl(ImServer im) {
		this.im = im;
	}

	private String me() throws Exception {
		String u = StubServer.currentUserId();
		if (u == null) {
			throw new Exception("未登录");
		}
		return u;
	}

	private IM_Qun bean(JSONObject q) {
		IM_Qun b = new IM_Qun();
		b.setQid(q.optString("qid"));
		b.setMc(q.optString("mc"));
		b.setLx((short) q.optInt("lx"));
		b.setCjr(q.has("cjr") && q.optString("cjr").length() > 0 ? q.optString("cjr") : null);
		b.setCjsj(q.has("cjsj") ? new Timestamp(q.optLong("cjsj")) : null);
		b.setQms(q.optString("qms", ""));
		b.setJrfs((short) q.optInt("jrfs"));
		b.setMember(members(q));
		return b;
	}

	private List<IM_Qun_Member> members(JSONObject q) {
		List<IM_Qun_Member> l = new ArrayList<IM_Qun_Member>();
		JSONArray a = q.optJSONArray("members");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject m = a.optJSONObject(i);
			IM_Qun_Member b = new IM_Qun_Member();
			b.setQid(q.optString("qid"));
			b.setUserid(m.optString("userid"));
			b.setXm(im.name(m.optString("userid")));
			int jb = m.optInt("jb");
			if (m.optString("userid").equalsIgnoreCase(q.optString("cjr"))) {
				jb = IM_Qun_Member.JB_CREATOR;
			}
			b.setJb((short) jb);
			l.add(b);
		}
		return l;
	}

	private JSONObject qunOrFail(String qid) throws Exception {
		JSONObject q = im.qun(qid);
		if (q == null) {
			throw new Exception("群不存在"); // the join screen (ShenqingruqunActivity) compares this text
		}
		return q;
	}

	private void addMember(JSONObject q, String userId, int jb) {
		if (im.isMember(q.optString("qid"), userId)) {
			return;
		}
		synchronized (im.data) {
			JSONArray a = q.optJSONArray("members");
			if (a == null) {
				a = new JSONArray();
				Data.put(q, "members", a);
			}
			JSONObject m = new JSONObject();
			Data.put(m, "userid", userId);
			Data.put(m, "jb", jb);
			a.put(m);
		}
	}

	private boolean removeMember(JSONObject q, String userId) {
		synchronized (im.data) {
			JSONArray a = q.optJSONArray("members");
			JSONArray keep = new JSONArray();
			boolean found = false;
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject m = a.optJSONObject(i);
				if (m.optString("userid").equalsIgnoreCase(userId)) {
					found = true;
				} else {
					keep.put(m);
				}
			}
			Data.put(q, "members", keep);
			return found;
		}
	}

	private boolean isManager(JSONObject q, String userId) {
		if (userId.equalsIgnoreCase(q.optString("cjr"))) {
			return true;
		}
		JSONArray a = q.optJSONArray("members");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject m = a.optJSONObject(i);
			if (m.optString("userid").equalsIgnoreCase(userId) && m.optInt("jb") >= IM_Qun_Member.JB_ADMIN) {
				return true;
			}
		}
		return false;
	}

	private void notice(String to, String from, String msgtype, String qid, String sqid, String title, String nr) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("msgtype", msgtype);
		if (sqid != null) {
			p.put("sqid", sqid);
		}
		p.put("qid", qid);
		im.push(to, from, 0, title, nr == null ? "" : nr, p);
	}

	public String addQun(IM_Qun qun) throws Exception {
		String me = me();
		if (qun.getMc() == null || qun.getMc().trim().length() == 0) {
			throw new Exception("群名称不能为空");
		}
		String qid = im.nextId("q");
		JSONObject q = new JSONObject();
		Data.put(q, "qid", qid);
		Data.put(q, "mc", qun.getMc());
		Data.put(q, "lx", (int) qun.getLx());
		Data.put(q, "cjr", me);
		Data.put(q, "cjsj", System.currentTimeMillis());
		Data.put(q, "qms", qun.getQms() == null ? "" : qun.getQms());
		Data.put(q, "jrfs", (int) qun.getJrfs());
		Data.put(q, "members", new JSONArray());
		addMember(q, me, IM_Qun_Member.JB_CREATOR);
		if (qun.getMember() != null) {
			for (IM_Qun_Member m : qun.getMember()) {
				if (m.getUserid() != null && im.user(m.getUserid()) != null) {
					addMember(q, m.getUserid(), IM_Qun_Member.JB_MEMBER);
				}
			}
		}
		im.addRow("quns", q);
		for (String member : im.members(qid)) {
			if (!member.equalsIgnoreCase(me)) {
				notice(member, me, "qun_create", qid, null, im.name(me) + "创建了" + (qun.getLx() == 1 ? "讨论组" : "群") + "“"
						+ qun.getMc() + "”", "");
			}
		}
		return qid;
	}

	public IM_Qun getQun(String qid) throws Exception {
		JSONObject q = im.qun(qid);
		return q == null ? null : bean(q);
	}

	public List<IM_Qun> listQun(String userId) throws Exception {
		List<IM_Qun> l = new ArrayList<IM_Qun>();
		for (JSONObject q : im.rows("quns")) {
			if (im.isMember(q.optString("qid"), userId)) {
				l.add(bean(q));
			}
		}
		return l;
	}

	public List<IM_Qun_Member> listQunMember(String qid) throws Exception {
		return members(qunOrFail(qid));
	}

	public void removeQun(String qid) throws Exception {
		String me = me();
		JSONObject q = qunOrFail(qid);
		if (!me.equalsIgnoreCase(q.optString("cjr"))) {
			throw new Exception("只有群主可以解散该群");
		}
		List<String> members = im.members(qid);
		im.removeRows("quns", "qid", q.optString("qid"));
		for (String member : members) {
			notice(member, me, "qun_remove", qid, null, "“" + q.optString("mc") + "”已被解散", "");
		}
	}

	public void leave(String qid) throws Exception {
		String me = me();
		JSONObject q = qunOrFail(qid);
		if (!removeMember(q, me)) {
			throw new Exception("你不是该群成员");
		}
		im.groupNotice(qid, null, ImServer.memberLine(me, qid, "leave", im.name(me) + "退出了该群"));
		notice(me, me, "qun_modify", qid, null, "你已退出“" + q.optString("mc") + "”", "");
	}

	public void inviteJoinQun(String qid, String userIds, String bz) throws Exception {
		String me = me();
		JSONObject q = qunOrFail(qid);
		if (!im.isMember(qid, me)) {
			throw new Exception("你不是该群成员");
		}
		for (String u : split(userIds)) {
			if (im.user(u) == null || im.isMember(qid, u)) {
				continue;
			}
			String sqid = im.nextId("rq");
			JSONObject rq = new JSONObject();
			Data.put(rq, "kind", "invite");
			Data.put(rq, "qid", qid);
			Data.put(rq, "from", me);
			Data.put(rq, "to", u);
			synchronized (im.requests) {
				im.requests.put(sqid, rq);
			}
			notice(u, me, "qun_member_invite", qid, sqid, im.name(me) + "邀请你加入“" + q.optString("mc") + "”", bz);
		}
	}

	public void inviteJoinDiscus(String qid, String userIds) throws Exception {
		String me = me();
		JSONObject q = qunOrFail(qid);
		if (!im.isMember(qid, me)) {
			throw new Exception("你不是该讨论组成员");
		}
		for (String u : split(userIds)) {
			if (im.user(u) == null || im.isMember(qid, u)) {
				continue;
			}
			addMember(q, u, IM_Qun_Member.JB_MEMBER);
			notice(u, me, "discus_join", qid, null, im.name(me) + "邀请你加入讨论组“" + q.optString("mc") + "”", "");
			im.groupNotice(qid, null, ImServer.memberLine(u, qid, "join", im.name(u) + "加入了讨论组"));
		}
	}

	public void kick(String qid, String userId) throws Exception {
		String me = me();
		JSONObject q = qunOrFail(qid);
		if (!isManager(q, me)) {
			throw new Exception("只有群主或管理员可以移除成员");
		}
		if (userId.equalsIgnoreCase(q.optString("cjr"))) {
			throw new Exception("不能移除群主");
		}
		if (!removeMember(q, userId)) {
			throw new Exception("该用户不是群成员");
		}
		im.groupNotice(qid, userId, ImServer.memberLine(userId, qid, "kick", "你已被移出群聊"));
		im.groupNotice(qid, null, ImServer.memberLine(userId, qid, "kick", im.name(userId) + "已被移出该群"));
		notice(userId, me, "qun_modify", qid, null, "你已被移出“" + q.optString("mc") + "”", "");
	}

	public void applyJoinQun(String qid, String bz) throws Exception {
		String me = me();
		JSONObject q = qunOrFail(qid);
		if (im.isMember(qid, me)) {
			throw new Exception("你已经是该群成员");
		}
		int jrfs = q.optInt("jrfs");
		if (jrfs == 0) {
			addMember(q, me, IM_Qun_Member.JB_MEMBER);
			notice(me, me, "qun_member_invite_pass", qid, null, "你已加入“" + q.optString("mc") + "”", "");
			im.groupNotice(qid, null, ImServer.memberLine(me, qid, "join", im.name(me) + "加入了该群"));
			return;
		}
		if (jrfs == 2) {
			throw new Exception("该群只允许群主邀请加入");
		}
		String sqid = im.nextId("rq");
		JSONObject rq = new JSONObject();
		Data.put(rq, "kind", "apply");
		Data.put(rq, "qid", qid);
		Data.put(rq, "from", me);
		Data.put(rq, "to", q.optString("cjr"));
		synchronized (im.requests) {
			im.requests.put(sqid, rq);
		}
		notice(q.optString("cjr"), me, "qun_member_join_find", qid, sqid, im.name(me) + "申请加入“" + q.optString("mc") + "”",
				bz);
	}

	public void agreeInviteJoinQun(String sqid, boolean agree, String bz) throws Exception {
		agreeInviteJoinQun(sqid, agree, bz, null);
	}

	public void agreeInviteJoinQun(String sqid, boolean agree, String bz, String pushId) throws Exception {
		String me = me();
		JSONObject rq = take(sqid, "invite", me, pushId);
		JSONObject q = qunOrFail(rq.optString("qid"));
		if (agree) {
			addMember(q, me, IM_Qun_Member.JB_MEMBER);
			im.groupNotice(q.optString("qid"), null, ImServer.memberLine(me, q.optString("qid"), "join", im.name(me) + "加入了该群"));
		}
		notice(rq.optString("from"), me, "qun_member_invite_pass", q.optString("qid"), null,
				im.name(me) + (agree ? "接受了" : "拒绝了") + "加入“" + q.optString("mc") + "”的邀请", bz);
	}

	public void agreeApplyJoinQun(String sqid, boolean agree, String bz) throws Exception {
		agreeApplyJoinQun(sqid, agree, bz, null);
	}

	public void agreeApplyJoinQun(String sqid, boolean agree, String bz, String pushId) throws Exception {
		String me = me();
		JSONObject rq = take(sqid, "apply", me, pushId);
		JSONObject q = qunOrFail(rq.optString("qid"));
		String applicant = rq.optString("from");
		if (agree) {
			addMember(q, applicant, IM_Qun_Member.JB_MEMBER);
			im.groupNotice(q.optString("qid"), null,
					ImServer.memberLine(applicant, q.optString("qid"), "join", im.name(applicant) + "加入了该群"));
		}
		notice(applicant, me, "qun_member_invite_pass", q.optString("qid"), null,
				(agree ? "你已加入“" : "加入申请未通过：“") + q.optString("mc") + "”", bz);
	}

	/** The pending request addressed to the user (and marks its notice handled). */
	private JSONObject take(String sqid, String kind, String me, String pushId) throws Exception {
		JSONObject rq;
		synchronized (im.requests) {
			rq = im.requests.get(sqid);
			if (rq != null && kind.equals(rq.optString("kind")) && me.equalsIgnoreCase(rq.optString("to"))) {
				im.requests.remove(sqid);
			} else {
				rq = null;
			}
		}
		ImcServiceImpl.operated(im, pushId);
		if (rq == null) {
			throw new Exception("申请不存在或已处理");
		}
		return rq;
	}

	public PagingResultSetData queryHistoryQunMessage(String qid, boolean up, long time, int size) throws Exception {
		String me = me();
		if (!im.isMember(qid, me)) {
			throw new Exception("你不是该群成员");
		}
		List<ImServer.Msg> all = new ArrayList<ImServer.Msg>();
		synchronized (im.messages) {
			for (ImServer.Msg m : im.messages) {
				if (qid.equalsIgnoreCase(m.qid)) {
					all.add(m);
				}
			}
		}
		return ImcServiceImpl.history(im, all, up, time, size);
	}

	public Integer retractQunMessage(String packetId) throws Exception {
		return Integer.valueOf(ImcServiceImpl.retract(im, me(), packetId, true));
	}

	private static List<String> split(String ids) {
		List<String> l = new ArrayList<String>();
		if (ids != null) {
			for (String s : ids.split(",")) {
				if (s.trim().length() > 0) {
					l.add(s.trim());
				}
			}
		}
		return l;
	}
}
