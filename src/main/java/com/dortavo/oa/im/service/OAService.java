package com.dortavo.oa.im.service;

import com.dortavo.oa.im.entity.OAProcessInst;

import eb.dao.DataAccessException;

/**
 * OA (office process) service: the process instances that OA chat messages point at, and the approval
 * of one step.
 */
public interface OAService {

	/**
	 * The process instance with its form values and flow steps.
	 *
	 * @param instId the instance id (the href of the message's OA step part)
	 * @return null when there is no such instance
	 */
	OAProcessInst getProcessInst(String instId) throws DataAccessException;

	/**
	 * 审批: the signed-in user answers one flow step.
	 *
	 * @param flowid the step ({@link com.dortavo.oa.im.entity.OAProcessInstFlow#getId()})
	 * @param agree true to agree / confirm
	 * @param yj the comment (意见), may be empty
	 */
	void sp(String flowid, boolean agree, String yj) throws Exception;
}
