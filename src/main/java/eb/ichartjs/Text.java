/*
 * Font style for chart text, written under the keys fontsize and color; the defaults are size 12
 * and colour #333333, and only the size has a setter.
 */
package eb.ichartjs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字样式（标签、刻度文字）。
 */
public class Text extends JsonSpec {
	private int fontSize = 12;
	private String color = "#333333";

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("fontsize", fontSize);
		o.put("color", color);
		return o;
	}
}
