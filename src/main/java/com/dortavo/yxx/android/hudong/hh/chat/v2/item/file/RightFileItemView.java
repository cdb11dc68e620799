/*
 * Row for outgoing file messages: it adds a resend button, upload status tips and a context menu
 * to the shared file row. The menu choices (forward, view folder, withdraw) go to the presenter.
 * The constructor registers the holder, fills it, then wires clicks, since initView uses the
 * resendButton that initViewHolder looks up.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dortavo.im.android.R;

public class RightFileItemView extends FileItemView implements FileItemViewContract.RightView {

	public static class ViewHolder extends FileItemView.ViewHolder {
		// 重发按钮
		public Button resendButton;
	}

	private ViewHolder mViewHolder;

	public RightFileItemView(Context context) {
		super(context, R.layout.chat_item_msg_file_right);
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
		// The shared fields are filled first; initView relies on this lookup, or setting the click
		// listener would fail on a null button.
		mViewHolder.resendButton = (Button) mRootLayoutView.findViewById(R.id.btn_resend);
	}
	
	@Override
	public void initView() {
		super.initView();
		mViewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The presenter ignores repeated resend taps for 10 seconds.
				mPresenter.resendMessage();
			}
		});
	}


	@Override
	public void hiddenResendButton() {
		mViewHolder.resendButton.setVisibility(View.GONE);
	}

	@Override
	public void showResendButton() {
		mViewHolder.resendButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void showUploadFail() {
		// The upload tips reuse the same text view that the download tips write to.
		mViewHolder.fileTipTextView.setText("上传失败");
	}
	
	@Override
	public void showUploadSuccess() {
		mViewHolder.fileTipTextView.setText("上传成功");
	}

	@Override
	public void showUploading() {
		mViewHolder.fileTipTextView.setText("上传中");
	}

	@Override
	public void showFileContextMenu() {
		// Item positions map to the cases below: 0 forward, 1 view folder, 2 withdraw, 3 cancel.
		// Reordering the labels requires reordering the cases.
		String[] m_Items = new String[] { "发送给好友", "查看所有文件", "撤回", "取消" };
		AlertDialog.Builder listDialog = new AlertDialog.Builder(mContext);
		listDialog.setItems(m_Items, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				// 好友转发
				case 0:
					mPresenter.forwardFile();
					break;
				// 查看所有文件
				case 1:
					mPresenter.viewFileDir();
					break;
				// 撤回
				case 2:
					mPresenter.fileWithdraw();
					break;
				// 取消
				case 3:
					dialog.dismiss();
					break;
				}
			}
		});
		AlertDialog fileMenuContxtDialog = listDialog.create();
		fileMenuContxtDialog.show();
	}

}
