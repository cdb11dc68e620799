/*
 * 服务器替身 (stand-in server): CommentService (fz news comments) of the stand-in for the app's server.
 */
package stubserver.svc;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.jeecms.service.CommentService;

import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: articles of the fz news ("articles": content_id, title, short_title, type_img, url, ups) and their
 * comments ("comments": comment_id, content_id, comment_user, ext_ip, create_time, reply_user, ext_text, downs,
 * ups), answered as the JSON text the fz screens parse: {"success":true,"result":...}.
 */
public class CommentServiceImpl extends Svc implements CommentService {

	public CommentServiceImpl(StubServer server) {
		super(server);
	}

	/** The answer envelope: {"success":true,"result":result}. */
	private static String ok(Object result) {
		return Data.row("success", Boolean.TRUE, "result", result).toString();
	}

	private JSONObject article(String contentId) {
		JSONObject a = data.one("articles", "content_id", contentId);
		if (a == null) {
			throw new IllegalArgumentException("文章不存在");
		}
		return a;
	}

	public String addComment(String userId, String contentId, String text) throws Exception {
		article(contentId);
		if (userId == null || user(userId) == null) {
			throw new IllegalStateException("请先登录");
		}
		if (text == null || text.trim().length() == 0) {
			throw new IllegalArgumentException("评论内容不能为空");
		}
		JSONObject c = Data.row("content_id", contentId, "comment_user", userId, "ext_ip", "127.0.0.1", "create_time", Data.now(),
				"reply_user", "", "ext_text", text.trim(), "downs", Integer.valueOf(0), "ups", Integer.valueOf(0));
		String id = data.nextId("comments");
		Data.put(c, "comment_id", id);
		Data.put(c, "id", id);
		data.table("comments").put(c);
		return ok(id);
	}

	/** Comments newest first; comment_user is shown by name, create_time in the CMS's timestamp form. */
	public String getComment(String contentId, String userId) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject c : newestFirst(data.find("comments", "content_id", contentId), "create_time")) {
			JSONObject o = Data.copy(c);
			JSONObject u = user(c.optString("comment_user"));
			if (u != null) {
				Data.put(o, "comment_user", u.optString("name"));
			}
			Data.put(o, "create_time", c.optString("create_time") + ".0"); // the CMS writes "2026-11-18 08:00:00.0"
			a.put(o);
		}
		return ok(a);
	}

	public String getContent(String contentId) throws Exception {
		JSONObject a = article(contentId);
		JSONObject o = Data.row("title", a.optString("title"), "content_id", contentId, "type_img", a.optString("type_img"),
				"url", a.optString("url"), "site_url", "http://127.0.0.1:" + server.getPort() + "/html/", "short_title",
				a.optString("short_title"));
		return ok(o);
	}

	public String getContentCount(String contentId) throws Exception {
		return ok(Integer.valueOf(data.count("comments", "content_id", contentId)));
	}

	/** Likes a comment (once per user); answers the comment's like count. */
	public String upsComment(String userId, String commentId) throws Exception {
		JSONObject c = data.one("comments", "comment_id", commentId);
		if (c == null) {
			throw new IllegalArgumentException("评论不存在");
		}
		if (data.one("likes", "userid", userId, "target", "c" + commentId) == null) {
			data.insert("likes", Data.row("userid", userId, "target", "c" + commentId));
			Data.put(c, "ups", Integer.valueOf(c.optInt("ups") + 1));
		}
		return ok(Integer.valueOf(c.optInt("ups")));
	}

	/** Likes an article (once per user); answers its like count. */
	public String upsContent(String userId, String contentId) throws Exception {
		JSONObject a = article(contentId);
		if (data.one("likes", "userid", userId, "target", "a" + contentId) == null) {
			data.insert("likes", Data.row("userid", userId, "target", "a" + contentId));
			Data.put(a, "ups", Integer.valueOf(a.optInt("ups") + 1));
		}
		return ok(Integer.valueOf(a.optInt("ups")));
	}
}
