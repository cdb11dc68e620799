package com.dortavo.yxx.android.hudong.hh.chat.v2.item.at;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;

import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mentions (@) in a group chat: puts the member picked in AtQunMemberActivity into the input, and turns
 * the typed text into a body whose "@name" pieces are NrAt parts (href = the member's user id, "all"
 * for everyone) between NrText parts.
 */
public class AtUtils {

	private final Context mContext;
	private final EditText mEditText;

	public AtUtils(Context context, EditText editText) {
		this.mContext = context;
		this.mEditText = editText;
	}

	/**
	 * Takes the member picked in AtQunMemberActivity: remembers id -> "@name" in cidNameMap and writes
	 * "@name " at the cursor (in place of an "@" just typed).
	 */
	public void onActiviyResultBack(Intent data, Map<String, String> cidNameMap) {
		if (data == null) {
			return;
		}
		String cid = data.getStringExtra(AtQunMemberActivity.KEY_CID);
		String name = data.getStringExtra(AtQunMemberActivity.KEY_NAME);
		if (cid == null || name == null) {
			return;
		}
		cidNameMap.put(cid.trim(), name.trim());
		Editable text = mEditText.getText();
		int at = Math.max(mEditText.getSelectionStart(), 0);
		if (at > 0 && text.charAt(at - 1) == '@') {
			text.replace(at - 1, at, name);
		} else {
			text.insert(at, name);
		}
	}

	/**
	 * The body of typed text. Text that already is a body ("{<...>}", e.g. a withdraw) is kept as it
	 * is. members: the user ids (or "id:name") that were mentioned; their "@name" becomes an NrAt, as
	 * does "@All".
	 */
	public static MsgParse patternAt(String content, ArrayList<String> members) {
		MsgParse msg = new MsgParse();
		if (MsgParse.isNrBody(content)) {
			msg.setBody(content);
			return msg;
		}
		List<String[]> names = new ArrayList<String[]>();
		if (members != null) {
			for (String m : members) {
				if (m == null || m.trim().length() == 0) {
					continue;
				}
				String id = m.trim();
				String xm = null;
				int colon = id.indexOf(':');
				if (colon > 0) {
					xm = id.substring(colon + 1);
					id = id.substring(0, colon);
				}
				if (xm == null) {
					IM_Qun_Member member = IMQunAndDiscusCache.cache.getMember(id);
					xm = member != null ? member.getXm() : id;
				}
				names.add(new String[] { id, "@" + xm });
			}
		}
		names.add(new String[] { "all", "@All" });
		int pos = 0;
		StringBuilder plain = new StringBuilder();
		while (pos < content.length()) {
			String[] hit = null;
			if (content.charAt(pos) == '@') {
				for (String[] n : names) {
					if (content.startsWith(n[1], pos) && (hit == null || n[1].length() > hit[1].length())) {
						hit = n;
					}
				}
			}
			if (hit == null) {
				plain.append(content.charAt(pos));
				pos++;
				continue;
			}
			if (plain.length() > 0) {
				msg.add(new NrText(plain.toString()));
				plain.setLength(0);
			}
			NrAt at = new NrAt(hit[0]);
			at.setDesc(hit[1]);
			msg.add(at);
			pos += hit[1].length();
		}
		if (plain.length() > 0 || msg.list().isEmpty()) {
			msg.add(new NrText(plain.toString()));
		}
		return msg;
	}
}
