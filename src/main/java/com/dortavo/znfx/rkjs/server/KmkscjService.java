package com.dortavo.znfx.rkjs.server;

import java.util.List;

/**
 * The students' scores of one exam subject (成绩册 of a subject teacher's class).
 */
public interface KmkscjService {

	/**
	 * One row per student of the class, best total first.
	 *
	 * @param xdh 学段 of the class
	 * @param bjh the class, null = every class of the grade
	 */
	List<Kmkscj> queryKsCjmx(int testh, String kmh, int xxh, Short xdh, short njh, Short bjh) throws Exception;
}
