/*
 * Column chart with the type tag column2d; each preset method only adds entries to the shared
 * options object, so the two can be combined.
 */
package eb.ichartjs;

/**
 * 二维柱状图。
 */
public class Column2D extends Chart {

	public Column2D() {
		super("column2d");
	}

	/** 默认绘制：柱宽占 50%，带阴影，自适应画布大小 */
	public void setDefaultRender() {
		option("column_width", "50%");
		option("shadow", true);
		option("fit", true);
	}

	/** 默认数据显示：柱顶显示数值，柱下显示名称 */
	public void setDefaultData() {
		option("show_value", true);
		option("show_name", true);
	}
}
