package com.dortavo.znpc.main.shared.model;

/**
 * A region (区域) the app can sign in to: its name, app URL and IM app id.
 */
public class TRegister_qy implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String imAppID;
	private String pxh;
	private String qymc;
	private String qyurl;

	public TRegister_qy() {
	}

	public String getImAppID() {
		return imAppID;
	}

	public void setImAppID(String imAppID) {
		this.imAppID = imAppID;
	}

	public void setPxh(String pxh) {
		this.pxh = pxh;
	}

	public String getQymc() {
		return qymc;
	}

	public void setQymc(String qymc) {
		this.qymc = qymc;
	}

	public String getQyurl() {
		return qyurl;
	}

	public void setQyurl(String qyurl) {
		this.qyurl = qyurl;
	}
}
