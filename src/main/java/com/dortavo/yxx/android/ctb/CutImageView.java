/*
 * A plain View that outlines a rectangle in semi-transparent red when sign is false and draws
 * nothing when sign is true. The rectangle comes from setSeat and is read back by getSeat as {x,
 * y, right, bottom}.
 */
package com.dortavo.yxx.android.ctb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class CutImageView extends View{

	public CutImageView(Context context) {
		super(context);
		// Stroke style with width 10 gives a thick outline and no fill.
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);  
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(10);
	}
	
	private int right, bottom, x, y;
	private boolean sign;
	private Paint paint;

	@Override
	protected void onDraw(Canvas canvas) {
		
		// With sign true only the colour changes and no rectangle is drawn.
		if (sign) {
			paint.setColor(Color.TRANSPARENT);
		} else {
			paint.setColor(Color.RED);
			// Alpha 100 of 255 keeps the red partly see-through.
			paint.setAlpha(100);
			canvas.drawRect(new Rect(x, y, right, bottom), paint);
		}
			
		super.onDraw(canvas);
	}
	
	/**
	 * right and bottom are edges, not sizes. For example,
	 * setSeat(10,20,110,220) outlines a 100x200 box.
	 */
	public void setSeat(int x, int y, int right, int bottom){
		// Only stores the edges; no redraw is requested here.
		this.x = x;
		this.y = y;
		this.right = right;
		this.bottom = bottom;
	}
	
	public int[] getSeat(){
		return new int[]{x,y,right,bottom};
	}
	
	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}
}
