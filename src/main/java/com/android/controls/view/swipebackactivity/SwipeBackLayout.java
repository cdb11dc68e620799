/*
 * Wraps an activity's content and lets ViewDragHelper drag it right from the left edge. Until
 * attachToActivity sets contentView, touches pass straight to the children. The drag callbacks
 * record the page's left edge in contentLeft and scrollPercent. onLayout reapplies that offset,
 * drawChild uses it for a fading scrim, and computeScroll drives the settle animation. Reaching
 * full width finishes the activity once, with no close animation.
 */
package com.android.controls.view.swipebackactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑返回的容器：从屏幕左边缘向右拖动页面，松手时超过三分之一宽度（或快速右滑）
 * 则页面滑出并结束 Activity，否则弹回。{@link #setEnableGesture(boolean)} 可临时关闭手势。
 */
public class SwipeBackLayout extends FrameLayout {

	/**
	 * On release without a fling, a page past this fraction slides out; on a 1080 px layout, a
	 * release at left 400 (0.37) goes out, while one at 300 (0.28) springs back.
	 */
	private static final float FINISH_THRESHOLD = 1f / 3;
	/**
	 * Only its alpha is scaled during a drag; the RGB bits stay as they are.
	 */
	private static final int SCRIM_COLOR = 0x99000000;

	private final ViewDragHelper dragHelper;
	private Activity activity;
	private View contentView;
	private boolean enableGesture = true;
	private int contentLeft;
	private float scrollPercent;
	private boolean finishing;

	public SwipeBackLayout(Context context) {
		super(context);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		float density = getResources().getDisplayMetrics().density;
		// The minimum fling speed is 400 dp per second in pixels, e.g. 1200 px/s at density 3; the
		// helper reports slower releases as velocity 0.
		dragHelper.setMinVelocity(400 * density);
	}

	/** 打开或关闭侧滑手势 */
	public void setEnableGesture(boolean enable) {
		this.enableGesture = enable;
	}

	/** 把 activity 窗口的内容放进本容器 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// Returns without moving anything when the decor has no child or already holds this layout
		// first.
		if (decorChild == null || decorChild == this) {
			return;
		}
		decor.removeView(decorChild);
		// The decor's former child becomes the single dragged child, filling this layout, and this
		// layout takes its place in the decor.
		addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentView = decorChild;
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!enableGesture || contentView == null) {
			return false;
		}
		try {
			return dragHelper.shouldInterceptTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableGesture || contentView == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		// Returns true to keep receiving the rest of the gesture while the helper tracks it.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A relayout puts the page back at left 0; offsetting by contentLeft minus the current
		// left keeps it where the drag left it, e.g. contentLeft 300 with left 0 shifts it by 300.
		if (contentView != null && contentLeft != 0) {
			contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret = super.drawChild(canvas, child, drawingTime);
		// Draws the scrim only over the strip left of the page, and only while a drag or settle is
		// running with the page moved off 0.
		if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
			// 页面左侧的阴影，随拖动变淡
			int alpha = (int) (Color.alpha(SCRIM_COLOR) * (1 - scrollPercent));
			canvas.save();
			canvas.clipRect(0, 0, child.getLeft(), getHeight());
			canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xffffff));
			canvas.restore();
		}
		return ret;
	}

	@Override
	public void computeScroll() {
		// True while a settle started in onViewReleased is still moving; each frame asks for the
		// next one until it stops.
		if (dragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Captures only the content view, and only for a touch that began at the left edge;
			// other touches stay with the page.
			return enableGesture && child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A nonzero range lets the helper treat horizontal movement on the content as a drag.
			return child == contentView ? getWidth() : 0;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the page between 0 and its own width, so it cannot go left of the edge or past
			// full exit.
			return Math.min(child.getWidth(), Math.max(0, left));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Returns the current top so the page never moves vertically.
			return child.getTop();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			contentLeft = left;
			// The left edge over the width: 540 of 1080 gives 0.5. A zero width gives 0 instead of
			// an infinite or NaN ratio.
			scrollPercent = getWidth() > 0 ? Math.abs((float) left / getWidth()) : 0;
			invalidate();
			// The finishing flag makes finish run once, even though more position changes arrive
			// as the settle ends at full width; the transition is zeroed because the page is
			// already off screen.
			if (scrollPercent >= 1 && !finishing && activity != null && !activity.isFinishing()) {
				finishing = true;
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = releasedChild.getWidth();
			// A rightward fling, or a position past the threshold, settles fully out; otherwise
			// the page returns to 0. For example, no fling at 30% returns, while a fling at 10%
			// goes out.
			int left = (xvel > 0 || scrollPercent > FINISH_THRESHOLD) ? width : 0;
			// This call only starts the animation; invalidate leads to computeScroll, which
			// carries it on each frame.
			dragHelper.settleCapturedViewAt(left, 0);
			invalidate();
		}
	}
}
