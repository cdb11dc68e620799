/*
 * A plain Serializable bean filled through its setters; there is no separate short-title field, so
 * getShort_title returns the same title string.
 */
package com.dortavo.yxx.android.utils;

/**
 * 分享的内容：标题、短标题、图片地址、链接和内容编号（在分享界面之间以 Serializable 传递）。
 */
public class ShareEntity implements java.io.Serializable {

	/**
	 * Kept at 1 so instances passed between screens deserialize as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String type_img;
	private String url;
	private String content_id;

	public ShareEntity() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 短标题（分享到微博等需要短文字处），即标题。 */
	public String getShort_title() {
		return title;
	}

	public String getType_img() {
		return type_img;
	}

	public void setType_img(String type_img) {
		this.type_img = type_img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
}
