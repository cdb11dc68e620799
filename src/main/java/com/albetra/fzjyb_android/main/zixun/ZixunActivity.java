/*
 * Shows a web page in a WebView with a native header, a comment and share bar, and a video player
 * overlay that the page controls. Intent extras supply the URL, ids, titles and "T"/"F" flags that
 * decide which share and comment controls appear. The page calls back into this activity through
 * the JavaScript bridge named "nativeMethod" to open nested detail screens, start or close video,
 * and go to the voice upload screen. A script read from the assets is injected after each page
 * load that has no error. setOnClickIsFullScreen switches between the portrait layout and
 * landscape full screen, and a broadcast receiver hides the loading spinner once the player
 * reports that it is prepared.
 */
package com.albetra.fzjyb_android.main.zixun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.UploadVoiceActivity;
import com.albetra.fzjyb_android.main.share.ShareUntils;
import com.albetra.fzjyb_android.main.share.WeiboShareActivity;
import com.albetra.fzjyb_android.main.utils.JsonTools;
import com.dortavo.jeecms.service.CommentService;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/*
 * 资讯和话题的详情
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
public class ZixunActivity extends BaseActivity implements
		MediaController.onClickIsFullScreenListener, TracksFragment.ITrackHolder {

	// Registered in onCreate and again in onRestart, and unregistered in onStop, so there is one
	// registration per visible cycle.
	private ijkPlayerBroadcastReceiver receiver;
	private Button btnDpl1, btnDpl2, btnSend;
	private EditText etXpl;
	private Button btnDz;
	private TextView tvOne;
	private Button btnDzNum, btnTopShare;
	private TextView tvBackTitle, tvTitle;
	private Button btnBack;
	private Button btnShare;

	private RelativeLayout rlTop;
	private View border;
	private LinearLayout llBottom;
	private ImageButton ibtnLoadFailure;
	// Set by onReceivedError and cleared by onPageStarted. onPageFinished injects the script only
	// while this is false.
	private boolean isFailure = false;

	private WebView webZxDetail;
	private IjkVideoView mVideoView;
	private AndroidMediaController mMediaController;
	private FrameLayout framelayoutVideo;
	private FrameLayout framelayoutVideo2;
	private int framelayoutVideo2Visible;
	// videoWhidth, videoHeight and marginsTop hold the portrait size and top offset of the video
	// frame. They are captured just before going full screen and used to restore the frame
	// afterwards.
	private int videoWhidth;
	private int videoHeight;
	private int marginsTop;
	// The full-screen branch passes element 1 as the layout width and element 0 as the height.
	private int[] dmWandH;
	private PopupWindow popupWindow;
	// Null until the first share click builds it from the extras, or until getContent replaces it
	// with server data.
	private ShareEntity shareEntity = null;
	private ShareUntils shareutils;
	private View parent;
	// The last URL handed to toActivity. A repeat call with the same URL is ignored until onResume
	// clears this field.
	private String tempUrl = "";
	private String userId;
	// Text of the asset script. It stays null until loadJs finishes reading, and also stays null
	// if the read fails.
	private String loadJsStr;

	// Filled from the intent extras by initBundleData. toActivity may overwrite them.
	private String docid, nt, navTitle, title, isShare, isComment, imgurl;
	private String url;
	private ImageView ivProgress;
	private View bottomTopBorder;
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before initData runs, because initData changes their visibility and
		// loads the URL. The script read starts first, but it only stores its text at this point.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_activity_show_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_invitation);
		ZnpcApplication.getInstance().addActivity(this);
		dmWandH = AppMethod.getWidthandHeight(this);
		// The false argument makes doResult only store the text. onPageFinished injects it later,
		// or calls loadJs(true) if the text is not ready yet.
		loadJs(false);
		initView();
		initBundleData();
		initData();
		popupWindow = ShareUntils.initPopGridview(this,
				new ItemClickListener());
		initListener();
		receiver = new ijkPlayerBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ijkvideo.prepared");
		registerReceiver(receiver, filter);

	}

	/**
	 * 读取本地js文件字符串，页面已加载完时注入页面
	 * 
	 * @param isLoadFinish
	 */
	private void loadJs(final boolean isLoadFinish) {
		// execute reads the asset into loadJsStr. doResult then injects it as a javascript: URL,
		// but only when isLoadFinish is true, meaning the page finished loading before the script
		// was ready. A failed read is only printed, so loadJsStr stays null.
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
					webZxDetail.loadUrl("javascript:" + loadJsStr);
				}
			}
		}.start();
	}

	/**
	 * 读取本地文件字符串
	 * 
	 * @param jsUrl
	 * @return
	 * @throws IOException
	 */
	private String readJs(String jsUrl) throws IOException {
		// Reads the whole asset in 1024-byte chunks. The loop ends when read returns -1 at end of
		// stream.
		InputStream in = getAssets().open(jsUrl);
		byte[] buff = new byte[1024];
		int numread = 0;
		ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
		try {
			while ((numread = in.read(buff)) > 0) {
				fromFile.write(buff, 0, numread);
			}
		} finally {
			// The stream is closed even if a read throws. The IOException still reaches the
			// caller, which is loadJs's doException.
			in.close();
		}
		// toString decodes the bytes with the platform default charset.
		return fromFile.toString();
	}

	@Override
	public void onPause() {
		// Leaving the screen tears down any player and hides both video frames. Errors during
		// teardown are only printed.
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
		// If the screen is in landscape, the toggle takes its restore branch and returns to the
		// portrait layout.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setOnClickIsFullScreen();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws if the receiver is not registered, so every Throwable is
		// caught and printed.
		try {
			unregisterReceiver(receiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ijkvideo.prepared");
		// Pairs with the unregister in onStop, so the spinner can be cleared again after the
		// screen comes back.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the comment count each time the screen resumes.
		if (!(Utils.isEmpty(docid))) {
			getCountentCount(docid);
		}
		// 清空防止页面重复加载
		tempUrl = "";

	}

	private void initView() {
		// The top button with id btn_top_ok is hidden on this screen.
		Button btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		// The same view is looked up again as btnTopBack below. Its later setOnClickListener
		// replaces this listener, so a tap runs the close-video-and-finish handler, not
		// onBackPressed.
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		ivProgress = (ImageView) findViewById(R.id.iv_progress);

		tvTitle = (TextView) findViewById(R.id.tv_top_title);

		btnTopShare = (Button) findViewById(R.id.btn_top_share);
		btnTopShare.setVisibility(View.VISIBLE);

		tvBackTitle = (TextView) findViewById(R.id.tv_top_back_title);

		ibtnLoadFailure = (ImageButton) findViewById(R.id.ibtn_load_failure_zixun);

		rlTop = (RelativeLayout) findViewById(R.id.rl_title);

		Button btnTopBack = (Button) findViewById(R.id.ib_top_back);
		btnTopBack.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back_gray));
		border = findViewById(R.id.view_bottom_border);
		bottomTopBorder = findViewById(R.id.view_zixun_detail);
		/* 评论(点赞) */
		etXpl = (EditText) findViewById(R.id.et_xpl);
		btnDz = (Button) findViewById(R.id.btn_dz);
		btnDzNum = (Button) findViewById(R.id.btn_dznum);
		tvOne = (TextView) findViewById(R.id.tv_one);
		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		btnDpl1 = (Button) findViewById(R.id.btn_dpl1);
		btnDpl2 = (Button) findViewById(R.id.btn_dpl2);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnSend = (Button) findViewById(R.id.btn_send);
		parent = findViewById(R.id.rl_main);
		webZxDetail = (WebView) findViewById(R.id.webview_zixun_show_detail);
		// Form data saving and JavaScript are turned on, zoom is off, content access is allowed,
		// and network images load.
		WebSettings webSettings = webZxDetail.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setBlockNetworkImage(false);
		framelayoutVideo = (FrameLayout) findViewById(R.id.framelayout_video);
		// Both video frames stay hidden until showVideoCanClose shows them.
		framelayoutVideo.setVisibility(View.GONE);
		framelayoutVideo2 = (FrameLayout) findViewById(R.id.framelayout_video2);
		framelayoutVideo2.setVisibility(View.GONE);
		btnTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					setOnClickIsFullScreen();
				}
				// Asks the page to call back nativeMethod.closeVideo, so the player is torn down
				// through the bridge before the activity finishes.
				webZxDetail
						.loadUrl("javascript:window.nativeMethod.closeVideo()");
				finish();
			}
		});
		// Same as the back handler, except the activity stays open.
		findViewById(R.id.closeVideo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
							setOnClickIsFullScreen();
						}
						webZxDetail
								.loadUrl("javascript:window.nativeMethod.closeVideo()");
					}
				});
	}

	private void initBundleData() {
		// getExtras must not be null here. initData calls equals on isShare, isComment and url, so
		// callers must pass all three.
		Bundle b = getIntent().getExtras();
		url = b.getString("url");
		docid = b.getString("docid");
		nt = b.getString("nt");
		navTitle = b.getString("navTitle");
		title = b.getString("title");
		isShare = b.getString("isShare");
		isComment = b.getString("isComment");
		imgurl = b.getString("imgurl");
	}

	@SuppressLint("NewApi")
	private void initData() {
		// Only the four "T"/"F" combinations are handled. Any other value leaves the views as
		// initView left them.
		if (isShare.equals("T") && isComment.equals("T")) {
			llBottom.setVisibility(View.VISIBLE);
			bottomTopBorder.setVisibility(View.VISIBLE);
			btnTopShare.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
		} else if (isShare.equals("T") && isComment.equals("F")) {
			btnTopShare.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.GONE);
			bottomTopBorder.setVisibility(View.GONE);
			btnShare.setVisibility(View.VISIBLE);
		} else if (isShare.equals("F") && isComment.equals("T")) {
			llBottom.setVisibility(View.VISIBLE);
			bottomTopBorder.setVisibility(View.VISIBLE);
			btnTopShare.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		} else if (isShare.equals("F") && isComment.equals("F")) {
			llBottom.setVisibility(View.GONE);
			bottomTopBorder.setVisibility(View.GONE);
			btnTopShare.setVisibility(View.GONE);
		}
		// Whatever branch ran, the bottom bar ends up hidden here. Only the two share buttons and
		// the border keep the visibility the branch gave them.
		llBottom.setVisibility(View.GONE);
		tvBackTitle.setText(navTitle);
		if (!(Utils.isEmpty(navTitle))) {
			tvBackTitle.setVisibility(View.VISIBLE);
		} else {
			tvBackTitle.setVisibility(View.GONE);
		}
		tvTitle.setText(title);
		// A URL containing "PhotoView" gets a black header with light text and a different share
		// icon. Any other URL gets the light header, a bottom border and the hover share icon.
		if (!url.contains("PhotoView")) {
			tvBackTitle.setTextColor(getResources().getColor(R.color.bl));
			rlTop.setBackgroundColor(0xfff2f0ee);
			border.setVisibility(View.VISIBLE);
			tvTitle.setTextColor(getResources().getColor(R.color.bl));
			btnTopShare.setBackground(getResources().getDrawable(
					R.drawable.top_share_hover));
		} else {
			rlTop.setBackgroundColor(0xff000000);
			border.setVisibility(View.GONE);
			tvTitle.setTextColor(getResources().getColor(R.color.wh));
			tvBackTitle.setTextColor(getResources().getColor(R.color.wh));
			btnTopShare.setBackground(getResources().getDrawable(
					R.drawable.top_share));
		}
		userId = LoginUser.getUserid();
		webZxDetail.loadUrl(url);
		// Exposes every @JavascriptInterface method of this activity to page scripts as
		// window.nativeMethod.
		webZxDetail.addJavascriptInterface(this, "nativeMethod");
		webZxDetail.setWebViewClient(new WebViewClient() {
			/**
			 * 本站网址在 WebView 内部处理，别的站点交给系统浏览器
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links that fail isOwnSite are handed to whatever app handles ACTION_VIEW.
				// Returning true stops the WebView from loading them.
				if (!isOwnSite(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Links on the same site load in this view. The super call then returns the
				// WebViewClient default of false.
				view.loadUrl(url);
				// 如果返回true，表示你需要自己根据url去处理
				// 如果返回false，表示这个url默认由系统处理
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// Only a load with no error shows the page and injects the script. If the script
				// is still being read, loadJs(true) injects it once the read completes.
				if (!isFailure) {
					ibtnLoadFailure.setVisibility(View.GONE);
					webZxDetail.setVisibility(View.VISIBLE);
					if (loadJsStr != null && loadJsStr.length() > 0) {
						webZxDetail.loadUrl("javascript:" + loadJsStr);
						System.out.println("onpagefinish insert js:"
								+ loadJsStr);
					} else {
						loadJs(true);
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
				// Each new load clears the error flag set by an earlier failure.
				isFailure = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// An error hides the page and shows a retry button. The retry reruns initData,
				// which reloads the URL and installs the client and bridge again.
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				webZxDetail.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "加载失败", Toast.LENGTH_SHORT)
						.show();
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						initData();
					}
				});
			}
		});
	}

	/** Whether link lies on the site this screen was opened on (same scheme, host and port). */
	private boolean isOwnSite(String link) {
		// The link is compared with the url extra from the intent, not the url field that
		// toActivity can change. Scheme and authority must both match, so the same host on a
		// different port counts as another site. Two null values compare as equal.
		Uri to = Uri.parse(link), home = Uri.parse(getIntent().getStringExtra("url"));
		return TextUtils.equals(to.getScheme(), home.getScheme()) && TextUtils.equals(to.getAuthority(), home.getAuthority());
	}

	private void initListener() {
		// The top share button and the bottom one share the same logic. The first click builds
		// shareEntity from the extras, using nt as its title. If url has no "?", the appid
		// parameter is joined with "?", so ".../a.html" becomes ".../a.html?appid=...". If it has
		// one, it is joined with "&", so ".../a?id=3" becomes ".../a?id=3&appid=...".
		btnTopShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (shareEntity == null) {
					shareEntity = new ShareEntity();
					shareEntity.setType_img(imgurl);
					shareEntity.setContent_id(docid);
					shareEntity.setTitle(nt);
					String shareUrl = url;
					if (shareUrl.indexOf("?") == -1) {
						shareUrl += "?appid='fzjy'";
					} else {
						shareUrl += "&appid='fzjy'";
					}
					shareEntity.setUrl(shareUrl);
					shareutils = new ShareUntils(ZixunActivity.this,
							shareEntity);
				}

				openPopWindow();
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View arg0) {

				if (shareEntity == null) {
					shareEntity = new ShareEntity();
					shareEntity.setType_img(imgurl);
					shareEntity.setContent_id(docid);
					shareEntity.setTitle(nt);
					String shareUrl = url;
					if (shareUrl.indexOf("?") == -1) {
						shareUrl += "?appid='fzjy'";
					} else {
						shareUrl += "&appid='fzjy'";
					}
					shareEntity.setUrl(shareUrl);
					shareutils = new ShareUntils(ZixunActivity.this,
							shareEntity);
				}

				openPopWindow();
			}
		});
		// Without a logged-in user, this button opens the login screen.
		btnDz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (LoginUser.user == null) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), FzLogin.class);
					startActivity(intent);
				} else {
					if (!Utils.isEmpty(docid)) {
					}
				}
			}
		});
		// While the field has text, the send button replaces the two comment buttons and the share
		// button. Clearing the field reverses the swap.
		etXpl.addTextChangedListener(new TextWatcher() {
			CharSequence str;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				str = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnSend.setVisibility(View.VISIBLE);
					btnDpl1.setVisibility(View.GONE);
					btnDpl2.setVisibility(View.GONE);
					btnShare.setVisibility(View.GONE);
					Drawable d = getResources().getDrawable(R.drawable.send_btn);
					btnSend.setBackgroundDrawable(d);
					btnSend.setText("发送");
				} else {
					btnSend.setVisibility(View.GONE);
					btnDpl1.setVisibility(View.VISIBLE);
					btnDpl2.setVisibility(View.VISIBLE);
					btnShare.setVisibility(View.VISIBLE);
					Drawable d = getResources().getDrawable(
							R.drawable.type_select_btn_nor);
					btnSend.setBackgroundDrawable(d);
					btnSend.setText("");
				}
			}
		});
		// Both comment buttons open the comment list for docid in "read" mode.
		btnDpl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(ZixunActivity.this, ZixunPingLunActivity.class);
				i.putExtra("type", "read");
				i.putExtra("contentId", docid);
				startActivity(i);
			}
		});
		btnDpl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(ZixunActivity.this, ZixunPingLunActivity.class);
				i.putExtra("type", "read");
				i.putExtra("contentId", docid);
				startActivity(i);
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Posting needs a logged-in user. The text is passed on as commentContent, and the
				// field is cleared first, which through the watcher brings back the comment and
				// share buttons.
				if (LoginUser.user == null) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), FzLogin.class);
					startActivity(intent);
				} else {
					Intent i = new Intent();
					i.setClass(ZixunActivity.this, ZixunPingLunActivity.class);
					i.putExtra("type", "write");
					i.putExtra("contentId", docid);
					i.putExtra("commentContent", etXpl.getText().toString());
					etXpl.setText("");
					startActivity(i);
				}
			}
		});

	}

	/*
	 * 获取评论的个数
	 */
	private void getCountentCount(final String contentId) {
		// Expects JSON with "success" and "result". On success, "result" is parsed as an integer
		// and shown on btnDpl2. Only JSONException is caught, so a missing key or a non-numeric
		// result throws from doResult.
		final ProgressExecutor<String> getCountentCount = new ProgressExecutor<String>(
				null, R.drawable.progress_bar_loading) {

			@Override
			public String execute() throws Exception {
				CommentService service = ClientFactory
						.createService(CommentService.class);
				return service.getContentCount(contentId);
			}

			@Override
			public void doResult(String result) {
				try {
					Map<String, Object> map = CommentEntity.jsonToMap(result);
					boolean success = Boolean.parseBoolean(map.get("success")
							.toString());
					if (success) {
						int commentCount = Integer.parseInt(map.get("result")
								.toString());
						btnDpl2.setText("" + commentCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		getCountentCount.start();
	}

	/*
	 * 点赞
	 */
	private void upsContent(final String contentId) {
		// Sends a like from userId, which initData read from the logged-in user. On success, tvOne
		// shows its animation for 1000 ms and btnDz switches to the dz_hover drawable.
		final ProgressExecutor<String> upsZx = new ProgressExecutor<String>(
				null, R.drawable.progress_bar_loading) {

			@Override
			public String execute() throws Exception {
				CommentService service = ClientFactory
						.createService(CommentService.class);
				return service.upsContent(userId, contentId);
			}

			@Override
			public void doResult(String result) {
				try {
					Map<String, Object> map = CommentEntity.jsonToMap(result);
					boolean success = Boolean.parseBoolean(map.get("success")
							.toString());
					if (success) {
						tvOne.setVisibility(View.VISIBLE);
						tvOne.startAnimation(animation);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								tvOne.setVisibility(View.GONE);
							}
						}, 1000);
						btnDz.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.dz_hover));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		upsZx.start();
	}

	// Packs one content's like state into ContentValues under the keys content_id, isDz and ups.
	// It writes nothing itself.
	private ContentValues insertContent(String contentId, String isDz,
			String ups) {
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		values.put("isDz", isDz);
		values.put("ups", ups);
		return values;
	}

	/*
	 * 获取文章信息
	 */

	public void getContent(final String contentId) {
		// The response's "result" field is itself a JSON string and is parsed a second time. A
		// missing field becomes an empty string. The shared image is taken from the imgurl extra,
		// not from the server's type_img.
		final ProgressExecutor<String> getZx = new ProgressExecutor<String>(
				null, R.drawable.progress_bar_loading) {

			@Override
			public String execute() throws Exception {
				CommentService service = ClientFactory
						.createService(CommentService.class);
				return service.getContent(contentId);
			}

			@Override
			public void doResult(String result) {
				try {
					Map<String, Object> map = CommentEntity.jsonToMap(result);
					boolean success = Boolean.parseBoolean(map.get("success")
							.toString());
					if (success) {
						shareEntity = new ShareEntity();
						Object obj = map.get("result");
						String shareStr = obj == null ? "" : obj.toString();
						Map<String, Object> mapShareContent = CommentEntity
								.jsonToMap(shareStr);
						obj = mapShareContent.get("title");
						String title = obj == null ? "" : obj.toString();
						obj = mapShareContent.get("content_id");
						String content_id = obj == null ? "" : obj.toString();
						obj = mapShareContent.get("type_img");
						String type_img = obj == null ? "" : obj.toString();
						obj = mapShareContent.get("url");
						String url = obj == null ? "" : obj.toString();
						obj = mapShareContent.get("site_url");
						String site_url = obj == null ? "" : obj.toString();
						obj = mapShareContent.get("short_title");
						String short_title = obj == null ? "" : obj.toString();
						int i = 0;
						if (type_img.contains("yxxcms")) {
							i = type_img.indexOf("/", 2);
							String dd = type_img.substring(i,
									type_img.length());
						}
						shareEntity.setType_img(imgurl);
						shareEntity.setContent_id(content_id);
						shareEntity.setTitle(title);
						shareEntity.setUrl(url);
						shareEntity.setSite_url(site_url);
						shareEntity.setShort_title(short_title);
						// A new ShareUntils is built around the new entity, replacing any earlier
						// one.
						shareutils = new ShareUntils(ZixunActivity.this,
								shareEntity);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		getZx.start();
	}

	public void openPopWindow() {
		// Shows the popup built in onCreate along the bottom of the root layout.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps are ignored until shareutils exists, which happens after a share click or a
			// successful getContent. Positions 0 to 4 pick the share target. Positions 2 and 3
			// both call wechatShare, with 0 and 1 respectively.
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
					// Position 4 passes the serialized shareEntity to WeiboShareActivity.
					Intent i = new Intent(ZixunActivity.this,
							WeiboShareActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("shareEntity", shareEntity);
					i.putExtras(b);
					startActivity(i);
				}
				// After a handled tap the popup closes.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的 注意参数
	 */
	@JavascriptInterface
	public void toActivity(String activityName, String urlName,
			String jsonString) {
		// A call with the same URL as the last one is dropped, so one link cannot open two
		// screens. tempUrl is updated even when activityName is not "myapp".
		if (!tempUrl.equals(urlName)) {
			tempUrl = urlName;
			// Every key read below must be present in jsonString, or toString on the null value
			// throws.
			Map<String, Object> maps = JsonTools.getMap("", jsonString);// json格式
			String docid = maps.get("docid").toString();
			String nt = maps.get("nt").toString();
			String imgurl = maps.get("imgurl").toString();
			String navTitle = maps.get("navTitle").toString();
			String title = maps.get("title").toString();
			String isShare = maps.get("isShare").toString();
			String isComment = maps.get("isComment").toString();
			// Only "myapp" opens a screen. The values are copied into this activity's fields, and
			// a new instance of this activity is started with the same extras.
			if (TextUtils.equals(activityName, "myapp")) {
				url = urlName;
				this.docid = docid;
				this.navTitle = navTitle;
				this.nt = nt;
				this.title = title;
				this.isShare = isShare;
				this.isComment = isComment;
				Intent i = new Intent();
				i.setClass(ZixunActivity.this, ZixunActivity.class);
				i.putExtra("url", urlName);
				i.putExtra("docid", docid);
				i.putExtra("navTitle", navTitle);
				i.putExtra("nt", nt);
				i.putExtra("title", title);
				i.putExtra("imgurl", imgurl);
				i.putExtra("isShare", isShare);
				i.putExtra("isComment", isComment);
				startActivity(i);
			}
		}
	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的 注意参数
	 */
	@JavascriptInterface
	public void toLangSongDetailActivity(String html, String voiceName,
			String docId) {
		/**
		 * 点击页面中的“我要配音”后，关闭视频播放，然后跳转到上传未配音音频的界面
		 */
		if (mVideoView != null) {
			// The player is stopped and hidden before the next screen opens.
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
		// A null or empty user id sends the user to the login screen instead of the upload screen.
		if (LoginUser.getUserid() == null || LoginUser.getUserid().isEmpty()) {
			Intent intent = new Intent();
			intent.setClass(ZixunActivity.this, FzLogin.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(ZixunActivity.this,
					UploadVoiceActivity.class);
			intent.putExtra("html", html);
			intent.putExtra("voiceName", voiceName);
			intent.putExtra("docId", docId);
			startActivity(intent);
		}
	}

	@JavascriptInterface
	public void showSrc(String videoPath) {
		String[] strs = url.split("/");
		if (videoPath != null && videoPath.length() > 0) {
			if (!videoPath.startsWith("http") && !videoPath.startsWith("https")) {
				videoPath = strs[0] + "//" + strs[2] + "/" + videoPath;
			}
			showVideoCanClose(videoPath, true);
		}
	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的 注意参数
	 */
	@JavascriptInterface
	public void showVideoCanClose(final String videoUrl,
			final boolean isZhibo) {
		// execute does nothing. All of the view work sits in doResult rather than in the bridge
		// call itself.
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
				// The player is created and started, then the toggle runs. From portrait, it
				// switches straight to landscape full screen.
				initVideo(videoUrl, true);
				mVideoView.isZhibo(isZhibo);
				setOnClickIsFullScreen();
			}
		}.start();

	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的 注意参数
	 */
	@JavascriptInterface
	public void closeVideo() {
		// Does nothing if no player has been created yet.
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

	/**
	 * 
	 * @Description 初始化播放器
	 * @param url
	 */
	@Override
	public void initVideo(String url, final boolean isStart) {
		// If the activity's own intent has an action, it overrides the url argument. ACTION_VIEW
		// uses the intent data, and ACTION_SEND uses EXTRA_STREAM. Screens started by this file
		// use explicit intents with no action, so the argument is used.
		Uri mVideoUri = null;
		String mVideoPath = url;
		Intent intent = getIntent();
		String intentAction = intent.getAction();
		if (!TextUtils.isEmpty(intentAction)) {
			if (intentAction.equals(Intent.ACTION_VIEW)) {
				mVideoPath = intent.getDataString();
			} else if (intentAction.equals(Intent.ACTION_SEND)) {
				mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				// Below API 14, a shared stream is accepted only with the android.resource scheme.
				// An empty, content or any other scheme finishes the activity.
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
		if (!TextUtils.isEmpty(mVideoPath)) {
			new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
		}
		mMediaController = new AndroidMediaController(this, true);
		mMediaController.setClickIsFullScreenListener(this);

		// Native libraries load once, and profiling begins. Each teardown path ends it with
		// native_profileEnd.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(mMediaController);
		// With neither a path nor a URI there is nothing to play, so the activity finishes.
		if (mVideoPath != null)
			mVideoView.setVideoPath(mVideoPath);
		else if (mVideoUri != null)
			mVideoView.setVideoURI(mVideoUri);
		else {
			finish();
			return;
		}
		/* 初始化开始播放 */
		if (isStart) {
			mVideoView.start();
		}
		mVideoView.setActivity(this);
		// The spinner turns until the "ijkvideo.prepared" broadcast reaches the receiver.
		if (ivProgress != null) {
			ivProgress.setVisibility(View.VISIBLE);
			RotateAnimation refreshingAnimation = (RotateAnimation) AnimationUtils
					.loadAnimation(this, R.anim.rotating);
			ivProgress.startAnimation(refreshingAnimation);
		}
	}

	/* 全屏和屏幕切换 */
	@SuppressLint("NewApi")
	@Override
	public void setOnClickIsFullScreen() {
		// The branch depends on the current orientation. From portrait, the frame's size and
		// offset are saved before its layout params are replaced, then the web view and header are
		// hidden and the frame fills the screen in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoWhidth = framelayoutVideo.getWidth();
			videoHeight = framelayoutVideo.getHeight();
			marginsTop = (int) framelayoutVideo.getY();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webZxDetail.setVisibility(View.GONE);
			/* 设置全屏 */
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							dmWandH[1],
							dmWandH[0]);
			framelayoutVideo.setLayoutParams(params);
			llBottom.setVisibility(View.GONE);
			View commbanner = (View)tvTitle.getParent();
			commbanner.setVisibility(View.GONE);
		} else {
			// The restore branch goes back to portrait, clears the full-screen flag and gives the
			// frame its saved size and top margin.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					videoWhidth,
					videoHeight);
			params.setMargins(0, marginsTop, 0, 0);
			framelayoutVideo.setLayoutParams(params);
			webZxDetail.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
			View commbanner = (View)tvTitle.getParent();
			commbanner.setVisibility(View.VISIBLE);
			// Leaving full screen also asks the page to call closeVideo, so playback stops.
			webZxDetail
					.loadUrl("javascript:window.nativeMethod.closeVideo()");
		}
		// The bottom bar is hidden at the end of both branches.
		llBottom.setVisibility(View.GONE);
	}

	@Override
	public ITrackInfo[] getTrackInfo() {
		// Returns null when no player exists.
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
		// Returns -1 when no player exists.
		if (mVideoView == null)
			return -1;

		return mVideoView.getSelectedTrack(trackType);
	}

	/* 返回时先退出全屏，否则关闭播放器 */
	@Override
	public void onBackPressed() {
		// A player with the web view hidden means full screen, so back only leaves full screen.
		// Otherwise the player is torn down, the WebView is paused and the activity goes back.
		if (mVideoView != null && webZxDetail.getVisibility() == View.GONE)// 全屏时退出全屏
		{
			setOnClickIsFullScreen();
		} else {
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
			webZxDetail.onPause();
			super.onBackPressed();
		}
	}

	private class ijkPlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the player's prepared action stops and hides the spinner that initVideo
			// started.
			if ("ijkvideo.prepared".equals(action)) {
				if (ivProgress != null) {
					ivProgress.clearAnimation();
					ivProgress.setVisibility(View.GONE);
				}

			}

		}

	}
}
