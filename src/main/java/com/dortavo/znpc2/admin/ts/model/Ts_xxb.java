/*
 * Holds one practice package as a serializable bean carrying its own figures plus three
 * per-student companions: the student's row, a collection entry and a rating. Only the rating and
 * the collection entry have setters, so they can be attached after the package's other values are
 * in place; every other field can only be read through the shown methods. children nests packages
 * of this same type, so a package can form a tree of sub-packages.
 */
package com.dortavo.znpc2.admin.ts.model;

import java.sql.Timestamp;
import java.util.List;

/**
 * A practice package (学习包/复习包) with the student's own row (xxbXs), collection and rating.
 */
public class Ts_xxb implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so a package with no rating reads 0.0 rather than null.
	 */
	private double avgPj;
	/**
	 * getChildren returns this list itself, so a caller that edits it changes this package's
	 * children too; it may be null.
	 */
	private List<Ts_xxb> children;
	private Timestamp endTime;
	private String iconUrl;
	private String id;
	private String js;
	private String kmh;
	private String name;
	/**
	 * Boxed, unlike avgPj, so an unset price is null.
	 */
	private Double price;
	private String shareUrl;
	private String sjId;
	private String swdtUrl;
	private String teacherName;
	private String timeLimitString;
	private Short type;
	private String wkUrl;
	private String xxName;
	private Ts_xxb_pj xxbPj;
	private Ts_xxb_sc xxbSc;
	private Ts_xxb_xs xxbXs;
	/**
	 * Primitive int, so it reads 0 when never filled.
	 */
	private int xxrs;
	private String zsslPath;
	private String zsslUrl;

	public Ts_xxb() {
	}

	public double getAvgPj() {
		return avgPj;
	}

	public List<Ts_xxb> getChildren() {
		return children;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getJs() {
		return js;
	}

	public String getKmh() {
		return kmh;
	}

	public String getName() {
		return name;
	}

	public Double getPrice() {
		return price;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getSjId() {
		return sjId;
	}

	public String getSwdtUrl() {
		return swdtUrl;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTimeLimitString() {
		return timeLimitString;
	}

	public Short getType() {
		return type;
	}

	public String getWkUrl() {
		return wkUrl;
	}

	public String getXxName() {
		return xxName;
	}

	public Ts_xxb_pj getXxbPj() {
		return xxbPj;
	}

	public void setXxbPj(Ts_xxb_pj xxbPj) {
		this.xxbPj = xxbPj;
	}

	public Ts_xxb_sc getXxbSc() {
		return xxbSc;
	}

	public void setXxbSc(Ts_xxb_sc xxbSc) {
		this.xxbSc = xxbSc;
	}

	public Ts_xxb_xs getXxbXs() {
		return xxbXs;
	}

	public int getXxrs() {
		return xxrs;
	}

	public String getZsslPath() {
		return zsslPath;
	}

	public String getZsslUrl() {
		return zsslUrl;
	}
}
