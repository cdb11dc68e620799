package com.dortavo.znpc2.teacher.xxt.service;

import java.util.Map;

/**
 * 家校通, teacher side: the teacher's classes.
 */
public interface JsXxtService {

	/**
	 * The classes a teacher may set homework for: njz (int, 1 = grade leader) with njzBj (the grade's
	 * classes) or rkjsBj (the classes he teaches); each class a row xdh (Short), njh (Short), bjh (Short),
	 * bjmc, kmh.
	 */
	Map<String, Object> getTeacherInfo(String userid) throws Exception;
}
