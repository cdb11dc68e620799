package com.dortavo.znfx.rkjs.client.service;

/**
 * 讲评 (exam review) documents of a teacher.
 */
public interface ScjpService {

	/**
	 * The teacher's review report (讲评报告) of one exam subject for one class, as a PDF file.
	 *
	 * @return the file's bytes, null when there is none
	 */
	byte[] getJsdpByte(String teacherid, int testh, String kmh, int xxh, short bjh) throws Exception;
}
