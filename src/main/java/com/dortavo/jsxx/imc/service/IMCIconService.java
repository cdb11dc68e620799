package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Icon;

/**
 * IM server service (eb RPC) for user avatars.
 */
public interface IMCIconService {

	/** The avatar of a user (app user id), or null when none was uploaded. */
	IM_Icon getMyIcon(String userId) throws Exception;

	/** Stores a new avatar for the user; mc = file name (its extension gives the type). */
	IM_Icon uploadMyIcon(String userId, byte[] img, String mc) throws Exception;
}
