/*
 * A subclass that adds nothing to the view-package badge, so code importing this package gets
 * identical behaviour.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.view.View;

/**
 * 角标：与 {@link com.dortavo.yxx.android.view.BadgeView} 相同，供引用本包名的界面使用。
 */
public class BadgeView extends com.dortavo.yxx.android.view.BadgeView {

	public BadgeView(Context context, View target) {
		super(context, target);
	}
}
