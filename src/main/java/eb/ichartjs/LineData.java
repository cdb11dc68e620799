/*
 * One line series: values appended in order, with null kept as a gap, plus a colour and a line
 * width, written as one JSON object.
 */
package eb.ichartjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线数据：一组值（null 为缺值）、线的颜色和宽度。
 */
public class LineData extends JsonSpec {
	private final List<Float> values = new ArrayList<Float>();
	private String name = "";
	private String color = "#1f7e92";
	private int lineWidth = 2;

	/**
	 * Adds to the earlier values instead of replacing them; a null array adds nothing, and null
	 * elements add gaps.
	 */
	public void addData(Float[] data) {
		if (data != null) {
			for (Float f : data) {
				values.add(f);
			}
		}
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("name", name);
		JSONArray a = new JSONArray();
		for (Float f : values) {
			// Nulls become JSONObject.NULL, so the array keeps its length and each gap stays at
			// its index; floats are widened to double.
			a.put(f == null ? JSONObject.NULL : (Object) Double.valueOf(f.doubleValue()));
		}
		o.put("value", a);
		o.put("color", color);
		o.put("line_width", lineWidth);
		return o;
	}
}
