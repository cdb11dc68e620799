/*
 * Axis settings written as one JSON object. The position defaults to left, the start to 0 and tick
 * lines to on, and the start is always written. The end and the spacing are boxed so they stay out
 * of the JSON until they are set. The text style and the category labels are added only when set.
 */
package eb.ichartjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 坐标轴刻度：位置（left/bottom...）、起止值、刻度间隔、是否画刻度线、刻度文字样式或分类标签。
 */
public class Scale extends JsonSpec {
	private String position = "left";
	private double startScale;
	private Double endScale;
	private Double scaleSpace;
	private boolean scaleEnable = true;
	private Text label;
	private String[] labels;

	public Scale() {
	}

	/** 数值轴：从 start 到 end，每 space 一个刻度 */
	public Scale(int start, int end, double space) {
		// For example, new Scale(0, 100, 20.0) writes a start of 0, an end of 100 and a spacing of
		// 20.
		this.startScale = start;
		this.endScale = Double.valueOf(end);
		this.scaleSpace = Double.valueOf(space);
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setStartScale(int startScale) {
		this.startScale = startScale;
	}

	public void setEndScale(int endScale) {
		this.endScale = Double.valueOf(endScale);
	}

	/**
	 * Only whole-number spacing can be set here; the three-argument constructor accepts a
	 * fractional one.
	 */
	public void setScaleSpace(int scaleSpace) {
		this.scaleSpace = Double.valueOf(scaleSpace);
	}

	public void setScaleEnable(boolean scaleEnable) {
		this.scaleEnable = scaleEnable;
	}

	public void setLabel(Text label) {
		this.label = label;
	}

	/** 分类轴的标签 */
	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("position", position);
		o.put("start_scale", startScale);
		if (endScale != null) {
			o.put("end_scale", endScale.doubleValue());
		}
		if (scaleSpace != null) {
			o.put("scale_space", scaleSpace.doubleValue());
		}
		o.put("scale_enable", scaleEnable);
		if (label != null) {
			o.put("label", label.toJson());
		}
		if (labels != null) {
			JSONArray a = new JSONArray();
			for (String s : labels) {
				a.put(s);
			}
			o.put("labels", a);
		}
		return o;
	}
}
