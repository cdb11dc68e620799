/*
 * Plain data holder built on eb.io.Serializable, with a private field and a matching getter and
 * setter for each value and no checks in any setter. Only xd is labelled in the code.
 */
package com.dortavo.yxx.dd.model;

import eb.io.Serializable;

import java.sql.Timestamp;

public class Dd_tc implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Fields that are never set keep Java defaults: 0 for the ints, 0.0 for jg, and null for the
	 * Strings and Timestamps. A getter returning 0 therefore cannot tell an unset field from one
	 * set to 0.
	 */
	private String id;
	private int sxh;
	private int xxh;
	private int xd;//学段
	private String mc;
	private String kmh;
	/**
	 * jg is a double, so decimal values such as 0.1 are stored in binary floating point and may
	 * not be exact.
	 */
	private double jg;
	private int qx;
	private int cs;
	private int zt;
	private int pxh;
	private String ms;
	/**
	 * setCjsj and setXgsj store the Timestamp reference they are given, so a later setTime on that
	 * object also changes the value held here.
	 */
	private Timestamp cjsj;
	private String crj;
	private Timestamp xgsj;
	private String xgr;
	private String cateid;
	private String yxq;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getSxh() {
		return sxh;
	}
	public void setSxh(int sxh) {
		this.sxh = sxh;
	}
	public int getXxh() {
		return xxh;
	}
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
	public String getMc() {
		return mc;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public String getKmh() {
		return kmh;
	}
	public void setKmh(String kmh) {
		this.kmh = kmh;
	}
	public double getJg() {
		return jg;
	}
	public void setJg(double jg) {
		this.jg = jg;
	}
	public int getQx() {
		return qx;
	}
	public void setQx(int qx) {
		this.qx = qx;
	}
	public int getCs() {
		return cs;
	}
	public void setCs(int cs) {
		this.cs = cs;
	}
	public int getZt() {
		return zt;
	}
	public void setZt(int zt) {
		this.zt = zt;
	}
	public int getPxh() {
		return pxh;
	}
	public void setPxh(int pxh) {
		this.pxh = pxh;
	}
	public String getMs() {
		return ms;
	}
	public void setMs(String ms) {
		this.ms = ms;
	}
	public Timestamp getCjsj() {
		return cjsj;
	}
	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}
	public String getCrj() {
		return crj;
	}
	public void setCrj(String crj) {
		this.crj = crj;
	}
	public Timestamp getXgsj() {
		return xgsj;
	}
	public void setXgsj(Timestamp xgsj) {
		this.xgsj = xgsj;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getCateid() {
		return cateid;
	}
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
	public String getYxq() {
		return yxq;
	}
	public void setYxq(String yxq) {
		this.yxq = yxq;
	}
	/**
	 * The xd accessors follow the same get and set pattern as the other fields.
	 */
	public int getXd() {
		return xd;
	}
	public void setXd(int xd) {
		this.xd = xd;
	}
	
	
}
