package com.dortavo.payandshare.share;

import java.io.Serializable;

/**
 * What is shared (title, summary, link, picture) and the app ids of the share targets. It travels
 * to the Weibo screen as the serializable "shareEntity" extra. When no picture URL is set the
 * module's share logo is the thumbnail.
 */
public class ShareEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content_id;
	private String title;
	private String short_title;
	private String url;
	private String type_img;
	private String qqAppId;
	private String wxAppId;
	private String wbAppId;
	private int drawableLogo = com.dortavo.payandshare.R.drawable.icon_appwx_logo;

	public ShareEntity() {
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The summary; empty when none was set. */
	public String getShort_title() {
		return short_title != null ? short_title : "";
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType_img() {
		return type_img;
	}

	public void setType_img(String type_img) {
		this.type_img = type_img;
	}

	public String getQqAppId() {
		return qqAppId;
	}

	public void setQqAppId(String qqAppId) {
		this.qqAppId = qqAppId;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public String getWbAppId() {
		return wbAppId;
	}

	public void setWbAppId(String wbAppId) {
		this.wbAppId = wbAppId;
	}

	/** The drawable used as thumbnail when there is no picture URL (a bitmap drawable). */
	public int getDrawableLogo() {
		return drawableLogo;
	}
}
