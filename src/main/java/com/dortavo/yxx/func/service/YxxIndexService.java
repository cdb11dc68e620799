package com.dortavo.yxx.func.service;

import com.dortavo.yxx.func.model.Yxx_index;

import java.util.List;
import java.util.Map;

/**
 * The home screen's modules (tiles and banners) for the signed-in user's role.
 */
public interface YxxIndexService {

	/** The signed-in user's entries by kind: "YXX_AD" (banners) and "YXX_FUNC" (module tiles). */
	Map<String, List<Yxx_index>> queryIndexByUser() throws Exception;

	/** The version of the module table; the app reloads its cached copy when it changes. */
	int queryIndexVersion() throws Exception;

	/** True when the signed-in user should set a mobile number and e-mail now (none set yet). */
	boolean showSetupMobiEmail() throws Exception;
}
