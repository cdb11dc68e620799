package com.dortavo.yxx.im.ts.model;

/**
 * A notice (通知) a teacher sent: title, text and an optional picture.
 */
public class TTs_tz implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String bt;
	private String nr;
	private byte[] pic;

	public TTs_tz() {
	}

	public String getBt() {
		return bt;
	}

	public String getNr() {
		return nr;
	}

	public byte[] getPic() {
		return pic;
	}
}
