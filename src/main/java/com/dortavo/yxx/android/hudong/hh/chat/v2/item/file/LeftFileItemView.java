/*
 * Row for incoming file messages: it inflates the left-side layout and uses the shared
 * FileItemView holder setup and view initialisation without additions.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.file;

import android.content.Context;

import com.dortavo.im.android.R;

public class LeftFileItemView extends FileItemView implements FileItemViewContract.LeftView  {
	public static class ViewHolder extends FileItemView.ViewHolder {
		
	}
	
	private ViewHolder mViewHolder;
	public LeftFileItemView(Context context) {
		super(context, R.layout.chat_item_msg_file_left);
		// The holder is registered first so initViewHolder can fill it from mRootLayoutView, and
		// initView runs after the holder is filled.
		setViewHolder(new ViewHolder());
		initViewHolder();
		initView();
	}
	
	public void setViewHolder(ViewHolder viewHolder) {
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

}
