package com.dortavo.zypt2.zzxx.service;

import java.util.Map;

/**
 * Notes (笔记) taken while watching a resource, e.g. a teaching-research activity's live lesson. Every
 * method answers a map code ("0" = ok), msg and result.
 */
public interface ResnoteService {

	/** Deletes the user's notes. */
	Map<String, Object> deleteNotes(String[] noteIds) throws Exception;

	/**
	 * The notes of a resource: result.list (rows id, userid, nr, seconds, gkjb).
	 *
	 * @param userid only this user's notes, "" = the user's own and the public ones
	 * @param resLx the resource kind, 2 = 教研活动
	 * @param gkjb the public level, -1 = any
	 */
	Map<String, Object> getNoteList(String userid, String resId, int resLx, int gkjb) throws Exception;

	/**
	 * Saves a note.
	 *
	 * @param id null for a new note
	 * @param resId the resource (activity id)
	 * @param lx the note kind, 0 = text
	 * @param seconds the playing time the note belongs to
	 * @param resLx the resource kind, 2 = 教研活动
	 * @param gkjb 1 private, 2 public
	 * @param type the activity's kind (live or recorded)
	 */
	Map<String, Object> saveNote(String id, String resId, String userid, String bt, String nr, int lx, int seconds, int resLx,
			int gkjb, int type) throws Exception;

	/** Makes the user's notes public. */
	Map<String, Object> shareNotes(String[] noteIds) throws Exception;
}
