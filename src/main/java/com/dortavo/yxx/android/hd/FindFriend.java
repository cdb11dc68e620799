/*
 * Holds one found-friend entry as a plain bean: an id, a name, a school string, a short type code
 * and three lists of related class or contact records. Nothing here checks that type is one of the
 * three constants or that the filled lists suit that type, so callers must keep them consistent.
 */
package com.dortavo.yxx.android.hd;

import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.io.Serializable;

import java.util.List;

/**
 * 手机通讯录朋友
 */
public class FindFriend implements Serializable{  
  /**
   * 手机通讯录
   */
  public final static short TYPE_JS = 0;
  /**
   * 应用用户
   */
  public final static short TYPE_XS = 1;
  /**
   * 我的家长
   */
  public final static short TYPE_JZ = 2;
  
	private List<TTeachBjSet> jsBj;//通讯录中包含老师
	private List<Tksbj> xsBj;//包含学生,只针对老师用户
	List<Friend_xs> jzXs; //已同步手机联系人家长列表
	private String Xx;//学校  教师除外
	private String id;
	private String xm;//姓名
	/**
	 * Meant to hold TYPE_JS, TYPE_XS or TYPE_JZ, but setType stores any short unchecked.
	 */
	private short type;//标识 0:通讯录老师,1:带有应用的学生,如果学生没有应用，直接放入好友表中，但进行分类  2:我的家长（请打xxx的电话）

	public List<TTeachBjSet> getJsBj() {
		return jsBj;
	}
	public void setJsBj(List<TTeachBjSet> jsBj) {
		this.jsBj = jsBj;
	}
	public List<Tksbj> getXsBj() {
		return xsBj;
	}
	public void setXsBj(List<Tksbj> xsBj) {
		this.xsBj = xsBj;
	}
	public List<Friend_xs> getJzXs() {
		return jzXs;
	}
	public void setJzXs(List<Friend_xs> jzXs) {
		this.jzXs = jzXs;
	}
	public String getXx() {
		return Xx;
	}
	/**
	 * This assignment reaches the field only because the parameter is lowercase xx; renaming the
	 * parameter to Xx would make it a self-assignment.
	 */
	public void setXx(String xx) {
		Xx = xx;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}
}
