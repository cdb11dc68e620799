/*
 * Coordinate system settings: a background colour, white unless set, and up to two axis scales,
 * written as background_color and a scale array.
 */
package eb.ichartjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直角坐标系：背景色和各轴刻度。
 */
public class Coordinate2D extends JsonSpec {
	private String backgroundColor = "#ffffff";
	private Scale[] scales = new Scale[0];

	public void setBackgroupColor(String color) {
		this.backgroundColor = color;
	}

	public void setScale(Scale scale) {
		// Each setScale call replaces the whole array, so use the two-argument form to keep two
		// axes.
		this.scales = new Scale[] { scale };
	}

	public void setScale(Scale scale1, Scale scale2) {
		this.scales = new Scale[] { scale1, scale2 };
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("background_color", backgroundColor);
		JSONArray a = new JSONArray();
		for (Scale s : scales) {
			// Null scales are skipped, so setScale(x, null) writes one entry.
			if (s != null) {
				a.put(s.toJson());
			}
		}
		o.put("scale", a);
		return o;
	}
}
