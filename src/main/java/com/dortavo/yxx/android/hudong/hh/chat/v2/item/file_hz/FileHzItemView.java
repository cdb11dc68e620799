package com.dortavo.yxx.android.hudong.hh.chat.v2.item.file_hz;

import android.content.Context;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;

/**
 * A file receipt in the chat list: one centred system line ("文件 ... 已被接收").
 */
public class FileHzItemView extends ItemView {

	private final TextView mContentTextView;

	public FileHzItemView(Context context) {
		super(context, R.layout.chatting_item_msg_file_hz_nojsz);
		mContentTextView = (TextView) mRootLayoutView.findViewById(R.id.tv_file_hz_content);
	}

	@Override
	public void setPresenter(ItemViewContract.Presenter presenter) {
	}

	/** Shows the receipt text. */
	public void setContent(CharSequence text) {
		mContentTextView.setText(text);
	}
}
