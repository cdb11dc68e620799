package com.albetra.fzjyb_android.main.zixun;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One comment on a news article, with the field names of the comment service's JSON, plus the
 * parser for that service's answers ({"success":..,"result":..}).
 */
public class CommentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String comment_id;
	private String content_id;
	private String comment_user;
	private String ext_ip;
	private String create_time;
	private String reply_user;
	private String reply_time;
	private String ext_text;
	private String downs;

	/**
	 * The top-level entries of a JSON object. Nested arrays and objects stay JSON values, so their
	 * toString() is their JSON text; JSON null becomes null.
	 */
	public static Map<String, Object> jsonToMap(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object value = obj.get(key);
			map.put(key, value == JSONObject.NULL ? null : value);
		}
		return map;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getComment_user() {
		return comment_user;
	}

	public void setComment_user(String comment_user) {
		this.comment_user = comment_user;
	}

	public String getExt_ip() {
		return ext_ip;
	}

	public void setExt_ip(String ext_ip) {
		this.ext_ip = ext_ip;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getReply_user() {
		return reply_user;
	}

	public void setReply_user(String reply_user) {
		this.reply_user = reply_user;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	public String getExt_text() {
		return ext_text;
	}

	public void setExt_text(String ext_text) {
		this.ext_text = ext_text;
	}

	public String getDowns() {
		return downs;
	}

	public void setDowns(String downs) {
		this.downs = downs;
	}
}
