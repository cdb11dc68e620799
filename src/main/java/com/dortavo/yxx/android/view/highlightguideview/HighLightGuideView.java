/*
 * Draws a full-screen dim overlay with a transparent cut-out over one target view and a hint
 * drawable beside it. The builder-style setters only store state. show() attaches the overlay to
 * the window's decor view, and every onDraw recomputes the hole through locate(), so the setters
 * should be called before the first draw. Any touch is consumed, and the overlay removes itself
 * when the finger lifts.
 */
package com.dortavo.yxx.android.view.highlightguideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 新功能引导遮罩：整屏半透明黑色，目标控件处挖出高亮区域（样式 0 矩形、1 圆形、2 椭圆），
 * 旁边画出提示图片（手指“点我”之类），点击任意处关闭。
 * <p>
 * 位置按控件在布局中的位置计算（不含滚动），再减去 {@link #setScrollY(float)} 给出的外层滚动距离；
 * 控件在 ViewPager 的第 n 页时用 {@link #setFragmentPosition(int)} 给出页号，横向减去 n 屏宽度。
 */
public class HighLightGuideView extends View {

	/** 高亮样式：矩形。 */
	private static final int VIEWSTYLE_RECT = 0;
	/** 高亮样式：圆形。 */
	private static final int VIEWSTYLE_CIRCLE = 1;
	/** 高亮样式：椭圆。 */
	private static final int VIEWSTYLE_OVAL = 2;

	private final Activity activity;
	private View targetView;
	private int hintRes;
	private int highLightStyle = VIEWSTYLE_RECT;
	private int fragmentPosition;
	private float scrollYOffset;
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF hole = new RectF();

	private HighLightGuideView(Activity activity) {
		super(activity);
		this.activity = activity;
		// CLEAR turns the pixels it touches fully transparent, which is what punches the hole
		// through the dimmed color.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Drawing into a software layer makes CLEAR erase only this view's own pixels, so the
		// content under the overlay shows through the hole.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** 为 activity 建立引导遮罩。 */
	public static HighLightGuideView builder(Activity activity) {
		return new HighLightGuideView(activity);
	}

	/** 要高亮的控件及提示图片。 */
	public HighLightGuideView addHighLightGuidView(View target, int hintDrawableRes) {
		this.targetView = target;
		this.hintRes = hintDrawableRes;
		return this;
	}

	/** 高亮样式：0 矩形，1 圆形，2 椭圆。 */
	public HighLightGuideView setHighLightStyle(int style) {
		this.highLightStyle = style;
		return this;
	}

	/** 目标所在 ViewPager 页的序号。 */
	public HighLightGuideView setFragmentPosition(int position) {
		this.fragmentPosition = position;
		return this;
	}

	/** 外层 ScrollView 已滚动的距离。 */
	public HighLightGuideView setScrollY(float scrollY) {
		this.scrollYOffset = scrollY;
		return this;
	}

	/** 盖到界面最上层显示；点击后关闭。 */
	public void show() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void dismiss() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the whole gesture here, so nothing below the
		// overlay is touched; dismissal waits for the finger to lift.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			dismiss();
		}
		return true;
	}

	/** 目标在遮罩坐标中的位置（按布局位置累加，不含各层滚动）。 */
	private boolean locate(RectF out) {
		// A zero width means the target has not been laid out yet; then only the dim layer is
		// drawn.
		if (targetView == null || targetView.getWidth() == 0) {
			return false;
		}
		float left = 0;
		float top = 0;
		View v = targetView;
		// Walks up from the target, adding each ancestor's left and top until it reaches the view
		// the overlay was added to, which gives the target's position in overlay coordinates.
		View root = getParent() instanceof View ? (View) getParent() : null;
		while (v != null && v != root) {
			left += v.getLeft();
			top += v.getTop();
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		// Example: a target whose offsets sum to left 2200, on page 2 with an overlay 1080 wide,
		// ends at 2200 − 2160 = 40.
		left -= fragmentPosition * (float) getWidth();
		top -= scrollYOffset;
		out.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0xB3, 0, 0, 0));
		if (!locate(hole)) {
			return;
		}
		// A 4 dp margin around the target (12 px at density 3); the same value is the corner
		// radius of the rectangle style.
		float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		hole.inset(-pad, -pad);
		switch (highLightStyle) {
		case VIEWSTYLE_CIRCLE:
			// The radius is half the larger side, so a 200×100 hole gets a 100 px radius that
			// covers the full width and reaches past the top and bottom.
			float r = Math.max(hole.width(), hole.height()) / 2f;
			canvas.drawCircle(hole.centerX(), hole.centerY(), r, clearPaint);
			break;
		case VIEWSTYLE_OVAL:
			canvas.drawOval(hole, clearPaint);
			break;
		// Any style value other than 1 or 2 falls back to the rounded rectangle.
		default:
			canvas.drawRoundRect(hole, pad, pad, clearPaint);
			break;
		}
		if (hintRes != 0) {
			Drawable d = getContext().getResources().getDrawable(hintRes);
			// A drawable without an intrinsic size takes the hole's size.
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) hole.width();
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) hole.height();
			int x = (int) (hole.centerX() - w / 2f);
			// The hint is centered on the hole, then kept inside the overlay's width: center 50
			// with width 200 gives −50, which is clamped to 0.
			x = Math.max(0, Math.min(x, getWidth() - w));
			// 下方放得下时画在高亮区下方，否则画在上方
			int y = hole.bottom + h <= getHeight() ? (int) hole.bottom : (int) (hole.top - h);
			d.setBounds(x, y, x + w, y + h);
			d.draw(canvas);
		}
	}
}
