package com.dortavo.jsxx.imc.service;

import java.io.Serializable;

/**
 * Local record of one message object (file, voice, image) by object id: where its bytes are on this
 * device, whom it was sent to and how far upload / download got (0 none, 1 done, 2 failed).
 */
public class MessageObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String objid;
	private String localPath;
	private String to;
	private boolean qun;
	private int seconds;
	private long totalLen;
	private short uploadZt;
	private short downloadZt;

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public boolean isQun() {
		return qun;
	}

	public void setQun(boolean qun) {
		this.qun = qun;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public long getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(long totalLen) {
		this.totalLen = totalLen;
	}

	public short getUploadZt() {
		return uploadZt;
	}

	public void setUploadZt(short uploadZt) {
		this.uploadZt = uploadZt;
	}

	public short getDownloadZt() {
		return downloadZt;
	}

	public void setDownloadZt(short downloadZt) {
		this.downloadZt = downloadZt;
	}
}
