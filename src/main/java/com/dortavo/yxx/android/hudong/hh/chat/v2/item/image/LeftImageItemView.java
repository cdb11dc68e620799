/*
 * Left-side image bubble: it inflates the left layout and reuses every view lookup and all setup
 * from ImageItemView.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import android.content.Context;

import com.dortavo.im.android.R;

/**
 * 
 * 左边图片元素视图
 * 
 *
 */
public class LeftImageItemView extends ImageItemView implements
		ImageItemViewContract.LeftView {

	/** 元素视图 */
	private ViewHolder mViewHolder;

	/**
	 * @param context
	 */
	public LeftImageItemView(Context context) {
		// The holder must be set before initViewHolder, which fills it from mRootLayoutView, and
		// initView runs last so the views already exist.
		super(context, R.layout.chat_item_msg_img_left);
		setViewHolder(new ViewHolder());
		initViewHolder();
		initView();
	}

	public void setViewHolder(ViewHolder viewHolder) {
		// 引引用元素剧抽象类的成员变量
		super.setViewHolder(viewHolder);
		
		mViewHolder = viewHolder;
		
	}

	public void initViewHolder() {
		super.initViewHolder(mRootLayoutView);
	}

	@Override
	public void initView() {

		super.initView();

	}

	/** 左边图片元素视图 */
	public static class ViewHolder extends ImageItemView.ViewHolder {
	}


}
