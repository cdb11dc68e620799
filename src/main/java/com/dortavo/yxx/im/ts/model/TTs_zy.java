package com.dortavo.yxx.im.ts.model;

/**
 * A homework (作业) sent as a notice: text and an optional picture.
 */
public class TTs_zy implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nr;
	private byte[] pic;

	public TTs_zy() {
	}

	public String getId() {
		return id;
	}

	public String getNr() {
		return nr;
	}

	public byte[] getPic() {
		return pic;
	}
}
