/*
 * Ordered list of chart items, either bars or line series. Chart calls toJsonArray, which turns
 * each item into JSON in the order it was added.
 */
package eb.ichartjs;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表的数据集合（BaseData 或 LineData）。
 */
public class ChartData {
	private final List<JsonSpec> data = new ArrayList<JsonSpec>();

	public void addData(BaseData d) {
		data.add(d);
	}

	public void addData(LineData d) {
		data.add(d);
	}

	JSONArray toJsonArray() throws JSONException {
		JSONArray a = new JSONArray();
		for (JsonSpec d : data) {
			a.put(d.toJson());
		}
		return a;
	}
}
