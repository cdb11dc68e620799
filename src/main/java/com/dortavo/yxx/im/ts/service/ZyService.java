/*
 * Declares the service contract for creating, fetching and listing TTs_zy records and for storing
 * receipt payment info; every method may throw Exception.
 */
package com.dortavo.yxx.im.ts.service;

import com.dortavo.yxx.im.ts.model.TTs_zy;

import eb.service.Service;

import java.util.List;

public interface ZyService extends Service {
	/**
	 * The int result's meaning is left to implementations.
	 */
	int createZy(int jgId, short kmdmId, short lxdm, String name, String payinfo, byte[] data, String lj) throws Exception;
	int saveReceipt(String receiptId,String payinfo) throws Exception;
	TTs_zy getZy(String zyId) throws Exception;
	List<TTs_zy> listCreateZy(String zyLx, int jgId) throws Exception;
}
