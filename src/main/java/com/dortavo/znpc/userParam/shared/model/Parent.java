package com.dortavo.znpc.userParam.shared.model;

import java.util.List;

/**
 * A parent (家长) user with his children.
 */
public class Parent implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<Student> students;

	public Parent() {
	}

	public List<Student> getStudents() {
		return students;
	}
}
