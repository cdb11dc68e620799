package com.dortavo.zntk.stgl.shared.model;

/**
 * 试题 (a question of the question bank). The screens only use its question-type (题型, tx) tests:
 * 10 单选题, 11 多选题 and 13 判断题 are objective (客观题, graded on the device against the key),
 * 56 is a listening question (语音题); every other type is subjective.
 */
public class Tk_St implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** 单选题 */
	public static final String TX_DX = "10";
	/** 多选题 */
	public static final String TX_DUOX = "11";
	/** 判断题 */
	public static final String TX_PD = "13";
	/** 语音(听力)题 */
	public static final String TX_YY = "56";

	public Tk_St() {
	}

	/** 客观题: single choice, multiple choice or true/false. */
	public static boolean isKgt(String tx) {
		String t = trim(tx);
		return TX_DX.equals(t) || TX_DUOX.equals(t) || TX_PD.equals(t);
	}

	/** 单选题 */
	public static boolean isKgtSingle(String tx) {
		return TX_DX.equals(trim(tx));
	}

	/** 判断题 */
	public static boolean isKgtYesNo(String tx) {
		return TX_PD.equals(trim(tx));
	}

	/** 语音题 */
	public static boolean isYyt(String tx) {
		return TX_YY.equals(trim(tx));
	}

	private static String trim(String tx) {
		return tx == null ? null : tx.trim();
	}
}
