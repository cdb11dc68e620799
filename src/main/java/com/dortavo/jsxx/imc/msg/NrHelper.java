package com.dortavo.jsxx.imc.msg;

import java.util.List;

/**
 * Helpers over parsed bodies: creates the part class for a part id and picks the main part of a body.
 */
public class NrHelper {

	private NrHelper() {
	}

	/** A new part of the class that stands for id (a plain NrObject for unknown ids). */
	public static NrObject create(String id) {
		if (NrText.isMe(id)) return new NrText();
		if (NrImage.isMe(id)) return new NrImage();
		if (NrSound.isMe(id)) return new NrSound();
		if (NrFile.isMe(id)) return new NrFile();
		if (NrVideo.isMe(id)) return new NrVideo();
		if (NrFeel.isMe(id)) return new NrFeel();
		if (NrKcb.isMe(id)) return new NrKcb();
		if (NrAt.isMe(id)) return new NrAt();
		if (NrSysFile.isMe(id)) return new NrSysFile();
		if (NrSys.isMe(id)) return new NrSys();
		if (NrOAStep.isMe(id)) return new NrOAStep();
		if (NrAppCommand.isMe(id)) return new NrAppCommand();
		if (NrAppResponse.isMe(id)) return new NrAppResponse();
		if (NrWithdraw.isMe(id)) return new NrWithdraw();
		return new NrObject(id);
	}

	/**
	 * The part that says what the message is: the only part, else the second (the first of a longer
	 * body is usually a mention or a leading text), unless that is an OA step; a blank part for an empty
	 * body.
	 */
	public static NrObject getNr(MsgParse msg) {
		List<NrObject> parts = msg.list();
		if (parts.isEmpty()) {
			return new NrObject();
		}
		if (parts.size() > 1) {
			NrObject nr = parts.get(1);
			return NrOAStep.isMe(nr.getId()) ? parts.get(0) : nr;
		}
		return parts.get(0);
	}

	/** The text of a body as shown in lists: desc of each part, "@" before mentions. */
	public static String getText(MsgParse msg) {
		StringBuilder sb = new StringBuilder();
		for (NrObject n : msg.list()) {
			if (NrAt.isMe(n.getId()) && n.getDesc() == null) {
				sb.append('@').append(n.getHref());
			} else if (n.getDesc() != null) {
				sb.append(n.getDesc());
			}
		}
		return sb.toString();
	}
}
