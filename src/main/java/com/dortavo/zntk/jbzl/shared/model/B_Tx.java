/*
 * Declares no state or behaviour beyond being serializable.
 */
package com.dortavo.zntk.jbzl.shared.model;

public class B_Tx implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;
}
