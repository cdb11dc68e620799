package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XEnum;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: draws a data point in its shape (round dot, diamond, square or triangle).
 */
final class DotDrawer {

	private DotDrawer() {
	}

	static void draw(Canvas canvas, XEnum.DotStyle style, float x, float y, float r, Paint paint) {
		if (r <= 0) {
			return;
		}
		switch (style != null ? style : XEnum.DotStyle.DOT) {
		case RECT:
			canvas.drawRect(x - r, y - r, x + r, y + r, paint);
			break;
		case PRISMATIC: {
			Path p = new Path();
			p.moveTo(x, y - r);
			p.lineTo(x + r, y);
			p.lineTo(x, y + r);
			p.lineTo(x - r, y);
			p.close();
			canvas.drawPath(p, paint);
			break;
		}
		case TRIANGLE: {
			Path p = new Path();
			p.moveTo(x, y - r);
			p.lineTo(x + r, y + r);
			p.lineTo(x - r, y + r);
			p.close();
			canvas.drawPath(p, paint);
			break;
		}
		default:
			canvas.drawCircle(x, y, r, paint);
			break;
		}
	}
}
