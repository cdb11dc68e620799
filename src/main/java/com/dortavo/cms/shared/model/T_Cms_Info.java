package com.dortavo.cms.shared.model;

/**
 * A CMS article or notice (资讯).
 */
public class T_Cms_Info implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String nr;

	public T_Cms_Info() {
	}

	public String getNr() {
		return nr;
	}
}
