package eb.ichartjs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表配置项：转成 ichart.js 风格的 JSON 配置，由 ChartView 交给页面中的绘图脚本。
 */
public abstract class JsonSpec {
	/** 本配置项的 JSON */
	public abstract JSONObject toJson() throws JSONException;
}
