package com.dortavo.yxx.android.view.banner;

/**
 * 轮播图的一项：图片地址、说明文字、点击后的动作（act）和链接地址。
 */
public class ADInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String iconUrl;
	private String content;
	private String act;
	private String url;

	public ADInfo() {
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
