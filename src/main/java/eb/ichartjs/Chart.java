/*
 * Common base for the chart types. It keeps the type tag, title, data, an optional coordinate
 * system, a label style and an options object that subclasses fill through option(). toJson puts
 * these into one object. The data becomes an empty array when it is null, and the coordinate and
 * label are written only when they are set.
 */
package eb.ichartjs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表基类：类型、标题、数据、坐标系及绘制选项。
 */
public abstract class Chart extends JsonSpec {
	private final String type;
	private String title = "";
	private ChartData chartData = new ChartData();
	private Coordinate2D coordinate;
	private Text label;
	/** 绘制选项（动画、阴影、显示数值等） */
	protected final JSONObject options = new JSONObject();

	protected Chart(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChartData(ChartData chartData) {
		this.chartData = chartData;
	}

	public void setCoordinate(Coordinate2D coordinate) {
		this.coordinate = coordinate;
	}

	/** 数据标签（柱名、数值）的文字样式 */
	public void setLabel(Text label) {
		this.label = label;
	}

	protected void option(String key, Object value) {
		try {
			options.put(key, value);
		} catch (JSONException e) {
			// Rethrown as an unchecked exception so the preset methods in subclasses need no
			// throws clause; org.json rejects values such as non-finite numbers.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("type", type);
		o.put("title", title);
		o.put("data", chartData != null ? chartData.toJsonArray() : new org.json.JSONArray());
		if (coordinate != null) {
			o.put("coordinate", coordinate.toJson());
		}
		if (label != null) {
			o.put("label", label.toJson());
		}
		// Writes a copy parsed back from the text, so later option() calls do not change JSON that
		// was already returned.
		o.put("options", new JSONObject(options.toString()));
		return o;
	}
}
