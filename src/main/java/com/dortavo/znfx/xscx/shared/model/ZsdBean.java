package com.dortavo.znfx.xscx.shared.model;

/**
 * A knowledge point of a wrong answer, with the URL of its paid lesson (tsUrl, empty when none).
 */
public class ZsdBean implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;
	private String tsUrl;
	private String zsdh;

	public ZsdBean() {
	}

	public String getMc() {
		return mc;
	}

	public String getTsUrl() {
		return tsUrl;
	}

	public String getZsdh() {
		return zsdh;
	}
}
