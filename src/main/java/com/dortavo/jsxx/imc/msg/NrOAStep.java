package com.dortavo.jsxx.imc.msg;

/**
 * An OA workflow step: href = the process instance id, param pid = the process (type) id. Part id "OAS".
 */
public class NrOAStep extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "OAS";

	public NrOAStep() {
		super(ID);
	}

	public void setInstId(String instId) {
		setHref(instId);
	}

	public String getInstId() {
		return getHref();
	}

	public void setTypeId(String typeId) {
		addParam("pid", typeId);
	}

	public String getTypeId() {
		return getParam("pid");
	}

	/** This step as a whole body. */
	public String getBody() {
		MsgParse p = new MsgParse();
		p.add(this);
		return p.getBody();
	}

	/** An OA step with the fields of a parsed part. */
	public static NrOAStep copyFrom(NrObject nr) {
		NrOAStep s = new NrOAStep();
		if (nr != null) {
			s.copy(nr);
		}
		s.setId(ID);
		return s;
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
