/*
 * Hosts a WebView page whose URL comes in the launch intent, and carries out the native side of
 * what that page asks for through a JavaScript bridge named AndroidWebView. The page can open
 * further pages, download and open files, take or pick photos, dial, text, open a live-stream
 * screen or test and report screens, and play video in overlay frames above the page. Bridge calls
 * land in JsInterface, which either posts codes to h5Handler or starts ProgressExecutor tasks.
 * Results go back to the page by loading "javascript:" URLs. The video fields (mVideoView,
 * mMediaController, bofangId, timeUsedInSec, framelayoutVideo2Visible) are shared between the
 * bridge, the back key and the fullscreen toggle. onCreate must fill url, title and isNotitle
 * before it builds the views and loads the page.
 */
package com.dortavo.yxx.android.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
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
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.ts.TsUtils;
import com.dortavo.yxx.android.ts.TsXxbCePingActivity;
import com.dortavo.yxx.android.ts.TsXxbDaTiBaoGaoActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.openFiles;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;
import com.dortavo.yxx.android.zb.ZhiboActivity;
import com.dortavo.yxx.im.service.IMCYxxQunService;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;
import com.dortavo.zypt2.zzxx.service.ZzxxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Besides hosting the page, the activity listens for the media controller's fullscreen button
 * through setOnClickIsFullScreen. As the track holder, it lets the tracks fragment query and
 * switch the tracks of mVideoView; the track calls are only meaningful after initVideo has created
 * the player.
 */
