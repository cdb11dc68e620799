package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the contact tree: a department or friend group (zid, zm) with its subgroups and friends.
 * userid is empty.
 */
public class IM_Group implements Serializable {
	private static final long serialVersionUID = 1L;

	private String zid;
	private String zm;
	private String userid = "";
	private String parentZid;
	private transient IM_Group parent;
	private List<IM_Group> groups;
	private List<IM_Friend> friends = new ArrayList<IM_Friend>();

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getZm() {
		return zm;
	}

	public void setZm(String zm) {
		this.zm = zm;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/** The enclosing group, or null for a top group. */
	public IM_Group getParent() {
		return parent;
	}

	public void setParent(IM_Group parent) {
		this.parent = parent;
		this.parentZid = parent == null ? null : parent.getZid();
	}

	public String getParentZid() {
		return parentZid;
	}

	public void setParentZid(String parentZid) {
		this.parentZid = parentZid;
	}

	/** The subgroups, or null when this group has none. */
	public List<IM_Group> getGroups() {
		return groups;
	}

	public void setGroups(List<IM_Group> groups) {
		this.groups = groups;
	}

	public void addGroup(IM_Group g) {
		if (groups == null) {
			groups = new ArrayList<IM_Group>();
		}
		groups.add(g);
		g.setParent(this);
	}

	/** The friends directly in this group. */
	public List<IM_Friend> listFriend() {
		return friends;
	}

	public void setFriends(List<IM_Friend> friends) {
		this.friends = friends == null ? new ArrayList<IM_Friend>() : friends;
	}

	public void addFriend(IM_Friend f) {
		friends.add(f);
	}

	/** The friends of this group and of all its subgroups, each once. */
	public List<IM_Friend> getFriends() {
		Map<String, IM_Friend> all = new LinkedHashMap<String, IM_Friend>();
		collect(this, all);
		return new ArrayList<IM_Friend>(all.values());
	}

	private static void collect(IM_Group g, Map<String, IM_Friend> all) {
		for (IM_Friend f : g.listFriend()) {
			if (!all.containsKey(f.getFriendid())) {
				all.put(f.getFriendid(), f);
			}
		}
		if (g.getGroups() != null) {
			for (IM_Group c : g.getGroups()) {
				collect(c, all);
			}
		}
	}

	/** Number of friends in this group and its subgroups. */
	public int getFriendNum() {
		return getFriends().size();
	}

	/** Number of those friends now online. */
	public int getOnlineNum() {
		int n = 0;
		for (IM_Friend f : getFriends()) {
			if (f.isOnline()) {
				n++;
			}
		}
		return n;
	}

	/** Restores the parent links of the subtree (they are not serialized). */
	public void relink() {
		if (groups != null) {
			for (IM_Group c : groups) {
				c.parent = this;
				c.relink();
			}
		}
	}

	@Override
	public String toString() {
		return zm;
	}
}
