package com.dortavo.yxx.im.ts.model;

import java.util.List;

/**
 * A node of the recipient tree of a notice (a group or a person), with its children.
 */
public class TreeModel implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<TreeModel> children;
	private String id;
	private String mc;
	private boolean selected;

	public TreeModel() {
	}

	public List<TreeModel> getChildren() {
		return children;
	}

	public String getId() {
		return id;
	}

	public String getMc() {
		return mc;
	}

	/** Whether this recipient node is picked (read by the pick screens; the server may preset it). */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
