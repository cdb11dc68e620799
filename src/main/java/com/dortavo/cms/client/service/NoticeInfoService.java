package com.dortavo.cms.client.service;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.jsxx.imc.PushMsg;

import eb.dao.paging.PagingRowSet;

import java.util.List;

/**
 * CMS notices (资讯/通知): reading one, the notices a user sent, and an education bureau user sending a
 * notice to organisations (schools, classes) as a push message.
 */
public interface NoticeInfoService {

	/** One article/notice, or null. */
	T_Cms_Info getInfo(String infoId) throws Exception;

	/**
	 * The notices the user sent, newest first: rows [taskid (the push id), bt (title), fssj (time sent)].
	 *
	 * @param start the first row, 1-based (0 is taken as 1)
	 * @param size rows per page
	 */
	PagingRowSet getMyNotice(String userid, int start, int size) throws Exception;

	/**
	 * The organisations below the given one (by its type and sxh), to choose recipients from.
	 */
	List<OrgObject> listOrg(OrgObject org) throws Exception;

	/**
	 * Sends the notice as a push message to every user of the organisations.
	 *
	 * @param groupType which users of them: as bits, 8 = teachers
	 * @param img a picture, may be null
	 * @param ext the picture's file type (".jpg"), null without a picture
	 * @return the push id, null when nothing was sent
	 */
	String pushMessageNotice(PushMsg msg, List<OrgObject> orgs, int groupType, byte[] img, String ext) throws Exception;
}
