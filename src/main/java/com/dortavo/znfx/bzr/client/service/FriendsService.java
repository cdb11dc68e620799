package com.dortavo.znfx.bzr.client.service;

import java.util.List;

/**
 * Finding people to add as friends.
 */
public interface FriendsService {

	/**
	 * Searches users by name or account.
	 *
	 * @param gjc the search words
	 * @param lx which user types to search, as bits: 1 teachers, 2 students, 4 parents (7 = all)
	 * @return three lists, [0] List of {@link com.dortavo.znfx.xscx.shared.model.Friend_js} (teachers),
	 *         [1] List of {@link com.dortavo.znfx.xscx.shared.model.Friend_xs} (students), [2] List of
	 *         {@link com.dortavo.znfx.xscx.shared.model.Friend_jz} (parents); a type not searched gives an
	 *         empty list
	 */
	List[] queryFriends(String gjc, short lx) throws Exception;
}
