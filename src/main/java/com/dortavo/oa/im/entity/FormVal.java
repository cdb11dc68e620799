package com.dortavo.oa.im.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filled-in form of an OA process instance ({@link OAProcessInst#getFormval()}): a JSON object of
 * field name to value, e.g. {@code {"bt":"标题","nr":"内容","xyqr":"1"}}, read as a map of strings.
 */
public class FormVal implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map = new LinkedHashMap<String, String>();

	public FormVal() {
	}

	/**
	 * Parses the form text. Null, blank or malformed text gives an empty map; a JSON null value
	 * gives a null entry, any other value its text.
	 */
	public FormVal(String formval) {
		if (formval == null || formval.trim().length() == 0) {
			return;
		}
		try {
			JSONObject o = new JSONObject(formval);
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, o.isNull(k) ? null : o.get(k).toString());
			}
		} catch (JSONException e) {
			map.clear();
		}
	}

	public Map<String, String> getMap() {
		return map;
	}

	/** The form as JSON text (the inverse of {@link #FormVal(String)}). */
	public String toFormval() {
		return new JSONObject(map).toString();
	}
}
