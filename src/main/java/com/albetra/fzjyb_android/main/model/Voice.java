package com.albetra.fzjyb_android.main.model;

import java.io.Serializable;

/**
 * One recorded reading (朗诵) of an article, as kept in the table FzUploadVoiceFile: the AMR file,
 * its length in seconds, when it was made and whether it was uploaded (upload_state 1 uploaded,
 * 2 not yet).
 */
public class Voice implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String userId;
	private String docId;
	private String voiceName;
	private String voiceLength;
	private String voiceUrl;
	private Integer uploadState;
	private String createTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public Integer getUploadState() {
		return uploadState;
	}

	public void setUploadState(Integer uploadState) {
		this.uploadState = uploadState;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
