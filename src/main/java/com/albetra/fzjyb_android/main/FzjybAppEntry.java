/*
 * Startup screen that shows an advertisement image, then hands over to the guide pages or the main
 * screen. getAutoLogin sets up log4j and checks the cache folder. If the folder has the stored
 * image and its start and end times, it shows that image and sets a timer to leave. A background
 * thread still fetches the ad JSON and may download a newer image. Without a usable cache, readGg
 * downloads first and reports back. Worker threads talk to the UI through myHandler codes 0 (show
 * image), 1 (leave now) and 2 (start a five-second limit). The image file name and its time window
 * are kept in FzjybApplication's preferences. Leaving always goes through skip().
 */
package com.albetra.fzjyb_android.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.utils.JsonTools;
import com.albetra.fzjyb_android.main.utils.MyUtils;
import com.dortavo.yxx.android.login.AppEntry;
import com.dortavo.yxx.android.utils.DateUtils;
import com.dortavo.yxx.android.utils.HttpDownloader;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import eb.android.AndroidUtils;
import eb.android.utils.PictureUtils;
import eb.client.ClientLoginUser;
import eb.io.IOUtils;
import eb.pub.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;

public class FzjybAppEntry extends AppEntry {
	public static final String DATETYPE = "yyyy-MM-dd HH:mm:ss";
	private FzjybApplication fzjy;
	/**
	 * Preference key in the "FirstLogin" file: true, or absent, means the guide pages have not
	 * been shown yet.
	 */
	public static final String key = "firstLogin";
	private SharedPreferences preferences;// 存储第一次登陆
	private SharedPreferences.Editor editor;// 编辑存储第一次登陆的标记
	private ImageView ivGg;
	/**
	 * Folder that holds the downloaded ad image, saved under the last segment of its URL, which is
	 * also stored through putShareGg.
	 */
	String subForder = PictureUtils.SAVE_PIC_PATH + File.separator + "temp"
			+ File.separator + "imageloader/Cache";
	/**
	 * Set on the main thread before any worker starts. The worker and myHandler read it to decide
	 * whether they still need to schedule leaving.
	 */
	private boolean isCached = false;
	/**
	 * 启动页面广告图片的时间限制
	 */
	private static final int TIME_LIMIT = 5000;

