/*
 * A serializable home-screen entry. Its getter/setter pairs carry the act, icon, iconPath, id,
 * pxh, title, ty, url and zt fields. userId and version only have setters, so they can be filled
 * before sending but not read back through this class.
 */
package com.dortavo.yxx.func.model;

/**
 * One entry of the home screen: a module tile (YXX_FUNC) or a banner (YXX_AD) for the user's role.
 */
public class Yxx_index implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String act;
	private String icon;
	private String iconPath;
	private String id;
	/**
	 * pxh, ty and zt are primitive shorts, so an unset one reads as 0, never null.
	 */
	private short pxh;
	private String title;
	private short ty;
	private String url;
	/**
	 * No getter exists for userId or version; code needing them must read them somewhere other
	 * than this class.
	 */
	private String userId;
	private int version;
	private short zt;

	public Yxx_index() {
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public short getPxh() {
		return pxh;
	}

	public void setPxh(short pxh) {
		this.pxh = pxh;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public short getTy() {
		return ty;
	}

	public void setTy(short ty) {
		this.ty = ty;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}
}
