/*
 * Holds the Alipay RSA public key as a fixed constant, and the receiving seller account as a
 * mutable static that callers read or replace through the static getter and setter.
 */
package com.dortavo.yxx.android.zfbapi;

/**
 * 功能：支付宝支付业务 相关信息和信息获取
 */
public class ZfbConstants {
	// 支付宝（RSA）公钥
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	// 商户签约拿到的收款支付宝账号
	public static String SELLER = "seller@shop.example";

	public static String getSELLER() {
		return SELLER;
	}

	public static void setSELLER(String sELLER) {
		SELLER = sELLER;
	}
}
