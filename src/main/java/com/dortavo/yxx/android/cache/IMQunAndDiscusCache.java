package com.dortavo.yxx.android.cache;

import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The groups and discussions of the logged-in user with their members, loaded from the IM server
 * (IMCQunService.listQun) by {@link #refresh()}. Unread counts survive a refresh.
 */
public class IMQunAndDiscusCache {
	private static final String TAG = "IMQunAndDiscusCache";

	public static final IMQunAndDiscusCache cache = new IMQunAndDiscusCache();

	private Map<String, IM_Qun> quns = new LinkedHashMap<String, IM_Qun>();

	private IMQunAndDiscusCache() {
	}

	/** Reloads the groups from the server (keeps the old ones when that fails). */
	public void refresh() {
		String userId = LoginUser.getUserid();
		if (userId == null || IMManager.imAppProvider == null) {
			return;
		}
		try {
			setQuns(IMManager.imAppProvider.createIMCQunService().listQun(userId));
		} catch (Exception e) {
			Log.w(TAG, "refresh", e);
		}
	}

	/** Puts loaded groups in place, keeping unread counts. */
	public synchronized void setQuns(List<IM_Qun> loaded) {
		Map<String, IM_Qun> m = new LinkedHashMap<String, IM_Qun>();
		if (loaded != null) {
			for (IM_Qun q : loaded) {
				IM_Qun old = quns.get(q.getQid());
				if (old != null) {
					q.setNewMsgNum(old.getNewMsgNum());
				}
				m.put(q.getQid(), q);
			}
		}
		quns = m;
	}

	/** Reloads the group list (legacy name of {@link #refresh()}); returns the groups. */
	public List<IM_Qun> listQun() {
		refresh();
		return values();
	}

	/** Re-reads the member lists of the cached groups. */
	public void resetOnline() {
		if (IMManager.imAppProvider == null) {
			return;
		}
		for (IM_Qun q : values()) {
			try {
				q.setMember(IMManager.imAppProvider.createIMCQunService().listQunMember(q.getQid()));
			} catch (Exception e) {
				Log.w(TAG, "members of " + q.getQid(), e);
			}
		}
	}

	public synchronized void put(String qid, IM_Qun qun) {
		IM_Qun old = quns.get(qid);
		if (old != null) {
			qun.setNewMsgNum(old.getNewMsgNum());
		}
		quns.put(qid, qun);
	}

	public synchronized void clear() {
		quns = new LinkedHashMap<String, IM_Qun>();
	}

	/** Empties the cache (on logout). */
	public void destroy() {
		clear();
	}

	public synchronized Set<String> keys() {
		return new LinkedHashSet<String>(quns.keySet());
	}

	public synchronized List<IM_Qun> values() {
		return new ArrayList<IM_Qun>(quns.values());
	}

	/** A group by id (case ignored), or null. */
	public synchronized IM_Qun getQun(String qid) {
		if (qid == null) {
			return null;
		}
		IM_Qun q = quns.get(qid);
		if (q != null) {
			return q;
		}
		for (IM_Qun x : quns.values()) {
			if (qid.equalsIgnoreCase(x.getQid())) {
				return x;
			}
		}
		return null;
	}

	public IM_Qun get(String qid) {
		return getQun(qid);
	}

	public boolean existQun(String qid) {
		return getQun(qid) != null;
	}

	/** A member of a group, or null. */
	public synchronized IM_Qun_Member getMember(String qid, String userId) {
		IM_Qun q = getQun(qid);
		if (q == null || userId == null) {
			return null;
		}
		for (IM_Qun_Member m : q.getMember()) {
			if (userId.equalsIgnoreCase(m.getUserid())) {
				return m;
			}
		}
		return null;
	}

	/** The user as a member of any cached group, or null. */
	public synchronized IM_Qun_Member getMember(String userId) {
		if (userId == null) {
			return null;
		}
		for (IM_Qun q : quns.values()) {
			for (IM_Qun_Member m : q.getMember()) {
				if (userId.equalsIgnoreCase(m.getUserid())) {
					return m;
				}
			}
		}
		return null;
	}
}
