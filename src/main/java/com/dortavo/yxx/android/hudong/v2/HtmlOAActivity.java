/*
 * Shows a web page in an embedded WebView and lets that page's script drive the native screen
 * through a bridge object registered as AndroidWebView. Bridge calls store their arguments in
 * activity fields and post message codes to h5Handler, which applies title and button changes to
 * the views. Requests that leave the starting page's scheme and authority go to external VIEW
 * intents, while same-site ones open another HtmlOAActivity. Camera and album picks return through
 * onActivityResult and are passed back to the page. onCreate's order matters: url and title must
 * be read before the title bar and the link checks use them, and the WebView must exist before the
 * bridge is added and the page loaded.
 */
package com.dortavo.yxx.android.hudong.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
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
import java.util.List;

@SuppressLint("HandlerLeak")
public class HtmlOAActivity extends SwipeBackActivity {
	private FrameLayout flTitle;
    public SFWebView tzWebView;
    public String methodStr;
    static final String[] PERMISSION_SEND_MSG = new String[]{ "android.permission.SEND_SMS" };
    static final String[] PERMISSION_CALL_PHONE = new String[]{ "android.permission.CALL_PHONE" };
    static final String[] PERMISSION_CAMERA = new String[]{ "android.permission.CAMERA"};


    /**
     * Built when the activity is constructed, so it is bound to the main thread's looper; bridge
     * methods post here instead of touching views directly. Codes: 3 shows the title bar, 4 hides
     * it, 5 applies the stored title, 6 shows the button with the stored label, 7 hides it.
     */
    private Handler h5Handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == GOBACKWEBVIEW)
            {
                flTitle.setVisibility(View.VISIBLE);
            }
            else if(msg.what == GOBACK_WEBVIEW_RESULT){
                flTitle.setVisibility(View.GONE);
            }
            else if (msg.what == 5) {
				tvTitle.setText(title);
			}
            else if(msg.what == 6){
                btnOk.setText(buttonStr);
                btnOk.setVisibility(View.VISIBLE);
                // Fully transparent background, so only the label text shows over the title bar.
                btnOk.setBackgroundColor(Color.parseColor("#00000000"));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs whatever script the page handed over in setButonVisible, read when
                        // the button is tapped, so a later call changes the action without
                        // rebinding.
                        tzWebView.loadUrl("javascript:"+ methodStr);
                    }
                });
            }
            else if(msg.what == 7){
                btnOk.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Label for the title-bar button; written by the bridge before message 6 is posted.
     */
    public String buttonStr;
	private static final int GOBACKWEBVIEW = 3;
    private static final int GOBACK_WEBVIEW_RESULT = 4;
    /**
     * File the camera app is told to write to; set in getCamera and read back in onActivityResult
     * for request code 0.
     */
    private String cameraPath;
    /**
     * Starting page; also the reference site that isOwnSite compares every link against.
     */
    private String url;
	private String title;
	private TextView tvTitle;

	private String token;
	private String userId;

    private Button btnOk;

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
	 * The launching intent must carry extras, either nested under launchBundle or directly; any
	 * missing key leaves its field null.
	 */
	private void initData(){
		Bundle bd = null;
		if(this.getIntent().hasExtra("launchBundle")) {
			bd = getIntent().getBundleExtra("launchBundle");
		} else {
			bd = this.getIntent().getExtras();
		}
        url = bd.getString("url");
		title = bd.getString("title");
		token = bd.getString("token");
		userId = bd.getString("userId");
	}

	private void initTitle(){
        flTitle = (FrameLayout) findViewById(R.id.rl_title);
        btnOk = (Button) findViewById(R.id.btn_top_ok);
        btnOk.setVisibility(View.GONE);
		tvTitle =(TextView)findViewById( R.id.tv_top_title);
		tvTitle.setText(title);
		// The back arrow does not close the screen itself; it calls the page's AndoridBack
		// function, and the screen closes when a console message containing AndoridBack arrives in
		// onConsoleMessage.
		findViewById( R.id.ib_top_back ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                tzWebView.loadUrl("javascript:AndoridBack()");
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && tzWebView.canGoBack()){
			tzWebView.loadUrl("javascript:AndoridBack()");
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
    /**
     * Methods marked JavascriptInterface are callable from the page's script under the name
     * AndroidWebView.
     */
    private class JsInterface{
        private boolean isTask;

        public JsInterface(Context context){
            isTask = true;
        }
		@JavascriptInterface
		public String getToken(){
			return token;
		}
		@JavascriptInterface
		public void setTitle(String title){
			HtmlOAActivity.this.title = title;
			h5Handler.sendEmptyMessage(5);
		}
		@JavascriptInterface
		public void setTitleVisible(boolean isVisible){
			if(isVisible){
				h5Handler.sendEmptyMessage(GOBACKWEBVIEW);
			}else{
				h5Handler.sendEmptyMessage(GOBACK_WEBVIEW_RESULT);
			}
		}
		@JavascriptInterface
		public void setButonVisible(boolean isVisible,String buttonStr,String methodStr){
            HtmlOAActivity.this.buttonStr = buttonStr;
			HtmlOAActivity.this.methodStr = methodStr;
			if(isVisible){
                h5Handler.sendEmptyMessage(6);
            }else{
                h5Handler.sendEmptyMessage(7);
            }
		}
		@JavascriptInterface
		public String getUserId(){
			// Replaces a null id with an empty string and keeps it in the field, so the page never
			// receives null.
			if(userId == null){
				userId = new String();
			}
			return userId;
		}
		@JavascriptInterface
		public void getURLIntent(String fileUrl, final String lx) {
			String filePath = getDownloadFilePath(HtmlOAActivity.this,"downloadFile");
			//下载文件并打开
			String fileName = FileUtils.getFileName(fileUrl);
			MyTask task = new MyTask();
			task.execute(filePath + fileName,fileUrl,lx);
		}

		public String getDownloadFilePath(Context c,String typeName){
			String appName = PictureUtils.getApplicationName(c);
			return PictureUtils.SAVE_PIC_PATH + File.separator + appName +File.separator + typeName + File.separator;
		}

		/**
		 * Parameters are local path, remote URL and type; the result is [type, path] on success
		 * and empty when HttpUtils reports DOWNLOAD_FAILED.
		 */
		private class MyTask extends AsyncTask<String, Integer, List<String>> {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected List<String> doInBackground(String... params) {
				List<String> list = new ArrayList<String>();
				int status = HttpUtils.downloadFile(params[0],params[1]);
				if(status != HttpUtils.DOWNLOAD_FAILED){
					list.add(params[2]);
					list.add(params[0]);
				}
				return list;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPostExecute(List<String> list) {
				// Runs on the main thread. Only types "excel" and "txt" open a viewer; any other
				// type is downloaded but nothing is opened and no message is shown.
				if(!Utils.isEmpty(list)){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = UriUtils.makeFileToUri(HtmlOAActivity.this, new File(list.get(1)));
					String result = list.get(0);
					if(result.equals("excel")){
						intent.setDataAndType(uri,"application/vnd.ms-excel");
					}else if(result.equals("txt")){
						intent.setDataAndType(uri, "text/plain");
					}else{
						intent = null;
					}
					if(intent!= null)
						startActivity(intent);
				}else {
					Toast.makeText(HtmlOAActivity.this,"文件打开失败",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected void onCancelled() {
			}
		}

		/**
		 * 打电话
		 */
		@JavascriptInterface
		public void CallPhone(String PhoneNumber){
			if(!Utils.isEmpty(PhoneNumber)){
				// ACTION_DIAL only opens the dialer with the number filled in, so no call is
				// placed without the user.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ PhoneNumber));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				DialogUtils.showShortToast(HtmlOAActivity.this,"电话号码不能为空");
			}
		}

		/**
		 * 调用短信
		 */
		@JavascriptInterface
		public void sendMsg(String PhoneNumber,String conter){
			// The compose screen opens only when PermissionChecker returns false; when it returns
			// true this method does nothing further.
			boolean isLack = PermissionsUtil.PermissionChecker(HtmlOAActivity.this,PERMISSION_SEND_MSG);
			if (!isLack) {
				if(!Utils.isEmpty(PhoneNumber)){
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+PhoneNumber));
					sendIntent.putExtra("sms_body", conter);
					startActivity(sendIntent);
				}else{
					DialogUtils.showShortToast(HtmlOAActivity.this,"电话号码不能为空");
				}
			}
		}
		/**
		 * 跳转到另一个webView
		 */
		@JavascriptInterface
		public void goNewWebView(String url){
			// Off-site links go to an external viewer; same-site links open a new instance of this
			// screen.
			if(!isOwnSite(url)){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			Intent in = new Intent();
			in.setClass(HtmlOAActivity.this, HtmlOAActivity.class);
			in.putExtra("url", url);
			String token =LoginUser.user.getUser().getToken();
			in.putExtra("token",token);
			// Prefixing with an empty string turns a null title into the text "null".
			in.putExtra("title",""+ title);
			// Started for a result with code 3; the child's goBackWebView answers with result code
			// 4, which onActivityResult here does not handle and leaves to the superclass.
			startActivityForResult(in, GOBACKWEBVIEW);
		}
		@JavascriptInterface
		public void getCamera(){
			boolean isLack =PermissionsUtil.PermissionChecker(HtmlOAActivity.this, PERMISSION_CAMERA);
			if(!isLack){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// The path is stored before the camera starts because onActivityResult reads
					// it afterwards; request code 0 marks a camera result.
					cameraPath = PictureUtils.getImagePath(LoginUser.getUserDir());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.makeFileToUri(HtmlOAActivity.this,new File(cameraPath)));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					DialogUtils.showMessageDialog(HtmlOAActivity.this, e);
				}
			}
		}
		@JavascriptInterface
		public void getAlbum(){
			Intent picintent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 1 marks an album result, whose file path is looked up from the media
			// store.
			startActivityForResult(picintent, 1);
		}

		@JavascriptInterface
		public void goBackWebView(){
			Intent in = new Intent();
			// Result code 4 (GOBACK_WEBVIEW_RESULT) tells a parent opened through goNewWebView
			// that the page asked to go back.
			setResult(GOBACK_WEBVIEW_RESULT,in);
			finish();
		}
		@JavascriptInterface
		public void closeWebView(){
			finish();
		}

        @JavascriptInterface
        public void startNewHtml(String url){
			// Reuses this screen's current title for the new one.
			startNewHtml(url, HtmlOAActivity.this.title);
		}
		@JavascriptInterface
		public void startNewHtml(String url, String title){
			if(!isOwnSite(url)){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			Intent in = new Intent();
			in.setClass(HtmlOAActivity.this, HtmlOAActivity.class);
			in.putExtra("url", url);
			String token =LoginUser.user.getUser().getToken();
			in.putExtra("token",token);
			in.putExtra("title",""+ title);
			in.putExtra("userId",LoginUser.user.getUserid());
			startActivity(in);
		}

		@JavascriptInterface
		public void startNewHtmlWithToken(String url){
			startNewHtmlWithToken(url, HtmlOAActivity.this.title);
		}
		@JavascriptInterface
		public void startNewHtmlWithToken(String url, String title){
			if(!isOwnSite(url)){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			// The site check is made on the raw URL, before genSsoUrl rewrites it.
			url = LoginUser.genSsoUrl(url);
			Intent in = new Intent();
			in.setClass(HtmlOAActivity.this, HtmlOAActivity.class);
			in.putExtra("url", url);
			String token =LoginUser.user.getUser().getToken();
			in.putExtra("token",token);
			in.putExtra("title",""+ title);
			in.putExtra("userId",LoginUser.user.getUserid());
			startActivity(in);
		}

		@JavascriptInterface
        public void startUrlInOutWeb(String url){
            Intent intent =new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
	}

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        tzWebView = (SFWebView) findViewById(R.id.tz_webview);
        WebSettings webSettings = tzWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        //优先使用单column布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setSaveFormData(true); //存储表单数据
        webSettings.setAllowContentAccess(true);     //允许访问内容
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);
        tzWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        tzWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                DialogUtils.showDLog("ANDROID_LAB", "TITLE=" + title);
                // A page title containing "Error" or "error" closes the screen after a toast; for
                // example "Server Error" closes it, while "ERROR" does not match.
                if (title.contains("Error")||title.contains("error")) {
                    DialogUtils.showShortToast(HtmlOAActivity.this, "页面加载失败，请重新加载或联系管理员");
                    finish();//如果加载错误，返回并提示
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if(consoleMessage.message().indexOf("AndoridBack")!= -1){
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        };
        tzWebView.setWebChromeClient(wvcc);
        tzWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true stops the WebView from loading the link itself; links with scheme
            	// myapp or off the starting site go to a VIEW intent, and all others load in
            	// place.
            	String scheme = Uri.parse(url).getScheme();
            	boolean flag = false;
            	if(TextUtils.equals("myapp", scheme) || !isOwnSite(url)){
            		Intent intent = new Intent("android.intent.action.VIEW",
            				Uri.parse(url));
            		startActivity(intent);
            		flag=true;
            	}
                return flag;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }
    public final static String encoding = "utf-8";
    public static final String mimeType = "text/html";


	/** The camera's (0) or the album's (1) picture goes back to the page, as base64, through its rtnCamera. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK for codes 0 and 1, including a child page's result, go straight to
		// the superclass.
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
				// Spaces and line breaks are removed from the encoded image so it fits inside a
				// single-quoted script string on one line. Any failure along the way is only
				// printed, and the page receives nothing.
				tzWebView.loadUrl("javascript:rtnCamera('" + PictureUtils.encode(path).replace(" ", "").replace("\n", "") + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void initViewData() {
		// The bridge is added before loadUrl so the first page can already call it.
		tzWebView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
		tzWebView.loadUrl(url);
	}

	/** Whether link lies on the site this screen was opened on (same scheme, host and port). */
	private boolean isOwnSite(String link) {
		// getAuthority includes the port, so the same host on port 8080 and on the default port
		// counts as a different site; comparisons are case-sensitive.
		Uri to = Uri.parse(link), home = Uri.parse(url);
		return TextUtils.equals(to.getScheme(), home.getScheme()) && TextUtils.equals(to.getAuthority(), home.getAuthority());
	}
}
