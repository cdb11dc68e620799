/*
 * Draws a tab indicator: an icon centred above its label, cross-faded from grey to a highlight
 * colour by alpha, with an optional red dot. The constructor reads raw android: attributes, and
 * onMeasure fits a square icon into the height the label leaves. onDraw paints the plain icon,
 * then a tinted copy and two label layers weighted by alpha. Only alpha and redHotAlpha survive a
 * state save.
 */
package com.dortavo.yxx.android.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One indicator of the main screens' bottom tab bar: an icon with its label below. The icon and
 * label fade from grey to the highlight colour as setIconAlpha goes from 0 to 1 (the pager sets it
 * while the user swipes), and a red dot at the icon's top right shows unread news
 * (setRedHotAlpha 1 shows it, 0 hides it). Icon, label, colour and text size come from the
 * layout's android:src, android:text, android:textColor and android:textSize, or the setters.
 */
public class ChangeColorIconWithText extends View {
	/**
	 * Attributes are looked up directly by this namespace and name, without a styleable
	 * declaration.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final int GREY = 0xFF555555;
	private static final String STATE_SUPER = "super";
	private static final String STATE_ALPHA = "alpha";
	private static final String STATE_RED = "red";

	private int color = 0xFF45C01A;
	private Bitmap iconBitmap;
	private String text = "";
	private int textSize;

	private float alpha = 0f;
	private float redHotAlpha = 0f;

	private final Rect iconRect = new Rect();
	private final Rect textBound = new Rect();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChangeColorIconWithText(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChangeColorIconWithText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The default is 12sp, and it is replaced only when textSize is given as a dimension
		// resource.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			int icon = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
			if (icon != 0) {
				iconBitmap = BitmapFactory.decodeResource(getResources(), icon);
			}
			int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
			// A resource reference wins. Otherwise the literal attribute text is used, and a
			// missing attribute keeps the empty default.
			String t = textRes != 0 ? context.getString(textRes) : attrs.getAttributeValue(ANDROID_NS, "text");
			if (t != null) {
				text = t;
			}
			int colorRes = attrs.getAttributeResourceValue(ANDROID_NS, "textColor", 0);
			if (colorRes != 0) {
				color = getResources().getColor(colorRes);
			} else {
				String c = attrs.getAttributeValue(ANDROID_NS, "textColor");
				// Only a literal starting with '#' is parsed, and any other literal keeps the
				// default colour.
				if (c != null && c.startsWith("#")) {
					color = Color.parseColor(c);
				}
			}
			int sizeRes = attrs.getAttributeResourceValue(ANDROID_NS, "textSize", 0);
			if (sizeRes != 0) {
				textSize = getResources().getDimensionPixelSize(sizeRes);
			}
		}
		textPaint.setTextSize(textSize);
		redPaint.setColor(Color.RED);
	}

	public void setIcon(int drawableId) {
		iconBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
		requestLayout();
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		// A new label changes textBound and therefore the icon's square, so layout is requested as
		// well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setIconColor(int color) {
		this.color = color;
		invalidate();
	}

	/**
	 * How far the tab is highlighted: 0 grey, 1 fully in the highlight colour.
	 */
	public void setIconAlpha(float alpha) {
		// Clamped to 0..1, so 1.3 draws as 1 and -0.2 as 0.
		this.alpha = Math.max(0f, Math.min(1f, alpha));
		invalidate();
	}

	public float getIconAlpha() {
		return alpha;
	}

	/**
	 * Visibility of the red "new" dot: 0 hidden, 1 shown.
	 */
	public void setRedHotAlpha(float alpha) {
		this.redHotAlpha = Math.max(0f, Math.min(1f, alpha));
		invalidate();
	}

	public float getRedHotAlpha() {
		return redHotAlpha;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The text bounds come first because the icon only gets the height the label leaves.
		textPaint.getTextBounds(text, 0, text.length(), textBound);
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - textBound.height();
		// Example: an 80x100 view, no padding, text 16 px high gives w=80 and h=84, so
		// iconWidth=80, left=0 and top=84/2-40=2. That makes iconRect (0,2,80,82), and the label
		// baseline falls at 82+16=98.
		int iconWidth = Math.max(0, Math.min(w, h));
		int left = getMeasuredWidth() / 2 - iconWidth / 2;
		int top = (getMeasuredHeight() - textBound.height()) / 2 - iconWidth / 2;
		iconRect.set(left, top, left + iconWidth, top + iconWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For alpha 0.5, a=ceil(127.5)=128, so the grey label is drawn at 127 and the coloured one
		// at 128, and the two layers sum to 255.
		int a = (int) Math.ceil(255 * alpha);
		if (iconBitmap != null && iconRect.width() > 0) {
			iconPaint.setXfermode(null);
			iconPaint.setAlpha(255);
			canvas.drawBitmap(iconBitmap, null, iconRect, iconPaint);
			if (a > 0) {
				// The tinted bitmap is view-sized and iconRect is already in view coordinates, so
				// it is drawn at the origin.
				canvas.drawBitmap(tinted(a), 0, 0, null);
			}
		}
		int x = getMeasuredWidth() / 2 - textBound.width() / 2;
		int y = iconRect.bottom + textBound.height();
		// setColor also replaces the paint's alpha, so setAlpha has to follow it each time.
		textPaint.setColor(GREY);
		textPaint.setAlpha(255 - a);
		canvas.drawText(text, x, y, textPaint);
		textPaint.setColor(color);
		textPaint.setAlpha(a);
		canvas.drawText(text, x, y, textPaint);
		if (redHotAlpha > 0) {
			// The radius is an eighth of the icon width but at least 4 px, for example 10 for an
			// 80 px icon. Centring the dot half a radius inside the top-right corner lets it
			// overhang the icon.
			float r = Math.max(4f, iconRect.width() / 8f);
			redPaint.setAlpha((int) (255 * redHotAlpha));
			canvas.drawCircle(iconRect.right - r / 2, iconRect.top + r / 2, r, redPaint);
		}
	}

	/**
	 * The icon filled with the highlight colour at alpha a, on a bitmap the size of this view.
	 */
	private Bitmap tinted(int a) {
		Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setAlpha(a);
		c.drawRect(iconRect, paint);
		// DST_IN keeps the coloured rectangle only where the icon has opacity, which turns the
		// rectangle into an icon-shaped fill.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setAlpha(255);
		c.drawBitmap(iconBitmap, null, iconRect, paint);
		return bitmap;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The parent's state is wrapped under STATE_SUPER so that onRestoreInstanceState can
		// unwrap it.
		Bundle bundle = new Bundle();
		bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
		bundle.putFloat(STATE_ALPHA, alpha);
		bundle.putFloat(STATE_RED, redHotAlpha);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			alpha = bundle.getFloat(STATE_ALPHA);
			redHotAlpha = bundle.getFloat(STATE_RED);
			// The parent must get back the state it produced, not the wrapping Bundle.
			super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
			return;
		}
		super.onRestoreInstanceState(state);
	}
}
