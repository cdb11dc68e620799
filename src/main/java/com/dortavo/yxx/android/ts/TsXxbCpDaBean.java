/*
 * Plain get/set holder for one question's answer state, with no logic of its own: tx, dxtDa,
 * zgtDaPicPath, zdtDaStr, zdtDaVoicePath, yytJx and the grading fields zgtPgjg, sfPg and sfzmt.
 * TsXxbDaTiBaoGaoAdapter looks up an instance by row position and compares its getDxtDa() with
 * that row's kgtda.
 */
package com.dortavo.yxx.android.ts;

import eb.io.Serializable;

public class TsXxbCpDaBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 试题的题型
	 */
	private int tx;
	/**
	 * 客观题答案
	 */
	private String dxtDa;
	/**
	 * 主观题图片答案
	 */
	private String zgtDaPicPath;
	
	private String zdtDaStr;
	private String zdtDaVoicePath;

	/**
	 * 主观题批改结果
	 */
	private Integer zgtPgjg;
	/**
	 * 是否已评改
	 */
	private boolean sfPg;


	private boolean sfzmt;

	public String getYytJx() {
		return yytJx;
	}

	public void setYytJx(String yytJx) {
		this.yytJx = yytJx;
	}

	private String yytJx;

	/**
	 * zgtPgjg is an Integer and stays null until set, while sfPg and sfzmt are primitives that
	 * default to false.
	 */
	public Integer getZgtPgjg() {
		return zgtPgjg;
	}

	public void setZgtPgjg(Integer zgtPgjg) {
		this.zgtPgjg = zgtPgjg;
	}

	public boolean isSfPg() {
		return sfPg;
	}

	public void setSfPg(boolean sfPg) {
		this.sfPg = sfPg;
	}

	public boolean isSfzmt() {
		return sfzmt;
	}

	public void setSfzmt(boolean sfzmt) {
		this.sfzmt = sfzmt;
	}

	public int getTx() {
		return tx;
	}

	public void setTx(int tx) {
		this.tx = tx;
	}

	public String getDxtDa() {
		return dxtDa;
	}

	public void setDxtDa(String dxtDa) {
		this.dxtDa = dxtDa;
	}

	public String getZgtDaPicPath() {
		return zgtDaPicPath;
	}

	public void setZgtDaPicPath(String zgtDaPicPath) {
		this.zgtDaPicPath = zgtDaPicPath;
	}

	public String getZdtDaStr() {
		return zdtDaStr;
	}

	public void setZdtDaStr(String zdtDaStr) {
		this.zdtDaStr = zdtDaStr;
	}

	public String getZdtDaVoicePath() {
		return zdtDaVoicePath;
	}

	public void setZdtDaVoicePath(String zdtDaVoicePath) {
		this.zdtDaVoicePath = zdtDaVoicePath;
	}
	
}
