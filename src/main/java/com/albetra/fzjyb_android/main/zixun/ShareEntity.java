package com.albetra.fzjyb_android.main.zixun;

import java.io.Serializable;

/**
 * What is shared of an article or a resource: its title, short description, page address and
 * picture; passed to the share screens as the extra "shareEntity".
 */
public class ShareEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content_id;
	private String title;
	private String short_title;
	private String url;
	private String site_url;
	private String type_img;

	public String getContent_id() {
		return content_id;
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

	public String getShort_title() {
		return short_title;
	}

	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSite_url() {
		return site_url;
	}

	public void setSite_url(String site_url) {
		this.site_url = site_url;
	}

	public String getType_img() {
		return type_img;
	}

	public void setType_img(String type_img) {
		this.type_img = type_img;
	}
}