	@Override
	public void getAutoLogin() {
		try {
			// A failing log4j setup is only logged, so startup goes on without the file log.
			LogConfigurator con = new LogConfigurator();
			con.setFileName(ClientLoginUser.getCurDir() + File.separator
					+ "eb.log");
			con.setRootLevel(Level.INFO);
			con.configure();
		} catch (Throwable e) {
			Log.e("log4j", "configue", e);
		}
		setContentView(R.layout.auto_logins);
		fzjy = (FzjybApplication) getApplication();
		fzjy.addActivity(this);
		ivGg = (ImageView) findViewById(R.id.iv_auto_gg);
		String fileName = fzjy.getShareGg();
		String startTime = fzjy.getShareStartSj();
		String endTime = fzjy.getShareEndSj();
		File file = new File(subForder + File.separator);
		// No folder means nothing is cached. The stored name is cleared and readGg downloads the
		// image and decides when to leave.
		if (!file.exists()) {
			fzjy.putShareGg("");
			file.mkdirs();
			readGg();
		} else {
			// isCached records that the cached image exists. The background refresh below then only
			// updates the cache and posts no message, since the timer set here already leads to
			// skip().
			if (new File(subForder + File.separator + fileName).exists()) {
				isCached = true;
				try {
					// Without both times the cached image cannot be dated, so it is fetched again
					// through readGg.
					if (!Utils.isEmpty(startTime) && !Utils.isEmpty(endTime)) {
						Date endTimes = DateUtils.stringToDate(endTime);
						Date starttimes = DateUtils.stringToDate(startTime);
						Date now = new Date();
						TimerTask task = new SynchroTimerTask();
						Timer timer = new Timer();
						// Both comparisons are strict, so a current time equal to the start or end
						// counts as outside. Inside the window the image shows for 3000 ms.
						// Outside it, the default background shows and the screen leaves at once
						// (delay 0).
						if (now.after(starttimes) && now.before(endTimes)) {
							Bitmap bitmap = BitmapFactory
									.decodeFile(subForder + File.separator
											+ fileName);
							ivGg.setImageBitmap(bitmap);
							timer.schedule(task, 3000);
						} else {
							ivGg.setImageDrawable(getResources().getDrawable(
									R.drawable.auto_login_bj));
							timer.schedule(task, 0);
						}
					} else
						readGg();
				} catch (ParseException e) {
					e.printStackTrace();
					skip();
				}
			} else
				isCached = false;
			// Offline without a cached image the screen leaves at once. Offline with one, leaving
			// depends on the timer or readGg set above.
			if (!AndroidUtils.isNetworkConnect(this)) {
				if (!isCached)
					skip();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = new Message();
							String json = MyUtils.loadJson();
							String endtime = JsonTools.getString("endtime",
									json);
							String starttime = JsonTools.getString("starttime",
									json);
							String url = JsonTools.getString("url", json);
							fzjy.putShareSj(starttime, endtime);
							// The file name is the text after the last '/', e.g.
							// ".../ad/banner.jpg" gives "banner.jpg".
							String[] parts = url.split("/");
							String fileName = parts[parts.length - 1];
							String cachedFileName = fzjy.getShareGg();
							Bitmap bitmap = null;
							// A download happens only when the server names a different file than
							// the stored one, or nothing is cached.
							if (!TextUtils.equals(fileName, cachedFileName)
									|| !isCached) {
								fzjy.putShareGg(fileName);
								// Older .jpg images are removed before the new download, so the
								// folder keeps one ad image.
								deleteDir();
								try {
									bitmap = getImageURI(fileName, url);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								// With a cached image, leaving is already timed above, so only the
								// uncached case reports to myHandler.
								if (!isCached) {
									Date endTimes = DateUtils
											.stringToDate(endtime);
									Date starttimes = DateUtils
											.stringToDate(starttime);
									Date now = new Date();
									if (now.after(starttimes)
											&& now.before(endTimes)) {
										msg.what = 0;
										msg.obj = bitmap;
									} else {
										msg.what = 1;
									}
									myHandler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							skip();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, not the main thread.
	 */
	class SynchroTimerTask extends TimerTask {
		@Override
		public void run() {
			skip();
		}
	}

	/**
	 * Used when there is no usable cache. It stores the new name and times before downloading,
	 * always downloads, and always posts code 0 or 1 unless an exception leads to skip(). After a
	 * failed download the bitmap is null.
	 */
	private void readGg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					String json = MyUtils.loadJson();
					String url = JsonTools.getString("url", json);
					String[] parts = url.split("/");
					String fileName = parts[parts.length - 1];
					fzjy.putShareGg(fileName);
					String endtime = JsonTools.getString("endtime", json);
					String starttime = JsonTools.getString("starttime", json);
					fzjy.putShareSj(starttime, endtime);
					Bitmap bitmap = null;
					try {
						bitmap = getImageURI(fileName, url);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Date endTimes = DateUtils.stringToDate(endtime);
					Date starttimes = DateUtils.stringToDate(starttime);
					Date now = new Date();
					if (now.after(starttimes) && now.before(endTimes)) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					// The bitmap is attached for both codes, but myHandler only uses it for code
					// 0.
					msg.obj = bitmap;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					skip();
				}
			}
		}).start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can change ivGg safely from worker results.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			switch (msg.what) {
			case 0:
				ivGg.setImageBitmap(bitmap);
				// readGg can post code 0 while isCached is true. Then no 3-second timer is set
				// here, and the timer from code 2 decides when to leave.
				if (!isCached) {
					TimerTask task = new SynchroTimerTask();
					Timer timer = new Timer();
					timer.schedule(task, 3000);
				}
				break;
			case 1:
				skip();
				break;
			case 2:
				// Code 2 comes from getImageURI when a download starts, so the screen leaves
				// TIME_LIMIT ms later whether or not the image arrives.
				TimerTask task = new SynchroTimerTask();
				Timer timer = new Timer();
				timer.schedule(task, FzjybAppEntry.TIME_LIMIT);
				break;
			default:
				skip();
				break;
			}
		};
	};
	@Override
	protected void initData() {
	}

	/**
	 * Synchronized because timer threads, worker threads and the main thread all call it. On the
	 * first launch the key is absent, so it is stored as true, the guide opens and the flag is set
	 * to false. Later launches open MainActivity with type 888.
	 */
	private synchronized void skip() {
		if (isFinishing()) return; // a later timer or error path finds the screen already left
		preferences = getSharedPreferences("FirstLogin", MODE_PRIVATE);
		editor = preferences.edit();
		if (!preferences.contains(key)) {
			editor.putBoolean(key, true);
			editor.commit();
		}
		if (preferences.getBoolean(key, true)) {
			Intent intent = new Intent(this, FzjybInitAppActivity.class);
			startActivity(intent);
			editor.putBoolean(key, false);
			editor.commit();
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("type", 888);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Downloads url into subForder/fileName and decodes the saved file. Any error here is caught:
	 * it calls skip() and returns null instead of throwing, so the callers' own catch blocks
	 * around this call do not see these errors.
	 */
	public Bitmap getImageURI(String fileName, String url) throws Exception {
		URL myFileURL;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			myFileURL = new URL(url);
			conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时间为6秒
			conn.setConnectTimeout(6 * 1000);
			// 得到输入流
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// 发送超时限定信息
			Message msg = new Message();
			// Posted after the connection is set up and before the stream is read, so the
			// five-second limit counts from the start of the transfer.
			msg.what = 2;
			myHandler.sendMessage(msg);
			is = conn.getInputStream();
			IOUtils.saveToFile(subForder + File.separator + fileName,
					HttpDownloader.input2byte(is));
			bitmap = BitmapFactory.decodeFile(subForder + File.separator
					+ fileName);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			skip();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}

	/**
	 * Only entries whose path ends in ".jpg" are deleted; other files in the folder stay.
	 */
	private void deleteDir() {
		File file = new File(subForder);
		File[] files = file.listFiles();
		if (files == null) return; // no folder (yet): nothing to clear
		File tmp;
		for (int i = 0; i < files.length; i++) {
			tmp = files[i];
			if (tmp.toString().endsWith(".jpg"))
				tmp.delete();
		}
	}
}
