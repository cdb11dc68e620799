/*
 * A serializable holder for a group's type code (ty), a count (nums) and an unread count
 * (noReadNums), with boolean tests that compare ty against fixed codes. The tests are independent
 * checks, not an exclusive classification: one ty value can make several of them true.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import eb.io.Serializable;

public class GroupBean implements Serializable {
	private int noReadNums;

	public int getNoReadNums() {
		return noReadNums;
	}

	public void setNoReadNums(int noReadNums) {
		this.noReadNums = noReadNums;
	}

	/**
	 * An int field starts at 0, so isSys() returns true for a fresh bean until setTy is called.
	 */
	private int ty;
	
	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	private int nums;

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public boolean isJytz() {
		return this.getTy() == 18;
	}
	
	public boolean isXiaoyuanTongzhi() {
		return this.getTy() == 19;
	}

	public boolean isCourse() {
		return this.getTy() == 8;
	}

	public boolean isSys() {
		return this.getTy() == 0;
	}

	public boolean isNotice() {
		return this.getTy() == 3;
	}

	public boolean isGg() {
		return this.getTy() == 1;
	}

	public boolean isNews() {
		return this.getTy() == 2;
	}

	/**
	 * Covers 11 to 13 inclusive, so it is true whenever isKscj, isKmcj or isLjcj is true; for
	 * example ty 12 makes both isCj and isKmcj true.
	 */
	public boolean isCj() {
		int ty = this.getTy();
		return ty >= 11 && ty <= 13;
	}
	public boolean isLjcj() {
		return this.getTy() == 13;
	}
	public boolean isKscj() {
		return this.getTy() == 11;
	}
	public boolean isKmcj() {
		return this.getTy() == 12;
	}
	public boolean isDajx() {
		return this.getTy() == 14;
	}

	public boolean isDtk() {
		return this.getTy() == 15;
	}
	public boolean isTsrw(){
		return this.getTy() == 21;
	}
	public boolean isFxrw(){
		return this.getTy() == 22;
	}
	public boolean isWkzy(){
		return this.getTy() == 31;
	}
	public boolean isSjzy(){
		return this.getTy() == 32;
	}
	public boolean isQjsp() {
		return this.getTy() == 7;
	}
	public boolean isOA() {
		return this.getTy() == 41;
	}
	public boolean isZy() {
		return this.getTy() == 4;
	}
	public boolean isJpbg() {
		return this.getTy() == 16;
	}
	/**
	 * Tests the same code as isWkzy, so both are always equal; isTishen/isTsrw (21), isFuxi/isFxrw
	 * (22) and isShijuan/isSjzy (32) are paired in the same way.
	 */
	public boolean isWeike(){
		return this.getTy() == 31;
	}
	public boolean isTishen(){
		return this.getTy() == 21;
	}
	public boolean isFuxi(){
		return this.getTy() == 22;
	}

	public boolean isShijuan(){
		return this.getTy() == 32;
	}
}
