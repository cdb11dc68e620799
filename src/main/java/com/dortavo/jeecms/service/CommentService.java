package com.dortavo.jeecms.service;

/**
 * Comments and likes of the CMS articles (资讯). Every method answers JSON text
 * {@code {"success":true|false,"result":...}}.
 */
public interface CommentService {

	/** Adds a comment by the user to an article. result: the new comment id. */
	String addComment(String userId, String contentId, String text) throws Exception;

	/**
	 * The comments of an article, newest first. result: a JSON array text of objects comment_id,
	 * content_id, comment_user, ext_ip, create_time, reply_user, ext_text, downs, ups.
	 */
	String getComment(String contentId, String userId) throws Exception;

	/**
	 * The article's share data. result: an object title, content_id, type_img, url, site_url, short_title.
	 */
	String getContent(String contentId) throws Exception;

	/** result: the number of comments of the article. */
	String getContentCount(String contentId) throws Exception;

	/** The user likes a comment. result: the comment's new like count. */
	String upsComment(String userId, String commentId) throws Exception;

	/** The user likes an article. result: the article's new like count. */
	String upsContent(String userId, String contentId) throws Exception;
}
