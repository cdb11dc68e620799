/*
 * Shows a web page in an SFWebView, taking url, title, token and userId from the starting intent,
 * and exposes a JsInterface to page script under the name AndroidWebView. Through it the page can
 * read token and user data, change the title bar and top button, download and open files, open the
 * dialer or SMS app, use the camera or album, and open further pages in new instances of this
 * activity. Bridge calls arrive off the UI thread, so calls that change views store their value in
 * a field and post a message to h5Handler. The back key and back button both ask the page to run
 * AndoridBack(), and any console message containing that word finishes the activity.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.allutils.FileUtils;
import com.android.controls.allutils.HttpUtils;
import com.android.controls.permission.PermissionsUtil;
import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.utils.UriUtils;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.utils.SFWebView;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class HtmlOAActivity extends SwipeBackActivity{

	public SFWebView tzWebView;
	private String url;
	private String token;
	private String title;
	public String methodStr;
	public String buttonStr;
	private String userId;
	private String cameraPath;

	public static final String encoding = "utf-8";
	public static final String mimeType = "text/html";
	private TextView tvTitle;
	private Button btnOk;

	private FrameLayout flTitle;
	/**
	 * The value 3 serves both as the request code for goNewWebView and as the h5Handler message
	 * that shows the title bar; 4 is both the result code set by goBackWebView and the message
	 * that hides it.
	 */
	private static final int GOBACKWEBVIEW = 3;
	private static final int GOBACK_WEBVIEW_RESULT = 4;

	//获取Android危险权限
	static final String[] PERMISSION_SEND_MSG = new String[] {
			Manifest.permission.SEND_SMS,
	};
	static final String[] PERMISSION_CALL_PHONE = new String[] {
			Manifest.permission.CALL_PHONE,
	};
	static final String[] PERMISSION_CAMERA = new String[] {
			Manifest.permission.CAMERA,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhi_webview);
		IMApplication.getInstance().addActivity(this);
		initData();
		initTitle();
		initView();
		initViewData();
		DialogUtils.showILog("push", "xiaoxiToZhiXun");
	}

	/**
	 * The starting intent must carry either a launchBundle or plain extras; a key that is absent
	 * leaves its field null.
	 */
	private void initData() {
		Bundle b=null;
		if (this.getIntent().hasExtra("launchBundle")) {
			// 启动
			b = this.getIntent().getBundleExtra("launchBundle");
		} else {
			b = this.getIntent().getExtras();
		}
		url = b.getString("url");
		title = b.getString("title");
		token = b.getString("token");
		userId=b.getString("userId");
	}
	private void initTitle() {
		flTitle = (FrameLayout) this.findViewById(R.id.rl_title);
		btnOk = (Button)this.findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		tvTitle = (TextView)this.findViewById(R.id.tv_top_title);
		tvTitle.setText(title);
		// The button does not finish the activity directly. It runs the page's AndoridBack(), and
		// onConsoleMessage finishes when a console line names it. If the page has no such
		// function, the resulting script error also names it, so the screen still closes.
		this.findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			tzWebView.loadUrl("javascript:AndoridBack()");
			}
		});
	}
	/**
	 * This is reached only when onKeyDown passes the back key on, that is, when the WebView has no
	 * history.
	 */
	@Override
	public void onBackPressed() {
			finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// When there is history, the page is asked to handle back instead of the WebView calling
		// goBack itself. The key is reported as consumed, so onBackPressed does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && tzWebView.canGoBack()) {
			tzWebView.loadUrl("javascript:AndoridBack()");
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@SuppressLint("SetJavaScriptEnabled") private void initView() {
		tzWebView = (SFWebView) findViewById(R.id.tz_webview);

		WebSettings s = tzWebView.getSettings();
		s.setJavaScriptEnabled(true);//设置webview支持javascript解析
		s.setSupportZoom(true);  //支持缩放
		s.setBuiltInZoomControls(true);//启用内置缩放装置
		s.setUseWideViewPort(true);//支持viewport属性
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //单列显示
		s.setLoadWithOverviewMode(true);//缩放至屏幕的大小
		s.setSaveFormData(true);//保存表单数据
		s.setAllowContentAccess(true);//启用或禁用webview访问内容数据
		s.setBlockNetworkImage(false);//允许显示网络图像
		s.setDomStorageEnabled(true);//设置是否开启DOM storage API功能
		s.setDatabaseEnabled(true);//启用数据库存储
		s.setBlockNetworkImage(false); //允许显示网络图像
		tzWebView.setHorizontalScrollBarEnabled(false);
		tzWebView.setVerticalScrollBarEnabled(false);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				DialogUtils.showDLog("ANDROID_LAB", "TITLE=" + title);
			}
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// This is the way the page signals that it wants this screen closed; the message
				// is still passed on to the default handling.
				if(consoleMessage.message().indexOf("AndoridBack")!=-1){
					finish();
				}
				
				return super.onConsoleMessage(consoleMessage);
			}
		};
		// 注册一个WebChromeClient实例 WebChromeClient 提供操作js的消息提示
		tzWebView.setWebChromeClient(wvcc);
		tzWebView.setWebViewClient(new WebViewClient(){
			// A link with the myapp scheme, or one outside the home site, is handed to the system
			// and the WebView does not load it. For example, a link with the same host but a
			// different port has a different authority, so it opens outside.
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果是myapp协议或别的站点的网址，就交给系统处理（别的站点用浏览器打开）
				boolean flag = false;
				String scheme = Uri.parse(url).getScheme();
				if (TextUtils.equals("myapp", scheme) || !isOwnSite(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					flag = true;
					// 返回true表示这个事件已经被消费了，不需要再重复处理
					return flag;
				}
				// 返回false表示不拦截，由WebView自己加载该地址
				return flag;
			}

			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	public void initViewData() {
		// 为了让JS能 调到我们java方法中，就需要给JS留有访问接口
		tzWebView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
		// 根据url地址 用WebView加载一个网页
		tzWebView.loadUrl(url);
	}

	/** Whether link lies on the site this screen was opened on (same scheme, host and port). */
	private boolean isOwnSite(String link) {
		// The authority includes any user info and the port, so both must match as well. A
		// relative link has no scheme, which compares unequal and counts as another site.
		Uri to = Uri.parse(link), home = Uri.parse(url);
		return TextUtils.equals(to.getScheme(), home.getScheme()) && TextUtils.equals(to.getAuthority(), home.getAuthority());
	}

	// 要想让JS能调用Java代码, 就要定义一个java接口类 给JS调用
	private class JsInterface {
		public JsInterface(Context context) {
		}
		private boolean isTask = true;
		@JavascriptInterface
		public String getToken() {
			return token;
		}
		@JavascriptInterface
		public void setTitle(String title){
			HtmlOAActivity.this.title = title;
			h5Handler.sendEmptyMessage(5);
		}
		@JavascriptInterface
		public void setTitleVisible(boolean isShow){
			if(isShow){
				h5Handler.sendEmptyMessage(3);
			}
			else{
				h5Handler.sendEmptyMessage(4);
			}
		}
		@JavascriptInterface
		public void setButonVisible(boolean isShow,String buttonStr,String methodStr){
			HtmlOAActivity.this.buttonStr = buttonStr;
			HtmlOAActivity.this.methodStr = methodStr;
			if(isShow){
				h5Handler.sendEmptyMessage(6);
			}
			else{
				h5Handler.sendEmptyMessage(7);
			}
		}
		@JavascriptInterface
		public String getUserId() {
			// A null userId is replaced by "" and stored, so later calls, and AndroidUserInfo,
			// also get "".
			if (userId == null) {
				userId="";
			}
			return userId;
		}
		@JavascriptInterface
		public String AndroidUserInfo() {
			// Builds one JSON object with five keys; if put throws, the caught exception leaves ""
			// as the return value. userid here comes from the intent, while getUserInfo reads it
			// from LoginUser.
			JSONObject jsonObject = null;
			String josn = "";
			try {
				jsonObject = new JSONObject();
				jsonObject.put("packagename", HtmlOAActivity.this.getPackageName());//包名
				jsonObject.put("token", getToken());//登录后返回到首页的token字符串
				jsonObject.put("username", getUserName());//用户名
				jsonObject.put("userid", getUserId());//用户id
				jsonObject.put("uty", getUserUty());//用户类型
				josn = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return josn;
		}
		@JavascriptInterface
		public String getUserName() {
			if (LoginUser.user == null) {
				return "";
			} else {
				return LoginUser.user.getUserName();
			}

		}

		public short getUserUty() {
			// Returns 0 when no user is logged in.
			if (LoginUser.user == null) {
				return 0;
			} else {
				return LoginUser.user.getUser().getUty();
			}

		}

		@JavascriptInterface
		public String getUserInfo() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("name", getUserName());
			map.put("userId", LoginUser.user == null ? "" : LoginUser.user.getUserid());
			map.put("uty", LoginUser.user == null ? "0" : LoginUser.getUty()+"");
			JSONObject jasonObject = new JSONObject(map);
			return jasonObject.toString();
		}

		/**
		 * 根据url网址下载文件并打开
		 * @param url 文件地址
		 * @param lx 文件类型
		 */
		@JavascriptInterface public void getURLIntent(String url, String lx) {
			// The local target is the download directory plus the file name taken from the URL;
			// the download itself runs off the UI thread in MyTask.
			String directory = getDownloadFilePath(HtmlOAActivity.this, "downloadFile");
			String fileName = FileUtils.getFileName(url);
			MyTask myTask = new MyTask();
			myTask.execute(directory + fileName, url, lx);
		}

		// 下载目录：图片保存路径/应用名/typeName/
		public String getDownloadFilePath(Context c, String typeName) {
			// For example, a SAVE_PIC_PATH of /p, an app name of A and a typeName of downloadFile
			// give /p/A/downloadFile/. The trailing separator lets a file name be appended
			// directly.
			String appName = PictureUtils.getApplicationName(c);
			return PictureUtils.SAVE_PIC_PATH + File.separator + appName + File.separator + typeName
					+ File.separator;
		}

		/**
		 * Parameters arrive as [local path, url, type]; the result list is empty on failure, or
		 * [type, local path] on success.
		 */
		private class MyTask extends AsyncTask<String, Integer, List<String>> {
			@Override protected void onPreExecute() {
			}
			@Override protected List<String> doInBackground(String... params) {
				List<String> list = new ArrayList<String>();
				// A status equal to DOWNLOAD_FAILED leaves the list empty, and onPostExecute shows
				// the failure toast.
				int status = HttpUtils.downloadFile(params[0], params[1]);
				if (status != HttpUtils.DOWNLOAD_FAILED) {
					list.add(params[2]);
					list.add(params[0]);
				}
				return list;
			}

			@Override protected void onProgressUpdate(Integer... progresses) {
			}

			@Override protected void onPostExecute(List<String> list) {
				if (!Utils.isEmpty(list)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = UriUtils.makeFileToUri(HtmlOAActivity.this, new File(list.get(1)));
					String result = list.get(0);
					// Only the types "excel" and "txt" get a viewer. Any other type is still
					// downloaded, but no intent is started and no message is shown.
					if (result.equals("excel")) {
						intent.setDataAndType(uri, "application/vnd.ms-excel");
					} else if (result.equals("txt")) {
						intent.setDataAndType(uri, "text/plain");
					} else {
						intent = null;
					}
					if (intent != null)
						startActivity(intent);
				} else {
					Toast.makeText(HtmlOAActivity.this, "文件打开失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override protected void onCancelled() {
			}
		}

		/**
		 * 拨打电话（跳转到拨号界面）
		 * @param phoneNumber 电话号码
		 */
		@JavascriptInterface
		public void CallPhone(String phoneNumber) {
			if(!Utils.isEmpty(phoneNumber)){
				// ACTION_DIAL only opens the dialer with the number filled in; the user places the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));// 跳转拨号界面
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				DialogUtils.showShortToast(HtmlOAActivity.this, "电话号码不能为空");
			}
		}

		/**
		 * 发送短信
		 * @param phoneNumber 电话号码
		 * @param conter 内容
		 */
		@JavascriptInterface public void sendMsg(String phoneNumber, String conter) {
			// When the checker reports missing permissions, this call does nothing further.
			// ACTION_SENDTO opens an SMS app with the body prefilled rather than sending the
			// message.
			boolean isLack = PermissionsUtil.PermissionChecker(HtmlOAActivity.this, PERMISSION_SEND_MSG);
			if(!isLack) {
				if(!Utils.isEmpty(phoneNumber)){
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
					i.putExtra("sms_body", conter);
					startActivity(i);
				}else{
					DialogUtils.showShortToast(HtmlOAActivity.this, "电话号码不能为空");
				}
			}
		}


		@JavascriptInterface
		public void goNewWebView(String url) {
			// URLs outside the home site open outside the app, just as in
			// shouldOverrideUrlLoading.
			if (!isOwnSite(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			Intent intent = new Intent();
			intent.setClass(HtmlOAActivity.this, HtmlOAActivity.class);
			intent.putExtra("url", url);
			// LoginUser.user must be non-null here. No userId extra is added, so the child page's
			// getUserId returns "".
			String token = LoginUser.user.getUser().getToken();
			intent.putExtra("token", token);
			intent.putExtra("title", ""+HtmlOAActivity.this.title);
			// Started for a result with request code 3. A child that calls goBackWebView returns
			// code 4, which onActivityResult does not handle and passes to super.
			startActivityForResult(intent,GOBACKWEBVIEW);
		}

		@JavascriptInterface
		public void getCamera() {
            boolean isLack = PermissionsUtil.PermissionChecker(HtmlOAActivity.this, PERMISSION_CAMERA);
            if (!isLack) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // cameraPath is kept in a field because onActivityResult reads the picture
                    // from it. The camera writes to the EXTRA_OUTPUT location rather than
                    // returning it in the result intent.
                    cameraPath = PictureUtils.getImagePath(LoginUser.getUserDir());
                    i.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.makeFileToUri(HtmlOAActivity.this, new File(cameraPath)));
                    i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                    startActivityForResult(i, 0);
                } catch (Exception e) {
                    DialogUtils.showMessageDialog(HtmlOAActivity.this, e);
                }
            }
		}

		@JavascriptInterface
		public void getAlbum() {
			// Request code 1; onActivityResult turns the picked content URI into a file path
			// through the MediaStore DATA column.
			Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picintent, 1);
		}
		@JavascriptInterface
		public void goBackWebView() {
			Intent intent = new Intent();
			// Result code 4 tells a parent opened through goNewWebView that this page was closed
			// on purpose.
			HtmlOAActivity.this.setResult(GOBACK_WEBVIEW_RESULT, intent);
			finish();

		}
		@JavascriptInterface
		public void closeWebView() {
			finish();
		}

		/**
		 * <p>Description: 再启动一个webview</p>
		 * @param url
		 */
		@JavascriptInterface
		public void startNewHtml(String url) {
			// The one-argument form reuses the current title for the new screen.
			startNewHtml(url, HtmlOAActivity.this.title);
		}

		@JavascriptInterface
		public void startNewHtml(String url, String title) {
			// Unlike goNewWebView, this opens the child without waiting for a result and passes
			// the logged-in user's id; LoginUser.user must be non-null.
			if (!isOwnSite(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			Intent intent = new Intent();
			intent.setClass(HtmlOAActivity.this, HtmlOAActivity.class);
			intent.putExtra("url", url);
			String token = LoginUser.user.getUser().getToken();
			intent.putExtra("token", token);
			intent.putExtra("title", ""+ title);
			intent.putExtra("userId", LoginUser.user.getUserid());
			startActivity(intent);
		}

		@JavascriptInterface
		public void startNewHtmlWithToken(String url) {
			startNewHtmlWithToken(url, HtmlOAActivity.this.title);
		}

		@JavascriptInterface
		public void startNewHtmlWithToken(String url, String title) {
			if (!isOwnSite(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			// The own-site check uses the original url, while the new screen loads the address
			// produced by genSsoUrl.
			String ssoUrl=LoginUser.genSsoUrl(url);
			Intent intent = new Intent();
			intent.setClass(HtmlOAActivity.this, HtmlOAActivity.class);
			intent.putExtra("url", ssoUrl);
			String token = LoginUser.user.getUser().getToken();
			intent.putExtra("token", token);
			intent.putExtra("title", ""+ title);
			intent.putExtra("userId", LoginUser.user.getUserid());
			startActivity(intent);
		}

		/**
		 * <p>Description: 启用外部浏览器打开网页</p>
		 * @param url
		 */
		@JavascriptInterface
		public void startUrlInOutWeb(String url) {
			// There is no own-site check here, so any URL, including one on the home site, goes to
			// an outside app.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} 

	}
	
	/** The camera's (0) or the album's (1) picture goes back to the page, as base64, through its rtnCamera. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only camera (0) and album (1) results with RESULT_OK are handled; anything else,
		// including request code 3, goes only to super.
		if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)) {
			try {
				String path = cameraPath;
				if (requestCode == 1) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();
						path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					} finally {
						cursor.close();
					}
				}
				// Spaces and newlines are stripped from the encoded picture so it fits on one line
				// inside a single-quoted script literal. If reading or encoding fails, the
				// exception is printed and the page gets no callback.
				tzWebView.loadUrl("javascript:rtnCamera('" + PictureUtils.encode(path).replace(" ", "").replace("\n", "") + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there, where the
	 * views may be changed. It handles 3 (show bar), 4 (hide bar), 5 (title), 6 (show button) and
	 * 7 (hide button).
	 */
	private Handler h5Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == GOBACKWEBVIEW){
				flTitle.setVisibility(View.VISIBLE);
			}
			else if(msg.what == GOBACK_WEBVIEW_RESULT){
				flTitle.setVisibility(View.GONE);
			}else if(msg.what == 5){
				tvTitle.setText(title);
			}else if(msg.what == 6){
				btnOk.setText(buttonStr);
				btnOk.setVisibility(View.VISIBLE);
				// A fully transparent background, so only the button text stands out on the title
				// bar.
				btnOk.setBackgroundColor(Color.parseColor("#00000000")); 
				// The listener is replaced each time message 6 arrives. It reads methodStr when
				// tapped, so it always runs the most recently stored script.
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tzWebView.loadUrl("javascript:" + methodStr);
					} 
				});
			}else if(msg.what == 7){
				btnOk.setVisibility(View.GONE);
			}
			
			super.handleMessage(msg);
		}
		
	};
}
