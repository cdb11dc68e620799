/*
 * Renders a chat message that carries a file and turns its gestures into presenter calls,
 * following a view/presenter split. The holder's widgets are looked up in initViewHolder. initView
 * wires a tap on the content area to viewFile, a long press to a menu with forward and folder
 * choices, and the download button to downloadFile. The presenter in turn drives the public
 * methods here: it sets the icon and name, toggles the progress bar, tip text and download button,
 * and asks for an activity to open, forward or browse the file. Both the presenter and the holder
 * are kept in typed fields beside the copies the base class holds.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.file;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.imageviews.ImageViewActivity;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.ChatForward_new;
import com.dortavo.yxx.android.hudong.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.utils.openFiles;

import eb.android.DialogUtils;

import java.io.File;
import java.util.ArrayList;

public class FileItemView extends ItemChatView implements FileItemViewContract.View {

    private ViewHolder mViewHolder;
    protected FileItemViewContract.Presenter mPresenter;

    public FileItemView(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void setPresenter(ItemViewContract.Presenter presenter) {
        super.setPresenter(presenter);
        // Because of this cast, any presenter given to this view must implement
        // FileItemViewContract.Presenter, or a ClassCastException is thrown here.
        mPresenter = (FileItemViewContract.Presenter) presenter;
    }

    protected void setViewHolder(ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        // This holder must be stored before initViewHolder runs, since that method writes its
        // widgets into mViewHolder.
        mViewHolder = viewHolder;
    }

    @Override
    protected void initViewHolder(View layoutView) {
        super.initViewHolder(layoutView);
        mViewHolder.contentLayoutView = layoutView.findViewById(R.id.rl_center_content);
        mViewHolder.chatContentImageView = (ImageView) layoutView.findViewById(R.id.iv_chatcontent);
        mViewHolder.chatContentTextView = (TextView) layoutView.findViewById(R.id.tv_chatcontent);
        mViewHolder.fileTipTextView = (TextView) layoutView.findViewById(R.id.tv_download_file);
        mViewHolder.jdProgressBar = (ProgressBar) layoutView.findViewById(R.id.pb_jd);
        mViewHolder.downloadBtn = (Button) layoutView.findViewById(R.id.btn_download);
    }

    @Override
    protected void initView() {
        super.initView();
        // The file name and the tip text share the same colour resource.
        mViewHolder.chatContentTextView.setTextColor(mContext.getResources().getColor(R.color.bl));
        mViewHolder.fileTipTextView.setTextColor(mContext.getResources().getColor(R.color.bl));

        mViewHolder.contentLayoutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPresenter.viewFile();
            }
        });
        mViewHolder.contentLayoutView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                showFileContextMenu();
                // Returning true consumes the long press, so the click listener does not run on
                // release.
                return true;
            }
        });
        mViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPresenter.downloadFile();
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public void openFileDetailPage(String localFilePath, String saveFileName) {
        // The File is built from the path as given, and only the copy used for matching is
        // lowercased. So "Report.PDF" still matches ".pdf" while the intent keeps the original
        // path.
        File file = new File(localFilePath);
        Intent openFileIntent = null;
        localFilePath = localFilePath.toLowerCase();
        try {
            // Archives are matched with contains rather than endsWith, and this branch is tested
            // first. So "a.zip.txt" opens the folder browser in unzip mode instead of the text
            // viewer.
            if (localFilePath.contains(".zip") || localFilePath.contains(".rar")) {
                openFileIntent = new Intent(mContext, FileChooserActivity.class);
                openFileIntent.putExtra("path", file.getAbsolutePath());
                openFileIntent.putExtra("isUnZip", true);
                openFileIntent.putExtra("zipRarFileName", saveFileName);
            } else if (localFilePath.endsWith(".jpg") || localFilePath.endsWith(".jpeg")
                    || localFilePath.endsWith(".png") || localFilePath.endsWith(".gif")) {
                String path = file.getPath();
                openFileIntent = new Intent();
                openFileIntent.putExtra("path", path);
                openFileIntent.putExtra("isSign", false);
                ArrayList<String> imgTotalNumPath = new ArrayList<String>();
                imgTotalNumPath.add(path);
                openFileIntent.putStringArrayListExtra("imgTotalNumPath", imgTotalNumPath);
                openFileIntent.putExtra("position", 0);
                openFileIntent.setClass(mContext, ImageViewActivity.class);
            } else if (localFilePath.endsWith(".ppt") || localFilePath.endsWith(".pptx")) {
                openFileIntent = openFiles.getPPTFileIntent(mContext, file);
            } else if (localFilePath.endsWith(".doc") || localFilePath.endsWith(".docx")) {
                // ".docx" does not end with ".doc", so it falls to the next test and gets flag 1.
                // The same holds for ".xlsx" below.
                if (localFilePath.endsWith(".doc")) {
                    openFileIntent = openFiles.getWordFileIntent(mContext, file, 0);
                } else if (localFilePath.endsWith(".docx")) {
                    openFileIntent = openFiles.getWordFileIntent(mContext, file, 1);
                } else {
                    openFileIntent = openFiles.getWordFileIntent(mContext, file, 0);
                }
            } else if (localFilePath.endsWith(".xls") || localFilePath.endsWith(".xlsx")) {
                if (localFilePath.endsWith(".xls")) {
                    openFileIntent = openFiles.getExcelFileIntent(mContext, file, 0);
                } else if (localFilePath.endsWith(".xlsx")) {
                    openFileIntent = openFiles.getExcelFileIntent(mContext, file, 1);
                } else {
                    openFileIntent = openFiles.getExcelFileIntent(mContext, file, 0);
                }

            } else if (localFilePath.endsWith(".txt")) {
                openFileIntent = openFiles.getTextFileIntent(mContext, file);
            } else if (localFilePath.endsWith(".apk")) {
                openFileIntent = openFiles.getApkFileIntent(mContext, file);
            } else if (localFilePath.endsWith(".pdf")) {
                openFileIntent = openFiles.getPdfFileIntent(mContext, file);
            } else if (localFilePath.endsWith(".mp3") || localFilePath.endsWith(".amr")) {
                openFileIntent = openFiles.getAudioFileIntent(file);
            } else if (localFilePath.endsWith(".mp4") || localFilePath.endsWith(".avi")
                    || localFilePath.endsWith(".rmvb") || localFilePath.endsWith(".rm")) {
                openFileIntent = openFiles.getVideoFileIntent(file);
            }

            // An extension that matches no branch leaves the intent null, so the tap does nothing
            // and shows no message.
            if (openFileIntent != null) {
                mContext.startActivity(openFileIntent);
            }
        } catch (Exception e) {
            DialogUtils.showILog("openFiles", "e:" + e);
            Toast.makeText(mContext, "无法打开该文件！", Toast.LENGTH_SHORT).show();
        }
    }

    public void showNotFileTip() {
        Toast.makeText(mContext, "请先下载文件！", Toast.LENGTH_SHORT).show();
    }

    public void openForwardPage(String saveFileName, int hhType, String path) {
        Intent data = new Intent();
        // 转发
        data.setClass(mContext, ChatForward_new.class);
        // Android refuses to start an activity from a context that is not an Activity unless a new
        // task is requested, and mContext may be such a context.
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The saveFileName argument is stored under "path", and the path argument under
        // "fileName".
        data.putExtra("path", saveFileName);
        data.putExtra("fileName", path);
        data.putExtra("hhType", hhType);
        data.putExtra("type", "file");
        mContext.startActivity(data);
    }

    public void openFileDirPage(String path) {
        Intent i = new Intent(mContext, FileChooserActivity.class);
        i.putExtra("path", path);
        mContext.startActivity(i);
    }

    /**
     * Extends the base holder with the file widgets, all of which are filled in initViewHolder.
     */
    public static class ViewHolder extends ItemChatView.ViewHolder {
        public ImageView chatContentImageView;
        public TextView chatContentTextView;
        public TextView fileTipTextView;
        public ProgressBar jdProgressBar;
        public Button downloadBtn;
        public View contentLayoutView;
    }

    public void showFileContextMenu() {
        // The index given to onClick follows this array: 0 forwards the file, 1 opens the folder,
        // and 2 only closes the dialog.
        String[] m_Items = {"发送给好友", "查看所有文件", "取消"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(mContext);
        listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        mPresenter.forwardFile();
                        break;
                    case 1:
                        mPresenter.viewFileDir();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        AlertDialog fileMenuContxtDialog = listDialog.create();
        fileMenuContxtDialog.show();

    }

    public void setFileIcon(String filePath) {
        // A null path becomes empty and ends with the unknown icon.
        String path = filePath != null ? filePath : "";

        // The starting value is overwritten by every branch below.
        int drawableId = R.drawable.ppt;
        // Unlike openFileDetailPage, this matching is case-sensitive and uses contains. ".pptx"
        // and ".docx" are already caught by the shorter ".ppt" and ".doc", an uppercase "A.PDF"
        // gets the unknown icon, and ".mp4" shares the music icon.
        if (path.contains(".ppt") || path.contains(".pptx")) {
            drawableId = R.drawable.ppt;
        } else if (path.contains(".doc") || path.contains(".docx")) {
            drawableId = R.drawable.word;
        } else if (path.contains(".xls") || path.contains(".xlsx")) {
            drawableId = R.drawable.excel;
        } else if (path.contains(".txt")) {
            drawableId = R.drawable.txt;
        } else if (path.contains(".zip") || path.contains(".rar")) {
            drawableId = R.drawable.ys;
        } else if (path.contains(".apk") || path.contains(".exe")) {
            drawableId = R.drawable.yy;
        } else if (path.contains(".pdf")) {
            drawableId = R.drawable.pdf;
        } else if (path.contains(".mp3") || path.contains(".mp4")) {
            drawableId = R.drawable.music;
        } else {
            drawableId = R.drawable.unknow;
        }
        mViewHolder.chatContentImageView.setImageResource(drawableId);
    }

    public void showProgessView() {
        mViewHolder.jdProgressBar.setVisibility(View.VISIBLE);
        // Each show restarts the bar at 0, so a new download does not inherit the last value.
        mViewHolder.jdProgressBar.setProgress(0);
    }

    public void hiddenProgessView() {
        mViewHolder.jdProgressBar.setVisibility(View.GONE);
    }

    /**
     * The value is passed straight to the progress bar, which measures it against its own maximum.
     */
    public void setProgessValue(int progress) {
        mViewHolder.jdProgressBar.setProgress(progress);
    }

    /**
     * The four tip methods share one label, so each call replaces the previous state text.
     */
    public void showDownloadFailTip() {
        mViewHolder.fileTipTextView.setText("下载失败");
    }

    public void showDownloadSuccessTip() {
        mViewHolder.fileTipTextView.setText("下载成功");
    }

    public void showNotDownloadTip() {
        mViewHolder.fileTipTextView.setText("未下载");
    }

    public void showDownloadingTip() {
        mViewHolder.fileTipTextView.setText("下载中");
    }

    public void setFileName(String attFileName) {
        mViewHolder.chatContentTextView.setText(attFileName);
    }

    public void showDownloadButton() {
        mViewHolder.downloadBtn.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the button from the layout rather than leaving a blank gap.
     */
    public void hiddenDownloadButton() {
        mViewHolder.downloadBtn.setVisibility(View.GONE);
    }
}
