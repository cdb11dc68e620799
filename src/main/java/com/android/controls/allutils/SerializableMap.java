/*
 * Holds a list of maps in a Serializable object so it can travel in a Bundle. Serialization
 * succeeds only if the list and its values are serializable.
 */
package com.android.controls.allutils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 可放进 Bundle 的 Map 列表包装。
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> mapList;

	public List<Map<String, Object>> getMapList() {
		return mapList;
	}

	public void setMapList(List<Map<String, Object>> mapList) {
		this.mapList = mapList;
	}
}
