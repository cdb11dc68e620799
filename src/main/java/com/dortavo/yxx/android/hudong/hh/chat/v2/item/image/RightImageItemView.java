/*
 * Right-side image bubble: it adds a resend button that calls the presenter's resendImageMessage,
 * and a list menu whose five entries forward, list, save, withdraw or cancel. The presenter
 * toggles the resend button through hiddenResendButton and showResendButton.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dortavo.im.android.R;

import eb.android.utils.PictureUtils;

/**
 * 
 * 右边图片元素视图
 * 
 *
 */
public class RightImageItemView extends ImageItemView implements
		ImageItemViewContract.RightView {

	
	/** 元素视图 */
	private ViewHolder mViewHolder;

	/**
	 * @param context
	 */
	public RightImageItemView(Context context) {
		// setViewHolder must come first because initViewHolder writes resendButton into
		// mViewHolder, and initView needs that button to attach its click listener.
		super(context, R.layout.chat_item_msg_img_right);
		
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
		
		mViewHolder.resendButton = (Button) mRootLayoutView
				.findViewById(R.id.btn_resend);
	}

	@Override
	public void initView() {
		super.initView();
		
		mViewHolder.resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresenter.resendImageMessage();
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

	/**
	 * 右边图片元素视图
	 */
	public static class ViewHolder extends ImageItemView.ViewHolder {
		public Button resendButton;
	}

	@Override
	public void showImageContextMenu() {
		
		// The dialog's indexes match these entries 0 to 4, so reordering the array means changing
		// the switch cases as well.
		String[]   m_Items = {"发送给好友","查看聊天图片","保存图片","撤回","取消"};
		AlertDialog.Builder  listDialogBuilder = new AlertDialog.Builder (mContext);

		listDialogBuilder.setItems(m_Items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:  //转发
					mPresenter.forwardImage();
					break;
				case 1: //查看聊天图片
					mPresenter.viewAllChatImages();
					break;
				case 2: //保存图片
					// getImagePath returns the path at index 0 and the objid at index 1.
					String[] strings = mPresenter.getImagePath();
					String imgPath = strings[0];
					String objid = strings[1];
					PictureUtils.saveChatPic(imgPath,objid ,mContext);
					break;
				case 3:  //撤回
					mPresenter.imageWithdraw();
					break;
				case 4:  //取消
					dialog.dismiss();
					break;
				default:
					break;
				}
				
				
			}
		});
		
		listDialogBuilder.create().show();
	}

}
