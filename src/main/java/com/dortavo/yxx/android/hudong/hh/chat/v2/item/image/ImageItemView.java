/*
 * Turns the picture contract's view calls into widget changes and screen launches, and sends taps
 * on the thumbnail and reload button back to the presenter given through setPresenter. The holder
 * passed to setViewHolder is kept both here and in the parent, and initViewHolder fills its three
 * picture widgets. initView needs those widgets, and its listeners need mPresenter set before a
 * tap arrives. The viewer and forward screens are started with FLAG_ACTIVITY_NEW_TASK, which lets
 * a non-activity mContext start them.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.ChatForward_new;
import com.dortavo.yxx.android.hudong.hh.chat.v2.HuDongShowImage;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

import eb.android.DialogUtils;

import java.util.ArrayList;

/**
 * Shared base of the left and right picture items (thumbnail, progress, reload). Subclass constructors
 * call setViewHolder, initViewHolder and initView in that order.
 */
public abstract class ImageItemView extends ItemChatView implements ImageItemViewContract.View {

	private ImageItemView.ViewHolder mViewHolder;

	protected ImageItemViewContract.Presenter mPresenter;

	public static class ViewHolder extends ItemChatView.ViewHolder {
		/** 图片内容 */
		public ImageView chatContentImageView;
		/** 上传、下载进度 */
		public ProgressBar progressBar;
		/** 重新下载 */
		public Button reloadButton;
	}

	public ImageItemView(Context context, int itemLayoutResID) {
		super(context, itemLayoutResID);
	}

	/**
	 * This must come before initViewHolder, because mViewHolder is null until this call and
	 * initViewHolder writes through it.
	 */
	public void setViewHolder(ImageItemView.ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = viewHolder;
	}

	@Override
	protected void initViewHolder(View parentView) {
		// The parent fills its own shared holder fields first.
		super.initViewHolder(parentView);
		mViewHolder.chatContentImageView = (ImageView) parentView.findViewById(R.id.iv_chatcontent);
		mViewHolder.progressBar = (ProgressBar) parentView.findViewById(R.id.pb_jd);
		mViewHolder.reloadButton = (Button) parentView.findViewById(R.id.btn_reload);
	}

	@Override
	protected void initView() {
		super.initView();
		mViewHolder.chatContentImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.viewOriginImage();
			}
		});
		mViewHolder.chatContentImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mPresenter.openImageContextMenu();
				// Returning true consumes the long press, so releasing the finger does not also
				// fire the click listener.
				return true;
			}
		});
		mViewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.reloadChatContentImage();
			}
		});
	}

	@Override
	public void setPresenter(ItemViewContract.Presenter presenter) {
		super.setPresenter(presenter);
		// The parent keeps the presenter too. The cast throws for a presenter that is not an
		// ImageItemViewContract.Presenter.
		this.mPresenter = (ImageItemViewContract.Presenter) presenter;
	}

	@Override
	public void bindDataToView(ChatMsgEntityVO entity) {
		// Rows are recycled, so each bind first resets the thumbnail, progress and reload button
		// left over from the previous message.
		mViewHolder.chatContentImageView.setImageResource(R.drawable.chat_image_default);
		mViewHolder.progressBar.setProgress(0);
		mViewHolder.progressBar.setVisibility(View.GONE);
		mViewHolder.reloadButton.setVisibility(View.GONE);
	}

	@Override
	public void setChatContentImageView(Bitmap bitmap) {
		if (bitmap == null) {
			mViewHolder.chatContentImageView.setImageResource(R.drawable.chat_image_default);
		} else {
			mViewHolder.chatContentImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void showReloadImageButton() {
		mViewHolder.reloadButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenReloadImageButton() {
		mViewHolder.reloadButton.setVisibility(View.GONE);
	}

	@Override
	public void showProgessView() {
		mViewHolder.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenProgessView() {
		mViewHolder.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setProgessValue(int value) {
		// The value is clamped to 0..100, so 130 shows as 100 and -5 as 0.
		mViewHolder.progressBar.setProgress(Math.max(0, Math.min(100, value)));
	}

	@Override
	public void showImageNotDownloadTip() {
		DialogUtils.showShortToast(mContext, "图片还没有下载");
	}

	@Override
	public void showOriginImage(String imageFilePath, ArrayList<String> imageList) {
		Intent intent = new Intent(mContext, HuDongShowImage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("path", imageFilePath);
		// isSign is true only when there is no list, which means a single picture is shown.
		intent.putExtra("isSign", imageList == null || imageList.isEmpty());
		intent.putStringArrayListExtra("imgTotalNumPath", imageList);
		// indexOf returns -1 when the path is not in the list, and max turns that into 0, so the
		// viewer opens at the first picture.
		intent.putExtra("position", imageList == null ? 0 : Math.max(0, imageList.indexOf(imageFilePath)));
		mContext.startActivity(intent);
	}

	/** Picture menu; the sender's item (right) offers more. A received picture: forward, all, save. */
	@Override
	public void showImageContextMenu() {
		final String[] items = { "发送给好友", "查看聊天图片", "取消" };
		new android.app.AlertDialog.Builder(mContext).setItems(items,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// which is the index in items: 0 forwards, 1 opens all pictures, and 2
						// (取消) only closes the dialog.
						if (which == 0) {
							mPresenter.forwardImage();
						} else if (which == 1) {
							mPresenter.viewAllChatImages();
						} else {
							dialog.dismiss();
						}
					}
				}).create().show();
	}

	@Override
	public void showAllChatImages(ArrayList<String> imageFilePaths) {
		// With no pictures, the not-downloaded tip is shown in place of an empty viewer.
		if (imageFilePaths == null || imageFilePaths.isEmpty()) {
			showImageNotDownloadTip();
			return;
		}
		Intent intent = new Intent(mContext, HuDongShowImage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("path", imageFilePaths.get(0));
		intent.putExtra("isSign", false);
		intent.putStringArrayListExtra("imgTotalNumPath", imageFilePaths);
		intent.putExtra("position", 0);
		mContext.startActivity(intent);
	}

	@Override
	public void showForwardImagePage(int sessionType, String imageFilePath) {
		Intent data = new Intent(mContext, ChatForward_new.class);
		data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		data.putExtra("path", imageFilePath);
		// The file name extra is the full path, the same value as path.
		data.putExtra("fileName", imageFilePath);
		// Session type 0 is passed on as hhType 0, and any other value becomes 1.
		data.putExtra("hhType", sessionType == 0 ? 0 : 1);
		data.putExtra("type", "img");
		mContext.startActivity(data);
	}
}
