/*
 * One chart item with a name, a numeric value and a colour, written as a JSON object with the keys
 * name, value and color inside the chart's data array.
 */
package eb.ichartjs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单值数据项（柱状图的一根柱子）：名称、值、颜色。
 */
public class BaseData extends JsonSpec {
	private final String name;
	private final double value;
	private final String color;

	public BaseData(String name, double value, String color) {
		this.name = name;
		this.value = value;
		this.color = color;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("name", name);
		o.put("value", value);
		o.put("color", color);
		return o;
	}
}
