/*
 * Shows a resource detail page in a WebView and lets that page start and stop an embedded video
 * player through a JavaScript bridge registered as "nativeMethod". onCreate records the screen
 * size and starts reading the script to inject. Each onResume rebuilds the views, reads the page
 * and file URLs from the intent extras, loads the page, and registers a receiver that hides the
 * loading spinner once the player reports it is prepared. After a page finishes loading without
 * error the script is injected, and page calls to showSrc or showVideoCanClose open the player.
 * The bottom buttons download or open the attached file, share the page, or email its link.
 */
package com.albetra.fzjyb_android.main.ziyuan;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.share.ShareUntils;
import com.albetra.fzjyb_android.main.share.WeiboShareActivity;
import com.albetra.fzjyb_android.main.zixun.ShareEntity;
import com.dortavo.yxx.android.main.BaseTopActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.HttpDownloader;
import com.dortavo.yxx.android.utils.openFiles;
import com.dortavo.yxx.android.view.DrawableCenterButton;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class ZiyuanDetailActivity extends BaseTopActivity implements
MediaController.onClickIsFullScreenListener, TracksFragment.ITrackHolder{

	private WebView webViewZy;

	private AndroidMediaController mMediaController;
	private IjkVideoView mVideoView;

	private ImageView ivProgress;

	private LinearLayout llBottom;
	/**
	 * Page address from the "url" extra. Its last path segment before ".jhtml" becomes contentId,
	 * and its scheme and authority decide which links stay inside the WebView.
	 */
	private String url;
	/**
	 * Download address from the "fileurl" extra; its last path segment names the local copy.
	 */
	private String fileurl;

	/**
	 * Local target of the download; whether this file exists decides if the download button opens
	 * the file or downloads it.
	 */
	private String filepath;
	private String fileName;
	private String fileTitle;
	// 设置分享内容
	private PopupWindow popupWindow;
	private View parent;
	private ShareEntity shareEntity = null;
	private String contentId;
	/**
	 * Filled once in onCreate; setOnClickIsFullScreen uses element 1 as the width and element 0 as
	 * the height of the landscape video frame.
	 */
	private int[] dmWandH;
	/**
	 * These three hold the portrait geometry of the video frame, captured just before switching to
	 * landscape and reused to restore it.
	 */
	private int videoWhidth;
	private int videoHeight;
	private int marginsTop;
	/**
	 * Records the last visibility that showVideoCanClose or closeVideo set on the second video
	 * frame.
	 */
	private int framelayoutVideo2Visible;

	/**
	 * Set by onReceivedError and cleared by onPageStarted; onPageFinished shows the page and
	 * injects the script only while it is false.
	 */
	private boolean isFailure = false;// 是否加载失败标志

	private ImageButton ibtnLoadFailure;// 加载失败后显示的图片
	private Button btnBack;
	private DrawableCenterButton btnFx;
	private DrawableCenterButton btnXz;
	private DrawableCenterButton btnZfyj;
	private ProgressBar pbDownload;

	private FrameLayout framelayoutVideo;
	private FrameLayout framelayoutVideo2;

	/**
	 * Container in which MyChromeClient swaps the WebView for a page's fullscreen custom view.
	 */
	private FrameLayout rlLayout = null;
	private WebChromeClient chromeClient = null;
	/**
	 * Non-null while a custom view is shown; the back paths then hide that view instead of leaving
	 * the screen.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	/**
	 * Created in getContent; share item clicks do nothing until it exists.
	 */
	private ShareUntils shareutils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ziyuan_detail_activity);

		// 屏幕宽度和高度
		dmWandH = AppMethod.getWidthandHeight(this);

		// Reads the script early so onPageFinished can inject it at once; false because no page is
		// loaded yet to run it in.
		loadJs(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Views, data, page and share popup are rebuilt on every resume, so returning to this
		// screen loads the page again.
		initView();
		initData();
		loadWebView();

		// 分享显示框和点击事件
		popupWindow = ShareUntils.initPopGridview(this,new ItemClickListener());
		initListener();

		//播放广播
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
        receiver = new ijkPlayerBroadcastReceiver();
		IntentFilter filter =new IntentFilter();
		filter.addAction("ijkvideo.prepared");	
		registerReceiver(receiver, filter);	
	}

	@Override
	protected void onPause() {
		webViewZy.reload();
		// 销毁播放器
		if (mVideoView != null) {
			try {
				framelayoutVideo.setVisibility(View.GONE);
				framelayoutVideo2.setVisibility(View.GONE);
				mVideoView.stopPlayback();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();
				IjkMediaPlayer.native_profileEnd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The receiver may already be null or unregistered here; catching Throwable keeps onStop
		// from failing in that case, and the null lets onResume start fresh.
		try {
			unregisterReceiver(receiver);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		receiver = null;

	}

	/**
	 * android net 的缓存，当WebView被初始化后，就会使用到它。 如果你想正确的控制缓存数据，它是需要做一些设置
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled", "JavascriptInterface"})
	private void initView() {
		ivProgress = (ImageView)findViewById(R.id.iv_progress);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		rlLayout = (FrameLayout) findViewById(R.id.rl_ziyuan);
		ibtnLoadFailure = (ImageButton) findViewById(R.id.ibtn_load_failure_ziyuandetail);
		webViewZy = (WebView) findViewById(R.id.webview_ziyuan);
		WebSettings webSettings = webViewZy.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setSaveFormData(true);
		// The bridge name "nativeMethod" is what the page's scripts call, and the close button
		// below reaches closeVideo through it too.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webViewZy.addJavascriptInterface(this, "nativeMethod");

		// LOAD_NO_CACHE makes each load fetch the page from the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置适应
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 隐藏滚动条
		webViewZy.setHorizontalScrollBarEnabled(false);
		webViewZy.setVerticalScrollBarEnabled(false);
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " Rong/2.0");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		parent = findViewById(R.id.rl_zy_main);
		btnFx = (DrawableCenterButton) findViewById(R.id.shareBtn);
		btnXz = (DrawableCenterButton) findViewById(R.id.downrcBtn);
		btnZfyj = (DrawableCenterButton) findViewById(R.id.sendrcBtn);
		pbDownload = (ProgressBar) findViewById(R.id.pb_download);
		((TextView) findViewById(R.id.tv_top_title)).setText("资源");
		llBottom = (LinearLayout)findViewById(R.id.ll_btns);

		// 视频播放控件
        framelayoutVideo = (FrameLayout) findViewById(R.id.framelayout_video);
        // Both video frames start hidden; showVideoCanClose makes them visible.
        framelayoutVideo.setVisibility(View.GONE);
        framelayoutVideo2 = (FrameLayout) findViewById(R.id.framelayout_video2);
        framelayoutVideo2.setVisibility(View.GONE);

        findViewById(R.id.closeVideo).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// In landscape the close button first returns to portrait through
				// setOnClickIsFullScreen; it then runs a javascript: URL so the call goes through
				// the page's bridge and ends in closeVideo.
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
					setOnClickIsFullScreen();
				}
        		webViewZy.loadUrl("javascript:"+ "window.nativeMethod.closeVideo()");
			}        	
        });
	}

	private void initData() {

		Bundle bundle = this.getIntent().getExtras();
		// Requires the "url" and "fileurl" extras. For example, ".../content/123.jhtml" gives
		// contentId "123"; a URL without ".jhtml" gives an end index of -1 and substring throws.
		url = bundle.getString("url");
		int begin = url.lastIndexOf("/")+1;
		int end = url.lastIndexOf(".jhtml");
		contentId = url.substring(begin,end);


		fileurl = bundle.getString("fileurl");
		// For ".../files/a.pdf" fileName is "a.pdf"; a URL with no slash gives begin 0 and the
		// whole string.
		begin = fileurl.lastIndexOf("/")+1;
		fileName = fileurl.substring(begin,fileurl.length());
		fileTitle = bundle.getString("filetitle");

		try {
			// The file is kept in the user's temp folder; if it is already there, the download
			// button is relabelled to open it.
			filepath = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "资源试卷")+ "/" + fileName;

			File f = new File(filepath);
			if (f.exists()) {
				btnXz.setText("打开资源");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {

		// The WebView is hidden only during landscape fullscreen video, so back first leaves
		// fullscreen. Otherwise it stops the player, then either leaves the screen or hides the
		// custom view.
		if (mVideoView != null && webViewZy.getVisibility() == View.GONE) {
			setOnClickIsFullScreen();
		} else {
			if (mVideoView != null){
				try {
					framelayoutVideo.setVisibility(View.GONE);
					framelayoutVideo2.setVisibility(View.GONE);
					mVideoView.stopPlayback();
					mVideoView.release(true);
					mVideoView.stopBackgroundPlay();

					IjkMediaPlayer.native_profileEnd();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (myView == null) {
				webViewZy.onPause();
				super.onBackPressed();
			} else {
				chromeClient.onHideCustomView();
			}
		}

	}

	private void loadWebView() {
		webViewZy.loadUrl(url);
		webViewZy.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links whose scheme or authority differs from the page's open in an external
				// viewer; same-site links load in this WebView. Both cases return true, so the
				// WebView never handles navigation itself.
				if (!isOwnSite(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				webViewZy.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only after a successful load does it hide the failure image and show the page.
				// The script is injected right away if it has been read, or else read now and
				// injected when the read finishes.
				if (!isFailure) {
					ibtnLoadFailure.setVisibility(View.GONE);
					webViewZy.setVisibility(View.VISIBLE);
                    if (loadJsStr != null && loadJsStr.length() > 0) {
                        webViewZy.loadUrl("javascript:" + loadJsStr);
                        System.out.println("onpagefinish insert js:" + loadJsStr);
                    } else {
						loadJs(true);
                    }
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load clears the failure flag, so a retry after an error can show the
				// page.
				isFailure = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 断网或者网络连接超时
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				webViewZy.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "加载失败", Toast.LENGTH_SHORT)
					.show();
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadWebView();
					}
				});
			}
		});
	}

	/** Whether link lies on the site this screen was opened on (same scheme, host and port). */
	private boolean isOwnSite(String link) {
		Uri to = Uri.parse(link), home = Uri.parse(url);
		return TextUtils.equals(to.getScheme(), home.getScheme()) && TextUtils.equals(to.getAuthority(), home.getAuthority());
	}

	private void initListener() {


		// The top back button stops the player and steps the WebView back, then finishes unless a
		// custom view is showing, in which case it hides that view.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mVideoView != null){
					try {
						framelayoutVideo.setVisibility(View.GONE);
						framelayoutVideo2.setVisibility(View.GONE);
						mVideoView.stopPlayback();
						mVideoView.release(true);
						mVideoView.stopBackgroundPlay();

						IjkMediaPlayer.native_profileEnd();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				webViewZy.goBack();
				if (myView == null) {
					finish();
				} else {
					chromeClient.onHideCustomView();
				}
			}
		});

		btnXz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				File f = new File(filepath);
				Intent intent = null;
				// An existing file is opened with an intent chosen by its extension, for example
				// "a.pptx" gets the presentation intent. An extension matching none of the cases
				// falls back to a chooser; filepath ends with fileName, so both checks test the
				// same suffix.
				if (f.exists()) {

					if (filepath.endsWith(".ppt")
						|| fileName.endsWith(".pptx")) {
						intent = openFiles.getPPTFileIntent(
							ZiyuanDetailActivity.this, f);
					} else if (filepath.endsWith(".doc")
						|| fileName.endsWith(".docx")) {

						intent = openFiles.getWordFileIntent(
							ZiyuanDetailActivity.this, f, 0);

					} else if (filepath.endsWith(".xls")
						|| fileName.endsWith(".xlsx")) {
						intent = openFiles.getExcelFileIntent(
							ZiyuanDetailActivity.this, f, 1);
					} else if (fileName.endsWith(".pdf")) {
						intent = openFiles.getPdfFileIntent(
							ZiyuanDetailActivity.this, f);
					} else {
						intent = openFiles.showFileChooser(f);
					}
					try {
						// Playback is stopped before the viewer starts. If no installed app can
						// take the intent, a toast is shown instead.
						if (mVideoView != null){
							try {
								framelayoutVideo.setVisibility(View.GONE);
								framelayoutVideo2.setVisibility(View.GONE);
								mVideoView.stopPlayback();
								mVideoView.release(true);
								mVideoView.stopBackgroundPlay();

								IjkMediaPlayer.native_profileEnd();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getBaseContext(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
					}
				} else {
					// A missing file starts a background download with a progress bar;
					// onPostExecute hides it and reports the result.
					pbDownload.setVisibility(View.VISIBLE);
					downloadPdf download = new downloadPdf();
					download.execute();
				}
			}
		});

		// The email button is hidden, but its listener is still attached.
		btnZfyj.setVisibility(View.GONE);
		btnZfyj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mVideoView != null){
					try {
						framelayoutVideo.setVisibility(View.GONE);
						framelayoutVideo2.setVisibility(View.GONE);
						mVideoView.stopPlayback();
						mVideoView.release(true);
						mVideoView.stopBackgroundPlay();

						IjkMediaPlayer.native_profileEnd();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent intent;
				// Without a logged-in user this opens the login screen. Otherwise it opens an
				// email draft with the file title and download address, and the result comes back
				// under EMAIL.
				if (LoginUser.user == null) {
					intent = new Intent();
					intent.setClass(getBaseContext(),
						FzLogin.class);
					startActivity(intent);
				} else {
					intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:xxx@qq.com"));
					intent.putExtra(Intent.EXTRA_SUBJECT, fileTitle);
					intent.putExtra(Intent.EXTRA_TEXT, "试卷下载地址："
						+ fileurl);
					ZiyuanDetailActivity.this
						.startActivityForResult(intent, EMAIL);
				}
			}
		});

		// 设置分享
		btnFx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The share entity is built on the first share click only; later clicks reuse it
				// and just show the popup.
				if (shareEntity == null) {
					getContent(contentId);
				}
				openPopWindow();
			}

		});
	}

	/**
	 * Request code under which the email intent's result returns to onActivityResult.
	 */
	public static final int EMAIL = 10;
	public static final int FILE_SELECT_CODE = 11;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (requestCode == EMAIL) {
				// RESULT_OK gives the success toast, and any other result code, cancel included,
				// gives the failure toast.
				if (resultCode == RESULT_OK) {
					Toast.makeText(getBaseContext(), "邮件发送成功", Toast.LENGTH_SHORT)
						.show();
				} else {
					Toast.makeText(getBaseContext(), "邮件发送失败", Toast.LENGTH_SHORT)
						.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives the player's "ijkvideo.prepared" broadcast and stops the spinner that initVideo
	 * started.
	 */
	private class ijkPlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			if ("ijkvideo.prepared".equals(action)) {
				if (ivProgress != null){
					ivProgress.clearAnimation();
					ivProgress.setVisibility(View.GONE);
				}
			}
		}
	}

	/*
	 * 下载资源文件
	 */
	class downloadPdf extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			int flag = 0;
			try {
				HttpDownloader download = new HttpDownloader();
				// The result code comes from HttpDownloader.downfile, and any exception becomes
				// -1.
				flag = download.downfile(fileurl, filepath, "");

			} catch (Exception e) {
				e.printStackTrace();
				flag = -1;
			}
			return flag;

		}

		@Override
		protected void onPostExecute(Integer t) {
			pbDownload.setVisibility(View.GONE);
			// Code 0 means downloaded, and only then is the button relabelled. Code 1 means the
			// file was already there, and any other value means failure.
			if (t == 0) {
				Toast.makeText(getBaseContext(), "下载成功", Toast.LENGTH_SHORT)
					.show();
				btnXz.setText("打开试卷");
			} else if (t == 1) {
				Toast.makeText(getBaseContext(), "已经下载过", Toast.LENGTH_SHORT)
					.show();
			} else {
				Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The popup is created in onResume, so this is valid only after the first resume.
	 */
	public void openPopWindow() {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	// 分享按钮响应事件
	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 to 4 map to share targets, and position 4 opens a separate share screen
			// carrying the entity. Clicks before shareutils exists do nothing and leave the popup
			// open.
			if (shareutils != null) {
				if (position == 0) {
					shareutils.shareToQQ(position);
				} else if (position == 1) {
					shareutils.shareToQzone(position);
				} else if (position == 2) {
					shareutils.wechatShare(0);
				} else if (position == 3) {
					shareutils.wechatShare(1);
				} else if (position == 4) {
					Intent i = new Intent(ZiyuanDetailActivity.this,
							WeiboShareActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("shareEntity", shareEntity);
					i.putExtras(b);
					startActivity(i);
				}
				// After a share starts, playback is stopped and the popup is closed.
				if (mVideoView != null){
					try {
						framelayoutVideo.setVisibility(View.GONE);
						framelayoutVideo2.setVisibility(View.GONE);
						mVideoView.stopPlayback();
						mVideoView.release(true);
						mVideoView.stopBackgroundPlay();

						IjkMediaPlayer.native_profileEnd();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

			}
		}
	}

	public void getContent(String id) {
		shareEntity = new ShareEntity();
		shareEntity.setType_img(com.albetra.fzjyb_android.main.utils.MyUtils.getURL() + "yxxcms/r/cms/app_logo.png"); // 分享图取自设置文件 html.url 的站点
		shareEntity.setContent_id(id);
		shareEntity.setTitle(fileTitle);
		String separator = url.indexOf("?") == -1 ? "?" : "&";
		String shareUrl = url + separator + "appid='fzjy'";
		shareEntity.setUrl(shareUrl);
		shareEntity.setShort_title(fileTitle);
		// The share helper is built only after every entity field is set, since it receives the
		// finished entity.
		shareutils = new ShareUntils(this, shareEntity);
	}

	/**
	 * Swaps the WebView out for a page's fullscreen custom view and back again, and logs page
	 * console output.
	 */
	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// 已有全屏视图时直接结束本次请求
			if (myView != null) {
				// A second request while a custom view is shown is turned down at once by
				// reporting it hidden.
				callback.onCustomViewHidden();
				return;
			}

			rlLayout.removeView(webViewZy);
			rlLayout.addView(view);
			myView = view;
			myCallBack = callback;

		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {
				rlLayout.removeView(myView);
				myView = null;
				rlLayout.addView(webViewZy);
				// The callback stored at show time is told the view is gone only after the WebView
				// is back in the layout.
				myCallBack.onCustomViewHidden();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d("ZR", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
			return super.onConsoleMessage(consoleMessage);
		}
	}

	@JavascriptInterface
	public void showSrc(final String videoPath) {
		String[] strs = url.split("/");

		if (videoPath != null && videoPath.length() > 0) {
			showVideoCanClose(videoPath.startsWith("http") || videoPath.startsWith("https") ? videoPath : strs[0] + "//" + strs[2] + "/" + videoPath, true);
		}
	}

	@JavascriptInterface
	public void showVideoCanClose(final String videoUrl, final boolean isZhibo) {
		// Bridge calls arrive on a WebView background thread, so the view work sits in doResult of
		// an executor whose execute step does nothing. It is the same pattern loadJs uses to reach
		// the WebView after background work.
		new ProgressExecutor<Void>(null, 0) {
			@Override
			public Void execute() throws Exception {
				return null;
			}

			@Override
			public void doResult(Void t) {
				framelayoutVideo.setVisibility(View.VISIBLE);
           		framelayoutVideo2.setVisibility(View.VISIBLE);
            	framelayoutVideo2Visible = View.VISIBLE;
            	// initVideo builds a new controller and player binding for this URL each time, and
            	// isZhibo is passed to the view after that setup.
            	initVideo(videoUrl, true);
            	mVideoView.isZhibo(isZhibo);
			}
		}.start();
	}

    @JavascriptInterface
    public void closeVideo() {
		// Does nothing if the player was never created; otherwise it runs the same teardown as
		// onPause and records the frame as gone.
		if (mVideoView != null) {
			new ProgressExecutor<Void>(null, 0) {
				@Override
				public Void execute() throws Exception {
					return null;
				}

				@Override
				public void doResult(Void t) {
					try {
						framelayoutVideo.setVisibility(View.GONE);
						framelayoutVideo2.setVisibility(View.GONE);
						framelayoutVideo2Visible = View.GONE;
						mVideoView.stopPlayback();
						mVideoView.release(true);
						mVideoView.stopBackgroundPlay();
						IjkMediaPlayer.native_profileEnd();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
        }
    }

    @Override
    public void initVideo(String url, boolean isStart) {

        String mVideoPath = url;
        Uri mVideoUri = null;

        // If the activity was started with ACTION_VIEW, the intent's data string replaces the
        // given url. With ACTION_SEND the stream extra is used, and below ICE_CREAM_SANDWICH any
        // scheme except android resource finishes the activity.
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        finish();
                        return;
                    }
                    if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        finish();
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
            }
        }

        // A non-empty path is saved to the recent media list.
        if (!TextUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        mMediaController = new AndroidMediaController(this, true);
        mMediaController.setClickIsFullScreenListener(this);

        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);

        // A path is preferred over a URI, and with neither the activity finishes.
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        } else if (mVideoUri != null) {
            mVideoView.setVideoURI(mVideoUri);
        } else {
            finish();
            return;
        }

        if (isStart) {
            mVideoView.start();
        }

        // The spinner keeps turning until the prepared broadcast reaches the receiver.
        if (ivProgress != null) {
			ivProgress.setVisibility(View.VISIBLE);
			RotateAnimation refreshingAnimation = (RotateAnimation) AnimationUtils
					.loadAnimation(this, R.anim.rotating);
			ivProgress.startAnimation(refreshingAnimation);
		}
    }

    @SuppressLint("NewApi")
	@Override
    public void setOnClickIsFullScreen() {
		// Going from portrait to landscape first saves the frame's size and top offset, then hides
		// the page and bottom bar and sets the fullscreen flag. With dmWandH = {720, 1280} the
		// frame becomes 1280 wide and 720 high.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
			 videoWhidth = framelayoutVideo.getWidth();
			 videoHeight = framelayoutVideo.getHeight();
			 marginsTop = (int) framelayoutVideo.getY();
			
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webViewZy.setVisibility(View.GONE);
			
			getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);

			 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dmWandH[1], dmWandH[0]);
			 framelayoutVideo.setLayoutParams(params);
			 llBottom.setVisibility(View.GONE);
		}else{
			// Going back to portrait restores the saved size and margin and shows the page and
			// buttons again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWhidth, videoHeight);
			 params.setMargins(0, marginsTop, 0, 0);
			 framelayoutVideo.setLayoutParams(params);
			 
			 webViewZy.setVisibility(View.VISIBLE);
			 llBottom.setVisibility(View.VISIBLE);

				// Leaving fullscreen also closes the player, so playback ends rather than
				// continuing in the small frame.
				closeVideo();
		}
	}

	@Override
	public ITrackInfo[] getTrackInfo() {
		// Returns null before any player exists, and getSelectedTrack returns -1 in that case;
		// selectTrack and deselectTrack expect a player to exist.
		if (mVideoView == null)
			return null;

		return mVideoView.getTrackInfo();
	}

	@Override
	public void selectTrack(int stream) {
		mVideoView.selectTrack(stream);
	}

	@Override
	public void deselectTrack(int stream) {
		mVideoView.deselectTrack(stream);
	}

	@Override
	public int getSelectedTrack(int trackType) {
		if (mVideoView == null)
			return -1;
		return mVideoView.getSelectedTrack(trackType);
	}

	/**
	 * Null until the first onResume and again after each onStop.
	 */
	private ijkPlayerBroadcastReceiver receiver;

	/**
	 * Script text read from assets; null until the first read succeeds.
	 */
	private String loadJsStr;

	/**
	 * Reads the script in execute and, when isLoadFinish is true, runs it in the page from
	 * doResult. A failed read is only printed and leaves loadJsStr null, so the next
	 * onPageFinished tries again.
	 */
	private void loadJs(final boolean isLoadFinish) {
		new ProgressExecutor<Void>(null) {
			@Override
			public Void execute() throws Exception {
				loadJsStr = readJs("test.js");
				return null;
			}

			@Override
			public void doException(Exception ex) {
				ex.printStackTrace();
			}

			@Override
			public void doResult(Void t) {
				System.out.println("testJsStr = " + loadJsStr);
				if (isLoadFinish) {
					webViewZy.loadUrl("javascript:" + loadJsStr);
				}
			}
		}.start();
	}

	/**
	 * Copies the asset in 1024-byte chunks until read returns no bytes and closes the stream in
	 * finally. toString decodes the bytes with the platform default charset.
	 */
	private String readJs(String jsUrl) throws IOException {
		InputStream in = getAssets().open(jsUrl);
		byte[] buff = new byte[1024];
		int numread = 0;
		ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
		try {
			while ((numread = in.read(buff)) > 0) {
				fromFile.write(buff, 0, numread);
			}
		} finally {
			in.close();
		}
		return fromFile.toString();
	}
}
