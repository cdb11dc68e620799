/*
 * Turns a horizontal fling into a page turn. A leftward fling calls next() and a rightward one
 * calls last(); flings that are too short, too slow, or more vertical than horizontal are left
 * unhandled.
 */
package com.dortavo.yxx.android.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 左右滑动翻题的手势：向左滑（横向距离大于 100 像素且快于 200 像素/秒，且横向多于纵向）调用
 * {@link #next()}，向右滑调用 {@link #last()}。
 */
public abstract class myGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 200;

	/** 下一题。 */
	protected abstract void next();

	/** 上一题。 */
	protected abstract void last();

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Example: dx −150, velocityX −300 and dy 40 pass all three checks and call next();
		// returning false lets other handlers see rejected flings.
		if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		if (dx < 0) {
			next();
		} else {
			last();
		}
		return true;
	}
}
