/*
 * Drives a four-page emoji pager. On each page change it marks the matching indicator dot as
 * focused and, for pages 1 to 3, gives that page's grid an adapter built from a string array
 * resource and drawable ids. A per-page flag makes that adapter setup happen only on the first
 * visit. Page 0's grid is never filled here. The static helpers can be called without an instance.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.ChatBiaoQingAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.Expressions;

public class Expression implements ViewPager.OnPageChangeListener {
	private Context context;
	private EditText editText;
	private  ImageView page0;
	private ImageView page1;
	private  ImageView page2;
	private  ImageView page3;
	public static  String[] mSmileyTexts1;
	public static  String[] mSmileyTexts2;
	public static  String[] mSmileyTexts3;
	public static  String[] mSmileyTexts4;

	public static final int DEFAULT_SMILEY_TEXTS1 = R.array.default_smiley_texts1;
	public static final int DEFAULT_SMILEY_TEXTS2 = R.array.default_smiley_texts2;
	public static final int DEFAULT_SMILEY_TEXTS3 = R.array.default_smiley_texts3;
	public static final int DEFAULT_SMILEY_TEXTS4 = R.array.default_smiley_texts4;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;

	/**
	 * Each flag is set the first time its page is selected, so a grid's adapter is created once
	 * per Expression instance.
	 */
	private boolean view2Chaged = false;
	private boolean view3Chaged = false;
	private boolean view4Chaged = false;

	public  Expression(Context context, EditText editText,
						  ImageView page0, ImageView page1, ImageView page2,
						  ImageView page3, GridView gView2, GridView gView3,
						  GridView gView4) {
		super();
		this.context = context;
		this.editText = editText;
		this.page0 = page0;
		this.page1 = page1;
		this.page2 = page2;
		this.page3 = page3;
		this.gView2 = gView2;
		this.gView3 = gView3;
		this.gView4 = gView4;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Argument order decides focus: the first view gets the focused dot and the other
			// three the unfocused one, so position 2 passes page2 first.
			setDottedBg(page0, page1, page2, page3, context);
			break;
		case 1:
			setDottedBg(page1, page0, page2, page3, context);
			if (!view2Chaged) {
				view2Chaged = true;
				TextToFace(mSmileyTexts2, DEFAULT_SMILEY_TEXTS2,
						Expressions.DEFAULT_SMILEY_RES_IDS2, gView2, editText,
						context);
			}
			break;
		case 2:
			setDottedBg(page2, page1, page0, page3, context);
			if (!view3Chaged) {
				view3Chaged = true;
				TextToFace(mSmileyTexts3, DEFAULT_SMILEY_TEXTS3,
						Expressions.DEFAULT_SMILEY_RES_IDS3, gView3, editText,
						context);
			}
			break;
		case 3:
			setDottedBg(page3, page1, page0, page2, context);
			if (!view4Chaged) {
				view4Chaged = true;
				TextToFace(mSmileyTexts4, DEFAULT_SMILEY_TEXTS4,
						Expressions.DEFAULT_SMILEY_RES_IDS4, gView4, editText,
						context);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets all four dots from drawables, leaving exactly one focused; it assumes none of the views
	 * is null.
	 */
	public static void setDottedBg(ImageView page0, ImageView page1,
								   ImageView page2, ImageView page3, Context context) {

		page0.setImageDrawable(context.getResources().getDrawable(
				R.drawable.page_focused));
		page1.setImageDrawable(context.getResources().getDrawable(
				R.drawable.page_unfocused));
		page2.setImageDrawable(context.getResources().getDrawable(
				R.drawable.page_unfocused));
		page3.setImageDrawable(context.getResources().getDrawable(
				R.drawable.page_unfocused));
	}

	/**
	 * Loads the string array with id textToInt and sets a ChatBiaoQingAdapter on the grid that
	 * pairs those texts with the drawable ids and the edit text.
	 */
	public static void TextToFace(String[] text, int textToInt,
			int[] i_expressions, GridView gv, EditText mEditText, Context context) {

		String[] texts = context.getResources().getStringArray(textToInt);
		ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(context, texts, i_expressions,
				mEditText);
		gv.setAdapter(biaoqingAdapter);

	}
}
