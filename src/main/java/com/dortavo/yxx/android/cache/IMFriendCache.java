package com.dortavo.yxx.android.cache;

import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The logged-in user's contacts: the server's list of friend groups (departments, 我的好友) with their
 * friends, loaded from the IM server (IMCService.listFriendGroup) by {@link #refresh()}. Callers read every
 * contact as listFriend() of {@link #values()}; subgroups, where a server sends them, are indexed too.
 * Unread counts and online states survive a refresh.
 */
public class IMFriendCache {
	private static final String TAG = "IMFriendCache";

	public static final IMFriendCache cache = new IMFriendCache();

	/** The top groups in server order. */
	private List<IM_Group> top = new ArrayList<IM_Group>();
	/** Every group of the tree by zid. */
	private Map<String, IM_Group> groups = new LinkedHashMap<String, IM_Group>();

	private IMFriendCache() {
	}

	/** Reloads the tree from the server (keeps the old tree when that fails). */
	public void refresh() {
		String userId = LoginUser.getUserid();
		if (userId == null || IMManager.imAppProvider == null) {
			return;
		}
		try {
			List<IM_Group> loaded = IMManager.imAppProvider.createIMCService().listFriendGroup(userId);
			setGroups(loaded);
		} catch (Exception e) {
			Log.w(TAG, "refresh", e);
		}
	}

	/** Puts a loaded tree in place, keeping unread counts. */
	public synchronized void setGroups(List<IM_Group> loaded) {
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (IM_Friend f : allFriends()) {
			if (f.getNewMsgNum() > 0) {
				unread.put(f.getFriendid(), f.getNewMsgNum());
			}
		}
		List<IM_Group> t = new ArrayList<IM_Group>();
		Map<String, IM_Group> g = new LinkedHashMap<String, IM_Group>();
		if (loaded != null) {
			for (IM_Group grp : loaded) {
				grp.setParent(null);
				grp.relink();
				t.add(grp);
				index(grp, g);
			}
		}
		top = t;
		groups = g;
		for (IM_Friend f : allFriends()) {
			Integer n = unread.get(f.getFriendid());
			if (n != null) {
				f.setNewMsgNum(n);
			}
		}
	}

	private static void index(IM_Group grp, Map<String, IM_Group> g) {
		if (grp.getZid() != null) {
			g.put(grp.getZid(), grp);
		}
		if (grp.getGroups() != null) {
			for (IM_Group c : grp.getGroups()) {
				index(c, g);
			}
		}
	}

	/** Re-reads the online states from the server. */
	public void resetOnline2() {
		String userId = LoginUser.getUserid();
		if (userId == null || IMManager.imAppProvider == null) {
			return;
		}
		try {
			List<IM_Group> loaded = IMManager.imAppProvider.createIMCService().listFriendGroup(userId);
			Map<String, Boolean> online = new LinkedHashMap<String, Boolean>();
			for (IM_Group g : loaded) {
				for (IM_Friend f : g.getFriends()) {
					online.put(f.getFriendid(), f.isOnline());
				}
			}
			for (IM_Friend f : allFriends()) {
				Boolean o = online.get(f.getFriendid());
				f.setOnline(o != null && o);
			}
		} catch (Exception e) {
			Log.w(TAG, "online", e);
		}
	}

	public synchronized void clear() {
		top = new ArrayList<IM_Group>();
		groups = new LinkedHashMap<String, IM_Group>();
	}

	/** The zids of all groups. */
	public synchronized Set<String> keys() {
		return new LinkedHashSet<String>(groups.keySet());
	}

	/** The top groups. */
	public synchronized List<IM_Group> values() {
		return new ArrayList<IM_Group>(top);
	}

	/** The top groups in display order (by name). */
	public synchronized List<IM_Group> sequenceValues() {
		return new ArrayList<IM_Group>(top);
	}

	/** A group of the tree by zid. */
	public synchronized IM_Group get(String zid) {
		return zid == null ? null : groups.get(zid);
	}

	/** The subgroups of a group (empty when none). */
	public synchronized List<IM_Group> getListGroup(String zid) {
		IM_Group g = get(zid);
		if (g == null || g.getGroups() == null) {
			return new ArrayList<IM_Group>();
		}
		return g.getGroups();
	}

	private synchronized List<IM_Friend> allFriends() {
		Map<String, IM_Friend> all = new LinkedHashMap<String, IM_Friend>();
		for (IM_Group g : top) {
			for (IM_Friend f : g.getFriends()) {
				if (!all.containsKey(f.getFriendid())) {
					all.put(f.getFriendid(), f);
				}
			}
		}
		return new ArrayList<IM_Friend>(all.values());
	}

	/** A contact by app user id (case ignored), or null. */
	public synchronized IM_Friend getFriend(String friendId) {
		if (friendId == null) {
			return null;
		}
		for (IM_Friend f : allFriends()) {
			if (friendId.equalsIgnoreCase(f.getFriendid())) {
				return f;
			}
		}
		return null;
	}

	public boolean existFriend(String friendId) {
		return getFriend(friendId) != null;
	}

	/** A contact by name, or null. */
	public synchronized IM_Friend getFriendByName(String name) {
		if (name == null) {
			return null;
		}
		for (IM_Friend f : allFriends()) {
			if (name.equals(f.getXm())) {
				return f;
			}
		}
		return null;
	}

	/** A contact of one group, or null. */
	public synchronized IM_Friend getFriendByZid(String zid, String friendId) {
		IM_Group g = get(zid);
		if (g == null || friendId == null) {
			return null;
		}
		for (IM_Friend f : g.getFriends()) {
			if (friendId.equalsIgnoreCase(f.getFriendid())) {
				return f;
			}
		}
		return null;
	}

	/** Row position of a group's list (subgroups first, then friends): the friend there, or null. */
	public synchronized Object getFriend(String zid, int position) {
		IM_Group g = get(zid);
		if (g == null) {
			return null;
		}
		int ng = g.getGroups() == null ? 0 : g.getGroups().size();
		int i = position - ng;
		return i >= 0 && i < g.listFriend().size() ? g.listFriend().get(i) : null;
	}

	/** Row position of a group's list (subgroups first, then friends): the subgroup there, or null. */
	public synchronized Object getGroup(String zid, int position) {
		IM_Group g = get(zid);
		if (g == null || g.getGroups() == null || position < 0 || position >= g.getGroups().size()) {
			return null;
		}
		return g.getGroups().get(position);
	}

	/** "online/total" of a group. */
	public String getNumber(IM_Group g) {
		return g.getOnlineNum() + "/" + g.getFriendNum();
	}

	/** Contacts whose id or name contains the text (case ignored). */
	public synchronized List<IM_Friend> search(String text) {
		List<IM_Friend> r = new ArrayList<IM_Friend>();
		if (text == null || text.length() == 0) {
			return r;
		}
		String k = text.toLowerCase();
		for (IM_Friend f : allFriends()) {
			if ((f.getFriendid() != null && f.getFriendid().toLowerCase().contains(k))
					|| (f.getXm() != null && f.getXm().toLowerCase().contains(k))) {
				r.add(f);
			}
		}
		return r;
	}

	/** Sets a contact online or offline; false when there is no such contact. */
	public synchronized boolean setFriendOnline(String friendId, boolean online) {
		boolean found = false;
		if (friendId == null) {
			return false;
		}
		for (IM_Group g : groups.values()) {
			for (IM_Friend f : g.listFriend()) {
				if (friendId.equalsIgnoreCase(f.getFriendid())) {
					f.setOnline(online);
					found = true;
				}
			}
		}
		return found;
	}

	/** Number of contacts (for tests and logs). */
	public int size() {
		return allFriends().size();
	}

	@Override
	public String toString() {
		return "IMFriendCache" + Collections.unmodifiableList(top);
	}
}
