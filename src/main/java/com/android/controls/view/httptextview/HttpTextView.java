/*
 * setUrlText wraps the text in a SpannableString, turns the web addresses in it into URL spans,
 * and sets LinkMovementMethod so that taps on those spans open them.
 */
package com.android.controls.view.httptextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 能识别网址的 TextView：{@link #setUrlText(String)} 把文字中的网址变成可点击的链接，
 * 点击用浏览器打开。
 */
public class HttpTextView extends TextView {

	public HttpTextView(Context context) {
		super(context);
	}

	public HttpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HttpTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 显示文字，其中的网址可点击 */
	public void setUrlText(String text) {
		// Null becomes empty text rather than an exception from SpannableString.
		SpannableString span = new SpannableString(text != null ? text : "");
		Linkify.addLinks(span, Linkify.WEB_URLS);
		setText(span);
		// Without this movement method, the spans would look like links but would ignore taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
