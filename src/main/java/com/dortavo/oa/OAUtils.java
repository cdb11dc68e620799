package com.dortavo.oa;

import com.dortavo.oa.im.entity.OAProcessInst;

/**
 * Helpers of the OA (office process) messages.
 */
public class OAUtils {

	/** Param of the step part naming the flow step that is answered. */
	public static final String PARAM_FLOWID = "flowid";

	private OAUtils() {
	}

	/**
	 * The step part that ties a chat message to an OA process instance: its type (pid) and instance id,
	 * plus the answered flow step when flowid is not null.
	 */
	public static NrOAStep genNrOAStep(OAProcessInst inst, String flowid) {
		NrOAStep step = new NrOAStep();
		if (inst != null) {
			step.setTypeId(inst.getPid());
			step.setInstId(inst.getId());
		}
		if (flowid != null) {
			step.addParam(PARAM_FLOWID, flowid);
		}
		return step;
	}
}
