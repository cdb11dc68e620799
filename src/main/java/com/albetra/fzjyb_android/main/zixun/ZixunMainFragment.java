/*
 * Shows a locally cached news page in a WebView and lets the page's JavaScript drive native code
 * through the object registered as nativeMethod: opening article details, login, voice upload, and
 * an inline IjkVideoView player. Setup runs once, lazily, when the fragment is both inflated and
 * visible. It also reads an asset script, which is injected into the page after each load
 * finishes. Starting a video shows a spinning progress image, and a receiver for the
 * ijkvideo.prepared broadcast hides it. Fullscreen toggles between a saved portrait layout and a
 * landscape layout sized from screen dimensions, and the pause and navigation paths stop and
 * release the player first.
 */
package com.albetra.fzjyb_android.main.zixun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.MainActivity;
import com.albetra.fzjyb_android.main.UploadVoiceActivity;
import com.albetra.fzjyb_android.main.YaoQingMaUtils;
import com.albetra.fzjyb_android.main.utils.JsonTools;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Implements the media controller's fullscreen callback and the track holder interface, both
 * backed by mVideoView, which stays null until a video is first shown.
 */
public class ZixunMainFragment extends BaseFragment implements
		MediaController.onClickIsFullScreenListener, TracksFragment.ITrackHolder {
	private View mFragmentView;
	private ImageView ivProgress;
	private String url;
	private WebView webView;
	private AndroidMediaController mMediaController;
	private IjkVideoView mVideoView;
	private String loadJsStr;
	private FrameLayout framelayoutVideo;
	/**
	 * Portrait size and top offset of framelayoutVideo, saved when entering fullscreen and applied
	 * again when returning to portrait; they hold zero until the first switch.
	 */
	private int videoWhidth;
	private int videoHeight;
	/**
	 * Two screen dimensions read once in lazyLoad; the landscape layout uses them in swapped
	 * order.
	 */
	private int[] dmWandH;
	private int marginsTop;
	/**
	 * Last urlName passed to toActivity, used to ignore repeated calls for the same link; onResume
	 * resets it to empty so the same article can be opened again after returning.
	 */
	private String tempUrl;
	/**
	 * Set once the view is inflated; lazyLoad waits for it together with visibility.
	 */
	private boolean isPrepared;
	/**
	 * Guards lazyLoad so setup, script loading and receiver registration happen only once per
	 * fragment instance.
	 */
	private boolean mHasLoadedOnce;
	private ImageButton ibtnLoadFailure;
	private FrameLayout framelayoutVideo2;
	private ijkPlayerBroadcastReceiver receiver;
	private int framelayoutVideo2Visible;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished, which also fires
	 * after a failed load, keeps the failure button showing instead of the page.
	 */
	private boolean isFailure = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the loaded page and player
		// survive the fragment being detached and re-attached.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.zixun_main, container,
					false);
			isPrepared = true;
		}
		// A reused view may still be attached to its previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		lazyLoad();

		return mFragmentView;
	}

	@Override
	public void onPause() {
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
		// Leaving the fragment while not in portrait runs the fullscreen toggle once, which
		// restores portrait, the window flags and the bottom bar.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setOnClickIsFullScreen();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering a receiver that is not registered throws, for example when onStop runs
		// before lazyLoad has created and registered it; the catch absorbs that case.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		receiverStopped = true;
	}

	private boolean receiverStopped;

	@Override
	public void onResume() {
		super.onResume();
		tempUrl = "";
		// Re-registers only after an onStop has unregistered the receiver, and only if lazyLoad
		// has already created it; the first registration is done by lazyLoad itself.
		if (receiverStopped && receiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ijkvideo.prepared");
			getActivity().registerReceiver(receiver, intentFilter);
		}
		receiverStopped = false;
		if (LoginUser.getUserid() != null&&MainActivity.noChecked) {
			YaoQingMaUtils.checkYaoQingMa(getActivity());
		}
	}

	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();

	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from the base fragment. Both onCreateView and onVisible call this, and
		// whichever call first sees the view inflated and visible does the setup.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		dmWandH = AppMethod.getWidthandHeight(getActivity());
		// Starts reading the script without injecting it; the page load started by initViewData
		// injects it in onPageFinished once it has been read.
		loadJs(false);
		initView();
		initViewData();
		mHasLoadedOnce = true;
		receiver = new ijkPlayerBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ijkvideo.prepared");
		getActivity().registerReceiver(receiver, intentFilter);
		// Message 1 is delivered once, five seconds after setup, and makes the handler send an
		// ijkvideo.prepared broadcast, which the receiver treats like any other and hides the
		// progress image.
		preparedFallbackHandler.sendEmptyMessageDelayed(1, 5*1000);
	}
	
	/**
	 * handleMessage ignores the message contents; if getActivity() is null after detach, the
	 * resulting exception is caught.
	 */
	private Handler preparedFallbackHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Intent intent = new Intent();
				intent.setAction("ijkvideo.prepared");
				getActivity().sendBroadcast(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		};
	};

	/**
	 * loadJsStr is filled in execute and read in doResult. Only when isLoadFinish is true, meaning
	 * the page has already finished loading, is the script injected right away.
	 */
	private void loadJs(boolean isLoadFinish) {
		final boolean isLoadFinish2 = isLoadFinish;
		new ProgressExecutor<Void>(null) {

			@Override
			public Void execute() throws Exception {
				loadJsStr = readJs("test.js");
				return null;
			}

			public void doException(Exception ex) {
				ex.printStackTrace();
			}

			public void doResult(Void t) {
				System.out.println("testJsStr = " + loadJsStr);
				if (isLoadFinish2) {
					webView.loadUrl("javascript:" + loadJsStr);
				}

			}
		}.start();
	}
	

	  /**
	   * Reads a whole asset file in 1 KB chunks; a read returning 0 or -1 ends the loop, and
	   * ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
	   */
	  private String readJs(String jsUrl) throws IOException {
	        InputStream in = getActivity().getAssets().open(jsUrl);
	        byte[] buff = new byte[1024];
	        int numread;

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


	/**
	 * Both video containers start hidden and appear only when the page asks for a video through
	 * showVideoCanClose or showSrc.
	 */
	private void initView() {
		ivProgress = (ImageView) mFragmentView.findViewById(R.id.iv_progress);
		ibtnLoadFailure = (ImageButton) mFragmentView
				.findViewById(R.id.ibtn_load_failure);
		webView = (WebView) mFragmentView.findViewById(R.id.webview_zixun);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);

		framelayoutVideo = (FrameLayout) mFragmentView
				.findViewById(R.id.framelayout_video);
		framelayoutVideo.setVisibility(View.GONE);

		framelayoutVideo2 = (FrameLayout) mFragmentView
				.findViewById(R.id.framelayout_video2);
		framelayoutVideo2.setVisibility(View.GONE);
		
		mFragmentView.findViewById(R.id.closeVideo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断当前是否为横屏，如果是，先变为竖屏
				if (getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					setOnClickIsFullScreen();
				}
				// Closing is routed through the page script, which reaches closeVideo on this
				// fragment through the nativeMethod interface registered in initViewData.
				webView.loadUrl("javascript:window.nativeMethod.closeVideo()");
			}
		});
	}

	private void initViewData() {

		// The page is read from an htmlcache/news directory under the app's picture save path. url
		// keeps the full file URL so that showSrc can resolve relative video paths against it.
		String path = PictureUtils.SAVE_PIC_PATH + File.separator
				+ PictureUtils.getApplicationName(getActivity())
				+ File.separator + "htmlcache" + File.separator + "news"
				+ File.separator;
		path = "file://" + path + "index.html";
		webView.loadUrl(path);

		this.url = path;
		// This method also runs again on each retry from the failure button, so the interface and
		// the client are set again on every call.
		webView.addJavascriptInterface(this, "nativeMethod");
		webView.setWebViewClient(new WebViewClient() {
			// 解决跳转到第三方浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels every navigation the page starts in this WebView, so the
				// page reaches other screens only through nativeMethod calls.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isFailure) {
					ibtnLoadFailure.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

					// 页面加载完成后注入js交互
					if (loadJsStr != null && loadJsStr.length() > 0) {
						webView.loadUrl("javascript:"+loadJsStr);
						System.out.println("onpagefinish insert js:"+loadJsStr);
					} else {
						loadJs(true);
					}
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isFailure = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				// The retry listener reruns initViewData, which reloads the page from the same
				// file URL.
				ibtnLoadFailure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						initViewData();
					}
				});
			}

		});
	}

	@JavascriptInterface
	public void toActivity(String activityName, String urlName,
			String jsonString) {
		// Repeated calls with the same urlName are ignored until onResume clears tempUrl.
		if(!tempUrl.equals(urlName)){
			tempUrl = urlName;
			if (TextUtils.equals(activityName, "myapp")) {
				// For myapp, jsonString must contain all seven keys read below, since toString is
				// called on each value; they are passed on unchanged as string extras.
				Map<String, Object> maps = JsonTools.getMap("", jsonString);
				String docid = maps.get("docid").toString();
				String nt = maps.get("nt").toString();
				String imgurl = maps.get("imgurl").toString();
				String navTitle = maps.get("navTitle").toString();
				String title = maps.get("title").toString();
				String isShare = maps.get("isShare").toString();
				String isComment = maps.get("isComment").toString();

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
				// 转去资讯详情界面，并传参数
				Intent i = new Intent(getActivity(), ZixunActivity.class);
				i.putExtra("url", urlName + "");
				i.putExtra("docid", docid);
				i.putExtra("navTitle", navTitle);
				i.putExtra("nt", nt);
				i.putExtra("title", title);
				i.putExtra("isShare", isShare);
				i.putExtra("isComment", isComment);
				i.putExtra("imgurl", imgurl);
				startActivity(i);
			} else if (TextUtils.equals(activityName, "myset")) {
				String userName = "";
				if (LoginUser.user == null) {

				} else {
					userName = LoginUser.user.getUserName();
				}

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

				if (Utils.isEmpty(userName)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FzLogin.class);
					startActivity(intent);
				}

			}
		}
	}

	@JavascriptInterface
	public void toLangSongDetailActivity(String html, String voiceName,
			String docId) {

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

		// A null or empty user id opens the login screen instead of the voice upload screen.
		if (LoginUser.getUserid() == null || LoginUser.getUserid().isEmpty()) {
			// 未登陆
			Intent intent = new Intent();
			intent.setClass(getActivity(), FzLogin.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),UploadVoiceActivity.class);
			intent.putExtra("html",html);
			intent.putExtra("voiceName",voiceName);
			intent.putExtra("docId", docId);
			startActivity(intent);
		}
	}

	@JavascriptInterface
	public void showSrc(String videoPath) {
		String[] strs = url.split("/");
		if (videoPath != null && videoPath.length() > 0) {
			showVideoCanClose(
					videoPath.startsWith("http") || videoPath.startsWith("https") ? videoPath
							: strs[0] + "//" + strs[2] + "/" + videoPath, true);
		}
	}

	@JavascriptInterface
	public void showVideoCanClose(final String videoUrl, final boolean isZhibo) {
		// JavaScript interface calls arrive on a WebView thread, and the player setup sits in
		// doResult of an executor whose execute does nothing. Showing a video immediately calls
		// setOnClickIsFullScreen, so from portrait it goes straight to landscape fullscreen.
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
				initVideo(videoUrl, true);
				mVideoView.isZhibo(isZhibo);
				setOnClickIsFullScreen();
			}
		}.start();
	}

	@JavascriptInterface
	public void closeVideo() {
		// Does nothing if no video was ever shown; otherwise it hides both containers and stops
		// and releases the player.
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

	// 初始化视频时的控件视图初始化数据
	public void initVideo(String url, boolean isStart) {
		// The host activity's intent can override url. An ACTION_VIEW intent replaces it with the
		// intent data, and below Ice Cream Sandwich an ACTION_SEND stream is kept only with the
		// android.resource scheme. Any other scheme, or having neither a path nor a URI, finishes
		// the activity.
		String mVideoPath = url;
		Uri mVideoUri = null;

		Intent intent = getActivity().getIntent();
		String intentAction = intent.getAction();
		if (!TextUtils.isEmpty(intentAction)) {
			if (intentAction.equals(Intent.ACTION_VIEW)) {
				mVideoPath = intent.getDataString();
			} else if (intentAction.equals(Intent.ACTION_SEND)) {
				mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					String scheme = mVideoUri.getScheme();
					if (TextUtils.isEmpty(scheme)) {
						getActivity().finish();
						return;
					} else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
						mVideoPath = mVideoUri.getPath();
					} else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
						getActivity().finish();
						return;
					} else {
						getActivity().finish();
						return;
					}
				}
			}
		}

		if (!TextUtils.isEmpty(mVideoPath)) {
			new RecentMediaStorage(getActivity()).saveUrlAsync(mVideoPath);
		}

		mMediaController = new AndroidMediaController(getActivity(), true);
		mMediaController.setClickIsFullScreenListener(this);
		// loadLibrariesOnce loads the native libraries once per process; profiling begins here and
		// is ended wherever the player is released.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		mVideoView = (IjkVideoView) mFragmentView.findViewById(R.id.video_view);

		mVideoView.setMediaController(mMediaController);
		// prefer mVideoPath
		if (mVideoPath != null)
			mVideoView.setVideoPath(mVideoPath);
		else if (mVideoUri != null)
			mVideoView.setVideoURI(mVideoUri);
		else {
			getActivity().finish();
			return;
		}

		if (isStart) {
			mVideoView.start();
		}
		// The rotating progress image stays until an ijkvideo.prepared broadcast reaches the
		// receiver.
		if (ivProgress != null) {
			ivProgress.setVisibility(View.VISIBLE);
			RotateAnimation refreshingAnimation = (RotateAnimation) AnimationUtils
					.loadAnimation(getActivity(), R.anim.rotating);
			ivProgress.startAnimation(refreshingAnimation);
		}
	}

	// 视频桌面布局点击回调
	@Override
	@SuppressLint("NewApi")
	public void setOnClickIsFullScreen() {
		// Portrait means entering fullscreen. The current container size and top are saved first,
		// because the landscape layout replaces them and the portrait branch restores these saved
		// values. Leaving fullscreen also asks the page to close the video, so returning to
		// portrait ends playback.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoWhidth = framelayoutVideo.getWidth();
			videoHeight = framelayoutVideo.getHeight();
			marginsTop = (int) framelayoutVideo.getY();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webView.setVisibility(View.GONE);
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
					dmWandH[1], dmWandH[0]);
			framelayoutVideo.setLayoutParams(params2);
			MainActivity.setBottomVisible(View.GONE);
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					videoWhidth, videoHeight);
			params.setMargins(0, marginsTop, 0, 0);
			framelayoutVideo.setLayoutParams(params);
			webView.setVisibility(View.VISIBLE);
			MainActivity.setBottomVisible(View.VISIBLE);
			webView.loadUrl("javascript:window.nativeMethod.closeVideo()");

		}
	}

	@Override
	public ITrackInfo[] getTrackInfo() {
		// Null and -1 are returned while no video has been shown; selectTrack and deselectTrack
		// expect mVideoView to be set.
		return mVideoView == null ? null : mVideoView.getTrackInfo();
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
		return mVideoView == null ? -1 : mVideoView.getSelectedTrack(trackType);
	}

	/**
	 * True in portrait, the orientation in which setOnClickIsFullScreen takes its enter-fullscreen
	 * branch.
	 */
	public boolean checkVideo() {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Reacts only to ijkvideo.prepared, from any sender including the fallback handler, by
	 * stopping and hiding the progress image.
	 */
	private class ijkPlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("ijkvideo.prepared".equals(action)) {
				if (ivProgress != null) {
					ivProgress.clearAnimation();
					ivProgress.setVisibility(View.GONE);
				}
			}

		}

	}
}
