/*
 * Lets the user pick files from external storage to send, or browse the folder of one given file,
 * depending on the path extra in the starting intent. With no path, it starts at the parent of the
 * storage root, walks folders on tap, toggles file selections into mListPath and returns that list
 * under file_chooser with RESULT_OK. In that mode, back moves up one folder until the start folder
 * is reached, then cancels. With a path, the name list and exit button are hidden, the given
 * file's folder is listed and tapping a file opens it in another app. updateFileItems rebuilds
 * listSelected and a new FileChooserAdapter each time a folder is shown, and item clicks index
 * that same list by position.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.openFiles;

import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileChooserActivity extends BaseActivity {

	private ListView lvFile;
	private Button mBackView, mBtnSend, mBtExit;
	private RelativeLayout rlMingdan;
	private FileChooserAdapter mAdatper;
	private String mSdcardRootPath;
	private String mLastFilePath;
	private List<String> mListPath;
	private String path;
	private List<ListViewSelected> listSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.filechooser_show);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mBackView = (Button) findViewById(R.id.btn_choosefile_back);
		mBtExit = (Button) findViewById(R.id.btn_choosefile_exit);
		mBtnSend = (Button) findViewById(R.id.btn_chooseFile_sendfile);
		lvFile = (ListView) findViewById(R.id.lvFileChooser);
		rlMingdan = (RelativeLayout) findViewById(R.id.mingdan);
	}

	private void initData() {
		// The starting intent must carry extras; the path value picks the mode used by every
		// handler below.
		path = this.getIntent().getExtras().getString("path");
		if (Utils.isEmpty(path)) {
			// mListPath exists only in browse mode, so view mode leaves it null and
			// updateFileItems checks for that.
			mListPath = new ArrayList<String>();
			String path = getSdcardPath();
			File f = new File(path);
			// For a storage path of /storage/emulated/0, the rewritten path is /storage/sdcard0
			// and the root kept here is /storage.
			mSdcardRootPath = f.getParent();
			updateFileItems(mSdcardRootPath);
		} else {
			rlMingdan.setVisibility(View.GONE);
			mBtExit.setVisibility(View.GONE);
			File file = new File(path);
			updateFileItems(file.getParentFile().getAbsolutePath());
		}
	}

	public final static String EMULATED = "storage/emulated/";
	public final static String SDCARD = "storage/sdcard";

	/**
	 * Caches the storage path for the process; getSdcardPath fills it on first use.
	 */
	private static String CD_S_SdcardPath = "";

	public static String getSdcardPath() {
		if (TextUtils.isEmpty(CD_S_SdcardPath)) {
			CD_S_SdcardPath = Environment.getExternalStorageDirectory().getPath();
		}
		CD_S_SdcardPath = checkAndReplaceEmulatedPath(CD_S_SdcardPath);
		return CD_S_SdcardPath;
	}

	public static String checkAndReplaceEmulatedPath(String strSrc) {
		// The pattern finds storage/emulated/ followed by one or two digits. When it is found,
		// every storage/emulated/ becomes storage/sdcard, so /storage/emulated/0 turns into
		// /storage/sdcard0; a path without it is returned unchanged.
		Pattern pattern = Pattern.compile("/?" + EMULATED + "\\d{1,2}");
		Matcher m = pattern.matcher(strSrc);
		if (m.find()) {
			strSrc = strSrc.replace(EMULATED, SDCARD);
		}
		return strSrc;

	}

	private void initListener() {
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Utils.isEmpty(path)) {
					backProcess();
				} else {
					FileChooserActivity.this.finish();
				}
			}
		});
		mBtExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				FileChooserActivity.this.finish();
			}
		});
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The cast holds because browse mode creates mListPath as an ArrayList.
				intent.putStringArrayListExtra("file_chooser", (ArrayList<String>) mListPath);
				setResult(Activity.RESULT_OK, intent);
				FileChooserActivity.this.finish();
			}
		});
		lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions match listSelected because the adapter is built from that list in
				// updateFileItems, after hidden files were dropped.
				FileChooserAdapter.FileInfo file = ((FileChooserAdapter) parent.getAdapter()).getItem(position).getFileInfo();
				if (Utils.isEmpty(path)) {
					if (file.isDirectory()) {
						updateFileItems(file.getFilePath());
					} else {
						String path = file.getFilePath();
						ListViewSelected item = listSelected.get(position);
						// A second tap on a file removes its path and clears its flag. The send
						// label then shows the count, for example 发送 (2) after two picks.
						if (item.isSelected()) {
							mListPath.remove(path);
							item.setSelected(false);
						} else {
							mListPath.add(path);
							item.setSelected(true);
						}
						mBtnSend.setText("发送" + " (" + mListPath.size() + ")");
						mBtnSend.setBackgroundColor(getResources().getColor(R.color.cus_bg_theme));
					}
					mAdatper.notifyDataSetChanged();
				} else {
					openFile(file.getFilePath());
				}

			}
		});
	}

	protected void openFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			String path = filePath;
			// The name is the text after the last slash, for example report.pdf from
			// /sdcard/report.pdf.
			String fileName = path.substring(path.trim().lastIndexOf("/") + 1);
			// The test is contains, not endsWith, so a name such as a.zip.txt also takes this
			// branch.
			if (fileName.contains(".zip") || fileName.contains(".rar")) {
				Intent intent = new Intent();
				intent.setClassName("com.rarlab.rar", "com.rarlab.rar.MainActivity");
				File f = new File(path);
				Uri data = Uri.fromFile(f);
				intent.setData(data);
				// Tries the RAR app first, then a store search. If neither can start, a toast
				// says so.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						Uri uri = Uri.parse("market://search?q=rar");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} catch (ActivityNotFoundException e1) {
						Toast.makeText(getBaseContext(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Intent intent = openFileWay(fileName, file);
				// no intent for unknown file types
				if (intent != null) {
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getBaseContext(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private Intent openFileWay(String fileName, File file) {
		Intent intent = null;
		// Matching runs on the lower-cased name, so PHOTO.JPG is handled as an image.
		String s = fileName.toLowerCase();
		if (s.endsWith(".ppt") || s.endsWith(".pptx")) {
			intent = openFiles.getPPTFileIntent(file);
		} else if (s.endsWith(".doc") || s.endsWith(".docx")) {
			intent = openFiles.getWordFileIntent(file);
		} else if (s.endsWith(".xls") || s.endsWith(".xlsx")) {
			intent = openFiles.getExcelFileIntent(file);
		} else if (s.endsWith(".txt")) {
			intent = openFiles.getTextFileIntent(file);
		} else if (s.endsWith(".apk")) {
			intent = openFiles.getApkFileIntent(file);
		} else if (s.endsWith(".pdf")) {
			intent = openFiles.getPdfFileIntent(file);
		} else if (s.endsWith(".mp3") || s.endsWith(".amr")) {
			intent = openFiles.getAudioFileIntent(file);
		} else if (s.endsWith(".mp4") || s.endsWith(".avi") || s.endsWith(".rmvb") || s.endsWith(".rm")) {
			intent = openFiles.getVideoFileIntent(file);
		} else if (s.endsWith(".jpg") || s.endsWith(".jpeg") || s.endsWith(".png") || s.endsWith(".gif")) {
			intent = openFiles.getImageFileIntent(file);

		}
		return intent;
	}

	private void updateFileItems(String filePath) {
		// The folder is recorded before scanning, so backProcess moves up from it even when the
		// listing fails.
		mLastFilePath = filePath;

		if (listSelected == null) {
			listSelected = new ArrayList<ListViewSelected>();
		}
		if (!listSelected.isEmpty()) {
			listSelected.clear();
		}

		File[] files = folderScan(filePath);
		// listFiles gives null when the path is not a readable folder; in that case the current
		// adapter is only told to refresh.
		if (files == null) {
			if (mAdatper != null)
				mAdatper.notifyDataSetChanged();
			return;
		}

		for (int i = 0; i < files.length; i++) {

			ListViewSelected item = new ListViewSelected();
			// Hidden entries are skipped, so listSelected positions can differ from indexes in
			// files.
			if (files[i].isHidden()) {
				continue;
			}

			String fileAbsolutePath = files[i].getAbsolutePath();
			String fileName = files[i].getName();
			boolean isDirectory = false;
			if (files[i].isDirectory()) {
				isDirectory = true;
			}

			FileChooserAdapter.FileInfo fileInfo = new FileChooserAdapter.FileInfo(fileAbsolutePath, fileName, isDirectory);

			item.setFileInfo(fileInfo);
			// A file picked earlier is shown selected again after moving away and back, because
			// the flag is rebuilt from mListPath.
			item.setSelected(mListPath != null && mListPath.contains(fileAbsolutePath));

			listSelected.add(item);
		}
		// A fresh adapter is built for each folder and given the mode's path value.
		mAdatper = new FileChooserAdapter(this, listSelected, path);
		lvFile.setAdapter(mAdatper);
		if (mAdatper != null)
			mAdatper.notifyDataSetChanged();
	}

	private File[] folderScan(String path) {
		File file = new File(path);
		return file.listFiles();
	}

	public void backProcess() {
		// Stops at the start folder by string comparison: from /storage/sdcard0, back goes to
		// /storage, and the next back cancels and finishes.
		if (!mLastFilePath.equals(mSdcardRootPath)) {
			File thisFile = new File(mLastFilePath);
			String parentFilePath = thisFile.getParent();
			updateFileItems(parentFilePath);
		} else {
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Consumes the back key so default handling does not finish the activity. In browse
			// mode backProcess decides; otherwise the screen closes.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (Utils.isEmpty(path)) {
					backProcess();
				} else {
					this.finish();
				}
				ret = true;
			}
		}
		// Keys other than back go to the default handling.
		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
