package com.dortavo.oa;

/**
 * The OA step part of a chat message as the OA module builds it ({@link OAUtils#genNrOAStep}). It is the
 * IM library's {@link com.dortavo.jsxx.imc.msg.NrOAStep} (href = the process instance id, param "pid" =
 * the process type, param "flowid" = the step answered), so a message body holds it like any other part.
 */
public class NrOAStep extends com.dortavo.jsxx.imc.msg.NrOAStep {

	private static final long serialVersionUID = 1L;

	public NrOAStep() {
		super();
	}
}
