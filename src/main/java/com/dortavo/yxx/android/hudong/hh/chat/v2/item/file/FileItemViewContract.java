/*
 * Declares the contract between a file chat item's view and its presenter. View lists what the
 * presenter may ask of the screen, and Presenter lists the user actions it must handle. LeftView
 * adds nothing to View, while RightView adds the upload state and resend button calls.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.file;

import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewContract;

public interface FileItemViewContract {

    interface View extends ItemChatViewContract.View {

        void openFileDetailPage(String localFilePath, String saveFileName);

        void showNotFileTip();

        void openForwardPage(String saveFileName, int hhType, String path);

        void openFileDirPage(String path);

        void setFileIcon(String localFilePath);

        void showProgessView();

        void hiddenProgessView();

        void setProgessValue(int progress);

        void showDownloadFailTip();

        void showDownloadSuccessTip();

        void showNotDownloadTip();

        void showDownloadingTip();

        void setFileName(String attFileName);

        void showDownloadButton();

        void hiddenDownloadButton();
    }

    interface Presenter extends ItemChatViewContract.Presenter {

        void viewFile();

        void forwardFile();

        void viewFileDir();

        void downloadFile();

        void resendMessage();

        void fileWithdraw();
    }

    interface LeftView extends View {

    }

    /**
     * The upload and resend calls are declared only here, so an object typed as View or LeftView
     * does not offer them.
     */
    interface RightView extends View {
        void showUploadSuccess();

        void showUploading();

        void showUploadFail();

        void hiddenResendButton();

        void showResendButton();
    }
}
