/*
 * Holds one row of the wrong-question tabs: an id, a display name, an error count and a total
 * count (both kept as strings), a parent id, a level number and two flags for child nodes. The ZSD
 * adapter reads these fields to draw each row and to build the map it sends on a click. Each
 * constructor fills a different subset, and any field it skips keeps the Java default of null, 0
 * or false.
 */
package com.dortavo.yxx.android.ctb.newv2;

import eb.io.Serializable;

public class CtbTabBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Shown before allNum as "errorNum/allNum", so a row built as "3" and "10" reads "3/10".
	 */
	private String errorNum;//错题数
	/**
	 * Parsed with Integer.valueOf when a row name is clicked, so it must hold plain digits there;
	 * null or non-numeric text throws NumberFormatException.
	 */
	private String allNum;//总条数
	private String parentId;//上级id
	/**
	 * The adapter styles only levels 1, 2 and 3.
	 */
	private int zsdJb;//知识点级别
	/**
	 * For a node with children, true selects the "show" icon in the adapter and false the "hide"
	 * icon.
	 */
	private boolean isHide;//是否隐藏的有下级的知识点
	private boolean hasChiled;//是否有下级知识点
	




	public CtbTabBean() {
		super();
	}
	
	/**
	 * Leaves zsdJb at 0 and hasChiled false, so the adapter's level branches match none of its
	 * cases for such a row.
	 */
	public CtbTabBean(String id, String name, String errorNum, String allNum,
			String parentId, boolean isHide) {
		super();
		this.id = id;
		this.name = name;
		this.errorNum = errorNum;
		this.allNum = allNum;
		this.parentId = parentId;
		this.isHide = isHide;
	}
	
	public CtbTabBean(String id, String name, String errorNum, String allNum,
			String parentId, int zsdJb, boolean isHide) {
		super();
		this.id = id;
		this.name = name;
		this.errorNum = errorNum;
		this.allNum = allNum;
		this.parentId = parentId;
		this.zsdJb = zsdJb;
		this.isHide = isHide;
	}
	
	/**
	 * Leaves errorNum and allNum null; set them before the row is shown, or it reads "null/null"
	 * and a click fails on parsing.
	 */
	public CtbTabBean(String id, String name,  String parentId,
			boolean isHide, int zsdJb,boolean hasChiled) {
		super();
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.isHide = isHide;
		this.zsdJb = zsdJb;
		this.hasChiled = hasChiled;
	}

	/**
	 * The only constructor that sets every field.
	 */
	public CtbTabBean(String id, String name, String errorNum, String allNum,
			String parentId,boolean isHide, int zsdJb, boolean hasChiled) {
		super();
		this.id = id;
		this.name = name;
		this.errorNum = errorNum;
		this.allNum = allNum;
		this.parentId = parentId;
		this.isHide = isHide;
		this.zsdJb = zsdJb;
		this.hasChiled = hasChiled;
	}


	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 错题数
	 * @return
	 */
	public String getErrorNum() {
		return errorNum;
	}
	public void setErrorNum(String errorNum) {
		this.errorNum = errorNum;
	}
	/**
	 * 总数
	 * @return
	 */
	public String getAllNum() {
		return allNum;
	}
	public void setAllNum(String allNum) {
		this.allNum = allNum;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	/**
	 * 是否隐藏
	 * @return
	 */
	public boolean isHide() {
		return isHide;
	}
	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	/**
	 * 知识点级别
	 * @return
	 */
	public int getZsdJb() {
		return zsdJb;
	}
	public void setZsdJb(int zsdJb) {
		this.zsdJb = zsdJb;
	}
	/**
	 * 是否有下级知识点
	 * @return
	 */
	public boolean isHasChiled() {
		return hasChiled;
	}
	public void setHasChiled(boolean hasChiled) {
		this.hasChiled = hasChiled;
	}
	
	
	
	
	
}
