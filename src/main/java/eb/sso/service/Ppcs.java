/*
 * Serializable map from string keys to values; it adds no members of its own.
 */
package eb.sso.service;

import java.util.HashMap;

/**
 * 单点登录传递的参数集（名 → 值），子类按固定键读写。
 */
public class Ppcs extends HashMap<String, Object> implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
}
