/*
 * Gives named String accessors over the Ppcs base: each setter puts a value under one of the KEY_
 * constants, and each getter gets it back with a String cast.
 */
package com.dortavo.yxx.appcheck.service;

import eb.sso.service.Ppcs;

public class Jccs extends Ppcs {

	private static final long serialVersionUID = 1L;
	/**
	 * These constants are the storage keys, so changing one makes values stored under the old key
	 * unreachable through these accessors.
	 */
	public static final String KEY_XDS = "xds";
	public static final String KEY_KMS = "kms";
	public static final String KEY_FF__QX = "ff_qxgz";
	public static final String KEY_FF_SY = "ff_syfs";
	public static final String KEY_FF_SYZ = "ff_syz";
	public static final String KEY_FF_MK = "ff_mk";
	public static final String KEY_FF_XX = "ff_xxgz";
	
	public Jccs() {
	}
	//学段数
	public String getXds() {
		// The cast throws a ClassCastException if something other than a String was put under
		// KEY_XDS; every getter here has the same behaviour.
		return (String) this.get(KEY_XDS);
	}
	public void setXds(String xds) {
		this.put(KEY_XDS, xds);
	}
	//分发 模块
	public void setFfmk(String ffmk){
		this.put(KEY_FF_MK, ffmk);
	}
	public String getFfmk(){
		return (String) this.get(KEY_FF_MK);
	}
	//分发 收益方式
	public void setFfsy(String ffsy){
		this.put(KEY_FF_SY, ffsy);
	}
	public String getFfsy(){
		return (String) this.get(KEY_FF_SY);
	}
	
	//分发 收益值
	public void setFfsyz(String ffsyz){
		this.put(KEY_FF_SYZ, ffsyz);
	}
	public String getFfsyz(){
		return (String) this.get(KEY_FF_SYZ);
	}
	//科目数
	public String getKms(){
		return (String) this.get(KEY_KMS);
	}
	public void setKms(String kms){
		this.put(KEY_KMS, kms);
	}
	
}
