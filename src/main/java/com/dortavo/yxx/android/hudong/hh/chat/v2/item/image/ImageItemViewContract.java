package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import android.graphics.Bitmap;

import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

import java.util.ArrayList;

/**
 * Contract of a picture in the chat list: the thumbnail with download / upload progress, the reload
 * button, the original picture, the picture menu (forward, all pictures, save, withdraw).
 */
public class ImageItemViewContract {

	public interface View extends ItemChatViewContract.View {

		/** Binds the row to a message: the previous message's picture and progress are cleared. */
		void bindDataToView(ChatMsgEntityVO entity);

		/** Shows the thumbnail (null: the placeholder). */
		void setChatContentImageView(Bitmap bitmap);

		void showReloadImageButton();

		void hiddenReloadImageButton();

		void showProgessView();

		void hiddenProgessView();

		/** Progress in percent. */
		void setProgessValue(int value);

		/** Tells that the picture has not been fetched yet. */
		void showImageNotDownloadTip();

		/** Opens the picture full size among the chat's pictures. */
		void showOriginImage(String imageFilePath, ArrayList<String> imageList);

		void showImageContextMenu();

		/** Opens the chat's pictures. */
		void showAllChatImages(ArrayList<String> imageFilePaths);

		/** Opens the forward page for the picture. */
		void showForwardImagePage(int sessionType, String imageFilePath);
	}

	/** A picture sent by the user. */
	public interface RightView extends View {

		void showResendButton();

		void hiddenResendButton();
	}

	/** A picture received. */
	public interface LeftView extends View {
	}

	public interface Presenter extends ItemChatViewContract.Presenter {

		/** Fetches the picture again after a failed download. */
		void reloadChatContentImage();

		void resendImageMessage();

		void viewOriginImage();

		void openImageContextMenu();

		void setChatPresenter(ChatContract.Presenter chatPresenter, boolean isGr, ArrayList<String> listQunMember);

		void imageWithdraw();

		void viewAllChatImages();

		void forwardImage();

		/** {local path, object id} of the picture. */
		String[] getImagePath();
	}
}
