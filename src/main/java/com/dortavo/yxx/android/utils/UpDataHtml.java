/*
 * A Serializable bean for the version file; all three values start unset (null strings,
 * forceUpdate false) until the setters fill them.
 */
package com.dortavo.yxx.android.utils;

/**
 * 离线 H5 包的版本信息（服务器版本文件的内容）：大版本、小版本，以及是否必须整包更新。
 */
public class UpDataHtml implements java.io.Serializable {

	/**
	 * Fixed at 1 so stored copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String version;
	private String subversion;
	private boolean forceUpdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSubversion() {
		return subversion;
	}

	public void setSubversion(String subversion) {
		this.subversion = subversion;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