@SuppressLint("HandlerLeak")
public class HtmlMainActivity extends BaseActivity implements MediaController.onClickIsFullScreenListener,
TracksFragment.ITrackHolder {
    /**
     * Home address from the launch intent. It is loaded once, isOwnSite uses it as the origin that
     * counts as this site, and showSrc uses it to turn relative video paths into absolute ones.
     */
    private String url;
    /**
     * Starts as the intent's title and is replaced by the page through setTitle. The values "OA"
     * and "任务" turn on canGoBack, and child screens inherit whatever value it holds when they are
     * launched.
     */
    private String title;
    private String token;
    private String userId;
    /**
     * Text of the asset test.js as read by loadJs. It is injected into the page only when loadJs
     * is called with true.
     */
    private String loadJsStr;
    private boolean isNotitle;
    private InputMethodManager imm;
    private WebView webView;
    private FrameLayout framelayoutVideo;
    private FrameLayout framelayoutVideo2;
    /**
     * Remembers whether the second video frame was shown, so leaving landscape can restore it.
     * closeVideo and the back key use it to tell a closable overlay (VISIBLE) from a counted play
     * (anything else); the counted play is the only kind reported by clip position.
     */
    private int framelayoutVideo2Visible;
    public FrameLayout flTitle;
    public Button btnOk;
    private IjkVideoView mVideoView;
    private ProgressDialog mDialog;
    public TextView tvTitle;
    private AndroidMediaController mMediaController;
    /**
     * Request code for a child page started by goNewWebView. The child returns
     * GOBACK_WEBVIEW_RESULT from goBackWebView, and only that pairing makes onActivityResult call
     * the page's refreshPyq().
     */
    private static final int GOBACKWEBVIEW = 3; // 打开详情
    private static final int GOBACK_WEBVIEW_RESULT = 4; // 返回详情
    /**
     * When true and not in landscape, the back key is handed to the page's AndoridBack() instead
     * of WebView history navigation.
     */
    private boolean canGoBack = false;
    /**
     * Cleared when a test or report screen is launched, so a later initVideo prepares the player
     * without starting it. Nothing in this class sets it back to true.
     */
    private boolean checkCanStart = true;
    /**
     * True while the video is forced to landscape fullscreen. The back key then leaves fullscreen
     * instead of navigating.
     */
    private boolean isHorizontal = false;
    /**
     * Portrait size and top offset of the first video frame, captured when entering fullscreen and
     * reapplied when leaving it.
     */
    private int videoWhidth;
    private int videoHeight;
    private int marginsTop;
    /**
     * Label and JavaScript expression for the title bar's right button, written by setButonVisible
     * and read when h5Handler code 6 runs and again on each click.
     */
    public String buttonStr;
    public String methodStr;
    /**
     * Screen measurements from AppMethod.getWidthandHeight, taken once in onCreate. The fullscreen
     * layout uses its two entries in reverse order.
     */
    private int[] dmWandH;
    /**
     * Play record id returned by addBoFangShu when a video opens with a channel id. It is passed
     * to updateBoFanf together with the seconds watched, and some closing paths clear it after
     * reporting.
     */
    private String bofangId;
    /**
     * Seconds counted by startVideoTimeRunnable since the timer was last started or reset. It is
     * reported when no clip position is available.
     */
    private int timeUsedInSec;
    /**
     * Output file chosen for the camera capture. It is kept in a field because onActivityResult
     * runs later and must read the photo from the same path.
     */
    private String cameraPath;

    //申请权限
    static final String[] PERMISSION_SEND_MSG = new String[]{
            Manifest.permission.SEND_SMS};
    /**
     * Permission sets passed to PermissionsUtil.PermissionChecker. The bridge goes on only when
     * the checker returns false, meaning nothing is lacking.
     */
    static final String[] PERMISSION_CALL_PHONE = new String[]{
            Manifest.permission.CALL_PHONE};

    /**
     * Checked by getCamera before it launches the capture intent. When the permission is lacking,
     * the bridge call does nothing further.
     */
    static final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA};

    /**
     * Gives the controller's position text, such as "03:45", or "0" before initVideo has created a
     * controller.
     */
    public String getControllerCurrentTime() {
        if (this.mMediaController != null) {
            return this.mMediaController.getCurrentTime();
        }
        return "0";
    }

    //给h5用的handler
    private Handler h5Handler = new Handler(){
        // Created as a field during construction, so it is bound to the main thread. Bridge
        // methods, which run off the UI thread, post codes here so that view changes happen on the
        // UI thread.
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 hides both video frames and records GONE; 2 calls the page's
            // jscb.goBlack(); 3 shows the title bar and rewires its back button; 4 hides the bar;
            // 5 copies the title field into the bar; 6 shows the right button bound to methodStr;
            // 7 hides that button.
            if(msg.what==1){
                //隐藏视频播放layout
                framelayoutVideo.setVisibility(View.GONE);
                framelayoutVideo2.setVisibility(View.GONE);
                framelayoutVideo2Visible = View.GONE;
            }else if(msg.what==2){
                webView.loadUrl("javascript:jscb.goBlack()");
            }else if(msg.what==3){//显示标题
                flTitle.setVisibility(View.VISIBLE);

                Button btnBack = (Button) findViewById(R.id.ib_top_back);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Queues code 7 so the right button hides after this click returns, then
                        // asks the page to handle back itself through AndoridBack().
                        h5Handler.sendEmptyMessage(7);
                        webView.loadUrl("javascript:AndoridBack()");
                    }
                });
                Button button = (Button) findViewById(R.id.btn_top_ok);
            }else if(msg.what==4){//不显示标题
                flTitle.setVisibility(View.GONE);
            }else if(msg.what==5){//修改标题
                tvTitle.setText(title);
            }else if(msg.what==6){//显示按钮6
                btnOk.setText(buttonStr);
                btnOk.setVisibility(View.VISIBLE);
                // The colour has a zero alpha, so only the label is visible and the bar shows
                // through behind it.
                btnOk.setBackgroundColor(Color.parseColor("#00000000"));
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads methodStr when the button is clicked, not when it was bound. A
                        // later setButonVisible therefore changes what an already-visible button
                        // runs.
                        webView.loadUrl("javascript:"+methodStr);
                    }
                });

            }else if(msg.what==7){//隐藏按钮7
                btnOk.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in a fixed order: the layout must be set before any findViewById, the screen
        // size before the views, and initData before initView and initViewData, because both read
        // url, title and isNotitle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html5_activity_main);
        // With false, the asset text is only stored in loadJsStr and not injected, since the page
        // has not loaded yet.
        loadJs(false);
        dmWandH = AppMethod.getWidthandHeight(this);
        initData();
        initView();
        initViewData();
        // Fetched last. Every later use checks imm for null, so a failed lookup only skips hiding
        // the keyboard.
        try{
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }catch(Exception e){
        }
        catch(Error e){
            
        }
    }

    // 加载js文件
    private void loadJs(final boolean isLoadFinish){

        // Reads the asset in execute. doResult injects it as a "javascript:" URL only when
        // isLoadFinish is true, and a read failure is printed without being reported to the user.
        ProgressExecutor<Void> getJS = new ProgressExecutor<Void>(null, 0) {
            @Override
            public Void execute() throws Exception {
                // 获取js文件的路径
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
                if(isLoadFinish){
                    webView.loadUrl("javascript:" + loadJsStr);
                }
            }

        };
        getJS.start();
    }

    /**
     * Copies the whole asset in 1024-byte reads until read returns zero or -1. For a 2500-byte
     * asset that is 1024, 1024 and 452 bytes, then -1. The stream is closed even if a read throws,
     * and the bytes become text in the platform default charset.
     */
    private String readJs(String jsUrl) throws IOException {
        InputStream in = getAssets().open(jsUrl);
        byte[] buff = new byte[1024];
        ByteArrayOutputStream fromFile = new ByteArrayOutputStream();

        try {
            do {
                int numread = in.read(buff);
                if (numread <= 0)
                    break;
                fromFile.write(buff, 0, numread);
            } while (true);
        } finally {
            in.close();
        }

        return fromFile.toString();

    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops the once-a-second timer, which would otherwise keep
        // reposting itself after the screen is gone. clearCache(true) also drops the WebView's
        // disk cache.
        startVideoTimeHandler.removeCallbacks(startVideoTimeRunnable);
        if (webView != null) {
            webView.clearCache(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // Precondition: the launch intent must carry an extras bundle, or getExtras() returns null
        // here. Missing keys give null strings, and isNoTitle defaults to false.
        url = getIntent().getExtras().getString("url");
        title = getIntent().getExtras().getString("title");;
        token = getIntent().getExtras().getString("token");
        userId = getIntent().getExtras().getString("userId");
        isNotitle = getIntent().getExtras().getBoolean("isNoTitle");
        // Only these two exact titles make the back key go through the page's AndoridBack().
        if (title != null) {
            if (title.equals("OA") || title.equals("任务")) {
                canGoBack = true;
            }
        }
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void initView() {

        // Both video frames start hidden and appear only when a bridge call opens a video.
        framelayoutVideo = (FrameLayout) findViewById(R.id.framelayout_video);
        framelayoutVideo.setVisibility(View.GONE);

        framelayoutVideo2 = (FrameLayout) findViewById(R.id.framelayout_video2);
        framelayoutVideo2.setVisibility(View.GONE);

        flTitle = (FrameLayout) findViewById(R.id.rl_title);
        tvTitle = (TextView) flTitle.findViewById(R.id.tv_top_title);
        tvTitle.setText("");

        btnOk = (Button) flTitle.findViewById(R.id.btn_top_ok);
        btnOk.setVisibility(View.GONE);
        // With isNoTitle the bar is hidden. Otherwise AppMethod.initBaseTitle fills it, and for
        // the two special titles the back button is rerouted to the page, matching the back-key
        // behaviour set by canGoBack.
        if (isNotitle) {
            flTitle.setVisibility(View.GONE);
        } else {
            AppMethod.initBaseTitle(this, title);

            if (title != null) {
                if (title.equals("OA") || title.equals("任务")) {
                    Button btnBack = (Button) findViewById(R.id.ib_top_back);
                    btnBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.loadUrl("javascript:AndoridBack()");
                        }
                    });
                }
            }
        }

        // The close button goes through the page's own window.AndroidWebView.closeVideo(). Closing
        // from native code therefore takes the same bridge path as closing from the page.
        findViewById(R.id.closeVideo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:window.AndroidWebView.closeVideo()");
            }
        });
        webView = (WebView) findViewById(R.id.webview_html);
        // JavaScript, DOM storage and the database are switched on because the page drives this
        // screen through script and the bridge. Zoom is off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setBlockNetworkImage(false);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
    }
    /**
     * Created on the main thread. The runnable reposts itself every 1000 ms, adding one each time,
     * so after about 90 seconds of play timeUsedInSec is near 90. showVideo removes any pending
     * post before posting, which keeps a single chain running.
     */
    private Handler startVideoTimeHandler = new Handler();
    // 每秒累加一次视频播放时长
    private Runnable startVideoTimeRunnable =  new Runnable() {
        @Override
        public void run() {
            timeUsedInSec++;
                startVideoTimeHandler.postDelayed(this,1000);
        }
    };
    /**
     * 初始化数据
     */
    private void initViewData() {
        // The bridge is registered before loadUrl, so scripts on the first page can already reach
        // AndroidWebView.
        webView.addJavascriptInterface(new JsInterface(HtmlMainActivity.this), "AndroidWebView");
        webView.loadUrl(url);
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Any console line containing "AndoridBack" closes the screen, which is how the
                // page signals that it wants to leave. After finish() the player is hidden,
                // stopped and released; failures there are only printed.
                if (consoleMessage.message().indexOf("AndoridBack") != -1) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                    }
                    finish();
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

                }
                return super.onConsoleMessage(consoleMessage);
            }

        };
        webView.setWebChromeClient(wvcc);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the "myapp" scheme, or on another origin, go to an external VIEW
                // intent, and returning true keeps them out of the WebView. For example, a link on
                // the same scheme and host:port returns false and loads in place, while one with a
                // different port leaves the app.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                boolean handled = false;
                if(TextUtils.equals("myapp", scheme) || !isOwnSite(url)){
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /** Whether link lies on the site this screen was opened on (same scheme, host and port). */
    private boolean isOwnSite(String link) {
        // Compares the scheme and the authority, which is user info plus host plus port, and both
        // comparisons are case-sensitive. A relative link such as "page.html" parses with a null
        // scheme. Against an absolute home URL it therefore counts as another site.
        Uri to = Uri.parse(link), home = Uri.parse(url);
        return TextUtils.equals(to.getScheme(), home.getScheme()) && TextUtils.equals(to.getAuthority(), home.getAuthority());
    }

    private void showProgressDialog() {
        // Shows at most one spinner at a time. The dismiss listener clears the field, so a dialog
        // cancelled with back lets the next call create a fresh one; touching outside does not
        // cancel it.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    private void closeProgressDialog() {
        // Clearing the field here as well as in the dismiss listener keeps a second close from
        // dismissing twice.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Downloads a file linked from the page. onPreExecute shows the spinner, doInBackground
     * fetches and saves the file and returns its name or null, and onPostExecute closes the
     * spinner and either opens the file or shows an error toast.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {

        public DownloaderTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The URL must carry "&name=" followed by the encoded file name, and the part before
            // it is the resource address. For "id=7&name=a%20b.pdf" the saved name is "a b.pdf"
            // and the request uses "id=7". Without the marker, the later substring(0, -1) throws,
            // so the task returns null.
            String url = params[0];

            String fileName = url.substring(url.indexOf("&name=") + 6);
            // 转码解决中文乱码
            fileName = URLDecoder.decode(fileName);

            // 下载的文件存放的路径
            String directory = AppMethod.getSaveFilePath(HtmlMainActivity.this, "downloadFile");
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(directory, fileName);
            // Canonical paths resolve names such as "../x". A name that lands outside the download
            // folder returns null and the user sees the connection-error toast.
            if (!isInsideDirectory(dir, file)) {
                return null;
            }
            if (file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The address is turned into a login-carrying URL by ClientFactory.genSsoUrl
                // before the GET is sent.
                String myUrl = ClientFactory
                        .genSsoUrl(url.substring(0, url.indexOf("&name=")), null, null);
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(myUrl);
                HttpResponse response = client.execute(get);
                // Only HTTP 200 saves the body. Any other status, or any exception, including the
                // IllegalStateException that writeToSDCard throws, turns the result into null.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity entity = response.getEntity();
                    InputStream input = entity.getContent();
                    writeToSDCard(fileName, input);
                    input.close();
                } else {
                    fileName = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                fileName = null;
            }
            return fileName;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs after doInBackground. The file path is rebuilt from the same folder and the
            // returned name, so both methods must use the same "downloadFile" folder.
            closeProgressDialog();

            if (result == null) {
                Toast t = Toast.makeText(HtmlMainActivity.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else {
                Toast t = Toast.makeText(HtmlMainActivity.this, "已保存到SD卡。", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                File directory = new File(AppMethod.getSaveFilePath(HtmlMainActivity.this,
                        "downloadFile"));
                File file = new File(directory, result);
                Log.i("tag", "Path=" + file.getAbsolutePath());
                Intent intent = getFileIntent(file);
                startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    public Intent getFileIntent(File file) {
        // 取得文件相对路径
        Uri uri = Uri.fromFile(file);
        // 获取文件的MIME类型
        String type = getMIMEType(file);
        Log.i("tag", "type=" + type);

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 设置intent的data和Type属性。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);

        return intent;
    }

    /**
     * Appending the separator stops sibling folders from matching. With base "/d/download", the
     * file "/d/downloadX/f" fails because its path does not start with "/d/download/". The folder
     * itself also fails, and an IOException while resolving paths returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Requires mounted external storage and throws IllegalStateException otherwise. It copies in
     * 2048-byte chunks, and the finally block closes the output again if an error cut the copy
     * short. The caller keeps ownership of the input stream and closes it.
     */
    public void writeToSDCard(String fileName, InputStream input) {
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            String directory = AppMethod.getSaveFilePath(HtmlMainActivity.this, "downloadFile");

            File file = new File(directory, fileName);
            if (!isInsideDirectory(new File(directory), file)) {
                Log.i("tag", "Invalid file name.");
                return;
            }

            try {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int length = 0;
                while ((length = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.i("tag", "NO SDCard.");
            throw new IllegalStateException("NO SDCard.");
        }
    }
    // 获取文件MIME类型。
    @SuppressLint("DefaultLocale")
    private String getMIMEType(File file) {

        String type;
        String fName = file.getName();
        /* 获取文件的后缀名。 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        // 在MIME和文件类型的匹配表中找到对应的MIME类型。
        if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            /* android.permission.INSTALL_PACKAGES */
            type = "application/vnd.android.package-archive";
        } else {
            // /*如果无法直接打开，就跳出软件列表给用户选择 */
            type = "*/*";
        }
        return type;
    }

    @JavascriptInterface
    public void toActivity(String str) {
        if (TextUtils.equals(str, "a")) {

        }
    }

    /**
     * Object exposed to the page as AndroidWebView. Its annotated methods are called on the
     * WebView's JavaScript thread, which is why view work goes through h5Handler, executors or
     * activity starts.
     */
    private class JsInterface {
        /**
         * True selects the task test service and is sent on to the test and report screens. The
         * ziZhiYiXi entry points set it false for a single launch, and every finishing path sets
         * it back to true.
         */
        private boolean isTask = true;

        public JsInterface(Context context) {
        }

        @JavascriptInterface
        public String getToken() {
            return token;
        }

        @JavascriptInterface
        public String getUserId() {
            // A null id is replaced with "" and stored, so the page always receives a string.
            if (userId == null) {
                userId = "";
            }
            return userId;
        }

        @JavascriptInterface
        public void setTitle(String title) {
            // Stores the text first, because code 5 reads the title field when the main thread
            // handles it.
            HtmlMainActivity.this.title = title;
            h5Handler.sendEmptyMessage(5);
        }

        @JavascriptInterface
        public void setTitleVisible(boolean isVisible) {
        }

        @JavascriptInterface
        public void setButonVisible(boolean isVisible, String str, String methodStr) {
            // The label and the expression are stored even when hiding, so the next show uses
            // whatever was passed last.
            HtmlMainActivity.this.buttonStr = str;
            HtmlMainActivity.this.methodStr = methodStr;
            if (isVisible) {
                h5Handler.sendEmptyMessage(6);
            }else{
                h5Handler.sendEmptyMessage(7);
            }
        }

        @JavascriptInterface
        public void getURLIntent(String fileUrl, String lx) {
            // Passes the local target path, the remote URL and the type tag to MyTask in that
            // order.
            String directory = AppMethod.getDownloadFilePath(HtmlMainActivity.this, "downloadFile");
            String fileName = FileUtils.getFileName(fileUrl);
            MyTask task = new MyTask();
            task.execute(directory+fileName,fileUrl,lx);
        }

        private class MyTask extends AsyncTask<String, Integer, List<String>> {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected List<String> doInBackground(String... params) {
                List<String> list = new ArrayList<String>();

                // 从服务器端下载文件
                int flag = HttpUtils.downloadFile(params[0], params[1]);
                if (flag == 2) {
                } else {
                    list.add(params[2]);
                    list.add(params[0]);
                }
                return list;
            }

            @Override
            protected void onProgressUpdate(Integer... progresses) {
            }

            @Override
            protected void onPostExecute(List<String> list) {
                // An empty list shows the failure toast. The tag "rar" posts a notification.
                // "excel", "txt" and "pdf" open a viewer with the matching MIME type, and any
                // other tag is dropped silently.
                if((!Utils.isEmpty(list))){
                    String result = list.get(0);
                    if(result.equals("rar")){
                        initNofication(new File(list.get(1)));
                    }else{
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);// 设置intent的data和Type属性。
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(new File(list.get(1)));
                        if(result.equals("excel")){
                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                        }else if(result.equals("txt")){
                            intent.setDataAndType(uri, "text/plain");
                        }else if(result.equals("pdf")){
                            intent.setDataAndType(uri, "application/pdf");
                        }else{
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }else{
                    Toast.makeText(HtmlMainActivity.this, "文件打开失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
            }


        }



        /**
         * Uses notification id 1, so each new download notice replaces the previous one. Tapping
         * it opens the chooser from openFiles.showFileChooser and clears the notice.
         */
        private void initNofication(File file){
            NotificationManager manger = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent pendingIntent2 = PendingIntent.getActivity(HtmlMainActivity.this,0,openFiles.showFileChooser(file),0);
            Notification notify2 = new Notification.Builder(HtmlMainActivity.this)
                    .setSmallIcon(R.drawable.app_logo)
                    .setTicker("文件下载成功")
                    .setContentTitle("文件位置")
                    .setContentText("打开文件管理器，易学习/downloadFile/")
                    .setContentIntent(pendingIntent2)
                    .setNumber(1).getNotification();
            notify2.flags |= Notification.FLAG_AUTO_CANCEL;
            manger.notify(1,notify2);
        }

        //打电话
        @JavascriptInterface
        public void CallPhone(String phoneNumber){
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // An empty number shows a toast instead.
            if(!Utils.isEmpty(phoneNumber)){
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else{
                DialogUtils.showShortToast(HtmlMainActivity.this, "电话号码不能为空");
            }
        }


        //发送短信
        @JavascriptInterface
        public void sendMsg(String phoneNumber,String conter){
            // Opens the messaging app addressed to the number with the body prefilled. Nothing is
            // sent by this code, and when the permission is lacking nothing happens.
            boolean isLack = PermissionsUtil.PermissionChecker(HtmlMainActivity.this, PERMISSION_SEND_MSG);
            if(!isLack){
                if(!Utils.isEmpty(phoneNumber)){
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
                    intent.putExtra("sms_body", conter);
                    startActivity(intent);
                }else{
                    DialogUtils.showShortToast(HtmlMainActivity.this, "电话号码不能为空");
                }
            }
        }

        /**
         * 在新的页面中打开网页，返回时可刷新
         */
        @JavascriptInterface
        public void goNewWebView(String url) {
            // Other origins open outside the app. Same-origin pages open a child screen for result
            // GOBACKWEBVIEW, so its goBackWebView can refresh this page. The child gets the
            // current login token rather than this screen's token, no userId, and the title as
            // text, where null becomes "null".
            if (!isOwnSite(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
            Intent intent = new Intent();
            intent.setClass(HtmlMainActivity.this, HtmlMainActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isNoTitle", isNotitle);
            String token = LoginUser.user.getUser().getToken();
            intent.putExtra("token", token);
            intent.putExtra("title", "" + title);
            startActivityForResult(intent, GOBACKWEBVIEW);
        }

        /**
         * 获取相机
         */
        @JavascriptInterface
        public void getCamera(){
            //调用系统相机图库调用
            boolean isLack = PermissionsUtil.PermissionChecker(HtmlMainActivity.this, PERMISSION_CAMERA);
            // The output path is chosen and stored before launch so that onActivityResult can read
            // the photo. Errors while preparing the path or starting the camera are shown in a
            // dialog.
            if(!isLack){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    cameraPath = PictureUtils.getImagePath(eb.client.LoginUser.getUserDir());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                    startActivityForResult(intent, REQUESTCODE_TAKE);
                } catch (Exception e) {
                    DialogUtils.showMessageDialog(HtmlMainActivity.this, e);
                }
            }
        }

        /**
         * 获取相册
         */
        @JavascriptInterface
        public void getAlbum(){
            // Opens the gallery picker with no permission check. onActivityResult resolves the
            // picked item to a file path under REQUESTCODE_ALBUM.
            Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(picintent,REQUESTCODE_ALBUM);
        }

        @JavascriptInterface
        public void goBackWebView(){
            // Result code 4 tells a parent that started this screen through goNewWebView to call
            // its page's refreshPyq() before this screen closes.
            Intent i = new Intent();
            setResult(GOBACK_WEBVIEW_RESULT, i);
            if (imm != null) {
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            }
            finish();
        }

        @JavascriptInterface
        public void closeWebView() {
            finish();
        }

        // 跳转到直播界面
        @JavascriptInterface
        public void goZhiboActivity(String zbUrl, String zbPdId, String kcId){
            // Uses the cached group when there is one. Otherwise it fetches the group through
            // IMCYxxQunService and caches it. Both paths start the live screen with the same
            // extras, bring an existing instance forward and close this page, and a missing group
            // shows "群组不存在".
            IM_Qun zb = IMQunAndDiscusCache.cache.getQun(zbPdId);
            if(zb!=null){
                Intent intent_chat = new Intent();
                intent_chat.setClass(HtmlMainActivity.this, ZhiboActivity.class);
                intent_chat.putExtra("im_Qun", zb);
                intent_chat.putExtra("position", 0);
                intent_chat.putExtra("isZx", false);
                intent_chat.putExtra("zbUrl", zbUrl);
                intent_chat.putExtra("kcId", kcId);
                intent_chat.putExtra("newMsg", zb.getNewMsgNum());
                intent_chat.putExtra("msg", (IMMsg) null);
                intent_chat.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_chat.putExtra("huihuatype", 1);
                startActivity(intent_chat);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
                finish();
            }else{
                // Copied into a local so the executor's methods can use it.
                String qid = zbPdId;
                ProgressExecutor<IM_Qun> peGetQun = new ProgressExecutor<IM_Qun>(null, R.drawable.progress_bar_loading) {
                    @Override
                    public IM_Qun execute() throws Exception {
                        return ClientFactory.createService(IMCYxxQunService.class).getQun(qid);
                    }
                    @Override
                    public void doResult(IM_Qun t) {
                        if(t!=null){
                            IMQunAndDiscusCache.cache.put(qid, t);
                            Intent intent_chat = new Intent();
                            intent_chat.setClass(HtmlMainActivity.this, ZhiboActivity.class);
                            intent_chat.putExtra("im_Qun", t);
                            intent_chat.putExtra("position", 0);
                            intent_chat.putExtra("isZx", false);
                            intent_chat.putExtra("zbUrl", zbUrl);
                            intent_chat.putExtra("kcId", kcId);
                            intent_chat.putExtra("newMsg", t.getNewMsgNum());
                            intent_chat.putExtra("msg", (IMMsg) null);
                            intent_chat.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent_chat.putExtra("huihuatype", 1);
                            startActivity(intent_chat);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                            }
                            finish();
                        }else{
                            DialogUtils.showShortToast(HtmlMainActivity.this, "群组不存在");
                        }
                    }

                };
                peGetQun.start();

            }
        }

        // 打开视频
        @JavascriptInterface
        public void showVideo(String url0, String pingdaoID) {
            // Defaults to a non-live video.
            showVideo(url0,pingdaoID,false);
        }
        // 打开视频
        @JavascriptInterface
        public void showVideo(String url0, String pingdaoID,final boolean isZhibo) {
            // Restarting the timer keeps a single chain of once-a-second posts even when videos
            // are opened one after another.
            startVideoTimeHandler.removeCallbacks(startVideoTimeRunnable);
            startVideoTimeHandler.postDelayed(startVideoTimeRunnable,1000);
            Log.e("push","showVideo url:"+url0+",pingdaoID:"+pingdaoID);
            final String url = url0;
            // When a channel id is given, execute records a play and keeps its id in bofangId.
            // doResult then shows only the first frame and starts the player, and only for a
            // non-empty address; an empty one still records the play but shows nothing.
            new ProgressExecutor<Void>(null, 0) {
                @Override
                public Void execute() throws Exception {
                    if(pingdaoID!=null){
                        bofangId = ClientFactory.createService(ZzxxService.class).addBoFangShu(pingdaoID);
                    }
                    return null;
                }

                @Override
                public void doResult(Void t) {
                    if (url != null && !url.isEmpty()) {
                        framelayoutVideo.setVisibility(View.VISIBLE);
                        initVideo(url,true);
                        mVideoView.isZhibo(isZhibo);
                    }
                }
            }.start();
        }




        // 打开视频
        @JavascriptInterface
        public void showSrc(String src) {
            String[] strs = url.split("/");
            if (src != null && src.length() > 0) {
                String url;
                if (src.startsWith("http") || src.startsWith("https")) {
                    url = src;
                } else {
                    url = strs[0] + "//" + strs[2] + "/" + src;
                }
                showVideoCanClose(url,true);
            }
        }

        // 打开微应用
        @JavascriptInterface
        public void startNewHtml(String url) {
            // Reuses the current title for the new page.
            startNewHtml(url, title);
        }

        @JavascriptInterface
        public void startNewHtml(String url, String title) {
            // Like goNewWebView but starts the child without waiting for a result. It passes the
            // login user's id and leaves out isNoTitle, so the child shows its title bar.
            if (!isOwnSite(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
            Intent intent = new Intent();
            intent.setClass(HtmlMainActivity.this, HtmlMainActivity.class);
            intent.putExtra("url", url);
            String token = LoginUser.user.getUser().getToken();
            intent.putExtra("token", token);
            intent.putExtra("title", "" + title);
            intent.putExtra("userId", LoginUser.user.getUserid());
            startActivity(intent);
        }

        // 打开微应用
        @JavascriptInterface
        public void startNewHtmlWithToken(String url) {
            startNewHtmlWithToken(url, title);
        }

        @JavascriptInterface
        public void startNewHtmlWithToken(String url, String title) {
            if (!isOwnSite(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
            // The origin check runs on the address before it becomes an SSO URL. The child then
            // uses the SSO form as its home URL for its own isOwnSite checks.
            String ssoUrl = LoginUser.genSsoUrl(url);

            Intent intent = new Intent();
            intent.setClass(HtmlMainActivity.this, HtmlMainActivity.class);
            intent.putExtra("url", ssoUrl);
            String token = LoginUser.user.getUser().getToken();
            intent.putExtra("token", token);
            intent.putExtra("title", "" + title);
            intent.putExtra("userId", LoginUser.user.getUserid());
            startActivity(intent);
        }

        // 打开视频
        @JavascriptInterface
        public void showVideoCanClose(String videoUrl, boolean isZhibo) {
            // Shows both frames and records VISIBLE, which marks this video as a closable overlay.
            // No play is recorded and the timer is not started, so closing it reports no clip
            // position.
            final String url = videoUrl;
            final boolean isZb = isZhibo;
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
                    initVideo(url,true);
                    mVideoView.isZhibo(isZb);
                }
            }.start();
        }

        @JavascriptInterface
        public void closeVideo() {
            // With a player, background play decides the path: if it is off, the position is read
            // before release and the player is torn down; if it is on, the player only moves to
            // the background. Without a player, the timer count is reported under whatever
            // bofangId holds.
            startVideoTimeHandler.removeCallbacks(startVideoTimeRunnable);
            if (mVideoView != null) {
                if (!mVideoView.isBackgroundPlayEnabled()) {
                    final String time = mMediaController.getCurrentTime();
                    mVideoView.stopPlayback();
                    mVideoView.release(true);
                    mVideoView.stopBackgroundPlay();
                    new ProgressExecutor<Void>(null, 0) {
                        @Override
                        public Void execute() throws Exception {
                            // If the first frame is already hidden, the timer count is reported.
                            // Otherwise code 1 hides the frames, and a counted play with an id is
                            // reported by its clip position.
                            if(framelayoutVideo.getVisibility()==View.GONE){
                                ClientFactory.createService(ZzxxService.class).updateBoFanf(bofangId,timeUsedInSec);
                                timeUsedInSec = 0;
                            }else{
                                h5Handler.sendEmptyMessage(1);
                                if(framelayoutVideo2Visible!=View.VISIBLE){
                                    if (bofangId != null) {
                                        if(time!=null){
                                            // Accepts "mm:ss" or "hh:mm:ss". "1:02:05" gives hour
                                            // "1", minutes "02" and seconds "05", so 3600 + 120 +
                                            // 5 = 3725; "02:05" gives 125.
                                            String[] hms = time.split(":");
                                            String mini = hms[hms.length-2];
                                            String hour = "0";
                                            if(hms.length>2){
                                                hour = hms[0];
                                            }
                                            int second = Integer.valueOf(hour)*60*60 + Integer.valueOf(mini)*60 +Integer.valueOf(hms[hms.length-1]);
                                            ClientFactory.createService(ZzxxService.class).updateBoFanf(bofangId,second);
                                        }
                                        bofangId = null;
                                    }

                                    timeUsedInSec = 0;
                                }
                            }
                            return null;
                        }

                        @Override
                        public void doException(Exception ex) {
                            // A failed report still hides both frames, so the overlay does not
                            // stay on screen.
                            framelayoutVideo.setVisibility(View.GONE);
                            framelayoutVideo2.setVisibility(View.GONE);
                            framelayoutVideo2Visible = View.GONE;
                            super.doException(ex);
                        }

                        @Override
                        public void doResult(Void t) {

                        }

                    }.start();
                } else {
                    mVideoView.enterBackground();
                }
                // Ends the native profiling that initVideo began.
                IjkMediaPlayer.native_profileEnd();
            } else {
                new ProgressExecutor<Void>(null, 0) {
                    @Override
                    public Void execute() throws Exception {
                        ClientFactory.createService(ZzxxService.class).updateBoFanf(bofangId,timeUsedInSec);
                        timeUsedInSec = 0;
                        return null;
                    }

                    @Override
                    public void doException(Exception ex) {
                        framelayoutVideo.setVisibility(View.GONE);
                        framelayoutVideo2.setVisibility(View.GONE);
                        framelayoutVideo2Visible = View.GONE;
                        super.doException(ex);
                    }

                    @Override
                    public void doResult(Void t) {
                    }
                }.start();
            }

        }

        @JavascriptInterface
        public void ziZhiYiXiGoCeping(String sjId, String kmh) {
            // Marks the next test as a self-study one and passes an empty time limit, so no
            // confirmation dialog appears.
            isTask = false;
            h5GoCeping(sjId,null, null, "", (short)0,null,kmh);
        }

        //进入评测，有限时条件时先确认
        @JavascriptInterface
        public void h5GoCeping(final String sjId, final String h5Lxjcjh, final Timestamp endTime,final String timeLimitString,final short module,final String pk,final String kmh) {
            // Only a time limit that is non-null, non-empty and not "0" asks for confirmation
            // first. Cancelling sends code 2, which tells the page through jscb.goBlack().
            if(timeLimitString!=null&&!timeLimitString.isEmpty()&&!"0".equals(timeLimitString)){
                final ConfirmDialog confirmDialog = new ConfirmDialog(HtmlMainActivity.this, R.drawable.icon_warning, "提示", "该评测有限时条件，是否开始进行评测？", "确定", "取消");
                confirmDialog.show();
                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        getCepingDataAndGoCePing(sjId,h5Lxjcjh,endTime,timeLimitString,module,pk,kmh);
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        h5Handler.sendEmptyMessage(2);
                        confirmDialog.dismiss();
                    }
                });
            }else{
                getCepingDataAndGoCePing(sjId,h5Lxjcjh,endTime,timeLimitString,module,pk,kmh);
            }

        }

        private void getCepingDataAndGoCePing(final String sjId,final String h5Lxjcjh,final Timestamp endTime,final String timeLimitString,final short module,final String pk,final String kmh){
            // Self-study tests load through ZzxxService.getLxjByLxj and task tests through
            // LxServiceDispatcher.getLxj. Both return a map holding "lxjcjh" and "stList", and the
            // executor's own field carries lxjcjh from execute to doResult.
            ProgressExecutor<List<Map<String, Object>>> peZxlxData = new ProgressExecutor<List<Map<String, Object>>>(HtmlMainActivity.this, R.drawable.progress_bar_loading) {
                String lxjcjh;
                @Override
                public List<Map<String, Object>> execute() throws Exception {
                    List<Map<String, Object>> sjTemps = null;
                    Log.e("push","sjId:"+sjId);
                    if (!isTask) {
                        Map<String, Object> sjAll = ClientFactory.createService(ZzxxService.class).getLxjByLxj(sjId, null);
                        lxjcjh = (String) sjAll.get("lxjcjh");
                        sjTemps = (List<Map<String, Object>>) sjAll.get("stList");
                    }else {
                        Log.e("push",sjId+","+h5Lxjcjh+","+module+","+pk);
                        Map<String, Object> sjAll = ClientFactory.createService(LxServiceDispatcher.class).getLxj(sjId,h5Lxjcjh,module,pk);
                        lxjcjh = (String) sjAll.get("lxjcjh");
                        sjTemps = (List<Map<String, Object>>) sjAll.get("stList");
                    }
                    return sjTemps;
                }

                @Override
                public void doException(Exception ex) {
                    DialogUtils.showMessageDialog(HtmlMainActivity.this, ex.getMessage());
                    // A failed load shows the message and returns isTask to its default, so the
                    // next test is treated as a task test.
                    isTask=true;
                    super.doException(ex);
                }

                @Override
                public void doResult(List<Map<String, Object>> rsZxlx) {
                    // No questions means nothing is launched and the flag is reset.
                    if (rsZxlx == null || rsZxlx.size() == 0) {
                        DialogUtils.showShortToast(HtmlMainActivity.this, "该学习包没有评测题目");
                        isTask=true;
                        return;
                    }
                    if (rsZxlx != null && !rsZxlx.isEmpty()) {
                        // Stops any video and blocks later autostart. It then registers this
                        // activity in TsUtils.jxxxContexts and starts the test screen with request
                        // 111. isTask is copied into the intent before it is reset.
                        checkCanStart = false;
                        if(mVideoView!=null){
                            mVideoView.stop();
                        }
                        TsUtils.jxxxContexts.put("HtmlMainActivity", HtmlMainActivity.this);
                        Intent intent_lxxwj = new Intent(HtmlMainActivity.this, TsXxbCePingActivity.class);
                        intent_lxxwj.putExtra("kmh", kmh);
                        intent_lxxwj.putExtra("lxjcjh", lxjcjh);
                        intent_lxxwj.putExtra("lxdata", (Serializable) rsZxlx);
                        intent_lxxwj.putExtra("lxjcjId", sjId);
                        intent_lxxwj.putExtra("fromHtml", true);
                        intent_lxxwj.putExtra("isTask", isTask);
                        intent_lxxwj.putExtra("module", module);
                        intent_lxxwj.putExtra("pk", pk);
                        intent_lxxwj.putExtra("endoftime", endTime);
                        intent_lxxwj.putExtra("time", timeLimitString);
                        startActivityForResult(intent_lxxwj, 111);
                        isTask=true;
                    } else {
                        isTask=true;
                        DialogUtils.showShortToast(HtmlMainActivity.this, "该学习包没有评测题目");
                    }
                }
            };
            peZxlxData.start();
        };

        //做答题报告
        @JavascriptInterface
        public void ziZhiYiXiGoDaTiBaoGao(String sjId,String kmh, String lxjcjh) {
            // Marks the report as self-study and uses module 0 with no pk.
            isTask = false;
            h5GoDaTiBaoGao(sjId, lxjcjh,(short)0,null,kmh);
        }


        @JavascriptInterface
        public void h5GoDaTiBaoGao(String sjId,String lxjcjh,final short module,final String pk,String kmh){
            // Opens the report screen straight away, with no server call. Video handling, context
            // registration and the isTask reset follow the same pattern as the test launch.
            checkCanStart = false;
            if(mVideoView!=null){
                mVideoView.stop();
            }
            TsUtils.jxxxContexts.put("HtmlMainActivity", HtmlMainActivity.this);
            Intent intent_daTi = new Intent(HtmlMainActivity.this, TsXxbDaTiBaoGaoActivity.class);
            intent_daTi.putExtra("sjId", sjId);
            intent_daTi.putExtra("lxjcjh", lxjcjh);
            intent_daTi.putExtra("kmh", kmh);
            intent_daTi.putExtra("fromHtml", true);
            intent_daTi.putExtra("isTask", isTask);
            intent_daTi.putExtra("module", module);
            intent_daTi.putExtra("pk", pk);

            startActivityForResult(intent_daTi, 111);
            isTask = true;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only handles back while the WebView has history; other keys, and back with no history,
        // go to the default handling. A portrait video is stopped first. Then the page's
        // AndoridBack() runs for the two special titles, fullscreen is left in landscape, or else
        // the WebView steps back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if(mVideoView!=null&&!isHorizontal){
                if (!mVideoView.isBackgroundPlayEnabled()) {
                    framelayoutVideo.setVisibility(View.GONE);
                    framelayoutVideo2.setVisibility(View.GONE);
                    final String time = mMediaController.getCurrentTime();
                    mVideoView.stopPlayback();
                    mVideoView.release(true);
                    mVideoView.stopBackgroundPlay();
                    new ProgressExecutor<Void>(null, 0) {
                        @Override
                        public Void execute() throws Exception {
                            // Only counted plays with an id are reported. Positions with three
                            // parts are read as h:m:s and with two as m:s, so "03:45" gives 225;
                            // any other shape reports 0.
                            if (framelayoutVideo2Visible!=View.VISIBLE&&bofangId != null) {
                                String[] times = time.split(":");
                                int hour = 0,mini=0,second=0;
                                if(times.length==3){
                                    hour = Integer.parseInt(times[0]);
                                    mini = Integer.parseInt(times[1]);
                                    second = Integer.parseInt(times[2]);
                                }else if(times.length==2){
                                    mini = Integer.parseInt(times[0]);
                                    second = Integer.parseInt(times[1]);
                                }

                                if(second>=30){
                                    int roundedMini = mini + 1;
                                }
                                ClientFactory.createService(ZzxxService.class).updateBoFanf(bofangId,hour*60*60 + mini*60 + second);
                                bofangId = null;
                            }
                            return null;
                        }

                        @Override
                        public void doResult(Void t) {
                        }
                    }.start();
                } else {
                    mVideoView.enterBackground();
                }
                IjkMediaPlayer.native_profileEnd();
            }
            if(canGoBack&&!isHorizontal){
                webView.loadUrl("javascript:AndoridBack()");
            }else{
                if(isHorizontal){
                    setOnClickIsFullScreen();
                } else {
                    webView.goBack();
                }
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Tears down the player and hides the keyboard before the default back handling closes the
        // screen. Player errors are only printed.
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
        if (imm != null) {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Needs mounted external storage. The raw URL goes to DownloaderTask, which expects it
            // to carry "&name=".
            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                Toast t = Toast.makeText(HtmlMainActivity.this, "需要SD卡。", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else {
                DownloaderTask task = new DownloaderTask();
                task.execute(url);
            }
        }
    }

    /**
     * Request codes 0 and 1 differ from GOBACKWEBVIEW (3) and the test and report code 111, so
     * onActivityResult can tell the four results apart.
     */
    final static int REQUESTCODE_TAKE = 0;// 拍照的requestCode
    final static int REQUESTCODE_ALBUM  = 1;//相册的requestCode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_TAKE://拍照
                // The photo is encoded by PictureUtils.encode with spaces and newlines removed, so
                // it fits on one line inside the single-quoted argument to the page's rtnCamera.
                if (resultCode == RESULT_OK) {//Activity.RESULT_OK
                    try {
                        webView.loadUrl("javascript:rtnCamera('"+PictureUtils.encode(cameraPath).replace(" ", "").replace("\n", "")+"')");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUESTCODE_ALBUM://调用相册
                if (resultCode == RESULT_OK) {//Activity.RESULT_OK
                    try {
                        // Looks up the DATA column of the picked item to get a file path. The
                        // cursor is closed in finally, and any failure is printed without telling
                        // the page.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getBaseContext().getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        webView.loadUrl("javascript:rtnCamera('"+PictureUtils.encode(picturePath).replace(" ", "").replace("\n", "")+"')");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("TAG", "e=" + e);
                    }
                }
                break;
            case GOBACKWEBVIEW://详情返回
                if (resultCode == GOBACK_WEBVIEW_RESULT) {
                    webView.loadUrl("javascript:refreshPyq()");
                }
                break;
            case 111:
                // The result code is not checked, so the page hears back on cancel too. When the
                // test screen returns "lxjcjh", it is passed to jscb.goBlack.
                if(data!=null&&data.hasExtra("lxjcjh")){
                    String lxjcjh = data.getStringExtra("lxjcjh");
                    webView.loadUrl("javascript:jscb.goBlack('" + lxjcjh + "')");
                }else{
                    webView.loadUrl("javascript:jscb.goBlack()");
                }
                break;
            default:
                break;
        }
        // Forwards every result, handled or not, to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // implements MediaController.onClickIsFullScreenListener
    @SuppressLint("NewApi")
    @Override
    public void setOnClickIsFullScreen() {
        // Toggles according to the current orientation. From portrait it saves the frame geometry,
        // forces landscape and fullscreen, hides the page, title bar and second frame, and sizes
        // the first frame from dmWandH. The other branch restores all of these. The close button
        // is hidden in both branches.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 隐藏TitleBar 横向播放
            flTitle.setVisibility(View.GONE);
            findViewById(R.id.closeVideo).setVisibility(View.GONE);
            isHorizontal = true;
            videoWhidth = framelayoutVideo.getWidth();
            videoHeight = framelayoutVideo.getHeight();
            marginsTop = (int) framelayoutVideo.getY();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dmWandH[1], dmWandH[0]);
            framelayoutVideo.setLayoutParams(params);
            framelayoutVideo2.setVisibility(View.GONE);
        } else {
            // 显示TitleBar
            flTitle.setVisibility(View.VISIBLE);
            findViewById(R.id.closeVideo).setVisibility(View.GONE);
            isHorizontal = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Reapplies the size and top offset saved on entry. Leaving fullscreen without having
            // entered it first would use zero sizes.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWhidth, videoHeight);
            params.setMargins(0, marginsTop, 0, 0);
            framelayoutVideo.setLayoutParams(params);
            webView.setVisibility(View.VISIBLE);
            framelayoutVideo2.setVisibility(framelayoutVideo2Visible);
        }
    }

    @Override
    public void initVideo(String url,boolean isStart) {
        // Normally plays the given URL. If this activity was itself launched with ACTION_VIEW, the
        // intent's data string is played instead. ACTION_SEND on versions before Ice Cream
        // Sandwich closes the screen unless the stream is an android.resource URI.
        String mVideoPath = url;
        Uri mVideoUri = null;
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mVideoPath = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(mVideoPath)) {
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                        }
                        finish();
                        return;
                    }
                    if (mVideoPath.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (mVideoPath.equals(ContentResolver.SCHEME_CONTENT)) {
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                        }
                        finish();
                        return;
                    } else {
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                        }
                        finish();
                        return;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(mVideoPath)) {
            // Saves the path with RecentMediaStorage before the player starts.
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        // init media controller
        mMediaController = new AndroidMediaController(this, true);
        mMediaController.setClickIsFullScreenListener(this);

        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // The same view from the layout is reused for every video, so each call replaces the
        // previous source.
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        } else if (mVideoUri != null) {
            mVideoView.setVideoURI(mVideoUri);
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            }
            finish();
            return;
        }

        // Starts playback only when asked to and when no test or report screen has been launched
        // from this page.
        if (isStart) {
            if (checkCanStart) {
                mVideoView.start();
            }
        }
    }

    // implements ITrackHolder
    @Override
    public ITrackInfo[] getTrackInfo() {
        // Returns null before any player exists.
        return mVideoView == null ? null : mVideoView.getTrackInfo();
    }

    // implements ITrackHolder
    @Override
    public void selectTrack(int stream) {
        // Expects initVideo to have run already; the view is dereferenced without a null check.
        mVideoView.selectTrack(stream);
    }

    // implements ITrackHolder
    @Override
    public void deselectTrack(int stream) {
        mVideoView.deselectTrack(stream);
    }

    // implements ITrackHolder
    @Override
    public int getSelectedTrack(int trackType) {
        // Returns -1 when no player exists.
        return mVideoView == null ? -1 : mVideoView.getSelectedTrack(trackType);
    }

}
