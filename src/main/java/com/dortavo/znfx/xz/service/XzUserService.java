package com.dortavo.znfx.xz.service;

import java.util.List;
import java.util.Map;

/**
 * 校长 (head teacher) user data.
 */
public interface XzUserService {

	/** The grades of the head teacher's school: rows njh (Short), mc. */
	List<Map<String, Object>> queryNjs(String userid) throws Exception;
}
