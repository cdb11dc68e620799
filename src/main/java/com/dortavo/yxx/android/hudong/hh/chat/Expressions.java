package com.dortavo.yxx.android.hudong.hh.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dortavo.im.android.R;

/**
 * The chat smileys: for each page of the smiley panel the drawables that stand for the texts of
 * R.array.default_smiley_texts1..5 (same order), and {@link #replace} which shows those texts as
 * pictures.
 */
public class Expressions {

	private static final int[] FACES = { R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
			R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007 };

	public static final int[] DEFAULT_SMILEY_RES_IDS = FACES;
	public static final int[] DEFAULT_SMILEY_RES_IDS2 = FACES;
	public static final int[] DEFAULT_SMILEY_RES_IDS3 = FACES;
	public static final int[] DEFAULT_SMILEY_RES_IDS4 = FACES;
	public static final int[] DEFAULT_SMILEY_RES_IDS5 = FACES;

	private Expressions() {
	}

	/**
	 * The text with every smiley text (tags[i]) shown as its picture (resIds[i]), at the text size of a
	 * line.
	 */
	public static SpannableString replace(Context context, String text, String[] tags, int[] resIds) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (text == null || tags == null || resIds == null) {
			return ss;
		}
		int size = (int) (context.getResources().getDisplayMetrics().density * 20);
		int n = Math.min(tags.length, resIds.length);
		for (int i = 0; i < n; i++) {
			String tag = tags[i];
			if (tag == null || tag.length() == 0) {
				continue;
			}
			int from = 0;
			int at;
			while ((at = text.indexOf(tag, from)) >= 0) {
				Drawable d = context.getResources().getDrawable(resIds[i]);
				d.setBounds(0, 0, size, size);
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), at, at + tag.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = at + tag.length();
			}
		}
		return ss;
	}
}
