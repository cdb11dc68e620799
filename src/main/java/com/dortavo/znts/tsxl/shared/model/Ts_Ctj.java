/*
 * Bundles one wrong answer of a student's book: question ids (sth, tk_sth, tk_mtsth), the given
 * and standard answers, scores, source, error level and type, memo, mastered state and knowledge
 * points. Most fields have a getter and a setter, but bzda, testjc, testmc and wjlx can only be
 * read, and ksh, cwlxmc, dtkPic and zsdhList can only be written through the shown methods. The
 * knowledge points are held two ways, as full beans and as bare codes.
 */
package com.dortavo.znts.tsxl.shared.model;

import com.dortavo.znfx.xscx.shared.model.ZsdBean;
import java.util.List;

/**
 * A wrong answer (错题) of a student's wrong-answer book: the question, source, level, type, memo, mastered state and knowledge points.
 */
public class Ts_Ctj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bdfl, dfl and qtdfl are primitive doubles, so an unset score reads 0.0 rather than null.
	 */
	private double bdfl;
	private String bzda;
	/**
	 * Boxed, unlike kgt, lylb and wjlx, so an unset level stays null while those read 0.
	 */
	private Short cwjb;
	private String cwlx;
	private String cwlxmc;
	private double dfl;
	private String dtk;
	/**
	 * setDtkPic stores the array it is given, not a copy, so later changes by the caller show
	 * through here.
	 */
	private byte[] dtkPic;
	private String id;
	private short kgt;
	private String kmh;
	private String ksh;
	private String lyh;
	private short lylb;
	private String memo;
	private String mfval;
	private double qtdfl;
	private String sjtm;
	private String sth;
	private String testjc;
	private String testmc;
	private String tk_mtsth;
	private String tk_sth;
	private short wjlx;
	private String zdda;
	/**
	 * zsdList holds whole knowledge-point beans and zsdhList only their codes; they are set
	 * separately and nothing here keeps the two in step.
	 */
	private List<ZsdBean> zsdList;
	private List<String> zsdhList;
	/**
	 * Boxed, so null means the mastered state was never set.
	 */
	private Short zwzt;

	public Ts_Ctj() {
	}

	public double getBdfl() {
		return bdfl;
	}

	public void setBdfl(double bdfl) {
		this.bdfl = bdfl;
	}

	public String getBzda() {
		return bzda;
	}

	public Short getCwjb() {
		return cwjb;
	}

	public void setCwjb(Short cwjb) {
		this.cwjb = cwjb;
	}

	public String getCwlx() {
		return cwlx;
	}

	public void setCwlx(String cwlx) {
		this.cwlx = cwlx;
	}

	public void setCwlxmc(String cwlxmc) {
		this.cwlxmc = cwlxmc;
	}

	public double getDfl() {
		return dfl;
	}

	public void setDfl(double dfl) {
		this.dfl = dfl;
	}

	public String getDtk() {
		return dtk;
	}

	public void setDtk(String dtk) {
		this.dtk = dtk;
	}

	public void setDtkPic(byte[] dtkPic) {
		this.dtkPic = dtkPic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public short getKgt() {
		return kgt;
	}

	public void setKgt(short kgt) {
		this.kgt = kgt;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public String getLyh() {
		return lyh;
	}

	public void setLyh(String lyh) {
		this.lyh = lyh;
	}

	public short getLylb() {
		return lylb;
	}

	public void setLylb(short lylb) {
		this.lylb = lylb;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMfval() {
		return mfval;
	}

	public void setMfval(String mfval) {
		this.mfval = mfval;
	}

	public double getQtdfl() {
		return qtdfl;
	}

	public void setQtdfl(double qtdfl) {
		this.qtdfl = qtdfl;
	}

	public String getSjtm() {
		return sjtm;
	}

	public void setSjtm(String sjtm) {
		this.sjtm = sjtm;
	}

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public String getTestjc() {
		return testjc;
	}

	public String getTestmc() {
		return testmc;
	}

	public String getTk_mtsth() {
		return tk_mtsth;
	}

	public String getTk_sth() {
		return tk_sth;
	}

	public short getWjlx() {
		return wjlx;
	}

	public String getZdda() {
		return zdda;
	}

	/**
	 * Returns the stored list itself, so a caller's edits change this record.
	 */
	public List<ZsdBean> getZsdList() {
		return zsdList;
	}

	public void setZsdList(List<ZsdBean> zsdList) {
		this.zsdList = zsdList;
	}

	public void setZsdhList(List<String> zsdhList) {
		this.zsdhList = zsdhList;
	}

	public Short getZwzt() {
		return zwzt;
	}

	public void setZwzt(Short zwzt) {
		this.zwzt = zwzt;
	}

	public void setTk_mtsth(String tk_mtsth) {
		this.tk_mtsth = tk_mtsth;
	}
	public void setTk_sth(String tk_sth) {
		this.tk_sth = tk_sth;
	}
	public void setZdda(String zdda) {
		this.zdda = zdda;
	}
}
