/*
 * Line chart with the type tag line_basic_2d; setDefault and setDefaultLineSegment each add fixed
 * options, and both can be applied.
 */
package eb.ichartjs;

/**
 * 二维折线图。
 */
public class LineBasic2D extends Chart {

	public LineBasic2D() {
		super("line_basic_2d");
	}

	/** 默认绘制：自适应画布大小，带阴影 */
	public void setDefault() {
		option("fit", true);
		option("shadow", true);
	}

	/** 默认折线段：画数据点（圆点），点上显示数值 */
	public void setDefaultLineSegment() {
		option("point", true);
		option("point_radius", 3);
		option("show_value", true);
	}
}
