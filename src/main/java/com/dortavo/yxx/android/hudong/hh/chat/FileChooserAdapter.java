/*
 * Lists files and folders for a chooser. Each row shows a grey name, a type icon and a checkbox
 * that mirrors the selected flag of its ListViewSelected entry. FileInfo picks a type by comparing
 * the text from the last dot of the name with static suffix lists, which are filled once when the
 * class loads. Image rows load a thumbnail through a ProgressExecutor and drop the result if the
 * row has since been rebound to another file. A non-empty path passed at construction hides every
 * checkbox.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class FileChooserAdapter extends BaseAdapter {

	/**
	 * These suffix lists are shared by all instances. Matches are exact and case-sensitive and
	 * include the dot, so ".JPG" matches no list.
	 */
	private static ArrayList<String> PPT_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> WORD_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> EXCEL_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> IMG_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> TXT_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> MUSIC_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> YS_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> YY_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> PDF_SUFFIX = new ArrayList<String>();
	private LayoutInflater mLayoutInflater = null;

	/** 各文件类型后缀 **/
	static {
		PPT_SUFFIX.add(".ppt");
		PPT_SUFFIX.add(".pptx");
		IMG_SUFFIX.add(".jpg");
		IMG_SUFFIX.add(".jpeg");
		IMG_SUFFIX.add(".png");
		IMG_SUFFIX.add(".gif");
		TXT_SUFFIX.add(".txt");
		WORD_SUFFIX.add(".doc");
		WORD_SUFFIX.add(".docx");
		EXCEL_SUFFIX.add(".xls");
		EXCEL_SUFFIX.add(".xlsx");
		MUSIC_SUFFIX.add(".amr");
		MUSIC_SUFFIX.add(".mp3");
		MUSIC_SUFFIX.add(".mp4");
		YS_SUFFIX.add(".rar");
		YS_SUFFIX.add(".zip");
		YY_SUFFIX.add(".apk");
		YY_SUFFIX.add(".exe");
		PDF_SUFFIX.add(".pdf");
	}

	/**
	 * Backing rows; each wraps a FileInfo and its selected flag.
	 */
	private List<ListViewSelected> listSelected;
	/**
	 * When Utils.isEmpty reports this as non-empty, every row's checkbox is hidden, files
	 * included.
	 */
	private String path;

	public FileChooserAdapter(Context context, List<ListViewSelected> list,
			String path) {
		this.listSelected = list;
		this.path = path;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listSelected.size();
	}

	@Override
	public ListViewSelected getItem(int position) {
		return listSelected.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A recycled view without a holder tag is treated like no view and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.filechooser_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ListViewSelected lvSelected = getItem(position);

		final FileInfo fileInfo = lvSelected.getFileInfo();
		holder.tvFileName.setText(fileInfo.getFileName());
		holder.tvFileName.setTextColor(Color.GRAY);
		// Tagging the icon with its FileInfo lets the async thumbnail check that the row still
		// shows the same file.
		holder.ivFileIcon.setTag(fileInfo);

		// The checkbox is visible only for a plain file when the adapter's path is empty.
		if (fileInfo.isDirectory() || !Utils.isEmpty(this.path)) {
			holder.cbFileChoose.setVisibility(View.INVISIBLE);
		} else {
			holder.cbFileChoose.setVisibility(View.VISIBLE);
		}

		// 根据文件类型设定对应的图标
		if (fileInfo.isDirectory()) {
			holder.ivFileIcon.setImageResource(R.drawable.file);
		} else if (fileInfo.isPPTFile()) {
			holder.ivFileIcon.setImageResource(R.drawable.ppt);
		}else if(fileInfo.isWord()){
			holder.ivFileIcon.setImageResource(R.drawable.word);
		}else if(fileInfo.isExcel()){
			holder.ivFileIcon.setImageResource(R.drawable.excel);
		}else if(fileInfo.isMusic()){
			holder.ivFileIcon.setImageResource(R.drawable.music);
		}else if(fileInfo.isYY()){
			holder.ivFileIcon.setImageResource(R.drawable.yy);
		}else if(fileInfo.isYS()){
			holder.ivFileIcon.setImageResource(R.drawable.ys);
		}else if(fileInfo.isTXT()){
			holder.ivFileIcon.setImageResource(R.drawable.txt);
		}else if(fileInfo.isIMG()){
			// A final copy of the holder, so the anonymous executor can reach it.
			final  ViewHolder holderRef=holder;
			ProgressExecutor<String> setImg=new ProgressExecutor<String>(null) {
				
				@Override
				public String execute() throws Exception {
					// This step only returns the path; the decoding and rotation happen in
					// doResult.
					return fileInfo.getFilePath();
				}
				@Override
				public void doResult(String path) {
					// An identity comparison: if the view was reused for another FileInfo before
					// the result arrived, the stale image is discarded.
					if (holderRef.ivFileIcon.getTag() != fileInfo) {
						return;
					}
					// The rotation angle read from the picture is applied to the downscaled
					// bitmap, so the thumbnail keeps the picture's stored orientation.
					int degree = PictureUtils.readPictureDegree(path);
					Bitmap bitmap = PictureUtils.rotaingImageView(degree,PictureUtils.getSmallBitmap(path, 40, 104));
					holderRef.ivFileIcon.setImageBitmap(bitmap);
				}
			};
			
			setImg.start();
		}else if(fileInfo.isPDF()){
			holder.ivFileIcon.setImageResource(R.drawable.pdf);
		} else {
			holder.ivFileIcon.setImageResource(R.drawable.unknow);
		}

		// Both states are set explicitly because a recycled checkbox keeps whatever state it had
		// before.
		if (lvSelected.isSelected()) {
			holder.cbFileChoose.setChecked(true);
		} else {
			holder.cbFileChoose.setChecked(false); // 还原
		}

		return convertView;
	}

	/**
	 * Caches the three child views, found once per inflated row.
	 */
	static class ViewHolder {
		CheckBox cbFileChoose;
		ImageView ivFileIcon;
		TextView tvFileName;

		public ViewHolder(View convertView) {
			cbFileChoose = (CheckBox) convertView
					.findViewById(R.id.cbChooseFile);
			ivFileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
			tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
		}
	}

	/**
	 * 文件信息
	 * 
	 */
	static class FileInfo {
		/**
		 * Holds only DIRECTORY or FILE, chosen from the constructor's flag; finer types are worked
		 * out from the name on each call.
		 */
		private FileType fileType;
		private String fileName;
		private String filePath;

		public FileInfo(String filePath, String fileName,
				boolean isDirectory) {
			this.filePath = filePath;
			this.fileName = fileName;
			this.fileType = isDirectory == true ? FileType.DIRECTORY
					: FileType.FILE;
		}

		/**
		 * 判断是不是ppt 类型的文件
		 * 
		 * @return
		 */
		public boolean isPPTFile() {
			// Takes the text from the last dot, for example "notes.v2.pptx" gives ".pptx" and
			// matches. A name with no dot returns false, and a directory returns false even with a
			// matching suffix.
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && PPT_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * 判断是不是文件夹
		 * @return
		 */
		public boolean isDirectory() {
			return this.fileType == FileType.DIRECTORY;
		}
		/**
		 * 判断是否是txt文件
		 * @return
		 */
		public boolean isTXT(){
			// Same suffix test against the TXT list; "readme" with no dot gives false.
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && TXT_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * 判断是不是图片
		 * @return
		 */
		public boolean isIMG(){
			// Same suffix test against the IMG list; only this type triggers the thumbnail load in
			// getView.
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && IMG_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * 判断是不是word类型
		 * @return
		 */
		public boolean isWord(){
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && WORD_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * 判断是不是excel类型
		 * @return
		 */
		public boolean isExcel(){
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && EXCEL_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * 判断是不是音频
		 * @return
		 */
		public boolean isMusic(){
			// MUSIC_SUFFIX includes ".mp4", so such files get the music icon.
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && MUSIC_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * 判断是不是应用程序
		 * @return
		 */
		public boolean isYY(){
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && YY_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * 判断是不是压缩文件
		 * @return
		 */
		public boolean isYS(){
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && YS_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * 判断是不是pdf文件
		 * @return
		 */
		public boolean isPDF(){
			// Same suffix test against the PDF list; in getView this branch is reached only after
			// the IMG check fails.
			if (fileName.lastIndexOf(".") >= 0) { // 取下文件后缀名.
				String fileSuffix = fileName.substring(fileName
						.lastIndexOf("."));
				if (!isDirectory() && PDF_SUFFIX.contains(fileSuffix)) {
					return true;
				}
			}
			return false;
		}
		
		public String getFileName() {
			return fileName;
		}

		/**
		 * The type predicates read fileName on each call, so renaming can change the icon chosen
		 * on the next bind.
		 */
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public String toString() {
			return "FileInfo [fileType=" + fileType + ", fileName="
					+ fileName + ", filePath=" + filePath + "]";
		}

	}

	/**
	 * Only distinguishes folders from other entries; file kinds come from suffixes.
	 */
	enum FileType {
		FILE, DIRECTORY
	}

}
