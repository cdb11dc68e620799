/*
 * Binds one file-receipt row. The constructor casts the view to FileHzItemView, so any other
 * ItemView fails there, and registers itself as that view's presenter. refreshView sets the text,
 * and start does nothing.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.file_hz;

import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

/**
 * Shows a file receipt (its text is the description of the message).
 */
public class FileHzPresenter extends ItemViewPresenter {

	private final FileHzItemView mView;

	public FileHzPresenter(ItemView view) {
		super(view);
		mView = (FileHzItemView) view;
		view.setPresenter(this);
	}

	@Override
	public void start() {
	}

	@Override
	public void refreshView(ChatMsgEntityVO vo) {
		mView.setContent(vo.getDesc() == null ? "" : vo.getDesc());
	}
}
