package com.dortavo.jsxx.imc.msg;

/**
 * The parts of a body read on their own (legacy helper): {@code new MsgNrParse().setBody(nr)} and then
 * {@code msg.setNr(nrs)} puts them into a message.
 */
public class MsgNrParse extends MsgParse {
	private static final long serialVersionUID = 1L;
}
